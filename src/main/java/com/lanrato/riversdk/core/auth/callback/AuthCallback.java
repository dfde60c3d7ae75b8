/*
 * Reports an auth step as a success with data, a failure, or a cancel.
 */
package com.lanrato.riversdk.core.auth.callback;

public interface AuthCallback<T> {
    void onSuccess(T data);

    void onFailure(int code, String msg);

    void onCancel();
}
