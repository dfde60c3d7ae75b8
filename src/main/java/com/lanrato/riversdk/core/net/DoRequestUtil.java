/*
 * Singleton around one OkHttpClient: doPostRequest turns the entity into form fields, optionally
 * redirects the URL, optionally shows a blocking progress dialog, and enqueues the call. OkHttp
 * answers on its own thread, so both outcomes go through answer, which moves to the main looper,
 * dismisses the dialog and calls exactly one of callbackSuccess or callbackError.
 */
package com.lanrato.riversdk.core.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.net.okhttp.plus.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * POSTs a RequestEntity as a form and hands the JSON answer back on the main thread.
 * System property riversdk.server (e.g. http://127.0.0.1:8080) replaces each URL's scheme, host
 * and port; the original host is sent as the Host header.
 */
public class DoRequestUtil {

    public static final String TAG = "DoRequestUtil";
    public static final String SERVER_PROPERTY = "riversdk.server";

    private static volatile DoRequestUtil instance;

    private final OkHttpClient mClient;
    /**
     * Bound to the main looper so callbacks and dialog work run on the UI thread whatever thread
     * OkHttp answered on.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private DoRequestUtil() {
        mClient = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                .build();
    }

    public static DoRequestUtil getInstance() {
        if (instance == null) {
            synchronized (DoRequestUtil.class) {
                if (instance == null) {
                    instance = new DoRequestUtil();
                }
            }
        }
        return instance;
    }

    public void doPostRequest(Context context, String url, RequestEntity entity, NetCallback<JSONObject> callback) {
        doPostRequest(context, url, entity, false, callback);
    }

    public void doPostRequest(Context context, String url, RequestEntity entity, boolean showProgress,
                              final NetCallback<JSONObject> callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : entity.entrySet()) {
            // A null value is sent as an empty field rather than left out, so the server always
            // receives every key of the entity.
            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        // HttpUrl.get throws IllegalArgumentException on a malformed url, before any dialog is
        // shown or request made.
        HttpUrl httpUrl = HttpUrl.get(url);
        Request.Builder request = new Request.Builder().post(form.build());
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null) {
            HttpUrl target = HttpUrl.get(server);
            // The Host header keeps the original host: with the property naming an http server on
            // port 8080, an https URL on host A with path /pay goes over http to that server's
            // host and port 8080, path and query unchanged, carrying Host A.
            request.header("Host", httpUrl.host());
            httpUrl = httpUrl.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
        }
        request.url(httpUrl);

        // The dialog must be created and shown on the UI thread with a Context that can host a
        // window, such as an Activity; it cannot be cancelled, so it stays up until answer
        // dismisses it.
        final ProgressDialog progress = showProgress ? new ProgressDialog(context) : null;
        if (progress != null) {
            progress.setCancelable(false);
            progress.show();
        }

        mClient.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogHelper.e(TAG, "request failed: " + e);
                answer(progress, callback, null, "network error: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP status reaches here and the body is parsed regardless, so a body that
                // is not JSON comes back as an error carrying its text.
                String body = response.body().string();
                try {
                    answer(progress, callback, new JSONObject(body), null);
                } catch (JSONException e) {
                    answer(progress, callback, null, "answer is not JSON: " + body);
                }
            }
        });
    }

    private void answer(final ProgressDialog progress, final NetCallback<JSONObject> callback,
                        final JSONObject result, final String errorMsg) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progress != null) {
                    progress.dismiss();
                }
                // A null errorMsg selects success, which is why onResponse passes null only
                // alongside a parsed result.
                if (errorMsg == null) {
                    callback.callbackSuccess(result);
                } else {
                    callback.callbackError(errorMsg);
                }
            }
        });
    }
}
