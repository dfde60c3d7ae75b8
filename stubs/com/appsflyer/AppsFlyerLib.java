// Stand-in for the AppsFlyer SDK: keeps the dev key it was started with and every event it was given.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    public static class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    /** Every event tracked since the start, oldest first. */
    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void init(String devKey, Context context) {
        this.devKey = devKey;
    }

    public String getDevKey() {
        return devKey;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // Events are only kept in memory and printed here; the real AppsFlyer SDK sends them to
        // its servers.
        EVENTS.add(new Event(eventName, new HashMap<String, Object>(eventValues)));
        System.out.println("AppsFlyer event " + eventName + " " + eventValues);
    }
}
