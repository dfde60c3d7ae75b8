/*
 * Resolves the id once in the constructor, so getDeviceUUID only returns the value fixed when the
 * object was made.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A device id that stays the same for this install: made once from ANDROID_ID (or at random
 * when there is none) and kept in the app's preferences.
 */
public class DeviceUUIDFactory {
    public static final String TAG = "DeviceUUIDFactory";
    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";

    private final UUID uuid;

    public DeviceUUIDFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String stored = prefs.getString(PREFS_DEVICE_ID, null);
        // A stored id always wins, so the value stays the same even if ANDROID_ID later changes;
        // UUID.fromString throws if the stored text is not a valid UUID.
        if (stored != null) {
            uuid = UUID.fromString(stored);
        } else {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // nameUUIDFromBytes is deterministic, so the same ANDROID_ID always yields the same
            // UUID; only an empty or null ANDROID_ID gives a random one.
            uuid = StringUtils.isEmpty(androidId) ? UUID.randomUUID()
                    : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
            prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();
        }
    }

    public UUID getDeviceUUID() {
        return uuid;
    }
}
