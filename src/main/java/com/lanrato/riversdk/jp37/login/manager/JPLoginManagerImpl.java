/*
 * Signs a player in as a guest, through Facebook, Google Play or Twitter, or with a migrate code.
 * Each third-party path first runs that platform's auth SDK. Every path then posts a request to a
 * login endpoint, signed with the MD5 of a field string that ends with a timestamp and the
 * configured secret key. A reply with result 1 is stored through JPLoginDao and handed to the
 * caller's ResultCallback as a flat string map. Failed auto-logins may retry: server error code 1
 * falls back to guest login, and an expired Facebook token or Twitter session reruns that
 * platform's auth. Logout clears the stored login state and the platform session, while a switch
 * signs out of the requested platform and then logs in with it.
 */
package com.lanrato.riversdk.jp37.login.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.DeviceUUIDFactory;
import com.lanrato.riversdk.common.utils.NetUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.manager.LoginManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.functions.googleplay.login.GPLoginProxy;
import com.lanrato.riversdk.functions.twitter.TwitterApi;
import com.lanrato.riversdk.jp37.login.dao.JPLoginDao;
import com.lanrato.riversdk.jp37.model.JPUserInformation;
import com.lanrato.riversdk.jp37.utils.JPWebViewUtil;
import com.lanrato.riversdk.jp37.view.MFDialog;
import com.lanrato.riversdk.jp37.view.ProtocolDialog;
import com.lanrato.riversdk.jp37.view.WelcomeDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every member is static, so the class is used without instances; shared state lives in the
 * UserInformation, SDKInformation and JPUserInformation singletons and in what JPLoginDao stores.
 */
public class JPLoginManagerImpl extends LoginManager {

    /**
     * Keys read from the DataBundle passed to switchAccount and doSwitchAccountAction; USERTYPE
     * holds a string parsed by UserType.toUserType, and FB_LOGINBEHAVIOR holds an int passed on to
     * the Facebook SDK wrapper.
     */
    public static final String MIGRATE_CODE = "MIGRATE_CODE";
    public static final String MIGRATE_CODE_PWD = "MIGRATE_CODE_PWD";
    public static final String USERTYPE = "USERTYPE";
    public static final String FB_LOGINBEHAVIOR = "FB_LOGINBEHAVIOR";

    /**
     * Values of ERROR_CODE in the server's data object. They are only examined for auto-logins,
     * because loginFailedCallback returns early for every other login.
     */
    public static final String FACEBOOK_TOKEN_EXPIRE_CODE = "190";
    public static final String TWITTER_SESSION_EXPIRE_CODE = "89";

    public static final String TAG = "JPLoginManagerImpl";

    /**
     * login actions
     * @param loginType
     */
    public static void doLoginAction(final Activity activity, final UserType loginType, final boolean isAutoLogin, final ResultCallback<Map<String,String>> callback) {
        // The network check comes before any SDK or request is started; without a network the
        // caller gets onError with code 10001 and a localized notice, and no auth UI is shown.
        LogHelper.i(TAG, "doLoginAction loginType = " + loginType);
        if (!NetUtil.hasNetwork(activity)) {
            String netErrorNoticeStr = activity.getString(ResourceUtils.getStringId(activity, "k1_network_error_notice"));
            callback.onError(10001, netErrorNoticeStr);
        }else{
            // MIGRATE_CODE has no case here, because that login needs a code and password that
            // only doSwitchAccountAction receives; doAutoLoginAction rewrites a stored
            // MIGRATE_CODE to guest before calling in.
            switch (loginType) {
                case ANYNOMOUS_TYPE:
                    directLogin(activity, isAutoLogin, callback);
                    break;
                case FACEBOOK_TYPE:
                    // Normal and auto logins always pass Facebook login behavior 1; only the
                    // switch path takes the behavior from the bundle.
                    facebookAuth(activity, isAutoLogin, 1, callback);
                    break;
                case GOOGLE_TYPE:
                    googlePlayAuth(activity, isAutoLogin, callback);
                    break;
                case TWITTER_TYPE:
                    twitterAuth(activity, isAutoLogin, callback);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * switch account action
     * @param dataBundle
     */
    public static void doSwitchAccountAction(final Activity activity, final DataBundle dataBundle, final ResultCallback<Map<String,String>> callback) {
        // The user type is parsed from the bundle before the network check, so the same value
        // switchAccount used for sign-out also picks the login here.
        UserType loginType = UserType.toUserType(dataBundle.getStringData(USERTYPE));
        LogHelper.i(TAG, "doSwitchAccountAction loginType = " + loginType);
        if (!NetUtil.hasNetwork(activity)) {
            String netErrorNoticeStr = activity.getString(ResourceUtils.getStringId(activity, "k1_network_error_notice"));
            callback.onError(10001, netErrorNoticeStr);
        }else{
            // A switch is always user-driven, so isAutoLogin is false, which makes any server
            // failure go straight to onFailure without the retry logic in loginFailedCallback.
            boolean isAutoLogin = false;
            switch(loginType) {
                case ANYNOMOUS_TYPE: {
                    directLogin(activity, isAutoLogin, callback);
                }
                break;
                case FACEBOOK_TYPE: {
                    // The Facebook login behavior comes from the caller's bundle instead of the
                    // fixed 1 used by doLoginAction.
                    int loginBehavior = dataBundle.getIntData(FB_LOGINBEHAVIOR);
                    facebookAuth(activity, isAutoLogin, loginBehavior, callback);
                }
                break;
                case GOOGLE_TYPE: {
                    googlePlayAuth(activity, isAutoLogin, callback);
                }
                break;
                case TWITTER_TYPE: {
                    twitterAuth(activity, isAutoLogin, callback);
                }
                break;
                case MIGRATE_CODE : {
                    // The code and password are passed on as given; they are not stored, which is
                    // why auto-login cannot replay this login type.
                    String migrate_code = dataBundle.getStringData(MIGRATE_CODE);
                    String pwd  = dataBundle.getStringData(MIGRATE_CODE_PWD);
                    migrateCodeLogin(activity, migrate_code, pwd, callback);
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * auto Login action
     */
    public static void doAutoLoginAction(final Activity activity, final ResultCallback<Map<String,String>> callback) {
        // With no stored type, or the NULL_TYPE that clearLoginInfo writes on logout, the result
        // is a non-auto guest login; any other stored type is resumed with isAutoLogin true, so a
        // stored Twitter type becomes doLoginAction(TWITTER_TYPE, true).
        UserType curUserType = UserType.ANYNOMOUS_TYPE;
        boolean isAutoLogin = false;
        String userType = JPLoginDao.getInstance().getUserType(activity);
        if (StringVerifyUtil.isEmpty(userType) || UserType.NULL_TYPE.toString().equals(userType)) {
            isAutoLogin = false;
        }else{
            curUserType = UserType.toUserType(userType);
            isAutoLogin = true;
        }
        // A stored migrate-code session cannot be repeated without its code and password, so it
        // resumes as guest, and the stored type is overwritten so later auto-logins take the guest
        // path as well.
        if (curUserType == UserType.MIGRATE_CODE) {
            curUserType = UserType.ANYNOMOUS_TYPE;
            JPLoginDao.getInstance().setUserType(activity, UserType.ANYNOMOUS_TYPE);
        }
        doLoginAction(activity, curUserType, isAutoLogin, callback);
    }



    /**
     * guest login with the device id
     */
    private static synchronized void directLogin(final Activity activity,
                                                 final boolean isAutoLogin,
                                                 final ResultCallback<Map<String, String>> loginCallback) {
        // Each login path writes its own platform tag into the shared UserInformation before the
        // request goes out; this path tags the session as guest.
        UserInformation.getInstance().setThirdPlatform("mac");
        String timestamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        // The GP id from SDKInformation is preferred; when it is empty a device UUID is made and
        // persisted through JPLoginDao, and migrateCodeLogin later reads that stored value back as
        // its own fallback.
        String gpid = SDKInformation.getInstance().getGpid();
        if (StringVerifyUtil.isEmpty(gpid)) {
            gpid = new DeviceUUIDFactory(activity).getDeviceUUID().toString();
            JPLoginDao.getInstance().setGPId(activity, gpid);
        }
        // The same id is sent as both loginId and gpid, and it starts the signed string.
        String loginId = gpid;
        // Signed string order is loginId, gameCode, timestamp, secretKey; for loginId "u1",
        // gameCode "g" and timestamp "1000" it is "u1g1000" followed by the key. Only the MD5 of
        // it is sent, and the key itself is never placed in the bundle.
        String sign = loginId + gameCode + timestamp + secretKey;
        String encryptionSign = MD5Util.getMd5(sign);
        final Bundle requestBundle = new Bundle();
        requestBundle.putString("loginId", loginId);
        requestBundle.putString("timeStamp", timestamp);
        requestBundle.putString("gpid", gpid);
        requestBundle.putString("gameCode", gameCode);
        requestBundle.putString("gameId", gameId);
        requestBundle.putString("sign", encryptionSign);
        RequestEntity httpRequestEntity = new RequestEntity(requestBundle);

        String url = "https://login.example/direct_login";
        // A reply is routed to handleCallbackSuccess tagged as guest; a transport error is
        // reported with kind 2 and the "dirlogin" label, then surfaces as onError 10001.
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject response) {
                handleCallbackSuccess(activity,
                        UserType.ANYNOMOUS_TYPE,
                        response,
                        isAutoLogin,
                        loginCallback);
            }

            @Override
            public void callbackError(String error) {
                // Every failed server request in this class is reported with kind 2, while a
                // failure inside a platform auth SDK is reported with kind 1.
                report(activity.getApplicationContext(), 2, "dirlogin", error);
                loginCallback.onError(10001, error);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity,
                url,
                httpRequestEntity,
                true,
                netCallback);
    }

    /**
     * Facebook login Auth
     * @param activity
     * @param fbLoginBehavior
     */
    private static synchronized void facebookAuth(final Activity activity, final boolean isAutoLogin,
                                                  int fbLoginBehavior,
                                                  final ResultCallback<Map<String,String>> callback) {
        // The Facebook SDK runs first; the server request is only made from onSuccess, using the
        // access token it returns.
        FacebookWrapper.getInstance().facebookLogin(activity,
                false,
                fbLoginBehavior,
                new FacebookWrapper.FBCallback<Bundle>() {
                    @Override
                    public void onSuccess(Bundle result) {
                        String accessToken = result.getString("accessToken");
                        String businessToken = "businessToken";
                        facebookLogin(activity, accessToken, businessToken, isAutoLogin, callback);
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        // An empty SDK error message is replaced with the localized network
                        // notice, so the caller always receives some text.
                        if(StringVerifyUtil.isEmpty(errMsg)){
                            errMsg = activity.getString(ResourceUtils.getStringId(activity, "k1_network_error_notice"));
                        }
                        report(activity.getApplicationContext(), 1, "facebook", errMsg);
                        // An SDK failure reports status 0, while a user cancel reports -1 with a
                        // cancel message, so callers can tell the two apart.
                        callback.onFailure(0, errMsg);
                    }

                    @Override
                    public void onCancel() {
                        String errMsg = activity.getString(ResourceUtils.getStringId(activity, "k1_sdk_cancel_text"));
                        callback.onFailure(-1, errMsg);
                    }
                });
    }

    /**
     * Facebook Login
     * @param activity
     * @param accessToken
     * @param businessToken
     */
    public static synchronized void facebookLogin(final Activity activity, String accessToken,
                                                  String businessToken,
                                                  final boolean isAutoLogin,
                                                  final ResultCallback<Map<String,String>> callback) {
        // Public so a caller already holding a Facebook access token can skip the SDK step; it
        // tags the session as Facebook in UserInformation.
        UserInformation.getInstance().setThirdPlatform("fb");
        String timestamp = CommonUtils.getSystemTimeMillis();
        String facebook_appid = SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().
                getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap()
                .getStringData("SECRETKEY");

        // Signed order is appId, businessToken, accessToken, gameCode, timestamp, secretKey; the
        // server fields carry the same values under the names set below.
        String sign = facebook_appid + businessToken + accessToken + gameCode + timestamp + secretKey;
        String encryptionSign = MD5Util.getMd5(sign);
        final Bundle requestBundle = new Bundle();
        requestBundle.putString("accessToken", accessToken);
        requestBundle.putString("appId", facebook_appid);
        requestBundle.putString("businessToken", businessToken);
        requestBundle.putString("timeStamp", timestamp);
        requestBundle.putString("gameCode", gameCode);
        requestBundle.putString("gameId", gameId);
        requestBundle.putString("sign", encryptionSign);
        RequestEntity httpRequestEntity = new RequestEntity(requestBundle);

        String url = "https://login.example/facebook";
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>(){

            @Override
            public void callbackSuccess(JSONObject response) {
                // Success and error handling match the guest path, apart from the Facebook type
                // tag and the report label.
                handleCallbackSuccess(activity,
                        UserType.FACEBOOK_TYPE,
                        response,
                        isAutoLogin,
                        callback);
            }

            @Override
            public void callbackError(String error) {
                report(activity.getApplicationContext(), 2, "facebook", error);
                callback.onError(10001, error);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity,
                url,
                httpRequestEntity,
                true,
                netCallback);
    }

    /**
     * Google Play Auth
     */
    private static synchronized void googlePlayAuth(final  Activity activity,
                                                    final boolean isAutoLogin,
                                                    final ResultCallback<Map<String, String>> callback) {
        // The server client id comes from the google_play_server_client_id string resource, the
        // same resource platformLogout uses for Google sign-out.
        String server_client_id =
                activity.getString(ResourceUtils.getStringId(activity, "google_play_server_client_id"));
        GPLoginProxy.getInstance().login(
                activity,
                server_client_id,
                new GPLoginProxy.LoginCallback() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        // Both the auth code and the id token are forwarded, and both are part of
                        // the signed string in googlePlayLogin.
                        String authCode = bundle.getString("authCode");
                        String idToken = bundle.getString("idToken");
                        googlePlayLogin(activity, authCode, idToken, isAutoLogin, callback);
                    }

                    @Override
                    public void onFailure(int status, String msg) {
                        report(activity.getApplicationContext(), 1, "google", msg);
                        // The Google SDK status is passed through unchanged as the failure code,
                        // unlike the fixed 0 used on the Facebook and Twitter paths.
                        callback.onFailure(status, msg);
                    }
                }
        );
    }

    /**
     * Google Play Login
     * @param activity
     */
    public static synchronized void googlePlayLogin(final Activity activity,
                                                    final String authCode,
                                                    final String idToken,
                                                    final boolean isAutoLogin,
                                                    final ResultCallback<Map<String,String>> callback) {
        UserInformation.getInstance().setThirdPlatform("google");
        String timestamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        // Signed order is authCode, idToken, gameCode, timestamp, secretKey; the auth code goes
        // out under the field name code.
        String sign = authCode + idToken + gameCode + timestamp + secretKey;
        String encryptionSign = MD5Util.getMd5(sign);
        final Bundle requestBundle = new Bundle();
        requestBundle.putString("code", authCode);
        requestBundle.putString("idToken", idToken);
        requestBundle.putString("timeStamp", timestamp);
        requestBundle.putString("gameCode", gameCode);
        requestBundle.putString("gameId", gameId);
        requestBundle.putString("sign", encryptionSign);
        RequestEntity httpRequestEntity = new RequestEntity(requestBundle);

        String url = "https://login.example/google";
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject response) {
                handleCallbackSuccess(activity,
                        UserType.GOOGLE_TYPE,
                        response,
                        isAutoLogin,
                        callback);
            }

            @Override
            public void callbackError(String error) {
                report(activity.getApplicationContext(), 2, "google", error);
                callback.onError(10001, error);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity,
                url,
                httpRequestEntity,
                true,
                netCallback);
    }

    /**
     * Twitter Auth
     * @param activity
     */
    private static synchronized void twitterAuth(final Activity activity, final boolean isAutoLogin, final ResultCallback<Map<String, String>> callback) {
        // The Twitter SDK returns the session's user id, name, token and secret in a bundle, and
        // all four are handed to twitterLogin.
        TwitterApi.getInstance().login(activity, new TwitterApi.TwitterCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                String userId = result.getString("LOGIN_USERID");
                String userName = result.getString("LOGIN_USERNAME");
                String tokenString = result.getString("LOGIN_TOKEN");
                String secretString = result.getString("LOGIN_SECRET");
                twitterLogin(activity, userId, userName, tokenString, secretString, isAutoLogin, callback);
            }

            @Override
            public void onFailed(String errMsg) {
                report(activity.getApplicationContext(), 1, "twitter", errMsg);
                // A Twitter SDK failure always reaches the caller with status 0 and the SDK's
                // message.
                callback.onFailure(0, errMsg);
            }
        });
    }

    /**
     * Twitter Login
     *
     * @param activity
     */
    public static synchronized void twitterLogin(final Activity activity, String userId, String userName, String tokenString, String secretString, final boolean isAutoLogin, final ResultCallback<Map<String, String>> callback) {
        UserInformation.getInstance().setThirdPlatform("tw");
        String timestamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        // Only the token and secret identify the account in the signed string, followed by
        // gameCode, timestamp and secretKey.
        String sign = tokenString + secretString + gameCode + timestamp + secretKey;
        String encryptionSign = MD5Util.getMd5(sign);
        final Bundle requestBundle = new Bundle();
        requestBundle.putString("timeStamp", timestamp);
        requestBundle.putString("authToken", tokenString);
        requestBundle.putString("authSecret", secretString);
        requestBundle.putString("gameCode", gameCode);
        requestBundle.putString("gameId", gameId);
        requestBundle.putString("sign", encryptionSign);

        RequestEntity httpRequestEntity = new RequestEntity(requestBundle);

        String url = "https://login.example/twitter";
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                handleCallbackSuccess(activity, UserType.TWITTER_TYPE, response, isAutoLogin, callback);
            }

            @Override
            public void callbackError(String error) {
                report(activity.getApplicationContext(), 2, "twitter", error);
                callback.onError(10001, error);
            }

        };
        DoRequestUtil.getInstance().doPostRequest(activity,
                url,
                httpRequestEntity,
                true,
                netCallback);
    }
    /**
     * Migrate code Login process
     * @param mgCode
     * @param pwd
     */
    private static synchronized void migrateCodeLogin(final Activity activity,
                                                     final String mgCode,
                                                     final String pwd,
                                                     final ResultCallback<Map<String, String>> callback
    ) {
        // Migrate-code login has no SDK step; the code and password go straight to the server,
        // tagged as migrate_code.
        UserInformation.getInstance().setThirdPlatform("migrate_code");
        String timestamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        // The GP id falls back to the value directLogin persisted. The same id is both signed and
        // sent as loginId.
        String gpid = SDKInformation.getInstance().getGpid();
        if (StringVerifyUtil.isEmpty(gpid)) {
            gpid = JPLoginDao.getInstance().getGPId(activity);
        }
        // Signed order is code, GP id, gameCode, timestamp, secretKey; the password is sent in the
        // bundle as pw but is not part of the signed string.
        String sign = mgCode + gpid + gameCode + timestamp + secretKey;
        String encryptionSign = MD5Util.getMd5(sign);
        final Bundle requestBundle = new Bundle();
        requestBundle.putString("timeStamp", timestamp);
        requestBundle.putString("code", mgCode);
        requestBundle.putString("pw", pwd);
        requestBundle.putString("loginId", gpid);
        requestBundle.putString("gameCode", gameCode);
        requestBundle.putString("gameId", gameId);
        requestBundle.putString("sign", encryptionSign);

        RequestEntity httpRequestEntity = new RequestEntity(requestBundle);

        String url = "https://login.example/migrate_code";
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>(){

            @Override
            public void callbackSuccess(JSONObject response) {
                // isAutoLogin is always false here, so a rejected code reaches onFailure directly
                // without the auto-login retry branches.
                handleMgCodeLoginCallbackSucc(activity, response, false, callback);
            }

            @Override
            public void callbackError(String error) {
                report(activity.getApplicationContext(), 2, "migrate_code", error);
                callback.onError(10001, error);
            }

        };
        DoRequestUtil.getInstance().doPostRequest(activity,
                url,
                httpRequestEntity,
                true,
                netCallback);
    }


    /**
     * handle Migrate code login
     * @param response
     * @param isAutoLogin
     */
    private static void handleMgCodeLoginCallbackSucc(final Activity activity,
                                                      final JSONObject response,
                                                      final boolean isAutoLogin,
                                                      final ResultCallback<Map<String, String>> callback) {
        // The log line prints "null" when the reply is missing instead of reading fields from it.
        LogHelper.i(TAG, " handleMgCodeLoginCallbackSucc  result = " +
                (response == null ? "null" : String.valueOf(response.optInt("result"))));

        // A successful migrate login (result 1) sets the stored flag that showBindedTips later
        // checks and clears, so the bind prompt can appear once after such a login.
        if (null != response) {
            int result = response.optInt("result");
            if (result == 1) {
                JPLoginDao.getInstance().setMigrateCodeLoginState(activity, true);
            }
        }
        // Both outcomes then go through the shared handler tagged MIGRATE_CODE, so the profile is
        // stored just as for the other login types.
        handleCallbackSuccess(activity, UserType.MIGRATE_CODE, response, isAutoLogin, callback);

    }

    /**
     * handle callback request on success
     * @param userType
     * @param response
     */
    private static void handleCallbackSuccess(final Activity activity,
                                              final UserType userType,
                                              JSONObject response,
                                              final boolean isAutologin,
                                              final ResultCallback<Map<String, String>> callback) {

        // Shared end point for every login reply; result 1 means success, and any other value goes
        // to the failure handling.
        LogHelper.i(TAG, " handleCallbackSuccess userType = " + userType + " result = " +
                (response == null ? "null" : String.valueOf(response.optInt("result"))));

        if (null != response) {
            //parse real result
            int result = response.optInt("result");
            // optString and optJSONObject return an empty string and null for missing keys, so a
            // reply without data reaches the failure branch with a null data object.
            String resultMsg = response.optString("msg");
            JSONObject dataObject = response.optJSONObject("data");

            if (result == 1) {
                // The profile, in-memory user state and bind flags are all written before the
                // success callback runs, so code reacting to onSuccess sees the new account's
                // stored data.
                JPLoginDao.getInstance().updateUserProfileInApps(activity.getApplicationContext(), userType, dataObject);
                JPLoginDao.getInstance().updateUserProfileInMemory(activity.getApplicationContext(), "", "", userType);

                JPLoginDao.getInstance().updateUserBindInfo(activity.getApplicationContext(), userType, dataObject);

                loginSuccessCallback(userType, resultMsg, dataObject, callback);
            } else {
                // The original isAutologin flag travels into the failure path, where it decides
                // whether any retry is tried.
                loginFailedCallback(activity, userType, resultMsg, dataObject, isAutologin, callback);
            }
        }
    }

    /**
     * trigger login success callback
     * @param userType
     * @param msg
     * @param dataObject
     */
    private static void loginSuccessCallback(final UserType userType, final String msg,
                                             final JSONObject dataObject,
                                             final ResultCallback<Map<String,String>> callback) {
        // The map always holds the same seven keys; optString turns missing server fields into
        // empty strings. switchAccountCallback2Game later reads USER_TYPE, UID, GAME_TOKEN and
        // TIMESTAMP from it.
        Map<String, String> params = new HashMap<String, String>();
        String uid = dataObject.optString("UID");
        String timestamp = dataObject.optString("TIMESTAMP");
        String loginAccount = dataObject.optString("LOGIN_ACCOUNT");
        String gameToken = dataObject.optString("GAME_TOKEN");
        String loginToken = dataObject.optString("LOGIN_TOKEN");
        params.put("USER_TYPE", userType.toString());
        params.put("UID", uid);
        params.put("msg", msg);
        params.put("TIMESTAMP", timestamp);
        params.put("LOGIN_ACCOUNT", loginAccount);
        params.put("GAME_TOKEN", gameToken);
        params.put("LOGIN_TOKEN", loginToken);
        // Success is always reported with status 1, the code switchAccountCallback2Game checks
        // for.
        callback.onSuccess(1, params);
    }

    /**
     * failed callback handling
     * @param activity
     * @param userType
     * @param errorMsg
     * @param dataObject
     * @param callback
     */
    private static void loginFailedCallback(final Activity activity, final UserType userType, final String errorMsg,
                                            final JSONObject dataObject,
                                            final boolean isAutoLogin,
                                            final ResultCallback<Map<String,String>> callback) {
        // Non-auto logins, and replies without a data object, fail at once with status 0 and the
        // server message; only auto-logins with data go on to the error-code checks.
        if (!isAutoLogin || null == dataObject) {
            callback.onFailure(0, errorMsg);
            return;
        }
        String error_code = dataObject.optString("ERROR_CODE");

        // Server error code 1 on a third-party login drops to a guest login; for an auto Facebook
        // login this is checked before the Facebook branch, so code 1 never reaches
        // handleFacebookRequestFailed.
        if ("1".equals(error_code) && isThirdPlatLogin(userType)) {
            handleLoginErrorCode1(activity, userType, isAutoLogin, callback);
            return;
        }

        // The remaining codes are handled per platform; for example, an auto Facebook login with
        // ERROR_CODE "190" signs out of Facebook and runs Facebook auth again.
        if (userType == UserType.TWITTER_TYPE) {
            handleTwitterRequestFailed(activity, error_code, errorMsg, isAutoLogin, callback);
            return;
        }
        if (userType == UserType.FACEBOOK_TYPE) {
            handleFacebookRequestFailed(activity, error_code, errorMsg, isAutoLogin, callback);
            return;
        }
        // Guest, Google and any other type end here with status 0 and the server message.
        callback.onFailure(0, errorMsg);
    }

    /**
     * handle login error code = 1
     */
    private static void handleLoginErrorCode1(final Activity activity, final UserType userType, final boolean isAutoLogin,
                                              final ResultCallback<Map<String,String>> callback) {
        // The guest login starts first and takes over the caller's callback; the platform sign-out
        // that follows uses empty handlers, so its result never reaches the caller.
        directLogin(activity, isAutoLogin, callback);
        platformLogout(activity, userType, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> data) {

            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * deal with facebook token expire
     */
    private static void handleFacebookRequestFailed(final Activity activity, String error_code, String errorMsg,
                                                    final boolean isAutoLogin,
                                                    final ResultCallback<Map<String,String>> callback) {
        // Only the expired-token code triggers a retry: sign out of Facebook, then run Facebook
        // auth again with behavior 1 and the same auto flag. A sign-out failure or error is
        // forwarded and no re-auth follows.
        if (FACEBOOK_TOKEN_EXPIRE_CODE.equals(error_code)) {
            platformLogout(activity, UserType.FACEBOOK_TYPE, new ResultCallback<Map<String, String>>() {
                @Override
                public void onSuccess(int code, Map<String, String> data) {
                    // platformLogout reports Facebook success right after logoutByFB returns, so
                    // re-auth starts at once with the same caller callback.
                    facebookAuth(activity, isAutoLogin, 1, callback);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    callback.onFailure(statusCode, errorMsg);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    callback.onError(errorCode, errorMsg);
                }
            });
        } else {
            // Any other Facebook error code fails with status 0 and the server message.
            callback.onFailure(0, errorMsg);
        }
    }

    /**
     * Twitter failed callback
     * @param error_code
     * @param errorMsg
     * @param callback
     */
    private static void handleTwitterRequestFailed(final Activity activity, String error_code, String errorMsg,
                                                   final boolean isAutoLogin,
                                                   final ResultCallback<Map<String,String>> callback) {
        // On the session-expired code the active Twitter session is cleared before auth runs
        // again; this skips platformLogout, whose Twitter case does the same clearing.
        if (TWITTER_SESSION_EXPIRE_CODE.equals(error_code)) {
            TwitterApi.getInstance().clearActiveSession();
            twitterAuth(activity, isAutoLogin, callback);
        } else {
            callback.onFailure(0, errorMsg);
        }
    }

    /**
     * check if possible for auto login
     * @return
     */
    public static boolean canAutoLogin(Context context) {
        // Reads the stored auto-login flag, which clearLoginInfo resets to false on logout.
        return JPLoginDao.getInstance().getAutoLoginFlag(context);
    }


    /****************************************** platform Logout operate ****************************************/
    /**
     * User logout
     */
    public static void logout(Context context, UserType userType, ResultCallback<Map<String,String>> callback) {
        //清空登录态信息
        clearLoginInfo(context);
        //平台退出操作
        platformLogout(context, userType, callback);
    }

    /**
     * 清空登录后存储的相关信息
     * @param context
     */
    private static void clearLoginInfo(Context context) {
        // Both user-information singletons and the stored realtime login data are cleared, and the
        // auto-login flag is reset to false.
        UserInformation.getInstance().resetUserInformation();
        JPUserInformation.getInstance().resetUserInformation();
        JPLoginDao.getInstance().clearRealtimeLoginData(context);
        JPLoginDao.getInstance().setAutoLoginFlag(context, false);
        // Storing NULL_TYPE makes the next doAutoLoginAction fall back to a non-auto guest login.
        JPLoginDao.getInstance().setUserType(context, UserType.NULL_TYPE);
    }

    /**
     * 根据不同平台执行退出平台操作
     * @param context
     * @param userType
     * @param callback
     */
    public static void platformLogout(Context context, UserType userType, ResultCallback<Map<String, String>> callback) {
        // The callback may be null. On success it receives this empty map, and only Google reports
        // its result later from an SDK callback.
        final Map<String, String> map = new HashMap<String, String>();
        switch (userType) {
            case FACEBOOK_TYPE: {
                FacebookWrapper.getInstance().logoutByFB();
                if(callback != null) {
                    callback.onSuccess(1, map);
                }
            }
            break;
            case GOOGLE_TYPE: {
                // The Google case casts the context to Activity, so callers must pass an Activity
                // when the type is Google.
                Activity activity = (Activity) context;
                String server_client_id =
                        activity.getString(ResourceUtils.getStringId(activity, "google_play_server_client_id"));
                GPLoginProxy.getInstance().logout(activity, server_client_id, new GPLoginProxy.LoginCallback() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        if(callback != null) {
                            callback.onSuccess(1, map);
                        }
                    }

                    @Override
                    public void onFailure(int status, String msg) {
                        if (callback != null) {
                            // The SDK status is put in front of the message, so status 7 with
                            // "failed" becomes "[7]failed".
                            String errorMsg = "[" + status + "]" + msg;
                            callback.onFailure(status, errorMsg);
                        }
                    }
                });
            }
            break;
            case TWITTER_TYPE: {
                // Clearing the active Twitter session is the whole sign-out; success is reported
                // right away.
                TwitterApi.getInstance().clearActiveSession();
                if(callback != null) {
                    callback.onSuccess(1, map);
                }
            }
            break;
            // Guest and every type without its own case, such as NULL_TYPE or MIGRATE_CODE, have
            // no platform session, so success is reported at once.
            case ANYNOMOUS_TYPE:
            default: {
                if(callback != null) {
                    callback.onSuccess(1, map);
                }
            }
            break;
        }
    }

    /******************************* switch account **************************************************/
    /**
     * switch account action
     * @param activity
     * @param dataBundle
     */
    public static void switchAccount(final Activity activity, final DataBundle dataBundle, final ResultCallback<Map<String, String>> callback) {
        // The sign-out is for the type named in the bundle, which is also the type
        // doSwitchAccountAction then logs in with. If the sign-out fails, the failure is forwarded
        // and no login is tried.
        UserType userType = UserType.toUserType(dataBundle.getStringData(USERTYPE));
        platformLogout(activity, userType, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> data) {
                doSwitchAccountAction(activity, dataBundle, callback);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * switch account callback to game
     * @param activity
     * @param code
     * @param errorMsg
     * @param login_params
     */
    public static void switchAccountCallback2Game(final Activity activity, int code, String errorMsg, Map<String,String> login_params) {

        // When no switch callback is registered nothing is reported and no welcome dialog is
        // shown.
        BaseCallback switch_callback =
                SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH);
        if (switch_callback!= null) {
            final Map<String, String> callbackParams = new HashMap<String, String>();
            // For code 1, login_params must be the map built by loginSuccessCallback; its
            // GAME_TOKEN is given to the game as sign and its UID as userId.
            if(code == 1) {
                callbackParams.put("userType", login_params.get("USER_TYPE"));
                callbackParams.put("msg", errorMsg);
                callbackParams.put("userId", login_params.get("UID"));
                callbackParams.put("sign", login_params.get("GAME_TOKEN"));
                callbackParams.put("timeStamp", login_params.get("TIMESTAMP"));
                callbackParams.put("device", SDKInformation.getInstance().getDeviceType());
                callbackParams.put("gameCode", SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE"));
                // The channel id comes from the RiverSDK.PublishPlatform meta-data value, and the
                // device and game code come from SDKInformation.
                callbackParams.put("channelId", SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.PublishPlatform"));

                // The game is told first, then the welcome dialog is shown. When the dialog
                // finishes, an activity that is a WebViewActivity is closed, and any other
                // activity is left open.
                switch_callback.onResult(1, callbackParams);
                JPLoginManagerImpl.showWelcomeToast(activity, new WelcomeDialog.FinishCallback() {
                    @Override
                    public void onFinished() {
                        if(activity != null && activity instanceof WebViewActivity) {
                            activity.finish();
                        }
                    }
                });

            }else{
                // Any code other than 1 reaches the game as result 0 with only the message, so the
                // original error code is not passed on.
                callbackParams.put("msg",errorMsg);
                switch_callback.onResult(0, callbackParams);
            }
        }
    }
    /******************************* activity result **************************************************/

    /**
     * onActivityResult
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every activity result is handed to all three SDK wrappers, with no filtering by request
        // code here.
        FacebookWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
        GPLoginProxy.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        TwitterApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /*********************************** Dialog show **********************************************/
    /**
     * show welcome dialog
     */
    public static void showWelcomeToast(Activity activity, WelcomeDialog.FinishCallback finishCallback) {
        // Nothing is shown without a live activity and a finish callback, and in that case the
        // callback is never called.
        if (activity != null && CommonUtils.isValidActivity(activity) && finishCallback != null) {
            // Every "MVFN:" occurrence is removed from the account name before display, so
            // "MVFN:abc" is shown as "abc".
            String loginAccount = UserInformation.getInstance().getLoginAccount().replace("MVFN:", "");
            WelcomeDialog dialog = new WelcomeDialog(activity, finishCallback);
            boolean isHideSDKLogo = SDKInformation.getInstance().
                    getMetaDataBundle().
                    getBoolData("RiverSDK.HideSDKLogo", false);
            dialog.hideLogo(isHideSDKLogo);
            dialog.show(loginAccount);
        }
    }

    /**
     * Same dialog as above, but built without a finish callback, so nothing runs when it closes.
     */
    public static void showWelcomeToast(Activity activity) {
        if (activity != null && CommonUtils.isValidActivity(activity)) {
            String loginAccount = UserInformation.getInstance().getLoginAccount().replace("MVFN:", "");
            WelcomeDialog dialog = new WelcomeDialog(activity);
            boolean isHideSDKLogo = SDKInformation.getInstance().
                    getMetaDataBundle().
                    getBoolData("RiverSDK.HideSDKLogo", false);
            dialog.hideLogo(isHideSDKLogo);
            dialog.show(loginAccount);
        }
    }

    /**
     * show protocol dialog
     */
    public static void showProtocolDialog(Activity activity, OnBtnClickListener listener) {
        // The protocol dialog honours the same RiverSDK.HideSDKLogo meta-data flag as the welcome
        // dialog, defaulting to showing the logo.
        if (activity != null && CommonUtils.isValidActivity(activity)) {
            ProtocolDialog dialog = new ProtocolDialog(activity, listener);
            boolean isHideSDKLogo = SDKInformation.getInstance().
                    getMetaDataBundle().
                    getBoolData("RiverSDK.HideSDKLogo", false);
            dialog.setHideLogo(isHideSDKLogo).show();
        }
    }

    /**
     * prompt a guest without any bound account to bind one after a migrate code login
     * @param activity
     */
    public static void showBindedTips(final Activity activity) {
        // The flag set after a successful migrate-code login is read here; each bind value counts
        // as bound only when it equals "1".
        boolean isFirst = JPLoginDao.getInstance().getMigrateCodeLoginState(activity);
        String bindGooglePlay = JPUserInformation.getInstance().isBindGooglePlay();
        boolean isBindGP = false;
        if ("1".equals(bindGooglePlay)) {
            isBindGP = true;
        }
        String bindFaceBook = JPUserInformation.getInstance().isBindFacebook();
        boolean isBindFB = false;
        if ("1".equals(bindFaceBook)) {
            isBindFB = true;
        }
        String bindTwitter = JPUserInformation.getInstance().isBindTwitter();
        boolean isBindTw = false;
        if ("1".equals(bindTwitter)) {
            isBindTw = true;
        }
        // The prompt needs all four: the migrate flag, a current guest session, no Facebook,
        // Google Play or Twitter binding, and a valid activity. If any is missing the flag stays
        // set for a later call.
        if (isFirst && UserInformation.getInstance().getCurUserType() == UserType.ANYNOMOUS_TYPE &&
                (!isBindFB && !isBindGP && !isBindTw) && CommonUtils.isValidActivity(activity)) {
            String content = activity.getString(ResourceUtils.getStringId(activity, "k1_extend_code_login_notice"));
            String sure_tx = activity.getString(ResourceUtils.getStringId(activity, "k1_extend_code_login_bind_account"));
            String cancel_tx = activity.getString(ResourceUtils.getStringId(activity, "k1_extend_code_login_not_bind_account"));
            MFDialog dialog = new MFDialog(activity);
            dialog.setContent(content).
                    setCanceled(true).
                    setHideLogo(SDKInformation.getInstance().getMetaDataBundle().
                            getBoolData("RiverSDK.HideSDKLogo", false)).
                    setClickListener(sure_tx, cancel_tx, new OnBtnClickListener() {
                @Override
                public void onConfirm() {
                    // Confirming opens the user-center bind page in a web view, and cancelling
                    // does nothing beyond closing the dialog.
                    JPWebViewUtil.openWebView(activity,
                            WebViewUtil.WebType.USERCENTER_BIND,
                            null);
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
            // The flag is cleared as soon as the dialog is shown, so one migrate login prompts at
            // most once.
            JPLoginDao.getInstance().setMigrateCodeLoginState(activity, false);
        }
    }

    /**
     * log in again as guest and report the result as an account switch
     * @param isLogout
     */
    public static void reLogin(final Activity activity, UserType userType, String  isLogout) {
        // Only an isLogout value of "1" does anything. The guest login is non-auto, so server
        // failures report directly, and every outcome is reported to the game as an account
        // switch.
        if ("1".equals(isLogout)) {
            doLoginAction(activity, UserType.ANYNOMOUS_TYPE, false, new ResultCallback<Map<String, String>>() {
                @Override
                public void onSuccess(int statusCode, Map<String, String> data) {
                    String succ_msg = activity.getString(ResourceUtils.getStringId(activity, "k1_sdk_switch_account_success"));
                    // A success passes the login map on, so switchAccountCallback2Game can build
                    // the game's parameters from it.
                    switchAccountCallback2Game(activity, 1, succ_msg, data);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    String fail_msg = activity.getString(ResourceUtils.getStringId(activity, "k1_sdk_switch_account_fail"));
                    // A failure replaces the server text with a localized switch-failed message,
                    // and an error keeps the original message.
                    switchAccountCallback2Game(activity, errorCode, fail_msg, null);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    switchAccountCallback2Game(activity, errorCode, errorMsg, null);
                }
            });
        }

    }

}
