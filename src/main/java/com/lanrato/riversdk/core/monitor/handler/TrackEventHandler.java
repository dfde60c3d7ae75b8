/*
 * Turns SDK lifecycle calls into named analytics events, covering registration, login, binding,
 * purchase, share, invite, UI display, network and web timing. Most methods fill a map and pass it
 * to the map trackEvent with a category such as custom_sdk_func and an action key; that call fans
 * out to every target in the analytics list. A few events bypass that list and go to a single
 * provider such as Firebase, AppsFlyer or Adjust. The listener list is created in the constructor
 * with one Firebase condition listener and grows through registerTrackEventListener. withAnalytics
 * hands the same listener list to each per-target handler it creates.
 */
package com.lanrato.riversdk.core.monitor.handler;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.core.model.SessionManager;
import com.lanrato.riversdk.core.monitor.TrackEventAction;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.constants.CallLoginType;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.core.monitor.listener.FirebaseConditionEventListener;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;
import com.lanrato.riversdk.core.monitor.tracker.TrackerProvider;
import com.lanrato.riversdk.core.monitor.utils.RiverAutoTrackHelper;
import com.lanrato.riversdk.core.monitor.utils.SDKVersionReporter;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackEventHandler implements IEventHandler {

    public static final String TAG = "TrackEventHandler";

    private Context mContext;

    /**
     * The targets that the general trackEvent routes fan out to. First purchase, registration,
     * one_dollar, active days and game events bypass this list and name their provider directly.
     */
    private List<IRiverDataAnalytics> mDataAnalyticsList;

    /**
     * Created in the constructor and only ever added to; the same list object is passed to every
     * CustomEventHandlerImpl made by withAnalytics.
     */
    private List<ITrackEventListener> mEventListeners;

    /**
     * 添加购买参数
     */
    public static void addPurchaseParams(PurchaseInfo purchaseInfo, Map<String, Object> params) {
        // Writes nine fixed keys and overwrites any already present. purchaseType is stored as
        // text, e.g. 2 becomes "2". purchaseInfo must be non-null.
        params.put("productId", purchaseInfo.getProductId());
        params.put("serverId", purchaseInfo.getServerId());
        params.put("roleId", purchaseInfo.getRoleId());
        params.put("roleName", purchaseInfo.getRoleName());
        params.put("roleLevel", purchaseInfo.getRoleLevel());
        params.put("cpOrderId", purchaseInfo.getCpOrderId());
        params.put("isReward", purchaseInfo.isReward());
        params.put("cpProductId", purchaseInfo.getCpProductId());
        params.put("purchaseType", String.valueOf(purchaseInfo.getPurchaseType()));
    }

    /**
     * 添加角色数据参数
     */
    private void addRoleDataParams(RoleInfo roleInfo, Map<String, Object> params) {
        params.put("serverId", roleInfo.getServerId());
        params.put("roleId", roleInfo.getRoleId());
        params.put("roleName", roleInfo.getRoleName());
        params.put("roleLevel", roleInfo.getRoleLevel());
        // vipLevel and diamonds are optional: they are added only when non-empty, so the key is
        // absent rather than blank.
        if (!TextUtils.isEmpty(roleInfo.getVipLevel())) {
            params.put("vipLevel", roleInfo.getVipLevel());
        }
        if (!TextUtils.isEmpty(roleInfo.getDiamonds())) {
            params.put("diamonds", roleInfo.getDiamonds());
        }
    }

    public TrackEventHandler(Context context, List<IRiverDataAnalytics> analyticsList) {
        mContext = context;
        mDataAnalyticsList = analyticsList;
        // The listener list must exist before registerTrackEventListener can add to it.
        initTrackEventListeners();
    }

    private void initTrackEventListeners() {
        mEventListeners = new ArrayList<>();
        mEventListeners.add(new FirebaseConditionEventListener());
    }

    @Override
    public boolean hasReportedEvent(String eventName) {
        // Delegates to the EventDao singleton with this handler's context.
        return EventDao.getInstance().hasReportedEvent(mContext, eventName);
    }

    @Override
    public void registerTrackEventListener(ITrackEventListener trackEventListener) {
        // Null listeners are dropped. Duplicates are not checked, so registering the same listener
        // twice adds it twice.
        if (trackEventListener != null) {
            mEventListeners.add(trackEventListener);
        }
    }

    @Override
    public void trackAddServer(RoleInfo roleInfo) {
        if (roleInfo != null) {
            Map<String, Object> params = new HashMap<>();
            addRoleDataParams(roleInfo, params);
            trackEvent("custom_sdk_func", "add_server", params);
        }
    }

    @Override
    public void trackAddServerFailed(RoleInfo roleInfo, int errorCode, String msg) {
        if (roleInfo != null) {
            Map<String, Object> params = new HashMap<>();
            addRoleDataParams(roleInfo, params);
            // errorCode is turned into text, e.g. 404 becomes "404"; handleMsg then runs on the
            // map after msg is set.
            params.put("errorCode", String.valueOf(errorCode));
            params.put("msg", msg);
            TrackEventUtil.handleMsg(params);
            trackEvent("custom_sdk_failed", "add_server", params);
        }
    }

    /**
     * 绑定完成回调
     */
    @Override
    public void trackBindCallback(String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        trackEvent("custom_sdk_func", "bind_callback", params);
    }

    /**
     * 触发绑定操作
     */
    @Override
    public void trackCallBind(String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        trackEvent("custom_sdk_func", "call_bind", params);
    }

    /**
     * 触发登录
     */
    @Override
    public void trackCallLogin(String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        trackEvent("custom_sdk_func", "call_login", params);
    }

    /**
     * 触发购买事件
     *
     * @param purchaseInfo 购买信息
     */
    @Override
    public void trackCallPurchase(PurchaseInfo purchaseInfo) {
        Map<String, Object> params = new HashMap<>();
        addPurchaseParams(purchaseInfo, params);
        trackEvent("custom_sdk_func", "purchase", params);
    }

    /**
     * 发起购买事件
     */
    @Override
    public void trackConcretePurchase(PurchaseInfo purchaseInfo, String type) {
        Map<String, Object> params = new HashMap<>();
        addPurchaseParams(purchaseInfo, params);
        params.put("type", type);
        // Only the exact value "third_part" becomes the event key. Any other type, including null,
        // is reported under "store", and the original type is still kept in params.
        if ("third_part".equals(type)) {
            trackEvent("custom_sdk_func", type, params);
        } else {
            trackEvent("custom_sdk_func", "store", params);
        }

    }

    @Override
    public void trackEvent(String eventCategory, String key, String jsonStr) {
        try {
            Gson gson = GsonUtils.getGson();
            // Parsed numbers become Double. The event fans out to every analytics target in
            // mDataAnalyticsList, and malformed JSON is printed and dropped.
            Map<String, Object> map = gson.fromJson(jsonStr, Map.class);

            TrackEventAction.builder()
                    .eventName(eventCategory)
                    .eventKey(key)
                    .data(map)
                    .dataAnalyticsList(mDataAnalyticsList)
                    .trackListeners(mEventListeners)
                    .build(mContext).track();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 首次购买事件
     *
     * @param purchaseInfo 购买信息
     */
    @Override
    public void trackFirstPurchase(PurchaseInfo purchaseInfo) {
        if (purchaseInfo != null) {
            Map<String, Object> params = new HashMap<>();
            // Only productId is sent, and only Firebase receives it, bypassing mDataAnalyticsList.
            params.put("productId", purchaseInfo.getProductId());

            TrackEventAction.builder()
                    .eventName("first_purchase")
                    .data(params)
                    .dataAnalytics(AnalyticsProvider.FIREBASE)
                    .trackListeners(mEventListeners)
                    .build(mContext).track();
        }
    }

    /**
     * 游戏事件
     */
    @Override
    public void trackGameEvent(String eventKey, String firebaseEventKey, String cpName) {
        // Example: eventKey "level_up", firebaseEventKey "fb_level" and cpName "10" give AppsFlyer
        // event "level_up" with {fb_level:"10"}. Firebase gets event "fb_level" with the same map.
        // Adjust gets "level_up" with {eventName:"fb_level", eventValue:"10"}. Only the Firebase
        // send is given the listener list.
        Map<String, Object> params = new HashMap<>();
        params.put(firebaseEventKey, cpName);

        //game -> appsflyer
        TrackEventAction.builder()
                .eventName(eventKey)
                .data(params)
                .needPublicData(false)
                .dataAnalytics(AnalyticsProvider.APPSFLYER)
                .trackListeners(null)
                .build(mContext).track();

        //game -> firebase
        TrackEventAction.builder()
                .eventName(firebaseEventKey)
                .data(params)
                .needPublicData(false)
                .dataAnalytics(AnalyticsProvider.FIREBASE)
                .trackListeners(mEventListeners)
                .build(mContext).track();

        //game -> adjust
        Map<String, Object> adjustParams = new HashMap<>();
        adjustParams.put("eventName", firebaseEventKey);
        adjustParams.put("eventValue", cpName);

        // The Adjust copy uses its own map and is sent only when the Adjust tracker is enabled.
        // The AppsFlyer and Firebase sends above have no such check.
        if (TrackerProvider.ADJUST.isEnable()) {
            TrackEventAction.builder()
                    .eventName(eventKey)
                    .data(adjustParams)
                    .needPublicData(false)
                    .dataAnalytics(AnalyticsProvider.ADJUST_FOR_GAME)
                    .trackListeners(null)
                    .build(mContext).track();
        }
    }

    /**
     * 邀请事件
     */
    @Override
    public void trackInvite(SocialType socialType, String result) {
        if (socialType != null) {
            // The key is fixed as invite, and the social type's simple name and the result go into
            // params. A null socialType sends nothing.
            String type = socialType.getSimpleName();
            Map<String, Object> params = new HashMap<>();
            params.put("status", result);
            params.put("type", type);
            trackEvent("custom_sdk_func", "invite", params);
        }
    }

    /**
     * 登录回调
     */
    @Override
    public void trackLoginCallback(String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        trackEvent("custom_sdk_func", "login_callback", params);
        // The version report follows the login_callback event and fires only when the session's
        // login status is 1. Any other status sends just the callback event.
        boolean isLoginCompleted = SessionManager.getInstance().getLoginStatus() == 1;
        if (isLoginCompleted) {
            SDKVersionReporter.trackSDKVersion();
        }
    }

    /**
     * 触发登录失败事件
     */
    @Override
    public void trackLoginFailed(UserType loginType, int errorCode, String msg) {
        if (loginType != null) {
            // The event key comes from CallLoginType's mapping of the login type, so each login
            // method gets its own key under custom_sdk_failed. A null type sends nothing.
            String type = CallLoginType.get(loginType);
            Map<String, Object> params = new HashMap<>();
            params.put("errorCode", String.valueOf(errorCode));
            params.put("msg", msg);
            TrackEventUtil.handleMsg(params);
            trackEvent("custom_sdk_failed", type, params);
        }
    }

    /**
     * 一美元事件
     */
    @Override
    public void trackNDollars(float value) {
        // The map stays empty, so Firebase receives one_dollar with no parameters.
        HashMap<String, Object> params = new HashMap<>();

        TrackEventAction.builder()
                .eventName("one_dollar")
                .data(params)
                .dataAnalytics(AnalyticsProvider.FIREBASE)
                .trackListeners(mEventListeners)
                .build(mContext).track();
    }

    /**
     * 网络请求错误
     *
     * @param eventName 事件名称
     * @param eventKey  事件关键字
     * @param reqParams 请求参数
     * @param errorMsg  错误信息
     */
    @Override
    public void trackNetErrorEvent(String eventName, String eventKey, String reqParams, String errorMsg) {
        Gson gson = GsonUtils.getGson();

        Map<String, Object> map = new HashMap<>();
        map.put("msg", errorMsg);
        if (!TextUtils.isEmpty(reqParams)) {
            // Request parameters are merged after msg, so a "msg" key in reqParams replaces
            // errorMsg; e.g. {"msg":"x"} makes msg "x". Unlike the JSON trackEvent overloads, a
            // JsonSyntaxException here is not caught and reaches the caller.
            map.putAll(gson.fromJson(reqParams, Map.class));
        }
        this.trackEvent(eventName, eventKey, map);
    }

    /**
     * 网络请求加载时间
     */
    @Override
    public void trackNetWorkLoadTime(Map<String, Object> params) {
        if (params != null) {
            TrackEventUtil.clipGetRequsetUrl(params);
            trackEvent("custom_sdk_statistics", "network", params);
        }
    }

    /**
     * 上传用户玩游戏时长数据, 上传时为0或1
     */
    @Override
    public void trackPlayTime() {
        String playtime = SessionManager.getInstance().getPlayTime();
        Map<String, Object> params = new HashMap<>();
        // Only presence is reported: an empty or null play time gives status "0" and anything else
        // gives "1". The duration itself is not sent.
        if (TextUtils.isEmpty(playtime)) {
            params.put("status", "0");
        } else {
            params.put("status", "1");
        }
        trackEvent("custom_sdk_statistics", "play_time", params);
    }

    @Override
    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int errcode, String errmsg) {
        if (purchaseInfo != null) {
            Map<String, Object> params = new HashMap<>();
            addPurchaseParams(purchaseInfo, params);
            // platform must be non-null, since name() is called on it.
            params.put("type", platform.name());
            params.put("errorCode", String.valueOf(errcode));
            params.put("msg", errmsg);
            TrackEventUtil.handleMsg(params);
            // Purchases whose isReward() equals the string "1" are reported under pre_register;
            // all others are reported under store.
            if ("1".equals(purchaseInfo.isReward())) {
                //Pre-register
                trackEvent("custom_sdk_failed", "pre_register", params);
            } else {
                //Buy goods
                trackEvent("custom_sdk_failed", "store", params);
            }
        }
    }

    /**
     * 注册失败
     *
     * @param errcode 错误码
     * @param errmsg  错误信息
     */
    @Override
    public void trackRegisterFailed(int errcode, String errmsg) {
        Map<String, Object> params = new HashMap<>();
        params.put("errorCode", String.valueOf(errcode));
        params.put("msg", errmsg);
        TrackEventUtil.handleMsg(params);
        trackEvent("custom_sdk_failed", "register", params);
    }

    /**
     * 此方法用于记录初始化SDK的操作
     */
    @Override
    public void trackSDKInit() {
        // Sent with an empty map rather than null.
        trackEvent("custom_sdk_func", "sdk_init", new HashMap<String, Object>());
    }

    /**
     * SDK注册
     */
    @Override
    public void trackSDKRegister(UserType loginType) {
        if (loginType != null) {
            String type = CallLoginType.get(loginType);
            Map<String, Object> params = new HashMap<>();
            params.put("type", type);
            // Registration goes only to Firebase, keyed by the mapped login type; a null loginType
            // sends nothing.
            TrackEventAction.builder()
                    .eventName("sdk_register")
                    .data(params)
                    .dataAnalytics(AnalyticsProvider.FIREBASE)
                    .trackListeners(mEventListeners)
                    .build(mContext).track();
        }
    }

    /**
     * 分享事件
     */
    @Override
    public void trackShare(SocialType socialType, String result) {
        if (socialType != null) {
            String type = socialType.getSimpleName();
            Map<String, Object> params = new HashMap<>();
            params.put("status", result);
            params.put("type", type);
            trackEvent("custom_sdk_func", "share", params);
        }
    }

    /**
     * 此方法用于记录显示的隐私条款（的对话框）
     */
    @Override
    public void trackShowPrivacy() {
        trackEvent("custom_sdk_func", "show_privacy", new HashMap<String, Object>());
    }

    /**
     * 界面显示事件：界面显示次数
     */
    @Override
    public void trackUIShow(Object invoker) {
        if (invoker != null) {
            String invokerName = invoker.getClass().getSimpleName();
            Map<String, Object> params = new HashMap<>();
            try {
                if (invoker instanceof BaseDialog) {
                    // The dialog tag is optional. A null window, or a tag that is not a String
                    // (ClassCastException), is caught here, and the event is still sent without
                    // dialogTag.
                    Object tag = ((BaseDialog) invoker).getWindow().getDecorView().getTag();
                    if (!TextUtils.isEmpty((String) tag)) {
                        params.put("dialogTag", tag);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The event key is the invoker's simple class name, e.g. an instance of LoginDialog
            // gives key "LoginDialog".
            trackEvent("custom_sdk_ui", invokerName, params);
        }
    }

    /**
     * 使用登录缓存事件
     */
    @Override
    public void trackUseLoginCache(String eventKey, Map<String, Object> params) {
        // A null map is replaced by an empty one, so the action always receives a map.
        trackEvent("custom_login_cache", eventKey, params != null ? params : new HashMap<String, Object>());
    }

    /**
     * 用户激活天数
     */
    @Override
    public void trackUserActiveDays(int days) {
        if (days > 0) {
            // Days of zero or less send nothing. For example, 7 gives event "activeDays_7", which
            // is sent to Firebase only.
            String eventKey = "activeDays_" + days;
            TrackEventAction.builder()
                    .eventName(eventKey)
                    .data(new HashMap<String, Object>())
                    .dataAnalytics(AnalyticsProvider.FIREBASE)
                    .trackListeners(mEventListeners)
                    .build(mContext).track();
        }
    }

    /**
     * 点击“用户中心”按钮事件
     */
    @Override
    public void trackUserCenter(String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        trackEvent("custom_sdk_func", "user_center", params);
    }

    @Override
    public void trackViewClick(Object invoker, View view) {
        // Click tracking is delegated to RiverAutoTrackHelper and does not build a
        // TrackEventAction here.
        RiverAutoTrackHelper.trackViewOnClick(invoker, view);
    }

    @Override
    public void trackWebLoadError(String url, String msg, int errorCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        params.put("msg", msg);
        // errorCode stays an Integer here, unlike the other failure events, which store it as
        // text.
        params.put("errorCode", errorCode);

        // The URL is clipped first and the message handled second, both on the same map, before
        // sending.
        TrackEventUtil.clipGetRequsetUrl(params);

        TrackEventUtil.handleMsg(params);
        trackEvent("custom_sdk_failed", "webview", params);
    }

    /**
     * 加载网页操作所需时间
     */
    @Override
    public void trackWebLoadTime(Map<String, Object> params) {
        if (params != null) {
            TrackEventUtil.clipGetRequsetUrl(params);
            trackEvent("custom_sdk_statistics", "web_load_time", params);
        }
    }

    @Override
    public ICustomEventHandler withAnalytics(IRiverDataAnalytics dataAnalytics) {
        // Each call makes a new handler for a single target. The new handler shares this handler's
        // listener list and starts with needPublicData true.
        return new CustomEventHandlerImpl(mContext, dataAnalytics, mEventListeners);
    }

    /**
     * 绑定完成回调
     */
    @Override
    public void trackBindCallback(Map<String, Object> params) {
        trackEvent("custom_sdk_func", "bind_callback", params);
    }

    /**
     * 登录回调
     */
    @Override
    public void trackLoginCallback(Map<String, Object> params) {
        trackEvent("custom_sdk_func", "login_callback", params);
        // This follows the same version-report rule as the String overload: the report is sent
        // only when login status is 1.
        boolean isLoginCompleted = SessionManager.getInstance().getLoginStatus() == 1;
        if (isLoginCompleted) {
            SDKVersionReporter.trackSDKVersion();
        }
    }

    /**
     * @param eventName 事件名
     * @param key       事件key值，不一定存在
     * @param params    事件参数
     */
    @Override
    public void trackEvent(String eventName, String key, Map<String, Object> params) {
        // This is the central route for most events. eventName is a category such as
        // custom_sdk_func, and key is an action such as share. The event is delivered to every
        // target in mDataAnalyticsList, and needPublicData is left at the builder's default.
        TrackEventAction.builder()
                .eventName(eventName)
                .eventKey(key)
                .data(params)
                .dataAnalyticsList(mDataAnalyticsList)
                .trackListeners(mEventListeners)
                .build(mContext).track();
    }

    /**
     * 触发购买失败事件
     *
     * @param purchaseInfo 购买信息
     * @param platform     购买平台信息
     * @param params       购买平台参数
     */
    @Override
    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, Map<String, Object> params) {
        if (purchaseInfo != null) {
            Map<String, Object> purchaseParams = new HashMap<>();
            addPurchaseParams(purchaseInfo, purchaseParams);
            purchaseParams.put("type", platform.name());
            // Caller params are merged after the purchase fields and type, so a caller key
            // overrides them; e.g. {"type":"web"} replaces the platform name.
            if (params != null && params.size() > 0) {
                purchaseParams.putAll(params);
            }

            TrackEventUtil.handleMsg(purchaseParams);
            // Routing matches the other overload: pre_register only when isReward() equals "1".
            if ("1".equals(purchaseInfo.isReward())) {
                //预注册
                trackEvent("custom_sdk_failed", "pre_register", purchaseParams);
            } else {
                //购买商品
                trackEvent("custom_sdk_failed", "store", purchaseParams);
            }
        }
    }

    /**
     * @param eventName 事件名
     * @param jsonStr   事件参数 (JSON)
     */
    @Override
    public void trackEvent(String eventName, String jsonStr) {
        try {
            Gson gson = GsonUtils.getGson();
            // Works the same as the three-argument JSON route but sets no event key; malformed
            // JSON is printed and dropped.
            Map<String, Object> map = gson.fromJson(jsonStr, Map.class);
            TrackEventAction.builder()
                    .eventName(eventName)
                    .data(map)
                    .dataAnalyticsList(mDataAnalyticsList)
                    .trackListeners(mEventListeners)
                    .build(mContext).track();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params) {
        // Map route with no event key, delivered to every target in mDataAnalyticsList.
        TrackEventAction.builder()
                .eventName(eventName)
                .data(params)
                .dataAnalyticsList(mDataAnalyticsList)
                .trackListeners(mEventListeners)
                .build(mContext).track();
    }

}
