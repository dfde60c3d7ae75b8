// Stand-in for Google Play's billing service: prices products, answers a purchase unpaid unless a test made it pay, keeps and consumes what was bought.
package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class InAppBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ERROR = 6;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private static boolean sPays;

    // purchase token -> purchase data, for what is bought and not yet consumed
    private static final Map<String, String> sOwned = new HashMap<>();

    private final String mAppKey;

    /** Test control: whether the next purchases are paid. */
    public static void setPays(boolean pays) {
        sPays = pays;
    }

    private InAppBillingService(String appKey) {
        mAppKey = appKey;
    }

    /** The app's licence key comes from its config, as the store knows it. */
    public static InAppBillingService connect(Context context) {
        try (InputStream in = context.getAssets().open("riversdk_config.properties")) {
            Properties config = new Properties();
            config.load(in);
            return new InAppBillingService(config.getProperty("GOOGLE_API_KEY", ""));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Every sku gets the same fixed JPY price here, while Google Play answers with each product's
     * own listed price.
     */
    public String getSkuDetails(String sku) {
        try {
            return new JSONObject().put("productId", sku).put("price_currency_code", "JPY")
                    .put("price_amount_micros", "120000000").toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public Bundle buy(String packageName, String sku, String developerPayload) {
        Bundle result = new Bundle();
        if (!sPays) {
            result.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
            return result;
        }
        try {
            for (String owned : sOwned.values()) {
                if (sku.equals(new JSONObject(owned).getString("productId"))) {
                    result.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
                    return result;
                }
            }
            String token = UUID.randomUUID().toString();
            String data = new JSONObject().put("orderId", "GPA." + token.substring(0, 8))
                    .put("packageName", packageName).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
            // This stub signs with an HMAC keyed by the app's key; Google Play signs purchase data
            // with its own RSA private key, and the app's key only verifies that signature.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(mAppKey.getBytes("UTF-8"), "HmacSHA256"));
            sOwned.put(token, data);
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putString("INAPP_PURCHASE_DATA", data);
            result.putString("INAPP_DATA_SIGNATURE", Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP));
        } catch (Exception e) {
            result.putInt("RESPONSE_CODE", RESULT_ERROR);
        }
        return result;
    }

    public int consumePurchase(String purchaseToken) {
        return sOwned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
