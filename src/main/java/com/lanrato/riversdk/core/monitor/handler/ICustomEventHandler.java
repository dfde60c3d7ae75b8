/*
 * Event sink bound to one analytics target, taking an event name and optional key, with parameters
 * as a JSON string or a map, or a map plus an AdCallback.
 */
package com.lanrato.riversdk.core.monitor.handler;

import com.lanrato.riversdk.ad.AdCallback;

import java.util.Map;

/**
 * Tracks events to one analytics target (RiverDataMonitor.withAnalytics).
 */
public interface ICustomEventHandler {

    /**
     * Returns a handler so the flag can be set and an event tracked in one chain.
     */
    ICustomEventHandler needPublicData(boolean needPublicData);

    void trackEvent(String eventName, String eventKey, String jsonStr);

    void trackEvent(String eventName, String eventKey, Map<String, Object> params);

    void trackEvent(String eventName, String jsonStr);

    void trackEvent(String eventName, Map<String, Object> params);

    void trackEvent(String eventName, Map<String, Object> params, AdCallback callback);
}
