/*
 * Builds the parameter maps that the SDK's web pages are opened with. Each public map method first
 * builds a destination URL with its query parameters. It then passes that URL to
 * getDirLoginParamsMap, which sets it as the forward target of a signed direct-login parameter set
 * carrying the account's login token. getPrivacyUrl returns the bare destination URL instead.
 * Player data comes from UserInformation, except on the recharge page, which reads server and role
 * from JPPurchaseDao.
 */
package com.lanrato.riversdk.jp37.utils;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.ad.ADPlugin;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.jp37.purchase.dao.JPPurchaseDao;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * @Description 日服SDK页面需要转发的参数
 */
public class JPWebParamsWrapper {

    public static final String TAG = "JPWebParamsWrapper";


    /**
     * The activity is unused; the page gets role and device fields, plus language and country
     * joined by an underscore, so language ja and country JP become ja_JP.
     */
    public static Map<String, Object> getFAQMap(Activity activity) {

        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String language = UserInformation.getInstance().getAppLanguage();
        String country = SDKInformation.getInstance().getCountry();
        String serverId = UserInformation.getInstance().getServerId();
        String roleId = UserInformation.getInstance().getRoleId();
        String roleLevel = UserInformation.getInstance().getRoleLevel();
        String roleName = UserInformation.getInstance().getRoleName();
        String devicePlate = SDKInformation.getInstance().getDeviceType();

        StringBuffer forwardSb = new StringBuffer("https://support.example/");

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("devicePlate", devicePlate);
        paramMap.put("gameId", gameId);
        paramMap.put("serverId", serverId);
        paramMap.put("roleId", roleId);
        paramMap.put("roleName", roleName);
        paramMap.put("roleLevel", roleLevel);
        paramMap.put("language", language + "_" + country);
        paramMap.put("loginAccount", loginAccount);
        paramMap.put("hideSDKLogo", getHideSDKLogo());

        // parseMap2URL builds the forward URL from the base and the map; only the resulting string
        // is used after this.
        String realUrl = WebViewUtil.parseMap2URL(forwardSb.toString(), paramMap);
        paramMap.clear();

        return getDirLoginParamsMap(realUrl);
    }

    public static Map<String, Object> getRechargeMap(Activity activity) {
        PurchaseDao purchaseDao = JPPurchaseDao.getInstance();
        Map<String, Object> paramMap = new HashMap<>();

        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String serverCode = purchaseDao.getServerId(activity);
        String roleId = purchaseDao.getRoleId(activity);
        String roleName = purchaseDao.getRoleName(activity);
        String roleLevel = purchaseDao.getRoleLevel(activity); //角色等级
        String userId = UserInformation.getInstance().getUserId();
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String serverTimestamp = CommonUtils.getSystemTimeMillis();
        // The recharge sign is MD5 of gameCode, serverId, userId and timestamp concatenated in
        // that order, with no secret key; the same timestamp is sent as timeStamp.
        String sign = MD5Util.getMd5(gameCode + serverCode + userId + serverTimestamp);

        StringBuffer forward_sb = new StringBuffer("https://store.example/mobile/paytype");
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("serverId", serverCode);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putString("roleLevel", roleLevel); //角色等级
        bundle.putString("is_login", "1");//需要登录
        bundle.putString("is_sdk", "1");
        bundle.putString("payAgain", "0");
        bundle.putString("hideSDKLogo", getHideSDKLogo());
        bundle.putString("loginAccount", loginAccount);
        bundle.putString("userId", UserInformation.getInstance().getUserId());
        bundle.putString("timeStamp", serverTimestamp);
        bundle.putString("sign", sign);

        RequestEntity requestEntity = new RequestEntity(bundle);
        // The bundle is copied into paramMap through the entries of a RequestEntity, and null
        // values become empty strings before the URL is built.
        Iterator<Map.Entry<String, String>> iterator = requestEntity.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            paramMap.put(key, value == null ? "" : value.toString());
        }

        String realUrl = WebViewUtil.parseMap2URL(forward_sb.toString(), paramMap);
        paramMap.clear();


        return getDirLoginParamsMap(realUrl);
    }

    /**
     * The user centre opens with if_back 1; the bind page and the privacy URL below use 0 and
     * append a route after the shared #/ suffix.
     */
    public static Map<String, Object> getUserCenterMap(Activity activity) {
        String forward_url = getUserCenterForworadUrl("1");

        return getDirLoginParamsMap(forward_url);
    }

    public static Map<String, Object> getUserCenterBindMap(Activity activity) {
        String forward_url = getUserCenterForworadUrl("0");
        // bind is appended after the trailing #/, giving a URL of the form base?query#/bind.
        return getDirLoginParamsMap(forward_url + "bind");
    }

    public static String getPrivacyUrl() {
        String forward_url = getUserCenterForworadUrl("0");
        return forward_url + "item";
    }

    private static String getUserCenterForworadUrl(String if_back) {

        Map<String, Object> paramMap = new HashMap<>();
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String language = UserInformation.getInstance().getAppLanguage();
        String country = SDKInformation.getInstance().getCountry();
        String serverId = UserInformation.getInstance().getServerId();
        String roleId = UserInformation.getInstance().getRoleId();
        String roleName = UserInformation.getInstance().getRoleName();
        String roleLevel = UserInformation.getInstance().getRoleLevel();
        String devicePlate = SDKInformation.getInstance().getDeviceType();
        String loginAccount = UserInformation.getInstance().getLoginAccount();

        // params joins account, game id and server id with asterisks, so A, 100 and 5 give
        // A*100*5.
        String paramsData = loginAccount + "*" + gameId + "*" + serverId;

        StringBuffer forward_sb = new StringBuffer("https://static.example/html/passport.html");

        forward_sb.append("?");

        paramMap.put("devicePlate", devicePlate);
        paramMap.put("gameId", gameId);
        paramMap.put("serverId", serverId);
        paramMap.put("roleId", roleId);
        paramMap.put("roleName", roleName);
        paramMap.put("roleLevel", roleLevel);

        paramMap.put("zone", language);
        paramMap.put("country", country);

        //JP共通字段
        paramMap.put("userName", loginAccount.replace("MVFN:", ""));

        paramMap.put("apps", ADPlugin.getInstance().getApps());
        paramMap.put("gpid", SDKInformation.getInstance().getGpid());
        paramMap.put("if_back", if_back);//1,需要后退箭头，0，不需要
        paramMap.put("hideSDKLogo", getHideSDKLogo());
        paramMap.put("params", paramsData);

        String forward_url = WebViewUtil.parseMap2URL(forward_sb.toString(), paramMap);
        // The #/ suffix goes after the query so that callers can append a route such as bind or
        // item.
        forward_url = forward_url + "#/";
        paramMap.clear();

        return forward_url;
    }

    private static Map<String, Object> getDirLoginParamsMap(String forward_url) {

        Map<String, Object> paramsMap = new HashMap<>();
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String language = UserInformation.getInstance().getAppLanguage();
        String serverId = UserInformation.getInstance().getServerId();

        String timeStamp = CommonUtils.getSystemTimeMillis();

        String account = UserInformation.getInstance().getLoginAccount();
        String token = UserInformation.getInstance().getLoginToken();

        Bundle dirLoginBundle = new Bundle();
        // The sign is MD5 of account, token, gameCode, timestamp and secret key in that order; the
        // token is also sent on its own as loginToken.
        String sign = MD5Util.getMd5(account + token + gameCode + timeStamp + secretKey);
        dirLoginBundle.putString("url", "https://passport.example/login/dirLogin");
        dirLoginBundle.putString("loginName", account);
        dirLoginBundle.putString("loginToken", token);

        dirLoginBundle.putString("sign", sign);
        dirLoginBundle.putString("timeStamp", timeStamp);
        dirLoginBundle.putString("zone", language);
        // forward carries the fully built destination URL, including its own query and any route
        // suffix, as a single value.
        dirLoginBundle.putString("forward", forward_url);
        dirLoginBundle.putString("reviewState", "1");

        dirLoginBundle.putString("serverId", serverId);
        dirLoginBundle.putString("gameId", gameId);
        dirLoginBundle.putString("gameCode", gameCode);

        RequestEntity requestEntity = new RequestEntity(dirLoginBundle);
        Iterator<Map.Entry<String, String>> iterator = requestEntity.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            // As in getRechargeMap, the bundle is flattened through RequestEntity entries, and
            // null values become empty strings.
            paramsMap.put(key, value == null ? "" : value.toString());
        }

        return paramsMap;
    }


    private static String getHideSDKLogo() {
        // Read from the SDK meta-data with a default of false, so pages get 0 and show the logo
        // unless the flag is set to true.
        boolean is_hide = SDKInformation.getInstance().getMetaDataBundle().getBoolData("RiverSDK.HideSDKLogo", false);
        return is_hide ? "1" : "0";
    }

}
