/*
 * Bridges actions from the web page to JPJSPresenter. Each method logs the raw JSON argument and
 * hands it to the presenter together with the current activity. For init, bind, unbind and switch
 * it also passes a callback. That callback relays the JS function name and JSON result chosen by
 * the presenter back to the page through invokeJSMethod. Copying and closing send no reply to the
 * page.
 */
package com.lanrato.riversdk.jp37.model;

import android.webkit.JavascriptInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.presenter.IJSBusinessPresenter;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.jp37.presenter.JPJSPresenter;

public class JPJSMethod extends SDKJSMethod {

    public static final String TAG = JPJSMethod.class.getSimpleName();

    /**
     * One presenter per bridge object; the shown presenter keeps no per-call state, so the bridge
     * methods share it.
     */
    private JPJSPresenter mPresenter = new JPJSPresenter();

    /**
     * 日本JS关闭页面
     */
    @JavascriptInterface
    public void closeWebview() {
        // Without an activity there is nothing to close, so the request is dropped. The close is
        // posted to the UI thread because WebView JavaScript interface calls arrive on a
        // background thread.
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.closeWebView(getActivity());
                }
            });
        }
    }

    /**
     * 日本JS 初始化绑定方法
     * @param jsonParams
     */
    public void bindInit(String jsonParams) {
        LogHelper.i(TAG, "bindInit params = " + jsonParams);

        // The reply may arrive later. The presenter picks the JS function name from the params'
        // callback field and builds the payload.
        mPresenter.bindInit(getActivity(), jsonParams, new IJSBusinessPresenter.BusinessCallback() {
            @Override
            public void onFinished(String jsMethodName, String params) {
                invokeJSMethod(jsMethodName, params);
            }
        });
    }

    /**
     * 日本JS 入口绑定
     * @param jsonParams
     */
    public void bindAccount(String jsonParams) {
        LogHelper.i(TAG, "bindAccount params = " + jsonParams);

        // Same relay pattern as bindInit. The page is answered only after the bind manager reports
        // back.
        mPresenter.bindAccount(getActivity(), jsonParams, new IJSBusinessPresenter.BusinessCallback() {
            @Override
            public void onFinished(String jsMethodName, String params) {
                invokeJSMethod(jsMethodName, params);
            }
        });
    }

    /**
     * 日本JS 解绑
     * @param jsonParams
     */
    public void debindAccount(String jsonParams) {
        LogHelper.i(TAG, "debindAccount params = " + jsonParams);

        // The JS-facing name is debindAccount, but it routes to the presenter's unbindAccount.
        mPresenter.unbindAccount(getActivity(), jsonParams, new IJSBusinessPresenter.BusinessCallback() {
            @Override
            public void onFinished(String jsMethodName, String params) {
                invokeJSMethod(jsMethodName, params);
            }
        });
    }

    /**
     * 日本JS 切换账号
     * @param jsonParams
     */
    public void switchAccount(String jsonParams) {
        LogHelper.i(TAG, "swittchAccount params = " + jsonParams);

        mPresenter.switchAccount(getActivity(), jsonParams, new IJSBusinessPresenter.BusinessCallback() {
            @Override
            public void onFinished(String jsMethodName, String params) {
                invokeJSMethod(jsMethodName, params);
            }
        });
    }

    /**
     * 拷贝用户码
     * @param jsonParams
     */
    public void copyFollowerCode(String jsonParams) {
        LogHelper.i(TAG, "copyFollowerCode params = " + jsonParams);

        // No callback is passed, so the page gets no reply; the user only sees the presenter's
        // toast.
        mPresenter.copyFollowerCode(getActivity(), jsonParams);
    }

    /**
     * JS CLOSE
     */
    public void closeWebview(String jsonParams) {
        // The params are ignored; this overload just reuses the UI-thread close above.
        closeWebview();
    }

}
