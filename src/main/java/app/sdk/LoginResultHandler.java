/*
 * Parses the server's login and registration responses, saves the user, applies server config and
 * builds notice windows. Each response is a JSON object with code, msg and a nested data string.
 * saveUserInfo reads the user fields into AccountStore and then calls saveUserRecord, which writes
 * the record to OrderCache and CoreData. applyServerConfig shows notices and stores the h5 URLs,
 * and createWindows turns url.window entries into dialogs. The LoginFlags statics are shared
 * state: every handler clears them first, createWindows sets the bind-phone and id-card flags, and
 * the force and choose flags are read from data afterwards. Together these flags decide whether
 * the bind-info activity opens or the listener hears of success.
 */
package app.sdk;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.fenterex.AccountStore;
import com.fenterex.DialogWindowManager;
import com.fenterex.LoginFlags;
import com.fenterex.NoticeWebDialog;
import com.fenterex.UrlConfig;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.ad.dmp.ActionLogImp;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.views.activitys.LSBindInfoActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 登录 / 注册响应处理器。 */
public final class LoginResultHandler {
    /** 登录响应处理公共流程：保存用户、应用服务端配置、拉起窗口并通知监听器。 */
    public static void handleLoginResponse(Context context, String serverMessage, String account, String password,
            LoginRegisterActivity loginRegisterActivity, boolean isRegister) {
        // Any failure after this point, including malformed JSON, goes to the catch block, which
        // reports it and sends the listener -2.
        try {
            // Clears flags left over from an earlier login; later steps only ever set the two
            // "Required" flags to true, so without this reset an old value would survive.
            LoginFlags.bindPhoneRequired = false;
            LoginFlags.phoneForce = false;
            LoginFlags.idCardRequired = false;
            LoginFlags.idCardForce = false;
            LoginFlags.chooseRequired = false;

            JSONObject jsonObject = new JSONObject(serverMessage);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            // On a non-zero code the user is marked logged out and msg is shown as a toast. The
            // listener hears -1 only for a registration with no activity; both branches return, so
            // nothing below runs.
            if (code != 0) {
                CoreData.getInstance().setLogin(false);
                ToastUtil.mctoast(context, msg, 0L);
                if (isRegister && loginRegisterActivity == null) {
                    CoreData.getInstance().getListener().login(-1, msg);
                    return;
                }
                return;
            }

            // data arrives as a JSON string inside the response and is parsed a second time. A
            // missing "user" or "url" becomes "", which saveUserInfo and applyServerConfig treat
            // as nothing to do.
            JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
            String userData = jsonObject2.has("user") ? jsonObject2.getString("user") : "";
            String configUrl = jsonObject2.has("url") ? jsonObject2.getString("url") : "";
            // Must run before the listener call below, because that call reads the user that
            // saveUserRecord places in CoreData.
            saveUserInfo(context, userData, account, password, isRegister);
            applyServerConfig(configUrl);

            DialogWindowManager.WindowType bindDialogType;
            // A login always uses LOGIN windows and closes the activity. A registration with an
            // activity moves it to page 3, logs the register action and uses REGISTER windows. A
            // registration without an activity is handled like a login, so the listener is still
            // told.
            if (!isRegister) {
                bindDialogType = DialogWindowManager.WindowType.LOGIN;
                if (loginRegisterActivity != null) {
                    loginRegisterActivity.finish();
                }
            } else if (loginRegisterActivity != null) {
                loginRegisterActivity.switchPage(3, 0);
                ActionLogImp.logRegister(context, "zhanghao");
                bindDialogType = DialogWindowManager.WindowType.REGISTER;
            } else {
                bindDialogType = DialogWindowManager.WindowType.LOGIN;
            }

            // Has to come after the flag reset and before the flag check below, since this is
            // where bindPhoneRequired and idCardRequired get set.
            createWindows(configUrl, bindDialogType);

            // optInt defaults to 0, so a missing key leaves the flag false; only the exact value 1
            // turns it on.
            LoginFlags.phoneForce = jsonObject2.optInt("phone_force", 0) == 1;
            LoginFlags.idCardForce = jsonObject2.optInt("idcard_force", 0) == 1;
            LoginFlags.chooseRequired = jsonObject2.optInt("choose", 0) == 1;

            // Only the LOGIN path ends here; on the REGISTER path the activity's page switch takes
            // over and the listener is not called.
            if (bindDialogType == DialogWindowManager.WindowType.LOGIN) {
                if (LoginFlags.bindPhoneRequired || LoginFlags.idCardRequired || LoginFlags.chooseRequired) {
                    context.startActivity(LSBindInfoActivity.newIntent(context));
                } else {
                    CoreData.getInstance().getListener()
                            .login(0, CoreData.getInstance().getUser().getUserId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reportException(e);
            CoreData.getInstance().setLogin(false);
            CoreData.getInstance().getListener().login(-2, "登录异常");
        }
    }

    /** 快速登录的响应处理：保存用户、应用服务端配置、创建登录弹窗并设置绑定标记，不通知监听器；返回是否成功。 */
    public static boolean handleResponse(Context context, String serverMessage, String account, String password,
            boolean isRegister) throws JSONException {
        // Same reset as in handleLoginResponse. Unlike that method, a non-zero code only returns
        // false, with no toast and no change to the login state, and JSON errors propagate to the
        // caller.
        LoginFlags.bindPhoneRequired = false;
        LoginFlags.phoneForce = false;
        LoginFlags.idCardRequired = false;
        LoginFlags.idCardForce = false;
        LoginFlags.chooseRequired = false;
        JSONObject jsonObject = new JSONObject(serverMessage);
        if (jsonObject.getInt("code") != 0) {
            return false;
        }
        JSONObject data = new JSONObject(jsonObject.getString("data"));
        String configUrl = data.has("url") ? data.getString("url") : "";
        saveUserInfo(context, data.has("user") ? data.getString("user") : "", account, password, isRegister);
        applyServerConfig(configUrl);
        // Always uses the LOGIN type, so none of these windows is marked unshowable.
        createWindows(configUrl, DialogWindowManager.WindowType.LOGIN);
        LoginFlags.phoneForce = data.optInt("phone_force", 0) == 1;
        LoginFlags.idCardForce = data.optInt("idcard_force", 0) == 1;
        LoginFlags.chooseRequired = data.optInt("choose", 0) == 1;
        return true;
    }

    /** 渠道账号登录：以服务端 uid 为账号保存用户，并通知监听器。 */
    public static void login(Context context, String userData, String account, String password) throws JSONException {
        // A null account counts as a registration, so the server uid is stored as the account. A
        // null password becomes "", which makes saveUserInfo take the password from the server.
        // The listener then gets the user's getToken value rather than getUserId.
        saveUserInfo(context, userData, account, password == null ? "" : password, account == null);
        CoreData.getInstance().getListener().login(0, CoreData.getInstance().getUser().getToken());
    }

    /** 解析 url.window：绑定手机 / 实名标记置位并移除，其余地址建成对应类型的弹窗。 */
    private static void createWindows(String configUrl, DialogWindowManager.WindowType bindDialogType) throws JSONException {
        // An empty configUrl is parsed as "{}", which has no window key, so no windows are built;
        // isNull also covers a JSON null value.
        JSONObject configData = new JSONObject(configUrl.equals("") ? "{}" : configUrl);
        if (!configData.isNull("window")) {
            JSONArray windowArray = configData.getJSONArray("window");
            if (windowArray != null) {
                for (int i = 0; i < windowArray.length(); i++) {
                    String windowUrl = windowArray.getString(i);
                    // Takes the text after the first '?' (indexOf returns -1 when there is none,
                    // so the whole URL is used), then the value after "urls=" up to the next '&'.
                    String queryPart = windowUrl.substring(windowUrl.indexOf("?") + 1);
                    String urlsValue = queryPart.substring(queryPart.indexOf("urls=") + 5).split("&")[0];
                    // The value is Base64 text that decodes to a '|'-separated list, for example
                    // "a|x-sdk-bind-phone|b".
                    String urlsDecoded = new String(android.util.Base64.decode(urlsValue.getBytes(), android.util.Base64.DEFAULT));
                    List<String> urlList = new ArrayList<>(Arrays.asList(urlsDecoded.split("\\|")));
                    Iterator<String> it = urlList.iterator();
                    // The Iterator allows removal during the loop. An item containing a marker
                    // sets its flag and is dropped; in the example, bindPhoneRequired becomes true
                    // and [a, b] remains.
                    while (it.hasNext()) {
                        String item = it.next();
                        if (item.contains("sdk-bind-phone")) {
                            LoginFlags.bindPhoneRequired = true;
                            it.remove();
                        } else if (item.contains("sdk-idcard")) {
                            LoginFlags.idCardRequired = true;
                            it.remove();
                        }
                    }
                    // A window is built only if some item remains. The items are joined with '|'
                    // and the trailing separator removed ("a|b"). The result is encoded with
                    // NO_WRAP so no newline enters the URL, and it replaces the old value in the
                    // window URL.
                    if (urlList.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (String u : urlList) {
                            sb.append(u).append("|");
                        }
                        String encoded = android.util.Base64.encodeToString(
                                sb.deleteCharAt(sb.length() - 1).toString().getBytes(), android.util.Base64.NO_WRAP);
                        String newWindowUrl = windowUrl.replace(urlsValue, encoded);
                        // Each window is requested by type and by its index i in the array;
                        // REGISTER windows are marked unshowable so they don't appear on their
                        // own.
                        NoticeWebDialog noticeDialog = DialogWindowManager.getInstance().obtainWindow(
                                CoreData.getInstance().getContext(), bindDialogType, i, newWindowUrl);
                        if (bindDialogType == DialogWindowManager.WindowType.REGISTER && noticeDialog != null) {
                            noticeDialog.setCanShow(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the OrderCache record that has this accessToken with a merged one. The old record's
     * username, user id, session id, mobile and two further fields are carried over. An empty
     * account keeps the old username, and an empty mobile keeps the old mobile. The merged record
     * also becomes the CoreData user and the last uid, and its login time is set to now.
     */
    public static void saveLocalUser(Context context, String account, String accessToken, String nickname,
            String mobile) {
        List<UserInfo> userInfoList = OrderCache.loadRecords();
        String currentAccount = "";
        String userId = "";
        String currentSessionId = "";
        String currentMobile = "";
        String currentAvatarUrl = "";
        String currentAge = "";

        if (userInfoList != null) {
            for (int i = 0; i < userInfoList.size(); i++) {
                UserInfo userInfo = userInfoList.get(i);
                if (userInfo.getAccessToken().equals(accessToken)) {
                    currentAccount = userInfo.getUsername();
                    userId = userInfo.getUserId();
                    currentSessionId = userInfo.getSessionId();
                    currentMobile = userInfo.getMobile();
                    currentAvatarUrl = userInfo.getRefreshToken();
                    currentAge = userInfo.getEmail();
                    OrderCache.removeRecord(accessToken);
                }
            }
        }

        // If no record matched, the carried-over values stay "", so a new user with an empty
        // account gets an empty username.
        UserInfo userInfo2 = new UserInfo();
        if ("".equals(account)) {
            userInfo2.setUsername(currentAccount);
        } else {
            userInfo2.setUsername(account);
        }
        userInfo2.setAccessToken(accessToken);
        userInfo2.setNickname(nickname);
        userInfo2.setUserId(userId);
        userInfo2.setSessionId(currentSessionId);
        userInfo2.setMobile(mobile.equals("") ? currentMobile : mobile);
        userInfo2.setRefreshToken(currentAvatarUrl);
        userInfo2.setEmail(currentAge);
        // The device id from TimeFormatter goes into the avatarUrl field. expireTime is set to
        // now, and LoginView reads it back as the last login time.
        userInfo2.setAvatarUrl(TimeFormatter.getDeviceId(context));
        userInfo2.setExpireTime(System.currentTimeMillis());

        OrderCache.saveRecord(userInfo2);
        CoreData.getInstance().setUser(userInfo2);
        AccountStore.saveLastUid(context, userInfo2.getUsername());
        AccountStore.saveLoginTime(context, accessToken, System.currentTimeMillis());
    }

    /**
     * Drops any record with the same accessToken, checking for a null token first, then saves a
     * new one built from the arguments.
     */
    private static void saveUserRecord(Context context, String accessToken, String uid, String pwd, String token,
            String nickname, String phone, String idcard, String money) {
        List<UserInfo> userInfoList = OrderCache.loadRecords();
        if (userInfoList != null) {
            for (int i = 0; i < userInfoList.size(); i++) {
                if (userInfoList.get(i).getAccessToken() != null
                        && userInfoList.get(i).getAccessToken().equals(accessToken)) {
                    OrderCache.removeRecord(accessToken);
                }
            }
        }
        // Arguments are stored by position: uid as username, pwd as nickname, token as userId.
        // LoginView reads a record back with getAccessToken as the account and getNickname as the
        // password.
        UserInfo userInfo = new UserInfo();
        userInfo.setAccessToken(accessToken);
        userInfo.setUsername(uid);
        userInfo.setNickname(pwd);
        userInfo.setUserId(token);
        userInfo.setSessionId(nickname);
        userInfo.setMobile(phone);
        userInfo.setRefreshToken(idcard);
        userInfo.setEmail(money);
        userInfo.setAvatarUrl(TimeFormatter.getDeviceId(context));
        userInfo.setExpireTime(System.currentTimeMillis());
        OrderCache.saveRecord(userInfo);
        CoreData.getInstance().setUser(userInfo);
        AccountStore.saveLastUid(context, uid);
        AccountStore.saveLoginTime(context, accessToken, System.currentTimeMillis());
    }

    /** 解析登录响应体，持久化用户信息（取字段 + 落盘）。 */
    public static void saveUserInfo(Context context, String jsonData, String account, String password, boolean isRegister)
            throws JSONException {
        // An empty user string returns at once, so the login state, the stored password and the
        // records all stay as they were.
        if (jsonData.equals("")) {
            return;
        }
        JSONObject jsonObject = new JSONObject(jsonData);
        String accessToken = "";
        String uid = "";
        String nickname = "";
        String idcard = "";
        String money = "";
        String userId = "";
        String pwd = "";

        // uid is read as an int and turned into text. For a login as "bob" with uid 123,
        // accessToken becomes "bob" and uid "123". For a registration, both become "123".
        if (!jsonObject.isNull("uid")) {
            accessToken = "" + jsonObject.getInt("uid");
            if (!isRegister) {
                // 登录时记录输入的账号，注册时记录服务端返回的 uid
                AccountStore.setAccount(context, account);
                uid = accessToken;
                accessToken = account;
            } else {
                AccountStore.setAccount(context, accessToken);
                uid = accessToken;
            }
        }
        // The server token is stored as the record's userId; handleLoginResponse later passes
        // getUserId, which is this token, to the listener.
        if (!jsonObject.isNull("token")) {
            userId = jsonObject.getString("token");
            AccountStore.setToken(context, jsonObject.getString("token"));
        }
        if (!jsonObject.isNull("nick_name")) {
            nickname = jsonObject.getString("nick_name");
            AccountStore.saveNickName(context, jsonObject.getString("nick_name"));
        }
        if (!jsonObject.isNull("idcard")) {
            idcard = jsonObject.getString("idcard");
            AccountStore.saveIdCard(context, jsonObject.getString("idcard"));
        }
        if (!jsonObject.isNull("money")) {
            money = "" + jsonObject.getInt("money");
            AccountStore.saveMoney(context, "" + jsonObject.getInt("money"));
        }
        // These three switches are inverted: "1" is stored as false and any other string as true.
        if (!jsonObject.isNull("gm_switch")) {
            AccountStore.setGmSwitch(context, !"1".equals(jsonObject.getString("gm_switch")));
        }
        if (!jsonObject.isNull("more_switch")) {
            AccountStore.setMoreSwitch(context, !"1".equals(jsonObject.getString("more_switch")));
        }
        if (!jsonObject.isNull("gift_switch")) {
            AccountStore.setGiftSwitch(context, !"1".equals(jsonObject.getString("gift_switch")));
        }
        // An empty password means a server-issued one: passwordFromServer is set and pwd comes
        // from the response, or "" if absent. This method never clears the flag.
        if ("".equals(password)) {
            LoginFlags.passwordFromServer = true;
            pwd = jsonObject.isNull("pwd") ? "" : jsonObject.getString("pwd");
        } else {
            pwd = password;
        }
        AccountStore.setPassword(context, pwd);
        // The user is marked logged in before the record is written; phone is always passed as "".
        CoreData.getInstance().setLogin(true);
        saveUserRecord(context, accessToken, uid, pwd, userId, nickname, "", idcard, money);
    }

    /** 注册响应处理。 */
    public static void handleRegisterResponse(LoginRegisterActivity activity, String responseBody, String phone,
            String password) {
        // Exceptions here are only printed and reported; the listener is not called and the login
        // state is left as it is.
        try {
            JSONObject root = new JSONObject(responseBody);
            int code = root.getInt("code");
            String msg = root.getString("msg");

            if (code == 0) {
                JSONObject data = new JSONObject(root.getString("data"));
                String userData = data.has("user") ? data.getString("user") : "";
                String urlData = data.has("url") ? data.getString("url") : "";

                // 保存用户信息
                saveUserInfo(activity, userData, phone, password, true);
                // Runs before the flag reset below; neither this call nor saveUserInfo touches
                // those flags.
                applyServerConfig(urlData);

                // 上报注册行为
                ActionLogImp.logRegister(activity, "phone");

                // 重置绑定标记
                LoginFlags.bindPhoneRequired = false;
                LoginFlags.phoneForce = false;
                LoginFlags.idCardRequired = false;
                LoginFlags.idCardForce = false;
                LoginFlags.chooseRequired = false;

                // 解析 urlData 中的 window 字段，提取绑定标记并创建弹窗
                JSONObject urlObj = new JSONObject(urlData.equals("") ? "{}" : urlData);
                if (!urlObj.isNull("window")) {
                    JSONArray windowArray = urlObj.getJSONArray("window");
                    if (windowArray != null) {
                        for (int i = 0; i < windowArray.length(); i++) {
                            String windowUrl = windowArray.getString(i);
                            String s = windowUrl.substring(windowUrl.indexOf("?") + 1);
                            String urlsMd5Part = s.substring(s.indexOf("urls=") + 5);
                            String urlsStr = urlsMd5Part.split("&")[0];
                            byte[] decodedBytes = Base64.decode(urlsStr.getBytes(), Base64.DEFAULT);
                            List<String> urls = new ArrayList<>(Arrays.asList(new String(decodedBytes).split("\\|")));

                            // 过滤绑定手机/实名标记
                            Iterator<String> it = urls.iterator();
                            while (it.hasNext()) {
                                String item = it.next();
                                if (item.contains("sdk-bind-phone")) {
                                    LoginFlags.bindPhoneRequired = true;
                                    it.remove();
                                } else if (item.contains("sdk-idcard")) {
                                    LoginFlags.idCardRequired = true;
                                    it.remove();
                                }
                            }

                            // 创建注册页弹窗
                            if (urls.size() > 0) {
                                StringBuilder urlsBuilder = new StringBuilder();
                                for (String cleanUrl : urls) {
                                    urlsBuilder.append(cleanUrl).append("|");
                                }
                                urlsBuilder.deleteCharAt(urlsBuilder.length() - 1);
                                String newUrlsStr = urlsBuilder.toString();
                                String newBase64;
                                newBase64 = Base64.encodeToString(newUrlsStr.getBytes(), Base64.NO_WRAP);
                                String newWindowUrl = windowUrl.replace(urlsStr, newBase64);
                                DialogWindowManager.getInstance().obtainWindow(
                                        CoreData.getInstance().getContext(),
                                        DialogWindowManager.WindowType.REGISTER,
                                        i,
                                        newWindowUrl);
                            }
                        }
                    }
                }

                LoginFlags.phoneForce = data.optInt("phone_force", 0) == 1;
                LoginFlags.idCardForce = data.optInt("idcard_force", 0) == 1;
                LoginFlags.chooseRequired = data.optInt("choose", 0) == 1;

                // 决定跳转目标
                if (LoginFlags.bindPhoneRequired || LoginFlags.idCardRequired || LoginFlags.chooseRequired) {
                    activity.startActivity(LSBindInfoActivity.newIntent(activity));
                } else if (CoreData.getInstance().getListener() != null) {
                    CoreData.getInstance().getListener().login(0, CoreData.getInstance().getUser().getUserId());
                }
                activity.finish();
            } else {
                ToastUtil.mctoast(activity, msg, 0L);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reportException(e);
        }
    }

    /**
     * noticeData is a JSON array of URLs, each opened as its own notice in array order with the
     * context held by GameCore.
     */
    private static void showNotices(String noticeData) throws JSONException {
        JSONArray array = new JSONArray(noticeData);
        for (int i = 0; i < array.length(); i++) {
            String noticeUrl = array.getString(i);
            WebNoticeDialog.open(GameCore.sdkCommonParams.mContext, noticeUrl);
        }
    }

    /** 异常上报：构造 properties 后写入错误上报存储。 */
    private static void reportException(Throwable e) {
        // Stores the stack trace with an empty url and type "2" through ErrorReportWriter.
        Properties properties = new Properties();
        properties.put("error", Log.getStackTraceString(e));
        properties.put("url", "");
        properties.put("type", "2");
        ErrorReportWriter.saveReport(CoreData.getInstance().getContext(), properties);
    }

    /** 服务端配置应用入口：分发 notice / h5 子配置。 */
    public static void applyServerConfig(String configData) throws JSONException {
        // An empty config does nothing; notice is handled before h5.
        if (configData.equals("")) {
            return;
        }
        JSONObject jsonObject = new JSONObject(configData);
        if (!jsonObject.isNull("notice")) {
            showNotices(jsonObject.getString("notice"));
        }
        if (!jsonObject.isNull("h5")) {
            applyH5Config(jsonObject.getString("h5"));
        }
    }

    /** 应用 h5 配置：实名、礼包、个人中心与更多页面地址，实名地址非空时拉起实名认证页。 */
    private static void applyH5Config(String h5Data) throws JSONException {
        JSONObject jsonObject = new JSONObject(h5Data);
        // A present id_card is stored even when empty; only a non-empty one is passed to
        // UrlConfig.passThrough and opened as the real-name web page. In the login flow this
        // happens before the windows are built.
        if (!jsonObject.isNull("id_card")) {
            UrlConfig.idCardUrl = jsonObject.getString("id_card");
            if (!jsonObject.getString("id_card").equals("")) {
                Context context = CoreData.getInstance().getContext();
                String id_card = UrlConfig.idCardUrl;
                UrlConfig.passThrough(id_card);
                ActivityLauncher.openWebView(context, "实名制认证", id_card);
            }
        }
        // Keys that are missing keep their previous URL values.
        if (!jsonObject.isNull("gift_index")) {
            UrlConfig.giftIndexUrl = jsonObject.getString("gift_index");
        }
        if (!jsonObject.isNull("my_index")) {
            UrlConfig.homeUrl = jsonObject.getString("my_index");
        }
        if (!jsonObject.isNull("more_index")) {
            UrlConfig.moreIndexUrl = jsonObject.getString("more_index");
        }
    }
}
