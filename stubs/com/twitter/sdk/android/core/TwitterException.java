// Stand-in for Twitter Kit's exception: the reason an authorization failed.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
