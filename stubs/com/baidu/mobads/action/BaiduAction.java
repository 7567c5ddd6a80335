// Stand-in for Baidu's user-action SDK (com.baidu.mobads.action.BaiduAction): no ad service here, so
// it keeps the ids and settings it is given and each action with its parameters.
package com.baidu.mobads.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduAction {
    public static final List<String> events = new CopyOnWriteArrayList<>();
    public static boolean printLog;
    public static long userActionSetId;
    public static String appSecretKey;
    public static int activateInterval;
    public static int privacyStatus;
    public static String oaid;

    public static void setPrintLog(boolean enabled) {
        printLog = enabled;
    }

    public static void init(Context context, long actionSetId, String secretKey) {
        userActionSetId = actionSetId;
        appSecretKey = secretKey;
    }

    public static void init(Context context, long actionSetId, String secretKey, BaiduAction$a callback) {
        init(context, actionSetId, secretKey);
    }

    public static void setActivateInterval(Context context, int days) {
        activateInterval = days;
    }

    public static void setPrivacyStatus(int status) {
        privacyStatus = status;
    }

    public static void setOaid(String id) {
        oaid = id;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        events.add("permissions " + requestCode + " " + permissions.length);
    }

    public static void logAction(String actionType) {
        logAction(actionType, null);
    }

    public static void logAction(String actionType, JSONObject actionParam) {
        events.add(actionParam == null ? actionType : actionType + " " + actionParam);
    }
}
