package unnamed;

import android.app.Activity;
import android.app.Dialog;

/**
 * A one-button alert. The last one is kept so callers can tell whether it still shows.
 */
public class AlertHelper {

    public static Dialog alertDialog;

    public static void showAlert(Activity activity, String title, String message, String button) {
        alertDialog = PermissionRequester.builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null)
                .build();
        alertDialog.show();
    }

    public static boolean isAlertShowing() {
        return alertDialog != null && alertDialog.isShowing();
    }
}
