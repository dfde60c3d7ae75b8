/*
 * Bridges a page and native code. The page calls invoke with a method name and a JSON string, and
 * the call is sent by reflection to a public method of this object's class on the UI thread.
 * Native code answers through invokeJSMethod, which runs a script in the attached WebView. attach
 * must be called first; until then both directions do nothing.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;

/**
 * The object a page reaches as its injected name. Subclasses' page methods take the page's JSON
 * argument and are called through invoke.
 */
public class SDKJSMethod {

    public static final String TAG = "SDKJSMethod";

    private Activity mActivity;

    private WebView mWebView;

    public void attach(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * The page's entry: calls this object's public method of that name with the JSON argument,
     * on the UI thread (page calls arrive on a background thread).
     */
    @JavascriptInterface
    public void invoke(final String methodName, final String jsonParams) {
        LogHelper.i(TAG, "invoke " + methodName + " params = " + jsonParams);
        // Calls that arrive before attach are logged and dropped.
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getMethod finds only public methods, inherited ones included, that take
                    // exactly one String. For example, invoke("login", "{\"type\":1}") calls
                    // login(String) on the subclass, while a name with no such method throws
                    // NoSuchMethodException, which is caught and logged.
                    SDKJSMethod.this.getClass().getMethod(methodName, String.class).invoke(SDKJSMethod.this, jsonParams);
                } catch (Exception e) {
                    LogHelper.e(TAG, "invoke " + methodName + " failed: " + e);
                }
            }
        });
    }

    /**
     * Calls the page's JavaScript function jsMethodName with the JSON as its argument.
     */
    public void invokeJSMethod(String jsMethodName, String params) {
        if (mActivity == null || StringVerifyUtil.isEmpty(jsMethodName)) {
            return;
        }
        // params is put in as it is, so it must be a valid JavaScript expression such as JSON. For
        // example, "onLogin" and {"code":0} give onLogin({"code":0}), and null params give
        // onLogin(null).
        final String script = jsMethodName + "(" + params + ")";
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogHelper.d(TAG, "evaluate " + script);
                // evaluateJavascript must run on the UI thread; the null callback throws away the
                // script's return value.
                mWebView.evaluateJavascript(script, null);
            }
        });
    }
}
