/*
 * Abstract server half of a purchase with a three-way callback; PurchasePresenter calls the two
 * requests around the Google Play payment and consumes the purchase only after delivery succeeds.
 */
package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;

import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;

import java.util.Map;

/**
 * The SDK server's part of a purchase: each build says how it gets an order id and has the goods
 * delivered.
 */
public abstract class BasePurchasePresenter {

    public static final String TAG = "BasePurchasePresenter";

    protected PurchaseDao mPurchaseDao;

    /**
     * onSuccess carries the server's data, onFailure means there is nothing to resupply, and
     * onError may carry resupply data as described below.
     */
    public interface PurchaseCallback {
        void onSuccess(Map<String, Object> map);

        void onFailure(int code, String msg);

        /**
         * A non-null map means the purchase is paid but not delivered; it holds what a resupply needs.
         */
        void onError(int code, String msg, Map<String, Object> map);
    }

    /**
     * Answers onSuccess with "orderId".
     */
    public abstract void requestSDKServerGetOrderId(Activity activity, PurchaseInfo purchaseInfo, SkuDetails skuDetails, PurchaseCallback callback);

    /**
     * Answers onSuccess, or onError with RESUPPLY_URL, PURCHASE_INFO and REQUESTENTITY.
     */
    public abstract void requestSDKServerSendGoods(Activity activity, Purchase purchase, PurchaseCallback callback);
}
