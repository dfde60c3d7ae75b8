// Stand-in for Twitter Kit's config: what Twitter.initialize is given (readable by a test).
package com.twitter.sdk.android.core;

import android.content.Context;

/**
 * Keeps context as given, even null; Twitter Kit's builder throws on null and keeps the
 * application context.
 */
public class TwitterConfig {
    public final Context context;
    public final DefaultLogger logger;
    public final TwitterAuthConfig twitterAuthConfig;
    public final boolean debug;

    private TwitterConfig(Builder builder) {
        context = builder.context;
        logger = builder.logger;
        twitterAuthConfig = builder.authConfig;
        debug = builder.debug;
    }

    public static class Builder {
        private final Context context;
        private DefaultLogger logger;
        private TwitterAuthConfig authConfig;
        private boolean debug;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder logger(DefaultLogger logger) {
            this.logger = logger;
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            this.authConfig = authConfig;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(this);
        }
    }
}
