/*
 * Sends three signed POST requests through DoRequestUtil: one reports the server and role the
 * player entered, one asks whether third-party payment is open for a product, and one verifies the
 * game. Each request builds its fields from SDKInformation config, UserInformation and the current
 * time. Each adds an MD5 sign over a method-specific concatenation that includes the configured
 * secret key, without sending the key itself. Responses are mapped onto the caller's
 * ResultCallback: a JSON result of 1 becomes onSuccess(1, data), any other value becomes
 * onFailure(0, msg), and transport errors become onError(10001, message).
 */
package com.lanrato.riversdk.jp37.utils;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import org.json.JSONObject;

public class BusinessCallUtil {

    public static final String TAG = "BusinessCallUtil";
    /**
     * 进入服，角色进游戏上报
     */
    public static void reportServerCodeAndRoleInfo(Activity activity, final String serverCode, final String roleId, final String roleName, final ResultCallback<JSONObject> callback) {
        LogHelper.i(TAG, "reportServerCode serverCode=" + serverCode + " roleId=" + roleId + " roleName=" + roleName);
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        // The timestamp is read once so that the signed value and the timeStamp field are the same
        // string.
        String timestamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");

        StringBuffer sb = new StringBuffer();
        // The sign is MD5 of loginAccount, timestamp and secret key joined with no separator; for
        // account A, timestamp T and key S, the input is the string ATS.
        sb.append(loginAccount).append(timestamp).append(secretKey);
        String sign = MD5Util.getMd5(sb.toString());

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timestamp);
        bundle.putString("sign", sign);
        bundle.putString("gameServerId", serverCode);
        bundle.putString("loginName", loginAccount);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);

        RequestEntity params = new RequestEntity(bundle);

        String url = "https://passport.example/add_server";


        NetCallback<JSONObject> requestCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "reportServerCodeAndRoleInfo callbackSuccess result:" + (result == null ? "null" : result.toString()));
                if (result != null) {
                    int retValue = result.optInt("result");
                    String msg = result.optString("msg");
                    // optInt gives 0 for a missing or non-numeric result, so such a response
                    // counts as a failure; on success data may be null here, unlike in
                    // requestServerGameVerify.
                    if (retValue == 1) {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo Enter Server Success!");
                        callback.onSuccess(1, result.optJSONObject("data"));
                    } else {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo fail msg = " + msg);
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e(TAG, "reportServerCodeAndRoleInfo error :" + errorMsg);
                // 10001 is the code each of the three methods passes for a transport-level error.
                callback.onError(10001, errorMsg);
            }
        };

        // Uses the overload without a progress flag, unlike the other two methods in this class.
        DoRequestUtil.getInstance().doPostRequest(activity, url, params, requestCallback);
    }

    /**
     * 是否允许支付
     */
    public static void doGetThirdPaymentStatus(Activity activity, final String serverId, final String productId, final String roleId, final String roleName, final String roleLevel, boolean isShowProgress, final ResultCallback<JSONObject> callback) {
        LogHelper.i(TAG, "doGetThirdPaymentStatus serverId = " + serverId + " productId = " + productId + " roleId = " + roleId
                + " roleName = " + roleName + " roleLevel:" + roleLevel);
        String timestamp = CommonUtils.getSystemTimeMillis();

        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String devicePlate = SDKInformation.getInstance().getDeviceType();
        String loginAccount = UserInformation.getInstance().getLoginAccount();

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("serverId", serverId);
        bundle.putString("roleLevel", roleLevel);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timestamp);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putString("productId", productId);
        bundle.putString("loginAccount", loginAccount);

        StringBuffer sb = new StringBuffer();
        String netType = SDKInformation.getInstance().getNetType();
        // This sign starts with the secret key, followed by gameId, serverId, roleLevel, device
        // type, network type, productId and timestamp; device type and network type are part of
        // the signed string but are not request fields.
        sb.append(secretKey).append(gameId).append(serverId).append(roleLevel).append(devicePlate).append(netType).append(productId).append(timestamp);
        String sign = MD5Util.getMd5(sb.toString());
        bundle.putString("sign", sign);

        RequestEntity params = new RequestEntity(bundle);
        String url = "https://store.example/isMobileOpen2";

        NetCallback<JSONObject> requestCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "doGetThirdPaymentStatus callbackSuccess result:" + (result == null ? "null" : result.toString()));
                if (result != null) {
                    int retValue = result.optInt("result");
                    String msg = result.optString("msg");

                    // data is read before the result check and is passed to onSuccess even when it
                    // is null.
                    JSONObject data = result.optJSONObject("data");

                    if (retValue == 1) {
                        callback.onSuccess(1, data);
                    } else {
                        callback.onFailure(0, msg);
                    }

                }
            }

            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e(TAG, "doGetThirdPaymentStatus error :" + errorMsg);
                callback.onError(10001, errorMsg);
            }
        };

        // isShowProgress comes from the caller and is passed straight to DoRequestUtil.
        DoRequestUtil.getInstance().doPostRequest(activity, url, params, isShowProgress, requestCallback);
    }

    /**
     * 服务器游戏版本号验证
     */
    public static void requestServerGameVerify(Activity activity, final ResultCallback<JSONObject> callback) {
        LogHelper.i(TAG, "requestServerGameVerify");
        String timestamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");

        StringBuffer sb = new StringBuffer();
        // Signed over gameId, timestamp and secret key only; this method uses nothing from
        // UserInformation.
        sb.append(gameId).append(timestamp).append(secretKey);
        String sign = MD5Util.getMd5(sb.toString());

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timestamp);
        bundle.putString("sign", sign);

        RequestEntity params = new RequestEntity(bundle);

        String url = "https://passport.example/game_verify";

        NetCallback<JSONObject> requestCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "requestServerGameVerify callbackSuccess result:" + (result == null ? "null" : result.toString()));
                if (result != null) {
                    int retValue = result.optInt("result");
                    String msg = result.optString("msg");
                    JSONObject data = result.optJSONObject("data");
                    // Unlike the other two calls, a result of 1 without a data object is reported
                    // as a failure carrying the server's msg.
                    if (retValue == 1 && data != null) {
                        callback.onSuccess(1, data);
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e(TAG, "requestServerGameVerify error :" + errorMsg);
                callback.onError(10001, errorMsg);
            }
        };

        // The literal true is passed as the progress flag, so this request always asks
        // DoRequestUtil to show progress.
        DoRequestUtil.getInstance().doPostRequest(activity, url, params, true, requestCallback);
    }
}
