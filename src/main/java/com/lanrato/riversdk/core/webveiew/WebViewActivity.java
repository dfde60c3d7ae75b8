/*
 * Shows one URL in a WebView that fills the activity, with JavaScript on. When the
 * JS_METHOD_CLASS_PATH extra names an SDKJSMethod subclass, that class is built, attached to this
 * activity and WebView, and exposed to the page under the INJECT_OBJECT_NAME extra. Activity
 * results, such as those from a sign-in started by the page, go on to JPLoginManagerImpl, and the
 * WebView is destroyed along with the activity.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.jp37.login.manager.JPLoginManagerImpl;

/**
 * Shows the SDK's web pages. The ACTIVITY_PRESENTER_CLASS_PATH and EXTEND_VIEW_PATH extras name
 * classes that do not exist in this build, so they are not read; the sign-in results of the page's
 * bind and switch calls are handed to the login code here.
 */
public class WebViewActivity extends Activity {

    public static final String TAG = "WebViewActivity";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);

        String jsMethodClassPath = getIntent().getStringExtra("JS_METHOD_CLASS_PATH");
        if (!StringVerifyUtil.isEmpty(jsMethodClassPath)) {
            try {
                // newInstance needs a public no-argument constructor. On any failure the error is
                // logged and the page still loads, but without a bridge object.
                SDKJSMethod jsMethod = (SDKJSMethod) Class.forName(jsMethodClassPath).newInstance();
                // attach runs before the object is exposed, so invoke never sees a null activity
                // once the page can reach it.
                jsMethod.attach(this, mWebView);
                // The interface is added before loadUrl, so the page can see the object from its
                // first load.
                mWebView.addJavascriptInterface(jsMethod, getIntent().getStringExtra("INJECT_OBJECT_NAME"));
            } catch (Exception e) {
                LogHelper.e(TAG, "create js method " + jsMethodClassPath + " failed: " + e);
            }
        }

        String url = getIntent().getStringExtra("URL");
        LogHelper.i(TAG, "load url = " + url);
        mWebView.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JPLoginManagerImpl.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, which releases its resources while the
        // activity is still being torn down.
        mWebView.destroy();
        super.onDestroy();
    }
}
