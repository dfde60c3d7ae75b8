/*
 * Abstract base for sign-in handlers: the initAuth, auth and authWithExtras calls that callers
 * make forward to configure and the two login overloads, and those do nothing unless a subclass
 * overrides them.
 */
package com.lanrato.riversdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;

/**
 * Base of the sign-in handlers. Callers use initAuth/auth/authWithExtras; a handler written with
 * configure/login gets those calls through the base methods below. Actions: 0 login, 1 logout,
 * 2 profile.
 */
public abstract class AuthHandler {
    public static final String TAG = "AuthHandler";

    public abstract void init(Context context);

    public abstract String getName();

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void release(Context context);

    /**
     * Forwards unchanged, so a handler that overrides neither initAuth nor configure never answers
     * the callback.
     */
    public void initAuth(Context context, PlatformInfo.PlatformConfig config, AuthCallback<Integer> callback) {
        configure(context, config, callback);
    }

    /**
     * Forwards to the four-argument login, while authWithExtras forwards to the overload that
     * takes params, so a handler that reads extras must override that overload.
     */
    public void auth(Activity activity, PlatformInfo.PlatformConfig config, int action, AuthCallback<Bundle> callback) {
        login(activity, config, action, callback);
    }

    public void authWithExtras(Activity activity, PlatformInfo.PlatformConfig config, int action, Bundle extras,
                               AuthCallback<Bundle> callback) {
        login(activity, config, action, extras, callback);
    }

    // The configure/login set: overridden by the handlers written with it, reached through the set above.
    public void configure(Context context, PlatformInfo.PlatformConfig config, AuthCallback<Integer> callback) {
    }

    /**
     * Empty by default; overriding it covers auth calls but not authWithExtras calls.
     */
    public void login(Activity activity, PlatformInfo.PlatformConfig config, int action, AuthCallback<Bundle> callback) {
    }

    /**
     * Empty by default and reached only through authWithExtras, which passes its extras in as
     * params.
     */
    public void login(Activity activity, PlatformInfo.PlatformConfig config, int action, Bundle params,
                      AuthCallback<Bundle> callback) {
    }
}
