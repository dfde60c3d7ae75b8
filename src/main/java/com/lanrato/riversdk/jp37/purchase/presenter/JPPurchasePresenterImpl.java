/*
 * Connects the generic purchase presenter flow to the JP payment server through
 * JPPurchaseManagerImpl. Before billing, requestSDKServerGetOrderId asks for a server order id and
 * passes it on in a map. After billing, requestSDKServerSendGoods signs the Purchase data and
 * posts it for delivery. Success and error results carry the signed request so the receiver can
 * post it again.
 */
package com.lanrato.riversdk.jp37.purchase.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;
import com.lanrato.riversdk.jp37.purchase.dao.JPPurchaseDao;
import com.lanrato.riversdk.jp37.purchase.manager.JPPurchaseManagerImpl;

import java.util.HashMap;
import java.util.Map;

public class JPPurchasePresenterImpl extends PurchasePresenter {

    public static final String TAG = "JPPurchasePresenterImpl";

    public JPPurchasePresenterImpl() {
        // Replaces the inherited DAO with the JP singleton so this presenter and
        // JPPurchaseManagerImpl read and write the same stored state.
        mPurchaseDao = JPPurchaseDao.getInstance();
    }

    @Override
    public void requestSDKServerGetOrderId(Activity activity, PurchaseInfo purchaseInfo, SkuDetails skuDetails, final BasePurchasePresenter.PurchaseCallback callback) {
        // With a null purchaseInfo or skuDetails nothing is requested and the callback is never
        // invoked; only a warning is logged.
        if (purchaseInfo != null && skuDetails != null) {
            JPPurchaseManagerImpl.getSDKOrderId(activity, purchaseInfo, skuDetails, new ResultCallback<String>() {

                @Override
                public void onSuccess(int statusCode, String orderId) {
                    if (callback != null) {
                        Map<String, Object> resultParams = new HashMap<String, Object>();
                        // The order id is wrapped in a map under the key orderId, and the status
                        // code from the manager is dropped.
                        resultParams.put("orderId", orderId);
                        callback.onSuccess(resultParams);
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    if (callback != null) {
                        callback.onFailure(statusCode, errorMsg);
                    }
                }

                @Override
                public void onError(int statusCode, String errorMsg) {
                    if (callback != null) {
                        // Errors at the order-id stage carry no params, unlike errors at the
                        // delivery stage.
                        callback.onError(statusCode, errorMsg, null);
                    }
                }
            });
        } else {
            LogHelper.w(TAG, "purchaseInfo or skuDetails is null!");
        }
    }

    @Override
    public void requestSDKServerSendGoods(Activity activity, final Purchase purchase, final BasePurchasePresenter.PurchaseCallback purchaseCallback) {
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String secrectKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        // The signature input is the secret key, the raw purchase JSON, the purchase signature,
        // the developer payload and the timestamp, concatenated in this order; sign is its MD5,
        // and the same timestamp string is sent in timeStamp.
        String locSign = secrectKey + purchase.getOriginalJson() + purchase.getSignature() + purchase.getDeveloperPayload() + timeStamp;
        String sign = MD5Util.getMd5(locSign);

        Bundle data = new Bundle();
        data.putString("gameId", productId);
        data.putString("productId", purchase.getSku());
        data.putString("timeStamp", timeStamp);
        data.putString("sign", sign);
        data.putString("purchaseData", purchase.getOriginalJson());
        data.putString("dataSignature", purchase.getSignature());
        // The developer payload is sent under the key orderId.
        data.putString("orderId", purchase.getDeveloperPayload());
        data.putString("gameCode", gameCode);
        // Retry is always sent as 0 from this path.
        data.putString("retry", "0");
        // Held in a final variable because the anonymous callback below passes this same signed
        // entity on to the caller.
        final RequestEntity entity = new RequestEntity(data);
        JPPurchaseManagerImpl.purchaseFinished(activity, purchase, entity, new ResultCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String productId) {
                if (purchaseCallback != null) {
                    purchaseCallback.onSuccess(getCallbackParams(purchase, entity));
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                if (purchaseCallback != null) {
                    // A rejected delivery passes only the code and message, with no params to post
                    // again.
                    purchaseCallback.onFailure(statusCode, errorMsg);
                }
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                if (purchaseCallback != null) {
                    purchaseCallback.onError(statusCode, errorMsg, getCallbackParams(purchase, entity));
                }
            }
        });
    }

    /**
     * Collects the endpoint purchaseFinished posts to, the purchase and the exact signed request,
     * so the receiver has everything needed to post the same request to the same place again.
     */
    private Map<String, Object> getCallbackParams(Purchase purchase, RequestEntity entity) {
        String backupurl = "https://payments.example/google_play/callback";
        Map<String, Object> callbackParams = new HashMap<String, Object>();
        callbackParams.put("RESUPPLY_URL", backupurl);
        callbackParams.put("PURCHASE_INFO", purchase);
        callbackParams.put("REQUESTENTITY", entity);
        return callbackParams;
    }
}
