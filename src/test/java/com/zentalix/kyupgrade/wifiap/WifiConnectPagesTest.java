package com.zentalix.kyupgrade.wifiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.thinkerride.service.R;
import com.zentalix.kyupgrade.wifiap.connecting.WifiConnectingActivity;
import com.zentalix.kyupgrade.wifiap.failed.ConnectWifiGuideActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

/**
 * The Wi-Fi AP connecting page and the connect guide.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiConnectPagesTest {

    private ActivityController<WifiConnectingActivity> controller;

    @After
    public void tearDown() {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private WifiConnectingActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WifiConnectingActivity.class)
                .putExtra("connect_tag", 1).putExtra("wifi_name", "MeterAP").putExtra("wifi_password", "12345678");
        controller = Robolectric.buildActivity(WifiConnectingActivity.class, intent).setup();
        return controller.get();
    }

    private ConnectivityManager.NetworkCallback request() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        return shadowOf(cm).getNetworkCallbacks().iterator().next();
    }

    @Test
    public void joinedNetworkFinishesWithResult() {
        WifiConnectingActivity page = open();
        request().onAvailable(ShadowNetwork.newInstance(3));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertEquals(10102, shadowOf(page).getResultCode());
    }

    @Test
    public void failureToastsAndOpensGuide() {
        WifiConnectingActivity page = open();
        request().onUnavailable();
        shadowOf(Looper.getMainLooper()).idle();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(page.getString(R.string.wifi_ap_connected_failed), toast.getText().toString());
        assertEquals(ConnectWifiGuideActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void closeAsksAndLeavesOnlyOnConfirm() {
        WifiConnectingActivity page = open();
        ConnectivityManager.NetworkCallback pending = request();
        page.findViewById(R.id.tv_close_page).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_negative).performClick();
        assertFalse(page.isFinishing());
        page.findViewById(R.id.tv_close_page).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        assertTrue(page.isFinishing());
        // Leaving before the system answered withdraws the request.
        controller.pause().stop().destroy();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        assertFalse(shadowOf(cm).getNetworkCallbacks().contains(pending));
    }

    @Test
    public void guideShowsTextAndOpensWifiSettings() {
        ActivityController<ConnectWifiGuideActivity> guidePage = Robolectric.buildActivity(ConnectWifiGuideActivity.class).setup();
        ConnectWifiGuideActivity guide = guidePage.get();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.connect_guide_tv).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.connect_wifi_complete_tv).getVisibility());
        guide.findViewById(R.id.manual_connect_wifi_tv).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(guide).getNextStartedActivity().getAction());
        guidePage.pause().stop().destroy();
    }
}
