/*
 * Lets copies of this code in different packages signal each other through one broadcast action.
 * sendPortBroadcast announces the sender's package. When onReceive hears another package, it calls
 * NetworkBinder.clearWifiNetworks and then PortManager.release.
 */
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
        // The package name lets each receiver skip its own announcement.
        intent.putExtra("pn", context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra("pn");
        // Ignore foreign actions and our own broadcast
        if (!TextUtils.equals(intent.getAction(), "com.sq.multiple.port") || TextUtils.equals(packageName, context.getPackageName())) {
            return;
        }
        NetworkBinder.clearWifiNetworks(context);
        PortManager.release(context);
    }
}
