/*
 * Process-wide store for game callbacks that are answered later, keyed by SDKCallbackType and
 * created lazily with double-checked locking.
 */
package com.lanrato.riversdk.core.callback;

import java.util.EnumMap;
import java.util.Map;

/**
 * Keeps the game's callbacks that are answered later, one per type.
 */
public class SDKCallbackInstance {

    public enum SDKCallbackType {
        SWITCH,
        PURCHASE
    }

    private static volatile SDKCallbackInstance instance;

    /**
     * One slot per type: setting SWITCH twice keeps only the second callback, and the methods are
     * synchronized because an EnumMap is not thread-safe.
     */
    private final Map<SDKCallbackType, BaseCallback> mCallbacks = new EnumMap<>(SDKCallbackType.class);

    private SDKCallbackInstance() {
    }

    public static SDKCallbackInstance getInstance() {
        if (instance == null) {
            synchronized (SDKCallbackInstance.class) {
                if (instance == null) {
                    instance = new SDKCallbackInstance();
                }
            }
        }
        return instance;
    }

    public synchronized void setCallback(SDKCallbackType type, BaseCallback callback) {
        mCallbacks.put(type, callback);
    }

    /**
     * Null when nothing was set for the type, or when null was stored.
     */
    public synchronized BaseCallback getCallback(SDKCallbackType type) {
        return mCallbacks.get(type);
    }
}
