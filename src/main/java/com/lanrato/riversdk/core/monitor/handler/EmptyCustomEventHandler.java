/*
 * Null-object ICustomEventHandler: every trackEvent overload discards its arguments, so callers
 * can track without checking whether real tracking exists.
 */
package com.lanrato.riversdk.core.monitor.handler;

import com.lanrato.riversdk.ad.AdCallback;

import java.util.Map;

/**
 * Given out before the monitor is initialised: tracks nothing.
 */
public class EmptyCustomEventHandler implements ICustomEventHandler {

    @Override
    public ICustomEventHandler needPublicData(boolean needPublicData) {
        return this;
    }

    @Override
    public void trackEvent(String eventName, String eventKey, String jsonStr) {
    }

    @Override
    public void trackEvent(String eventName, String eventKey, Map<String, Object> params) {
    }

    @Override
    public void trackEvent(String eventName, String jsonStr) {
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params) {
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params, AdCallback callback) {
    }
}
