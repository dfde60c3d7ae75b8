/*
 * Helpers shared by the SDK tests. await pumps Robolectric's main looper until a condition holds.
 * resetSession rebuilds the SDK's session singletons for the current test application.
 */
package com.lanrato.riversdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.jp37.model.JPUserInformation;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the SDK's tests share. */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /** Runs the main looper until done holds: the server's answers come back through it. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 15000 ms (15 s), so a missing server answer fails the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The short real sleep lets work on other threads, such as network replies, progress
            // before the looper is idled again.
            Thread.sleep(20);
        }
    }

    /** The SDK's singletons outlive each test's application: the session starts over with this one. */
    public static void resetSession(Context app) {
        // Clearing the static field makes getInstance build a fresh object, which is then
        // initialised with app.
        ReflectionHelpers.setStaticField(JPUserInformation.class, "instance", null);
        JPUserInformation.getInstance().init(app);
        UserInformation.getInstance().resetUserInformation();
    }
}
