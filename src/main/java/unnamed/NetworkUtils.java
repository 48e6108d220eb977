package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zentalix.kyupgrade.base.SqApp;

/**
 * Whether the phone has a connected network to reach the upgrade server.
 */
public class NetworkUtils {

    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) SqApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
