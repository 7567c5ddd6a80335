/*
 * Exposes methods to JavaScript in a WebView. Page script can show or hide the hosting content,
 * copy text, open mail or external links, save the page as an image, report a pay cancel, log out,
 * and read user and device details. JavaScript calls arrive off the main thread, so work that
 * touches the listener, the login core or views is posted to a main-looper handler. The three
 * cached identifiers are fetched lazily and kept for later getInfo calls.
 */
package app.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fenterex.ImageSaver;
import com.fenterex.LoginFlags;
import com.fenterex.UrlConfig;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.core.LSCore;
import com.fenterex.lib.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsBridge {

    private WebView webView;
    private ContentViewListener listener;
    private Context context;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private String oaid;
    private String versionName;
    private String imei;

    public JsBridge(WebView webView, ContentViewListener listener) {
        this.webView = webView;
        this.context = webView.getContext();
        this.listener = listener;
    }

    /**
     * As in the other two cached getters, an empty or null value is fetched again on every call,
     * so a lookup that came back empty is retried the next time.
     */
    private String getImei() {
        if (TextUtils.isEmpty(imei)) {
            imei = TimeFormatter.getImei(context);
        }
        return imei;
    }

    private String getOaid() {
        if (TextUtils.isEmpty(oaid)) {
            oaid = DeviceIdHelper.getInstance().getOaid(context);
        }
        return oaid;
    }

    private String getVersionName() {
        if (TextUtils.isEmpty(versionName)) {
            versionName = TimeFormatter.getAppVersion(context);
        }
        return versionName;
    }

    @JavascriptInterface
    public void CopyStringWithString(String text) {
        // Runs directly on the JavaScript bridge thread, not posted; the empty third argument is
        // passed to copyText unchanged.
        TimeFormatter.copyText(context, text, "");
    }

    @JavascriptInterface
    public void closeContentView() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onContentHidden();
            }
        });
    }

    @JavascriptInterface
    public void contentNoticeView(final int show) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only 1 shows and only 0 hides; any other value is ignored.
                if (show == 1) {
                    listener.onContentShown();
                } else if (show == 0) {
                    listener.onContentHidden();
                }
            }
        });
    }

    @SuppressLint("MissingPermission")
    @JavascriptInterface
    public String getInfo() {
        // The result is a JSON object holding a user map and a device map. The user map holds the
        // user id and token only while CoreData has a user; otherwise it holds just the device id.
        Map<String, Object> info = new HashMap<>();
        if (CoreData.getInstance().getUser() != null) {
            info.put(AppKeys.USER_ID, CoreData.getInstance().getUser().getUid());
            info.put(AppKeys.TOKEN, CoreData.getInstance().getUser().getToken());
        }
        info.put(AppKeys.DEVICE_ID, TimeFormatter.getDeviceId(context));
        Map<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put(AppKeys.MAC, TimeFormatter.getMac(context));
        deviceInfo.put(AppKeys.ANDROID_ID, TimeFormatter.getAndroidId(context));
        deviceInfo.put(AppKeys.SCREEN_SIZE, TimeFormatter.getScreenSize(context));
        deviceInfo.put(AppKeys.MODEL, TimeFormatter.getModel());
        deviceInfo.put(AppKeys.BRAND, TimeFormatter.getBrand());
        deviceInfo.put(AppKeys.NETWORK_TYPE, TimeFormatter.getNetworkType(context));
        deviceInfo.put(AppKeys.OPERATOR, TimeFormatter.getOperator(context));
        deviceInfo.put(AppKeys.OS_TYPE, "2");
        deviceInfo.put(AppKeys.OS_VERSION, TimeFormatter.getOsVersion());
        deviceInfo.put(AppKeys.APP_VERSION, TimeFormatter.getAppVersion(context));
        deviceInfo.put(AppKeys.PACKAGE_NAME, context.getPackageName());
        deviceInfo.put(AppKeys.VERSION_CODE, TimeFormatter.getVersionCode(context));
        deviceInfo.put(AppKeys.APP_NAME, TimeFormatter.getAppName(context));
        deviceInfo.put(AppKeys.IP_ADDRESS, TimeFormatter.getIpAddress(context));
        deviceInfo.put(AppKeys.MANUFACTURER, TimeFormatter.getManufacturer());
        // OAID, version name and IMEI go through the cached getters, while the SDK OAID entry
        // below asks DeviceIdHelper again on every call.
        deviceInfo.put(AppKeys.OAID, getOaid());
        deviceInfo.put(AppKeys.GAME_ID, UrlConfig.gameId);
        deviceInfo.put(AppKeys.UUID, TimeFormatter.getUuid(context));
        deviceInfo.put(AppKeys.APP_INFO, LoginFlags.getRefer(context));
        deviceInfo.put("versionName", getVersionName());
        deviceInfo.put(AppKeys.IMEI, getImei());
        deviceInfo.put(AppKeys.SDK_OAID, DeviceIdHelper.getInstance().getOaid(context));
        deviceInfo.put(AppKeys.SCREEN_DENSITY, TimeFormatter.getScreenDensity(context));
        deviceInfo.put(AppKeys.SIGNATURE, TimeFormatter.getSignature(context, "MD5"));
        Map<String, Object> param = new HashMap<>();
        param.put(AppKeys.USER, info);
        param.put(AppKeys.DEVICE, deviceInfo);
        // The JSONObject constructor turns the nested maps into nested JSON objects.
        return new JSONObject(param).toString();
    }

    @JavascriptInterface
    public void hiddenContentView() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onContentHidden();
            }
        });
    }

    @JavascriptInterface
    public void logout() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LSCore.getInstance().logout(context);
            }
        });
    }

    @JavascriptInterface
    public void openMialWithString(String param) {
        try {
            // The argument is a JSON object. Missing mailto, subject or body keys become empty
            // strings through optString, and any failure only prints the exception.
            JSONObject object = new JSONObject(param);
            Uri uri = Uri.parse("mailto:" + object.optString("mailto"));
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, object.optString("subject"));
            intent.putExtra(Intent.EXTRA_TEXT, object.optString("body"));
            // A chooser is always shown, with a fixed title, listing the apps that accept a mailto
            // SENDTO.
            context.startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openOutApWithString(String url) {
        try {
            // Whatever URI the page passes is opened with ACTION_VIEW; if startActivity throws, a
            // failure toast is shown instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            ToastUtil.toast(context, "跳转失败");
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void pcb() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Null-checked because no pay listener may be registered.
                if (CoreData.getInstance().getListener() != null) {
                    CoreData.getInstance().getListener().payCancel();
                }
            }
        });
    }

    @JavascriptInterface
    public void saveContentViewAsImage() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Posted so that the WebView is captured on the UI thread.
                    ImageSaver.saveView(context, webView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void setCancelable(int cancelable) {
        // Unlike the other listener calls this one is not posted, so the listener runs on the
        // JavaScript bridge thread.
        this.listener.onSetCancelable(cancelable);
    }

    @JavascriptInterface
    public void showContentView() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onContentShown();
            }
        });
    }

    /**
     * Implemented by whatever hosts the WebView. This class always calls its two content methods
     * on the main thread.
     */
    public interface ContentViewListener {
        void onContentHidden();

        void onContentShown();

        void onSetCancelable(int cancelable);
    }
}
