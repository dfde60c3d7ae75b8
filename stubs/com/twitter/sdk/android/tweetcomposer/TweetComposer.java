// Stand-in for Twitter Kit's tweet composer and upload service: posts a tweet for the active session and
// broadcasts UPLOAD_SUCCESS (EXTRA_TWEET_ID), UPLOAD_FAILURE (EXTRA_RETRY_INTENT) or TWEET_COMPOSE_CANCEL.
// Test control: setNextResult(code) makes the next tweet cancel (-1) or fail (any other non-zero code).
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;

import com.twitter.sdk.android.core.TwitterSession;

import java.io.File;

public class TweetComposer {
    public static final String UPLOAD_SUCCESS = "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS";
    public static final String UPLOAD_FAILURE = "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE";
    public static final String TWEET_COMPOSE_CANCEL = "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL";

    private static int nextResult;
    private static long lastTweetId = 1000000L;

    public static synchronized void setNextResult(int code) {
        nextResult = code;
    }

    /** Posts text and the image at imagePath (either may be null) for the session. */
    public static synchronized void compose(Context context, TwitterSession session, String text, String imagePath) {
        int result = nextResult;
        nextResult = 0;
        Intent answer;
        if (result == -1) {
            answer = new Intent(TWEET_COMPOSE_CANCEL).putExtra("EXTRA_TWEET_TEXT", text);
        } else if (result != 0 || session == null || (imagePath != null && !new File(imagePath).isFile())) {
            Intent retry = new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_TWEET")
                    .putExtra("EXTRA_TWEET_TEXT", text).putExtra("EXTRA_IMAGE_PATH", imagePath);
            answer = new Intent(UPLOAD_FAILURE).putExtra("EXTRA_RETRY_INTENT", retry);
        } else {
            answer = new Intent(UPLOAD_SUCCESS).putExtra("EXTRA_TWEET_ID", ++lastTweetId);
        }
        context.sendBroadcast(answer);
    }
}
