/*
 * Parses a product's store listing JSON into its id, currency and price in micros, keeping each as
 * a string. Keys that are absent become "" rather than null.
 */
package com.lanrato.riversdk.functions.googleplay.billing.lib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's store listing: its price in micros and currency.
 */
public class SkuDetails {

    public static final String TAG = "SkuDetails";

    private final String mSku;
    private final String mCurrencyCode;
    private final String mPriceMicros;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mCurrencyCode = o.optString("price_currency_code");
        // The price stays a string of micros, one millionth of a currency unit, so 1.99 comes as
        // "1990000".
        mPriceMicros = o.optString("price_amount_micros");
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public String getPriceMicros() {
        return mPriceMicros;
    }

    @Override
    public String toString() {
        return "SkuDetails{sku=" + mSku + ", price=" + mPriceMicros + " " + mCurrencyCode + "}";
    }
}
