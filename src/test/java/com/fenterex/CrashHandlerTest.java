/*
 * Checks CrashHandler end to end. init installs a handler on top of the current default. An
 * uncaught exception is saved as a .properties file in the files directory and passed to the
 * previous handler. The next game start sends the saved report to /sdk/report and deletes the
 * file. newProcess resets the static sendPending flag by reflection and puts a recording handler
 * in place, so init has a handler to wrap.
 */
package com.fenterex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenterex.stub.SdkServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Throwable> passedOn = new ArrayList<>();

    /** A new process: nothing uploaded yet, and the platform's own handler under ours. */
    @Before
    public void newProcess() throws Exception {
        Field pending = CrashHandler.class.getDeclaredField("sendPending");
        pending.setAccessible(true);
        // sendPending is static and lives for the whole JVM, so each test sets it back by
        // reflection.
        pending.set(null, true);
        // Records every exception handed to it, so the test can see what CrashHandler passes on.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn.add(ex));
    }

    private int savedReports() {
        return context.getFilesDir().list((dir, name) -> name.endsWith(".properties")).length;
    }

    @Test
    public void aCrashIsSavedPassedOnAndSentToTheServerAtTheNextStart() {
        // The lambda given to init always answers its callback with false.
        CrashHandler.init(context, (properties, callback) -> callback.onResult(false));
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // One .properties report is saved at crash time, before anything has been sent.
        assertEquals(1, savedReports());
        assertEquals("boom", passedOn.get(0).getMessage());

        TestGame.start();
        // Sending removes the saved file, so the test waits until none is left and then checks
        // that the server's error_log carries the exception's message.
        TestGame.waitFor(() -> savedReports() == 0);
        assertTrue(SdkServer.lastRequest("/sdk/report").params.get("error_log").contains("boom"));
        TestGame.finish();
    }
}
