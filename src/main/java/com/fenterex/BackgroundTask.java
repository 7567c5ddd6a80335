/*
 * Installs CrashHandler with an uploader that sends the saved crash text as the "error_log" field
 * of a JSON report. The uploader turns the server reply into a yes/no answer on CrashHandler's
 * SendCallback.
 */
package com.fenterex;

import android.content.Context;

import app.sdk.ReportApi;

import com.fenterex.lib.http.Callback;

import org.json.JSONObject;

/**
 * 同意隐私协议后在子线程执行：安装崩溃处理，并把上次保存的错误报告上传
 */
public final class BackgroundTask {

    public static void start(final Context context) {
        CrashHandler.init(context, new CrashHandler.Uploader() {
            @Override
            public void upload(String properties, final CrashHandler.SendCallback callback) {
                try {
                    ReportApi.reportJson(context, new JSONObject().put("error_log", properties), new Callback() {
                        @Override
                        public void callback(String result) {
                            try {
                                // A reply counts as sent only when its JSON has code 0: a missing
                                // code reads as -1, and text that is not JSON lands in the catch,
                                // so both answer false.
                                callback.onResult(new JSONObject(result).optInt("code", -1) == 0);
                            } catch (Exception e) {
                                callback.onResult(false);
                            }
                        }
                    });
                } catch (Exception e) {
                    // If building the JSON or starting the request throws, the callback still
                    // hears false, so a failure before the request is reported as not sent.
                    callback.onResult(false);
                }
            }
        });
    }
}
