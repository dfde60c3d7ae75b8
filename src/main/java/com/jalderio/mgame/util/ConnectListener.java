/*
 * On each connectivity broadcast, sends the game SDKInformation's current network type. The
 * intent's extras are never read, so the value is whatever the SDK reports at that moment.
 */
package com.jalderio.mgame.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalderio.mgame.plugin.PluginCallback;
import com.lanrato.riversdk.core.model.SDKInformation;

/**
 * Tells the game the network type on each connectivity change.
 */
public class ConnectListener extends BroadcastReceiver {
    public static final String TAG = "ConnectListener";

    @Override
    public void onReceive(Context context, Intent intent) {
        PluginCallback.Sendunity3dNetState(SDKInformation.getInstance().getNetType());
    }
}
