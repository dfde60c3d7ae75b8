/*
 * Routes authentication requests for the "/facebook/auth" route to a FacebookSdkWrapper created in
 * the constructor. initAuth initializes the wrapper and reports 1 through the callback.
 * authWithExtras runs that initialization itself the first time if the caller skipped it, then
 * maps action 0 to login, 1 to logout and 2 to a login that also requests the profile. Cancel,
 * failure and success from the wrapper are forwarded unchanged to the caller's AuthCallback.
 * onActivityResult hands activity results on to the wrapper.
 */
package com.lanrato.riversdk.functions.facebook.handler;

import river.plugin.facebook.sdk.api.FacebookSdkWrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.router.annotation.RiverRoute;

/**
 * @desc facebook登录实现类
 */

@RiverRoute(path = "/facebook/auth")
public class FacebookAuthHandler extends AuthHandler {
    public static final String TAG = "FacebookAuthHandler";

    private FacebookSdkWrapper facebookSdk;

    /**
     * Set by initAuth; lets authWithExtras run initialization once when the caller did not.
     */
    private boolean initialized = false;

    @Override
    public void init(Context context) {
    }

    public FacebookAuthHandler() {
        facebookSdk = new FacebookSdkWrapper();
    }

    @Override
    public String getName() {
        return "FacebookAuth";
    }

    @Override
    public void initAuth(Context context, PlatformInfo.PlatformConfig config, final AuthCallback<Integer> callback) {
        LogHelper.i(TAG, "init config = " + StringUtils.toJsonString(config));

        if (facebookSdk != null) {
            initialized = true;
            facebookSdk.init(context);
            if (callback != null) {
                callback.onSuccess(1);
            }
        }
    }

    @Override
    public void auth(Activity activity, PlatformInfo.PlatformConfig config, int action, final AuthCallback<Bundle> callback) {
        // The empty Bundle makes loginWithSdk fall back to login behavior 1.
        authWithExtras(activity, config, action, new Bundle(), callback);
    }

    @Override
    public void authWithExtras(Activity activity, PlatformInfo.PlatformConfig config, int action, Bundle extras, final AuthCallback<Bundle> callback) {
        LogHelper.i(TAG, "auth type = " + action + " config = " + StringUtils.toJsonString(config));

        if (facebookSdk != null) {
            if (!initialized) { // 兼容接入方不调用init接口
                // The null callback keeps an extra onSuccess(1) from reaching the caller, and the
                // application context is used rather than the activity.
                initAuth(activity.getApplicationContext(), config, null);
            }

            // Any action other than 0, 1 or 2 does nothing and the callback is never called.
            switch (action) {
                case 0: // login
                    loginWithSdk(activity, false, extras, callback);
                    break;
                case 1: // logout
                    logout(callback);
                    break;
                case 2: // get profile
                    loginWithSdk(activity, true, extras, callback);
                    break;
            }
        }
    }

    private void loginWithSdk(Activity activity, boolean isProfile, Bundle bundle, final AuthCallback<Bundle> callback) {
        // Without a callback no login is started at all, whereas logout runs even when the
        // callback is null.
        if (callback != null) {
            int loginBehavior = 1;

            if (bundle != null) {
                // The "FB_LOGINBEHAVIOR" extra overrides the default; a missing key also yields 1.
                loginBehavior = bundle.getInt("FB_LOGINBEHAVIOR", 1);
            }

            facebookSdk.login(activity, isProfile, loginBehavior, new FacebookSdkWrapper.ResultCallback<Bundle>() {
                @Override
                public void onCancel() {
                    callback.onCancel();
                }

                @Override
                public void onFailed(int code, String msg) {
                    callback.onFailure(code, msg);
                }

                @Override
                public void onSuccess(Bundle data) {
                    callback.onSuccess(data);
                }
            });
        }
    }

    private void logout(AuthCallback<Bundle> callback) {
        facebookSdk.logout();

        if (callback != null) {
            // Success is reported with an empty Bundle right after the wrapper call, with no
            // result from the wrapper.
            callback.onSuccess(new Bundle());
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (facebookSdk != null) {
            facebookSdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void release(Context context) {

    }
}
