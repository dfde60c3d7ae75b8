// Stand-in for the Google Cloud Messaging client: registers the app with a sender id, hands back a new token and prints it.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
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
        // The token is made up locally here; the real client gets it from the GCM servers.
        String token = senderIds[0] + ":" + UUID.randomUUID().toString().replace("-", "");
        String registration = context.getPackageName() + " " + senderIds[0] + " " + token;
        System.out.println("[push] registered " + registration);
        return token;
    }

    public void close() {
        synchronized (GoogleCloudMessaging.class) {
            instance = null;
        }
    }
}
