/*
 * Converts each battery broadcast's level and scale into a whole percent and sends it to the game
 * through PluginCallback.
 */
package com.jalderio.mgame.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.jalderio.mgame.plugin.PluginCallback;

/**
 * Tells the game the battery level in percent on each battery change.
 */
public class BatteryReceiver extends BroadcastReceiver {
    public static final String TAG = "BatteryReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // The percent is truncated by integer division: level 45 of scale 50 gives 4500 / 50 = 90.
        // A missing level (-1) with the default scale 100 sends -1.
        PluginCallback.Sendunity3dBattery(level * 100 / scale);
    }
}
