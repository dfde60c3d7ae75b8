/*
 * One method, implemented per analytics library in AnalyticsProvider, receiving a Context, an
 * event name and a parameter map.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import android.content.Context;

import java.util.Map;

/**
 * One analytics service that tracked events are sent to.
 */
public interface IRiverDataAnalytics {

    void track(Context context, String eventName, Map<String, Object> data);
}
