/*
 * Drives RiverDataMonitor under Robolectric against one SdkServer shared by the whole class, and
 * checks what lands in the AppsFlyerLib and FirebaseAnalytics event lists. setUp rebinds the
 * monitor singleton to each test's application, clears the user and both event lists, and empties
 * the remote-config condition key, so counts start at zero. The af and fb helpers read those
 * shared lists. play advances the main looper and then drains the monitor's play-time thread, so
 * timed reports are in place before a test asserts on them. The tests cover SDK API calls,
 * foreground and background play time, remote-config conditions, dollar events, network
 * interceptors and view clicks.
 */
package com.lanrato.riversdk.core.monitor;

import static com.lanrato.riversdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.Button;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.jp37.login.dao.JPLoginDao;

import example.server.SdkServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** The data monitor as the app starts it: events reach the AppsFlyer and Firebase stand-ins. */
@RunWith(RobolectricTestRunner.class)
// Instrumented so that the monitor's System.currentTimeMillis follows Robolectric's clock.
@Config(instrumentedPackages = "com.lanrato.riversdk.core.monitor")
public class RiverDataMonitorTest {
    /**
     * Static so that a single server serves every test; it is started in startServer and stopped
     * in stopServer.
     */
    private static SdkServer server;
    private Application app;
    private RiverDataMonitor monitor;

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
        app = RuntimeEnvironment.getApplication();
        // Singletons outlive the per-test application: a monitor started on an earlier one is replaced.
        if (ReflectionHelpers.getField(RiverDataMonitor.getInstance(), "mContext") != app) {
            ReflectionHelpers.setStaticField(RiverDataMonitor.class, "instance", null);
            RiverDataMonitor.getInstance().init(app);
        }
        monitor = RiverDataMonitor.getInstance();
        // The user, the event lists and the remote-config defaults all live in singletons that
        // carry over between tests, so each one is reset here.
        UserInformation.getInstance().resetUserInformation();
        AppsFlyerLib.EVENTS.clear();
        FirebaseAnalytics.EVENTS.clear();
        remoteConfig("");
    }

    /**
     * Replaces the whole defaults map with a single condition_event entry. An empty string leaves
     * the monitor with no conditions.
     */
    private static void remoteConfig(String json) {
        Map<String, Object> values = new HashMap<>();
        values.put("condition_event", json);
        FirebaseRemoteConfig.getInstance().setDefaults(values);
    }

    /** The AppsFlyer events with this event_key (or name, for events without a key). */
    private static List<Map<String, Object>> af(String key) {
        List<Map<String, Object>> found = new ArrayList<>();
        // Locks the list while iterating. Tests such as the dollar test poll these counts while
        // events are still arriving.
        synchronized (AppsFlyerLib.EVENTS) {
            for (AppsFlyerLib.Event e : AppsFlyerLib.EVENTS) {
                // An event is added once even when both its key and its name match.
                if (key.equals(e.values.get("event_key")) || key.equals(e.name)) {
                    found.add(e.values);
                }
            }
        }
        return found;
    }

    /**
     * Returns only a count, because the Firebase assertions only check how often a name was
     * logged.
     */
    private static int fb(String name) {
        int n = 0;
        synchronized (FirebaseAnalytics.EVENTS) {
            for (FirebaseAnalytics.Event e : FirebaseAnalytics.EVENTS) {
                n += name.equals(e.name) ? 1 : 0;
            }
        }
        return n;
    }

    /** Lets time pass on the main looper and on the monitor's play-time thread. */
    private void play(long seconds) {
        // The main looper goes first so that lifecycle and timer work falls due. idle on the
        // thread's looper then runs whatever that work posted up to the same clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        HandlerThread thread = ReflectionHelpers.getField(monitor, "mTrackPlayTimeThread");
        shadowOf(thread.getLooper()).idle();
    }

    @Test
    public void startRegistersTrackersAndSdkCallsReachAnalytics() throws Exception {
        // After start, the trackers map holds exactly these two keys.
        assertEquals(new HashSet<>(Arrays.asList("appsflyer", "firebase")), monitor.getTrackers().keySet());
        assertEquals("jp37AfDevKey", AppsFlyerLib.getInstance().getDevKey());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RiverSDKApi api = new RiverSDKApi("jp37");
        final List<Integer> codes = new ArrayList<>();
        SDKCallback callback = (code, params) -> codes.add(code);

        // Each SDK API call reports one AppsFlyer event under its own key and one Firebase
        // custom_sdk_func event.
        api.sqSDKInit(activity, callback);
        assertEquals(1, af("sdk_init").size());
        assertEquals(1, fb("custom_sdk_func"));

        // A connection as a device has it (Robolectric's default one has no type name).
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        JPLoginDao.getInstance().setAgreementState(activity, true);
        api.sqSDKAutoLogin(activity, callback);
        // call_login is recorded as soon as login starts. login_callback only appears after the
        // server answers, which is why the test waits first.
        assertEquals("auto", af("call_login").get(0).get("type"));
        // codes[0] is the init answer and codes[1] is the login answer, so the wait is for the
        // second entry.
        await(() -> codes.size() == 2);
        assertEquals(1, (int) codes.get(1));
        Map<String, Object> login = af("login_callback").get(0);
        assertEquals("ANYNOMOUS_TYPE", login.get("type"));
        assertFalse(UserInformation.getInstance().getUserId().isEmpty());
        // The reported user_id must match the id stored after login.
        assertEquals(UserInformation.getInstance().getUserId(), login.get("user_id"));
        // sdk_version is reported once, after login.
        assertEquals(1, af("sdk_version").size());

        api.sqSDKInAppPurchase(activity, "r1", "Hero", "12", "s1", "gem_100", "order-1", "cp_gem", callback);
        Map<String, Object> purchase = af("purchase").get(0);
        assertEquals("gem_100", purchase.get("productId"));
        assertEquals("order-1", purchase.get("cpOrderId"));
        // The role level passes through as the string given, "12".
        assertEquals("12", purchase.get("roleLevel"));

        api.sqSDKReportServerCode(activity, "s1", "r1", "Hero");
        Map<String, Object> server = af("add_server").get(0);
        assertEquals("s1", server.get("serverId"));
        assertEquals("Hero", server.get("roleName"));
        // No VIP level is passed here, so the key is left out of the event rather than sent empty.
        assertFalse(server.containsKey("vipLevel"));

        File image = new File(app.getFilesDir(), "shot.png");
        // Creates an empty file so the share path exists; the share event then reports success.
        new FileOutputStream(image).close();
        api.sqSDKFacebookShare(activity, "1", "s1", "r1", "Hero", image.getPath(), callback);
        Map<String, Object> share = af("share").get(0);
        assertEquals("facebook", share.get("type"));
        assertEquals("success", share.get("status"));
    }

    @Test
    public void foregroundBackgroundAndPlayTimeCarriedOverBackground() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // Building the first activity yields a play id and an Activity event, but it does not
        // count as a return to the foreground.
        assertNotNull(monitor.getPlayId());
        assertEquals(1, af("Activity").size());
        assertEquals(0, af("app_foreground").size());

        // These 50 seconds in the foreground count toward the play-time period; the 600 seconds in
        // the background below do not.
        play(50);
        controller.pause().stop();
        assertEquals(1, af("app_background").size());
        play(600);
        // Returning from the background reports app_foreground exactly once.
        controller.restart().resume();
        assertEquals(1, af("app_foreground").size());
        play(10);
        controller.pause().stop();
        assertEquals(2, af("app_background").size());
        play(600);
        controller.restart().resume();
        // So far 50 + 10 = 60 seconds have been played, short of the 180-second period that
        // appears between the two ticks below.
        assertEquals(0, af("play_time").size());

        // 60s of the period were played before: the tick comes 120s after the return.
        play(119);
        assertEquals(0, af("play_time").size());
        play(1);
        assertEquals(1, af("play_time").size());
        play(180);
        assertEquals(2, af("play_time").size());
    }

    @Test
    public void conditionEventsReportedOnceOrOnRepeat() {
        // isWork "1" turns conditions on. level_10 fires when level reaches the value 10 and never
        // repeats (repeat "0"). level_reg needs sdk_register to have happened and fires on every
        // level event after that (repeat "1"). both fires once level_10 and tutorial have both
        // been seen.
        remoteConfig("{\"isWork\":\"1\",\"singleConditions\":["
                + "{\"eventName\":\"level\",\"condition\":\"10\",\"reportName\":\"level_10\",\"repeat\":\"0\"},"
                + "{\"eventName\":\"level\",\"condition\":\"sdk_register\",\"reportName\":\"level_reg\",\"repeat\":\"1\"}],"
                + "\"multiConditions\":[{\"conditions\":[\"level_10\",\"tutorial\"],\"reportName\":\"both\"}]}");

        // Level 9 stays below the condition, so nothing is reported yet.
        monitor.trackGameEvent("af_level", "level", "9");
        assertEquals(0, fb("level_10") + fb("level_reg"));
        monitor.trackGameEvent("af_level", "level", "12");
        // Level 15 also passes, but repeat "0" keeps level_10 at one report.
        monitor.trackGameEvent("af_level", "level", "15");
        assertEquals(1, fb("level_10"));
        assertEquals(0, fb("level_reg"));

        // After registration, each level event (3 and 4) adds one level_reg, giving 2. Level 3 and
        // 4 stay below 10, so level_10 stays at 1.
        monitor.trackSDKRegister(UserType.ANYNOMOUS_TYPE);
        monitor.trackGameEvent("af_level", "level", "3");
        monitor.trackGameEvent("af_level", "level", "4");
        assertEquals(2, fb("level_reg"));
        assertEquals(1, fb("level_10"));

        assertEquals(0, fb("both"));
        // The first tutorial completes both. The second one adds nothing, because the
        // multi-condition is reported once and is then remembered by hasReportedEvent.
        monitor.trackEvent("tutorial", new HashMap<String, Object>());
        monitor.trackEvent("tutorial", new HashMap<String, Object>());
        assertEquals(1, fb("both"));
        assertTrue(monitor.hasReportedEvent("both"));
    }

    @Test
    public void dollarsInterceptorsWithAnalyticsAndViewClicks() throws Exception {
        // The dollar conversion is turned on with base "5". Per the counts awaited, 12 yields 3
        // one_dollar events and 1000 yields 100 more.
        remoteConfig("{\"isWork\":\"1\",\"dollarEvent\":{\"isWork\":\"1\",\"base\":\"5\"}}");
        monitor.trackNDollars(12f);
        // one_dollar events arrive asynchronously, hence the polling waits.
        await(() -> fb("one_dollar") >= 3);
        monitor.trackNDollars(1000f);
        await(() -> fb("one_dollar") >= 103);
        // Gives late events time to land, so the exact count of 103 shows that nothing extra was
        // reported.
        Thread.sleep(200);
        assertEquals(103, fb("one_dollar"));

        // An interceptor that returns true drops the URL. Only the second URL is reported, and it
        // is reported without its query string.
        monitor.addTrackNetworkInterceptor(url -> url.startsWith("https://cdn.example/"));
        Map<String, Object> load = new HashMap<>();
        load.put("url", "https://cdn.example/page.js");
        monitor.trackNetWorkLoadTime(load);
        load.put("url", "https://login.example/direct_login?token=secret");
        monitor.trackNetWorkLoadTime(load);
        assertEquals(1, af("network").size());
        assertEquals("https://login.example/direct_login", af("network").get(0).get("url"));

        // withAnalytics routes this one event to Firebase only.
        monitor.withAnalytics(AnalyticsProvider.FIREBASE).trackEvent("ad_shown", new HashMap<String, Object>());
        assertEquals(1, fb("ad_shown"));
        assertEquals(0, af("ad_shown").size());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button button = new Button(activity);
        button.setId(android.R.id.button1);
        button.setText("OK");
        monitor.trackViewClick(activity, button);
        // A second click straight after the first is not reported.
        monitor.trackViewClick(activity, button);
        assertEquals(1, af("view_click").size());
        Map<String, Object> click = af("view_click").get(0);
        // The event carries the id's resource entry name, the view's simple class name, its text
        // and the activity's simple name.
        assertEquals("button1", click.get("view_id"));
        assertEquals("Button", click.get("view_type"));
        assertEquals("OK", click.get("view_content"));
        assertEquals("Activity", click.get("screen_name"));
        // After 600 ms of main-looper time the same button counts again, so the suppression window
        // is shorter than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        monitor.trackViewClick(activity, button);
        assertEquals(2, af("view_click").size());
    }
}
