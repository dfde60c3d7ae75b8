/*
 * Sends one event built through its Builder: track() merges the caller's data, the event key and,
 * by default, shared session fields into a fresh map. It hands that map to each analytics service,
 * records the event name in EventDao, then calls each listener with the same map.
 */
package com.lanrato.riversdk.core.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.ad.AdCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One event on its way out: sent to each analytics service, then told to each listener.
 */
public class TrackEventAction {
    public static final String TAG = "TrackEventAction";

    private final Context mContext;
    private final Builder mBuilder;

    private TrackEventAction(Context context, Builder builder) {
        mContext = context;
        mBuilder = builder;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void track() {
        // A fresh map, so the caller's map is never changed by the keys added below.
        Map<String, Object> data = new HashMap<>();
        if (mBuilder.data != null) {
            data.putAll(mBuilder.data);
        }
        // Null or empty keys are left out rather than sent as blanks.
        if (!TextUtils.isEmpty(mBuilder.eventKey)) {
            data.put("event_key", mBuilder.eventKey);
        }
        if (mBuilder.needPublicData) {
            // Added last, so these five keys replace caller keys of the same name: data
            // {"user_id":"x"} goes out with the session's user id instead.
            addPublicData(data);
        }
        LogHelper.i(TAG, "track " + mBuilder.eventName + " " + data);
        // With no analytics set the list is empty, so nothing is sent, but the event is still
        // recorded and the listeners still run.
        for (IRiverDataAnalytics analytics : mBuilder.analyticsList) {
            analytics.track(mContext, mBuilder.eventName, data);
        }
        // Recorded before the listeners run, so a condition can rest on the event that completes it.
        EventDao.getInstance().recordEvent(mContext, mBuilder.eventName);
        // Listeners are null unless trackListeners was called.
        if (mBuilder.listeners != null) {
            for (ITrackEventListener listener : mBuilder.listeners) {
                // Each listener gets the same map the services got, public fields included.
                listener.onTrack(mBuilder.eventName, data);
            }
        }
    }

    /**
     * Values are read from the singletons at track time, not at build time.
     */
    private static void addPublicData(Map<String, Object> data) {
        RiverDataMonitor monitor = RiverDataMonitor.getInstance();
        UserInformation user = UserInformation.getInstance();
        data.put("play_id", monitor.getPlayId());
        data.put("game_version", monitor.getGameVersion());
        data.put("user_id", user.getUserId());
        data.put("server_id", user.getServerId());
        data.put("role_id", user.getRoleId());
    }

    public static class Builder {
        private String eventName;
        private String eventKey;
        private Map<String, Object> data;
        /**
         * On by default; needPublicData(false) sends only the caller's data and event_key.
         */
        private boolean needPublicData = true;
        private List<IRiverDataAnalytics> analyticsList = Collections.emptyList();
        private List<ITrackEventListener> listeners;

        public Builder eventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        public Builder eventKey(String eventKey) {
            this.eventKey = eventKey;
            return this;
        }

        public Builder data(Map<String, Object> data) {
            this.data = data;
            return this;
        }

        public Builder needPublicData(boolean needPublicData) {
            this.needPublicData = needPublicData;
            return this;
        }

        public Builder dataAnalytics(IRiverDataAnalytics analytics) {
            // Replaces any earlier list, so whichever of dataAnalytics or dataAnalyticsList is
            // called last wins.
            this.analyticsList = Collections.singletonList(analytics);
            return this;
        }

        public Builder dataAnalyticsList(List<IRiverDataAnalytics> analyticsList) {
            this.analyticsList = analyticsList;
            return this;
        }

        public Builder trackListeners(List<ITrackEventListener> listeners) {
            this.listeners = listeners;
            return this;
        }

        /** AdCallback declares nothing to call, so the event goes out the same with or without one. */
        public Builder callback(AdCallback callback) {
            return this;
        }

        public TrackEventAction build(Context context) {
            // The action keeps the builder itself, so later changes to the builder alter what
            // track() sends.
            return new TrackEventAction(context, this);
        }
    }
}
