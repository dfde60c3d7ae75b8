// Stand-in for Twitter Kit's entry point: keeps the config the app initialized it with.
package com.twitter.sdk.android.core;

public class Twitter {
    private static volatile TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }

    /** The config of the last initialize, or null before it. */
    public static TwitterConfig getConfig() {
        return config;
    }
}
