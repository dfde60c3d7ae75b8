package com.lanrato.riversdk.functions.twitter.callback;

import com.lanrato.riversdk.functions.twitter.TwitterApi;

/**
 * TwitterApi's sign-in callback under the name the Twitter handlers use.
 */
public abstract class SimpleTwitterCallback<T> implements TwitterApi.TwitterCallback<T> {
}
