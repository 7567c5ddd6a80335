/*
 * Counts foreground play time with a main-thread handler that reports every interval and a
 * broadcast receiver that pauses or resumes counting. onStartCommand stores the event JSON and
 * starts the first interval. Each report copies that JSON, adds the seconds since the previous
 * report, sends it, and moves the start mark to now.
 */
package com.fenterex.lib.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import app.sdk.PrefsHelper;
import app.sdk.ReportApi;

import com.fenterex.StringKeys;

import org.json.JSONObject;

/**
 * 在线时长统计：角色进入游戏（eid 32）后启动，游戏在前台时每 5 分钟上报一次在线秒数。
 * GameCore 在 onStop 发 ONLINE.SERVICE.STOP（上报并暂停），onRestart 发 ONLINE.SERVICE.START（继续计时）。
 * Reports go out only when the init config's tj.online_tj is "1".
 */
public class OnlineService extends Service {
    private static final long REPORT_INTERVAL = 5 * 60 * 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private JSONObject gameInfo;
    /**
     * 0 means paused: report() does nothing until startCounting sets it again.
     */
    private long startTime;

    private final Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            report();
            // Re-posts itself, so reports repeat every five minutes until a STOP or onDestroy
            // removes it.
            handler.postDelayed(this, REPORT_INTERVAL);
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ONLINE.SERVICE.STOP".equals(intent.getAction())) {
                report();
                startTime = 0;
                handler.removeCallbacks(reportTask);
            } else {
                // Any action other than STOP restarts counting; a START that arrives while already
                // counting begins the interval again from now.
                startCounting();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("ONLINE.SERVICE.START");
        filter.addAction("ONLINE.SERVICE.STOP");
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A missing extra or bad JSON throws here, is logged, and counting does not start.
            // START_NOT_STICKY keeps the system from restarting the service with a null intent.
            gameInfo = new JSONObject(intent.getStringExtra("gameInfo"));
            startCounting();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_NOT_STICKY;
    }

    private void startCounting() {
        startTime = SystemClock.elapsedRealtime();
        // Removing first keeps at most one report pending.
        handler.removeCallbacks(reportTask);
        handler.postDelayed(reportTask, REPORT_INTERVAL);
    }

    private void report() {
        if (startTime == 0 || gameInfo == null
                || !"1".equals(PrefsHelper.getString(this, StringKeys.myOnlineKeyStr, "0"))) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        try {
            // Working on a copy keeps gameInfo itself free of online_time.
            JSONObject data = new JSONObject(gameInfo.toString());
            // Example: counting started at 1,000,000 ms elapsed and a report at 1,300,000 ms gives
            // online_time 300. elapsedRealtime keeps running through device sleep.
            data.put("online_time", (now - startTime) / 1000);
            ReportApi.reportJson(this, data, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startTime = now;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(reportTask);
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
