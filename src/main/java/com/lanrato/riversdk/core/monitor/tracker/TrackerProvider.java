/*
 * Three Tracker constants, each pairing a name, the config key that enables it, start-up code that
 * hands the key's value to its library, and the AnalyticsProvider constant that sends its events.
 */
package com.lanrato.riversdk.core.monitor.tracker;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;

/**
 * The analytics SDKs the monitor knows, each with the key that enables it.
 */
public class TrackerProvider {
    public static final String TAG = "TrackerProvider";

    public static final Tracker APPSFLYER = new Tracker("appsflyer", "APPSFLYER_DEV_KEY") {
        @Override
        public void init(Context context) {
            LogHelper.i(TAG, "init AppsFlyer");
            // The dev key is read through getKeyValue at this moment, so it is whatever the config
            // or meta-data holds when init runs.
            AppsFlyerLib.getInstance().init(getKeyValue(), context);
        }

        @Override
        public IRiverDataAnalytics provideDefaultAnalytics() {
            return AnalyticsProvider.APPSFLYER;
        }
    };

    public static final Tracker FIREBASE = new Tracker("firebase", "FIREBASE_APP_ID") {
        @Override
        public void init(Context context) {
            // Firebase takes no key here: the app id is only logged, and start-up just turns
            // analytics collection on.
            LogHelper.i(TAG, "init Firebase " + getKeyValue());
            FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(true);
        }

        @Override
        public IRiverDataAnalytics provideDefaultAnalytics() {
            return AnalyticsProvider.FIREBASE;
        }
    };

    public static final Tracker ADJUST = new Tracker("adjust", "ADJUST_APP_TOKEN") {
        @Override
        public void init(Context context) {
            // Adjust receives the app token read through getKeyValue; events for it then go
            // through ADJUST_FOR_GAME.
            Adjust.onCreate(context, getKeyValue());
        }

        @Override
        public IRiverDataAnalytics provideDefaultAnalytics() {
            return AnalyticsProvider.ADJUST_FOR_GAME;
        }
    };
}
