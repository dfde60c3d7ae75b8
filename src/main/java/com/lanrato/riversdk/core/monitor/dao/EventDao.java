/*
 * Singleton over one private SharedPreferences file holding a boolean flag per event already sent
 * and a single long for the play-time period. Every method takes a Context only to open that file,
 * so any Context of the app reaches the same data.
 */
package com.lanrato.riversdk.core.monitor.dao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The data monitor's stored state: which events were reported, and how far the current
 * play-time period had run when the app went to the background.
 */
public class EventDao {
    public static final String TAG = "EventDao";

    private static final String SP_NAME = "river_data_monitor";
    private static final String KEY_EVENT_PREFIX = "reported_";
    private static final String KEY_THROUGH_TIME = "through_time_in_period";

    private static volatile EventDao instance;

    private EventDao() {
    }

    public static EventDao getInstance() {
        if (instance == null) {
            synchronized (EventDao.class) {
                if (instance == null) {
                    instance = new EventDao();
                }
            }
        }
        return instance;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public boolean hasReportedEvent(Context context, String eventName) {
        // Flags live under "reported_" plus the event name, so event "x" is stored at
        // "reported_x"; a name never recorded reads false.
        return getPreferences(context).getBoolean(KEY_EVENT_PREFIX + eventName, false);
    }

    public void recordEvent(Context context, String eventName) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following hasReportedEvent already sees true.
        getPreferences(context).edit().putBoolean(KEY_EVENT_PREFIX + eventName, true).apply();
    }

    public long getThroughTimeInPeroid(Context context) {
        // Reads 0 when nothing has been saved yet.
        return getPreferences(context).getLong(KEY_THROUGH_TIME, 0);
    }

    public void saveThroughTimeInPeriod(Context context, long throughTime) {
        getPreferences(context).edit().putLong(KEY_THROUGH_TIME, throughTime).apply();
    }
}
