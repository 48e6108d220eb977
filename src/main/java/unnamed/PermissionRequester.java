/*
 * Chained setters collect the dialog's texts and listeners. build passes this object to a new
 * CenterDialog as its DialogPresenter, and bindDialog fills the title, message and both buttons
 * from the stored fields.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.thinkerride.service.R;

/**
 * Builds a centred message dialog (a CenterDialog) with an optional title and up to two buttons.
 * A tap on a button closes the dialog, then runs that button's listener; a button without text
 * is hidden.
 */
public class PermissionRequester implements DialogPresenter {

    /**
     * Button listener; ContinueListener and ViewAnchor add nothing to it.
     */
    public interface ClickListener {
        void onClick(View view);
    }

    public interface ContinueListener extends ClickListener {
    }

    public interface ViewAnchor extends ClickListener {
    }

    public Context context;
    public String title;
    public String message;
    public String positiveText;
    public String negativeText;
    public ClickListener positiveListener;
    public ClickListener negativeListener;

    public static PermissionRequester builder(Context context) {
        PermissionRequester requester = new PermissionRequester();
        requester.context = context;
        return requester;
    }

    public static PermissionRequester create(Context context) {
        return builder(context);
    }

    public PermissionRequester setTitle(String title) {
        this.title = title;
        return this;
    }

    public PermissionRequester setMessage(String message) {
        this.message = message;
        return this;
    }

    public PermissionRequester setPositiveButton(String text, ClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public PermissionRequester setNegativeButton(String text, ClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    /**
     * Each call creates a new dialog from the fields as they are now.
     */
    public Dialog build() {
        return new CenterDialog(context, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_permission_requester;
    }

    @Override
    public void bindDialog(Dialog dialog) {
        TextView titleView = dialog.findViewById(R.id.tv_dialog_title);
        titleView.setText(title);
        // The title is hidden when it is null or empty.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.tv_dialog_message)).setText(message);
        // The negative button is bound first, but both are bound in the same way.
        bindButton(dialog, R.id.tv_dialog_negative, negativeText, negativeListener);
        bindButton(dialog, R.id.tv_dialog_positive, positiveText, positiveListener);
    }

    private void bindButton(Dialog dialog, int id, String text, ClickListener listener) {
        TextView button = dialog.findViewById(id);
        button.setText(text);
        // Only a null text hides a button. An empty string still shows an empty button, unlike the
        // title.
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(v -> {
            // The dialog closes before the listener runs, so it closes even when listener is null.
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    @Override
    public boolean isCancelable() {
        // Returns false, so with the rationale dialog the user answers through the go-settings or
        // cancel button.
        return false;
    }

    /**
     * Nothing needs cleaning up when the dialog closes.
     */
    @Override
    public void onDismissed(Dialog dialog) {
    }
}
