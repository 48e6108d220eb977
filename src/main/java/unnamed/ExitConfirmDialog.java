package unnamed;

import android.app.Activity;

import com.thinkerride.service.R;

/**
 * Asks whether to leave the Wi-Fi connecting page: confirm runs on "leave", cancel on "stay".
 */
public class ExitConfirmDialog extends CenterDialog {

    public ExitConfirmDialog(Activity activity, Runnable confirm, Runnable cancel) {
        super(activity, PermissionRequester.builder(activity)
                .setMessage(activity.getString(R.string.perm_exit_connect_tips))
                .setPositiveButton(activity.getString(R.string.perm_confirm), v -> confirm.run())
                .setNegativeButton(activity.getString(R.string.perm_cancel), v -> cancel.run()));
    }
}
