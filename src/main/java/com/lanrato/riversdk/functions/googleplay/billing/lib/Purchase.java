/*
 * Parses a purchase's JSON once, pulling out its product id, payload and token, and keeps the
 * original text and signature for BillingHelper's verify. Malformed JSON throws JSONException from
 * the constructor, which BillingHelper turns into -1003.
 */
package com.lanrato.riversdk.functions.googleplay.billing.lib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play returns it: the signed JSON and its signature.
 */
public class Purchase {

    public static final String TAG = "Purchase";

    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        // The original text is kept exactly as given, since the signature check covers these exact
        // bytes and re-serialised JSON could differ.
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // optString gives "" when a key is absent, so the sku, payload and token getters never
        // return null.
        mSku = json.optString("productId");
        mDeveloperPayload = json.optString("developerPayload");
        mToken = json.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "Purchase{" + mOriginalJson + "}";
    }
}
