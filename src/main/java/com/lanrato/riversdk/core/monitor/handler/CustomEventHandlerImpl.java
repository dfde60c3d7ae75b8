/*
 * Sends custom events to one analytics target chosen at construction, building a fresh
 * TrackEventAction for each call with the shared listener list and the current public-data flag.
 * The JSON overloads first parse the string into a map with the shared Gson and drop the event
 * when the text is malformed. The map overloads pass the caller's map straight through. Calling
 * needPublicData before trackEvent changes the flag for every later event from this instance,
 * because it is stored on the object rather than passed per call.
 */
package com.lanrato.riversdk.core.monitor.handler;

import android.content.Context;

import com.lanrato.riversdk.ad.AdCallback;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.core.monitor.TrackEventAction;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;
import java.util.Map;

public class CustomEventHandlerImpl implements ICustomEventHandler {
    private Context context;
    private IRiverDataAnalytics dataAnalytics;
    /**
     * Held by reference: when TrackEventHandler.withAnalytics creates this handler it is the same
     * list object, so listeners registered there later are also passed to actions built here.
     */
    private List<ITrackEventListener> trackEventListeners;

    /**
     * Defaults to true, so the builder is given true unless needPublicData(false) was called
     * earlier on this instance.
     */
    private boolean needPublicData = true;

    public CustomEventHandlerImpl(Context context, IRiverDataAnalytics dataAnalytics, List<ITrackEventListener> trackEventListeners) {
        this.context = context;
        this.dataAnalytics = dataAnalytics;
        this.trackEventListeners = trackEventListeners;
    }

    /**
     * Returns this so the flag can be set inline, e.g.
     * handler.needPublicData(false).trackEvent("x", map); the new value stays for all later calls
     * on this instance.
     */
    @Override
    public ICustomEventHandler needPublicData(boolean needPublicData) {
        this.needPublicData = needPublicData;
        return this;
    }

    @Override
    public void trackEvent(String eventName, String eventKey, String jsonStr) {
        // Gson reads JSON numbers in a raw Map as Double, so {"level":3} reaches the action as
        // 3.0. Only JsonSyntaxException is caught; in that case nothing is tracked and the trace
        // is printed.
        try {
            Gson gson = GsonUtils.getGson();
            Map<String, Object> map = gson.fromJson(jsonStr, Map.class);

            TrackEventAction.builder()
                    .eventName(eventName)
                    .eventKey(eventKey)
                    .data(map)
                    .needPublicData(needPublicData)
                    .dataAnalytics(dataAnalytics)
                    .trackListeners(trackEventListeners)
                    .build(context).track();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackEvent(String eventName, String eventKey, Map<String, Object> params) {
        TrackEventAction.builder()
                .eventName(eventName)
                .eventKey(eventKey)
                .data(params)
                .needPublicData(needPublicData)
                .dataAnalytics(dataAnalytics)
                .trackListeners(trackEventListeners)
                .build(context).track();
    }

    @Override
    public void trackEvent(String eventName, String jsonStr) {
        try {
            Gson gson = GsonUtils.getGson();
            Map<String, Object> map = gson.fromJson(jsonStr, Map.class);
            TrackEventAction.builder()
                    .eventName(eventName)
                    .data(map)
                    .needPublicData(needPublicData)
                    .dataAnalytics(dataAnalytics)
                    .trackListeners(trackEventListeners)
                    .build(context).track();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params) {
        TrackEventAction.builder()
                .eventName(eventName)
                .data(params)
                .needPublicData(needPublicData)
                .dataAnalytics(dataAnalytics)
                .trackListeners(trackEventListeners)
                .build(context).track();
    }

    /**
     * This is the only overload that passes a callback to the action; the other overloads build it
     * without one.
     */
    @Override
    public void trackEvent(String eventName, Map<String, Object> params, AdCallback callback) {
        TrackEventAction.builder()
                .eventName(eventName)
                .data(params)
                .needPublicData(needPublicData)
                .dataAnalytics(dataAnalytics)
                .trackListeners(trackEventListeners)
                .callback(callback)
                .build(context).track();
    }
}
