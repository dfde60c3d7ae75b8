/*
 * Decides when to show an in-game review dialog, driven by a config that is fetched from the
 * server and kept in SharedPreferences. getSDKReviewConfig posts a request and stores the returned
 * data string through setLocalConfig; getReviewConfig then lazily parses that stored JSON into the
 * reviewConfig cache. checkShowReviewDialog shows the dialog when an event name has not been
 * recorded by logEventbyShow, no dialog is marked as showing, and isNeedShow finds the event value
 * at or above the configured threshold. showStatus is set after a dialog is shown and cleared only
 * by removeLocalConfig. reportReviewDialogShow posts a display event back to the server.
 */
package com.lanrato.riversdk.core.review;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SpHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResponseCallback;
import com.lanrato.riversdk.core.constant.ApiConstants;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkConfig;
import com.lanrato.riversdk.core.model.SessionManager;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.review.view.DialogParams;
import com.lanrato.riversdk.core.review.view.GameReviewDialog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReviewManager {
    public static final String TAG = GameReviewManager.class.getSimpleName();
    /**
     * Preference file holding the config string under PREF_REVIEW_CONFIG, plus one boolean per
     * recorded event name.
     */
    private static final String RIVERSDK_REVIEW_SP_STORAGE = "RIVERSDK_REVIEW_SP_STORAGE";
    /**
     * volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile GameReviewManager instance;
    private boolean showStatus = false;
    private ReviewDialogListener mListener;

    /**
     * null means the config is not loaded yet or has been invalidated; getReviewConfig reloads it
     * from preferences on the next call.
     */
    private ReviewContent reviewConfig;

    private GameReviewManager(){

    }

    public static GameReviewManager getInstance(){
        if(instance == null){
            synchronized (GameReviewManager.class){
                if(instance == null){
                    instance = new GameReviewManager();
                }
            }
        }
        return instance;
    }

    private void setShowStatus(boolean status){
        this.showStatus = status;
    }

    /**
     * Keys are counted in iteration order across the top level and then showInfo. An empty value
     * is rejected only for running counts 1 to 6 at the top level and up to 14 in total. For
     * example, with 5 top-level keys, showInfo keys take counts 6 onward, so only its first 9 are
     * checked. Any JSON parse error, or a missing showInfo object, returns false.
     */
    public Boolean checkIsVaild(String config){
        try {
            JSONObject jsonObject = new JSONObject(config);
            Iterator<String> keys = jsonObject.keys();
            int i = 0;
            while (keys.hasNext()) {
                i ++;
                if(TextUtils.isEmpty(jsonObject.getString(keys.next())) && i < 7 ){
                    return false;
                }
            }
            JSONObject showInfo = jsonObject.getJSONObject("showInfo");
            keys = showInfo.keys();
            while (keys.hasNext()){
                i ++;
                if(TextUtils.isEmpty(showInfo.getString(keys.next())) && i < 15 ){
                    return false;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * Synchronized, so two concurrent calls cannot both pass isShowing and open two dialogs.
     * getReviewConfig must run before isNeedShow, because isNeedShow reads the reviewConfig field
     * directly and returns false while it is still null.
     */
    public synchronized void checkShowReviewDialog(Activity mActivity,String eventName,String eventValue) {
        if (mActivity != null) {
            Context applicationContext = mActivity.getApplicationContext();
            boolean isRecord = GameReviewManager.getInstance().isRecord(applicationContext, eventName);
            if (!isRecord) {
                ReviewContent reviewContent = getReviewConfig(applicationContext);
                Boolean isNeedShowDialog = reviewContent != null && !isShowing() && isNeedShow(eventName, eventValue);
                if(!isNeedShowDialog){
                    return;
                }else if(reviewContent == null || reviewContent.getShowInfo() == null){
                    return;
                }else {
                    // The dialog receives the configured threshold, not the eventValue the caller
                    // passed in.
                    DialogParams params = new DialogParams(reviewContent, reviewContent.getShowInfo(), eventName, reviewContent.getEventValue());
                    GameReviewDialog reviewDialog = new GameReviewDialog(mActivity, params);
                    reviewDialog.show();
                    // Stays true after the dialog closes, so later calls show nothing until
                    // removeLocalConfig resets it.
                    GameReviewManager.getInstance().setShowStatus(true);
                }
            }
        }
    }

    public boolean getEventRecord(Context context, String eventName) {
        // Returns false for an event name that was never recorded.
        return SpHelper.getBoolean(context,RIVERSDK_REVIEW_SP_STORAGE,eventName,false);
    }

    /**
     * 读取本地服务器事件设定
     *
     * @param context 上下文
     * @return 返回本地储存的设定
     */
    public String getLocalConfig(Context context) {
        // Returns an empty string when no config has been stored.
        return SpHelper.getString(context,RIVERSDK_REVIEW_SP_STORAGE,"PREF_REVIEW_CONFIG","");
    }

    /**
     * 获得本地服务器事件设定
     * @return 服务器设定
     */
    public ReviewContent getReviewConfig(Context context) {
        if(reviewConfig == null){
            String localConfig = getLocalConfig(context);
            try {
                // A parse exception is caught and leaves reviewConfig null, so the next call tries
                // the stored string again.
                reviewConfig = GsonUtils.getInstance().fromJson(localConfig, ReviewContent.class);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return reviewConfig;
    }

    public ReviewDialogListener getReviewDialogListener(){
        return mListener;
    }

    /**
     * Fire-and-forget: the result arrives later through the callback, and the session values are
     * read at call time.
     */
    public void getSDKReviewConfig(Activity activity) {
        Context context = activity.getApplicationContext();
        LogHelper.i(TAG, "requestReviewConfig");
        // 获取数据
        String productId = SdkConfig.getInstance().getSpConfig().getStringData("PRODUCTID");
        String loginAccount = SessionManager.getInstance().getLoginAccount();
        String userId = SessionManager.getInstance().getUserId();

        Bundle header = new Bundle();
        header.putString("userId", userId);
        header.putString("gameId", productId);
        header.putString("devicePlate", "android");
        header.putString("loginAccount", loginAccount);

        RequestEntity requestEntity = RequestEntity.obtain(header);
        String baseUrl = ApiConstants.baseUrl;
        String requestUrl = "appScore/basic";

        String requestUrlApi = baseUrl + requestUrl;

        ResponseCallback<JSONObject> responseCallback = new ResponseCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.w(TAG, "requestReviewConfig callbackSuccess result:" + StringUtils.toJsonString(response));
                // A null response changes nothing. When result is 1, the raw data string is stored
                // without being checked, and the next read loads it in place of the cached one. Any
                // other result clears the cache, the show flag and the stored config.
                if (response != null) {
                    // optInt gives 0 when result is missing, which falls into the clearing branch;
                    // a result of 1 with no data stores an empty string.
                    int opResult = response.optInt("result");
                    String data = response.optString("data");
                    if (opResult == 1) {
                        GameReviewManager.this.setLocalConfig(context, data);
                    } else {
                        GameReviewManager.this.removeLocalConfig(context);
                        LogHelper.i(TAG, "get Review Config Success,But inVaild! remove config!");
                    }
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                // 数据上报
                RiverDataMonitor.getInstance().trackNetErrorEvent("custom_net_error", "app_score_config", "{}", errorMsg);
                LogHelper.e(TAG, "requestSDKConfig error :" + errorMsg);
            }
        };

        // 正式发起请求
        HttpClient.getInstance().post(context, requestUrlApi, requestEntity, false, responseCallback);
    }

    /**
     * 判断是否需要显示弹框
     *
     * @param eventName 事件名
     * @param eventValue 事件值
     * @return true 是 false 否
     */
    public Boolean isNeedShow(String eventName, String eventValue) {
        // Example: config eventName "level" with eventValue "10"; ("LEVEL", "12") gives true since
        // names ignore case and 12 >= 10; ("level", "abc") throws NumberFormatException, which is
        // caught and leaves false. A null config name is caught the same way, and an empty config
        // value accepts any value.
        Boolean flag = false;
        if (reviewConfig != null) {
            try {
                String cfgEventName = reviewConfig.getEventName();
                String cfgEventValue = reviewConfig.getEventValue();
                if (cfgEventName.equalsIgnoreCase(eventName)) {
                    if(StringUtils.isNotEmpty(cfgEventValue)){
                        int condition = Integer.valueOf(cfgEventValue);
                        int arrivedEventCount=Integer.valueOf(eventValue);
                        flag = arrivedEventCount >= condition;
                    }else{
                        flag = true;// 没有value 状况下
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    public boolean isRecord(Context context, String eventName) {
        // Same result as getEventRecord, reached through the singleton.
        return GameReviewManager.getInstance().getEventRecord(context, eventName);
    }

    public boolean isShowing() {
        return showStatus;
    }

    /**
     * Writes true permanently, so checkShowReviewDialog skips this event name from then on; no
     * method in this class clears it.
     */
    public void logEventbyShow(Context context, String eventName) {
        SpHelper.putBoolean(context,RIVERSDK_REVIEW_SP_STORAGE, eventName,true);
    }

    /**
     * 删除本地服务器事件设定
     *
     * @param context 上下文
     */
    public void removeLocalConfig(Context context) {
        // Resets both the cache and the show flag along with the stored string, so a later valid
        // config can show a dialog again.
        reviewConfig = null;
        GameReviewManager.getInstance().setShowStatus(false);
        SpHelper.remove(context,RIVERSDK_REVIEW_SP_STORAGE,"PREF_REVIEW_CONFIG");
    }

    /**
     * 上报评分弹窗展示事件
     * @param activity 当前Activity
     */
    public void reportReviewDialogShow(Activity activity,String eventName,String eventValue) {
        Context context = activity.getApplicationContext();
        LogHelper.i(TAG, "reportReviewDialogShow");
        // 获取数据
        String productId = SdkConfig.getInstance().getSpConfig().getStringData("PRODUCTID");
        String loginAccount = SessionManager.getInstance().getLoginAccount();
        String userId = SessionManager.getInstance().getUserId();

        Bundle header = new Bundle();
        header.putString("userId", userId);
        header.putString("gameId", productId);
        header.putString("devicePlate", "android");
        header.putString("loginAccount", loginAccount);
        header.putString("eventName", eventName);
        header.putString("eventValue", eventValue);

        RequestEntity requestEntity = RequestEntity.obtain(header);
        String baseUrl = ApiConstants.baseUrl;
        String requestUrl = "appScore/collectData";

        String requestUrlApi = baseUrl + requestUrl;

        ResponseCallback<JSONObject> responseCallback = new ResponseCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.w(TAG, "requestReviewConfig callbackSuccess result:" + (response==null?"null":response.toString()));
                if (response != null) {
                    int opResult = response.optInt("result");
                    if (opResult != 1) {
                        LogHelper.i(TAG, "get Review Config Success,But inVaild!");
                    }
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e(TAG, "requestSDKConfig error :" + errorMsg);
            }
        };

        // 正式发起请求
        HttpClient.getInstance().post(context, requestUrlApi, requestEntity, false, responseCallback);
    }

    /**
     * 设置本地服务器配置
     *
     * @param context 上下文
     * @param data    服务器回传参数
     */
    public void setLocalConfig(Context context, String data) {
        // The cache is dropped so the next getReviewConfig parses the new data; showStatus is left
        // unchanged.
        reviewConfig = null;
        SpHelper.putString(context,RIVERSDK_REVIEW_SP_STORAGE,"PREF_REVIEW_CONFIG",data);
    }

    /**
     * Holds one listener; a new call replaces the previous one, and null clears it.
     */
    public void setReviewDialogListener(ReviewDialogListener listener){
        mListener = listener;
    }

    public interface ReviewDialogListener{

        void openBrowserWithSession(Activity activity, String url);
    }

}
