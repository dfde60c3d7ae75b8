/*
 * Contract for the monitor's tracking backend: one method per SDK moment (init, login, bind,
 * register, server entry, purchase steps, sharing, privacy, UI views and clicks, network and web
 * timings), plus generic trackEvent overloads taking a key with a JSON string or a map for
 * anything else.
 */
package com.lanrato.riversdk.core.monitor.handler;

import android.view.View;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.Map;

/**
 * What the data monitor hands each track call to (TrackEventHandler).
 */
public interface IEventHandler {

    /**
     * Lets callers skip once-only events that were already sent, checked by event name.
     */
    boolean hasReportedEvent(String eventName);

    void registerTrackEventListener(ITrackEventListener listener);

    void trackAddServer(RoleInfo roleInfo);

    void trackAddServerFailed(RoleInfo roleInfo, int errorCode, String msg);

    void trackBindCallback(String type);

    void trackBindCallback(Map<String, Object> params);

    void trackCallBind(String type);

    void trackCallLogin(String type);

    void trackCallPurchase(PurchaseInfo purchaseInfo);

    void trackConcretePurchase(PurchaseInfo purchaseInfo, String type);

    void trackEvent(String eventName, String key, String jsonStr);

    void trackEvent(String eventName, String key, Map<String, Object> params);

    void trackEvent(String eventName, String jsonStr);

    void trackEvent(String eventName, Map<String, Object> params);

    void trackFirstPurchase(PurchaseInfo purchaseInfo);

    void trackGameEvent(String eventKey, String firebaseEventKey, String cpName);

    void trackInvite(SocialType socialType, String result);

    void trackLoginCallback(String type);

    void trackLoginCallback(Map<String, Object> params);

    void trackLoginFailed(UserType loginType, int errorCode, String msg);

    void trackNDollars(float value);

    void trackNetErrorEvent(String eventName, String eventKey, String reqParams, String errorMsg);

    void trackNetWorkLoadTime(Map<String, Object> params);

    /**
     * Takes no arguments, so the elapsed play time must come from state the implementation keeps
     * itself, not from the caller.
     */
    void trackPlayTime();

    void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int errcode, String errmsg);

    void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, Map<String, Object> params);

    void trackRegisterFailed(int errcode, String errmsg);

    void trackSDKInit();

    void trackSDKRegister(UserType loginType);

    void trackShare(SocialType socialType, String result);

    void trackShowPrivacy();

    void trackUIShow(Object invoker);

    void trackUseLoginCache(String eventKey, Map<String, Object> params);

    void trackUserActiveDays(int days);

    void trackUserCenter(String type);

    /**
     * Takes the same invoker and view pair that RiverAutoTrackHelper.trackViewOnClick receives.
     */
    void trackViewClick(Object invoker, View view);

    void trackWebLoadError(String url, String msg, int errorCode);

    void trackWebLoadTime(Map<String, Object> params);

    /**
     * Returns a handler bound to one IRiverDataAnalytics, such as an AnalyticsProvider constant or
     * a Tracker's provideDefaultAnalytics, for events meant for that target alone; the overloads
     * on the returned handler mirror the trackEvent ones here.
     */
    ICustomEventHandler withAnalytics(IRiverDataAnalytics dataAnalytics);
}
