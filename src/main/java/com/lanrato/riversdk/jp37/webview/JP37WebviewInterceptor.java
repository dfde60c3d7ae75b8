/*
 * Fetches the list of web resources to preload and applies it to the WebView cache.
 * getStaticResourceList requests the list and passes errors and failures straight to the callback.
 * On success, handleSuccessResult parses the JSON into CacheEntryData with Gson. When preload is
 * 1, it registers a tracking interceptor for the listed URLs, stores the HTML list and saves the
 * data through WebViewCacheManager; otherwise it closes interception. In both cases the parsed
 * data is returned with success code 1.
 */
package com.lanrato.riversdk.jp37.webview;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheManager;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.core.webveiew.utils.WebViewNetwork;
import com.google.gson.Gson;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class JP37WebviewInterceptor extends WebViewCacheInterceptor {

    public JP37WebviewInterceptor(InterceptorConfig mInterceptorConfig){
        super(mInterceptorConfig);
    }

    @Override
    public void getStaticResourceList(final ResultCallback<CacheEntryData> callback) {
        // mContext comes from the base interceptor and is also the context used when saving the
        // parsed data.
        WebViewNetwork.request(mContext, "https://eventsapi.example/webview_op/pull", new ResultCallback<JSONObject>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }

            @Override
            public void onFailure(int failureCode, String failureMsg) {
                callback.onFailure(failureCode, failureMsg);
            }

            @Override
            public void onSuccess(int successCode, JSONObject data) {
                handleSuccessResult(mContext, data, callback);
            }
        });
    }

    private void handleSuccessResult(Context context, JSONObject data, final ResultCallback<CacheEntryData> callback){
        Gson gson = GsonUtils.getGson();
        try {
            final CacheEntryData entryData = gson.fromJson(data.toString(), CacheEntryData.class);
            final List<String> htmls = entryData.getHtmls();
            // Any preload value other than 1 turns interception off.
            if (entryData.getPreload() == 1) {
                RiverDataMonitor.getInstance().addTrackNetworkInterceptor(new TrackNetworkInterceptor() {
                    @Override
                    public boolean intercept(String url) {
                        if (htmls != null) {
                            for (String str : htmls){
                                if (str.contains(url)){
                                    return true;
                                }
                            }
                        }
                        if(entryData.getLists() != null){
                            List<CacheEntry> lists= entryData.getLists();
                            for (CacheEntry entry : lists){
                                if (entry.getUrl().contains(url)){
                                    return true;
                                }
                            }
                        }
                        return false;
                    }
                });
                // The HTML list is set and the data saved before the callback fires, so the caller
                // sees a cache already updated.
                setHtmlList(htmls);
                WebViewCacheManager.getInstance().save(context, entryData);
                callback.onSuccess(1, entryData);
            } else {
                closeIntercept();
                LogHelper.i(TAG, "the preload feature is cloesd.");
                callback.onSuccess(1, entryData);
            }
        } catch (Exception e){
            callback.onError(0, e.toString());
        }
    }
}
