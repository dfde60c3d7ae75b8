/*
 * Static entry points for a purchase: one stores the purchase's server and role through
 * PurchaseDao, the other starts PurchaseActivity with the view class path, Google key and purchase
 * as Intent extras.
 */
package com.lanrato.riversdk.core.purchase.manager;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.view.PurchaseActivity;

public class PurchaseManager {

    public static final String TAG = "PurchaseManager";

    protected static void savePurchaseInfo(Activity activity, PurchaseInfo purchaseInfo) {
        // A fresh PurchaseDao per call is enough, since it holds no state and all instances share
        // one preferences file.
        new PurchaseDao().savePurchaseInfo(activity, purchaseInfo);
    }

    /**
     * Opens the purchase screen, which shows the view class named by viewClassPath.
     */
    protected static void openGooglePlayPurchase(Activity activity, String googleApiKey, String viewClassPath, PurchaseInfo purchaseInfo) {
        LogHelper.i(TAG, "openGooglePlayPurchase view = " + viewClassPath);
        Intent intent = new Intent(activity, PurchaseActivity.class);
        intent.putExtra(PurchaseActivity.VIEW_CLASS_PATH, viewClassPath);
        intent.putExtra("GOOGLE_API_KEY", googleApiKey);
        // PurchaseInfo is Serializable, so it travels in the Intent in serialized form.
        intent.putExtra("PURCHASEINFO", purchaseInfo);
        activity.startActivity(intent);
    }
}
