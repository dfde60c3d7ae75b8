/*
 * Wraps Twitter Kit login in a lazily created singleton. login reuses the token and secret of a
 * cached active session, and otherwise starts authorization through a lazily created
 * TwitterAuthClient. Either way it reports a Bundle keyed by the LOGIN_* constants to a
 * TwitterCallback. The host Activity must forward its onActivityResult to this class so that the
 * auth client receives the authorization result. clearActiveSession drops the cached session, so
 * the next login authorizes again.
 */
package com.lanrato.riversdk.functions.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class TwitterApi {

    public static final String TAG = "TwitterApi";

    /**
     * volatile makes double-checked locking publish the fully built instance to other threads.
     */
    private static volatile TwitterApi instance;
    public static final String LOGIN_TOKEN = "LOGIN_TOKEN";
    public static final String LOGIN_SECRET = "LOGIN_SECRET";
    public static final String LOGIN_USERID = "LOGIN_USERID";
    public static final String LOGIN_USERNAME = "LOGIN_USERNAME";

    private TwitterAuthClient mAuthClient = null;

    public static TwitterApi getInstance() {
        if (instance == null) {
            synchronized (TwitterApi.class) {
                if (instance == null) {
                    instance = new TwitterApi();
                }
            }
        }

        return instance;
    }

    private TwitterApi() {

    }

    /**
     * Uses the same class lock as getInstance, so only one auth client is ever shared.
     */
    private TwitterAuthClient getTwitterAuthClient() {
        if (mAuthClient == null) {
            synchronized (TwitterApi.class) {
                if (mAuthClient == null) {
                    mAuthClient = new TwitterAuthClient();
                }
            }
        }

        return mAuthClient;
    }

    /**
     * On the cached path the callback runs synchronously, and the Bundle carries only LOGIN_TOKEN
     * and LOGIN_SECRET, without user id or name. callback must not be null.
     */
    public void login(Activity activity, TwitterCallback<Bundle> callback) {
        // 如果有缓存的用户直接登录
        TwitterSession activeSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (activeSession != null) {
            TwitterAuthToken authToken = activeSession.getAuthToken();
            if (authToken != null) {
                Bundle data = new Bundle();
                data.putString(LOGIN_TOKEN, authToken.token);
                data.putString(LOGIN_SECRET, authToken.secret);
                callback.onSuccess(data);
            } else {
                // A session without a token falls back to a fresh authorization.
                twitterAuth(activity, callback);
            }

        } else {
            twitterAuth(activity, callback);
        }

    }

    private void twitterAuth(Activity activity, final TwitterCallback<Bundle> callback) {
        getTwitterAuthClient().authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession session = result.data;
                Bundle data = new Bundle();
                // A fresh login always carries the user id and name, while the token and secret
                // are added only when present.
                data.putString(LOGIN_USERID, String.valueOf(session.getUserId()));
                data.putString(LOGIN_USERNAME, session.getUserName());
                LogHelper.i(TAG, "login userId = " + session.getUserId() + " userName = " + session.getUserName());
                TwitterAuthToken authToken = session.getAuthToken();
                // Logs only whether a token exists, never its value.
                LogHelper.i(TAG, "login authToken = " + (authToken == null ? "null" : "present"));
                if (authToken != null) {
                    data.putString(LOGIN_TOKEN, authToken.token);
                    data.putString(LOGIN_SECRET, authToken.secret);
                }
                callback.onSuccess(data);
            }

            @Override
            public void failure(TwitterException exception) {
                LogHelper.e(TAG, "login failure exception = " + exception);
                // A null exception still reaches the callback, with a generic message.
                if (exception != null) {
                    callback.onFailed(exception.getMessage());
                } else {
                    callback.onFailed("login failure");
                }
            }
        });
    }

    public void clearActiveSession() {
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying the auth client's request code are forwarded, so other activity
        // results are ignored. This call also creates the client if login has not yet done so.
        if (requestCode == getTwitterAuthClient().getRequestCode()) {
            getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
        }
    }

    public interface TwitterCallback<T> {
        public void onSuccess(T data);

        public void onFailed(String error);

    }
}
