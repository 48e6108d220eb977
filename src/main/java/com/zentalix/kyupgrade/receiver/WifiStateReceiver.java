/*
 * Turns system Wi-Fi broadcasts into EventBus events. Network and supplicant changes become
 * MessageEvent code 150 with a connected flag, and every broadcast with a non-null action is then
 * forwarded as a WifiBroadcastEvent.
 */
package com.zentalix.kyupgrade.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import com.zentalix.kyupgrade.base.SqApp;

import unnamed.WifiUtils;
import unnamed.MessageEvent;
import unnamed.WifiBroadcastEvent;
import org.greenrobot.eventbus.EventBus;

public class WifiStateReceiver extends BroadcastReceiver {
    public String cachedAction;

    public WifiStateReceiver() {
        this.cachedAction = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The supplicant branch reads the Wi-Fi service through SqApp, so nothing is posted before
        // the application exists.
        if (SqApp.getApplication() == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action) || WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action) || WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action) || WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    boolean wifiConnected = false;
                    NetworkInfo.State state = networkInfo.getState();
                    if (state == NetworkInfo.State.DISCONNECTED) {
                        // A DISCONNECTED state posts false here and again below, because
                        // wifiConnected stays false.
                        EventBus.getDefault().post(new MessageEvent(150, false));
                    }
                    if (state == NetworkInfo.State.CONNECTED && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        wifiConnected = true;
                    }
                    // Carries true only for a CONNECTED Wi-Fi network that
                    // WifiUtils.isTargetWifiConnected also accepts; states such as CONNECTING post
                    // false.
                    EventBus.getDefault().post(new MessageEvent(150, wifiConnected && WifiUtils.isTargetWifiConnected()));
                }
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action) && ((WifiManager) SqApp.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSupplicantState() == SupplicantState.DISCONNECTED) {
                EventBus.getDefault().post(new MessageEvent(150, false));
            }
        }
        // Actions outside the four above also reach here and are forwarded unchanged.
        EventBus.getDefault().post(new WifiBroadcastEvent(intent));
    }
}
