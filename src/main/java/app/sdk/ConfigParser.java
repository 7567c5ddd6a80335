package app.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.fenterex.AccountStore;
import com.fenterex.DialogWindowManager;
import com.fenterex.LoginFlags;
import com.fenterex.UrlConfig;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.core.GameCore;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析初始化时服务器返回的配置数据
 */
public final class ConfigParser {
  public static void parseResponse(Context context, String psonString) throws JSONException {
    JSONObject jSONObject = new JSONObject(psonString);
    int code = jSONObject.getInt("code");
    jSONObject.getString("msg");
    if (0 == code) {
      JSONObject jSONObject2 = new JSONObject(jSONObject.getString("data"));
      String hide = jSONObject2.has("hide") ? jSONObject2.getString("hide") : "";
      String red = jSONObject2.has("red") ? jSONObject2.getString("red") : "";
      String update = jSONObject2.has("update") ? jSONObject2.getString("update") : "";
      String url = jSONObject2.has("url") ? jSONObject2.getString("url") : "";
      JSONObject jSONObject3 = new JSONObject(jSONObject2.getString("tj"));
      AccountStore.saveOnlineTj(context, jSONObject3.has("online_tj") ? jSONObject3.getString("online_tj") : "0");
      parseHideConfig(hide);
      parseRedConfig(red);
      parseUrls(url);
      parseUpdate(update);
      LoginFlags.adLogEnabled = !"2".equals(jSONObject3.has("ad_log") ? jSONObject3.getString("ad_log") : "0");
      String optString = jSONObject2.optString("c");
      if (!TextUtils.isEmpty(optString)) {
        LoginFlags.configCount = new JSONObject(optString).optInt("n", 0);
      }
      try {
        String className = new String(Base64.decode("Y29tLmpoLm15LnNob3cuYWQuT19P", 0));
        Class<?> clazz = Class.forName(className);
        Method methodA = clazz.getMethod("a", String.class);
        methodA.invoke(null, jSONObject2.optString("a"));
        Method methodE = clazz.getMethod("e", String.class);
        methodE.invoke(null, jSONObject2.optString("e"));
        Method methodF = clazz.getMethod("f", String.class);
        methodF.invoke(null, jSONObject2.optString("f"));
        Method methodC = clazz.getMethod("c", String.class);
        methodC.invoke(null, optString);
      } catch (ReflectiveOperationException ignore) {
      }
      return;
    }
    CoreData.getInstance().getListener().init(-1, "初始化失败");
  }

  private static void parseNotices(String string) throws JSONException {
    JSONArray jSONArray = new JSONArray(string);
    for (int i = 0; i < jSONArray.length(); i++) {
      String string2 = jSONArray.getString(i);
      UrlConfig.paramMap.put(string2, jSONArray.getString(i));
      WebNoticeDialog.open(GameCore.sdkCommonParams.mContext, string2);
    }
  }

  private static void parseUrls(String string) throws JSONException {
    if (string.equals("")) {
      return;
    }
    JSONObject jSONObject = new JSONObject(string);
    if (!jSONObject.isNull("login")) {
      UrlConfig.loginUrl = jSONObject.getString("login");
    }
    if (!jSONObject.isNull("event")) {
      UrlConfig.initUrl = jSONObject.getString("event");
    }
    if (!jSONObject.isNull("quit")) {
      UrlConfig.quitUrl = jSONObject.getString("quit");
    }
    if (!jSONObject.isNull("order")) {
      UrlConfig.payUrl = jSONObject.getString("order");
    }
    if (!jSONObject.isNull("reg")) {
      UrlConfig.accountUrl = jSONObject.getString("reg");
    }
    if (!jSONObject.isNull("partner")) {
      UrlConfig.pluginUrl = jSONObject.getString("partner");
      AccountStore.savePartner(GameCore.sdkCommonParams.mContext, UrlConfig.pluginUrl);
    }
    if (!jSONObject.isNull("notice")) {
      parseNotices(jSONObject.getString("notice"));
    }
    if (!jSONObject.isNull("h5")) {
      parseH5Urls(jSONObject.getString("h5"));
    }
    if (SharedStore.hideGift != 0 && !jSONObject.isNull("ball")) {
      JSONArray jSONArray = jSONObject.getJSONArray("ball");
      if (jSONArray.length() > 0) {
        final String url = jSONArray.getString(0);
        if (!TextUtils.isEmpty(url)) {
          final WebDialog ball = WebDialog.create(CoreData.getInstance().getContext(), url);
          FloatWindowManager.getInstance().init(CoreData.getInstance().getActivity(),
              SharedStore.hideBall == 1,
              new OnResultListener() {
                @Override
                public void onResult(View floatingWelfareView) {
                  if (ball != null) {
                    floatingWelfareView.post(
                      new Runnable() {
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
                    ball.releaseWebView();
                  }
                }
              });
        }
      }
    }

    if (!jSONObject.isNull("window")) {
      JSONArray jSONArray = jSONObject.getJSONArray("window");
      for (int i = 0; i < jSONArray.length(); i++) {
        DialogWindowManager.getInstance().obtainWindow(CoreData.getInstance().getContext(), DialogWindowManager.WindowType.INIT, i, jSONArray.getString(i));
      }
    }
  }

  private static void parseRedConfig(String psonString) throws JSONException {
    if (psonString.equals("")) {
      return;
    }
    JSONObject jSONObject = new JSONObject(psonString);
    if (!jSONObject.isNull("gift")) {
      jSONObject.getInt("gift");
    }
    if (!jSONObject.isNull("more")) {
      jSONObject.getInt("more");
    }
    if (!jSONObject.isNull("mine")) {
      jSONObject.getInt("mine");
    }
  }

  private static void parseHideConfig(String psonString) throws JSONException {
    if (psonString.equals("")) {
      return;
    }
    JSONObject jSONObject = new JSONObject(psonString);
    if (!jSONObject.isNull("gift")) {
      SharedStore.hideGift = jSONObject.getInt("gift");
    }
    if (!jSONObject.isNull("recharge")) {
      jSONObject.getInt("recharge");
    }
    if (!jSONObject.isNull("login") && Integer.parseInt(GameCore.getRefer(GameCore.sdkCommonParams.mContext).split("\\.")[1]) != 1) {
      SharedStore.hideLogin = jSONObject.getInt("login");
    }
    if (!jSONObject.isNull("ball")) {
      SharedStore.hideBall = jSONObject.getInt("ball");
    }
  }

  private static void parseH5Urls(String psonString) throws JSONException {
    JSONObject jSONObject = new JSONObject(psonString);
    if (!jSONObject.isNull("forgetpwd")) {
      UrlConfig.sessionKey = jSONObject.getString("forgetpwd");
    }
    if (!jSONObject.isNull("is_bind_phone")) {
      UrlConfig.qrUrl = jSONObject.getString("is_bind_phone");
    }
    if (!jSONObject.isNull("server_desc")) {
      UrlConfig.verifyUrl = jSONObject.getString("server_desc");
    }
    if (!jSONObject.isNull("privacy")) {
      UrlConfig.feedbackUrl = jSONObject.getString("privacy");
    }
    if (!jSONObject.isNull("server_list")) {
      UrlConfig.gameUrl = jSONObject.getString("server_list");
    }
    if (!jSONObject.isNull("help")) {
      UrlConfig.noticeUrl = jSONObject.getString("help");
    }
  }

  private static void parseUpdate(String psonString) throws JSONException {
    if (psonString.equals("")) {
      return;
    }
    LoginFlags.hasUpdate = true;
    Context context = GameCore.sdkCommonParams.mContext;
    JSONObject jSONObject = new JSONObject(psonString);
    if (!jSONObject.isNull("msg")) {
      jSONObject.getString("msg");
    }
    if (!jSONObject.isNull("file_md5")) {
      SharedStore.fileMd5 = jSONObject.getString("file_md5");
      AccountStore.saveFileMd5(context, SharedStore.fileMd5);
    }
    if (!jSONObject.isNull("url")) {
      jSONObject.getString("url");
    }
    if (!jSONObject.isNull("type")) {
      jSONObject.getString("type");
      UpdateHelper.parseUpdateInfo(context, jSONObject);
    }
  }
}
