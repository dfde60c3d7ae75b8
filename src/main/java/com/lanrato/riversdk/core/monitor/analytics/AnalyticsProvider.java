/*
 * Three IRiverDataAnalytics constants, one per analytics library, each turning a track call into
 * that library's event call; a Tracker's provideDefaultAnalytics hands out the matching one.
 * AppsFlyer and Adjust receive the data map as it is, while Firebase receives a Bundle built from
 * it.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * The analytics services events can be sent to.
 */
public class AnalyticsProvider {
    public static final String TAG = "AnalyticsProvider";

    public static final IRiverDataAnalytics APPSFLYER = new IRiverDataAnalytics() {
        @Override
        public void track(Context context, String eventName, Map<String, Object> data) {
            AppsFlyerLib.getInstance().trackEvent(context, eventName, data);
        }
    };

    public static final IRiverDataAnalytics FIREBASE = new IRiverDataAnalytics() {
        @Override
        public void track(Context context, String eventName, Map<String, Object> data) {
            // Firebase takes a Bundle, so every value is sent as its String.valueOf text (an
            // Integer 3 becomes "3") and entries with a null value are left out; a null map throws
            // NullPointerException before anything is logged.
            Bundle bundle = new Bundle();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                if (entry.getValue() != null) {
                    bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
        }
    };

    /** Game events (TrackEventHandler.trackGameEvent) when the Adjust tracker is enabled. */
    public static final IRiverDataAnalytics ADJUST_FOR_GAME = new IRiverDataAnalytics() {
        @Override
        public void track(Context context, String eventName, Map<String, Object> data) {
            Adjust.trackEvent(eventName, data);
        }
    };
}
