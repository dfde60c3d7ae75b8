/*
 * Runs the app inside Robolectric as an interactive console. main starts the play test through
 * JUnitCore, which opens UnityTestActivity and reads typed lines on a background thread. Each line
 * becomes a Unity message code, a button press, a JavaScript bridge call or a permission answer.
 * After every command, or 100 ms of quiet, it advances the main looper, and report prints each new
 * dialog, toast, notification, started activity, page load and script once. Activities live on a
 * stack of controllers with a matching list of request codes. screen refreshes the shared buttons
 * and web fields from the window it scanned last, so press and page always act on the latest scan.
 */
package com.m37.dtszj.a37;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.*;
import android.view.*;
import android.webkit.*;
import android.widget.TextView;

import com.jalderio.mgame.plugin.UnityPlugin;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;

/** The start's game side: runs the app, posts typed commands, prints what appears. */
@RunWith(RobolectricTestRunner.class)
public class GameConsole {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * stack and codes grow and shrink together: codes holds the request code each activity was
     * started with, -1 for the first.
     */
    List<ActivityController<?>> stack = new ArrayList<>();
    List<Integer> codes = new ArrayList<>();
    /**
     * Everything report has already printed, so a dialog, toast or notification is announced only
     * in the first round it is seen.
     */
    Set<Object> seen = new HashSet<>();
    List<View> buttons = new ArrayList<>();
    WebView web;
    String url, script;
    /**
     * The last permission request seen by open; answer replies to it.
     */
    Intent asked;
    static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    /**
     * Running the class as a program lets lines be typed on standard input. The exit status is 0
     * only if play finished without a failure.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(GameConsole.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void server() {
        example.server.SdkServer.start();
    }

    @Test
    public void play() throws Exception {
        // The phone: battery at 80%, a network.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        // Sticky, so code that registers for these broadcasts later still receives them at once.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        open(new Intent(app, UnityTestActivity.class), -1);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // Reading standard input blocks, so it runs on its own thread; at end of input it queues
        // quit so the loop stops.
        new Thread(() -> {
            for (Scanner in = new Scanner(System.in); in.hasNextLine(); ) {
                lines.add(in.nextLine().trim());
            }
            lines.add("quit");
        }).start();
        say("ready", "<code> [payload] | press <button> | page <method> [args] | allow | deny | quit");
        // poll returns null after 100 ms without input, which becomes an empty command. The looper
        // keeps advancing and report keeps printing while nothing is typed.
        for (String line; !"quit".equals(line = lines.poll(100, TimeUnit.MILLISECONDS)); ) {
            try {
                String[] w = (line == null ? "" : line).split(" ", 2);
                if (w[0].equals("allow") || w[0].equals("deny")) {
                    answer(w[0].equals("allow"));
                } else if (w[0].equals("press")) {
                    click(w[1]);
                } else if (w[0].equals("page")) {
                    page(w[1].split(" ", 2));
                } else if (!w[0].isEmpty()) {
                    // A leading number becomes the message's what and the rest of the line its
                    // obj: "12 abc" sends what 12 with obj "abc". A word that is not a number
                    // throws and is printed as an error.
                    Message.obtain(UnityPlugin.sdkHandler, Integer.parseInt(w[0]), w.length > 1 ? w[1] : null).sendToTarget();
                }
                // The main looper is paused under Robolectric, so posted and delayed work runs
                // only when it is idled here.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                report();
            } catch (Throwable e) {
                say("error", String.valueOf(e));
            }
        }
        top().pause().stop().destroy();
    }

    // The phone's permission dialog answers the request it was opened with.
    void answer(boolean allow) {
        // Only the first requested permission is answered. Denying also makes
        // shouldShowRequestPermissionRationale report true for it.
        String[] names = asked.getStringArrayExtra(NAMES);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(names[0], !allow);
        if (allow) {
            shadowOf(app).grantPermissions(names[0]);
        }
        // The result is delivered to the bottom activity of the stack, whatever is on top, with a
        // single grant or deny entry.
        shadowOf(stack.get(0).get()).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[] {allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }

    void click(String which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A list dialog's rows are pressed by their number, from 0.
        if (dialog instanceof AlertDialog && dialog.isShowing() && shadowOf((AlertDialog) dialog).getItems() != null) {
            shadowOf((AlertDialog) dialog).clickOnItem(Integer.parseInt(which));
            return;
        }
        // Otherwise the showing dialog, or else the top activity, is scanned afresh. The first
        // button whose index or label, ignoring case, equals the word is clicked.
        screen((dialog != null && dialog.isShowing() ? dialog.getWindow() : top().get().getWindow()).getDecorView());
        for (View button : buttons) {
            if (which.equals("" + buttons.indexOf(button)) || which.equalsIgnoreCase(label(button))) {
                button.performClick();
                return;
            }
        }
        say("error", "no button " + which);
    }

    // The page's script calls sdkCtrl.
    void page(String[] w) throws Exception {
        screen(top().get().getWindow().getDecorView());
        // The WebView comes from the fresh scan of the top activity. Only public methods marked
        // @JavascriptInterface on its sdkCtrl object can be called.
        Object sdkCtrl = shadowOf(web).getJavascriptInterface("sdkCtrl");
        for (Method m : sdkCtrl.getClass().getMethods()) {
            if (m.getName().equals(w[0]) && m.isAnnotationPresent(JavascriptInterface.class)) {
                // The arguments are split into at most as many words as the method has parameters,
                // so the last one keeps the rest of the line: "a b c" for two parameters gives "a"
                // and "b c".
                m.invoke(sdkCtrl, m.getParameterCount() == 0 ? new Object[0] : (w.length > 1 ? w[1] : "").split(" ", m.getParameterCount()));
                return;
            }
        }
        say("error", "no page method " + w[0]);
    }

    void report() throws Exception {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && seen.add(dialog)) {
                say("dialog", screen(dialog.getWindow().getDecorView()));
            }
        }
        if (ShadowToast.getLatestToast() != null && seen.add(ShadowToast.getLatestToast())) {
            say("toast", ShadowToast.getTextOfLatestToast());
        }
        for (Notification n : shadowOf((NotificationManager) app.getSystemService("notification")).getAllNotifications()) {
            if (seen.add(n)) {
                say("notification", n.extras.get("android.title") + " / " + n.extras.get("android.text"));
            }
        }
        // Activities started since the last round are opened in order, then finished ones are
        // closed from the top. The bottom activity is never closed here.
        for (ShadowActivity.IntentForResult s; (s = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
            open(s.intent, s.requestCode);
        }
        while (stack.size() > 1 && top().get().isFinishing()) {
            close();
        }
        screen(top().get().getWindow().getDecorView());
        // The old value is compared before the assignment replaces it, so a page or script is
        // printed only when it changed, and a null script is not printed.
        if (web != null && !Objects.equals(url, url = shadowOf(web).getLastLoadedUrl())) {
            say("page", url);
        }
        if (web != null && !Objects.equals(script, script = shadowOf(web).getLastEvaluatedJavascript()) && script != null) {
            say("page script", script);
        }
    }

    void open(Intent intent, int requestCode) throws Exception {
        // An intent with no component class, such as a permission request, is not started. It is
        // only printed, and kept as asked when it carries permission names.
        if (intent.getComponent() == null) {
            asked = intent.hasExtra(NAMES) ? intent : asked;
            say("activity", intent.getAction() + " " + Objects.toString(intent.getData(), Arrays.toString(intent.getStringArrayExtra(NAMES))));
            return;
        }
        String name = intent.getComponent().getClassName();
        if (!stack.isEmpty()) {
            top().pause().stop();
        }
        // setup takes the new activity through create, start and resume, after the previous top
        // was paused and stopped.
        stack.add(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup());
        codes.add(requestCode);
        say("activity", name + ": " + screen(top().get().getWindow().getDecorView()));
    }

    // The finished top activity's result reaches the one below.
    void close() {
        Activity done = stack.remove(stack.size() - 1).pause().stop().destroy().get();
        // Only an activity opened with a request code of 0 or more hands its result code and
        // intent down. The new top is then restarted and resumed.
        if (codes.remove(codes.size() - 1) >= 0) {
            shadowOf(top().get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
        top().restart().resume();
    }

    ActivityController<?> top() {
        return stack.get(stack.size() - 1);
    }

    String screen(View root) {
        buttons = new ArrayList<>();
        web = null;
        StringBuilder out = new StringBuilder();
        walk(root, out);
        // Buttons are listed after the text, each with the index that press accepts, for example "
        // [0] OK".
        buttons.forEach(button -> out.append(" [").append(buttons.indexOf(button)).append("] ").append(label(button)));
        return out.toString();
    }

    void walk(View view, StringBuilder out) {
        // An invisible view hides its whole subtree. A visible one is recorded as the WebView, a
        // button or text, and its children are still walked, so text inside a clickable layout is
        // printed too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        } else if (view instanceof WebView) {
            // If several WebViews are visible, the last one walked is kept.
            web = (WebView) view;
        } else if (view.isClickable()) {
            buttons.add(view);
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            walk(((ViewGroup) view).getChildAt(i), out);
        }
    }

    static String label(View view) {
        // A button is named by its text, else by its id's resource entry name, else by its class's
        // simple name.
        return view instanceof TextView ? ((TextView) view).getText().toString()
                : view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
    }

    static void say(String kind, String text) {
        System.out.println("[" + kind + "] " + text);
    }
}
