package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;

import androidx.annotation.NonNull;

/**
 * Joins a Wi-Fi network and remembers it as the target. From Android 10 a network request with
 * a WifiNetworkSpecifier is made (the system asks the user and answers through the network
 * callback; the network stays joined while the request lives); before that the network is added
 * and enabled.
 */
public class WifiConnectManager {

    public static final int ERROR_UNAVAILABLE = 1;
    public static final int ERROR_ADD_NETWORK = 2;

    public static WifiConnectManager instance;

    public WifiApInfo target;
    public ConnectivityManager connectivityManager;
    /**
     * The request not answered yet.
     */
    public ConnectivityManager.NetworkCallback pendingCallback;

    public static synchronized WifiConnectManager getInstance() {
        if (instance == null) {
            instance = new WifiConnectManager();
        }
        return instance;
    }

    public void connect(Context context, WifiApInfo info, WifiConnectCallback callback) {
        release();
        target = info;
        Context app = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiNetworkSpecifier.Builder specifier = new WifiNetworkSpecifier.Builder()
                    .setSsid(info.ssid)
                    .setWpa2Passphrase(info.password);
            if (info.bssid != null) {
                specifier.setBssid(MacAddress.fromString(info.bssid));
            }
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(specifier.build())
                    .build();
            connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            pendingCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    pendingCallback = null;
                    callback.onSuccess(info);
                }

                @Override
                public void onUnavailable() {
                    pendingCallback = null;
                    callback.onFailed(ERROR_UNAVAILABLE);
                }
            };
            connectivityManager.requestNetwork(request, pendingCallback);
            return;
        }
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + info.ssid + "\"";
        config.preSharedKey = "\"" + info.password + "\"";
        config.BSSID = info.bssid;
        int networkId = wifiManager.addNetwork(config);
        if (networkId != -1 && wifiManager.enableNetwork(networkId, true)) {
            callback.onSuccess(info);
        } else {
            callback.onFailed(ERROR_ADD_NETWORK);
        }
    }

    /**
     * Withdraws a request not answered yet; a joined network stays.
     */
    public void release() {
        if (pendingCallback != null) {
            connectivityManager.unregisterNetworkCallback(pendingCallback);
            pendingCallback = null;
        }
    }
}
