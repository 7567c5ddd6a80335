/*
 * Test harness shared by the other tests. launch starts SdkServer, clears the recorded calls,
 * builds an activity with storage and phone permissions granted and the privacy flag stored, then
 * hooks the listener and calls LSCore init. Every listener callback is appended to calls as text.
 * called matches that text by prefix, and waitFor polls a condition while it runs the main looper.
 * finish is called after each test to destroy LSCore and reset the server.
 */
package com.fenterex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import app.sdk.PrefsHelper;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.core.LSCore;
import com.fenterex.stub.SdkServer;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A game that starts the SDK as a returning player would (privacy terms agreed before, permissions
 * granted) against the stand-in server, and records each listener callback.
 */
public final class TestGame {
    /**
     * Loopback address at SdkServer.PORT, from which the tests build page and API URLs.
     */
    public static final String HOST = "http://127.0.0.1:" + SdkServer.PORT;
    /**
     * Copy-on-write, so callbacks added from other threads never break the iteration in called;
     * being static, it outlives each test.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    /** Records each call with its code and message ("login 0 token"). */
    public static final LSListener listener = new LSListener() {
        @Override
        public void init(int code, String msg) {
            calls.add("init " + code + " " + msg);
        }

        @Override
        public void login(int code, String msg) {
            calls.add("login " + code + " " + msg);
        }

        @Override
        public void paySuccess(int code, String msg) {
            calls.add("paySuccess " + code + " " + msg);
        }

        @Override
        public void payCancel() {
            calls.add("payCancel");
        }

        @Override
        public void exit() {
            calls.add("exit");
        }
    };

    /** Calls LSCore init; the server's init answer is on its way. */
    public static Activity launch() {
        SdkServer.start();
        // Cleared at each launch, so called sees only this run's callbacks.
        calls.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // The flag is stored before init, so init starts as if the terms had already been agreed.
        PrefsHelper.putBoolean(activity, "privacy_agreed", true);
        // The SDK's own listener (addCallback installs it when none is set) fans out to the game's
        CoreData.getInstance().setListener(null);
        LSCore.getInstance().addCallback(listener);
        LSCore.getInstance().init(activity);
        return activity;
    }

    /** launch() and wait for listener.init(0, ...). */
    public static Activity start() {
        Activity activity = launch();
        waitFor(() -> called("init 0"));
        return activity;
    }

    /** Whether the game got a call that begins so, e.g. "login 0". */
    public static boolean called(String start) {
        // Prefix match, so "paySuccess -1" matches whatever message follows it; an empty start
        // matches any call.
        for (String call : calls) {
            if (call.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    public static void finish() {
        LSCore.getInstance().onDestroy();
        SdkServer.reset();
    }

    /** Runs the main looper in 10 ms steps (real HTTP answers arrive meanwhile) until done. */
    public static void waitFor(BooleanSupplier done) {
        // Fails after 15 s of wall-clock time, printing every recorded call to show how far the
        // flow got.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; calls: " + calls);
            }
            // Advances the looper clock by 10 ms so delayed tasks run. Then it sleeps 5 ms of real
            // time so network threads can deliver their answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
