/*
 * Static getters and setters over PrefsHelper for the account, its credentials and token, profile
 * fields, feature switches and values taken from the init config. Each getter and setter pair
 * shares one key, taken from StringKeys or written as a literal. The more and gift switches read
 * true when never set. The logged-in flag reads false until it is set.
 */
package com.fenterex;

import android.content.Context;

import app.sdk.PrefsHelper;

/**
 * 当前账号与初始化配置的本地保存；未保存的字符串读作 ""
 */
public final class AccountStore {

    public static String getAccount(Context context) {
        return PrefsHelper.getString(context, StringKeys.loginAccountKeyStr, "");
    }

    public static void setAccount(Context context, String account) {
        PrefsHelper.putString(context, StringKeys.loginAccountKeyStr, account);
    }

    public static String getPassword(Context context) {
        return PrefsHelper.getString(context, StringKeys.loginPwdKeyStr, "");
    }

    public static void setPassword(Context context, String password) {
        PrefsHelper.putString(context, StringKeys.loginPwdKeyStr, password);
    }

    public static String getToken(Context context) {
        return PrefsHelper.getString(context, StringKeys.loginTokenKeyStr, "");
    }

    public static void setToken(Context context, String token) {
        PrefsHelper.putString(context, StringKeys.loginTokenKeyStr, token);
    }

    // The server uid
    public static String getAccountId(Context context) {
        return PrefsHelper.getString(context, StringKeys.loginUidKeyStr, "");
    }

    public static void saveLastUid(Context context, String uid) {
        // This writes the same key that getAccountId reads.
        PrefsHelper.putString(context, StringKeys.loginUidKeyStr, uid);
    }

    public static void setAppName(Context context, String appName) {
        PrefsHelper.putString(context, StringKeys.loginGamenameKeyStr, appName);
    }

    // Last login time of one account, 0 when never saved
    public static long getLoginTime(Context context, String account) {
        // The account text is appended to the key, so each account keeps its own time.
        return PrefsHelper.getLong(context, StringKeys.loginTimeKeyStr + account);
    }

    public static void saveLoginTime(Context context, String account, long time) {
        // A later save for the same account overwrites the earlier time.
        PrefsHelper.putLong(context, StringKeys.loginTimeKeyStr + account, time);
    }

    public static void saveNickName(Context context, String nickName) {
        PrefsHelper.putString(context, StringKeys.loginNicknameKeyStr, nickName);
    }

    public static void saveIdCard(Context context, String idCard) {
        PrefsHelper.putString(context, StringKeys.userIdcardKeyStr, idCard);
    }

    public static void saveMoney(Context context, String money) {
        PrefsHelper.putString(context, StringKeys.userMoneyKeyStr, money);
    }

    public static void setGmSwitch(Context context, boolean on) {
        PrefsHelper.putBoolean(context, StringKeys.gmSwitchKeyStr, on);
    }

    public static void setMoreSwitch(Context context, boolean on) {
        PrefsHelper.putBoolean(context, StringKeys.moreSwitchKeyStr, on);
    }

    public static boolean getMoreSwitch(Context context) {
        return PrefsHelper.getBoolean(context, StringKeys.moreSwitchKeyStr, true);
    }

    public static boolean getGiftSwitch(Context context) {
        return PrefsHelper.getBoolean(context, StringKeys.giftSwitchKeyStr, true);
    }

    public static void setGiftSwitch(Context context, boolean on) {
        PrefsHelper.putBoolean(context, StringKeys.giftSwitchKeyStr, on);
    }

    public static boolean isLoggedIn(Context context) {
        // This reads the auto-login key, which setLoggedIn writes.
        return PrefsHelper.getBoolean(context, StringKeys.loginIsAutoKeyStr, false);
    }

    public static void setLoggedIn(Context context, boolean loggedIn) {
        PrefsHelper.putBoolean(context, StringKeys.loginIsAutoKeyStr, loggedIn);
    }

    // The init config's url.partner, posted to by ReportApi.reportCheck
    public static void savePartner(Context context, String url) {
        PrefsHelper.putString(context, "partner", url);
    }

    public static String getCheckUrl(Context context) {
        // This reads the "partner" key that savePartner writes.
        return PrefsHelper.getString(context, "partner", "");
    }

    public static void saveOnlineTj(Context context, String onlineTj) {
        PrefsHelper.putString(context, StringKeys.myOnlineKeyStr, onlineTj);
    }

    public static void saveFileMd5(Context context, String md5) {
        PrefsHelper.putString(context, StringKeys.fileMd5KeyStr, md5);
    }

    public static void saveRefer(Context context, String refer) {
        // This uses a literal key, not one from StringKeys.
        PrefsHelper.putString(context, "refer", refer);
    }
}
