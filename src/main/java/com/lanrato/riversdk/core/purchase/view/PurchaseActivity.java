/*
 * Starts the purchase screen by building a view from the class named in the intent extras and
 * making it the whole content. Any failure to build it, such as no extras, an unknown class, a
 * class that is not a PurchaseView, or a constructor that throws, is logged and closes the
 * activity at once.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Hosts a PurchaseView: the class named by the VIEW_CLASS_PATH extra, created through its
 * (Activity, Bundle) constructor with this activity's extras.
 */
public class PurchaseActivity extends Activity {

    public static final String TAG = "PurchaseActivity";

    public static final String VIEW_CLASS_PATH = "VIEW_CLASS_PATH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // With no extras the path is null, so Class.forName throws below and the activity finishes
        // instead of showing an empty screen.
        String viewClassPath = extras == null ? null : extras.getString(VIEW_CLASS_PATH);
        PurchaseView view;
        try {
            view = (PurchaseView) Class.forName(viewClassPath)
                    .getConstructor(Activity.class, Bundle.class).newInstance(this, extras);
        } catch (Exception e) {
            LogHelper.e(TAG, "create purchase view " + viewClassPath + " failed: " + e);
            finish();
            return;
        }
        // The view is attached before its onCreate runs, so onCreate can rely on the view already
        // being in the window.
        setContentView(view);
        view.onCreate(this);
    }
}
