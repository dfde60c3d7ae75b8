/*
 * Drives the jp37 SDK end to end under Robolectric against a local SdkServer that is started once
 * for the whole class. It covers app start, first and repeat guest login, login failures, role
 * reports, logout with re-login, and the SDK's dialogs. Every SDKCallback call appends its code
 * and params to two lists that grow together, and the tests wait on those lists growing. The codes
 * seen are 1 for success, 0 for a failure or refusal, and 10001 when there is no network.
 */
package com.lanrato.riversdk.core;

import static com.lanrato.riversdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.jp37.login.dao.JPLoginDao;
import com.lanrato.riversdk.jp37.login.manager.JPLoginManagerImpl;
import com.lanrato.riversdk.jp37.model.JPUserInformation;
import com.lanrato.riversdk.jp37.view.MFDialog;
import com.lanrato.riversdk.jp37.view.WelcomeDialog;
import com.twitter.sdk.android.core.Twitter;

import com.lanrato.riversdk.SdkTestSupport;

import example.server.SdkServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** SDK start and guest login through RiverSDKApi, as UnityTestActivity calls it. */
@RunWith(RobolectricTestRunner.class)
public class RiverSDKLoginTest {
    private static SdkServer server;
    private Application app;
    private Activity activity;
    private RiverSDKApi api;
    /**
     * codes and answers grow in step: index n in both belongs to the n-th callback.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<Map<String, String>> answers = new ArrayList<>();
    private final SDKCallback callback = (code, params) -> {
        codes.add(code);
        answers.add(params);
    };

    @BeforeClass
    public static void startServer() {
        server = SdkServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The SDK's singletons outlive the per-test application: start them over with this one.
        SdkTestSupport.resetSession(app);
        // setup() takes the activity through create, start and resume, so dialogs can be shown on
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // jp37 is the game code that later assertions expect back as gameCode.
        api = new RiverSDKApi("jp37");
    }

    private TextView view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceUtils.getResourceId(app, id));
    }

    private String text(String name) {
        return ResourceUtils.getString(app, name);
    }

    /**
     * Only dialogs still showing count, because ShadowDialog also keeps dialogs that were shown
     * and later dismissed.
     */
    private List<Dialog> shown(Class<?> type) {
        List<Dialog> list = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                list.add(d);
            }
        }
        return list;
    }

    /**
     * Callers must store the agreement first. Without it, the protocol dialog waits for a click
     * and the callback never comes.
     */
    private Map<String, String> login() throws InterruptedException {
        // The index is taken before the call, so the returned answer belongs to this login even
        // when earlier callbacks exist.
        int n = codes.size();
        api.sqSDKAutoLogin(activity, callback);
        await(() -> codes.size() > n);
        return answers.get(n);
    }

    @Test
    public void appStartLoadsConfigTwitterAndStoredBinds() throws Exception {
        // commit rather than apply, so the values are stored synchronously before app.onCreate
        // reads them.
        app.getSharedPreferences("RIVERSDK_JP_LOGIN", Context.MODE_PRIVATE).edit()
                .putString("PREF_IS_BIND_FB", "1").putString("PREF_FB_NAME", "Hanako").commit();
        // Clearing the singleton makes app.onCreate build JPUserInformation anew, so it reads the
        // binds just stored instead of the state setUp gave it.
        ReflectionHelpers.setStaticField(JPUserInformation.class, "instance", null);
        app.onCreate();

        assertEquals("jp37", SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE"));
        assertEquals("googlePlay", SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.PublishPlatform"));
        assertEquals(text("com.twitter.sdk.android.CONSUMER_KEY"), Twitter.getConfig().twitterAuthConfig.getConsumerKey());
        assertEquals(text("com.twitter.sdk.android.CONSUMER_SECRET"), Twitter.getConfig().twitterAuthConfig.getConsumerSecret());
        // Expects the debug flag on, the value TwitterManager.configure takes from
        // RiverSDK.DebugMode.
        assertTrue(Twitter.getConfig().debug);
        assertEquals("1", JPUserInformation.getInstance().isBindFacebook());
        assertEquals("Hanako", JPUserInformation.getInstance().getFbName());
    }

    @Test
    public void firstLoginAgreesProtocolThenGuestLoginAndSecondLoginKeepsAccount() throws Exception {
        // Init answers synchronously: its params are already at index 0 without waiting.
        api.sqSDKInit(activity, callback);
        // gid, pid, ptCode and device reach the game: UnityTestActivityTest.startAndLifecycle
        assertEquals("com.jp.rings", answers.get(0).get("packageName"));

        api.sqSDKAutoLogin(activity, callback);
        // With no stored agreement, the login stops at the protocol dialog, and nothing reaches
        // the callback until a button is clicked.
        Dialog protocol = shown(MFDialog.class).get(0);
        assertEquals(text("k1_sdk_protocol_title"), view(protocol, "tv_title").getText().toString());
        // Confirming dismisses the dialog at once and lets the guest login go to the server, whose
        // answer arrives as the second callback.
        view(protocol, "tv_confirm").performClick();
        assertFalse(protocol.isShowing());
        await(() -> codes.size() == 2);
        // 1 is the success code. A failure comes back as 0, as loginFailuresReachTheGame shows.
        assertEquals(1, (int) codes.get(1));
        Map<String, String> first = answers.get(1);
        assertEquals(UserType.ANYNOMOUS_TYPE, UserType.toUserType(first.get("userType")));
        // The key is passed as the assertion message, so a failure names the empty field.
        for (String key : new String[]{"userId", "sign", "timeStamp"}) {
            assertFalse(key, first.get(key).isEmpty());
        }
        assertEquals("android", first.get("device"));
        assertEquals("jp37", first.get("gameCode"));
        assertEquals("googlePlay", first.get("channelId"));
        // A successful login shows the welcome dialog, with the user id appended to the welcome
        // text.
        Dialog welcome = shown(WelcomeDialog.class).get(0);
        assertEquals(text("k1_sdk_welcome_back_text") + first.get("userId"), view(welcome, "tv_welcome").getText().toString());
        // The guest account is stored as MVFN: followed by the user id.
        assertEquals("MVFN:" + first.get("userId"), UserInformation.getInstance().getLoginAccount());
        assertEquals(UserType.ANYNOMOUS_TYPE.toString(), JPLoginDao.getInstance().getUserType(app));

        // Second login: the agreement is already stored, so no dialog appears and the same user
        // comes back with a fresh sign.
        Map<String, String> second = login();
        assertEquals(1, (int) codes.get(2));
        assertEquals(first.get("userId"), second.get("userId"));
        assertNotEquals(first.get("sign"), second.get("sign"));
        assertTrue(shown(MFDialog.class).isEmpty());
        assertTrue(JPLoginManagerImpl.canAutoLogin(app));
    }

    @Test
    public void loginFailuresReachTheGame() throws Exception {
        api.sqSDKAutoLogin(activity, callback);
        // Declining the protocol answers the game at once with 0 and leaves the agreement unset.
        view(shown(MFDialog.class).get(0), "tv_cancel").performClick();
        assertEquals(0, (int) codes.get(0));
        assertFalse(JPLoginDao.getInstance().getAgreementState(app));

        // The agreement is set directly, so the next login goes to the server without the dialog.
        JPLoginDao.getInstance().setAgreementState(app, true);
        // Whatever code the server returns (here 5), the game gets 0 with the server's message
        // unchanged.
        server.failNext("/direct_login", 5, "account locked");
        assertEquals("account locked", login().get("msg"));
        assertEquals(0, (int) codes.get(1));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the SDK answers 10001 synchronously with the network notice, so
        // no await is needed.
        shadowOf(cm).setActiveNetworkInfo(null);
        api.sqSDKAutoLogin(activity, callback);
        assertEquals(10001, (int) codes.get(2));
        assertEquals(text("k1_network_error_notice"), answers.get(2).get("msg"));
    }

    @Test
    public void roleReportReachesServer() throws Exception {
        // Before any login, the report ends as an unknown account. The result shows only in the
        // log, so the test waits on log lines instead of callbacks.
        api.sqSDKReportServerCode(activity, "s1", "r1", "Taro");
        await(() -> logged("reportServerCode failure: unknown account"));
        JPLoginDao.getInstance().setAgreementState(app, true);
        login();
        api.sqSDKReportServerCode(activity, "s2", "r2", "Jiro");
        await(() -> logged("reportServerCode success"));
    }

    private static boolean logged(String msg) {
        // Matches the whole message exactly, and only under RiverSDKApi's tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(RiverSDKApi.TAG)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void logoutClearsSessionAndReLoginAnswersSwitch() throws Exception {
        JPLoginDao.getInstance().setAgreementState(app, true);
        String userId = login().get("userId");
        final List<Integer> logout = new ArrayList<>();
        // Logout reports synchronously: its code is read right after the call, without awaiting.
        JPLoginManagerImpl.logout(activity, UserType.ANYNOMOUS_TYPE, new ResultCallback<Map<String, String>>() {
            public void onSuccess(int code, Map<String, String> data) {
                logout.add(code);
            }

            public void onFailure(int code, String msg) {
            }

            public void onError(int code, String msg) {
            }
        });
        assertEquals(1, (int) logout.get(0));
        // Logout undoes what a login stored: the account is empty, the stored type becomes
        // NULL_TYPE and auto-login is off.
        assertEquals("", UserInformation.getInstance().getLoginAccount());
        assertEquals(UserType.NULL_TYPE.toString(), JPLoginDao.getInstance().getUserType(app));
        assertFalse(JPLoginManagerImpl.canAutoLogin(app));

        // reLogin answers through the switch-account callback, here the same callback, so its
        // reply lands at index 1 of the shared lists.
        api.sqSDKSetSwitchAccountCallback(callback);
        JPLoginManagerImpl.reLogin(activity, UserType.ANYNOMOUS_TYPE, "1");
        await(() -> codes.size() == 2);
        assertEquals(1, (int) codes.get(1));
        // Re-login as guest returns the same user as the earlier login, with the switch-success
        // message, and turns auto-login back on.
        assertEquals(userId, answers.get(1).get("userId"));
        assertEquals(text("k1_sdk_switch_account_success"), answers.get(1).get("msg"));
        assertTrue(JPLoginManagerImpl.canAutoLogin(app));
    }

    @Test
    public void dialogsShowTextsAndButtonsDoWhatTheySay() throws Exception {
        final List<String> clicks = new ArrayList<>();
        OnBtnClickListener listener = new OnBtnClickListener() {
            public void onConfirm() {
                clicks.add("confirm");
            }

            public void onCancel() {
                clicks.add("cancel");
            }
        };
        // An empty confirm label hides the confirm button and leaves only cancel.
        MFDialog mf = new MFDialog(activity).setTitle("T").setContent("C").setClickListener("", "No", listener);
        mf.show();
        assertEquals("C", view(mf, "tv_content").getText().toString());
        assertEquals(android.view.View.GONE, view(mf, "tv_confirm").getVisibility());
        // Before each of the six title clicks the event is still unreported, and it is reported
        // afterwards, so the sixth click triggers it.
        for (int i = 0; i < 6; i++) {
            assertFalse(RiverDataMonitor.getInstance().hasReportedEvent("upload_ad_params"));
            view(mf, "tv_title").performClick();
        }
        assertTrue(RiverDataMonitor.getInstance().hasReportedEvent("upload_ad_params"));
        // Cancel dismisses the dialog and records cancel in the listener.
        view(mf, "tv_cancel").performClick();
        assertFalse(mf.isShowing());

        JPLoginManagerImpl.showProtocolDialog(activity, listener);
        Dialog protocol = shown(MFDialog.class).get(0);
        assertEquals(text("k1_sdk_agree_protocol"), view(protocol, "tv_confirm").getText().toString());
        assertEquals(text("k1_sdk_disagree_protocol"), view(protocol, "tv_cancel").getText().toString());
        // Opening the protocol page starts WebViewActivity with a URL ending in #/item and leaves
        // the dialog open.
        view(protocol, "btn_protocol").performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("URL").endsWith("#/item"));
        assertTrue(protocol.isShowing());
        // Confirm stores the agreement as well as calling the listener. clicks then holds both
        // dialogs' button presses in click order.
        view(protocol, "tv_confirm").performClick();
        assertTrue(JPLoginDao.getInstance().getAgreementState(app));
        assertEquals("[cancel, confirm]", clicks.toString());

        final List<String> finished = new ArrayList<>();
        WelcomeDialog welcome = new WelcomeDialog(activity, () -> finished.add("done"));
        welcome.show("Taro");
        assertEquals(text("k1_sdk_welcome_back_text") + "Taro", view(welcome, "tv_welcome").getText().toString());
        // The welcome dialog closes itself after a delay. The real sleep, plus idling the looper
        // in 600 ms steps, lets its timer fire before the finish callback is checked.
        Thread.sleep(3200);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            return !finished.isEmpty();
        });
        assertFalse(welcome.isShowing());
    }
}
