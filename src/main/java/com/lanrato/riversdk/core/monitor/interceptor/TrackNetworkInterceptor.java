/*
 * Single-method filter over request URLs; true claims the URL.
 */
package com.lanrato.riversdk.core.monitor.interceptor;

/**
 * Claims request URLs whose network-load events are not to be reported.
 */
public interface TrackNetworkInterceptor {

    boolean intercept(String url);
}
