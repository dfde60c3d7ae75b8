package com.lanrato.riversdk.core.social.callback;

/**
 * Reports a social call's outcome as success with its data, a failure with a code and message, or
 * a cancel.
 */
public interface ShareCallback<T> {
    void onSuccess(T data);

    void onFailure(int code, String msg);

    void onCancel();
}
