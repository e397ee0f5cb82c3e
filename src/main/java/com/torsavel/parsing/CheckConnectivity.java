/*
 * Broadcast receiver that overwrites AdPolicy.isOnline with NetworkChecker's current answer each
 * time a broadcast arrives.
 */
package com.torsavel.parsing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps AdPolicy.isOnline current on each connectivity broadcast.
 */
public class CheckConnectivity extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AdPolicy.isOnline = new NetworkChecker(context).isConnected();
    }
}
