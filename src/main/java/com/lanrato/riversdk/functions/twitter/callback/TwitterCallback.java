/*
 * Outcome of a TwitterManager share: data on success, a code and message on failure, or a cancel.
 */
package com.lanrato.riversdk.functions.twitter.callback;

public interface TwitterCallback<T> {
    void onSuccess(T data);

    void onFailed(int code, String msg);

    void onCancel();
}
