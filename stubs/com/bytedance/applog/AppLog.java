// Stand-in for ByteDance's AppLog SDK entry (com.bytedance.applog.AppLog): no ad service here, so it
// keeps what it is given (config, page events) and makes up the ids the real SDK gets from its server.
package com.bytedance.applog;

import android.content.Context;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLog {
    public static final List<String> events = new CopyOnWriteArrayList<>();
    public static InitConfig config;
    private static String did;
    private static String iid;
    private static String ssid;

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        did = UUID.randomUUID().toString();
        iid = UUID.randomUUID().toString();
        ssid = UUID.randomUUID().toString();
        events.add("init " + initConfig.appId + " " + initConfig.channel);
        if (initConfig.logger != null) {
            initConfig.logger.log("init " + initConfig.appId + " did " + did);
        }
    }

    public static void onResume(Context context) {
        events.add("onResume");
    }

    public static void onPause(Context context) {
        events.add("onPause");
    }

    public static String getDid() {
        return did;
    }

    public static String getIid() {
        return iid;
    }

    public static String getSsid() {
        return ssid;
    }
}
