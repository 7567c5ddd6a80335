/*
 * Keeps itself in a static field on create and starts ad tracking before any Activity runs.
 */
package com.fenterex.lib.app;

import android.app.Application;

import com.fenterex.lib.ad.dmp.ActionLogImp;

/**
 * 游戏的 Application（清单里的 android:name），启动时初始化广告统计
 */
public class LSApplication extends Application {
    private static Application instance;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before ActionLogImp runs, so getInstance is non-null for code it calls; it stays
        // null if the manifest names a different Application.
        instance = this;
        ActionLogImp.applicationOnCreate(this);
    }
}
