package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import androidx.appcompat.app.AlertDialog;

import com.thinkerride.service.R;
import com.zentalix.kyupgrade.base.SqApp;

/**
 * The reconnect dialog shown when an upgrade loses the meter, and the Wi-Fi link it asks to
 * renew. A reconnect is pending while the dialog is open.
 */
public class ConnectionHelper {
    public static volatile boolean pending;
    public static Dialog dialog;

    public static boolean isPending() {
        return pending;
    }

    public static void setPending(boolean pending) {
        ConnectionHelper.pending = pending;
    }

    public static void cancelPending() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        pending = false;
    }

    /**
     * @param wifiLost  true when the Wi-Fi link dropped, false when the meter's connection did
     * @param reconnect run when the user chooses to reconnect
     */
    public static void showReconnectDialog(Activity activity, boolean wifiLost, Runnable reconnect) {
        pending = true;
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.tips)
                .setMessage(wifiLost ? R.string.disconnect_wifi_retry : R.string.reconnect_before_upgrading)
                .setCancelable(false)
                .setPositiveButton(R.string.connect_device, (d, which) -> reconnect.run())
                .setNegativeButton(R.string.close, null)
                .setOnDismissListener(d -> pending = false)
                .show();
    }

    public static boolean isWifiConnected() {
        WifiManager wifiManager = wifiManager();
        return wifiManager.isWifiEnabled()
                && wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED;
    }

    public static void disconnectWifi() {
        wifiManager().disconnect();
    }

    public static WifiManager wifiManager() {
        return (WifiManager) SqApp.getContext().getSystemService(Context.WIFI_SERVICE);
    }
}
