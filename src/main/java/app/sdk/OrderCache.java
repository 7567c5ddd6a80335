/*
 * Keeps a list of UserInfo account records in one file, lkfile.lk under LKSY in external storage,
 * as JSON compressed with ZipString. Every write loads the whole list, changes it in memory and
 * rewrites the file from scratch; reads decompress and parse it. Errors are printed and swallowed,
 * so callers never see exceptions.
 */
package app.sdk;

import android.os.Environment;

import com.fenterex.lib.utils.ZipString;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class OrderCache {
    /**
     * Returns the external storage root path when storage is mounted, otherwise null.
     */
    private static String file(){
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED); // 判断是否有SD卡
        if (sdCardExist) {
            File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/");
            try {
                if (!path.exists() || path.isDirectory()) {
                    path.mkdirs();// 如果不存在，则创建
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return path.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Accounts are matched with equals: every matching entry gets the new password, and a record
     * with an unseen account is appended. Example: with [a, b] stored, saving b updates b's
     * password, and saving c gives [a, b, c].
     */
    public static void saveRecord(UserInfo record) {
        try {
            List<UserInfo> orderItemList = loadRecords();
            File recordFile = getRecordFile();
            // A missing or empty file starts a new list holding only this record.
            if (null == orderItemList) {
                orderItemList = new ArrayList<>();
                orderItemList.add(record);
            } else {
                boolean isFound = false;
                for (int i = 0; i < orderItemList.size(); i++) {
                    if (orderItemList.get(i).getAccount().equals(record.getAccount())) {
                        orderItemList.get(i).setPassword(record.getPassword());
                        isFound = true;
                    }
                }
                if (!isFound) {
                    orderItemList.add(record);
                }
            }
            String json = JsonUtil.toJson(orderItemList);
            // The false flag means overwrite, so the file holds exactly the latest serialized
            // list.
            FileWriter fw = new FileWriter(recordFile.getAbsolutePath(), false);
            fw.write(ZipString.json2ZipString(json));// 写入得到的json字符串
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps every record whose account differs from key and rewrites the file even when nothing
     * matched; with no stored data the file is left untouched.
     */
    public static void removeRecord(String key) {
        List<UserInfo> orderItemList = loadRecords();
        File recordFile = getRecordFile();
        if (null == orderItemList) {
            return;
        }
        List<UserInfo> list = new ArrayList<>();
        for (UserInfo item : orderItemList) {
            if (!item.getAccount().equals(key)) {
                list.add(item);
            }
        }
        try {
            String json = JsonUtil.toJson(list);
            FileWriter fw = new FileWriter(recordFile.getAbsolutePath(), false);
            fw.write(ZipString.json2ZipString(json));// 写入得到的json字符串
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private static String getRecordDir() {
        File directory;
        directory = new File(file() + "/LKSY");
        if (!directory.exists()) directory.mkdir();
        return file() + "/LKSY/";
    }


    /**
     * Returns null when the file is missing, unreadable or empty, and an empty list when its
     * content fails to decompress or parse.
     */
    public static List<UserInfo> loadRecords() {
        File file = getRecordFile();
        StringBuffer buffer = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators, so the stored string must not depend on
                // line breaks.
                buffer.append(line);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        if (buffer.toString().equals("")) return null;
        List<UserInfo> orderItemList = new ArrayList<>();
        try {
            orderItemList = JsonUtil.fromJsonList(ZipString.zipString2Json(buffer.toString()), UserInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orderItemList;
    }

    /**
     * Creates the directory and an empty file on first use, so the first loadRecords reads nothing
     * and returns null.
     */
    private static File getRecordFile() {
        File recordFile = null;
        try {
            String mBaseDir = getRecordDir();
            recordFile = new File(mBaseDir + "/lkfile.lk");// 创建记录文件地址
            if (!recordFile.exists()) {// 文件不存在
                recordFile.createNewFile();// 文件不存在则创建文件
            }
        } catch (Exception e) {
            System.err.println("无SDCard，获取AF失败");
            e.printStackTrace();
            recordFile = new File("");
        }
        return recordFile;
    }
}
