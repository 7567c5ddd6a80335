/*
 * Sends debug messages to Log.d only while GlobalFlags.debug is set; otherwise the call does
 * nothing.
 */
package app.sdk;

import android.util.Log;

// 广告 SDK 的日志，仅在调试模式下输出
public final class GameLog {

    public static void d(String tag, String msg) {
        if (GlobalFlags.debug) {
            Log.d(tag, msg);
        }
    }
}
