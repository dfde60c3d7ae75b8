// Stand-in for Twitter Kit's authorization client: signs a test user in at once for the app's consumer
// key and makes it the active session. Test control: setNextResult(code) makes the next authorization
// cancel (-1) or fail (any other non-zero code); both reach failure(), as in the kit.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private static final long USER_ID = 2000037L;
    private static final int REQUEST_CODE = 140;

    private static int nextResult;

    public static synchronized void setNextResult(int code) {
        nextResult = code;
    }

    /**
     * Calls back before returning, with no Twitter app or web page shown; Twitter Kit opens one
     * and answers only through onActivityResult.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        int result;
        synchronized (TwitterAuthClient.class) {
            result = nextResult;
            nextResult = 0;
        }
        String consumerKey = TwitterCore.getInstance().getAuthConfig().getConsumerKey();
        if (result == -1) {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
        } else if (result != 0 || consumerKey == null || consumerKey.isEmpty()) {
            callback.failure(new TwitterException("Authorization failed (" + result + ")"));
        } else {
            TwitterSession session = new TwitterSession(
                    new TwitterAuthToken("twtoken-" + USER_ID, "twsecret-" + USER_ID), USER_ID, "tw_test_user");
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        }
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // authorize answers at once, so no result is awaited
    }
}
