/*
 * Drives MainActivity end to end under Robolectric. loginOnWifi makes the shadow WifiManager
 * report an associated connection, logs in through LoginActivity's widgets and returns the intent
 * that login starts. openGranted launches MainActivity with that intent and then answers the
 * network requests it registered. The answered set is shared by both helpers, so within one test
 * each callback receives onAvailable at most once. One test waits for the declaration and a
 * ForceUpdateDialog and then follows the settings menu item; the other stops the server after
 * login so that the page shows its error view instead.
 */
package com.zentalix.kyupgrade.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import com.thinkerride.service.R;
import com.zentalix.kyupgrade.NetTestSupport;
import com.zentalix.kyupgrade.view.login.LoginActivity;
import com.zentalix.kyupgrade.view.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.HashSet;
import java.util.Set;

import unnamed.ForceUpdateDialog;

/**
 * After a real login, with the phone's Wi-Fi already associated, the main screen binds the
 * network it asks for, then loads the declaration and checks for an app update.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest extends NetTestSupport {

    /**
     * Callbacks already handed a network; because of it, each grantRequestedNetworks call answers
     * only the requests registered since the previous call.
     */
    private final Set<ConnectivityManager.NetworkCallback> answered = new HashSet<>();

    /** Logs in on LoginActivity with Wi-Fi associated; returns the page it opens. */
    private Intent loginOnWifi() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // With a COMPLETED supplicant state, the connection info reads as associated before the
        // login page is even opened.
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        LoginActivity login = open(LoginActivity.class, null);
        login.loginInput.setText("tester");
        login.passwordInput.setText("123456");
        login.loginButton.performClick();
        // Answers any network request made while logging in, and only then waits for the next page
        // to be started.
        grantRequestedNetworks();
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
        // below still finds it and removes it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** The system's part: each network that the app has asked for since the last call comes up. */
    private void grantRequestedNetworks() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The loop runs over a copy, so a callback that registers or unregisters others inside
        // onAvailable cannot disturb it.
        for (ConnectivityManager.NetworkCallback callback : new HashSet<>(shadowOf(cm).getNetworkCallbacks())) {
            if (answered.add(callback)) {
                callback.onAvailable(ShadowNetwork.newInstance(3));
            }
        }
    }

    private MainActivity openGranted(Intent intent) {
        MainActivity activity = open(MainActivity.class, intent);
        // Granted after the page is opened, so the requests it registered while starting are
        // already in the shadow's list.
        grantRequestedNetworks();
        return activity;
    }

    @Test
    public void declarationShowsAndUpdateIsOffered() throws Exception {
        MainActivity activity = openGranted(loginOnWifi());
        waitFor(() -> activity.declarationShown);
        assertEquals("升级声明", activity.declarationTitle.getText().toString());
        assertEquals(View.VISIBLE, activity.declarationScroll.getVisibility());
        // On success the error view must stay INVISIBLE, not merely be hidden behind the
        // declaration.
        assertEquals(View.INVISIBLE, activity.netErrorView.getVisibility());
        // The update offer comes as a dialog; it must be a ForceUpdateDialog and must still be
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ForceUpdateDialog
                && ShadowDialog.getLatestDialog().isShowing());

        // Runs the options item directly by id; the only effect checked is that SettingActivity is
        // started.
        activity.toolbar.getMenu().performIdentifierAction(R.id.action_setting, 0);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverDownShowsNetError() throws Exception {
        Intent main = loginOnWifi();
        // The server is stopped only after login has succeeded, so only the main page's own
        // requests fail.
        serverDown();
        MainActivity activity = openGranted(main);
        waitFor(() -> activity.netErrorView.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, activity.declarationScroll.getVisibility());
        // declarationShown must stay false when loading fails.
        assertEquals(false, activity.declarationShown);
    }
}
