/*
 * Runs a Google Play purchase in stages, each callback starting the next: billing setup and
 * product lookup, an order id from the SDK server, the payment flow, delivery by the SDK server,
 * then consumption. mBillingHelper is shared between stages and doResupply, so doResupply relies
 * on the helper made by the latest startPurchase on this presenter. Subclasses supply the two
 * server requests.
 */
package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.view.PurchaseView;
import com.lanrato.riversdk.functions.googleplay.billing.lib.BillingHelper;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The Google Play purchase: order id from the SDK server, payment, delivery, consumption.
 */
public abstract class PurchasePresenter extends BasePurchasePresenter {

    public static final String TAG = "PurchasePresenter";

    /**
     * Replaced on each startPurchase; launchPurchase and doResupply use whichever helper the
     * latest start created.
     */
    private BillingHelper mBillingHelper;

    public void startPurchase(final Activity activity, String googleApiKey, final PurchaseInfo purchaseInfo, final PurchaseCallback callback) {
        LogHelper.i(TAG, "startPurchase " + purchaseInfo);
        // Checked before any billing work; code 0 marks a failure with no billing response.
        if (purchaseInfo == null) {
            callback.onFailure(0, "no purchase info");
            return;
        }
        mBillingHelper = new BillingHelper(activity, googleApiKey);
        // startSetup answers synchronously; false ends the purchase with
        // RESULT_SERVICE_UNAVAILABLE before any product query.
        if (!mBillingHelper.startSetup()) {
            callback.onFailure(BillingHelper.RESULT_SERVICE_UNAVAILABLE, BillingHelper.describe(BillingHelper.RESULT_SERVICE_UNAVAILABLE));
            return;
        }
        SkuDetails skuDetails = mBillingHelper.querySkuDetails(purchaseInfo.getProductId());
        if (skuDetails == null) {
            callback.onFailure(BillingHelper.RESULT_ITEM_UNAVAILABLE, BillingHelper.describe(BillingHelper.RESULT_ITEM_UNAVAILABLE));
            return;
        }
        requestSDKServerGetOrderId(activity, purchaseInfo, skuDetails, new PurchaseCallback() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                // The server's "orderId" is turned into text with String.valueOf and passed to the
                // payment flow along with the product id.
                launchPurchase(activity, purchaseInfo.getProductId(), String.valueOf(map.get("orderId")), callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> map) {
                // The map is dropped because nothing has been paid yet: a null map tells the
                // caller there is nothing to resupply.
                callback.onError(code, msg, null);
            }
        });
    }

    private void launchPurchase(final Activity activity, String sku, String orderId, final PurchaseCallback callback) {
        mBillingHelper.launchPurchaseFlow(sku, orderId, new BillingHelper.PurchaseListener() {
            @Override
            public void onPurchaseFinished(int response, String message, final Purchase purchase) {
                // No Purchase means the payment did not complete, so the billing response and
                // message go to onFailure and the server is never asked to deliver.
                if (purchase == null) {
                    callback.onFailure(response, message);
                    return;
                }
                requestSDKServerSendGoods(activity, purchase, new PurchaseCallback() {
                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        // Consumed only after the server confirms delivery; on failure or error
                        // the purchase stays unconsumed, so doResupply can still deliver and
                        // consume it.
                        mBillingHelper.consume(purchase);
                        // The server's map must be mutable, since productId is added before the
                        // game hears of success.
                        map.put("productId", purchase.getSku());
                        callback.onSuccess(map);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        callback.onFailure(code, msg);
                    }

                    @Override
                    public void onError(int code, String msg, Map<String, Object> map) {
                        // Passed on untouched; when non-null it holds PURCHASE_INFO, REQUESTENTITY
                        // and RESUPPLY_URL, which doResupply reads.
                        callback.onError(code, msg, map);
                    }
                });
            }
        });
    }

    /**
     * Posts the delivery of a paid, undelivered purchase once more (map from requestSDKServerSendGoods),
     * then tells the game and closes the purchase screen.
     */
    public void doResupply(final Activity activity, Map<String, Object> map, final PurchaseView view) {
        final Purchase purchase = (Purchase) map.get("PURCHASE_INFO");
        RequestEntity entity = (RequestEntity) map.get("REQUESTENTITY");
        // Marks the stored entity with retry=1 in place before it is posted again.
        entity.put("retry", "1");
        // May be null; success then reaches the game only if a purchase callback is registered.
        final SDKCallback gameCallback = (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);
        LogHelper.i(TAG, "doResupply " + purchase);
        DoRequestUtil.getInstance().doPostRequest(activity, String.valueOf(map.get("RESUPPLY_URL")), entity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // Only result 1 counts as delivered; any other value, a missing field (optInt
                // gives 0) or a null result goes to errorCallback with code 0 and the server's
                // msg.
                if (result != null && result.optInt("result") == 1) {
                    mBillingHelper.consume(purchase);
                    if (gameCallback != null) {
                        Map<String, String> params = new HashMap<>();
                        params.put("productId", purchase.getSku());
                        gameCallback.onResult(1, params);
                    }
                } else {
                    view.errorCallback(0, result == null ? "" : result.optString("msg"), gameCallback);
                }
                // The purchase screen closes after every outcome, here and in callbackError alike.
                activity.finish();
            }

            @Override
            public void callbackError(String error) {
                // Network and non-JSON failures are reported with code 10001 and DoRequestUtil's
                // message.
                view.errorCallback(10001, error, gameCallback);
                activity.finish();
            }
        });
    }
}
