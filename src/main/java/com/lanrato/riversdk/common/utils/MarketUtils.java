package com.lanrato.riversdk.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;

public class MarketUtils {
    public static final String TAG = "MarketUtils";

    /**
     * Opens this app's page in the store app with the given package (e.g. com.android.vending).
     */
    public static void openMarket(Context context, String marketPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // Limits the intent to that package. If it is not installed, startActivity throws
        // ActivityNotFoundException, which is only logged.
        intent.setPackage(marketPackage);
        // This flag is needed when the context is not an Activity, such as an Application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.w(TAG, "no store app " + marketPackage);
        }
    }
}
