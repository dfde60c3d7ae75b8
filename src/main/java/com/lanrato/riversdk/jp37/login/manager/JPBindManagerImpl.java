/*
 * Links the logged-in account to a Facebook, Google or Twitter identity, or removes that link, by
 * talking to the account server. Each public entry point first signs out of the chosen platform
 * through JPLoginManagerImpl.platformLogout and continues only when that succeeds. Binding then
 * runs the platform's own login to obtain tokens and posts them, together with the account's login
 * name and token, in an MD5-signed request. Unbinding posts a signed request with no platform
 * tokens. A reply whose result is 1 updates the stored bind info through JPLoginDao and answers
 * with bind flags and nicknames read from JPUserInformation; other replies become failures.
 */
package com.lanrato.riversdk.jp37.login.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.manager.BindManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.functions.googleplay.login.GPLoginProxy;
import com.lanrato.riversdk.functions.twitter.TwitterApi;
import com.lanrato.riversdk.jp37.login.dao.JPLoginDao;
import com.lanrato.riversdk.jp37.model.JPUserInformation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 账号绑定、解绑功能模块
 */
public class JPBindManagerImpl extends BindManager {
    /**
     * Tag passed to LogHelper by the request methods below.
     */
    public static final String TAG = "JPBindManagerImpl";

    public JPBindManagerImpl() {
    }

    /**
     * Binding starts only after platformLogout reports success. A failure or error from the logout
     * is forwarded to the caller with the same code and message, and no bind is attempted.
     */
    public static void bindPlatform(final Activity activity, final UserType userType,
                                    final ResultCallback<Map<String, String>> callback) {
        JPLoginManagerImpl.platformLogout(activity, userType, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> data) {
                bind(activity, userType, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Routes to the platform-specific login. Any other UserType falls to the default branch, does
     * nothing, and the caller's callback is never invoked.
     */
    private static void bind(Activity activity, UserType userType, ResultCallback<Map<String, String>> callback) {
        switch (userType) {
            case FACEBOOK_TYPE:
                bindFacebook(activity, callback);
                break;
            case GOOGLE_TYPE:
                bindGooglePlay(activity, callback);
                break;
            case TWITTER_TYPE:
                bindTwitter(activity, callback);
                break;
            default:
                break;
        }
    }

    /**
     * Same logout-first order as bindPlatform. The unbind request is sent only after
     * platformLogout succeeds, and its failures and errors are passed through unchanged.
     */
    public static void unBindPlatform(final Activity activity, final UserType userType
            , final ResultCallback<Map<String, String>> callback) {
        JPLoginManagerImpl.platformLogout(activity, userType, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> data) {
                unbind(activity, userType, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Routes to the unbind request for the platform. Types other than the three listed leave the
     * callback unanswered.
     */
    private static void unbind(Activity activity, UserType userType, ResultCallback<Map<String, String>> callback) {
        switch (userType) {
            case FACEBOOK_TYPE:
                unBindFacebook(activity, callback);
                break;
            case GOOGLE_TYPE:
                unBindGoogle(activity, callback);
                break;
            case TWITTER_TYPE:
                unBindTwitter(activity, callback);
                break;
            default:
                break;
        }
    }

    /**
     * Runs the Facebook login and, on success, hands the bundle's accessToken and businessToken to
     * the server bind request. Failures and cancellation never reach the server.
     */
    private static synchronized void bindFacebook(final Activity activity, final ResultCallback<Map<String, String>> callback) {
        FacebookWrapper.getInstance().facebookLogin(activity,
                false, 1, new FacebookWrapper.FBCallback<Bundle>() {

                    @Override
                    public void onSuccess(Bundle bundle) {
                        String accessToken = bundle.getString("accessToken");
                        String businessToken = bundle.getString("businessToken");
                        requestServerFacebookBind(activity, accessToken, businessToken, callback);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // An empty message from the Facebook layer is replaced with the localized
                        // network-error text, so the caller always receives readable text with
                        // code 0.
                        if (StringVerifyUtil.isEmpty(msg)) {
                            msg = activity.getString(ResourceUtils.getStringId(activity, "k1_network_error_notice"));
                        }
                        callback.onFailure(0, msg);
                    }

                    @Override
                    public void onCancel() {
                        // Cancellation is reported as a failure with code -1 and the localized
                        // cancel text. This lets callers tell it apart from other Facebook
                        // failures, which use code 0.
                        String msg = activity.getString(ResourceUtils.getStringId(activity, "k1_sdk_cancel_text"));
                        callback.onFailure(-1, msg);
                    }
                });
    }

    private static synchronized void bindGooglePlay(final Activity activity, final ResultCallback<Map<String, String>> callback) {
        // The server client id is looked up by resource name and passed to the Google login, whose
        // success bundle supplies the authCode and idToken sent to the server.
        String server_client_id = activity.getString(ResourceUtils.getStringId(activity, "google_play_server_client_id"));

        GPLoginProxy.getInstance().login(activity, server_client_id, new GPLoginProxy.LoginCallback() {
            @Override
            public void onSuccess(Bundle loginData) {
                String authCode = loginData.getString("authCode");
                String idToken = loginData.getString("idToken");
                requestServerGoogleBind(activity, authCode, idToken, callback);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Google login failures keep their own code and message, unlike the Facebook and
                // Twitter paths, which report code 0.
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }

    private static synchronized void bindTwitter(final Activity activity, final ResultCallback<Map<String, String>> callback) {
        // Runs the Twitter login. Only the LOGIN_TOKEN and LOGIN_SECRET values are forwarded to
        // the server bind request.
        TwitterApi.getInstance().login(activity, new TwitterApi.TwitterCallback<Bundle>() {

            @Override
            public void onSuccess(Bundle bundle) {
                bundle.getString("LOGIN_USERID");
                bundle.getString("LOGIN_USERNAME");
                String authToken = bundle.getString("LOGIN_TOKEN");
                String authSecret = bundle.getString("LOGIN_SECRET");

                requestServerTwitterBind(activity, authToken, authSecret, callback);
            }

            @Override
            public void onFailed(String errorMsg) {
                // Twitter login failures are reported with code 0 and the library's message.
                callback.onFailure(0, errorMsg);
            }
        });
    }

    /**
     * Facebook 解绑
     */
    private static void unBindFacebook(final Activity activity, ResultCallback<Map<String, String>> callback) {
        // The three unbind methods differ only in the endpoint and the UserType they pass to
        // requestServerUnbind, which later decides whether the session is logged out.
        String url = "https://passport.example/facebook/unbind";
        requestServerUnbind(activity, url, UserType.FACEBOOK_TYPE, callback);
    }

    private static void unBindGoogle(final Activity activity, ResultCallback<Map<String, String>> callback) {
        String url = "https://passport.example/google/unbind";
        requestServerUnbind(activity, url, UserType.GOOGLE_TYPE, callback);
    }

    private static void unBindTwitter(final Activity activity, ResultCallback<Map<String, String>> callback) {
        String url = "https://passport.example/twitter/unbind";
        requestServerUnbind(activity, url, UserType.TWITTER_TYPE, callback);
    }

    /**
     * Builds and posts the Facebook bind request. The signature is the MD5 of appId,
     * businessToken, accessToken, loginName, loginToken, gameCode, timeStamp and secretKey joined
     * in that order. The secret key goes into the hash but is never sent as a field.
     */
    private static void requestServerFacebookBind(final Activity activity, String accessToken, String businessToken, final ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "requestServerFacebookBind");

        // Sets the platform marker on the shared UserInformation before the request is sent. It
        // stays set whether or not the bind succeeds.
        UserInformation.getInstance().setThirdPlatform("fb");
        // 指定需要绑定的帐号类型
        String type = "1";
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameServerId = UserInformation.getInstance().getServerId();
        // The one timestamp value goes into both the signed string and the timeStamp field, so the
        // two always agree.
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String facebookAppId = SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID");
        String loginName = UserInformation.getInstance().getLoginAccount();
        String loginToken = UserInformation.getInstance().getLoginToken();

        // Plain string concatenation with no separators: reordering the parts changes the hash.
        // Under Java rules, a null part is appended as the text "null".
        String sing = facebookAppId + businessToken + accessToken + loginName + loginToken + gameCode + timeStamp + secretKey;
        String encryptionSign = MD5Util.getMd5(sing);
        Bundle requestBundle = new Bundle();
        requestBundle.putString("timeStamp", timeStamp);
        requestBundle.putString("accessToken", accessToken);
        requestBundle.putString("businessToken", businessToken);
        requestBundle.putString("appId", facebookAppId);
        requestBundle.putString("loginName", loginName);
        requestBundle.putString("loginToken", loginToken);
        requestBundle.putString("sign", encryptionSign);
        requestBundle.putString("type", type);
        requestBundle.putString("gameServerId", gameServerId);
        requestBundle.putString("gameId", gameId);
        requestBundle.putString("gameCode", gameCode);
        RequestEntity requestEntity = new RequestEntity(requestBundle);

        String url = "https://passport.example/facebook/bind";

        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                handleBindSuccess(activity, response, UserType.FACEBOOK_TYPE, callback);
            }

            @Override
            public void callbackError(String errorMsg) {
                // Transport errors go to onError with code 10001. Replies the server rejects go to
                // onFailure through handleBindSuccess instead.
                callback.onError(10001, errorMsg);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, netCallback);
    }

    /**
     * Same request pattern as the Facebook bind, but the Google authCode is sent under the field
     * name "code" and no app id is included.
     */
    private static void requestServerGoogleBind(final Activity activity, String authCode, String idToken, final ResultCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "requestServerGoogleBind");

        UserInformation.getInstance().setThirdPlatform("google");
        String type = "1";
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameServerId = UserInformation.getInstance().getServerId();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String loginName = UserInformation.getInstance().getLoginAccount();
        String loginToken = UserInformation.getInstance().getLoginToken();

        // Signed order: authCode, idToken, loginName, loginToken, gameCode, timeStamp, secretKey.
        String sing = authCode + idToken + loginName + loginToken + gameCode + timeStamp + secretKey;
        String encryptionSing = MD5Util.getMd5(sing);
        Bundle requestBundle = new Bundle();
        requestBundle.putString("timeStamp", timeStamp);
        requestBundle.putString("idToken", idToken);
        requestBundle.putString("code", authCode);
        requestBundle.putString("loginName", loginName);
        requestBundle.putString("loginToken", loginToken);
        requestBundle.putString("sign", encryptionSing);
        requestBundle.putString("type", type);
        requestBundle.putString("gameServerId", gameServerId);
        requestBundle.putString("gameId", gameId);
        requestBundle.putString("gameCode", gameCode);
        RequestEntity requestEntity = new RequestEntity(requestBundle);

        String url = "https://passport.example/google/bind";

        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                handleBindSuccess(activity, response, UserType.GOOGLE_TYPE, callback);
            }

            @Override
            public void callbackError(String errorMsg) {
                callback.onError(10001, errorMsg);
            }
        };

        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, netCallback);
    }

    /**
     * Same request pattern as the other binds, carrying the Twitter token and secret as authToken
     * and authSecret.
     */
    private static void requestServerTwitterBind(final Activity activity, String authToken, String authSecret, final ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "requestServerTwitterBind");

        UserInformation.getInstance().setThirdPlatform("tw");
        String type = "1";
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameServerId = UserInformation.getInstance().getServerId();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String loginName = UserInformation.getInstance().getLoginAccount();
        String loginToken = UserInformation.getInstance().getLoginToken();

        // Signed order: authToken, authSecret, loginName, loginToken, gameCode, timeStamp,
        // secretKey.
        String sing = authToken + authSecret + loginName + loginToken + gameCode + timeStamp + secretKey;
        String encryptionSign = MD5Util.getMd5(sing);
        Bundle requestBundle = new Bundle();
        requestBundle.putString("timeStamp", timeStamp);
        requestBundle.putString("loginName", loginName);
        requestBundle.putString("loginToken", loginToken);
        requestBundle.putString("authToken", authToken);
        requestBundle.putString("authSecret", authSecret);
        requestBundle.putString("sign", encryptionSign);
        requestBundle.putString("type", type);
        requestBundle.putString("gameServerId", gameServerId);
        requestBundle.putString("gameId", gameId);
        requestBundle.putString("gameCode", gameCode);
        RequestEntity requestEntity = new RequestEntity(requestBundle);

        String url = "https://passport.example/twitter/bind";

        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                handleBindSuccess(activity, response, UserType.TWITTER_TYPE, callback);
            }

            @Override
            public void callbackError(String errorMsg) {
                callback.onError(10001, errorMsg);
            }
        };

        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, netCallback);
    }

    /**
     * Posts the unbind request to the endpoint chosen by the caller. No platform token is
     * involved, so the signature covers only the account and game fields.
     */
    private static void requestServerUnbind(final Activity activity, String url,
                                            final UserType userType, final ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "requestServerUnbind");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameServerId = UserInformation.getInstance().getServerId();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String loginName = UserInformation.getInstance().getLoginAccount();
        String loginToken = UserInformation.getInstance().getLoginToken();

        // Example: loginName "u1", loginToken "t9", gameCode "g", timeStamp "1000" and secretKey
        // "k" give the MD5 of "u1t9g1000k".
        String sing = loginName + loginToken + gameCode + timeStamp + secretKey;
        String encryptionSign = MD5Util.getMd5(sing);
        Bundle requestBundle = new Bundle();
        requestBundle.putString("timeStamp", timeStamp);
        requestBundle.putString("loginName", loginName);
        requestBundle.putString("sign", encryptionSign);
        requestBundle.putString("loginToken", loginToken);
        requestBundle.putString("gameServerId", gameServerId);
        requestBundle.putString("gameId", gameId);
        requestBundle.putString("gameCode", gameCode);
        RequestEntity requestEntity = new RequestEntity(requestBundle);

        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                // The application context is passed on rather than the activity, since
                // handleUnbindSuccess needs it only for the local store update.
                handleUnbindSuccess(activity.getApplicationContext(), response, userType, callback);
            }

            @Override
            public void callbackError(String errorMsg) {
                callback.onError(10001, errorMsg);
            }
        };

        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, netCallback);
    }

    /**
     * optInt yields 0 when "result" is missing, so a reply without it is treated as a failure.
     * optJSONObject yields null when "data" is missing or is not an object.
     */
    private static void handleBindSuccess(final Activity activity, JSONObject response, final UserType userType,
                                          final ResultCallback<Map<String, String>> callback) {
        int result = response.optInt("result");
        String msg = response.optString("msg");
        JSONObject data = response.optJSONObject("data");

        if (result == 1) {
            // 更新本地帐号信息
            JPLoginDao.getInstance().updateUserBindInfo(activity.getApplicationContext(), userType, data);

            // Success is always reported with code 1 and the map from createBindInfoParams.
            callback.onSuccess(1, createBindInfoParams(userType, msg, data));
        } else {
            bindFailedCallback(activity, userType, msg, data, callback);
        }
    }

    /**
     * Only Twitter rejections get extra handling. Facebook and Google rejections are reported with
     * code 0 and the server's msg.
     */
    private static void bindFailedCallback(Activity activity, UserType type, String msg, JSONObject data, ResultCallback<Map<String, String>> callback) {
        if (type == UserType.TWITTER_TYPE) {
            handleTwitterRequestFailed(activity, data, msg, callback);
        } else {
            callback.onFailure(0, msg);
        }
    }

    /**
     * If data carries the session-expiry code defined in JPLoginManagerImpl, the active Twitter
     * session is cleared and the full Twitter login and bind run again with the same callback. The
     * caller then hears only from that retry.
     */
    private static void handleTwitterRequestFailed(Activity activity, JSONObject data, String msg, ResultCallback<Map<String, String>> callback) {
        if (data != null) {
            // optString returns an empty string when ERROR_CODE is absent, so the comparison below
            // never sees null.
            String errorCode = data.optString("ERROR_CODE");
            // 89: Twitter 授权失效，清除会话后重新绑定
            if (JPLoginManagerImpl.TWITTER_SESSION_EXPIRE_CODE.equals(errorCode)) {
                TwitterApi.getInstance().clearActiveSession();
                bindTwitter(activity, callback);
            } else {
                // Any other Twitter error code falls back to a plain failure with the server's
                // message.
                callback.onFailure(0, msg);
            }
        } else {
            callback.onFailure(0, msg);
        }
    }

    /**
     * Handles the unbind reply with the same result == 1 test as binding, then adds an ISLOGOUT
     * entry to the result map.
     */
    private static void handleUnbindSuccess(Context context, JSONObject response, UserType userType,
                                            ResultCallback<Map<String, String>> callback) {
        int result = response.optInt("result");
        String msg = response.optString("msg");
        JSONObject data = response.optJSONObject("data");

        if (result == 1) {
            // 更新本地帐号信息
            JPLoginDao.getInstance().updateUserBindInfo(context, userType, data);

            Map<String, String> map = createBindInfoParams(userType, msg, data);

            boolean isGoogleUser = "1".equals(JPUserInformation.getInstance().isBindGooglePlay()) ? true : false;
            boolean isFaceBookUser = "1".equals(JPUserInformation.getInstance().isBindFacebook()) ? true : false;
            boolean isTwitterUser = "1".equals(JPUserInformation.getInstance().isBindTwitter()) ? true : false;
            // If the unbound platform is the one the current session logged in with, the map gets
            // ISLOGOUT "1" and the session type is reset to anonymous; otherwise ISLOGOUT is "0".
            // Example: logged in through Google and unbinding Google gives "1", while unbinding
            // Twitter in that session gives "0".
            if (userType == UserInformation.getInstance().getCurUserType()) {
                map.put("ISLOGOUT", "1");
                UserInformation.getInstance().setCurUserType(UserType.ANYNOMOUS_TYPE);
            } else {
                map.put("ISLOGOUT", "0");
            }
            callback.onSuccess(1, map);
        } else {
            // A rejected unbind leaves the stored bind info and the current user type unchanged.
            callback.onFailure(0, msg);
        }
    }

    /**
     * Builds the result map from JPUserInformation's current flags and nicknames, not from data
     * itself; data only decides whether anything is filled. When data is null, the map is empty,
     * even on success and even without msg.
     */
    private static Map<String, String> createBindInfoParams(UserType userType, String msg, JSONObject data) {
        Map<String, String> map = new HashMap<>();
        if (data != null) {
            map.put("msg", msg);
//          初始化各平台的绑定状态和昵称数据
            map.put("IS_BIND_GP", JPUserInformation.getInstance().isBindGooglePlay());
            map.put("GP_NAME", JPUserInformation.getInstance().getGpName());
            map.put("IS_BIND_FB", JPUserInformation.getInstance().isBindFacebook());
            map.put("FB_NAME", JPUserInformation.getInstance().getFbName());
            map.put("IS_BIND_TW", JPUserInformation.getInstance().isBindTwitter());
            map.put("TW_NAME", JPUserInformation.getInstance().getTwName());
        }
        return map;
    }

}
