/*
 * Callback added through IEventHandler.registerTrackEventListener, receiving each event name and
 * parameters.
 */
package com.lanrato.riversdk.core.monitor.listener;

import java.util.Map;

/**
 * Told of each tracked event, with the data that was sent.
 */
public interface ITrackEventListener {

    void onTrack(String eventName, Map<String, Object> eventParam);
}
