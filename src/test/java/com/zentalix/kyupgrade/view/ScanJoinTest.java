/*
 * Tests MainActivity's scan button and what the page does with a scanner result. setUp points the
 * base URL at a local port, grants camera and Wi-Fi permissions but not location, and builds a
 * fresh page; tearDown takes it down. Helpers act on the latest dialog: click presses one of its
 * views and drains the main looper, and text reads one. scanResult feeds a result string through
 * onActivityResult with request code 111, the code the scanner is started with. As traced below,
 * "x?SSID&password" leads to a connect dialog and one network request, an added "&mode=1" leads to
 * WifiConnectingActivity, and malformed strings lead to toasts. EventBus MessageEvents with code
 * 150 record the Wi-Fi state the page reports.
 */
package com.zentalix.kyupgrade.view;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.CHANGE_NETWORK_STATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.thinkerride.service.R;
import com.zentalix.kyupgrade.scan.ScanQRCodeActivity;
import com.zentalix.kyupgrade.wifiap.connecting.WifiConnectingActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AppConfig;
import unnamed.MessageEvent;
import unnamed.PermissionActivity;

/**
 * The scan button, its permissions, the scan result and joining the meter's Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanJoinTest {

    /**
     * The order matters, since assertArrayEquals compares it with the order PermissionActivity
     * requested.
     */
    private static final String[] LOCATION = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};

    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Data of code-150 events in arrival order; only the last one is checked.
     */
    private final List<Object> wifiStates = new ArrayList<>();

    @Before
    public void setUp() {
        AppConfig.baseUrl = "http://127.0.0.1:9/";
        app = RuntimeEnvironment.getApplication();
        // Location is left ungranted, so the scan button has to go through the explanation dialog
        // and PermissionActivity.
        shadowOf(app).grantPermissions(CAMERA, ACCESS_WIFI_STATE, CHANGE_NETWORK_STATE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void scanButtonAsksForLocationThenOpensScanner() {
        main.findViewById(R.id.ib_scan).performClick();
        // The positive button of the explanation dialog starts PermissionActivity, not the
        // scanner.
        click(R.id.tv_dialog_positive);
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        // Granted before the page is built, so the real permission state matches the result handed
        // to it below.
        shadowOf(app).grantPermissions(LOCATION);
        PermissionActivity page = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        assertArrayEquals(LOCATION, shadowOf(page).getLastRequestedPermission().requestedPermissions);
        // Both results are 0, which is PackageManager.PERMISSION_GRANTED.
        page.onRequestPermissionsResult(1, LOCATION, new int[]{0, 0});
        assertTrue(page.isFinishing());
        // Once the permission page finishes, the main page starts the scanner for a result with
        // request code 111.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScanQRCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(111, scan.requestCode);
    }

    @Test
    public void refusedLocationShowsTipsInsteadOfScanner() {
        main.findViewById(R.id.ib_scan).performClick();
        // Refusing starts no page; the latest dialog then shows the missing-permission tips.
        click(R.id.tv_dialog_negative);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.permission_miss_tips), text(R.id.tv_dialog_message));
    }

    @Test
    public void resultJoinsTheNamedNetworkThroughConnectDialog() {
        // As traced here, the text after "?" is split on "&" into network name and password, in
        // the order the dialog message takes them.
        scanResult("x?MeterAP&12345678");
        assertEquals(main.getString(R.string.perm_wifi_connect_message, "MeterAP", "12345678"),
                text(R.id.tv_dialog_message));
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A snapshot taken before confirming, so that the request added by the click can be
        // isolated; exactly one must appear.
        Set<ConnectivityManager.NetworkCallback> before = new HashSet<>(shadowOf(cm).getNetworkCallbacks());
        click(R.id.tv_dialog_positive);
        Set<ConnectivityManager.NetworkCallback> requests = new HashSet<>(shadowOf(cm).getNetworkCallbacks());
        requests.removeAll(before);
        assertEquals(1, requests.size());
        // The system's part: the network comes up and the phone is on it.
        requests.iterator().next().onAvailable(ShadowNetwork.newInstance(7));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("MeterAP");
        // Connection info naming MeterAP makes the phone appear to be on that network when the
        // broadcast arrives.
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        // EventBus only delivers to current subscribers, so registering here records just the
        // states posted while handling this broadcast.
        EventBus.getDefault().register(this);
        NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // "networkInfo" is the value of WifiManager.EXTRA_NETWORK_INFO, the key under which the
        // receiver reads the state.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra("networkInfo", up));
        // Idling the main looper delivers the broadcast and runs whatever it posts before the
        // subscriber is removed.
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(this);
        assertEquals(Boolean.TRUE, wifiStates.get(wifiStates.size() - 1));
    }

    @Test
    public void refusedNetworkToastsFailure() {
        scanResult("x?MeterAP&12345678");
        click(R.id.tv_dialog_positive);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Every registered callback is told the network is unavailable, including any that were
        // registered before the click.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onUnavailable();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.wifi_ap_connected_failed), toast());
    }

    @Test
    public void apModeResultOpensConnectingPage() {
        // With mode=1 no connect dialog appears; the connecting page is started for a result, with
        // the name and password as extras.
        scanResult("x?MeterAP&12345678&mode=1");
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WifiConnectingActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("MeterAP", next.intent.getStringExtra("wifi_name"));
        assertEquals("12345678", next.intent.getStringExtra("wifi_password"));
    }

    @Test
    public void malformedResultsToast() {
        // A result with no "&" part gives the not-supported toast, while an empty name before "&"
        // gives the invalid-info toast.
        scanResult("x?MeterAP");
        assertEquals(main.getString(R.string.wifi_api_not_support), toast());
        scanResult("x?&12345678");
        assertEquals(main.getString(R.string.wifi_ap_info_invalid), toast());
        // Neither malformed result may open any dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // A mode that is no number falls back to the plain connect dialog.
        scanResult("x?MeterAP&12345678&mode=a");
        assertEquals(main.getString(R.string.perm_wifi_connect_message, "MeterAP", "12345678"),
                text(R.id.tv_dialog_message));
    }

    @Subscribe
    public void onWifiState(MessageEvent event) {
        // Only code 150 is recorded; other MessageEvents posted to the default bus are ignored.
        if (event.getCode() == 150) {
            wifiStates.add(event.getData());
        }
    }

    private void scanResult(String result) {
        // Calls the page's onActivityResult directly with the SCAN_RESULT extra, then runs what it
        // posted on the main looper.
        shadowOf(main).callOnActivityResult(111, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", result));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        // Acts on the most recently created dialog; if no dialog exists, getLatestDialog returns
        // null and this throws.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    static String toast() {
        // The toast carries its own view, so the text is read from toast_text inside that view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
