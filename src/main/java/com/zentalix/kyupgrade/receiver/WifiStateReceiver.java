package com.zentalix.kyupgrade.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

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

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        if (SqApp.getApplication() == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action) || "android.net.wifi.STATE_CHANGE".equals(action) || "android.net.wifi.supplicant.STATE_CHANGE".equals(action) || "android.net.wifi.SCAN_RESULTS".equals(intent.getAction())) {
            if ("android.net.wifi.STATE_CHANGE".equals(action)) {
                Parcelable parcelableExtra = intent.getParcelableExtra("networkInfo");
                if (parcelableExtra != null) {
                    boolean z = false;
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    if (state == NetworkInfo.State.DISCONNECTED) {
                        EventBus.getDefault().post(new MessageEvent(150, false));
                    }
                    if (state == NetworkInfo.State.CONNECTED && networkInfo.getType() == 1) {
                        z = true;
                    }
                    EventBus.getDefault().post(new MessageEvent(150, Boolean.valueOf(z && WifiUtils.isTargetWifiConnected())));
                }
            } else if ("android.net.wifi.supplicant.STATE_CHANGE".equals(action) && ((WifiManager) SqApp.getApplication().getApplicationContext().getSystemService("wifi")).getConnectionInfo().getSupplicantState() == SupplicantState.DISCONNECTED) {
                EventBus.getDefault().post(new MessageEvent(150, false));
            }
        }
        EventBus.getDefault().post(new WifiBroadcastEvent(intent));
    }
}
