/*
 * Builds and shows top-anchored toasts with a custom layout. Every show and create helper ends in
 * makeToast, which inflates toast_layout and sets either a colour-filled background or the default
 * toast_frame background. It also sets an optional icon and text styled by the static typeface,
 * textSizeSp and tintIcons fields. The helpers all pass the toast background colour, the default
 * text colour, no icon and a tinted background.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.CheckResult;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.thinkerride.service.R;

public class ToastUtils {

    public static final Typeface CONDENSED_TYPEFACE = Typeface.create("sans-serif-condensed", Typeface.NORMAL);

    /**
     * Shared mutable settings read on each makeToast call, so changing them affects every toast
     * built afterwards but not ones already built.
     */
    public static Typeface typeface = CONDENSED_TYPEFACE; // 字体
    public static int textSizeSp = 14; // 字大小
    public static boolean tintIcons = true; //图标着色

    /**
     * @param shouldTint true：背景着色，false：使用默认背景框
     */
    @SuppressLint("ShowToast")
    @CheckResult
    public static Toast makeToast(@NonNull Context context, @NonNull CharSequence message, Drawable icon, @ColorInt int toastBgColor, @ColorInt int toastTextColor, int duration, boolean withIcon, boolean shouldTint, boolean shouldTintBg){
        // We are just using this for the context
        Toast toast = Toast.makeText(context, "", duration);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_layout, null);
        ImageView toastIcon = layout.findViewById(R.id.toast_icon);
        TextView toastTextView = layout.findViewById(R.id.toast_text);
        // With shouldTint false, toastBgColor is ignored and the toast_frame drawable is used
        // instead.
        Drawable frameDrawable = shouldTint ? ViewUtils.createColorDrawable(context, toastBgColor) // 背景着色
                : ViewUtils.getDrawable(context, R.drawable.toast_frame);
        ViewUtils.setDrawable(layout, frameDrawable);

        if (withIcon){
            // Passing withIcon with a null icon fails fast with IllegalArgumentException before
            // any text is set.
            if (icon == null){
                throw new IllegalArgumentException("Avoid passing 'icon' as null if 'withIcon' is set to true");
            }
            // 设置图标
            ViewUtils.setDrawable(toastIcon, tintIcons ? ViewUtils.tintDrawable(icon, toastTextColor) // 图标着色
                    : icon);
        } else {
            // GONE removes the icon from the layout, so the text is not offset by an empty slot.
            toastIcon.setVisibility(View.GONE);
        }

        toastTextView.setText(message);
        toastTextView.setTextColor(toastTextColor);
        toastTextView.setTypeface(typeface);
        // Sized in sp, so the user's font scale applies: 14 at a font scale of 1.3 is drawn at
        // 18.2 dp.
        toastTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        toast.setView(layout);
        // Offset down from the top by toast_vertical_offset, converted to whole pixels, with no
        // horizontal shift.
        toast.setGravity(Gravity.TOP, 0,context.getResources().getDimensionPixelOffset(R.dimen.toast_vertical_offset));
        return toast;
    }

    public static void showShortResource(@NonNull Context context, int id){
        showResource(context, id, Toast.LENGTH_SHORT);
    }

    /**
     * getString resolves the id at once and throws Resources.NotFoundException for an unknown id.
     */
    public static void showResource(@NonNull Context context, int id, int duration){
        showText(context, context.getString(id), duration);
    }

    public static void showShortText(@NonNull Context context, String msg){
        showText(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * A new toast is built on every call and shown immediately; earlier toasts are not cancelled.
     */
    public static void showText(@NonNull Context context, String text, int duration){
        createToast(context, text, duration).show();
    }

    public static void showLongText(@NonNull Context context, String text){
        createToast(context, text, Toast.LENGTH_LONG).show();
    }

    public static Toast createResourceToast(@NonNull Context context, @StringRes int id){
        return createResourceToastWithDuration(context, id, Toast.LENGTH_SHORT);
    }

    /**
     * Same styling as createToast, but the toast is returned unshown so the caller can change or
     * show it later.
     */
    public static Toast createResourceToastWithDuration(@NonNull Context context, @StringRes int id, int duration){
        return makeToast(context, context.getString(id), null,
                ViewUtils.getColor(context, R.color.thinker_ride_toast_bg_color),
                ViewUtils.getColor(context, R.color.default_text_color),
                duration, false, true, false);
    }

    public static Toast createToast(@NonNull Context context, String text, int duration){
        return makeToast(context, text, null,
                ViewUtils.getColor(context, R.color.thinker_ride_toast_bg_color),
                ViewUtils.getColor(context, R.color.default_text_color),
                duration, false, true, false);
    }
}
