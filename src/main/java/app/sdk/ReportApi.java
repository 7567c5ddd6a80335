/*
 * Static helpers that each collect request fields into a string map, or a JSONObject, and post
 * them to an endpoint through HttpRequester, passing the caller's Callback along. The trailing
 * booleans are passed through unchanged, and reportUserLogin feeds its showProgress argument into
 * the first one. reportDeviceInfo also rewrites the refer value for some channels before posting.
 * A lazily created singleton sits beside the static methods, which do not use it.
 */
package app.sdk;

import android.content.Context;

import com.fenterex.AccountStore;
import com.fenterex.LoginFlags;
import com.fenterex.UrlConfig;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.bean.LSLogActionData;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.model.LSEventData;
import com.fenterex.lib.model.order.LSOrder;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportApi {
    /**
     * Stays null until the first getInstance call, and is only written inside the lock in
     * createInstance.
     */
    private static ReportApi instance = null;

    /**
     * Locks on SdkInit.class, so creation is serialized with any other code that
     * synchronizes on that class.
     */
    private static ReportApi createInstance() {
        synchronized (SdkInit.class) {
            // The null check is repeated inside the lock, so two threads racing on the first call
            // create only one instance.
            if (instance == null) {
                instance = new ReportApi();
            }
        }
        return instance;
    }

    /**
     * Sends the device, app and network details to initUrl, one map entry per field. Every value
     * comes from TimeFormatter, the context, UrlConfig, DeviceIdHelper or the process id.
     */
    public static void reportDeviceInfo(Context context, Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppKeys.IMEI, TimeFormatter.getImei(context));
        params.put(AppKeys.IMSI, TimeFormatter.getImsi(context));
        params.put(AppKeys.ANDROID_ID, TimeFormatter.getAndroidId(context));
        params.put(AppKeys.MODEL, TimeFormatter.getModel());
        params.put(AppKeys.BRAND, TimeFormatter.getBrand());
        params.put(AppKeys.SCREEN_SIZE, TimeFormatter.getScreenSize(context));
        params.put(AppKeys.NETWORK, TimeFormatter.getNetworkType(context));
        params.put(AppKeys.OS_VERSION, TimeFormatter.getOsVersion());
        params.put(AppKeys.MAC, TimeFormatter.getMac(context));
        params.put(AppKeys.PACKAGE_NAME, context.getPackageName());
        params.put(AppKeys.PHONE, TimeFormatter.getPhoneNumber(context));
        params.put(AppKeys.APP_VERSION, TimeFormatter.getAppVersion(context));
        params.put(AppKeys.OPERATOR, TimeFormatter.getOperator(context));
        params.put(AppKeys.DEVICE_NAME, TimeFormatter.getDeviceName(context));
        params.put(AppKeys.SERIAL, TimeFormatter.getSerial());
        params.put(AppKeys.APP_NAME, TimeFormatter.getAppName(context));
        params.put(AppKeys.GAME_ID, UrlConfig.gameId);
        params.put(AppKeys.USER_AGENT, TimeFormatter.getUserAgent(context));
        params.put(AppKeys.PID, String.valueOf(android.os.Process.myPid()));
        params.put(AppKeys.OAID, DeviceIdHelper.getInstance().getOaid(context));
        params.put(AppKeys.VERSION_CODE, TimeFormatter.getVersionCode(context));
        // The channel is read from the manifest meta-data under CHANNEL_META_KEY.
        params.put(AppKeys.CHANNEL, TimeFormatter.getMetaData(context, AppKeys.CHANNEL_META_KEY));

        String refer = LoginFlags.getRefer(context);
        // The refer is split on dots, and its second segment picks the rewrite branch below. For
        // "a.15.b.c", arr[1] is "15".
        String[] arr = refer.split("\\.");
        if ("15".equals(arr[1]) || "17".equals(arr[1])) {
            String dmpSwitch = PrefsHelper.getString(context, AppKeys.DMP_SWITCH, "");
            // The rewrite needs a stored DMP switch other than "0" and a platform_dmp_first_init
            // flag that is still true; a missing flag counts as true. For example, "a.15.b.c"
            // becomes "a.15.-1.-1".
            if (!"0".equals(dmpSwitch) && PrefsHelper.getBoolean(CoreData.getInstance().getContext(), "platform_dmp_first_init", true)) {
                refer = arr[0] + "." + arr[1] + ".-1.-1";
                // REFER enters the map only when a branch rewrites it.
                params.put(AppKeys.REFER, refer);
            }
        } else if ("25".equals(arr[1])) {
            try {
                // Looks up a static getChannel(Context) by reflection. A missing class, or any
                // other Throwable, is printed and the refer stays unchanged.
                Class<?> clazz = Class.forName("com.bytedance.hume.readapk.HumeSDK");
                Method method = clazz.getMethod("getChannel", Context.class);
                String value = (String) method.invoke(null, context);
                if (value != null && value.trim().length() > 0) {
                    String ch = value.trim();
                    String[] parts = ch.split("_");
                    // The trimmed channel must split on "_" into exactly four parts; its last two
                    // replace the refer's last two segments. For example, "w_x_y_z" with refer
                    // "a.25.b.c" gives "a.25.y.z". The result is also stored in
                    // GameCore.sdkCommonParams so later requests carry it.
                    if (parts.length == 4) {
                        GameCore.sdkCommonParams.refer = arr[0] + "." + arr[1] + "." + parts[2] + "." + parts[3];
                        params.put(AppKeys.REFER, GameCore.sdkCommonParams.refer);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        HttpRequester.getInstance().post(context, UrlConfig.initUrl, params, callback, false);
    }

    /**
     * Maps each LSOrder field to its key, turning numeric fields into text with "" +. The orderId
     * argument travels under EXTRA. The token comes from the current CoreData user, so a user must
     * be set.
     */
    public static void reportOrder(Context context, LSOrder lsOrder, String orderId, Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppKeys.TOKEN, CoreData.getInstance().getUser().getToken());
        params.put(AppKeys.ORDER_ID, lsOrder.getDoid());
        params.put(AppKeys.SERVER_ID, lsOrder.getDsid());
        params.put(AppKeys.SERVER_NAME, lsOrder.getDsname());
        params.put(AppKeys.EXT, lsOrder.getDext());
        params.put(AppKeys.ROLE_ID, lsOrder.getDrid());
        params.put(AppKeys.ROLE_NAME, lsOrder.getDrname());
        params.put(AppKeys.ROLE_LEVEL, "" + lsOrder.getDrLevel());
        params.put(AppKeys.MONEY, "" + lsOrder.getDmoney());
        params.put(AppKeys.RATIO, "" + lsOrder.getDradio());
        params.put(AppKeys.UNIT, lsOrder.getDunit());
        params.put(AppKeys.EXTRA, orderId);

        HttpRequester.getInstance().post(context, UrlConfig.payUrl, params, callback, true);
    }

    /**
     * Posts the pay data to statUrl through the six-argument overload. Any exception while
     * building or posting is printed and swallowed, so a null payData ends silently.
     */
    public static void reportPayment(Context context, String outTradeNo, LSLogActionData.Pay payData, Callback callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put(AppKeys.OUT_TRADE_NO, outTradeNo);
            params.put(AppKeys.MONEY, String.valueOf(payData.getPayAmount()));
            params.put(AppKeys.OPEN_ID, payData.getOpenId());
            params.put(AppKeys.UNIT, payData.getName());
            params.put(AppKeys.EXT, payData.getExt());
            params.put(AppKeys.USER_NAME, AccountStore.getAccountId(context));
            params.put(AppKeys.SERVER_ID, payData.getDsid());
            params.put(AppKeys.SERVER_NAME, payData.getDsname());
            params.put(AppKeys.ROLE_ID, payData.getDrid());
            params.put(AppKeys.ROLE_NAME, payData.getDrname());
            params.put(AppKeys.ROLE_LEVEL, payData.getDrlevel());

            HttpRequester.getInstance().post(context, UrlConfig.statUrl, params, callback, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The game's pay log ("1", with its Pay data) or order log ("0", with an Order, which carries
     * only the amount).
     */
    public static void reportPayment(Context context, String outTradeNo, LSLogActionData data) {
        LSLogActionData.Pay payData;
        // Any argument that is not an Order must be a Pay, or the cast throws.
        if (data instanceof LSLogActionData.Order) {
            payData = new LSLogActionData.Pay();
            payData.setPayAmount(((LSLogActionData.Order) data).getPayAmount());
        } else {
            payData = (LSLogActionData.Pay) data;
        }
        // No callback, so the result of this post is not reported back.
        reportPayment(context, outTradeNo, payData, null);
    }

    /**
     * The phone number travels under the PHONE key, with SMS_TYPE fixed to "1".
     */
    public static void reportSmsCode(Context context, String phone, Callback callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put(AppKeys.SMS_TYPE, "1");
            params.put(AppKeys.PHONE, phone);

            HttpRequester.getInstance().post(context, UrlConfig.tokenUrl, params, callback, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * action travels under PHONE and content under TOKEN, with ENCRYPT_MODE set to "encrypt",
     * posted to bindUrl.
     */
    public static void reportEncrypted(Context context, String action, String content, Callback callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put(AppKeys.PHONE, action);
            params.put(AppKeys.TOKEN, content);
            params.put(AppKeys.ENCRYPT_MODE, "encrypt");

            HttpRequester.getInstance().post(context, UrlConfig.bindUrl, params, callback, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fields as reportEncrypted plus type under VERIFY_CODE. Here the map is wrapped in a
     * JSONObject and sent to bindPhoneUrl through the six-argument overload.
     */
    public static void reportEncryptedWithType(Context context, String action, String type, String content, Callback callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put(AppKeys.PHONE, action);
            params.put(AppKeys.VERIFY_CODE, type);
            params.put(AppKeys.TOKEN, content);
            params.put(AppKeys.ENCRYPT_MODE, "encrypt");

            HttpRequester.getInstance().post(context, UrlConfig.bindPhoneUrl, new JSONObject(params), callback, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * EMULATOR is "1" when DeviceInfoChecker flags an emulator and "0" otherwise. The channel
     * comes from the same meta-data key as in reportDeviceInfo.
     */
    public static void reportUserLogin(Context context, String user, String password, boolean showProgress, Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppKeys.USER_NAME, user);
        params.put(AppKeys.PASSWORD, password);
        params.put(AppKeys.EMULATOR, DeviceInfoChecker.isEmulator(context) ? "1" : "0");
        params.put(AppKeys.CHANNEL, TimeFormatter.getMetaData(context, AppKeys.CHANNEL_META_KEY));

        HttpRequester.getInstance().post(context, UrlConfig.loginUrl, params, callback, showProgress);
    }

    /**
     * The caller's map and URL are posted as given, with the first flag set to true.
     */
    public static void reportCustom(Context context, String url, HashMap<String, String> params, Callback callback) {
        HttpRequester.getInstance().post(context, url, params, callback, true);
    }

    /**
     * Used by send for SDK events. It targets reportUrl with both flags false.
     */
    public static void reportJson(Context context, JSONObject params, Callback callback) {
        HttpRequester.getInstance().post(context, UrlConfig.reportUrl, params, callback, false, false);
    }

    /**
     * Every role field is read with getString, so a missing key throws JSONException and nothing
     * is posted. REFER comes from GameCore and USER_ID from the stored AccountStore token.
     */
    public static void reportRoleInfo(Context context, JSONObject data, String token, String action, Callback callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put(AppKeys.REFER, GameCore.getRefer(context));
            params.put(AppKeys.IP, TimeFormatter.getIpAddress(GameCore.sdkCommonParams.mContext));
            params.put(AppKeys.USER_NAME, AccountStore.getAccountId(context));
            params.put(AppKeys.USER_ID, AccountStore.getToken(context));
            params.put(AppKeys.SERVER_ID, data.getString(AppKeys.SERVER_ID));
            params.put(AppKeys.SERVER_NAME, data.getString(AppKeys.SERVER_NAME));
            params.put(AppKeys.ROLE_ID, data.getString(AppKeys.ROLE_ID));
            params.put(AppKeys.ROLE_NAME, data.getString(AppKeys.ROLE_NAME));
            params.put(AppKeys.ROLE_LEVEL, data.getString(AppKeys.ROLE_LEVEL));
            params.put(AppKeys.VIP_LEVEL, data.getString(AppKeys.VIP_LEVEL));
            params.put(AppKeys.BALANCE, data.getString(AppKeys.BALANCE));
            params.put(AppKeys.PARTY_NAME, data.getString(AppKeys.PARTY_NAME));
            params.put(AppKeys.ZONE_NAME, data.getString(AppKeys.SERVER_NAME));
            params.put(AppKeys.EXT, data.getString(AppKeys.SERVER_NAME));
            params.put(AppKeys.ACTION, action);
            params.put(AppKeys.ROLE_TOKEN, token);

            HttpRequester.getInstance().post(context, UrlConfig.reportUrl, params, callback, false, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the field without locking and only falls into createInstance while it is still null.
     */
    public static ReportApi getInstance() {
        return instance == null ? createInstance() : instance;
    }

    /**
     * Shares accountUrl with reportNotice, but sends only the password and the emulator flag.
     */
    public static void reportRegister(Context context, String password, Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppKeys.PASSWORD, password);
        params.put(AppKeys.EMULATOR, DeviceInfoChecker.isEmulator(context) ? "1" : "0");

        HttpRequester.getInstance().post(context, UrlConfig.accountUrl, params, callback, true);
    }

    /**
     * Posts just the open id and amount to pluginUrl, with both flags false.
     */
    public static void reportTrade(Context context, String openid, String amount, Callback callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put(AppKeys.OPEN_ID, openid);
            params.put(AppKeys.AMOUNT, amount);

            HttpRequester.getInstance().post(context, UrlConfig.pluginUrl, params, callback, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes to the same statUrl as reportPayment, with the trade numbers plus model, brand, screen,
     * network, OS, MAC, package, app version and user agent.
     */
    public static void reportTradeDetail(Context context, String orderId, String amount, String outTradeNo, Callback callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put(AppKeys.TRADE_ORDER_ID, orderId);
            params.put(AppKeys.AMOUNT,  amount);
            params.put(AppKeys.OUT_TRADE_NO,  outTradeNo);
            params.put(AppKeys.MODEL, TimeFormatter.getModel());
            params.put(AppKeys.BRAND, TimeFormatter.getBrand());
            params.put(AppKeys.SCREEN_SIZE, TimeFormatter.getScreenSize(context));
            params.put(AppKeys.NETWORK, TimeFormatter.getNetworkType(context));
            params.put(AppKeys.OS_VERSION, TimeFormatter.getOsVersion());
            params.put(AppKeys.MAC, TimeFormatter.getMac(context));
            params.put(AppKeys.PACKAGE_NAME, context.getPackageName());
            params.put(AppKeys.APP_VERSION, TimeFormatter.getAppVersion(context));
            params.put(AppKeys.DEVICE_USER_AGENT, TimeFormatter.getUserAgent(context));

            HttpRequester.getInstance().post(context, UrlConfig.statUrl, params, callback, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The URL comes from AccountStore.getCheckUrl, not from UrlConfig.
     */
    public static void reportCheck(Context context, String action, String content, Callback callback) {
        // content is sent under CHECK_CONTENT and action under EXTRA, alongside the emulator flag
        // and channel.
        HashMap<String, String> params = new HashMap<>();
        params.put(AppKeys.CHECK_CONTENT, content);
        params.put(AppKeys.EXTRA, action);
        params.put(AppKeys.EMULATOR, DeviceInfoChecker.isEmulator(context) ? "1" : "0");
        params.put(AppKeys.CHANNEL, TimeFormatter.getMetaData(context, AppKeys.CHANNEL_META_KEY));

        HttpRequester.getInstance().post(context, AccountStore.getCheckUrl(context), params, callback, true);
    }

    /**
     * action goes under OLD_PASSWORD, type under NEW_PASSWORD and content under TOKEN, with
     * ENCRYPT_MODE "encrypt". It is posted as JSON to realNameUrl.
     */
    public static void reportEncryptedJson(Context context, String action, String type, String content, Callback callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put(AppKeys.OLD_PASSWORD, action);
            params.put(AppKeys.NEW_PASSWORD, type);
            params.put(AppKeys.TOKEN, content);
            params.put(AppKeys.ENCRYPT_MODE, "encrypt");

            HttpRequester.getInstance().post(context, UrlConfig.realNameUrl, new JSONObject(params), callback, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * action goes under PHONE and content under PASSWORD, with the emulator flag, posted to
     * accountUrl like reportRegister.
     */
    public static void reportNotice(Context context, String action, String content, Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppKeys.PHONE, action);
        params.put(AppKeys.PASSWORD, content);
        params.put(AppKeys.EMULATOR, DeviceInfoChecker.isEmulator(context) ? "1" : "0");

        HttpRequester.getInstance().post(context, UrlConfig.accountUrl, params, callback, true);
    }

    /**
     * Posts the phone and code to loginPageUrl with the first flag false. Exceptions are printed
     * and swallowed.
     */
    public static void reportSmsLogin(Context context, String phone, String code, Callback callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            // String.valueOf turns a null code into the text "null", not an absent value.
            params.put(AppKeys.VERIFY_CODE, String.valueOf(code));
            params.put(AppKeys.PHONE, phone);

            HttpRequester.getInstance().post(context, UrlConfig.loginPageUrl, params, callback, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An event the SDK builds itself (eid 27 echoes the money), posted like the game's own events.
     */
    public static void send(Context context, LSEventData data) {
        // Only eid and dext are copied into the JSON body, and the post goes through reportJson
        // with no callback.
        try {
            JSONObject json = new JSONObject();
            json.put("eid", data.getEid());
            json.put("dext", data.getDext());
            reportJson(context, json, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent when the privacy terms are refused. The callback runs whether or not the post succeeds.
     */
    public static void reportExit(Context context, Callback callback) {
        // An empty map is sent, so the request carries only whatever HttpRequester adds.
        HttpRequester.getInstance().post(context, UrlConfig.exitUrl, new HashMap<String, String>(), callback, false, false);
    }
}
