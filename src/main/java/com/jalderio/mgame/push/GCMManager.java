/*
 * Gets a push registration token from GoogleCloudMessaging and keeps it in the private "gcm"
 * preferences and in a volatile field. Create loads any stored token and registers only when none
 * is stored. onResume tries again while the token is still empty and no attempt is running.
 * Registration runs on the SDK executor, which writes the token and clears the registering flag.
 * Create must run before onResume, since onResume reads the token field that Create fills.
 */
package com.jalderio.mgame.push;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jalderio.mgame.util.Logger;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.executors.SDKExecutorService;

import java.io.IOException;

/**
 * Registers the app for push once and keeps the token; a failed registration is tried again on
 * the next resume.
 */
public class GCMManager {
    public static final String TAG = "GCMManager";
    private static final String KEY_TOKEN = "registration_id";

    private final Activity activity;
    private final SharedPreferences prefs;
    private volatile String token;
    private volatile boolean registering;

    public GCMManager(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("gcm", Context.MODE_PRIVATE);
    }

    public void Create() {
        token = prefs.getString(KEY_TOKEN, "");
        if (token.isEmpty()) {
            register();
        }
    }

    public void onPause() {
        GoogleCloudMessaging.getInstance(activity).close();
    }

    public void onResume() {
        // The registering flag stops a second attempt from starting while one is still queued or
        // running on the executor.
        if (token.isEmpty() && !registering) {
            register();
        }
    }

    private void register() {
        registering = true;
        final String senderId = ResourceUtils.getString(activity, "gcm_defaultSenderId");
        // register() blocks, so it runs off the main thread.
        SDKExecutorService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String newToken = GoogleCloudMessaging.getInstance(activity).register(senderId);
                    prefs.edit().putString(KEY_TOKEN, newToken).apply();
                    token = newToken;
                    Logger.d("GCM registered: " + newToken);
                } catch (IOException e) {
                    Logger.d("GCM register failed: " + e.getMessage());
                }
                // Cleared after both success and IOException, so a failed attempt is retried at
                // the next resume.
                registering = false;
            }
        });
    }
}
