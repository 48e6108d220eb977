package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.zentalix.kyupgrade.base.SqApp;

/**
 * Wi-Fi state checks.
 */
public class WifiUtils {

    /**
     * True when the phone is on the network last asked for through WifiConnectManager.
     */
    public static boolean isTargetWifiConnected() {
        WifiApInfo target = WifiConnectManager.getInstance().target;
        WifiManager wifiManager = (WifiManager) SqApp.getContext().getSystemService(Context.WIFI_SERVICE);
        return target != null && TextUtils.equals(wifiManager.getConnectionInfo().getSSID(), "\"" + target.ssid + "\"");
    }
}
