// Stand-in for the Adjust SDK: prints the app token it was started with and keeps every event it was given.
package com.adjust.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Adjust {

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

    public static void onCreate(Context context, String appToken) {
        System.out.println("Adjust started, app token " + appToken);
    }

    /**
     * Events are only kept in memory and printed here; the real Adjust SDK sends each event to its
     * servers.
     */
    public static void trackEvent(String eventName, Map<String, Object> values) {
        EVENTS.add(new Event(eventName, new HashMap<String, Object>(values)));
        System.out.println("Adjust event " + eventName + " " + values);
    }
}
