/*
 * Initializes Twitter Kit once with the given consumer key, secret and debug flag. This must
 * happen before TwitterApi uses TwitterCore.
 */
package com.lanrato.riversdk.functions.twitter;

import android.content.Context;
import android.util.Log;

import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

public class TwitterApplicationProxy {

    public static void init(Context context, String consumer_key, String consumer_secret, boolean isDebug) {
        // Builds from the application context so no Activity is retained, and logs at verbose
        // level.
        TwitterConfig config =
                new TwitterConfig.Builder(context.getApplicationContext()).logger(new DefaultLogger(Log.VERBOSE))
                        .twitterAuthConfig(new TwitterAuthConfig(consumer_key, consumer_secret)).debug(isDebug).build();
        Twitter.initialize(config);
    }

}
