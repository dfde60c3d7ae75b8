/*
 * Auth handler, registered under the "/twitter/auth" route, that delegates to the TwitterManager
 * instance. login first pushes the app key, secret and callback URL from the platform config into
 * the manager. It then dispatches on authType: 0 authorizes, 1 logs out, and 2 reports that
 * profile fetching is unsupported. Results return through AuthCallback. onActivityResult hands
 * activity results to the manager, and init and release do nothing.
 */
package com.lanrato.riversdk.functions.twitter.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.functions.twitter.TwitterManager;
import com.lanrato.riversdk.functions.twitter.callback.SimpleTwitterCallback;
import com.lanrato.riversdk.router.annotation.RiverRoute;

@RiverRoute(path = "/twitter/auth")
public class TwitterAuthHandlder extends AuthHandler {

    public static final String TAG = "TwitterAuthHandlder";

    private TwitterManager twitterManager;

    public TwitterAuthHandlder() {
        // Both Twitter handlers obtain their manager through getInstance.
        twitterManager = TwitterManager.getInstance();
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void configure(Context context, PlatformInfo.PlatformConfig config, AuthCallback<Integer> callback) {
        LogHelper.i(TAG, "init config = " + StringUtils.describe(config));

        if (null != config) {
            // A non-null config must be a TwitterPlatformConfig, or this cast throws
            // ClassCastException.
            PlatformInfo.TwitterPlatformConfig twitterConfig = (PlatformInfo.TwitterPlatformConfig) config;
            twitterManager.configure(context, twitterConfig.getAppKey(), twitterConfig.getAppSecret(), twitterConfig.callbackUrl);

            if (callback != null) {
                // Success is reported as 1 only after a config was applied, so a null config
                // produces no callback at all.
                callback.onSuccess(1);
            }
        }
    }

    @Override
    public void login(Activity activity, PlatformInfo.PlatformConfig config, int authType, AuthCallback<Bundle> callback) {
        login(activity, config, authType, new Bundle(), callback);
    }

    @Override
    public void login(Activity activity, PlatformInfo.PlatformConfig config, int authType, Bundle params, AuthCallback<Bundle> callback) {
        LogHelper.d(TAG, "auth type = " + authType + " config = " + StringUtils.describe(config));

        // 初始化config
        if (twitterManager != null) {
            // Configuration is reapplied on every login, with a null callback so no extra result
            // is reported, and the manager gets the current keys before authorize or logout runs.
            // An authType other than 0, 1 or 2 matches no case and produces no callback.
            configure(activity.getApplicationContext(),config,null);
            switch (authType) {
                case 0:
                    authorize(activity, callback);
                    break;

                case 1:
                    logout(callback);
                    break;

                case 2:
                    if (callback != null) {
                        // Code -2 separates this unsupported request from authorization failures,
                        // which use -1.
                        callback.onFailure(-2, "TWITTER NOT SUPPORT GET_PROFILE!!");
                    }
                    break;
            }
        }
    }

    /**
     * 授权登录
     */
    private void authorize(Activity activity, AuthCallback<Bundle> callback) {
        if (callback != null) {
            // No authorization starts without a callback. Manager failures carry only a message
            // and are mapped to code -1, and the success Bundle is passed through as is.
            twitterManager.authorize(activity, new SimpleTwitterCallback<Bundle>() {
                @Override
                public void onFailed(String errorMsg) {
                    callback.onFailure(-1, errorMsg);
                }

                @Override
                public void onSuccess(Bundle bundle) {
                    callback.onSuccess(bundle);
                }
            });
        }
    }

    /**
     * 注销Twitter登录
     */
    private void logout(AuthCallback<Bundle> callback) {
        twitterManager.logout();
        if (callback != null) {
            // Logout reports success with an empty Bundle as soon as the manager call returns.
            callback.onSuccess(new Bundle());
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (twitterManager != null) {
            // The manager receives the request and result codes unchanged.
            twitterManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void release(Context context) {

    }

    @Override
    public String getName() {
        return "TwitterAuth";
    }
}
