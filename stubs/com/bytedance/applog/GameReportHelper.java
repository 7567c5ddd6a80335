// Stand-in for ByteDance's game event helper (com.bytedance.applog.GameReportHelper): keeps each event.
package com.bytedance.applog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameReportHelper {
    public static final List<String> events = new CopyOnWriteArrayList<>();

    public static void onEventRegister(String method, boolean isSuccess) {
        events.add("register " + method + " " + isSuccess);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String payChannel,
                                       String currency, boolean isSuccess, int amount) {
        events.add("purchase " + payChannel + " " + currency + " " + amount + " " + isSuccess);
    }
}
