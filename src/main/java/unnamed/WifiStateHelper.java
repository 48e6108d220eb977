package unnamed;

/**
 * Keeps the phone's view of nearby Wi-Fi networks fresh.
 */
public class WifiStateHelper {

    /**
     * Starts a Wi-Fi scan, so the network to join is found.
     */
    public static void refresh() {
        ConnectionHelper.wifiManager().startScan();
    }
}
