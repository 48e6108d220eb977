package com.zentalix.kyupgrade.loadingdialog.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.thinkerride.service.R;

/**
 * A small dialog with a spinner and a message, shown while a request runs. The setters return
 * the dialog so calls can be chained.
 */
public class LoadingDialog {
    public final Dialog dialog;
    public final TextView messageView;

    public LoadingDialog(Context context) {
        dialog = new Dialog(context, R.style.NormalDialog);
        dialog.setContentView(R.layout.dialog_loading);
        messageView = dialog.findViewById(R.id.tv_loading_message);
    }

    public LoadingDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public LoadingDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
