package unnamed;

import android.app.Activity;

import com.thinkerride.service.R;

/**
 * The app's dialogs.
 */
public class DialogUtils {

    /**
     * The connect dialog for the meter's Wi-Fi: shows its name and password, connect joins it.
     * Without a callback a failure is shown as a toast.
     */
    public static void showDialog(Activity activity, String ssid, String pwd, WifiConnectCallback callback) {
        WifiConnectCallback connectCallback = callback != null ? callback : new WifiConnectCallback() {
            @Override
            public void onFailed(int errorCode) {
                activity.runOnUiThread(() -> ToastUtils.showShortResource(activity, R.string.wifi_ap_connected_failed));
            }

            @Override
            public void onSuccess(WifiApInfo info) {
            }
        };
        PermissionRequester.builder(activity)
                .setTitle(activity.getString(R.string.perm_wifi_connect_title))
                .setMessage(activity.getString(R.string.perm_wifi_connect_message, ssid, pwd))
                .setPositiveButton(activity.getString(R.string.perm_connect),
                        v -> WifiConnectHelper.connect(activity, new WifiApInfo(ssid, pwd, null), connectCallback))
                .setNegativeButton(activity.getString(R.string.perm_cancel), null)
                .build().show();
    }

    /**
     * Why the location permission is needed: continue runs listener (the request), refuse runs
     * anchor.
     */
    public static void showDialog(Activity activity, PermissionRequester.ClickListener listener,
                                  PermissionRequester.ViewAnchor anchor) {
        showTips(activity, R.string.perm_location_tips, R.string.perm_allow, listener, anchor);
    }

    /**
     * Wi-Fi is off: open runs listener (the system panel), refuse runs anchor.
     */
    public static void showPermissionDialog(Activity activity, PermissionRequester.ClickListener listener,
                                            PermissionRequester.ViewAnchor anchor) {
        showTips(activity, R.string.perm_wifi_tips, R.string.perm_open, listener, anchor);
    }

    /**
     * Why the upgrade needs storage; continue asks for the storage permissions.
     */
    public static void requestUpgradePermissions(Activity activity, PermissionCallback callback) {
        showTips(activity, R.string.perm_storage_tips, R.string.perm_allow,
                v -> PermissionHelper.requestStoragePermissions(activity, callback), null);
    }

    private static void showTips(Activity activity, int message, int positive,
                                 PermissionRequester.ClickListener listener, PermissionRequester.ClickListener negative) {
        PermissionRequester.builder(activity)
                .setMessage(activity.getString(message))
                .setPositiveButton(activity.getString(positive), listener)
                .setNegativeButton(activity.getString(R.string.perm_refuse), negative)
                .build().show();
    }

    /**
     * The app-update dialog: downloads the APK of the version and hands it to the installer.
     * upgradeType 1 makes the update forced (no close button); the callback runs when the dialog
     * is closed or the APK was handed over.
     */
    public static void showUpgradeDialog(Activity activity, String version, String description, String downloadUrl,
                                         int upgradeType, Runnable callback) {
        ForceUpdateDialog dialog = new ForceUpdateDialog(activity, callback);
        dialog.setVersion(version);
        dialog.setDescription(description);
        dialog.setDownloadUrl(downloadUrl);
        dialog.setForced(upgradeType == 1);
        dialog.show();
    }
}
