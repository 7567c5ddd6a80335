package app.sdk;

import android.os.Environment;
import android.text.TextUtils;

import com.fenterex.lib.utils.ZipString;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 保存游戏设备信息。
 */
public final class DevInfoStore {
  private static String getExternalDir() {
    if (Environment.getExternalStorageState().equals("mounted")) {
      File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/");
      try {
        if (!file.exists() || file.isDirectory()) {
          file.mkdirs();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return file.getAbsolutePath();
    }
    return null;
  }

  public static void save(PayloadHolder payloadHolder) {
    List<PayloadHolder> load = load();
    File infoFile = getInfoFile();
    if ((load == null || load.isEmpty() || TextUtils.isEmpty(load.get(0).getValue()))) {
      ArrayList arrayList = new ArrayList();
      arrayList.add(payloadHolder);
      String json;
      FileWriter fileWriter;
      try {
        json = JsonUtil.toJson(arrayList);
        fileWriter = new FileWriter(infoFile.getAbsolutePath(), false);
        fileWriter.write(ZipString.json2ZipString(json));
        fileWriter.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  public static List<PayloadHolder> load() {
    File infoFile = getInfoFile();
    StringBuffer stringBuffer = new StringBuffer();
    BufferedReader bufferedReader = null;
    try {
      bufferedReader = new BufferedReader(new FileReader(infoFile));
      while (true) {
        String readLine = bufferedReader.readLine();
        if (readLine == null) {
          break;
        }
        stringBuffer.append(readLine);
      }
      bufferedReader.close();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (bufferedReader != null) {
        try {
          bufferedReader.close();
        } catch (Exception ignore) {
        }
      }
    }
    if (stringBuffer.toString().equals("")) {
      return null;
    }
    List<PayloadHolder> arrayList = new ArrayList<>();
    try {
      arrayList = JsonUtil.fromJsonList(ZipString.zipString2Json(stringBuffer.toString()), PayloadHolder.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return arrayList;
  }

  public static String getInfoDir() {
    File file = new File(getExternalDir() + "/systemgameinfo");
    if (!file.exists()) {
      file.mkdir();
    }
    return getExternalDir() + "/systemgameinfo/";
  }

  private static File getInfoFile() {
    try {
      File file = new File(getInfoDir() + "/devinfo.txt");
      if (!file.exists()) {
        file.createNewFile();
      }
      return file;
    } catch (Exception e) {
      System.err.println("无SDCard，获取AF失败");
      e.printStackTrace();
      return new File("");
    }
  }
}
