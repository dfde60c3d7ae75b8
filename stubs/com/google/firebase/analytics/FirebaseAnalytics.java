// Stand-in for Firebase Analytics: keeps every event it was given.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    public static class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    /** Every event logged since the start, oldest first. */
    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private boolean collectionEnabled = true;

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            // Events are only kept in memory and printed here; Firebase Analytics queues them for
            // upload instead.
            EVENTS.add(new Event(name, new Bundle(params)));
            System.out.println("Firebase event " + name + " " + params);
        }
    }
}
