/*
 * Passes the context to ActionLogImp.onCreate; nothing else is started here.
 */
package com.fenterex;

import android.content.Context;

import com.fenterex.lib.ad.dmp.ActionLogImp;

/**
 * 初始化请求发出后执行：启动各统计 SDK
 */
public final class StartupTask {

    public static void start(Context context) {
        ActionLogImp.onCreate(context);
    }
}
