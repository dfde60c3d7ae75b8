/*
 * Handles the agreement screen's actions. It opens the agreement page in the SDK web view and
 * saves the user's choice through JPLoginDao, while the privacy action only logs.
 */
package com.lanrato.riversdk.jp37.presenter;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.jp37.login.dao.JPLoginDao;
import com.lanrato.riversdk.jp37.utils.JPWebParamsWrapper;
import com.lanrato.riversdk.jp37.utils.JPWebViewUtil;

/**
 * 日本协议相关的presenter
 *
 */
public class ProtocolPresenter {
    public static final String TAG = "ProtocolPresenter";

    /**
     *  打开协议
     * @param activity
     */
    public void openProtocol(Activity activity) {
        LogHelper.i(TAG, "openProtocol");
        // The page shown is the URL that JPWebParamsWrapper.getPrivacyUrl returns.
        String url = JPWebParamsWrapper.getPrivacyUrl();
        JPWebViewUtil.openWebView(activity, url);
    }

    /**
     * 打开隐私政策（仅记录日志）
     * @param activity
     */
    public void openPrivacy(Activity activity) {
        LogHelper.i(TAG, "openPrivacy");
    }

    /**
     * 同意协议
     * @param activity
     */
    public void agreeProcotol(Activity activity) {
        LogHelper.i(TAG, "agreeProcotol");
        // Disagreeing stores false rather than clearing the entry, so either choice leaves a saved
        // agreement state.
        JPLoginDao.getInstance().setAgreementState(activity, true);
    }

    /**
     * 拒绝协议
     * @param activity
     */
    public void disagreeProcotol(Activity activity) {
        LogHelper.i(TAG, "disagreeProcotol");
        JPLoginDao.getInstance().setAgreementState(activity, false);
    }


}
