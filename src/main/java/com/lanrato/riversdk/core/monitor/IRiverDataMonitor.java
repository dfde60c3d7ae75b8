/*
 * Declares the data-monitor contract: typed track calls for SDK steps (init, login, bind,
 * purchase, server, share, invite, UI), generic trackEvent overloads, hooks for listeners,
 * interceptors and analytics, and queries for the play id, the game version and events already
 * reported.
 */
package com.lanrato.riversdk.core.monitor;

import android.view.View;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.handler.ICustomEventHandler;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.Map;
import java.util.Set;

public interface IRiverDataMonitor {

    /**
     * Listeners are ITrackEventListener, the type whose onTrack(eventName, data) TrackEventAction
     * calls after each send.
     */
    void registerTrackEventListener(ITrackEventListener listener);

    void setGameVersion(String version);

    String getGameVersion();

    void addTrackNetworkInterceptor(TrackNetworkInterceptor interceptor);

    void trackNDollars(float dollars);

    String getPlayId();

    void trackSDKInit();

    void trackShowPrivacy();

    void trackPlayTime();

    void trackUserActiveDays(int days);

    void trackWebLoadError(String url, String errStr, int errorCode);

    void trackSDKRegister(UserType userType);

    void trackFirstPurchase(PurchaseInfo purchaseInfo);

    /**
     * There are two bind-callback forms: this one takes the account text, and the map overload
     * below takes free parameters.
     */
    void trackBindCallback(String account);

    void trackViewClick(Object activityClass, View view);

    void trackCallBind(String activityName);

    void trackCallPurchase(PurchaseInfo purchaseInfo);

    void trackCallLogin(String activityName);

    void trackConcretePurchase(PurchaseInfo purchaseInfo, String concrete);

    /**
     * Same split as for bind: a result string here, and a parameter map in the overload.
     */
    void trackLoginCallback(String loginResult);

    void trackLoginFailed(UserType userType, int errorCode, String error);

    void trackRegisterFailed(int errorCode, String errorMsg);

    /**
     * The failure is given as a code and message here, or as a parameter map in the overload
     * below.
     */
    void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int errCode, String errMsg);

    void trackAddServerFailed(RoleInfo roleInfo, int errCode, String errMsg);

    void trackUserCenter(String extraMsg);

    void trackBindCallback(Map<String, Object> params);

    void trackLoginCallback(Map<String, Object> params);

    void trackUseLoginCache(String activityName, Map<String, Object> params);

    void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, Map<String, Object> params);

    void trackAddServer(RoleInfo roleInfo);

    void trackShare(SocialType socialType, String extraMsg);

    void trackInvite(SocialType socialType, String extraMsg);

    void trackGameEvent(String category, String action, String label);

    void trackNetWorkLoadTime(Map<String, Object> params);

    void trackWebLoadTime(Map<String, Object> params);

    /**
     * The four trackEvent forms share a category and differ in action, label or params;
     * LoginManager.report uses the category, action and map form.
     */
    void trackEvent(String category, String action, String label);

    void trackEvent(String category, String action);

    void trackEvent(String category, Map<String, Object> params);

    void trackEvent(String category, String action, Map<String, Object> params);

    /**
     * Answers by event name only, so events are matched by name and not by parameters.
     */
    boolean hasReportedEvent(String eventName);

    /**
     * Returns an ICustomEventHandler tied to the given analytics service.
     */
    ICustomEventHandler withAnalytics(IRiverDataAnalytics analytics);

    /**
     * Takes an Object so that an Activity can be passed, as RiverActivityLifecycleCallback does on
     * resume.
     */
    void trackUIShow(Object ui);

    void addIgoreUIShowList(Set<String> activityNames);
}
