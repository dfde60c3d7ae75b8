/*
 * Plain holders for sign-in platform settings. PlatformConfig carries an app id and one extra
 * string, and the Twitter form reuses the app id slot for its key.
 */
package com.lanrato.riversdk.component.core.model;

/**
 * The sign-in and social platforms and the config a handler is given.
 */
public class PlatformInfo {
    public static final String TAG = "PlatformInfo";

    public enum Platform {
        FACEBOOK, GOOGLE_PLAY, TWITTER
    }

    public static class PlatformConfig {
        private final String appId;
        /** For Google Play: the screen orientation (an ActivityInfo value) as a decimal string. */
        private final String ext;

        public PlatformConfig(String appId, String ext) {
            this.appId = appId;
            this.ext = ext;
        }

        public String getAppId() {
            return appId;
        }

        public String getExt() {
            return ext;
        }
    }

    public static class TwitterPlatformConfig extends PlatformConfig {
        /**
         * Unlike the other fields, this one is public and not final, so it can be changed after
         * construction.
         */
        public String callbackUrl;
        private final String appSecret;

        public TwitterPlatformConfig(String appKey, String appSecret, String callbackUrl) {
            // The key is stored as appId, so getAppKey and getAppId return the same value; ext is
            // always null for Twitter.
            super(appKey, null);
            this.appSecret = appSecret;
            this.callbackUrl = callbackUrl;
        }

        public String getAppKey() {
            return getAppId();
        }

        public String getAppSecret() {
            return appSecret;
        }
    }
}
