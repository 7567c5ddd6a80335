// Stand-in for Tencent's GDT user-action SDK (com.qq.gdt.action.GDTAction): no ad service here, so it
// keeps the ids it is given and each action with its parameters.
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GDTAction {
    public static final List<String> events = new CopyOnWriteArrayList<>();
    public static String actionSetId;
    public static String secretKey;

    /**
     * This stub ignores the context and only keeps the two ids, checking neither.
     */
    public static void init(Context context, String userActionSetId, String appSecretKey) {
        actionSetId = userActionSetId;
        secretKey = appSecretKey;
    }

    public static void logAction(String actionType) {
        logAction(actionType, null);
    }

    public static void logAction(String actionType, JSONObject actionParam) {
        events.add(actionParam == null ? actionType : actionType + " " + actionParam);
    }
}
