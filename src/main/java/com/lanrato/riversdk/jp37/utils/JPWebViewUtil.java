package com.lanrato.riversdk.jp37.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;

import java.util.Map;

public class JPWebViewUtil extends WebViewUtil{
    public static final String TAG = JPWebViewUtil.class.getSimpleName();

    /**
     * Builds the URL for the given type and opens it. A type with no parameter map gives an empty
     * URL, so nothing opens.
     */
    public static void openWebView(final Activity activity, final WebType type, final Bundle webviewData) {
        String url = getUrl(activity, type, webviewData);
        openWebView(activity, url);
    }

    public static void openWebView(Activity activity, String url) {
        // A null or empty URL is logged and dropped; no activity is started.
        if(StringVerifyUtil.isEmpty(url)) {
            LogHelper.i(TAG, "openWebView the url is empty!");
            return;
        }

        //Jump to Web Js interface
        // Build Class Path of the JS interface which you want to inject into Webview
        String js_method_class_path  = "com.lanrato.riversdk.jp37.model.JPJSMethod";
        // Build Name of Object of the JS interface which you want to inject into Webview
        String inject_object_name =  "sdkCtrl";

        // The extras below name classes only by string, so moving or renaming those classes must
        // be mirrored here by hand because the compiler cannot catch it.
        Intent intent = new Intent(activity, WebViewActivity.class);

        //Specific the class path of the JS interface
        intent.putExtra("JS_METHOD_CLASS_PATH", js_method_class_path);
        //Specific the name of the object of the JS interface
        intent.putExtra("INJECT_OBJECT_NAME", inject_object_name);
        intent.putExtra("ACTIVITY_PRESENTER_CLASS_PATH", "com.lanrato.riversdk.jp37.presenter.WebViewActivityPresenter");
        //Specific the extend view class path
        intent.putExtra("EXTEND_VIEW_PATH", "com.lanrato.riversdk.jp37.webview.JPWebviewToolBar");
        intent.putExtra("URL", url);

        activity.startActivity(intent);
    }
    /**
     * Returns null for any type other than the four listed. webviewData is not read here.
     */
    public static Map<String,Object> getParams(Activity activity, final WebType type, final Bundle webviewData) {
        Map<String,Object>   paramsMap = null;

        switch (type){
            // Open FAQ webview
            case FAQ:
                paramsMap = JPWebParamsWrapper.getFAQMap(activity);
                break;

            //Open recharge webview
            case RECHARGE:
                paramsMap = JPWebParamsWrapper.getRechargeMap(activity);
                break;
            //Open user account center webview
            case ACCOUNT:
                paramsMap = JPWebParamsWrapper.getUserCenterMap(activity);
                break;
            case USERCENTER_BIND:
                paramsMap = JPWebParamsWrapper.getUserCenterBindMap(activity);
                break;
            default:
                break;
        }

        return paramsMap;
    }

    public static String getUrl(Activity activity, final WebType type, final Bundle webviewData) {
        String url = "";
        Map<String,Object> paramsMap = getParams(activity, type, webviewData);

        // A null or empty map leaves the URL as "", which openWebView treats as nothing to open.
        if(paramsMap == null || paramsMap.isEmpty()) {
            // no params: the url stays empty
        }else{
            // The map must hold a "url" entry, otherwise toString on the null result throws. It is
            // removed so that parseMap2URL gets only the remaining entries.
            String baseUrl = paramsMap.remove("url").toString();
            url = parseMap2URL(baseUrl, paramsMap);
        }
        return url;
    }
}
