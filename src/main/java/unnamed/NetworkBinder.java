/*
 * Requests an internet-capable cellular network and binds the whole process to it once the system
 * offers one, storing it in a static field and posting a NetworkEvent to the default EventBus.
 * Loss or unavailability is reported as a NetworkEvent with code 100. Other helpers re-apply the
 * stored network, switch the process default to a Wi-Fi network, disconnect and remove saved Wi-Fi
 * configurations, or format an int address as dotted decimal.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.annotation.NonNull;

import com.zentalix.kyupgrade.base.SqApp;

public class NetworkBinder {

    public static Network boundNetwork;
    /**
     * This shared callback only logs; on unavailability it sets the static field to null, so
     * anything reading it later must check for null.
     */
    public static ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            OtaLogger.log("devlog", "连接上网络");

        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            OtaLogger.log("devlog", "未连接上网络");
            networkCallback = null;
        }
    };

    public static Network setBoundNetwork(Network net) {
        boundNetwork = net;
        return net;
    }
    public static void bindNetwork(Context context, int eventCode) {
        SqApp.writeLog("bindNetwork");
        OtaLogger.log("线程1", Thread.currentThread().getId() + "");
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Below API 21 the method only logs, and no request, callback or event follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {            //安卓5.0以上

            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            // 申请可上网的蜂窝网络
            connectivityManager.requestNetwork(builder.build(), new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    OtaLogger.log("线程1", Thread.currentThread().getId() + "");
                    // 切记，在这里将当前进程绑定到指定网络
                    setBoundNetwork(network);
                    // bindProcessToNetwork exists from Android 6.0; older releases use the static
                    // setProcessDefaultNetwork instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        connectivityManager.bindProcessToNetwork(network);
                    } else {
                        ConnectivityManager.setProcessDefaultNetwork(network);
                    }
                    SqApp.writeLog("bindNetwork success");
                    // The event carries the caller's eventCode so subscribers can tell which
                    // request finished; it is posted from the callback thread.
                    EventBus.getDefault().post(new NetworkEvent(eventCode));


                }

                @Override
                public void onLost(@NonNull Network network) {
                    super.onLost(network);
                    // Loss and unavailability share code 100, so subscribers cannot tell them
                    // apart by code.
                    EventBus.getDefault().post(new NetworkEvent(100));
                    OtaLogger.log("线程1", Thread.currentThread().getId() + "");
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    EventBus.getDefault().post(new NetworkEvent(100));
                    OtaLogger.log("线程1", Thread.currentThread().getId() + "");
                }
            });
        }
    }

    public static void clearWifiNetworks(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Disconnect runs only on Android 9 and later; on earlier releases the removal loop runs
        // while still connected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            wifiMgr.disconnect();


        }
        // Tries every network id from 0 to 999 instead of listing the saved configurations, so ids
        // outside that range stay saved.
        for (int i = 0; i < 1000; i++) {
            wifiMgr.removeNetwork(i);
        }
        wifiMgr.saveConfiguration();


    }


    public static String intToIpAddress(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + (ip >> 24 & 0xff);
    }

    public static void applyBoundNetwork(Context context) {
        // Does nothing until bindNetwork's callback has stored a network.
        Network network = boundNetwork;
        if (network != null) {
            ConnectivityManager.setProcessDefaultNetwork(network);
        }
    }

    public static  void bindWifiNetwork(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = connectivityManager.getAllNetworks();
        // Each Wi-Fi network found becomes the process default in turn, so when there are several
        // the last one in the array wins.
        for(Network network: networks){
            NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);
            if(nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)){
                ConnectivityManager.setProcessDefaultNetwork(network);
            }
        }
    }

}
