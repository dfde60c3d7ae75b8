/*
 * Runs the SDK's process-wide setup when the app starts, after Application.onCreate. It sets up,
 * in order, the application proxy, SDKInformation, the data monitor, JPUserInformation and then
 * the jp37 application hook. A game Application that overrides onCreate must call super.onCreate
 * for any of this to happen.
 */
package com.lanrato.riversdk.core;

import android.app.Application;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.jp37.JPApplication;
import com.lanrato.riversdk.jp37.model.JPUserInformation;

/**
 * The SDK's start: the game's Application extends it.
 */
public class RiverSDKApplication extends Application {
    public static final String TAG = "RiverSDKApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.i(TAG, "onCreate");
        RiverSDKApplicationProxy.init(this);
        SDKInformation.getInstance().init(this);
        RiverDataMonitor.getInstance().init(this);
        JPUserInformation.getInstance().init(this);
        new JPApplication().onCreate(this);
    }
}
