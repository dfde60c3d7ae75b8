/*
 * Turns broadcasts from the Twitter tweet composer into calls on the TwitterCallback set through
 * setCallback. onReceive switches on the intent action. An upload success becomes onSuccess with a
 * Bundle holding the tweet id, an upload failure becomes onFailed, and a cancel becomes onCancel.
 * Broadcasts that arrive before a callback is set, or that carry no extras, are dropped.
 */
package com.lanrato.riversdk.functions.twitter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.functions.twitter.callback.TwitterCallback;

public class TweetResultReciver extends BroadcastReceiver {

    public static final String TAG = "TweetResultReciver";

    private TwitterCallback<Bundle> callback;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();

        // Because of this early return, a broadcast without extras is not reported to the
        // callback, even for a cancel.
        if (callback == null || extras == null) {
            return;
        }

        switch (intent.getAction()) {
            case "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS":
                Long tweetId = extras.getLong("EXTRA_TWEET_ID");
                // The id is passed on as a string under "TWEET_ID", so a tweet id of 123 arrives
                // as "123".
                Bundle data = new Bundle();
                data.putString("TWEET_ID", String.valueOf(tweetId));

                LogHelper.i(TAG, "twitter share success tweet. id=" + tweetId);
                callback.onSuccess(data);
                break;

            case "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE":
                Intent retryIntent = (Intent) extras.getParcelable("EXTRA_RETRY_INTENT");

                LogHelper.e(TAG, "twitter share failed. msg=" + retryIntent.toString());
                // Failures always use code -1, with the retry intent's string form as the message.
                callback.onFailed(-1, retryIntent.toString());
                break;

            case "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL":

                LogHelper.e(TAG, "twitter share canceled.");
                callback.onCancel();
                break;
        }
    }

    /**
     * Replaces any earlier callback, so only the latest one receives results.
     */
    public void setCallback(TwitterCallback<Bundle> callback) {
        this.callback = callback;
    }
}
