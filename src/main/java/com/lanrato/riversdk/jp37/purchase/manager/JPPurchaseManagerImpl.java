/*
 * Routes an in-game purchase either straight to Google Play billing or to a choice dialog that
 * also offers a web recharge page, and talks to the payment server before and after billing.
 * purchase reads a stored third-payment flag from the shared JPPurchaseDao singleton to pick the
 * route, and always starts a server call whose callbacks write that flag back. getSDKOrderId signs
 * the purchase and SKU details and posts them to obtain a server order id, and purchaseFinished
 * posts a request the caller has already built. Both turn the server's JSON reply into
 * ResultCallback calls.
 */
package com.lanrato.riversdk.jp37.purchase.manager;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.purchase.callback.OnPurchaseAction;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.manager.PurchaseManager;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;
import com.lanrato.riversdk.jp37.purchase.dao.JPPurchaseDao;
import com.lanrato.riversdk.jp37.purchase.view.JPThridPaymentDialog;
import com.lanrato.riversdk.jp37.utils.BusinessCallUtil;
import com.lanrato.riversdk.jp37.utils.JPWebViewUtil;

import org.json.JSONObject;

public class JPPurchaseManagerImpl extends PurchaseManager {
    public static final String TAG = "JPPurchaseManagerImpl";

    public static void purchase(final Activity activity, final PurchaseInfo purchaseInfo, SDKCallback callback) {
        LogHelper.i(TAG, "purchase info = " + purchaseInfo.toString());
        savePurchaseInfo(activity, purchaseInfo);
        PurchaseDao mPurchaseDao = JPPurchaseDao.getInstance();
        // The route is chosen from the publish-platform metadata and the flag as stored now; the
        // refresh started in either branch can only affect a later purchase call.
        String publishPlatform = SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.PublishPlatform");
        boolean currentStatus = mPurchaseDao.getThridPaymentStatus(activity);
        // Google Play builds whose flag is false skip the dialog and open billing directly,
        // refreshing the flag with a progress indicator; every other case shows the dialog and
        // refreshes without one.
        if ("googlePlay".equals(publishPlatform) && !currentStatus) {
            getThirdPaymentStatus(activity, true, purchaseInfo);
            openPurchaseActivity(activity, purchaseInfo);
        } else {
            LogHelper.i(TAG, "sqSDKInAppPurchase googlePlay:" + publishPlatform);
            showChooseRechargeModeDialog(activity, purchaseInfo);
            getThirdPaymentStatus(activity, false, purchaseInfo);
        }
    }

    private static void showChooseRechargeModeDialog(final Activity activity, final PurchaseInfo purchaseInfo) {
        LogHelper.i(TAG, "showChooseRechargeModeDialog");
        JPThridPaymentDialog thirdPaymentDialog = new JPThridPaymentDialog(activity, new OnPurchaseAction() {

            @Override
            public void onGooglePlayPayment() {
                openPurchaseActivity(activity, purchaseInfo);
            }

            @Override
            public void onThridPayment() {
                // The web recharge page is opened with no extra parameters, so none of
                // purchaseInfo reaches it from here.
                JPWebViewUtil.openWebView(activity, WebViewUtil.WebType.RECHARGE, null);
            }

            @Override
            public void onCancel() {
            }
        });
        thirdPaymentDialog.show();
    }

    public static void getThirdPaymentStatus(final Activity activity, boolean showProgress, final PurchaseInfo purchaseInfo) {

        // The flag becomes true only when the server call succeeds; a failure response and a
        // transport error both store false.
        BusinessCallUtil.doGetThirdPaymentStatus(activity, purchaseInfo.getServerId(), purchaseInfo.getProductId(), purchaseInfo.getRoleId(), purchaseInfo.getRoleName(), purchaseInfo.getRoleLevel(), showProgress, new ResultCallback<JSONObject>() {

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                JPPurchaseDao.getInstance().setThridPaymentStatus(activity, true);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                JPPurchaseDao.getInstance().setThridPaymentStatus(activity, false);
            }

            @Override
            public void onError(int code, String msg) {
                JPPurchaseDao.getInstance().setThridPaymentStatus(activity, false);
            }
        });
    }

    private static void openPurchaseActivity(Activity activity, PurchaseInfo purchaseInfo) {
        String googleApiKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("GOOGLE_API_KEY");
        // The purchase view is passed by class name as a string, so moving or renaming that class
        // requires updating this literal.
        String iviewClassPath = "com.lanrato.riversdk.jp37.purchase.view.JPPurchaseView";
        openGooglePlayPurchase(activity, googleApiKey, iviewClassPath, purchaseInfo);
    }

    /**
     * 获取SDK服务端订单号
     *
     * @param activity
     * @param purchaseInfo
     * @param skuDetails
     * @param callback
     */
    public static void getSDKOrderId(Activity activity, PurchaseInfo purchaseInfo, final SkuDetails skuDetails, final ResultCallback<String> callback) {
        LogHelper.d(TAG, "getOrderId skuDetails:" + skuDetails);
        String localCurrency = skuDetails.getCurrencyCode();
        // The price is sent as the string SkuDetails returns, not converted to a decimal amount,
        // and the same string goes into the signature and the localMoney field.
        String localMoney = skuDetails.getPriceMicros();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String userToken = UserInformation.getInstance().getUserId();
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        // The signature input is the secret key followed by these fields in this fixed order with
        // no separators; the sign sent below is its MD5, so reordering, adding or changing any
        // field here gives a different sign.
        String localSign = secretKey + productId + purchaseInfo.getServerId() + loginAccount + purchaseInfo.getProductId() + purchaseInfo.getCpOrderId() + localMoney + localCurrency + timeStamp;
        String sign = MD5Util.getMd5(localSign);
        Bundle data = new Bundle();
        data.putString("gameId", productId);
        data.putString("roleName", purchaseInfo.getRoleName());
        data.putString("userId", userToken);
        data.putString("remark", purchaseInfo.getRemark());
        data.putString("gameCode", gameCode);
        data.putString("roleId", purchaseInfo.getRoleId());
        data.putString("loginAccount", loginAccount);
        data.putString("localMoney", localMoney);
        data.putString("localCurrency", localCurrency);
        data.putString("timeStamp", timeStamp);
        data.putString("productId", purchaseInfo.getProductId());
        data.putString("serverId", purchaseInfo.getServerId());
        data.putString("roleLevel", purchaseInfo.getRoleLevel());
        data.putString("cpOrderId", purchaseInfo.getCpOrderId());
        data.putString("sign", sign);
        RequestEntity entity = new RequestEntity(data);
        String apiUrl = "https://payments.example/google_play/submit";
        DoRequestUtil.getInstance().doPostRequest(activity, apiUrl, entity, false, new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                // A null response body invokes no callback at all, so the caller waits with no
                // result in that case.
                if (paramObject != null) {
                    int result = paramObject.optInt("result");
                    String returnMsg = paramObject.optString("msg");
                    // A result of 1 is success and yields the order id from the data object with
                    // status 1; any other value, including a missing result read as 0, reports
                    // failure with status 0 and the server's msg text.
                    if (result == 1) {
                        JSONObject dataJSON = paramObject.optJSONObject("data");
                        callback.onSuccess(1, dataJSON.optString("orderId"));
                    } else {
                        callback.onFailure(0, returnMsg);
                    }
                }
            }

            @Override
            public void callbackError(String error) {
                // Transport errors are reported with the fixed code 10001 and the raw error text.
                callback.onError(10001, error);
            }
        });
    }

    /**
     * 上报购买结果
     *
     * @param activity
     * @param purchase
     * @param entity
     * @param callback
     */
    public static void purchaseFinished(Activity activity, final Purchase purchase, RequestEntity entity, final ResultCallback<String> callback) {
        LogHelper.d(TAG, "purchaseFinished purchase:" + purchase);
        // The request body is built and signed by the caller, so this method only posts it and
        // interprets the reply.
        String apiUrl = "https://payments.example/google_play/callback";
        DoRequestUtil.getInstance().doPostRequest(activity, apiUrl, entity, false, new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                if (paramObject != null) {
                    int result = paramObject.optInt("result");
                    String returnMsg = paramObject.optString("msg");
                    if (result == 1) {
                        // On success the purchase's SKU is handed back rather than anything from
                        // the server reply.
                        callback.onSuccess(1, purchase.getSku());
                    } else {
                        callback.onFailure(0, returnMsg);
                    }
                }
            }

            @Override
            public void callbackError(String error) {
                // Only this error path checks the callback for null; the success path and the
                // failure path call it directly.
                if (callback != null) {
                    callback.onError(10001, error);
                }
            }
        });
    }

}
