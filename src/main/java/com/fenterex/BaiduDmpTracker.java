/*
 * Wraps an optional ad-action SDK behind a lazily created singleton that reports order, purchase
 * and registration events. The constructor checks once whether the SDK class is present. init then
 * reads the IDs and a removal percentage from game data and asks isInSample whether this device
 * belongs to the tracked sample; only if it does is the SDK initialized. Every logging method
 * passes through canLog, so nothing reaches the SDK until init has succeeded, LoginFlags records
 * privacy consent and the device is in the sample.
 */
package com.fenterex;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import app.sdk.PrefsHelper;
import app.sdk.TimeFormatter;

import com.baidu.mobads.action.BaiduAction;
import com.fenterex.lib.ad.dmp.ActionLogImp;
import com.fenterex.lib.app.LSApplication;
import com.fenterex.lib.model.init.GameData;

import java.util.Random;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduDmpTracker {
   /**
    * The key holds the persisted sample decision and is prefixed with the class name so it stays
    * apart from other preference keys.
    */
   private static final String LOG_REG_START_KEY = BaiduDmpTracker.class.getName() + "_is_log_reg_Start";
   /**
    * 0 means no decision has been loaded in this process; 1 and 2 mirror the values written to
    * preferences.
    */
   private int cachedBucket = 0;
   private boolean initialized;
   /**
    * Percentage of devices excluded from tracking, read from dmp_remove_perc; 0 or less keeps
    * every device.
    */
   private short removePercent;
   private boolean sdkAvailable;

   private BaiduDmpTracker() {
      try {
         // Probing with Class.forName lets the app run without the SDK on the classpath. Every SDK
         // call below is guarded by sdkAvailable, either directly or through canLog.
         Class.forName("com.baidu.mobads.action.BaiduAction");
         this.sdkAvailable = true;
      } catch (ClassNotFoundException e) {
         this.sdkAvailable = false;
      }
   }

   private boolean canLog() {
      boolean result = false;
      if(this.sdkAvailable && this.initialized && LoginFlags.privacyAgreed && this.isInSample()) {
         result = true;
      }
      return result;
   }

   public static BaiduDmpTracker getInstance() {
      return BaiduDmpTracker.InstanceHolder.INSTANCE;
   }

   // the device is sampled once (1 = tracked, 2 = removed) and the decision is persisted
   private boolean isInSample() {
      short percent = this.removePercent;
      boolean result;
      if(percent <= 0) {
         result = true;
      } else {
         if(this.cachedBucket == 0) {
            // Despite its name, readBucket returns the stored decision (1 or 2), not a bucket; 0
            // means no decision was ever persisted.
            long bucket = readBucket(LSApplication.getInstance());
            if(bucket == 0L) {
               try {
                  CRC32 crc = new CRC32();
                  byte[] deviceIdBytes = TimeFormatter.getDeviceId(LSApplication.getInstance()).getBytes();
                  crc.update(deviceIdBytes);
                  // The CRC32 of the device ID modulo 100 gives a bucket from 0 to 99 that depends
                  // only on the device ID.
                  bucket = crc.getValue() % 100L;
               } catch (Exception e) {
                  try {
                     // If hashing fails, a random bucket is used. If that also fails, the bucket
                     // stays 0, which is below any positive percentage and so removes the device.
                     bucket = (new Random()).nextInt(100);
                  } catch (Exception randomError) {
                     randomError.printStackTrace();
                  }
                  e.printStackTrace();
               }

               // Example: with removePercent 30, bucket 17 is removed (17 < 30) and bucket 45 is
               // tracked, so buckets 0 to 29 are excluded.
               if(bucket >= this.removePercent) {
                  result = true;
               } else {
                  result = false;
               }

               byte decision;
               if(result) {
                  decision = 1;
               } else {
                  decision = 2;
               }

               this.cachedBucket = decision;
               PrefsHelper.putInt(LSApplication.getInstance(), LOG_REG_START_KEY, this.cachedBucket);
            } else {
               byte decision;
               // Any stored value other than 1 is treated as removed.
               if(bucket == 1L) {
                  decision = 1;
               } else {
                  decision = 2;
               }

               this.cachedBucket = decision;
               if(bucket == 1L) {
                  result = true;
               } else {
                  result = false;
               }
            }
         } else {
            if(this.cachedBucket == 1) {
               result = true;
            } else {
               result = false;
            }
         }
      }

      return result;
   }

   private static int readBucket(Context context) {
      return PrefsHelper.getInt(context, LOG_REG_START_KEY);
   }

   public final void enablePrintLog() {
      if(this.sdkAvailable) {
         BaiduAction.setPrintLog(true);
      }

   }

   public final void init(Application application) {
      if(this.sdkAvailable) {
         GameData gameData = GameData.get(application);
         String dmpId = gameData.getProperty("bd_dmp_id");
         String dmpKey = gameData.getProperty("bd_dmp_key");
         if(dmpId != null && dmpKey != null) {
            String removePercentValue = gameData.getProperty("dmp_remove_perc", "0");
            // Short.parseShort throws NumberFormatException on a non-numeric value, and that
            // exception propagates out of init. The percentage must be set before isInSample runs,
            // because that method caches its decision.
            this.removePercent = Short.parseShort(removePercentValue);
            if(this.isInSample()) {
               BaiduAction.setPrintLog(gameData.getDebug() == 1);

               // trim tolerates whitespace around the configured values. A non-numeric ID throws
               // NumberFormatException before initialized is set, so canLog stays false.
               long userActionSetId = Long.parseLong(dmpId.trim());
               String appSecretKey = dmpKey.trim();
               BaiduAction.init(application, userActionSetId, appSecretKey);
               this.initialized = true;
               BaiduAction.setActivateInterval(application, 7);
            }
         }
      }

   }

   public final void logOrderComplete() {
      if(this.canLog()) {
         BaiduAction.logAction("COMPLETE_ORDER");
      }

   }

   public final void logPurchase(int money) {
      if(this.canLog()) {
         // A JSONException skips both the SDK call and ActionLogImp.logMoney, so neither records
         // the purchase.
         try {
            JSONObject actionParam = new JSONObject();
            actionParam.put("purchase_money", money);
            BaiduAction.logAction("PURCHASE", actionParam);
            ActionLogImp.logMoney(money);
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }

   }

   public final void logRegister() {
      if(this.canLog()) {
         BaiduAction.logAction("REGISTER");
      }

   }

   public final void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      if(this.canLog()) {
         BaiduAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }

   }

   public final void setOaid(@NonNull String oaid) {
      if(this.canLog()) {
         BaiduAction.setOaid(oaid);
      }

   }

   public final void setPrivacyCompliant() {
      // canLog requires LoginFlags.privacyAgreed and a finished init, so this call reaches the SDK
      // only after consent has already been recorded.
      if(this.canLog()) {
         BaiduAction.setPrivacyStatus(1);
      }

   }

   /**
    * The holder defers construction until the first getInstance call; class initialization
    * guarantees a single instance even when the first calls run concurrently.
    */
   static final class InstanceHolder {
      private static final BaiduDmpTracker INSTANCE = new BaiduDmpTracker();
   }
}
