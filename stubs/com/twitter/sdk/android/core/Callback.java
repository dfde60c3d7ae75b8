// Stand-in for Twitter Kit's callback: answers an authorization with the session or the failure.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
