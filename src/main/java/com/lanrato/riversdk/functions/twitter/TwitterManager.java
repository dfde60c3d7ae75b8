/*
 * Wraps Twitter sign-in, sign-out and tweeting behind one lazily created singleton. Sign-in,
 * sign-out and activity results go straight to TwitterApi. Each tweet follows a fixed order: it
 * registers the broadcast receiver if needed, gives the caller's callback to that receiver, logs
 * in, and then opens the composer with the active session. The tweet's outcome therefore arrives
 * later as a broadcast, not through the login callback. Only a login failure is reported to the
 * caller directly.
 */
package com.lanrato.riversdk.functions.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.functions.twitter.callback.SimpleTwitterCallback;
import com.lanrato.riversdk.functions.twitter.callback.TwitterCallback;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

/**
 * Twitter for the Twitter handlers: sign-in and session through TwitterApi, tweets through the
 * composer, whose result broadcasts reach TweetResultReciver.
 */
public class TwitterManager {
    public static final String TAG = "TwitterManager";

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private static volatile TwitterManager instance;

    /**
     * Created and registered at most once, and shared by every later tweet, each of which hands it
     * its own callback.
     */
    private TweetResultReciver tweetResultReciver;

    public static TwitterManager getInstance() {
        if (instance == null) {
            synchronized (TwitterManager.class) {
                if (instance == null) {
                    instance = new TwitterManager();
                }
            }
        }
        return instance;
    }

    /** Registers the tweet result receiver, once. */
    public synchronized void init(Context context) {
        // The null check runs inside a synchronized method, so two threads cannot create and
        // register two receivers.
        if (tweetResultReciver == null) {
            tweetResultReciver = new TweetResultReciver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(TweetComposer.UPLOAD_SUCCESS);
            filter.addAction(TweetComposer.UPLOAD_FAILURE);
            filter.addAction(TweetComposer.TWEET_COMPOSE_CANCEL);
            // Registered on the application context, so the receiver outlives the activity that
            // first called init.
            context.getApplicationContext().registerReceiver(tweetResultReciver, filter);
        }
    }

    /** Sets Twitter up with the app's key and secret; callbackUrl is the app's, Twitter Kit takes none. */
    public void configure(Context context, String appKey, String appSecret, String callbackUrl) {
        LogHelper.i(TAG, "configure callbackUrl = " + callbackUrl);
        // Debug mode comes from the RiverSDK.DebugMode meta-data flag and is false when that flag
        // is absent.
        boolean isDebug = SDKInformation.getInstance().getMetaDataBundle().getBoolData("RiverSDK.DebugMode", false);
        TwitterApplicationProxy.init(context, appKey, appSecret, isDebug);
    }

    public void authorize(Activity activity, SimpleTwitterCallback<Bundle> callback) {
        TwitterApi.getInstance().login(activity, callback);
    }

    public void logout() {
        TwitterApi.getInstance().clearActiveSession();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TwitterApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void share(Activity activity, String text, String imagePath, TwitterCallback<Bundle> callback) {
        tweet(activity, text, imagePath, callback);
    }

    public void shareImage(Activity activity, String imagePath, TwitterCallback<Bundle> callback) {
        // Same path as share, with no text.
        tweet(activity, null, imagePath, callback);
    }

    /**
     * Behaves exactly like share: text and image are both passed on.
     */
    public void shareText(Activity activity, String text, String imagePath, TwitterCallback<Bundle> callback) {
        tweet(activity, text, imagePath, callback);
    }

    /** Signs in when needed, then tweets; the result comes back through TweetResultReciver. */
    private void tweet(final Activity activity, final String text, final String imagePath,
                       final TwitterCallback<Bundle> callback) {
        // Must run before setCallback, because tweetResultReciver is null until init has created
        // it.
        init(activity);
        tweetResultReciver.setCallback(callback);
        TwitterApi.getInstance().login(activity, new TwitterApi.TwitterCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                // The composer takes the session that TwitterCore holds after login. Its result is
                // not reported here but by broadcast to the receiver.
                TweetComposer.compose(activity, TwitterCore.getInstance().getSessionManager().getActiveSession(),
                        text, imagePath);
            }

            @Override
            public void onFailed(String error) {
                // Login failures never reach the receiver, so they are reported here with code -1.
                // This path never calls onCancel.
                callback.onFailed(-1, error);
            }
        });
    }
}
