/*
 * Lifecycle listener that reports each resumed activity to the data monitor as a UI show; the
 * other callbacks do nothing.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Reports each activity that comes on screen as a UI-show event.
 */
public class RiverActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = "RiverActivityLifecycleCallback";

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Runs on every resume, including returns from the background or from another activity, so
        // one activity can be reported many times.
        RiverDataMonitor.getInstance().trackUIShow(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
