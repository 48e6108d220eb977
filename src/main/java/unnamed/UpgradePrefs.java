package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentalix.kyupgrade.base.SqApp;

/**
 * Saved state of the meter connection: pending port switches, the network state, whether the
 * connect tip was dismissed for good, and whether the meter's Wi-Fi is joined as an AP.
 */
public class UpgradePrefs {

    public static SharedPreferences prefs() {
        return SqApp.getContext().getSharedPreferences("upgrade", Context.MODE_PRIVATE);
    }

    public static int getPendingCount() {
        return prefs().getInt("pending_count", 0);
    }

    public static void clearPending() {
        prefs().edit().putInt("pending_count", 0).apply();
    }

    public static void setNetState(int state) {
        prefs().edit().putInt("net_state", state).apply();
    }

    public static boolean isConnectTipDismissed() {
        return prefs().getBoolean("connect_tip_dismissed", false);
    }

    public static void setConnectTipDismissed(boolean dismissed) {
        prefs().edit().putBoolean("connect_tip_dismissed", dismissed).apply();
    }

    public static void setUseWifiAp(boolean useWifiAp) {
        prefs().edit().putBoolean("use_wifi_ap", useWifiAp).apply();
    }
}
