package com.zentalix.kyupgrade.port;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import unnamed.PortManager;
import unnamed.NetworkBinder;

public class PortReceiver extends BroadcastReceiver {
    public static void sendPortBroadcast(Context context) {
        Intent intent = new Intent("com.sq.multiple.port");
        intent.putExtra("pn", context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String stringExtra = intent.getStringExtra("pn");
        // Ignore foreign actions and our own broadcast
        if (!TextUtils.equals(intent.getAction(), "com.sq.multiple.port") || TextUtils.equals(stringExtra, context.getPackageName())) {
            return;
        }
        NetworkBinder.clearWifiNetworks(context);
        PortManager.release(context);
    }
}
