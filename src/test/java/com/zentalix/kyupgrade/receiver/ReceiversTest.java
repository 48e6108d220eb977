/*
 * Tests two receivers using broadcasts sent inside the Robolectric application. In the first test,
 * two OtaManager.getInstance calls send one "com.sq.multiple.port" broadcast carrying this
 * package's name, and the listener thread opens its server socket. A saved Wi-Fi network and the
 * socket stay until the same action names another package; then the configured networks are
 * removed, the socket is closed and OtaManager reports inactive. In the second test,
 * MainActivity's Wi-Fi connect layout stays hidden on a supplicant change and becomes visible when
 * a disconnected Wi-Fi state arrives.
 */
package com.zentalix.kyupgrade.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.zentalix.kyupgrade.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.OtaListenThread;
import unnamed.OtaManager;

/**
 * The port and Wi-Fi state receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Test
    public void newListenerAnnouncesThePortAndOnlyAnotherAppsBroadcastReleasesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = app.getSystemService(WifiManager.class);
        WifiConfiguration config = new WifiConfiguration();
        // Android keeps a plain SSID in double quotes.
        config.SSID = "\"MeterAP\"";
        wifi.addNetwork(config);
        OtaManager.resetStatus();

        OtaManager.getInstance();
        // The second call must not announce again: exactly one broadcast is expected below.
        OtaManager.getInstance();
        List<Intent> sent = new ArrayList<>();
        // Robolectric keeps every broadcast sent, so only this action is counted.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.sq.multiple.port".equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        assertEquals(1, sent.size());
        assertEquals(app.getPackageName(), sent.get(0).getStringExtra("pn"));
        OtaListenThread listener = OtaManager.instance.listenThread;
        // The socket is opened on the listener's own thread, so this polls up to 1000 × 10 ms,
        // about 10 s.
        for (int i = 0; listener.serverSocket == null && i < 1000; i++) {
            Thread.sleep(10);
        }
        ServerSocket port = listener.serverSocket;
        // Delivers this package's own port broadcast. The network and socket surviving it shows
        // that only another package's broadcast releases them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, wifi.getConfiguredNetworks().size());
        assertTrue(OtaManager.isActive());
        assertFalse(port.isClosed());

        app.sendBroadcast(new Intent("com.sq.multiple.port").putExtra("pn", "com.other.meter.app"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        assertTrue(port.isClosed());
        assertFalse(OtaManager.isActive());
    }

    @Test
    public void wifiBroadcastReachesMainActivity() {
        AppConfig.baseUrl = "http://127.0.0.1:9/";
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Hidden first, so the first broadcast would have to show it to change anything.
        main.wifiConnectLayout.setVisibility(View.GONE);
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.wifiConnectLayout.getVisibility());

        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // "networkInfo" is the value of WifiManager.EXTRA_NETWORK_INFO.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra("networkInfo", down));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.wifiConnectLayout.getVisibility());
        // Pauses and stops the page before destroying it, as the system would.
        controller.pause().stop().destroy();
    }
}
