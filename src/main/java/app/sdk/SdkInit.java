/*
 * Runs SDK startup through a lazily created singleton. init stores the context, loads local config
 * through the superclass and then posts device info. When the response parses and its code is 0, a
 * splash dialog may show, and then the listener is told to prepare a login or that init is
 * complete. Any exception in the response handler reports -1 to the CoreData listener and saves an
 * error report.
 */
package app.sdk;

import android.content.Context;
import android.util.Log;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.moudle.login.view.popview.FloatMenuActivity;

import java.util.Properties;

import org.json.JSONObject;

public class SdkInit extends SdkInitializer {
  private static SdkInit instance;

  /**
   * 处理登录弹窗
   */
  private synchronized void launchHome() {
    // hideLogin 0 calls onPrepare and any other value calls onComplete. The method is
    // synchronized, so calls from the splash callback and the direct path never interleave here.
    if (SharedStore.hideLogin == 0) {
      listener.onPrepare();
    } else {
      listener.onComplete();
    }
  }

  private static void reportError(Throwable th) {
    Properties properties = new Properties();
    properties.put("error", Log.getStackTraceString(th));
    properties.put("url", "");
    properties.put("type", "2");
    ErrorReportWriter.saveReport(CoreData.getInstance().getContext(), properties);
  }

  /**
   * The second check under the class lock makes two racing threads create only one instance.
   */
  private static SdkInit createInstance() {
    if (instance == null) {
      synchronized (SdkInit.class) {
        if (instance == null) {
          instance = new SdkInit();
        }
      }
    }
    return instance;
  }

  public static SdkInit getInstance() {
    SdkInit initializer = instance;
    if (initializer == null) {
      return createInstance();
    }
    return initializer;
  }

  /**
   * 初始化请求。
   */
  private void requestInit(Context context) {
    ReportApi.getInstance().reportDeviceInfo(context, new Callback() {
      @Override
      public final void callback(String str) {
        try {
          ConfigParser.parseResponse(context, str);
          // parseResponse runs before the code check, so a response with a non-zero code is still
          // parsed. After that nothing else happens, and the listener is not called.
          if (new JSONObject(str).getInt("code") == 0) {
            showSplashOrReady();
          }
        } catch (Exception e) {
          e.printStackTrace();
          CoreData.getInstance().getListener().init(-1, "初始化请求异常");
          reportError(e);
        }
      }
    });
  }

  /**
   * 显示闪屏或直接提示初始化完成
   */
  private void showSplashOrReady() {
    // With hideLogin 0 the splash is skipped even when the config enables it.
    if (SharedStore.hideLogin == 0) {
      CoreData.getInstance().getListener();
      launchHome();
      return;
    }
    // A null gameData or an IsSplashShow other than 1 skips the splash. Otherwise launchHome waits
    // until the splash calls onFinish.
    if (gameData != null && gameData.getIsSplashShow() == 1) {
      final SplashDialog logoDialog = new SplashDialog(context);
      logoDialog.setListener(new SplashDialog.OnFinishListener() {
        @Override
        public final void onFinish() {
          CoreData.getInstance().getListener();
          launchHome();
        }
      });
      logoDialog.show();
      return;
    }
    CoreData.getInstance().getListener();
    launchHome();
  }

  /**
   * 初始化
   */
  public final void init(Context context) {
    FloatMenuActivity.launchState = 1;
    // The context is stored before the request because showSplashOrReady builds the splash dialog
    // from this.context.
    this.context = context;
    super.loadConfig(context);
    requestInit(context);
  }
}
