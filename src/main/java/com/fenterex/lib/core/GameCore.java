/*
 * Runs the game-facing entry point. Startup waits for a privacy agreement. It then waits for both
 * a device-identifier lookup and a permission request before running the real initialisation once.
 * That initialisation first installs a CorePlatform and then replaces it with the platform
 * returned by getPlatform. Most public methods forward to the static sdkapi when it exists, and
 * otherwise report a failure code or do nothing. Game listeners sit in a queue and are reached
 * through one proxy listener stored in CoreData. The main-thread handler carries both the login
 * request and the "identifier arrived" signal.
 */
package com.fenterex.lib.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.sdk.FloatWindow;
import app.sdk.FloatWindowManager;
import app.sdk.LoginResultHandler;
import app.sdk.HttpRequester;
import app.sdk.OrderCache;
import app.sdk.ReportApi;
import app.sdk.TimeFormatter;
import app.sdk.UserInfo;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.ILSApi;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.ad.dmp.ActionLogImp;
import com.fenterex.lib.bean.LSLogActionData;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.model.LSEventData;
import com.fenterex.lib.model.SDKCommonParams;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.model.order.LSOrder;
import com.fenterex.lib.platform.BasePlatform;
import com.fenterex.lib.platform.CorePlatform;
import com.fenterex.lib.service.OnlineService;
import com.fenterex.lib.utils.Logger;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.DeviceIdCallback;
import com.fenterex.AccountStore;
import com.fenterex.SdkInit;
import com.fenterex.LoginFlags;
import com.fenterex.LoginApi;
import com.fenterex.BackgroundTask;
import com.fenterex.IdProvider;
import com.fenterex.PermissionChecker;
import com.fenterex.SdkConfigLoader;
import com.fenterex.ExitDialogManager;
import com.fenterex.DialogWindowManager;
import com.fenterex.PermissionRequester;
import com.fenterex.StartupTask;
import com.fenterex.UrlConfig;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public abstract class GameCore implements ILSApi {
    /**
     * Set as soon as init() runs, so the identifier path and the permission path cannot both start
     * initialisation.
     */
    private boolean hasInit;
    private Intent intent = null;
    public static final int MSG_WHAT_GET_OAID_AFTER = 1;
    public static final int MSG_WHAT_LOGIN = 10;
    /**
     * Static, so every instance shares it. It is null until SdkInit calls back and is set to null
     * again by onDestroy, which is why each forwarding method checks it first.
     */
    public static SDKCommonParams sdkCommonParams;
    public static ILSApi sdkapi;
    /**
     * This flag and hasOaidBack record the two results that must both arrive before init() runs.
     */
    private boolean hasPermissionBack;
    private boolean hasOaidBack;

    /**
     * Starts the identifier lookup and the permission request side by side, and whichever finishes
     * second triggers init(). The flags are cleared first, so a repeated call waits for fresh
     * results.
     */
    private void allowPrivacyLaterInit() {
        hasOaidBack = false;
        hasPermissionBack = false;
        hasInit = false;
        // Get OAID
        IdProvider.fetchDeviceId(CoreData.getInstance().getContext(), new DeviceIdCallback() {
            @Override
            public void onSuccess(@NonNull String deviceId) {
                getContext();
                ActionLogImp.setOaid(deviceId);
                // Success and error post the same message, so a failed lookup still lets
                // initialisation continue.
                mainHandle.sendEmptyMessage(MSG_WHAT_GET_OAID_AFTER);
            }

            @Override
            public void onError(@NonNull Exception exception) {
                mainHandle.sendEmptyMessage(MSG_WHAT_GET_OAID_AFTER);
            }
        });
        // Request Permission
        final List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Phone-state permission is requested only below Android 10 (API 29).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        PermissionRequester.getInstance().request(CoreData.getInstance().getActivity(), new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted() {
                hasPermissionBack = true;
                // Init may start once the identifier callback has fired or an identifier is
                // already stored. Otherwise a message is posted with a 2000 ms delay, and the
                // handler treats it as the identifier having arrived, so init waits at most about
                // two seconds for the lookup.
                if ((hasOaidBack || !TextUtils.isEmpty(IdProvider.getDeviceId(CoreData.getInstance().getContext()))) && !hasInit) {
                    init();
                } else {
                    if (!hasOaidBack) {
                        mainHandle.sendEmptyMessageDelayed(GameCore.MSG_WHAT_GET_OAID_AFTER, 2000);
                    }
                }
            }

            @Override
            public void onDenied(String[] deniedPermissions) {
                // A non-empty denial list is handled like a grant, so startup continues without
                // the permissions. An empty array leaves hasPermissionBack false, and init then
                // never runs from either path.
                if (deniedPermissions.length != 0) {
                    onGranted();
                }
            }
        }, permissions.toArray(new String[0]));
    }

    private static String SDK_VERSION = "5.3.1";

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static String getSDKDev(Context context) {
        return TimeFormatter.getDeviceId(context);
    }

    public static boolean getSDKPayShow(Context context) {
        return LoginFlags.payShow;
    }

    @NonNull
    public static String getRefer(Context context) {
        return LoginFlags.getRefer(context);
    }

    private Context getContext() {
        return CoreData.getInstance().getContext();
    }

    /**
     * Returns null until CoreData holds a user. The context argument is not read; the same holds
     * for getUserId and getUserName.
     */
    @Nullable
    public static String getToken(Context context) {
        if (CoreData.getInstance().getUser() != null) {
            return CoreData.getInstance().getUser().getToken();
        } else {
            return null;
        }
    }

    @Nullable
    public static String getUserId(Context context) {
        if (CoreData.getInstance().getUser() != null) {
            return CoreData.getInstance().getUser().getUid();
        } else {
            return null;
        }
    }

    @Nullable
    public static String getUserName(Context context) {
        if (CoreData.getInstance().getUser() != null) {
            return CoreData.getInstance().getUser().getNick();
        } else {
            return null;
        }
    }

    public abstract ILSApi getPlatform(Context context, GameData gameData, LSListener listener);

    @Override
    public void addCallback(LSListener listener) {
        Logger.i("GameCore addCallback()");
        lsListeners.add(listener);
        if (CoreData.getInstance().getListener() == null) {
            LSListener lsListener = (LSListener) Proxy.newProxyInstance(LSListener.class.getClassLoader(), new Class<?>[]{LSListener.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
                    // A successful login starts the float button (the user centre)
                    if ("login".equals(method.getName()) && Integer.valueOf(0).equals(args[0])) {
                        FloatWindow.getInstance().init(CoreData.getInstance().getActivity());
                    }
                    for (LSListener listener : lsListeners) {
                        method.invoke(listener, args);
                    }
                    return null;
                }
            });
            CoreData.getInstance().setListener(lsListener);
        }
    }

    // Sends a log entry to the report endpoint
    public void ael(JSONObject data) {
        // Posts to UrlConfig.rechargeUrl with no callback. Any exception is printed and swallowed.
        Logger.i("GameCore reportLog()");
        try {
            HttpRequester.getInstance();
            HttpRequester.post(getContext(), UrlConfig.rechargeUrl, data, null, false, false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void exit(Context context) {
        Logger.i("GameCore exit()");
        ExitDialogManager.getInstance().exit(context);
    }

    @Override
    public void init(Activity activity) {
        init((Context) activity);
    }

    /**
     * @deprecated Do Not Use, Use init(Activity) instead
     */
    @Deprecated
    @Override
    public void init(Context context) {
        // The cast requires an Activity, so passing a plain Context throws ClassCastException.
        CoreData.getInstance().refreshSDKActivity((Activity) context);
        PermissionChecker.check(context, new PermissionChecker.PermissionListener() {
            @Override
            public void onAgree() {
                // BackgroundTask runs on its own thread so the consent callback is not held up,
                // while allowPrivacyLaterInit runs on the calling thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BackgroundTask.start(context);
                    }
                }).start();
                allowPrivacyLaterInit();
            }

            @Override
            public void onExit() {
                ReportApi.getInstance();
                // Listeners' exit() is called only once the exit report's callback fires.
                ReportApi.reportExit(context, new Callback() {
                    @Override
                    public void callback(String result) {
                        for (LSListener listener : lsListeners) {
                            listener.exit();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sets hasInit first, then sets the loader listener before calling SdkInit.init, so the
     * listener is in place when loading reports back. onPrepare installs a CorePlatform so that
     * calls work early, and onComplete replaces it with the subclass's platform built from the
     * loaded gameData. Both cast to BasePlatform, so getPlatform must return a BasePlatform
     * subclass or a ClassCastException follows.
     */
    private void init() {
        Logger.i("GameCore init()");
        hasInit = true;
        SdkInit.getInstance().setListener(new SdkConfigLoader.Listener() {
            @Override
            public void onPrepare() {
                Logger.i("GameCore initMYSDK()");
                sdkapi = new CorePlatform(getContext(), SdkConfigLoader.gameData, CoreData.getInstance().getListener());
                ((BasePlatform) sdkapi).initPlatform(getContext());
            }

            @Override
            public void onComplete() {
                Logger.i("GameCore initSuccese()");
                sdkapi = getPlatform(getContext(), SdkConfigLoader.gameData, CoreData.getInstance().getListener());
                ((BasePlatform) sdkapi).initPlatform(getContext());
            }
        });
        SdkInit.getInstance().init(getContext());
        StartupTask.start(getContext());
    }

    @Override
    public boolean isLogin(Context context) {
        if (sdkapi != null) {
            return sdkapi.isLogin(context);
        }
        return false;
    }

    public static void paySecondRequest(Context context, String url, HashMap<String, String> params, Callback callback) {
        ReportApi.getInstance();
        ReportApi.reportCustom(context, url, params, callback);
    }

    // Logs in with the saved account, else the latest history entry, else a default account
    public void l(Context context) {
        // Empty strings from AccountStore mean no credentials are saved. When the last history
        // entry is used, it is first copied into AccountStore, so the next call takes the first
        // branch. The final fallback registers with a random six-character string.
        String account = AccountStore.getAccount(context);
        String password = AccountStore.getPassword(context);
        if (!"".equals(account) && !"".equals(password)) {
            LoginApi.getInstance().login(context, account, password, null);
            return;
        }
        List<UserInfo> history = OrderCache.loadRecords();
        if (history != null && history.size() > 0) {
            String accountStr = history.get(history.size() - 1).getAccount();
            String passwordStr = history.get(history.size() - 1).getPassword();
            AccountStore.setAccount(context, accountStr);
            AccountStore.setPassword(context, passwordStr);
            LoginApi.getInstance().login(context, accountStr, passwordStr, null);
            return;
        }
        LoginApi.getInstance().register(context, TimeFormatter.randomString(6), null);
    }

    @Override
    public void logAction(final Context context, LSLogActionData logBean) {
        if (logBean instanceof LSLogActionData.Pay) {
            LSLogActionData.Pay data = (LSLogActionData.Pay) logBean;
            ActionLogImp.setPayAmount(data.getPayAmount());
            ActionLogImp.logPurchase(context, data.getPay_channel());
            ReportApi.getInstance();
            ReportApi.reportPayment(context, "1", data);
        } else if (logBean instanceof LSLogActionData.Order) {
            LSLogActionData.Order data = (LSLogActionData.Order) logBean;
            ActionLogImp.logCompleteOrder(context, data.getPayAmount());
            ReportApi.getInstance();
            ReportApi.reportPayment(context, "0", data);
        } else if (logBean instanceof LSLogActionData.Reg) {
            LSLogActionData.Reg data = (LSLogActionData.Reg) logBean;
            ActionLogImp.logRegister(context, data.getMethod());
            ReportApi.getInstance();
            ReportApi.reportTrade(context, data.getOpenId(), data.getExt(), new Callback() {
                @Override
                public void callback(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.getInt("code") == 0) {
                            LoginResultHandler.login(context, object.getJSONObject("data").getString("user"), null, null);
                        } else {
                            ToastUtil.mctoast(context, object.optString("msg"), 0L);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });
        } else if (logBean instanceof LSLogActionData.Login) {
            LSLogActionData.Login data = (LSLogActionData.Login) logBean;
            ReportApi.getInstance();
            ReportApi.reportTrade(context, data.getOpenId(), data.getExt(), new Callback() {
                @Override
                public void callback(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.getInt("code") == 0) {
                            LoginResultHandler.login(context, object.getJSONObject("data").getString("user"), null, null);
                        } else {
                            ToastUtil.mctoast(context, object.optString("msg"), 0L);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void login(Context context) {
        Logger.i("GameCore login()");
        if (sdkapi != null) {
            // The request is posted to the main-thread handler rather than made directly, so the
            // platform's login runs on the main thread whatever thread called this. The context
            // travels in msg.obj. Without a platform, the proxy listener receives code -1.
            mainHandle.obtainMessage(MSG_WHAT_LOGIN, context).sendToTarget();
        } else if (CoreData.getInstance().getListener() != null) {
            CoreData.getInstance().getListener().login(-1, "Uninitialized");
        }
    }

    @Override
    public void logout(Context context) {
        Logger.i("GameCore logout()");
        if (sdkapi != null) {
            sdkapi.logout(context);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i("GameCore onActivityResult()");
        if (sdkapi != null) {
            sdkapi.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // After teardown, sdkapi is null, the listener queue is empty and pending handler messages
        // are dropped, including a delayed identifier message. A later login therefore reports
        // "Uninitialized". The CoreData proxy stays set, so addCallback builds no new proxy, but
        // newly added listeners still join the queue that proxy reads.
        Logger.i("GameCore onDestroy()");
        if (sdkapi != null) {
            sdkapi.onDestroy();
        }
        ActionLogImp.onDestroy(getContext());
        sdkapi = null;
        lsListeners.clear();
        FloatWindowManager.getInstance().destroy();
        FloatWindow.getInstance().destroy();
        DialogWindowManager.getInstance().closeAll();
        mainHandle.removeCallbacksAndMessages(null);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logger.i("GameCore onNewIntent()");
        if (sdkapi != null) {
            sdkapi.onNewIntent(intent);
        }
    }

    @Override
    public void onPause() {
        Logger.i("GameCore onPause()");
        if (sdkapi != null) {
            sdkapi.onPause();
        }
        ActionLogImp.onPause(getContext());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.i("GameCore onRequestPermissionsResult()");
        if (sdkapi != null) {
            sdkapi.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        ActionLogImp.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart() {
        Logger.i("GameCore onRestart()");
        if (sdkapi != null) {
            sdkapi.onRestart();
        }
        // intent is non-null only after reportData has started OnlineService. Restart then
        // broadcasts the start action, and onStop broadcasts the stop action.
        if (intent != null) {
            getContext().sendBroadcast(new Intent("ONLINE.SERVICE.START"));
        }
    }

    @Override
    public void onResume() {
        Logger.i("GameCore onResume()");
        if (sdkapi != null) {
            sdkapi.onResume();
        }
        ActionLogImp.onResume(getContext());
    }

    @Override
    public void onStart() {
        Logger.i("GameCore onStart()");
        if (sdkapi != null) {
            sdkapi.onStart();
        }
    }

    @Override
    public void onStop() {
        Logger.i("GameCore onStop()");
        if (sdkapi != null) {
            sdkapi.onStop();
        }
        if (intent != null) {
            getContext().sendBroadcast(new Intent("ONLINE.SERVICE.STOP"));
        }
    }

    @Override
    public void pay(Context context, LSOrder order) {
        Logger.i("GameCore pay()");
        if (order == null) {
            ToastUtil.toast(getContext(), "订单信息异常，请联系客服");
            CoreData.getInstance().getListener().paySuccess(-1, "Order information is empty");
            return;
        }
        CoreData.getInstance().setOrder(order);
        if (!CoreData.getInstance().isLogin(context)) {
            ToastUtil.toast(context, "信息过期，请尝试重新打开应用");
            CoreData.getInstance().getListener().paySuccess(-1, "Login information is empty");
            return;
        }
        if (sdkapi != null) {
            sdkapi.pay(context, order);
        } else {
            ToastUtil.toast(getContext(), "信息过期，请尝试重新打开应用");
            CoreData.getInstance().getListener().paySuccess(-1, "Uninitialized");
        }
    }

    @Override
    public void reportData(JSONObject data) {
        Logger.i("GameCore reportData()");
        // The JSON report is always sent first and then forwarded to the platform. An event with
        // eid 32 starts OnlineService with the data under "gameInfo" and keeps the intent for
        // onRestart and onStop. An exception skips the remaining steps, including
        // ActionLogImp.handleEvent.
        try {
            ReportApi.getInstance();
            ReportApi.reportJson(getContext(), data, null);
            if (sdkapi != null) {
                sdkapi.reportData(data);
            }
            if (data.optInt("eid") == 32) {
                intent = new Intent(getContext(), OnlineService.class);
                intent.putExtra("gameInfo", data.toString());
                getContext().startService(intent);
            }
            ActionLogImp.handleEvent(new LSEventData(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setContext(Context context) {

    }

    /**
     * Bound to the main looper. The identifier message sets hasOaidBack and calls init only if the
     * permission result has also come back. The same message serves as the two-second fallback
     * posted by onGranted.
     */
    private Handler mainHandle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_LOGIN:
                    if (sdkapi != null && msg.obj instanceof Context) {
                        sdkapi.login((Context) msg.obj);
                    }
                    break;
                case MSG_WHAT_GET_OAID_AFTER:
                    hasOaidBack = true;
                    if (hasPermissionBack && !hasInit) {
                        init();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A concurrent queue lets the proxy iterate it while listeners are added. It is shared with
     * the proxy and cleared by onDestroy.
     */
    private ConcurrentLinkedQueue<LSListener> lsListeners = new ConcurrentLinkedQueue<LSListener>();

}
