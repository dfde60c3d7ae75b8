/*
 * Exposes the SDK calls the game makes: init, login, purchase, web pages, Facebook sharing and
 * server/role reporting. Most methods record a RiverDataMonitor event, then hand the work to the
 * jp37 login, purchase, web view and business-call classes. Results come back to the game as
 * string maps through SDKCallback.onResult, with 1 meaning success. Configuration is read from
 * SDKInformation, which RiverSDKApplication initialises when the process starts, before any
 * activity exists. The lifecycle methods only log; onActivityResult is forwarded to the login
 * manager.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.SdkConfig;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.social.FacebookSocialCenter;
import com.lanrato.riversdk.core.social.SocialHandler;
import com.lanrato.riversdk.core.social.callback.ShareCallback;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.jp37.login.dao.JPLoginDao;
import com.lanrato.riversdk.jp37.login.manager.JPLoginManagerImpl;
import com.lanrato.riversdk.jp37.purchase.manager.JPPurchaseManagerImpl;
import com.lanrato.riversdk.jp37.utils.BusinessCallUtil;
import com.lanrato.riversdk.jp37.utils.JPWebViewUtil;
import com.lanrato.riversdk.router.RiverRouter;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's public API as the game calls it; each call goes on to the jp37 code.
 */
public class RiverSDKApi {
    public static final String TAG = "RiverSDKApi";

    /**
     * Only records the app id in the SdkConfig singleton; no other setup happens here.
     */
    public RiverSDKApi(String appId) {
        SdkConfig.getInstance().setAppId(appId);
    }

    /**
     * Answers at once with code 1, sending the package name, GAMECODE as gid, PRODUCTID as pid,
     * the RiverSDK.PublishPlatform meta-data as ptCode and the device type. No path here reports
     * failure.
     */
    public void sqSDKInit(Activity activity, SDKCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("packageName", activity.getPackageName());
        params.put("gid", SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE"));
        params.put("pid", SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID"));
        params.put("ptCode", SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.PublishPlatform"));
        params.put("device", SDKInformation.getInstance().getDeviceType());
        // The init event is tracked before the game hears back.
        RiverDataMonitor.getInstance().trackSDKInit();
        callback.onResult(1, params);
    }

    /**
     * Only logged: the activity lifecycle forwards from onCreate through onDestroy change no SDK
     * state.
     */
    public void onCreate(Activity activity) {
        LogHelper.i(TAG, "onCreate");
    }

    public void onStart(Activity activity) {
        LogHelper.i(TAG, "onStart");
    }

    public void onResume(Activity activity) {
        LogHelper.i(TAG, "onResume");
    }

    public void onPause(Activity activity) {
        LogHelper.i(TAG, "onPause");
    }

    public void onStop(Activity activity) {
        LogHelper.i(TAG, "onStop");
    }

    public void onRestart(Activity activity) {
        LogHelper.i(TAG, "onRestart");
    }

    public void onDestroy(Activity activity) {
        LogHelper.i(TAG, "onDestroy");
    }

    /**
     * Passed on unchanged to JPLoginManagerImpl. The game's activity has to call this from its own
     * onActivityResult for the login manager to see any result.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        JPLoginManagerImpl.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void sqSDKSetLocalLanguage(Activity activity, int language) {
        // The language code is kept as decimal text; for example, 2 becomes "2".
        UserInformation.getInstance().setAppLanguage(String.valueOf(language));
    }

    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        // Kept in SDKCallbackInstance under SWITCH for later account-switch events, rather than
        // called here.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SWITCH, callback);
    }

    public void sqSDKAutoLogin(final Activity activity, final SDKCallback callback) {
        // One callback serves both the direct path and the after-agreement path. It renames the
        // login manager's keys to the game's: USER_TYPE to userType, UID to userId, GAME_TOKEN to
        // sign and TIMESTAMP to timeStamp.
        final ResultCallback<Map<String, String>> loginCallback = new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> data) {
                // The login is tracked and the welcome and binding tips are shown before the game
                // is told, so they run even if the game's handler throws.
                RiverDataMonitor.getInstance().trackLoginCallback(data.get("USER_TYPE"));
                JPLoginManagerImpl.showWelcomeToast(activity);
                JPLoginManagerImpl.showBindedTips(activity);
                Map<String, String> params = new HashMap<String, String>();
                params.put("userType", data.get("USER_TYPE"));
                params.put("msg", data.get("msg"));
                params.put("userId", data.get("UID"));
                params.put("sign", data.get("GAME_TOKEN"));
                params.put("timeStamp", data.get("TIMESTAMP"));
                // device, gameCode and channelId come from the same SDKInformation sources as in
                // sqSDKInit, not from the login result.
                params.put("device", SDKInformation.getInstance().getDeviceType());
                params.put("gameCode", SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE"));
                params.put("channelId", SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.PublishPlatform"));
                callback.onResult(1, params);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failure and error reach the game the same way: the login side's code with only a
                // msg entry.
                onError(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("msg", msg);
                callback.onResult(code, params);
            }
        };
        // Tracked before the agreement check, so a call the player then declines still counts as
        // an auto-login attempt.
        RiverDataMonitor.getInstance().trackCallLogin("auto");
        // An agreement already stored skips the protocol dialog and logs in straight away.
        if (JPLoginDao.getInstance().getAgreementState(activity)) {
            JPLoginManagerImpl.doAutoLoginAction(activity, loginCallback);
            return;
        }
        JPLoginManagerImpl.showProtocolDialog(activity, new OnBtnClickListener() {
            @Override
            public void onConfirm() {
                JPLoginManagerImpl.doAutoLoginAction(activity, loginCallback);
            }

            @Override
            public void onCancel() {
                // Declining reports code 0 with the localized k1_sdk_disagree_protocol text as
                // msg, and no login is tried.
                loginCallback.onFailure(0, ResourceUtils.getString(activity, "k1_sdk_disagree_protocol"));
            }
        });
    }

    public void sqSDKInAppPurchase(Activity activity, String uid, String roleName, String level, String serverId,
                                   String productName, String orderId, String payId, SDKCallback callback) {
        // productName is the store's product id, orderId the game's order, payId the game's own product id.
        PurchaseInfo purchaseInfo = new PurchaseInfo(productName, serverId, uid, roleName, level, orderId, payId, "");
        // The purchase is tracked before it starts, so attempts that later fail or are cancelled
        // are counted too.
        RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);
        // The callback is both stored under PURCHASE and passed directly to the purchase manager.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE, callback);
        JPPurchaseManagerImpl.purchase(activity, purchaseInfo, callback);
    }

    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
        // Only the user center view is tracked; the FAQ view opens without a monitor event.
        RiverDataMonitor.getInstance().trackUserCenter("account");
        presentWebView(activity, WebViewUtil.WebType.ACCOUNT, callback);
    }

    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        presentWebView(activity, WebViewUtil.WebType.FAQ, callback);
    }

    public void sqSDKPresentFacebookSocialCenter(Activity activity, String serverId, String roleId, String roleName) {
        // Passes the role details to FacebookSocialCenter.show; nothing is tracked or returned to
        // the game here.
        FacebookSocialCenter.show(activity, serverId, roleId, roleName);
    }

    public void sqSDKFacebookShare(Activity activity, String shareId, String serverId, String roleId, String roleName,
                                   String path, SDKCallback callback) {
        // All share arguments, including the image path, are logged at info level.
        LogHelper.i(TAG, "sqSDKFacebookShare shareId = " + shareId + " serverId = " + serverId + " roleId = " + roleId
                + " roleName = " + roleName + " path = " + path);
        // One map serves all three outcomes; each outcome adds its own entry before passing the
        // map on.
        final Map<String, String> params = new HashMap<String, String>();
        // The cast requires the "/facebook/social" route to resolve to a SocialHandler.
        SocialHandler handler = (SocialHandler) RiverRouter.getInstance().getHandler("/facebook/social");
        // Only the Facebook app id from the SDK config is given; the ext slot is left null.
        PlatformInfo.PlatformConfig config = new PlatformInfo.PlatformConfig(
                SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID"), null);
        handler.shareImage(activity, config, path, new ShareCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                RiverDataMonitor.getInstance().trackShare(SocialType.FACEBOOK, "success");
                params.put("postId", data.getString("postId"));
                // Result codes to the game are 1 with postId on success, 0 with msg on failure,
                // and -1 with the localized cancel text on cancel.
                callback.onResult(1, params);
            }

            @Override
            public void onFailure(int code, String msg) {
                RiverDataMonitor.getInstance().trackShare(SocialType.FACEBOOK, "failure");
                params.put("msg", msg);
                callback.onResult(0, params);
            }

            @Override
            public void onCancel() {
                RiverDataMonitor.getInstance().trackShare(SocialType.FACEBOOK, "cancel");
                params.put("msg", ResourceUtils.getString(activity, "k1_sdk_cancel_text"));
                callback.onResult(-1, params);
            }
        });
    }

    public void sqSDKReportServerCode(Activity activity, String serverId, String roleId, String roleName) {
        // The role is kept in UserInformation before the event is tracked and the server report is
        // sent.
        UserInformation.getInstance().setServerId(serverId);
        UserInformation.getInstance().setRoleId(roleId);
        UserInformation.getInstance().setRoleName(roleName);
        // RoleInfo carries only the server id, role id and role name; its other three fields stay
        // null.
        RiverDataMonitor.getInstance().trackAddServer(new RoleInfo(serverId, roleId, roleName, null, null, null));
        // The server's answer is only logged, at info, warning or error level; the game is never
        // told how the report went.
        BusinessCallUtil.reportServerCodeAndRoleInfo(activity, serverId, roleId, roleName, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                LogHelper.i(TAG, "reportServerCode success");
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "reportServerCode failure: " + msg);
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.e(TAG, "reportServerCode error: " + msg);
            }
        });
    }

    /** Opens the page and tells the callback when the web view activity shows and when it is gone. */
    private void presentWebView(Activity activity, WebViewUtil.WebType type, final ShowViewCallback callback) {
        // The Application-wide listener is registered before the page is opened, so the web view's
        // first resume cannot be missed.
        final Application app = activity.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // The page this call opened; its later resumes (back from a sign-in) and other pages are not told.
            private Activity page;

            @Override
            public void onActivityResumed(Activity a) {
                // Only the first WebViewActivity resumed after this call is taken as the page, and
                // only it triggers onViewShow.
                if (page == null && a instanceof WebViewActivity) {
                    page = a;
                    callback.onViewShow();
                }
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == page) {
                    // Unregistering when that page is destroyed removes the listener, so
                    // onViewDismiss fires once and later web views are not reported through this
                    // callback.
                    app.unregisterActivityLifecycleCallbacks(this);
                    callback.onViewDismiss();
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }
        });
        JPWebViewUtil.openWebView(activity, type, null);
    }
}
