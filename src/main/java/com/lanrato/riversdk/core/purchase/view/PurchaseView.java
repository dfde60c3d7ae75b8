/*
 * Base content view for purchase screens: PurchaseActivity builds a subclass by reflection through
 * the (Activity, Bundle) constructor, then calls onCreate once it is attached. Subclasses override
 * the lifecycle hooks and report failures to the game with errorCallback.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchase screen's content, shown by PurchaseActivity. mBundle holds the activity's extras.
 */
public class PurchaseView extends FrameLayout {

    public static final String TAG = "PurchaseView";

    protected Activity mActivity;

    protected Bundle mBundle;

    protected PurchasePresenter mPresenter;

    /**
     * Subclasses must keep this exact public signature, since PurchaseActivity looks the
     * constructor up by these two parameter types.
     */
    public PurchaseView(Activity activity, Bundle bundle) {
        super(activity);
        mActivity = activity;
        // mBundle is never null, so subclasses can read extras without checking, even when the
        // activity had none.
        mBundle = bundle == null ? new Bundle() : bundle;
    }

    public void onCreate(Activity activity) {
        LogHelper.i(TAG, "onCreate " + getClass().getSimpleName());
    }

    public void onContactService() {
        LogHelper.i(TAG, "onContactService");
    }

    public void hide() {
        // GONE only hides the view and frees its layout space; the hosting activity stays open.
        setVisibility(GONE);
    }

    /**
     * Tells the game that the purchase failed: status 0 with code and msg.
     */
    public void errorCallback(int code, String msg, SDKCallback callback) {
        LogHelper.w(TAG, "errorCallback code = " + code + " msg = " + msg);
        // With a null callback the failure is only logged and the game hears nothing.
        if (callback != null) {
            Map<String, String> params = new HashMap<>();
            params.put("code", String.valueOf(code));
            params.put("msg", msg);
            // For example, code 3 and msg "timeout" reach the game as status 0 with {code="3",
            // msg="timeout"}; the code is sent as a string.
            callback.onResult(0, params);
        }
    }
}
