/*
 * Plain static fields shared across the SDK for the life of the process. Nothing here saves them,
 * so every field returns to its default when the process restarts. The two helpers derive the
 * channel and the device's uuid on demand.
 */
package com.fenterex;

import android.content.Context;

import com.fenterex.lib.model.init.GameData;

import org.json.JSONObject;

import app.sdk.TimeFormatter;

/**
 * 进程内的开关与状态：登录后的绑定要求、初始化配置、统计开关
 */
public final class LoginFlags {
    public static boolean payShow;
    public static boolean skipSdkPay;
    // A trade page was opened (or is showing)
    public static boolean tradeFlag;
    // Server tj.ad_log: "2" turns the ad trackers off
    public static boolean adLogEnabled = true;
    public static boolean hasUpdate;
    public static boolean noticeShown;
    public static boolean privacyAgreed;
    public static boolean needReloadAccount;

    // Set from the login answer: window urls with sdk-bind-phone / sdk-idcard, data.choose
    public static boolean bindPhoneRequired;
    public static boolean idCardRequired;
    public static boolean chooseRequired;
    public static boolean phoneForce;
    public static boolean idCardForce;
    public static boolean passwordFromServer;

    public static int minPayAmount;
    // Server c.n and c itself
    public static int configCount;
    public static JSONObject configObject;
    /**
     * Computed once, when the class loads. Division binds tighter than +, so the milliseconds
     * become whole seconds before they turn into a string: 12,345 ms gives "12".
     */
    public static String defaultTime = "" + System.currentTimeMillis() / 1000;

    // The channel read from the APK, else the game config's refer
    public static String getRefer(Context context) {
        // The game config's refer is read first and passed as the value ChannelReader falls back
        // on when the APK carries no channel.
        return ChannelReader.getRefer(context, GameData.get(context).getRefer());
    }

    public static String getUdid(Context context) {
        return TimeFormatter.getUuid(context);
    }
}
