/*
 * Wraps Google sign-in and sign-out for the login code, a singleton that forwards to the handler
 * at /googleplay/auth. Each call builds a config from the server client id and the caller's
 * orientation, and holds its callback in pending under its action until the handler answers. The
 * answer only comes after the activity's result is passed to onActivityResult, so the host
 * activity must forward it.
 */
package com.lanrato.riversdk.functions.googleplay.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.router.RiverRouter;

/**
 * Google sign-in for the jp37 login and bind: the /googleplay/auth handler starts GoogleActivity
 * and answers when its result comes back through onActivityResult.
 */
public class GPLoginProxy {
    public static final String TAG = "GPLoginProxy";

    private static volatile GPLoginProxy instance;

    // The handler keeps its callbacks weakly; they are held here until the result arrives.
    private final SparseArray<AuthCallback<Bundle>> pending = new SparseArray<>();

    public static GPLoginProxy getInstance() {
        if (instance == null) {
            synchronized (GPLoginProxy.class) {
                if (instance == null) {
                    instance = new GPLoginProxy();
                }
            }
        }
        return instance;
    }

    private AuthHandler getHandler() {
        return (AuthHandler) RiverRouter.getInstance().getHandler("/googleplay/auth");
    }

    /** The success Bundle carries authCode, idToken and userId. */
    public void login(Activity activity, String serverClientId, LoginCallback callback) {
        auth(activity, serverClientId, 0, callback);
    }

    public void logout(Activity activity, String serverClientId, LoginCallback callback) {
        auth(activity, serverClientId, 1, callback);
    }

    private void auth(Activity activity, String serverClientId, final int action, final LoginCallback callback) {
        AuthCallback<Bundle> authCallback = new AuthCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                // The entry is removed before the caller is told, on both success and failure; a
                // cancel leaves it held until the next call with the same action replaces it.
                pending.remove(action);
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                pending.remove(action);
                callback.onFailure(code, msg);
            }

            @Override
            public void onCancel() {
                // GooglePlayAuthHandler reports no cancel: GoogleActivity answers a cancel as failed
            }
        };
        // The callback is stored before the handler starts, so it is held even if the handler
        // answers at once.
        pending.put(action, authCallback);
        // GoogleActivity takes the orientation of the activity it is started from.
        PlatformInfo.PlatformConfig config = new PlatformInfo.PlatformConfig(serverClientId,
                String.valueOf(activity.getRequestedOrientation()));
        getHandler().auth(activity, config, action, authCallback);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Without this forwarding the handler never gets the sign-in result, and the pending
        // callback never fires.
        getHandler().onActivityResult(activity, requestCode, resultCode, data);
    }

    public interface LoginCallback {
        void onSuccess(Bundle data);

        void onFailure(int code, String msg);
    }
}
