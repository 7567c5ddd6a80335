/*
 * Builds the request parameters shared by server calls. buildParams copies the caller's map, and
 * addCommonParams stamps the UDID, SDK version, device ID, a seconds timestamp and platform "2"
 * onto that copy. The result is then JSON-encoded through JsonUtil. putCommonJson adds the same
 * fields, plus the account ID, directly to a JSONObject.
 */
package com.fenterex;

import android.content.Context;
import android.text.TextUtils;

import app.sdk.JsonUtil;
import app.sdk.TimeFormatter;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.core.GameCore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class CommonParams {
   /**
    * Mutates and returns the given map. A UDID supplied by the caller is kept, while the SDK
    * version, device info, time and platform always overwrite any caller values under those keys.
    */
   private static HashMap<String, String> addCommonParams(Context context, HashMap<String, String> params) {
      String deviceId = TimeFormatter.getDeviceId(context);
      // Unix time in whole seconds as a decimal string; for example, 1500 ms after the epoch
      // becomes "1".
      String time = "" + System.currentTimeMillis() / 1000;
      String sdkVersion = GameCore.getSDKVersion();
      if(!params.containsKey(StringConstants.KEY_UDID)) {
         params.put(StringConstants.KEY_UDID, LoginFlags.getUdid(context));
      }

      params.put(StringConstants.KEY_SDK_VERSION, sdkVersion);
      params.put(StringConstants.KEY_DEVICE_INFO, deviceId);
      params.put(StringConstants.KEY_TIME, time);
      params.put(StringConstants.KEY_PLATFORM, "2");
      return params;
   }

   public static String buildParams(Context context, HashMap<String, String> params) {
      // Copying leaves the caller's map unchanged by addCommonParams; a null map yields only the
      // common fields.
      HashMap<String, String> copy = new HashMap<>();
      if(params != null) {
         Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            copy.put(entry.getKey(), entry.getValue());
         }
      }

      return encodeParams(context, copy);
   }

   public static void checkNotEmpty(String value) {
      if(TextUtils.isEmpty(value)) {
         ;
      }
   }

   private static String encodeParams(Context context, HashMap<String, String> params) {
      return JsonUtil.encode(addCommonParams(context, params));
   }

   public static HashMap<String, String> defaultParams() {
      // A new map is created on each call, so callers can add entries without affecting one
      // another.
      HashMap<String, String> params = new HashMap<>();
      params.put("http_type", "rastar_na_android");
      return params;
   }

   public static JSONObject putCommonJson(JSONObject json) {
      String deviceId = TimeFormatter.getDeviceId(CoreData.getInstance().getContext());
      String time = "" + System.currentTimeMillis() / 1000;
      String sdkVersion = GameCore.getSDKVersion();
      String accountId = AccountStore.getAccountId(CoreData.getInstance().getContext());

      // The object is filled in place and returned. If a put throws, the remaining fields are
      // skipped and the partly filled object is still returned.
      try {
         json.put(StringConstants.KEY_SDK_VERSION, sdkVersion);
         json.put(StringConstants.KEY_ACCOUNT_ID, accountId);
         json.put(StringConstants.KEY_TIME, time);
         json.put(StringConstants.KEY_UDID, LoginFlags.getUdid(CoreData.getInstance().getContext()));
         json.put(StringConstants.KEY_DEVICE_INFO, deviceId);
         json.put(StringConstants.KEY_PLATFORM, "2");
      } catch (Exception e) {
         e.printStackTrace();
      }

      return json;
   }
}
