/*
 * Runs the three signed calls of BusinessCallUtil (game verify, third-payment status and role
 * report) against a local SdkServer, and records each callback as one text line such as "success 1
 * {...}". The recorder adds lines to answers, and await takes them out oldest first. Every call
 * must be matched by exactly one await, or later assertions read the wrong line. One test checks
 * accepted answers and the progress dialog; the other breaks the signing key, then the server
 * address, and checks the failure and error codes.
 */
package com.lanrato.riversdk.jp37.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lanrato.riversdk.SdkTestSupport;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.jp37.login.manager.JPLoginManagerImpl;

import example.server.SdkServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The signed server calls of BusinessCallUtil against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BusinessCallUtilTest {
    /**
     * Shared by both tests. It is started once before the first test and stopped after the last,
     * so setThirdPaymentOpen in one test stays set for any test that runs after it.
     */
    private static SdkServer server;
    private final List<String> answers = new ArrayList<>();
    private Activity activity;

    /**
     * Each callback kind writes its own prefix, code and payload, so one string comparison checks
     * which callback ran, with which code and which data.
     */
    private final ResultCallback<Object> recorder = new ResultCallback<Object>() {
        @Override
        public void onSuccess(int code, Object data) {
            answers.add("success " + code + " " + data);
        }

        @Override
        public void onFailure(int code, String msg) {
            answers.add("failure " + code + " " + msg);
        }

        @Override
        public void onError(int code, String msg) {
            answers.add("error " + code + " " + msg);
        }
    };

    /**
     * A raw view of the same recorder, so it can be passed where the calls expect a ResultCallback
     * with a narrower type parameter, such as JSONObject.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private final ResultCallback json = (ResultCallback) recorder;

    @BeforeClass
    public static void startServer() {
        server = SdkServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Blocks through SdkTestSupport.await until a callback has arrived, then removes and returns
     * the oldest line.
     */
    private String await() throws InterruptedException {
        SdkTestSupport.await(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void acceptedCallsAnswerWithTheServersData() throws Exception {
        BusinessCallUtil.requestServerGameVerify(activity, json);
        // The progress dialog is already showing when the call returns, before any answer, and it
        // is dismissed once the answer arrives, as checked below.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals("success 1 {\"version\":\"1.0\"}", await());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        server.setThirdPaymentOpen(true);
        BusinessCallUtil.doGetThirdPaymentStatus(activity, "s1", "p1", "r1", "Role", "10", false, json);
        assertEquals("success 1 {\"isOpen\":\"1\"}", await());

        // The login answer is consumed here so that the next await reads the role report's answer
        // and not the login's.
        JPLoginManagerImpl.doLoginAction(activity, UserType.ANYNOMOUS_TYPE, false, (ResultCallback) recorder);
        assertTrue(await().startsWith("success 1"));
        BusinessCallUtil.reportServerCodeAndRoleInfo(activity, "s1", "r1", "Role", json);
        assertEquals("success 1 {\"gameServerId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Role\"}", await());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void wrongSignFailsAndNoServerIsAnError() throws Exception {
        // With a wrong SECRETKEY the server rejects every call, which reaches onFailure with code
        // 0 and message "sign error". The finally removes the entry so a failed assertion cannot
        // leave it behind for later calls.
        SDKInformation.getInstance().getSdkConfigMap().put("SECRETKEY", "wrong");
        try {
            BusinessCallUtil.requestServerGameVerify(activity, json);
            assertEquals("failure 0 sign error", await());
            BusinessCallUtil.doGetThirdPaymentStatus(activity, "s1", "p1", "r1", "Role", "10", false, json);
            assertEquals("failure 0 sign error", await());
            BusinessCallUtil.reportServerCodeAndRoleInfo(activity, "s1", "r1", "Role", json);
            assertEquals("failure 0 sign error", await());
        } finally {
            SDKInformation.getInstance().getSdkConfigMap().remove("SECRETKEY");
        }

        // Saved so the finally can put the server address back. Until then every call ends in
        // onError with code 10001, and the progress dialog is still dismissed.
        String url = System.getProperty("riversdk.server");
        System.setProperty("riversdk.server", "http://127.0.0.1:1");
        try {
            BusinessCallUtil.requestServerGameVerify(activity, json);
            assertTrue(await().startsWith("error 10001 "));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            BusinessCallUtil.doGetThirdPaymentStatus(activity, "s1", "p1", "r1", "Role", "10", false, json);
            assertTrue(await().startsWith("error 10001 "));
            BusinessCallUtil.reportServerCodeAndRoleInfo(activity, "s1", "r1", "Role", json);
            assertTrue(await().startsWith("error 10001 "));
        } finally {
            System.setProperty("riversdk.server", url);
        }
    }
}
