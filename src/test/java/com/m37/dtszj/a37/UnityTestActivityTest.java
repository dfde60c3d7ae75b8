/*
 * Robolectric tests drive UnityTestActivity inside JapanCustomApplication and check what reaches
 * the game as UnityPlayer messages and what the SDK classes record. Game commands go in through
 * post, as Messages on UnityPlugin.sdkHandler. Answers come back as "SDKManager.Method(args)"
 * strings, which sent splits out. The @Before step resets the static player and message list and
 * builds a fresh activity for each test; withoutPlayer runs it a second time under a system
 * property. Login and purchase run against a local SdkServer that is stopped in finally, and
 * asynchronous results are awaited or polled rather than only idled.
 */
package com.m37.dtszj.a37;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.os.*;
import android.telephony.*;

import com.appsflyer.AppsFlyerLib;
import com.jalderio.mgame.plugin.UnityPlugin;
import com.jalderio.mgame.util.Util;
import com.lanrato.riversdk.SdkTestSupport;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.view.PurchaseActivity;
import com.lanrato.riversdk.jp37.login.dao.JPLoginDao;
import com.lanrato.riversdk.jp37.login.manager.JPLoginManagerImpl;
import com.unity3d.player.UnityPlayer;

import example.server.SdkServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class UnityTestActivityTest {
    private final JapanCustomApplication app = (JapanCustomApplication) RuntimeEnvironment.getApplication();
    private ActivityController<UnityTestActivity> controller;

    @Before
    public void start() {
        // A sticky broadcast reaches a receiver as soon as it registers, so sending it before
        // setup lets the new activity read it at start; level 40 of scale 200 is the 20 expected
        // later in OnBattery(20).
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra("scale", 200));
        // Both are static, so without this reset a player or messages from an earlier test would
        // show up in the next one.
        UnityTestActivity.unityPlayer = null;
        UnityPlayer.messages.clear();
        controller = Robolectric.buildActivity(UnityTestActivity.class).setup();
    }

    /**
     * Wraps a command as a what code plus payload object on the plugin's handler, then idles the
     * main looper so work queued there finishes before the caller asserts.
     */
    private void post(int what, String payload) {
        Message.obtain(UnityPlugin.sdkHandler, what, payload).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits at most 50 × 100 ms, about five seconds, for any entry in the "gcm" preferences, then
     * reports whether one exists; sleeping gives other threads time, which idling the main looper
     * alone would not.
     */
    private boolean pushRegistered() throws InterruptedException {
        for (int i = 0; i < 50 && app.getSharedPreferences("gcm", Context.MODE_PRIVATE).getAll().isEmpty(); i++) {
            Thread.sleep(100);
        }
        return !app.getSharedPreferences("gcm", Context.MODE_PRIVATE).getAll().isEmpty();
    }

    @Test
    public void startAndLifecycle() {
        UnityTestActivity activity = controller.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals("android.permission.RECORD_AUDIO", asked.requestedPermissions[0]);
        // A rationale to show plus a denied result is the case that must bring up the reminder
        // dialog checked next.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked.requestedPermissions[0], true);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Util.GetStringByName("mgame_remind_msg0", activity), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Joining five values with spaces lets one assertion check m_Gid, m_Pid, m_PtCode,
        // m_Device and the app language together.
        assertEquals("jp37 1037 googlePlay android 2", activity.m_Gid + " " + activity.m_Pid + " " + activity.m_PtCode
                + " " + activity.m_Device + " " + UserInformation.getInstance().getAppLanguage());

        shadowOf((TelephonyManager) app.getSystemService("phone")).setSignalStrength(new SignalStrength());
        shadowOf((android.net.ConnectivityManager) app.getSystemService("connectivity")).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // containsAll checks presence only, not order, since the battery message arrives at start
        // and the others after the broadcast.
        assertTrue(UnityPlayer.messages.containsAll(List.of("SDKManager.OnBattery(20)", "SDKManager.OnSignal(0)",
                "SDKManager.OnNetState(none)")));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.pause().stop().restart().resume().pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Each lifecycle callback must log its name under RiverSDKApi in exactly the order driven
        // above, onRestart included.
        assertEquals("onCreate onStart onResume onPause onStop onRestart onStart onResume onPause onStop onDestroy",
                String.join(" ", ShadowLog.getLogsForTag("RiverSDKApi").stream().map(log -> log.msg).toArray(String[]::new)));
    }

    @Test
    public void withoutPlayer() throws Exception {
        // The property only matters while start builds the second activity, so it is cleared right
        // after to keep it out of other tests.
        System.setProperty("unity.noplayer", "true");
        start();
        System.clearProperty("unity.noplayer");
        UnityTestActivity activity = controller.get();
        assertTrue(pushRegistered());
        activity.findViewById(Util.GetIdByName("button_local_push", activity)).performClick();
        Bundle shown = shadowOf((NotificationManager) app.getSystemService("notification")).getAllNotifications().get(0).extras;
        assertEquals("Google Cloud Message message", shown.get("android.title") + " " + shown.get("android.text"));
    }

    @Test
    public void gameCommands() throws Exception {
        // A non-numeric payload such as "five" must leave the earlier "5" in place.
        post(20011, "5");
        post(20011, "five");
        assertEquals("5", UserInformation.getInstance().getAppLanguage());
        // The last event is read because EVENTS is static and still holds events from earlier
        // tests.
        post(30007, "12");
        AppsFlyerLib.Event event = AppsFlyerLib.EVENTS.get(AppsFlyerLib.EVENTS.size() - 1);
        assertEquals("af_level_achieved {af_level=12}", event.name + " " + event.values);
        assertTrue(app.getSharedPreferences("gcm", Context.MODE_PRIVATE).getAll().isEmpty());
        post(30000, null);
        assertTrue(pushRegistered());
    }

    /** What the game received through this method, oldest first. */
    private static List<String> sent(String method) {
        List<String> texts = new ArrayList<>();
        for (String m : UnityPlayer.messages) {
            if (m.startsWith("SDKManager." + method + "(")) {
                // Skips "SDKManager." (11 characters), the method name and "(", then drops the
                // closing ")"; for "SDKManager.OnBattery(20)" with OnBattery that is substring(21,
                // 23), giving "20".
                texts.add(m.substring(method.length() + 12, m.length() - 1));
            }
        }
        return texts;
    }

    @Test
    public void loginSwitchAndPurchaseThroughGameCommands() throws Exception {
        SdkServer server = SdkServer.start();
        try {
            SdkTestSupport.resetSession(app);
            JPLoginDao.getInstance().setAgreementState(app, true);
            post(20000, null);
            SdkTestSupport.await(() -> !sent("OnHwLoginData").isEmpty());
            // The fields are joined by "____"; ten are expected, with the user type first, the
            // user id second, and 1037, jp37 and googlePlay at indexes 7 to 9.
            String[] login = sent("OnHwLoginData").get(0).split("____");
            assertEquals("ANYNOMOUS_TYPE " + UserInformation.getInstance().getUserId() + " 10 1037 jp37 googlePlay",
                    login[0] + " " + login[1] + " " + login.length + " " + login[7] + " " + login[8] + " " + login[9]);

            JPLoginManagerImpl.reLogin(controller.get(), UserType.ANYNOMOUS_TYPE, "1");
            SdkTestSupport.await(() -> !sent("OnCancelLogin").isEmpty());
            // Posting 20002 twice must still give only one OnHwChangeAccount, and it must carry
            // the user id of the first login.
            post(20002, null);
            post(20002, null);
            assertEquals(1, sent("OnHwChangeAccount").size());
            assertEquals(login[1], sent("OnHwChangeAccount").get(0).split("____")[1]);

            ShadowActivity game = shadowOf(controller.get());
            game.clearNextStartedActivities();
            // Eleven "____"-separated fields with %s as the ninth; "ten" there must start nothing,
            // while "10" must start PurchaseActivity.
            String purchase = "o1____gold_100____JPY____s1____Server1____p1____r1____Hero____%s____120____1";
            post(20008, String.format(purchase, "ten"));
            assertNull(game.getNextStartedActivity());
            post(20008, String.format(purchase, "10"));
            // Robolectric records the started intent without launching it, so the test builds
            // PurchaseActivity from that intent itself.
            Robolectric.buildActivity(PurchaseActivity.class, game.getNextStartedActivity()).setup();
            SdkTestSupport.await(() -> "The purchase was not paid".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void dllCopiedOncePerVersion() throws Exception {
        File dll = new File(app.getFilesDir(), "Assembly-CSharp.dll");
        byte[] asset = app.getAssets().open("Assembly-CSharp.bytes").readAllBytes();
        assertArrayEquals(asset, Files.readAllBytes(dll.toPath()));
        // Overwriting the file and running delete-then-copy with the version unchanged must keep
        // "patched", so the copy happens only once per version.
        Files.write(dll.toPath(), "patched".getBytes());
        app.DeleteDllByUpgradeApk();
        app.copyDllFromAssets();
        assertEquals("patched", Files.readString(dll.toPath()));
        // A different stored last version, "0.9", makes the same two calls bring back the asset
        // bytes.
        app.getSharedPreferences("mgame", Context.MODE_PRIVATE).edit().putString("lastversion", "0.9").commit();
        app.DeleteDllByUpgradeApk();
        app.copyDllFromAssets();
        assertArrayEquals(asset, Files.readAllBytes(dll.toPath()));
    }
}
