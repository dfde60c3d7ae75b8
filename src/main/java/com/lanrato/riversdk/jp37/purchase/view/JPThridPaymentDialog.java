/*
 * Shows a dialog offering Google Play or third-party payment and forwards the user's choice to the
 * OnPurchaseAction passed to the constructor.
 */
package com.lanrato.riversdk.jp37.purchase.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.callback.OnPurchaseAction;
import com.lanrato.riversdk.core.view.BaseDialog;

public class JPThridPaymentDialog extends BaseDialog implements View.OnClickListener{

    private Context mContext;

    private ImageView mIvClose;

    private View mLayoutGp;

    private View mLayoutPlat;

    private OnPurchaseAction mPurchaseAction;

    public JPThridPaymentDialog(Context mContext, OnPurchaseAction purchaseAction) {
        super(mContext);
        this.mContext = mContext;
        this.mPurchaseAction = purchaseAction;
        initView();
        // Touching outside the dialog closes it without calling either action.
        setCanceledOnTouchOutside(true);
    }


    private void initView() {
        // Views are found by resource name, so the layout must contain iv_close, ll_google_play
        // and ll_third_payment, or the setOnClickListener calls below fail on a null view.
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext,"k1_sdk_dialog_payment"),null);
        setContentView(view);

        mIvClose = (ImageView)view.findViewById(ResourceUtils.getResourceId(mContext,"iv_close"));
        mLayoutGp = view.findViewById(ResourceUtils.getResourceId(mContext,"ll_google_play"));
        mLayoutPlat = view.findViewById(ResourceUtils.getResourceId(mContext,"ll_third_payment"));

        mIvClose.setOnClickListener(this);
        mLayoutGp.setOnClickListener(this);
        mLayoutPlat.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.equals(mIvClose)) {
            dismiss();
        } else if (v.equals(mLayoutGp)) {
            // The dialog is dismissed before the action runs; with a null action, tapping an
            // option just closes the dialog.
            this.dismiss();
            if (this.mPurchaseAction != null) {
                this.mPurchaseAction.onGooglePlayPayment();
            }
        } else if (v.equals(mLayoutPlat)) {
            this.dismiss();
            if (this.mPurchaseAction != null) {
                this.mPurchaseAction.onThridPayment();
            }
        }
    }
}
