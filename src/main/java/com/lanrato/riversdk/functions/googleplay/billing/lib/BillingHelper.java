/*
 * Wraps a Play billing service connection: startSetup connects, and the other calls use that
 * connection, so they must come after startSetup returns true. A purchase is bought synchronously,
 * then checked, and its result is posted to the main thread; the purchase object is handed on only
 * when every check passes. Products are looked up as SkuDetails, and consume uses the purchase
 * token to free the product for buying again.
 */
package com.lanrato.riversdk.functions.googleplay.billing.lib;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;
import com.lanrato.riversdk.common.log.LogHelper;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Talks to Google Play's billing service: connect, look a product up, buy, consume. A purchase is
 * trusted only when its signature matches the app's licence key.
 */
public class BillingHelper {

    public static final String TAG = "BillingHelper";

    public static final int RESULT_SERVICE_UNAVAILABLE = 2;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    /**
     * -1003 is a local code for any failed check on a returned purchase, kept apart from the codes
     * the service returns.
     */
    public static final int RESULT_VERIFY_FAILED = -1003;

    public interface PurchaseListener {
        void onPurchaseFinished(int response, String message, Purchase purchase);
    }

    private final Context mContext;
    private final String mLicenceKey;
    /**
     * The service stays null until startSetup succeeds; the other methods use it without a check.
     */
    private InAppBillingService mService;

    public BillingHelper(Context context, String licenceKey) {
        mContext = context;
        mLicenceKey = licenceKey;
    }

    /**
     * @return true when the billing service is reached
     */
    public boolean startSetup() {
        mService = InAppBillingService.connect(mContext);
        return mService != null;
    }

    /**
     * @return the product's details, or null when the store does not list it
     */
    public SkuDetails querySkuDetails(String sku) {
        try {
            String json = mService.getSkuDetails(sku);
            // A null answer means the store does not list the product. A parse or service error is
            // logged and also gives null, so callers cannot tell the two cases apart.
            return json == null ? null : new SkuDetails(json);
        } catch (Exception e) {
            LogHelper.e(TAG, "querySkuDetails " + sku + " failed: " + e);
            return null;
        }
    }

    /**
     * Buys sku with developerPayload (the SDK's order id); the listener hears on the main thread.
     */
    public void launchPurchaseFlow(String sku, final String developerPayload, final PurchaseListener listener) {
        // buy runs on the calling thread; only the listener call is posted.
        Bundle result = mService.buy(mContext.getPackageName(), sku, developerPayload);
        int response = result.getInt("RESPONSE_CODE");
        Purchase purchase = null;
        if (response == InAppBillingService.RESULT_OK) {
            try {
                purchase = new Purchase(result.getString("INAPP_PURCHASE_DATA"), result.getString("INAPP_DATA_SIGNATURE"));
                // All three checks must pass: the signature, the bought product, and the payload.
                // For example, buying "gem_100" and getting a purchase whose productId is
                // "gem_500" gives -1003 and no purchase.
                if (!verify(purchase) || !sku.equals(purchase.getSku()) || !developerPayload.equals(purchase.getDeveloperPayload())) {
                    response = RESULT_VERIFY_FAILED;
                }
            } catch (Exception e) {
                // Bad purchase JSON, a signature that cannot be decoded, or a null sku or payload
                // (whose equals call throws inside the try) also gives -1003.
                response = RESULT_VERIFY_FAILED;
            }
        }
        final int finalResponse = response;
        // The purchase is passed on only on RESULT_OK, so listeners never get an object that
        // failed a check.
        final Purchase finalPurchase = response == InAppBillingService.RESULT_OK ? purchase : null;
        LogHelper.i(TAG, "purchase " + sku + " response = " + response);
        // Posting to the main looper means the listener runs on the main thread, and always after
        // launchPurchaseFlow has returned, even when the call was made on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(finalResponse, describe(finalResponse), finalPurchase);
            }
        });
    }

    public boolean consume(Purchase purchase) {
        // This returns true only when the service answers RESULT_OK for the purchase token.
        int response = mService.consumePurchase(purchase.getToken());
        LogHelper.i(TAG, "consume " + purchase.getSku() + " response = " + response);
        return response == InAppBillingService.RESULT_OK;
    }

    /**
     * Computes HMAC-SHA256 over the exact original JSON string, keyed with the licence key's UTF-8
     * bytes, and compares it with the Base64-decoded signature using MessageDigest.isEqual. Any
     * change to the JSON text, even whitespace, makes the check fail.
     */
    private boolean verify(Purchase purchase) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(mLicenceKey.getBytes("UTF-8"), "HmacSHA256"));
        byte[] expected = mac.doFinal(purchase.getOriginalJson().getBytes("UTF-8"));
        return MessageDigest.isEqual(expected, Base64.decode(purchase.getSignature(), Base64.DEFAULT));
    }

    /**
     * Gives a message for each known code; any other code, such as 99, gives "Google Play billing
     * error 99".
     */
    public static String describe(int response) {
        switch (response) {
            case InAppBillingService.RESULT_OK:
                return "OK";
            case InAppBillingService.RESULT_USER_CANCELED:
                return "The purchase was not paid";
            case RESULT_SERVICE_UNAVAILABLE:
                return "Google Play billing is not available";
            case RESULT_ITEM_UNAVAILABLE:
                return "The product is not available";
            case InAppBillingService.RESULT_ITEM_ALREADY_OWNED:
                return "The product is already owned";
            case RESULT_VERIFY_FAILED:
                return "The purchase could not be verified";
            default:
                return "Google Play billing error " + response;
        }
    }
}
