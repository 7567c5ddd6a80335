/*
 * Posts every toast onto the main looper, so any thread may call these methods.
 */
package com.fenterex.lib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

// 可在任意线程调用, 在主线程显示
public class ToastUtil {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context is held by the posted runnable until it runs.
     */
    public static void toast(final Context context, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ms > 0: 显示 ms 毫秒后关闭; 否则显示默认短时长
    public static void mctoast(final Context context, final String msg, final long ms) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cancelling can only shorten a toast. For example, ms = 1000 shows a long toast
                // and cancels it after one second, but an ms longer than the long duration doesn't
                // extend it.
                final Toast toast = Toast.makeText(context, msg, ms > 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                toast.show();
                if (ms > 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toast.cancel();
                        }
                    }, ms);
                }
            }
        });
    }
}
