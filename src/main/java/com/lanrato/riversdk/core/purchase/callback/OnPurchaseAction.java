/*
 * One callback per dialog button: Google Play, third-party payment, cancel.
 */
package com.lanrato.riversdk.core.purchase.callback;

/**
 * The choices of the choose-payment dialog.
 */
public interface OnPurchaseAction {

    void onGooglePlayPayment();

    void onThridPayment();

    void onCancel();
}
