/*
 * Starts the SDK. It sets FloatMenuActivity's launch state, loads the config through
 * SdkConfigLoader, then reports device info. A success response leads to an optional splash and
 * then a call on the inherited listener. Any failure while handling the response reaches the core
 * listener's init callback with code -1 and is saved as an error report.
 */
package com.fenterex;

import android.content.Context;
import android.util.Log;

import app.sdk.ReportApi;
import app.sdk.SharedStore;
import app.sdk.SplashDialog;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.moudle.login.view.popview.FloatMenuActivity;

import java.util.Properties;

import org.json.JSONObject;

public class SdkInit extends SdkConfigLoader {
    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static SdkInit instance;

    public static SdkInit getInstance() {
        if (instance == null) {
            synchronized (SdkInit.class) {
                if (instance == null) {
                    instance = new SdkInit();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化 SDK
     *
     * @param context 上下文
     */
    public final void init(Context context) {
        FloatMenuActivity.launchState = 1;
        // Runs before initSdk, so the config is loaded before the device report is sent.
        SdkConfigLoader.loadConfig(context);
        initSdk(context);
    }

    private void initSdk(final Context context) {
        ReportApi.getInstance();
        ReportApi.reportDeviceInfo(context, new Callback() {
            @Override
            public void callback(String responseJson) {
                try {
                    // The response goes to ConfigParser before the code is checked. Invalid JSON
                    // or a missing or non-numeric "code" throws into the catch.
                    ConfigParser.handleResponse(context, responseJson);
                    if (new JSONObject(responseJson).getInt("code") == 0) {/*初始化成功*/
                        // Only code 0 continues; any other code ends here without calling a
                        // listener.
                        showSplash();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CoreData.getInstance()
                            .getListener()
                            .init(-1, "初始化请求异常");
                    reportError(e);
                }
            }
        });
    }

    /**
     * All three paths end in launchHome: hideLogin 0 goes straight there, a non-null gameData with
     * splash flag 1 first shows the splash and launches when it finishes, and every other case
     * launches at once.
     */
    private void showSplash() {
        if (SharedStore.hideLogin == 0) {
            CoreData.getInstance().getListener();
            launchHome();
        } else if (gameData != null && gameData.getIsSplashShow() == 1) {
            SplashDialog splashDialog = new SplashDialog(CoreData.getInstance().getContext());
            splashDialog.setListener(new SplashDialog.OnFinishListener() {
                        @Override
                        public void onFinish() {
                            CoreData.getInstance().getListener();
                            launchHome();
                        }
                    });
            splashDialog.show();
        } else {
            CoreData.getInstance().getListener();
            launchHome();
        }
    }


    /**
     * Mode 0 starts the SDK's own platform. Any other mode starts the game's platform.
     */
    private synchronized void launchHome() {
        if (SharedStore.hideLogin == 0) {
            listener.onPrepare();
        } else {
            listener.onComplete();
        }
    }

    /**
     * Builds a record with the full stack trace, an empty url and type "2", then hands it to
     * ErrorLogWriter with the core context.
     */
    private static void reportError(Throwable error) {
        Properties properties = new Properties();
        properties.put("error", Log.getStackTraceString(error));
        properties.put("url", "");
        properties.put("type", "2");
        ErrorLogWriter.saveErrorReport(CoreData.getInstance().getContext(), properties);
    }
}
