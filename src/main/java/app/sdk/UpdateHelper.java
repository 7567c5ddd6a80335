package app.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenterex.lib.utils.fileprovider.LSUpdateProvider;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.json.JSONObject;

public final class UpdateHelper {
  public static String msg;
  public static String md5;
  public static String url;
  public static String type;
  public static String pver;

  public static Intent getInstallIntent(Context context, File file) {
    Uri uriForFile;
    Intent intent = new Intent("android.intent.action.VIEW");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (Build.VERSION.SDK_INT >= 24) {
      uriForFile = LSUpdateProvider.getUriForFile(context, file);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    } else {
      uriForFile = Uri.fromFile(file);
    }
    intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
    return intent;
  }

  private static String fileNameFromUrl(Context context, String downloadUrl) {
    if (!TextUtils.isEmpty("url")) {
      String substring = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
      if (!TextUtils.isEmpty(substring)) {
        if (!substring.contains(".apk")) {
          substring = substring + ".apk";
        }
      } else {
        substring = TimeFormatter.getAppName(context) + ".apk";
      }
      System.out.println("下载的文件名：" + substring);
      return substring;
    }
    return null;
  }

  /**
   * 对一个文件获取md5值
   *
   * @return md5串
   */
  public static String md5Of(File file) {
    if (!file.isFile()) {
      return null;
    }
    MessageDigest messageDigest;

    byte[] buffer = new byte[1024];
    int len;
    try {
      messageDigest = MessageDigest.getInstance("MD5");
      FileInputStream in = new FileInputStream(file);
      while ((len = in.read(buffer, 0, 1024)) != -1) {
        messageDigest.update(buffer, 0, len);
      }
      in.close();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    BigInteger bigInt = new BigInteger(1, messageDigest.digest());
    StringBuilder builder = new StringBuilder(bigInt.toString(16));
    while (builder.length() < 32) {
      builder.insert(0, "0");
    }
    return builder.toString();
  }

  public static void verifyAndInstall(Context context, File file, VerifyCallback callback) {
    Handler handler = new Handler(Looper.getMainLooper()) {
      @Override
      public final void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == 0) {
          Toast.makeText(context, message.obj.toString(), Toast.LENGTH_LONG).show();
        } else {
          UpdateHelper.startInstall(context, file);
        }
        if (callback != null) {
          callback.onResult(message.what != 0);
        }
      }
    };
    new Thread(new Runnable() {
      @Override
      public final void run() {
        Message obtain = Message.obtain();
        if (file != null) {
          if (!md5.equals(md5Of(file))) {
            obtain.what = 0;
            obtain.obj = "下载的文件异常，请尝试重启App后重新下载";
            file.delete();
          } else {
            obtain.what = 1;
          }
        } else {
          obtain.what = 0;
          obtain.obj = "\"安装失败：安装文件为空，请尝试重新下载\"";
        }
        handler.sendMessage(obtain);
      }
    }).start();
  }

  public static void saveFileSize(Context context, String fileName, long size) {
    context.getSharedPreferences("update_pref", 0).edit().putLong(fileName, size).apply();
  }

  public static void parseUpdateInfo(Context context, JSONObject jSONObject) {
    msg = jSONObject.optString("msg");
    md5 = jSONObject.optString("file_md5");
    url = jSONObject.optString("url");
    type = jSONObject.optString("type", "");
    if (!type.isEmpty()) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public final void run() {
          UpdateHelper.showUpdateDialog(context, "1".equals(type), msg, url);
        }
      });
    }
    pver = jSONObject.optString("pver");
  }

  private static void showUpdateDialog(Context context, boolean forceUpdate, String message, String downloadUrl) {
    String fileName = fileNameFromUrl(context, downloadUrl);
    File file = new File(LSUpdateProvider.getDownloadDir(context), fileName);
    new UpdateDialog(context, forceUpdate, message, downloadUrl, file.exists() && readFileSize(context, fileName) == file.length(), file).show();
  }

  private static long readFileSize(Context context, String fileName) {
    return context.getSharedPreferences("update_pref", 0).getLong(fileName, 0);
  }

  public static void startInstall(Context context, File file) {
    context.startActivity(getInstallIntent(context, file));
  }

  public interface VerifyCallback {
    void onResult(boolean success);
  }
}
