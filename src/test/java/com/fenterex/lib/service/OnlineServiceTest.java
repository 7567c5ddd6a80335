/*
 * Robolectric test that starts OnlineService from the eid 32 report, builds the service by hand,
 * and advances the main looper's clock to check the online_time values sent with /sdk/report.
 * onlineTimes() reads every such report as "drname online_time", and play() advances time in whole
 * minutes.
 */
package com.fenterex.lib.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fenterex.TestGame;
import com.fenterex.lib.core.LSCore;
import com.fenterex.stub.SdkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Online time: started by the role's eid 32 report, counted while the game is in front. */
@RunWith(RobolectricTestRunner.class)
public class OnlineServiceTest {

    @After
    public void tearDown() {
        TestGame.finish();
    }

    private static List<String> onlineTimes() {
        List<String> times = new ArrayList<>();
        for (SdkServer.Request request : SdkServer.requests()) {
            if (request.path.equals("/sdk/report") && request.params.containsKey("online_time")) {
                times.add(request.params.get("drname") + " " + request.params.get("online_time"));
            }
        }
        return times;
    }

    private static void play(int minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    @Test
    public void onlineTimeIsReportedWhileInFrontAndPausedInTheBackground() throws Exception {
        Activity game = TestGame.start();
        LSCore.getInstance().reportData(new JSONObject().put("eid", 32).put("drname", "Hero"));
        Intent started;
        // Started services are taken one by one until OnlineService's intent appears. That intent
        // is then used to create and start the service, because Robolectric does not run started
        // services by itself.
        do {
            started = shadowOf(game.getApplication()).getNextStartedService();
        } while (!OnlineService.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName()));
        Robolectric.buildService(OnlineService.class, started).create().startCommand(0, 1);

        // After 5 minutes in front, one report of 300 arrives. One more minute and then onStop
        // give a report of 60; the 10 minutes in the background add nothing, and 5 minutes after
        // onRestart give 300 again.
        play(5);
        TestGame.waitFor(() -> onlineTimes().size() == 1);
        play(1);
        LSCore.getInstance().onStop();
        TestGame.waitFor(() -> onlineTimes().size() == 2);
        play(10);
        LSCore.getInstance().onRestart();
        play(5);
        TestGame.waitFor(() -> onlineTimes().size() == 3);
        assertEquals("[Hero 300, Hero 60, Hero 300]", onlineTimes().toString());
    }
}
