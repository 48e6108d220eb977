package unnamed;

import android.net.wifi.WifiManager;
import android.text.TextUtils;

/**
 * Wi-Fi state checks.
 */
public class WifiUtils {

    /**
     * True when the phone is on the network last asked for through WifiConnectManager.
     */
    public static boolean isTargetWifiConnected() {
        WifiApInfo target = WifiConnectManager.getInstance().target;
        WifiManager wifiManager = ConnectionHelper.wifiManager();
        return target != null && TextUtils.equals(wifiManager.getConnectionInfo().getSSID(), "\"" + target.ssid + "\"");
    }
}
