/*
 * Installs a process-wide crash hook that saves each uncaught exception as a properties report and
 * uploads every .properties file in the app's files directory as one JSON array. init builds the
 * handler, registers it, then uploads files left from earlier runs. Each crash saves a report and
 * uploads again, then passes the exception to the handler that was registered before.
 */
package com.fenterex;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类说明：全局异常处理类
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Reused for every crash; fillCrashInfo overwrites the same three keys, so each saved report
     * holds only the latest exception.
     */
    private Properties properties = new Properties();
    private Context appContext;
    /**
     * Read during construction, which init does before registering, so this holds the previous
     * default handler rather than this one; it may be null.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    private Uploader uploader;

    private CrashHandler(Context context, Uploader uploader) {
        appContext = context.getApplicationContext();
        this.uploader = uploader;
    }

    /**
     * <上传文件中所有log>
     *
     * @param context context
     * @param uploader 文件上传接口
     */
    private static void uploadLogs(final Context context, Uploader uploader) {
        String[] strings = listLogFiles(context);
        if (strings == null || strings.length <= 0) {
            return;
        }
        // The sorted, de-duplicated names set the upload order and are exactly the files deleted
        // after success, including any that failed to load below and so were not sent.
        final TreeSet<String> treeSet = new TreeSet<>();
        treeSet.addAll(Arrays.asList(strings));

        JSONArray array = new JSONArray();

        JSONObject object;
        try {
            for (String item : treeSet) {
                object = new JSONObject();

                File file = new File(context.getFilesDir(), item);

                Properties properties = new Properties();
                try {
                    // A file that fails to open or parse is logged and left out of the array,
                    // while a JSONException skips the upload entirely.
                    FileInputStream fis = new FileInputStream(file.getAbsolutePath());
                    properties.load(fis);
                    fis.close();

                    final Enumeration<?> enu = properties.propertyNames();
                    while (enu.hasMoreElements()) {
                        final String name = (String) enu.nextElement();
                        final String value = properties.getProperty(name);
                        object.put(name, value);
                    }
                    array.put(object);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            uploader.upload(array.toString(), new SendCallback() {
                @Override
                public void onResult(boolean success) {
                    // sendPending starts true and is never set back, so only the first successful
                    // result in the process deletes files.
                    if (success && sendPending) {
                        sendPending = false;
                        for (String item : treeSet) {
                            File file = new File(context.getFilesDir(), item);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static boolean sendPending = true;

    private void fillCrashInfo(Throwable ex) {
        properties.put("error", Log.getStackTraceString(ex));
        properties.put("url", "");
        properties.put("type", "2");
    }

    /**
     * 初始化
     *
     * @param context context
     * @param uploader 文件上传接口
     */
    public static void init(Context context, Uploader uploader) {
        // Constructing before registering lets the field initializer capture the old default
        // handler.
        CrashHandler crashHandler = new CrashHandler(context, uploader);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        uploadLogs(context, uploader);
    }

    public interface Uploader {
        void upload(String properties, SendCallback callback);
    }

    public interface SendCallback {
        void onResult(boolean success);
    }

    /**
     * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
     *
     * @param ex ex
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(final Throwable ex) {
        if (ex == null) {
            return false;
        }

        ex.printStackTrace();
        fillCrashInfo(ex);
        // The report is saved before uploadLogs rescans the directory, so it is included if
        // ErrorLogWriter writes it there as a .properties file.
        ErrorLogWriter.saveErrorReport(appContext, properties);
        uploadLogs(appContext, uploader);

        ex.getMessage();
        return true;
    }

    /**
     * <获取文件夹下所有的log文件名>
     *
     * @param context context
     * @return 返回文件夹下所有的log文件名数组
     */
    private static String[] listLogFiles(Context context) {
        // File.list returns null when the directory cannot be listed, which uploadLogs treats as
        // having nothing to send.
        return context.getFilesDir().list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".properties");
            }
        });
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.d("sss", "发生异常日志");
        handleException(ex);
        // When no earlier handler existed, the exception stops here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
