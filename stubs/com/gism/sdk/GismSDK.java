// Stand-in for UC's Gism analytics SDK (com.gism.sdk.GismSDK): no ad service here, so it keeps the
// config, the debug switch and each event.
package com.gism.sdk;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GismSDK {
    public static final List<String> events = new CopyOnWriteArrayList<>();
    public static GismConfig config;
    public static boolean debug;

    /**
     * This stub's debug only sets a flag that nothing here reads, and init only stores the config.
     */
    public static void debug() {
        debug = true;
    }

    public static void init(GismConfig gismConfig) {
        config = gismConfig;
    }

    public static void onEvent(Map<String, Object> event) {
        events.add(event.toString());
    }

    public static void onLaunchApp() {
        events.add("launch");
    }

    public static void onExitApp() {
        events.add("exit");
    }
}
