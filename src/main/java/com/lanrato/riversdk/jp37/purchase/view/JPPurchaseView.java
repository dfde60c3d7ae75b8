/*
 * Drives the purchase screen for this SDK variant. The constructor installs a
 * JPPurchasePresenterImpl, and onCreate inflates a layout with a pulsing loading image before
 * starting the purchase. The purchase reads an API key and a PurchaseInfo from the launch bundle
 * and hands them to the presenter. The presenter's three outcomes become results on the globally
 * registered purchase callback, usually followed by finishing the host activity. A presenter error
 * that carries a map is handled differently: it hides this view and passes the map to the
 * presenter's resupply flow instead of reporting a failure.
 */
package com.lanrato.riversdk.jp37.purchase.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.core.purchase.view.PurchaseView;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.jp37.purchase.presenter.JPPurchasePresenterImpl;
import com.lanrato.riversdk.jp37.utils.JPWebViewUtil;

import java.util.HashMap;
import java.util.Map;

public class JPPurchaseView extends PurchaseView {

    public static final String TAG = "JPPurchaseView";

    public JPPurchaseView(Activity activity, Bundle bundle) {
        super(activity, bundle);

        // Set after super so that both purchase and the resupply flow use this variant's
        // presenter; purchase does nothing at all if mPresenter is null.
        mPresenter = new JPPurchasePresenterImpl();
    }

    @Override
    public void onCreate(final Activity activity) {
        super.onCreate(activity);

        // initView runs before purchase so the layout and its loading animation are in place
        // before the presenter is called.
        initView(activity);
        purchase(activity);

    }

    private void initView(Activity activity) {

        inflate(activity, ResourceUtils.getLayoutId(activity, "k1_sdk_activity_googlepay"), this);

        ImageView iv = (ImageView) findViewById(ResourceUtils.getResourceId(activity, "iv_pay_loading"));
        // Fades the loading image from opaque to transparent over 800 ms and then back again; with
        // INFINITE repeats and REVERSE mode it pulses without end.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alphaObj = ObjectAnimator.ofFloat(iv, "alpha", 1f, 0f);
        alphaObj.setRepeatMode(ValueAnimator.REVERSE);
        alphaObj.setRepeatCount(ValueAnimator.INFINITE);
        animatorSet.play(alphaObj);
        animatorSet.setDuration(800);
        animatorSet.start();


    }

    private void purchase(final Activity activity) {

        // Looked up on each purchase; onSuccess only reports a result, and only finishes the
        // activity, when this callback is non-null.
        SDKCallback purchaseCallback = (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);

        // Defaults to an empty string when the bundle lacks the key, so the presenter gets null
        // from here only if the bundle maps the key to null.
        String GOOGLE_API_KEY = "";
        if (mBundle.containsKey("GOOGLE_API_KEY")) {
            GOOGLE_API_KEY = mBundle.getString("GOOGLE_API_KEY");
        }

        // Stays null when the bundle carries no PURCHASEINFO, and is passed to the presenter as
        // is.
        PurchaseInfo purchaseInfo = null;
        if (mBundle.getSerializable("PURCHASEINFO") != null) {
            purchaseInfo = (PurchaseInfo)mBundle.getSerializable("PURCHASEINFO");
        }

        if (mPresenter != null) {
            mPresenter.startPurchase(activity, GOOGLE_API_KEY, purchaseInfo,
                    new BasePurchasePresenter.PurchaseCallback() {
                        @Override
                        public void onFailure(int code, String msg) { //失败
                            String errMsg = "[ code = " + code + " ] " + msg;
                            LogHelper.w(TAG, "purchase onFailure msg = " + errMsg);

                            // The failure is reported before the activity is finished, and finish
                            // is called only when CommonUtils.isValidActivity accepts the
                            // activity.
                            errorCallback(code, msg, purchaseCallback);
                            if (CommonUtils.isValidActivity(activity)) {
                                activity.finish();
                            }

                        }

                        @Override
                        public void onError(int code, String msg, Map<String, Object> map) {//异常
                            // A non-null map marks an order to resupply: no error is reported, the
                            // payment view is hidden and the presenter shows the resupply screen
                            // with this view.
                            if (map != null) { //补单
                                JPPurchaseView.this.hide();//隐藏支付界面
                                mPresenter.doResupply(activity, map, JPPurchaseView.this);//显示补单界面
                            } else {
                                String errMsg = "[ code = " + code + " ] " + msg;
                                LogHelper.w(TAG, "purchase onError msg = " + errMsg);

                                errorCallback(code, msg, purchaseCallback);
                                if (CommonUtils.isValidActivity(activity)) {
                                    activity.finish();
                                }
                            }
                        }

                        @Override
                        public void onSuccess(Map<String, Object> map) {//成功
                            if (purchaseCallback != null && map != null) {
                                // ISLAST defaults to true when absent, so a success without it
                                // finishes the activity, while ISLAST=false reports the product
                                // but leaves the activity open.
                                Object flag = map.get("ISLAST");
                                boolean ISLAST = true;
                                if (flag != null) {
                                    ISLAST = (boolean)flag;
                                }

                                Object productId = map.get("productId");
                                Map<String, String> paramsMap = new HashMap<>();
                                // The game receives only result code 1 and the productId as a
                                // string, or an empty string when the map has none.
                                paramsMap.put("productId", productId == null ? "" : productId.toString());
                                purchaseCallback.onResult(1, paramsMap);

                                if (ISLAST) {
                                    if (CommonUtils.isValidActivity(activity)) {
                                        activity.finish();
                                    }
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onContactService() {
        super.onContactService();
        // After the base class handles the request, opens the FAQ web page through JPWebViewUtil
        // with no extra arguments.
        JPWebViewUtil.openWebView(mActivity, WebViewUtil.WebType.FAQ, null);
    }
}
