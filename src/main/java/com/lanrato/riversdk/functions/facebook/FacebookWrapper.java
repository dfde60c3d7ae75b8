/*
 * Wraps Facebook sign-in for the login code, a singleton that forwards each call to the handler
 * found at /facebook/auth with a config holding the Facebook app id. Login turns the handler's
 * callbacks into FBCallback ones, where onFailure becomes onFailed. Logout sets the handler up and
 * then asks it to log out. Activity results must be passed to onActivityResult so that the handler
 * can finish a sign-in it started.
 */
package com.lanrato.riversdk.functions.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.router.RiverRouter;

/**
 * Facebook sign-in for the jp37 login and bind: the work is done by the /facebook/auth handler.
 */
public class FacebookWrapper {
    public static final String TAG = "FacebookWrapper";

    /**
     * The field is volatile so that double-checked locking in getInstance never hands out a
     * half-built instance.
     */
    private static volatile FacebookWrapper instance;

    public static FacebookWrapper getInstance() {
        if (instance == null) {
            synchronized (FacebookWrapper.class) {
                if (instance == null) {
                    instance = new FacebookWrapper();
                }
            }
        }
        return instance;
    }

    private AuthHandler getHandler() {
        // The handler is looked up again on every call and not kept.
        return (AuthHandler) RiverRouter.getInstance().getHandler("/facebook/auth");
    }

    private PlatformInfo.PlatformConfig getConfig() {
        // A new config is built on every call from the current SDK config; its second field is
        // unused here and left null.
        return new PlatformInfo.PlatformConfig(
                SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID"), null);
    }

    /**
     * The success Bundle carries accessToken and businessToken (and the profile when isProfile).
     */
    public void facebookLogin(Activity activity, boolean isProfile, int loginBehavior, final FBCallback<Bundle> callback) {
        Bundle extras = new Bundle();
        // The login behaviour goes to the handler as an int under the "FB_LOGINBEHAVIOR" key.
        extras.putInt("FB_LOGINBEHAVIOR", loginBehavior);
        // The action is 2 when a profile is wanted and 0 otherwise; logoutByFB uses 1.
        getHandler().authWithExtras(activity, getConfig(), isProfile ? 2 : 0, extras, new AuthCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailed(code, msg);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    public void logoutByFB() {
        // The handler sets the SDK up on its first call; logout has no activity, so it is set up here.
        getHandler().initAuth(RiverSDKApplicationProxy.getContext(), getConfig(), null);
        // Logout passes a null callback, so its result is never reported to anyone.
        getHandler().auth(null, getConfig(), 1, null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity is passed as null, so the handler gets only the result codes and the data.
        getHandler().onActivityResult(null, requestCode, resultCode, data);
    }

    public interface FBCallback<T> {
        void onSuccess(T data);

        void onFailed(int code, String msg);

        void onCancel();
    }
}
