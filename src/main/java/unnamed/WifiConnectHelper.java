package unnamed;

import android.app.Activity;

/**
 * Joins a Wi-Fi network through WifiConnectManager.
 */
public class WifiConnectHelper {

    public static void connect(Activity activity, WifiApInfo info, WifiConnectCallback callback) {
        WifiConnectManager.getInstance().connect(activity, info, callback);
    }
}
