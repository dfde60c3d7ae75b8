/*
 * Counts started activities to tell an AppStatusListener when the app comes to the foreground or
 * goes to the background. A start arms a pending-foreground flag, the next resume on an
 * interactive screen fires onForeground, and a stop that brings the count to zero fires
 * onBackground. Configuration-change restarts are kept out of the count.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * 跟踪activity的生命周期，通知应用切换到前台或后台
 */
public class RiverDataLifeCallback implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = "RiverDataLifeCallback";

    /**
     * Activities started and not yet stopped, not counting restarts caused by configuration
     * changes.
     */
    private int foregroundActivityCount = 0;
    /**
     * Set by a configuration-change stop so that the matching restart does not increment the count
     * a second time.
     */
    private boolean isChangingConfigActivity = false;
    private boolean willSwitchToForeground = false;
    private boolean isForegroundNow = false;
    /**
     * Passed only to the first onForeground call, then cleared.
     */
    private boolean isLaunch = true;

    private AppStatusListener mAppStatusListener;

    /**
     * app status listener
     */
    public interface AppStatusListener{
        void onForeground(boolean isLaunch);
        void onBackground();
    }

    public RiverDataLifeCallback(AppStatusListener listener) {
        mAppStatusListener = listener;
        LogHelper.i(TAG, "RiverDataLifeCallback init thread id="+ Thread.currentThread());
    }

    private String getActivityName(Activity activity) {
        return activity.getClass().getCanonicalName();
    }

    private boolean isInteractive(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from KITKAT_WATCH (API 20); older versions fall back to isScreenOn.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) ? powerManager.isInteractive() : powerManager.isScreenOn();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        LogHelper.d(TAG, "onActivityCreated" + getActivityName(activity));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogHelper.d(TAG, "onActivityDestroyed " + getActivityName(activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogHelper.d(TAG, "onActivityPaused " + getActivityName(activity));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogHelper.d(TAG, "onActivityResumed " + getActivityName(activity));

        // While the screen is not interactive the flag stays set, so a later resume can still
        // report the switch.
        if (willSwitchToForeground && isInteractive(activity)) {
            isForegroundNow = true;
            LogHelper.d(TAG, "switch to foreground");
            mAppStatusListener.onForeground(isLaunch);
            isLaunch = false;
        }

        // The flag is cleared only once foreground has been reported, giving one report per
        // switch.
        if (isForegroundNow) {
            willSwitchToForeground = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        LogHelper.d(TAG, "onActivitySaveInstanceState " + getActivityName(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogHelper.d(TAG, "onActivityStarted " + getActivityName(activity));
        // Either no activity is visible or the last report was background, so the next interactive
        // resume should report foreground.
        if (foregroundActivityCount == 0 || !isForegroundNow) {
            willSwitchToForeground = true;
        }

        if (isChangingConfigActivity) {
            isChangingConfigActivity = false;
        } else {
            foregroundActivityCount++;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogHelper.d(TAG, "onActivityStopped " + getActivityName(activity));
        // For example, rotating the screen stops the activity with isChangingConfigurations true,
        // so the count stays at 1, and the recreated activity's start clears the flag instead of
        // incrementing.
        if (activity.isChangingConfigurations()) {
            isChangingConfigActivity = true;
        } else {
            foregroundActivityCount--;
            if (foregroundActivityCount == 0) {
                isForegroundNow = false;
                mAppStatusListener.onBackground();
            }
        }
    }
}
