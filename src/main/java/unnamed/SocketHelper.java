package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.zentalix.kyupgrade.base.SqApp;

/**
 * Whether the phone holds an address on its Wi-Fi network, so that the meter on that network can
 * open its socket to the listening port.
 */
public class SocketHelper {

    public static boolean isSocketConnected() {
        WifiManager wifiManager = (WifiManager) SqApp.getContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo().getIpAddress() != 0;
    }
}
