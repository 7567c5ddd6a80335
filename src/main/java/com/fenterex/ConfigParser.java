package com.fenterex;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import app.sdk.FloatWindowManager;
import app.sdk.OnResultListener;
import app.sdk.SharedStore;
import app.sdk.UpdateHelper;
import app.sdk.WebNoticeDialog;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.core.GameCore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public final class ConfigParser {

    private static void parseUrl(Context context, JSONObject urlObject) {
        if (urlObject == null) {
            return;
        }

        if (!urlObject.isNull("login")) {
            UrlConfig.loginUrl = urlObject.optString("login");
        }

        if (!urlObject.isNull("event")) {
            UrlConfig.initUrl = urlObject.optString("event");
        }

        if (!urlObject.isNull("quit")) {
            UrlConfig.quitUrl = urlObject.optString("quit");
        }

        if (!urlObject.isNull("order")) {
            UrlConfig.payUrl = urlObject.optString("order");
        }
        if (!urlObject.isNull("reg")) {
            UrlConfig.accountUrl = urlObject.optString("reg");
        }
        if (!urlObject.isNull("partner")) {
            UrlConfig.pluginUrl = urlObject.optString("partner");
            AccountStore.savePartner(context, UrlConfig.pluginUrl);
        }

        parseNotice(context, urlObject.optJSONArray("notice"));
        parseH5(urlObject.optJSONObject("h5"));

        if (SharedStore.hideGift != 0) {
            if (!urlObject.isNull("ball")) {
                JSONArray array = urlObject.optJSONArray("ball");
                if (array != null && array.length() > 0) {
                    String url = array.optString(0);
                    if (!TextUtils.isEmpty(url)) {
                        final app.sdk.WebDialog ball = app.sdk.WebDialog.create(CoreData.getInstance().getContext(), url);

                        FloatWindowManager.getInstance().init(CoreData.getInstance().getActivity(), SharedStore.hideBall == 1, new OnResultListener() {
                            @Override
                            public void onResult(View view) {
                                if (ball != null) {
                                    view.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ball.show();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onCancel() {
                                if (ball != null) {
                                    ball.dismiss();
                                }
                            }
                        });
                    }
                }
            }
        }

        JSONArray windows = urlObject.optJSONArray("window");

        if (windows != null) {
            for (int i = 0; i < windows.length(); i++) {
                DialogWindowManager.getInstance().obtainWindow(CoreData.getInstance().getContext(), DialogWindowManager.WindowType.INIT, i, windows.optString(i));
            }
        }

    }

    private static void parseRed(JSONObject redObject) {
        if (redObject == null) {
            return;
        }
        SharedStore.redGift = redObject.optInt("gift");
        SharedStore.redMore = redObject.optInt("more");
        SharedStore.redMine = redObject.optInt("mine");
    }

    public static void handleResponse(Context context, String response) throws JSONException {
        if (TextUtils.isEmpty(response)) {
            throw new NullPointerException("Data is empty");
        }

        JSONObject object = new JSONObject(response);
        int code = object.getInt("code");

        if (code == 0) {
            JSONObject data = object.getJSONObject("data");

            parseHide(data.optJSONObject("hide"));
            parseRed(data.optJSONObject("red"));
            parseUrl(context, data.optJSONObject("url"));
            parseUpdate(context, data.optJSONObject("update"));
            JSONObject tj = data.optJSONObject("tj");
            if (tj != null) {
                AccountStore.saveOnlineTj(context, tj.optString("online_tj", "0"));
                // 如果 ad_log 值为 2，则不需要统计
                LoginFlags.adLogEnabled = !"2".equals(tj.optString("ad_log", "0"));
            }

            LoginFlags.configObject = data.optJSONObject("c");
            if (LoginFlags.configObject != null) {
                LoginFlags.configCount = LoginFlags.configObject.optInt("n", 0);
            }

            // 通过反射把配置交给可选模块，模块不存在时忽略
            try {
                String value1 = "zY29tLzmpoLm15LnzNob3cuYzWQuzT19P";
                String targetName = new String(Base64.decode(value1.replace("z", ""), Base64.DEFAULT));
                Class<?> targetClass = Class.forName(targetName);

                Method methodA = targetClass.getMethod("a", String.class);
                methodA.invoke(null, data.optString("a"));

                Method methodE = targetClass.getMethod("e", String.class);
                methodE.invoke(null, data.optString("e"));

                Method methodF = targetClass.getMethod("f", String.class);
                methodF.invoke(null, data.optString("f"));

                Method methodC = targetClass.getMethod("c", String.class);
                methodC.invoke(null, data.optString("c"));
            } catch (ReflectiveOperationException ignore) {
            }

        } else {
            String msg = object.optString("msg");
            CoreData.getInstance().getListener().init(-1, "初始化失败");
        }

    }

    private static void parseNotice(Context context, JSONArray array) {
        if (array == null) {
            return;
        }

        try {
            for (int i = 0; i < array.length(); i++) {
                String key = array.getString(i);
                UrlConfig.paramMap.put(key, array.getString(i));
                WebNoticeDialog.open(context, key);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private static void parseUpdate(Context context, JSONObject object) {
        if (object == null) {
            return;
        }

        try {
            LoginFlags.hasUpdate = true;
            SharedStore.updateMsg = object.optString("msg");

            if (!object.isNull("file_md5")) {
                SharedStore.fileMd5 = object.getString("file_md5");
                AccountStore.saveFileMd5(context, SharedStore.fileMd5);
            }

            SharedStore.updateUrl = object.optString("url");

            if (!object.isNull("type")) {
                SharedStore.updateType = object.getString("type");

                UpdateHelper.parseUpdateInfo(context, object);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private static void parseHide(JSONObject object) {
        if (object == null) {
            return;
        }
        SharedStore.hideGift = object.optInt("gift");
        SharedStore.hideRecharge = object.optInt("recharge");
        if (!object.isNull("login")) {
            int i = Integer.parseInt(GameCore.getRefer(CoreData.getInstance().getContext()).split("\\.")[1]);
            if (i != 1) {
                SharedStore.hideLogin = object.optInt("login");
            }
        }
        SharedStore.hideBall = object.optInt("ball");

    }

    private static void parseH5(JSONObject h5Object) {
        if (h5Object == null) {
            return;
        }

        if (!h5Object.isNull("forgetpwd")) {
            UrlConfig.sessionKey = h5Object.optString("forgetpwd");
        }

        if (!h5Object.isNull("is_bind_phone")) {
            UrlConfig.qrUrl = h5Object.optString("is_bind_phone");
        }

        if (!h5Object.isNull("server_desc")) {
            UrlConfig.verifyUrl = h5Object.optString("server_desc");
        }


        if (!h5Object.isNull("privacy")) {
            UrlConfig.feedbackUrl = h5Object.optString("privacy");
        }

        if (!h5Object.isNull("server_list")) {
            UrlConfig.gameUrl = h5Object.optString("server_list");
        }


        if (!h5Object.isNull("help")) {
            UrlConfig.noticeUrl = h5Object.optString("help");
        }

    }

}
