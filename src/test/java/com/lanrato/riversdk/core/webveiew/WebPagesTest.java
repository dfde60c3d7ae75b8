/*
 * Opens the SDK's web pages (user center, FAQ) in WebViewActivity and plays the page's sdkCtrl
 * bridge calls, reading each reply from the last JavaScript the WebView evaluated. setUp starts a
 * server, resets the session, accepts the agreement, registers a switch-account callback that
 * collects into switches, and logs in. call builds the JSON argument with a unique reply-function
 * name and invokes the bridge. It then finishes any Google sign-in the call started, waits until
 * that reply function is invoked and parses its argument. The tests check page URLs, copy and
 * close, bind and unbind lists, account switches, the migrated guest's bind tip, and CacheEntry
 * equality.
 */
package com.lanrato.riversdk.core.webveiew;

import static com.lanrato.riversdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.functions.googleplay.login.GoogleActivity;
import com.lanrato.riversdk.jp37.login.dao.JPLoginDao;
import com.lanrato.riversdk.jp37.view.MFDialog;
import com.lanrato.riversdk.jp37.view.WelcomeDialog;

import com.lanrato.riversdk.SdkTestSupport;

import example.server.SdkServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The SDK's web pages and the page's sdkCtrl calls, played as the page's script would make them. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * A callback that ignores show and dismiss, for pages whose view events are not checked.
     */
    private static final ShowViewCallback NO_VIEW_CALLBACK = new ShowViewCallback() {
        public void onViewShow() {
        }

        public void onViewDismiss() {
        }
    };
    private SdkServer server;
    private Application app;
    private Activity game;
    private RiverSDKApi api;
    /**
     * One entry per switch-account callback: its params with the code added as a string.
     */
    private final List<Map<String, String>> switches = new ArrayList<>();
    private final List<Integer> logins = new ArrayList<>();
    /**
     * The counter makes each reply name unique, so a reply left from an earlier call cannot end
     * the wait.
     */
    private int calls;

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.resetSession(app);
        JPLoginDao.getInstance().setAgreementState(app, true);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        api = new RiverSDKApi("jp37");
        api.sqSDKSetSwitchAccountCallback((code, params) -> {
            params.put("code", String.valueOf(code));
            switches.add(params);
        });
        login();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void login() throws InterruptedException {
        // n is the index the new login answer will take; the wait ends once it exists, and that
        // answer must be 1.
        int n = logins.size();
        api.sqSDKAutoLogin(game, (code, params) -> logins.add(code));
        await(() -> logins.size() > n);
        assertEquals(1, (int) logins.get(n));
    }

    private ActivityController<WebViewActivity> open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The intent is taken off the caller's started-activity queue, so each open consumes one.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    private Activity openCenter() {
        api.sqSDKPresentUserCenterView(game, NO_VIEW_CALLBACK);
        return open(game).get();
    }

    private static WebView web(Activity page) {
        // The WebView is the first child of the content view.
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static Uri forward(Activity page) {
        // Every page is loaded through the direct-login URL for the stored login account. The page
        // itself is the forward parameter, which is what this returns.
        Uri url = Uri.parse(shadowOf(web(page)).getLastLoadedUrl());
        assertEquals("https://passport.example/login/dirLogin", url.getScheme() + "://" + url.getHost() + url.getPath());
        assertEquals(UserInformation.getInstance().getLoginAccount(), url.getQueryParameter("loginName"));
        return Uri.parse(url.getQueryParameter("forward"));
    }

    /** Calls sdkCtrl as the page does (JSON plus a fresh reply function); runs Google sign-in if started; returns the reply. */
    private JSONObject call(Activity page, String method, String... keysAndValues) throws Exception {
        WebView web = web(page);
        String callback = "onReply" + (++calls);
        JSONObject json = new JSONObject().put("callback", callback);
        // The varargs alternate key and value, so an odd count throws.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        ((SDKJSMethod) shadowOf(web).getJavascriptInterface("sdkCtrl")).invoke(method, json.toString());
        await(() -> {
            // Some calls, such as binding Google, start GoogleActivity for a result and only reply
            // after it returns. Each poll therefore runs any pending sign-in and hands its result
            // back to the page.
            ShadowActivity.IntentForResult google = shadowOf(page).getNextStartedActivityForResult();
            if (google != null) {
                ShadowActivity done = shadowOf(Robolectric.buildActivity(GoogleActivity.class, google.intent).create().get());
                shadowOf(page).receiveResult(google.intent, done.getResultCode(), done.getResultIntent());
            }
            String js = shadowOf(web).getLastEvaluatedJavascript();
            // Only a script that calls this call's own reply function, such as "onReply3(", ends
            // the wait.
            return js != null && js.startsWith(callback + "(");
        });
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // Strips the "name(" prefix and the closing parenthesis. For "onReply3({...})" this keeps
        // the text from index 9 up to the last character, which is the JSON argument.
        return new JSONObject(js.substring(callback.length() + 1, js.length() - 1));
    }

    /**
     * Returns the state of the given type in bind_info, or null when that type is absent.
     */
    private static String state(JSONObject reply, String type) throws Exception {
        JSONArray list = reply.getJSONObject("data").getJSONArray("bind_info");
        for (int i = 0; i < list.length(); i++) {
            if (type.equals(list.getJSONObject(i).getString("type"))) {
                return list.getJSONObject(i).getString("state");
            }
        }
        return null;
    }

    private String text(String name) {
        return ResourceUtils.getString(app, name);
    }

    @Test
    public void pagesOpenWithDirectLoginUrlsAndPageCallsCopyAndClose() throws Exception {
        // Language 2 comes back as zone=2 on the user-center URL. The reported server and role
        // show up in the user center and the FAQ.
        api.sqSDKSetLocalLanguage(game, 2);
        api.sqSDKReportServerCode(game, "s7", "r7", "Hero");
        List<String> events = new ArrayList<>();
        api.sqSDKPresentUserCenterView(game, new ShowViewCallback() {
            public void onViewShow() {
                events.add("show");
            }

            public void onViewDismiss() {
                events.add("dismiss");
            }
        });
        ActivityController<WebViewActivity> center = open(game);
        Uri fwd = forward(center.get());
        assertEquals("https://static.example/html/passport.html", fwd.getScheme() + "://" + fwd.getHost() + fwd.getPath());
        assertEquals("r7", fwd.getQueryParameter("roleId"));
        assertEquals("Hero", fwd.getQueryParameter("roleName"));
        assertEquals("2", fwd.getQueryParameter("zone"));
        assertEquals("1", fwd.getQueryParameter("if_back"));
        // show fires when the page opens. dismiss only follows once the activity is destroyed, not
        // when closeWebview finishes it.
        assertEquals(List.of("show"), events);

        ((SDKJSMethod) shadowOf(web(center.get())).getJavascriptInterface("sdkCtrl")).invoke("copyFollowerCode", "{\"code\":\"F-123\"}");
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("F-123", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(text("k1_sdk_copy_success"), ShadowToast.getTextOfLatestToast());

        ((SDKJSMethod) shadowOf(web(center.get())).getJavascriptInterface("sdkCtrl")).invoke("closeWebview", "{}");
        assertTrue(center.get().isFinishing());
        center.destroy();
        assertEquals(List.of("show", "dismiss"), events);

        api.sqSDKPresentFAQView(game, NO_VIEW_CALLBACK);
        fwd = forward(open(game).get());
        assertEquals("support.example", fwd.getHost());
        assertEquals("s7", fwd.getQueryParameter("serverId"));
        assertEquals("Hero", fwd.getQueryParameter("roleName"));
    }

    @Test
    public void bindInitBindAndUnbindAnswerThePageWithTheList() throws Exception {
        Activity page = openCenter();
        JSONObject init = call(page, "bindInit");
        assertEquals("1", init.getString("result"));
        assertEquals(text("k1_sdk_init_success"), init.getString("msg"));
        JSONArray list = init.getJSONObject("data").getJSONArray("bind_info");
        // bind_info always lists four types, in the order gp, fb, tw, gc.
        assertEquals(4, list.length());
        for (int i = 0; i < 4; i++) {
            assertEquals(new String[]{"gp", "fb", "tw", "gc"}[i], list.getJSONObject(i).getString("type"));
        }
        // Each type starts unbound, and bindAccount's reply already carries the updated list.
        for (String type : new String[]{"fb", "gp", "tw"}) {
            assertFalse(type, "1".equals(state(init, type)));
            JSONObject bound = call(page, "bindAccount", "type", type);
            assertEquals(type, "1", bound.getString("result"));
            assertEquals(type, "1", state(bound, type));
        }
        JSONObject unbound = call(page, "debindAccount", "type", "fb");
        assertEquals("1", unbound.getString("result"));
        assertEquals("0", state(unbound, "fb"));
        assertEquals("1", state(unbound, "tw"));
        // Unbinding a type that is not in use does not call the switch callback.
        assertTrue(switches.isEmpty());

        // unbinding the type in use: logged in again as guest, and the game hears of a switch
        assertEquals("1", call(page, "switchAccount", "type", "tw").getString("result"));
        switches.clear();
        assertEquals("0", state(call(openCenter(), "debindAccount", "type", "tw"), "tw"));
        await(() -> !switches.isEmpty());
        assertEquals("1", switches.get(0).get("code"));
        assertEquals("ANYNOMOUS_TYPE", switches.get(0).get("userType"));
    }

    @Test
    public void switchAccountTellsTheGameAndClosesThePage() throws Exception {
        String guestId = UserInformation.getInstance().getUserId();
        // The migrate code is issued for the current guest account with password pw1. The extend
        // and pw keys are sent in every case.
        String code = server.issueMigrateCode(UserInformation.getInstance().getLoginAccount(), "pw1");
        String[][] cases = {{"fb", "FACEBOOK_TYPE"}, {"gp", "GOOGLE_TYPE"}, {"tw", "TWITTER_TYPE"}, {"mg", "MIGRATE_CODE"}};
        for (String[] c : cases) {
            switches.clear();
            Activity page = openCenter();
            JSONObject reply = call(page, "switchAccount", "type", c[0], "extend", code, "pw", "pw1");
            assertEquals(c[0], "1", reply.getString("result"));
            assertEquals(4, reply.getJSONObject("data").getJSONArray("bind_info").length());
            assertEquals("1", switches.get(0).get("code"));
            assertEquals(c[1], switches.get(0).get("userType"));
            assertEquals(text("k1_sdk_switch_account_success"), switches.get(0).get("msg"));
            // Only the migrate-code switch lands back on the guest's user id; each platform switch
            // gives another id.
            assertEquals(c[0].equals("mg"), guestId.equals(switches.get(0).get("userId")));
            // Each successful switch shows WelcomeDialog, and the page finishes asynchronously.
            assertTrue(ShadowDialog.getLatestDialog() instanceof WelcomeDialog);
            await(page::isFinishing);
        }

        // the migrated, unbound guest gets the bind tip once; its confirm opens the bind page
        login();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof MFDialog && tip.isShowing());
        assertEquals(text("k1_extend_code_login_notice"), ((TextView) tip.findViewById(ResourceUtils.getResourceId(app, "tv_content"))).getText().toString());
        tip.findViewById(ResourceUtils.getResourceId(app, "tv_confirm")).performClick();
        assertTrue(forward(open(game).get()).toString().endsWith("#/bind"));
        // Clears the recorded dialogs so that the check after the second login only sees dialogs
        // that login created.
        ShadowDialog.reset();
        login();
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || !(latest instanceof MFDialog));
    }

    @Test
    public void cacheEntryWithoutHashComparesWithoutFailing() {
        String url = "https://jp37.example/app.js";
        // An entry with a hash differs from one without, and two entries without a hash compare
        // equal instead of throwing.
        assertFalse(new CacheEntry(url, "h1").equals(new CacheEntry(url)));
        assertTrue(new CacheEntry(url).equals(new CacheEntry(url)));
    }
}
