/*
 * Forwards every signal strength change to the game as SignalStrength.getLevel(), the platform's 0
 * to 4 bucket, through PluginCallback; the base listener's handler runs first.
 */
package com.jalderio.mgame.getui;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.jalderio.mgame.plugin.PluginCallback;

/**
 * Tells the game the signal level (0 to 4) on each signal strength change.
 */
public class GsmSignalStrListener extends PhoneStateListener {
    public static final String TAG = "GsmSignalStrListener";

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        PluginCallback.Sendunity3dSignal(signalStrength.getLevel());
    }
}
