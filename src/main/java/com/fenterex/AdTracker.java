/*
 * Holds the last tracking state it was given in one shared instance, with no SDK behind it. init
 * and onResume/onPause only flip lifecycle flags and ignore their Context, the log methods and
 * setRoleName overwrite single fields, and reset clears the per-account fields.
 */
package com.fenterex;

import android.content.Context;

/**
 * 无外部 SDK 的统计：只记下收到的状态（初始化、注册、付费金额、数值、角色名）
 */
public final class AdTracker {
    private static final AdTracker instance = new AdTracker();
    private boolean initialized;
    private boolean resumed;
    private boolean registered;
    private int purchase;
    private int value;
    private String roleName;

    public static AdTracker getInstance() {
        return instance;
    }

    public void init(Context context) {
        initialized = true;
    }

    public void onResume(Context context) {
        resumed = true;
    }

    public void onPause(Context context) {
        resumed = false;
    }

    public void logRegister() {
        registered = true;
    }

    public void logPurchase(int amount) {
        // Each call replaces the previous amount rather than adding to it, so purchases of 6 and
        // then 30 leave 30.
        purchase = amount;
    }

    public void logValue(int value) {
        this.value = value;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * Clears only the account fields; initialized and resumed keep their values, so the lifecycle
     * state survives a reset.
     */
    public void reset() {
        registered = false;
        purchase = 0;
        value = 0;
        roleName = null;
    }
}
