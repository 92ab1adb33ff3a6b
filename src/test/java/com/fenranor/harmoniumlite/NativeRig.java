package com.fenranor.harmoniumlite;

import static org.junit.Assert.fail;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import cs.CS;
import stubs.server.StubServer;

/** Starts what the native tests share: the game activity and the server stand-in. */
public class NativeRig {
    public static final String SERVER = "http://127.0.0.1:8765";
    private static StubServer server;

    /** The server stand-in on 8765, serving stubs/www, and every request pointed at it. */
    public static void useServer() throws IOException {
        // The server is made once per test JVM and kept across tests; later calls only point the
        // property at it again.
        if (server == null) server = new StubServer(8765, Paths.get("stubs/www"));
        System.setProperty("cs.server", SERVER);
    }

    public static CSServiceImpl startGame(Intent intent) {
        CSServiceImpl game = Robolectric.buildActivity(CSServiceImpl.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return game;
    }

    public static CSServiceImpl startGame() {
        return startGame(new Intent());
    }

    /** Lets the main thread run until the condition holds, for up to five seconds. */
    public static void await(BooleanSupplier condition) {
        // The condition is checked before the deadline, so one that already holds never fails.
        // Past five seconds the test fails with "Timed out".
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("Timed out");
            // Each pass runs what is queued on the main looper, then sleeps 10 ms so that work on
            // other threads can post its result.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * FileProvider keeps the folders it resolved for good, while each test has its own; a test that
     * shares a file starts it afresh.
     */
    public static void resetFileProvider() {
        try {
            // This reads FileProvider's private static field "sCache" by reflection. If the
            // library has no such field, every caller fails with an AssertionError.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static CS.SharedPref prefs() {
        return CS.Native.sharedPref(org.robolectric.RuntimeEnvironment.getApplication());
    }
}
