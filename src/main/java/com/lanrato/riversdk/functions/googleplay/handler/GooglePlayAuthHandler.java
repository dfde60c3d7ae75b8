/*
 * Handles Google Play sign-in and sign-out for the "/googleplay/auth" route by launching
 * GoogleActivity for a result and turning that result into AuthCallback calls. authWithExtras
 * stores the caller's callback weakly in a SparseArray keyed by action. It then starts
 * GoogleActivity with request code 60000 for login or 60001 for logout. onActivityResult must then
 * be forwarded here: the request code picks the login or logout path, and the result code (30003
 * success, 30004 failed, 30002 service error) picks the outcome. Each outcome looks up the
 * callback stored under action 0 or 1. A callback with no other strong reference may be collected
 * before the result arrives, and the result is then dropped.
 */
package com.lanrato.riversdk.functions.googleplay.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.SparseArray;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.functions.googleplay.login.GoogleActivity;
import com.lanrato.riversdk.functions.googleplay.login.GoogleLoginHelper;
import com.lanrato.riversdk.router.annotation.RiverRoute;

import java.lang.ref.WeakReference;

/**
 * @desc googleplay登录实现类
 */

@RiverRoute(path = "/googleplay/auth")
public class GooglePlayAuthHandler extends AuthHandler {
    public static final String TAG = "GooglePlayAuthHandler";
    public GoogleLoginHelper loginHelper;
    /**
     * A new request with the same action replaces the stored callback, so only the latest caller
     * hears that result.
     */
    private SparseArray<WeakReference<AuthCallback<Bundle>>> callbacks;

    @Override
    public void init(Context context) {

    }

    @Override
    public String getName() {
        return "GooglePlayAuth";
    }

    public GooglePlayAuthHandler() {
        loginHelper = new GoogleLoginHelper();
        callbacks = new SparseArray<>();
    }

    @Override
    public void initAuth(Context context, PlatformInfo.PlatformConfig params, final AuthCallback<Integer> callback) {
        //Google Play 不需要初始化,通知客户端初始化成功.
        if (callback != null) {
            // No setup is done, so success with 1 is reported at once.
            callback.onSuccess(1);
        }
    }

    @Override
    public void auth(Activity activity, PlatformInfo.PlatformConfig config, int type, final AuthCallback<Bundle> callback) {
        // authWithExtras never reads the extras Bundle.
        authWithExtras(activity, config, type, new Bundle(), callback);
    }

    @Override
    public void authWithExtras(Activity activity, PlatformInfo.PlatformConfig config, int action, Bundle data, final AuthCallback<Bundle> callback) {

        LogHelper.d(TAG, "login");

        // action 2: get profile
        if (action != 2) {
            // Action 2 answers at once and needs no stored callback. An unknown action such as 5
            // is stored under key 5 and launches a login, while login results are read from key 0.
            callbacks.put(action, new WeakReference<>(callback));
        }
        switch (action) {
            default: // login, also for any unknown action
                // config must be non-null: its appId becomes SERVER_CLIENT_ID and its ext the
                // screen orientation.
                startGoogleActivity(activity, config.getAppId(), 60000, config.getExt());
                break;
            case 1: // logout
                startGoogleActivity(activity, config.getAppId(), 60001, config.getExt());
                break;
            case 2: // get profile
                if (callback != null)
                    callback.onFailure(80002, "GOOGLEPLAY NOT SUPPORT GET_PROFILE!!");
                break;
        }
    }

    /**
     * 启动GoogleActivity进行登录或登出
     */
    private void startGoogleActivity(Activity activity, String serverClientId, int requestCode, String ext) {
        Intent intent = new Intent(activity, GoogleActivity.class);
        intent.putExtra("SERVER_CLIENT_ID", serverClientId);
        intent.putExtra("REQUEST_CODE", requestCode);

        // Portrait is the default. Example: ext "0" gives
        // ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, while ext "abc" prints the parse error and
        // keeps portrait.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (ext != null) {
            try {
                orientation = Integer.parseInt(ext);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        intent.putExtra("SCREEN_ORIENTATION", orientation);
        // The same request code goes into the extra and into startActivityForResult, which lets
        // onActivityResult tell login from logout.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void release(Context context) {
        // After this, later results find no callback and are ignored.
        callbacks.clear();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.i(TAG, "onActivityResult");

        // Other request codes are ignored here.
        if (requestCode == 60000) {
            handleLoginResult(activity, requestCode, resultCode, data);
        } else if (requestCode == 60001) {
            handleLogoutResult(activity, requestCode, resultCode, data);
        }
    }


    /**************************************Activity callback**********************************************/
    private void handleLoginResult(Activity activity, int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 30003: // success
                onLoginSuccess(activity, data);
                break;
            case 30004: // failed
                onLoginFailed(activity);
                break;
            case 30002: // google service error
                onLoginServiceError(activity, data);
                break;
            // Any other result code, such as RESULT_CANCELED, reports nothing to the callback.
            default:
                break;
        }
    }

    private void handleLogoutResult(Activity activity, int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 30003: // success
                onLogoutSuccess(activity, data);
                break;
            case 30004: // failed
                onLogoutFailed(activity);
                break;
            case 30002: // google service error
                onLogoutServiceError(activity, data);
                break;
            default:
                break;
        }
    }

    /**
     * login success
     */
    private void onLoginSuccess(Activity activity, Intent data) {
        AuthCallback<Bundle> callback = getCallback(0);
        if (callback != null) {
            Bundle bundle = new Bundle();
            // A success with no result data is reported as a login failure with code 80003.
            if (data != null) {
                String authCode = data.getStringExtra("authCode");
                String idToken = data.getStringExtra("idToken");
                String userId = data.getStringExtra("userId");

                bundle.putString("authCode", authCode);
                bundle.putString("idToken", idToken);
                bundle.putString("userId", userId);
                bundle.putString("msg", ResourceUtils.getString(activity, "r1_gp_login_success"));
                callback.onSuccess(bundle);
            } else {
                // 异常情况
                onLoginFailed(activity);
            }
        }
    }

    /**
     * login failed
     */
    private void onLoginFailed(Activity activity) {
        // 异常登录失败情况
        AuthCallback<Bundle> callback = getCallback(0);
        if (callback != null) {
            callback.onFailure(80003,
                    ResourceUtils.getString(activity, "r1_gp_login_fail"));
        }
    }

    /**
     * google service error when login
     */
    private void onLoginServiceError(Activity activity, Intent data) {
        AuthCallback<Bundle> callback = getCallback(0);
        if (callback != null) {
            // The localized "r1_gp_service_connect_fail" text is used when the result carries no
            // "msg" extra or an empty one.
            String msg = "";
            if (data != null) {
                msg = data.getStringExtra("msg");
            }
            callback.onFailure(80002,
                    StringUtils.isEmpty(msg) ? ResourceUtils.getString(activity,"r1_gp_service_connect_fail") : msg);
        }
    }

    /**
     * google service error when logout
     */
    private void onLogoutServiceError(Activity activity, Intent data) {
        AuthCallback<Bundle> callback = getCallback(1);
        if (callback != null) {
            String msg = "";
            if (data != null) {
                msg = data.getStringExtra("msg");
            }
            callback.onFailure(80006,
                    StringUtils.isEmpty(msg) ? ResourceUtils.getString(activity,"r1_gp_service_connect_fail") : msg);
        }
    }

    /**
     * logout success
     */
    private void onLogoutSuccess(Activity activity, Intent data) {
        // 手动登出成功
        AuthCallback<Bundle> callback = getCallback(1);
        if (callback != null) {
            Bundle bundle = new Bundle();
            // Success is still reported with an empty Bundle when no result data came back.
            if (data != null) {
                bundle.putString("code",data.getStringExtra("code"));
                bundle.putString("msg",data.getStringExtra("msg"));
            }
            callback.onSuccess(bundle);
        }
    }

    /**
     * logout failed
     */
    private void onLogoutFailed(Activity activity) {
        AuthCallback<Bundle> callback = getCallback(1);
        if (callback != null) {
            callback.onFailure(80007,
                    ResourceUtils.getString(activity, "r1_gp_logout_fail"));
        }
    }


    private AuthCallback<Bundle> getCallback(int action) {
        WeakReference<AuthCallback<Bundle>> weakCallback = callbacks.get(action);
        // Returns null when nothing was stored for the action or the weakly held callback was
        // already collected.
        return weakCallback == null ? null : weakCallback.get();
    }
}
