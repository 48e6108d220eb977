package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.zentalix.kyupgrade.base.SqApp;

/**
 * Keeps the phone's view of nearby Wi-Fi networks fresh.
 */
public class WifiStateHelper {

    /**
     * Starts a Wi-Fi scan, so the network to join is found.
     */
    public static void refresh() {
        WifiManager wifiManager = (WifiManager) SqApp.getContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();
    }
}
