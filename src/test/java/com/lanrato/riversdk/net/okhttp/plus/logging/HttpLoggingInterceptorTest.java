/*
 * Checks what HttpLoggingInterceptor writes to the Android log under the tag RiverSDKOkHttp,
 * reading it back through Robolectric's ShadowLog. The first test sends a real SDK call through
 * BusinessCallUtil and looks for the method, path, headers, form body, status and JSON answer in
 * the log. The second sends one form through a bare OkHttpClient once per Level and compares what
 * each level prints. It also checks that the loginPwd value is left empty, whether the field sits
 * in the middle of the form or last.
 */
package com.lanrato.riversdk.net.okhttp.plus.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanrato.riversdk.SdkTestSupport;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.jp37.utils.BusinessCallUtil;

import example.server.SdkServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** What the SDK's HTTP client logs of a call, by level. */
@RunWith(RobolectricTestRunner.class)
public class HttpLoggingInterceptorTest {
    private static SdkServer server;

    @BeforeClass
    public static void startServer() {
        server = SdkServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Joins the tag's messages one per line and then clears the log, so each call of log sees only
     * what was written since the previous clear.
     */
    private static String log() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RiverSDKOkHttp")) {
            sb.append(item.msg).append('\n');
        }
        ShadowLog.clear();
        return sb.toString();
    }

    @Test
    public void sdkCallIsLoggedWithHeadersBodiesAndStatus() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<JSONObject> answers = new ArrayList<>();
        // Cleared before the call so that lines logged earlier in the run cannot satisfy the
        // checks.
        ShadowLog.clear();
        BusinessCallUtil.requestServerGameVerify(activity, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                answers.add(data);
            }

            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        // Only onSuccess adds to answers, so this waits for an accepted answer before the log is
        // read.
        SdkTestSupport.await(() -> !answers.isEmpty());
        assertEquals(1, answers.size());
        String log = log();
        assertTrue(log, log.contains("Method:POST"));
        assertTrue(log, log.contains("/game_verify"));
        assertTrue(log, log.contains("Content-Type: application/x-www-form-urlencoded"));
        assertTrue(log, log.contains("Host: passport.example"));
        assertTrue(log, log.contains("RequestBody:") && log.contains("gameCode=jp37"));
        assertTrue(log, log.contains("ResponseCode:200"));
        assertTrue(log, log.contains("Content-type: application/json"));
        // The labels are matched exactly as the interceptor prints them, spelling included.
        assertTrue(log, log.contains("ResponeBody:{\"result\":1,\"msg\":\"success\",\"data\":{\"version\":\"1.0\"}}"));
    }

    @Test
    public void levelDecidesWhatIsLoggedAndPasswordsAreBlanked() throws Exception {
        // Built from riversdk.server, the same base address the SDK's calls use, so the bare
        // client reaches the same server.
        String url = System.getProperty("riversdk.server") + "/game_verify";
        FormBody form = new FormBody.Builder().add("a", "1").add("loginPwd", "secret").add("b", "2").build();
        // logs[i] follows Level's declaration order. The checks below read index 0 as logging
        // nothing, 1 as status and body size without headers, 2 as headers without bodies, and 3
        // as bodies too.
        HttpLoggingInterceptor.Level[] levels = HttpLoggingInterceptor.Level.values();
        String[] logs = new String[levels.length];
        for (int i = 0; i < levels.length; i++) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new HttpLoggingInterceptor().setLevel(levels[i])).build();
            ShadowLog.clear();
            // Each call runs synchronously and its response is closed, so the log is complete when
            // log() reads it right after.
            client.newCall(new Request.Builder().url(url).post(form).build()).execute().close();
            logs[i] = log();
        }
        assertEquals("", logs[0]); // NONE
        assertTrue(logs[1], logs[1].contains("ResponseCode:200") && logs[1].contains("-byte body"));
        assertFalse(logs[1], logs[1].contains("Content-Type"));
        assertTrue(logs[2], logs[2].contains("Content-Type") && !logs[2].contains("RequestBody"));
        assertFalse(logs[2], logs[2].contains("ResponeBody"));
        // The form keeps its order and only the loginPwd value is emptied: a=1&loginPwd=secret&b=2
        // is logged as a=1&loginPwd=&b=2.
        assertTrue(logs[3], logs[3].contains("RequestBody:a=1&loginPwd=&b=2"));
        assertFalse(logs[3], logs[3].contains("secret"));

        // With the password last, no following & ends the value, so this checks that the value is
        // also blanked up to the end of the body.
        FormBody passwordLast = new FormBody.Builder().add("a", "1").add("loginPwd", "secret").build();
        ShadowLog.clear();
        new OkHttpClient.Builder().addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                .build().newCall(new Request.Builder().url(url).post(passwordLast).build()).execute().close();
        String last = log();
        assertTrue(last, last.contains("RequestBody:a=1&loginPwd=") && !last.contains("secret"));
    }
}
