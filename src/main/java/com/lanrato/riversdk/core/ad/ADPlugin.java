/*
 * Builds a comma-joined list of the enabled ad and attribution trackers from three providers, and
 * rereads them on every call without caching.
 */
package com.lanrato.riversdk.core.ad;

import com.lanrato.riversdk.core.monitor.tracker.Tracker;
import com.lanrato.riversdk.core.monitor.tracker.TrackerProvider;

/**
 * The ad and attribution services this build runs, as the pages read them ("apps").
 */
public class ADPlugin {

    public static final String TAG = "ADPlugin";

    private static volatile ADPlugin instance;

    public static ADPlugin getInstance() {
        if (instance == null) {
            synchronized (ADPlugin.class) {
                if (instance == null) {
                    instance = new ADPlugin();
                }
            }
        }
        return instance;
    }

    /**
     * The names of the enabled trackers, joined by ",".
     */
    public String getApps() {
        StringBuilder apps = new StringBuilder();
        // The order is fixed as AppsFlyer, Firebase, Adjust, and a null provider entry is skipped
        // just like a disabled one.
        for (Tracker tracker : new Tracker[]{TrackerProvider.APPSFLYER, TrackerProvider.FIREBASE, TrackerProvider.ADJUST}) {
            if (tracker != null && tracker.isEnable()) {
                // The comma goes only between names: with the first and third enabled the result
                // is "A,C", where A and C are their getName() values, and with none enabled the
                // builder stays empty.
                if (apps.length() > 0) {
                    apps.append(",");
                }
                apps.append(tracker.getName());
            }
        }
        return apps.toString();
    }
}
