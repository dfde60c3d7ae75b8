// Stand-in for the Google Cloud Messaging client: registers the app with a sender id, hands back a new token and keeps it.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleCloudMessaging {
    /** Every token handed out, as "package senderId token". */
    public static final List<String> registrations = new CopyOnWriteArrayList<String>();

    private static GoogleCloudMessaging instance;
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0 || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        String token = senderIds[0] + ":" + UUID.randomUUID().toString().replace("-", "");
        String registration = context.getPackageName() + " " + senderIds[0] + " " + token;
        registrations.add(registration);
        System.out.println("[push] registered " + registration);
        return token;
    }

    public void close() {
        synchronized (GoogleCloudMessaging.class) {
            instance = null;
        }
    }
}
