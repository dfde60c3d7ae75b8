/*
 * Thin layer over one private SharedPreferences file: a boolean for third-party payment and four
 * strings copied from a PurchaseInfo. It keeps no fields, so separate instances read and write the
 * same data.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

/**
 * Keeps whether third-party payment is open, and the server and role of the last purchase.
 */
public class PurchaseDao {

    public static final String TAG = "PurchaseDao";

    private static final String SP_NAME = "RIVERSDK_PURCHASE";
    private static final String THIRD_PAYMENT_STATUS = "THIRD_PAYMENT_STATUS";
    private static final String SERVER_ID = "PURCHASE_SERVER_ID";
    private static final String ROLE_ID = "PURCHASE_ROLE_ID";
    private static final String ROLE_NAME = "PURCHASE_ROLE_NAME";
    private static final String ROLE_LEVEL = "PURCHASE_ROLE_LEVEL";

    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public boolean getThridPaymentStatus(Context context) {
        // False until setThridPaymentStatus(true) has been stored.
        return sp(context).getBoolean(THIRD_PAYMENT_STATUS, false);
    }

    public void setThridPaymentStatus(Context context, boolean open) {
        sp(context).edit().putBoolean(THIRD_PAYMENT_STATUS, open).apply();
    }

    public void savePurchaseInfo(Context context, PurchaseInfo info) {
        // All four values go in one editor and one apply, so they are stored together; a null from
        // a getter removes that key, which then reads back as "".
        sp(context).edit()
                .putString(SERVER_ID, info.getServerId())
                .putString(ROLE_ID, info.getRoleId())
                .putString(ROLE_NAME, info.getRoleName())
                .putString(ROLE_LEVEL, info.getRoleLevel())
                .apply();
    }

    public String getServerId(Context context) {
        // Each getter returns "" rather than null when nothing was saved.
        return sp(context).getString(SERVER_ID, "");
    }

    public String getRoleId(Context context) {
        return sp(context).getString(ROLE_ID, "");
    }

    public String getRoleName(Context context) {
        return sp(context).getString(ROLE_NAME, "");
    }

    public String getRoleLevel(Context context) {
        return sp(context).getString(ROLE_LEVEL, "");
    }
}
