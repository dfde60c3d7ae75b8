/*
 * Abstract base for handlers of the page's calls, with a nested reply callback and one shared
 * closing action.
 */
package com.lanrato.riversdk.core.presenter;

import android.app.Activity;

/**
 * Business side of the page's calls. Replies go back through BusinessCallback to the page's
 * JavaScript function.
 */
public abstract class IJSBusinessPresenter {

    public static final String TAG = "IJSBusinessPresenter";

    public interface BusinessCallback {
        void onFinished(String jsMethodName, String params);
    }

    public void closeWebView(Activity activity) {
        // Skips a null or already finishing activity so finish is not requested twice.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
