package unnamed;

import android.app.Activity;

import com.thinkerride.service.R;

/**
 * A tip with a "don't remind me again" choice.
 */
public class DialogHelper {

    /**
     * type is 0 for the button, 1 for "don't remind me again".
     */
    public interface ConfirmListener {
        void onConfirm(int type);
    }

    public static void showConfirmDialog(Activity activity, String title, String message, String button,
                                         ConfirmListener listener) {
        PermissionRequester.builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, v -> listener.onConfirm(0))
                .setNegativeButton(activity.getString(R.string.perm_no_more_tips), v -> listener.onConfirm(1))
                .build().show();
    }
}
