/*
 * Shows a user-agreement prompt by wrapping an MFDialog whose body is the k1_sdk_protocol_layout
 * view, which holds two buttons that open the agreement and privacy pages through
 * ProtocolPresenter. This class is also the MFDialog's button listener: agreeing or disagreeing
 * closes the prompt, reports the choice to the presenter, then passes the same event on to the
 * caller's listener.
 */
package com.lanrato.riversdk.jp37.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.jp37.presenter.ProtocolPresenter;

/**
 * 协议的弹框
 */
public class ProtocolDialog implements View.OnClickListener ,OnBtnClickListener{
    public static final String TAG = "ProtocolDialog";

    private Activity mActivity;
    private Button mBtnProtocol;
    private Button mBtnPrivacy;

    private MFDialog mDialog;
    private ProtocolPresenter mPresenter;

    private OnBtnClickListener mListener;

    public ProtocolDialog(Activity activity, OnBtnClickListener listener) {
        mActivity = activity;
        mListener = listener;
        mPresenter = new ProtocolPresenter();
        initView(activity);
    }

    private void initView(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity,"k1_sdk_protocol_layout"), null);

        mBtnProtocol = (Button)view.findViewById(ResourceUtils.getResourceId(activity,"btn_protocol"));
        mBtnPrivacy = (Button)view.findViewById(ResourceUtils.getResourceId(activity,"btn_privacy"));
        mBtnProtocol.setOnClickListener(this);
        mBtnPrivacy.setOnClickListener(this);

        // Title and button labels are looked up by resource name, so a missing string resource
        // fails here in the constructor.
        String title = activity.getString(ResourceUtils.getStringId(activity,"k1_sdk_protocol_title"));
        String confirm_text = activity.getString(ResourceUtils.getStringId(activity,"k1_sdk_agree_protocol"));
        String cancel_text = activity.getString(ResourceUtils.getStringId(activity,"k1_sdk_disagree_protocol"));

        // true makes the wrapped dialog full screen; setCanceled(true) also lets the back key and
        // outside taps close it.
        mDialog = new MFDialog(activity,true);
        mDialog.setTitle(title).setCanceled(true).setContent(view).setClickListener(confirm_text,cancel_text,this);
    }

    public ProtocolDialog setHideLogo(boolean isHideLogo) {
        if(mDialog != null) {
            mDialog.setHideLogo(isHideLogo);
        }

        return this;
    }

    public void show() {
        // Showing and closing are skipped when CommonUtils.isValidActivity rejects the activity.
        if(CommonUtils.isValidActivity(mActivity) && mDialog != null) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if(CommonUtils.isValidActivity(mActivity) && mDialog != null) {
            CommonUtils.dismissWithCheck(mDialog);
        }
    }

    @Override
    public void onClick(View view) {
        if(mPresenter != null) {
            // The two buttons are told apart by comparing the clicked view with the cached
            // buttons.
            if(view.equals(mBtnProtocol)) {
                mPresenter.openProtocol(mActivity);
            }else if(view.equals(mBtnPrivacy)) {
                mPresenter.openPrivacy(mActivity);
            }
        }
    }

    @Override
    public void onCancel() {
        // The order is to close the prompt, tell the presenter, then notify the caller; MFDialog
        // has already called its own dismiss before this runs.
        dismiss();
        if(mPresenter != null) {
            mPresenter.disagreeProcotol(mActivity);
        }

        if(mListener != null) {
            mListener.onCancel();
        }
    }

    @Override
    public void onConfirm() {
        dismiss();
        if(mPresenter != null) {
            mPresenter.agreeProcotol(mActivity);
        }

        if(mListener != null) {
            mListener.onConfirm();
        }
    }
}
