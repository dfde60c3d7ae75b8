/*
 * Carries out the web page's account actions. Each public method parses the page's JSON argument
 * and takes the name of the JS function to answer from its callback field. For bind, unbind and
 * switch, it maps the type code to a UserType and starts the matching manager call. Every answer
 * is built by buildPlatBindInfo, which snapshots all four platforms from JPUserInformation and
 * wraps them with a result code and message. The page therefore receives the full bind state, not
 * just the platform that changed. Any exception thrown while parsing or starting a request is only
 * logged, so the page gets no answer.
 */
package com.lanrato.riversdk.jp37.presenter;

import android.app.Activity;

import com.facebook.AccessToken;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.presenter.IJSBusinessPresenter;
import com.lanrato.riversdk.jp37.login.manager.JPBindManagerImpl;
import com.lanrato.riversdk.jp37.login.manager.JPLoginManagerImpl;
import com.lanrato.riversdk.jp37.model.BindInfo;
import com.lanrato.riversdk.jp37.model.JPUserInformation;
import com.lanrato.riversdk.jp37.model.JSParams;
import com.lanrato.riversdk.jp37.model.PlatBindInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 日本JavaScript方法处理
 *
 */
public class JPJSPresenter extends IJSBusinessPresenter {
    public static final String TAG = "JPJSPresenter";

    /**
     * Keys read from the page's JSON argument.
     */
    public static final String CALLBACK = "callback";
    public static final String TYPE = "type";
    public static final String PASSWORD = "pw";
    public static final String EXTEND = "extend";
    public static final String CODE = "code";

    /**
     * 初始化绑定信息
     *
     * @param params
     */
    public void bindInit(Activity activity, String params, BusinessCallback callback) {
        LogHelper.i(TAG, "bindInit params = " + params);

        try {
            JSONObject jsonObject = new JSONObject(params);
            // optString returns "" for a missing key, so a payload without callback still proceeds
            // and is answered with an empty function name.
            String callbackFunction = jsonObject.optString(CALLBACK);

            // No network work happens here. The page is answered at once, with result 1, the
            // localized init message and the cached bind state.
            String initMsg = activity.getString(ResourceUtils.getStringId(activity, "k1_sdk_init_success"));
            String jsParams = buildPlatBindInfo(1, initMsg);
            LogHelper.d(TAG, "bindInit callback js params = " + jsParams);

            callback.onFinished(callbackFunction, jsParams);
        } catch (Exception e) {
            LogHelper.e(TAG, "bindInit Exception = " + e);
        }
    }

    /**
     * 构建BindInfo信息
     * @param result
     * @param msg
     * @return
     */
    private String buildPlatBindInfo(int result, String msg) {
        // Entries are always added in the order gp, fb, tw, gc. The first three read their flag
        // and nickname from JPUserInformation, which may fall back to the DAO. GameCenter always
        // carries two empty strings.
        List<PlatBindInfo> bindPlats = new ArrayList<>();

        PlatBindInfo gp_bind_info = new PlatBindInfo(
                BindInfo.GOOGLEPLAY,
                JPUserInformation.getInstance().isBindGooglePlay(),
                JPUserInformation.getInstance().getGpName()
        );
        bindPlats.add(gp_bind_info);

        PlatBindInfo fb_bind_info = new PlatBindInfo(
                BindInfo.FACEBOOK,
                JPUserInformation.getInstance().isBindFacebook(),
                JPUserInformation.getInstance().getFbName()
        );
        bindPlats.add(fb_bind_info);

        PlatBindInfo tw_bind_info = new PlatBindInfo(
                BindInfo.TWITTER,
                JPUserInformation.getInstance().isBindTwitter(),
                JPUserInformation.getInstance().getTwName()
        );
        bindPlats.add(tw_bind_info);

        PlatBindInfo gc_bind_info = new PlatBindInfo(
                BindInfo.GAMECENTER,
                "",
                ""
        );
        bindPlats.add(gc_bind_info);

        BindInfo bindInfo = new BindInfo();
        bindInfo.setBind_info(bindPlats);

        JSParams jsParams = new JSParams();
        jsParams.setData(bindInfo);
        jsParams.setMsg(msg);
        // The result code is stored as text, for example 1 becomes "1" and a failure status of -2
        // becomes "-2".
        jsParams.setResult(String.valueOf(result));

        // Gson serializes by field name, so the list appears under BindInfo's bind_info key.
        Gson gson = new Gson();
        return gson.toJson(jsParams);
    }

    /**
     * 绑定
     *
     * @param activity
     * @param params
     * @param callback
     */
    public void bindAccount(Activity activity, String params, BusinessCallback callback) {
        LogHelper.i(TAG, "bindAccount params = " + params);

        try {
            JSONObject jsonObject = new JSONObject(params);
            String callbackFunction = jsonObject.optString(CALLBACK);
            // A missing or unknown type reaches toUserType and becomes NULL_TYPE; the bind request
            // is still made.
            String type = jsonObject.optString(TYPE);

            requestBindAccount(activity, type, callbackFunction, callback);
        } catch (Exception e) {
            LogHelper.e(TAG, "bindAccount Exception = " + e);
        }
    }

    /**
     * The snapshot is read from JPUserInformation when the manager calls back, so it reflects
     * whatever has been stored there by then.
     */
    private void requestBindAccount(final Activity activity, final String type,
                                    final String callbackFunction, final BusinessCallback callback) {
        UserType userType = toUserType(type);
        JPBindManagerImpl.bindPlatform(activity, userType, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> params) {
                // The success message comes from the manager's map; if the map has no msg entry,
                // null is passed on as the message.
                String msg = params.get("msg");
                String jsParams = buildPlatBindInfo(1, msg);
                LogHelper.e(TAG, "bindPlat jsParams = " + jsParams);

                callback.onFinished(callbackFunction, jsParams);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // Failure and error both pass the manager's status code and message through
                // unchanged, alongside the current bind state.
                String jsParams = buildPlatBindInfo(statusCode, errorMsg);

                callback.onFinished(callbackFunction, jsParams);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                String jsParams = buildPlatBindInfo(statusCode, errorMsg);

                callback.onFinished(callbackFunction, jsParams);
            }
        });
    }

    /**
     * 解绑
     *
     * @param activity
     * @param params
     * @param callback
     */
    public void unbindAccount(Activity activity, String params, BusinessCallback callback) {
        LogHelper.i(TAG, "debindAccount params = " + params);

        try {
            JSONObject jsonObject = new JSONObject(params);
            String callbackFunction = jsonObject.optString(CALLBACK);
            String type = jsonObject.optString(TYPE);

            requestUnbindAccount(activity, type, callbackFunction, callback);
        } catch (Exception e) {
            LogHelper.e(TAG, "debindAccount Exception = " + e);
        }
    }

    /**
     * unBindType is final because reLogin needs it again inside the callback.
     */
    private void requestUnbindAccount(final Activity activity, final String unBindType,
                                      final String callbackFunction, final BusinessCallback callback) {
        UserType userType = toUserType(unBindType);

        JPBindManagerImpl.unBindPlatform(activity, userType, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> params) {
                String msg = params.get("msg");
                String jsParams = buildPlatBindInfo(1, msg);

                // The page is answered first, with the post-unbind state. reLogin then runs with
                // the unbound type and the manager's ISLOGOUT value.
                callback.onFinished(callbackFunction, jsParams);

                JPLoginManagerImpl.reLogin(activity, toUserType(unBindType), params.get("ISLOGOUT"));
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                String jsParams = buildPlatBindInfo(statusCode, errorMsg);

                callback.onFinished(callbackFunction, jsParams);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                String jsParams = buildPlatBindInfo(statusCode, errorMsg);

                callback.onFinished(callbackFunction, jsParams);
            }
        });
    }


    /**
     * 切换账号
     *
     * @param activity
     * @param params
     * @param callback
     */
    public void switchAccount(Activity activity, String params, BusinessCallback callback) {
        LogHelper.i(TAG, "switchAccount params = " + params);

        try {
            JSONObject jsonObject = new JSONObject(params);
            String callbackFunction = jsonObject.optString(CALLBACK);
            String type = jsonObject.optString(TYPE);
            // extend carries the migrate code and pw its password. Both are "" when absent and are
            // sent whatever the type is.
            String extend = jsonObject.optString(EXTEND);
            String pwd = jsonObject.optString(PASSWORD);

            requestSwitchAccount(activity, type, extend,pwd, callbackFunction, callback);
        } catch (Exception e) {
            LogHelper.e(TAG, "reward Exception = " + e);
        }
    }

    private void requestSwitchAccount(final Activity activity, final String type, final String extend,String pwd,
                                      final String callbackFunction, final BusinessCallback callback) {
        UserType userType = toUserType(type);
        // Facebook login behavior defaults to 1 and becomes 2 only when switching to Facebook
        // while the Facebook SDK already holds an access token. For example, "fb" with a current
        // token gives 2, while "gp" gives 1 regardless of any token.
        int fbLoginBehaivor = 1;
        if (UserType.FACEBOOK_TYPE == userType && null != AccessToken.getCurrentAccessToken()) {
             fbLoginBehaivor = 2;
        }

        DataBundle dataBundle = new DataBundle();
        // The type travels as userType.toString(), so an unknown code is sent as NULL_TYPE's
        // string.
        dataBundle.putStringData("USERTYPE", userType.toString());
        dataBundle.putIntData("FB_LOGINBEHAVIOR", fbLoginBehaivor);
        dataBundle.putStringData("MIGRATE_CODE", extend);
        dataBundle.putStringData("MIGRATE_CODE_PWD", pwd);

        JPLoginManagerImpl.switchAccount(activity, dataBundle, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> params) {
                String msg = params.get("msg");
                String jsParams = buildPlatBindInfo(1, msg);
                // The page is answered before the game is told about the switch.
                callback.onFinished(callbackFunction, jsParams);

                // The game is then notified with result 1, the localized switch-success message
                // and the manager's full params map.
                String succ_msg = activity.getString(ResourceUtils.getStringId(activity, "k1_sdk_switch_account_success"));

                // 切换成功
                JPLoginManagerImpl.switchAccountCallback2Game(activity, 1, succ_msg, params);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                String jsParams = buildPlatBindInfo(statusCode, errorMsg);
                callback.onFinished(callbackFunction, jsParams);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                String jsParams = buildPlatBindInfo(statusCode, errorMsg);
                callback.onFinished(callbackFunction, jsParams);
            }
        });
    }

    /**
     * 复制用户码
     * @param activity
     * @param params
     */
    public void copyFollowerCode(Activity activity, String params) {
        LogHelper.i(TAG, "copyFollowerCode params = " + params);

        try {
            JSONObject jsonObject = new JSONObject(params);
            // A missing code yields "", which is still copied, and the success toast still shows.
            String code = jsonObject.optString(CODE);

            CommonUtils.copy2Clipboard(activity, code);
            ToastUtil.toastByResName(activity, "k1_sdk_copy_success");
        } catch (Exception e) {
            LogHelper.e(TAG, "copyFollowerCode Exception = " + e);
        }
    }

    /**
     * Only gp, fb, tw and mg map to a platform; "am", "gc", "" and anything else give NULL_TYPE.
     * Because equals is called on the constant, a null type also gives NULL_TYPE rather than
     * throwing.
     */
    private UserType toUserType(String type) {
        UserType userType = UserType.NULL_TYPE;
        if (BindInfo.FACEBOOK.equals(type)) {
            userType = UserType.FACEBOOK_TYPE;
        } else if (BindInfo.TWITTER.equals(type)) {
            userType = UserType.TWITTER_TYPE;
        } else if (BindInfo.GOOGLEPLAY.equals(type)) {
            userType = UserType.GOOGLE_TYPE;
        } else if (BindInfo.MIGRATE_CODE.equals(type)) {
            userType = UserType.MIGRATE_CODE;
        }

        return userType;
    }
}
