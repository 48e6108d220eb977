package unnamed;

import android.net.wifi.WifiManager;

/**
 * Whether the phone holds an address on its Wi-Fi network, so that the meter on that network can
 * open its socket to the listening port.
 */
public class SocketHelper {

    public static boolean isSocketConnected() {
        WifiManager wifiManager = ConnectionHelper.wifiManager();
        return wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo().getIpAddress() != 0;
    }
}
