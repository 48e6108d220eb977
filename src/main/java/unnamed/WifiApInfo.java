package unnamed;

/**
 * A Wi-Fi network to join: its name, password and, when known, its access point's BSSID.
 */
public class WifiApInfo {

    public String ssid;
    public String password;
    public String bssid;

    public WifiApInfo(String ssid, String password, String bssid) {
        this.ssid = ssid;
        this.password = password;
        this.bssid = bssid;
    }
}
