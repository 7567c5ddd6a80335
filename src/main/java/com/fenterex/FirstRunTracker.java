/*
 * Decides whether the current launch qualifies for first-run reporting. Two game-data switches
 * choose which checks apply. The first-day check passes while the first recorded start and a flag
 * file both fall on today. The first-execution check passes only while neither a preference flag
 * nor a marker file records an earlier run. isEligible goes through shouldReportFirstRun, which
 * first counts the launch against a server pattern held in LoginFlags.configObject. State lives in
 * preferences and in files under DevInfoStore's info directory, so it persists beyond a single
 * process.
 */
package com.fenterex;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.sdk.DevInfoStore;
import app.sdk.PrefsHelper;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.model.init.GameData;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public final class FirstRunTracker {
   private final boolean firstExec;
   private final boolean firstDay;
   private String filePath;

   public FirstRunTracker(Context context) {
      GameData gameData = CoreData.getInstance().getGameData(context);
      // Only the exact string "1" turns a switch on; a missing or different value leaves it off,
      // and with both switches off no file is touched.
      String firstExecValue = gameData.getProperty("purchaseIsFirExec");
      boolean isFirstExec;
      if("1".equals(firstExecValue)) {
         isFirstExec = true;
      } else {
         isFirstExec = false;
      }
      this.firstExec = isFirstExec;
      String firstDayValue = gameData.getProperty("purchaseIsFirDay");
      boolean isFirstDay;
      if("1".equals(firstDayValue)) {
         isFirstDay = true;
      } else {
         isFirstDay = false;
      }
      this.firstDay = isFirstDay;
      // Recorded before any check so the first launch already has a start date for
      // checkFirstDayFile.
      recordFirstStartDate(context);

      try {
         // Creating the flag file here means checkFirstDayFile later finds it and relies on its
         // modification day.
         if(this.firstDay || this.firstExec) {
            File flagFile = new File(getFlagFilePath(context));
            if(!flagFile.isFile()) {
               File parent = flagFile.getParentFile();
               if(!parent.isDirectory()) {
                  parent.mkdirs();
               }

               flagFile.createNewFile();
               return;
            }
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   // counts launches and consults the server-side "w"/"25" pattern to decide if this launch may be reported
   private static boolean canLogActivation(Context context) {
      boolean result = false;
      SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(StringKeys.PREFS_NAME, Context.MODE_PRIVATE);
      // The count is incremented and saved on every call, including calls that end up returning
      // false.
      int launchCount = preferences.getInt(StringKeys.LAUNCH_COUNT_KEY, 0) + 1;
      SharedPreferences.Editor editor = preferences.edit();
      editor.putInt(StringKeys.LAUNCH_COUNT_KEY, launchCount);
      editor.apply();
      if(LoginFlags.configObject == null) {
         ;
      } else {
         try {
            JSONArray pattern = LoginFlags.configObject.getJSONObject("w").getJSONArray("25");
            int length = pattern.length();
            if(length > 0) {
               // Example: a pattern [1,0,1] on the fifth launch gives index (5-1)%3 = 1 and slot
               // 0, so the launch is not reported. A missing config, an empty array or a JSON
               // error lets the launch through.
               int slot = pattern.getInt((launchCount - 1) % length);
               if(slot == 0) {
                  return result;
               }
            }
         } catch (JSONException e) {
            ;
         }
      }

      result = true;
      return result;
   }

   private static boolean checkFirstExecMarker(Context context) throws IOException {
      String refer = GameCore.getRefer(context);
      boolean result = false;
      // The refer value needs at least two dot-separated parts. With fewer, an
      // ArrayIndexOutOfBoundsException is thrown, which shouldReportFirstRun treats as passing.
      String[] referParts = refer.split("\\.");
      StringBuilder builder = (new StringBuilder()).append(DevInfoStore.getInfoDir());
      String separator = File.separator;
      StringBuilder pathBuilder = builder.append(".ad").append(separator).append(".fp").append(referParts[0]).append(".").append(referParts[1]);
      String packageName = context.getPackageName().replace(".", "");
      // Example: refer "a.b" and package "com.x.y" give the path <infoDir>.ad/.fpa.bcomxy3.
      File markerFile = new File(pathBuilder.append(packageName).append("3").toString());
      // When the flag is already set, this is a later launch: the marker is recreated if it was
      // deleted, and the check fails.
      if(isFirstFlagSet(context, "_3")) {
         if(markerFile.isFile()) {
            return result;
         }

         File parent = markerFile.getParentFile();
         if(!parent.isDirectory()) {
            parent.mkdirs();
         }

         markerFile.createNewFile();
         return result;
      } else if(!markerFile.isFile()) {
         markFirstFlag(context, "_3");
         File parent = markerFile.getParentFile();
         if(!parent.isDirectory()) {
            parent.mkdirs();
         }

         markerFile.createNewFile();
         result = true;
         return result;
      } else {
         markFirstFlag(context, "_3");
         return result;
      }
   }

   private boolean checkFirstDayFile(Context context) throws IOException {
      boolean result = false;
      long firstStartDate = getFirstStartDate(context);
      // A stored start date from another day fails at once; 0 means no start date is stored.
      if(firstStartDate == 0L || isSameDay(firstStartDate)) {
         File flagFile = new File(this.getFlagFilePath(context));
         if(!flagFile.isFile()) {
            File parent = flagFile.getParentFile();
            if(!parent.isDirectory()) {
               parent.mkdirs();
            }

            flagFile.createNewFile();
            result = true;
         } else {
            // The constructor normally creates the file, so this branch usually decides the
            // result: the file's modification day must be today.
            long lastModified = flagFile.lastModified();
            result = isSameDay(lastModified);
         }
      }

      return result;
   }

   private static long getFirstStartDate(Context context) {
      return PrefsHelper.getLong(context, "dmp_fir_start_app_date");
   }

   private static boolean isFirstFlagSet(Context context, String suffix) {
      StringBuilder key = (new StringBuilder()).append("dmp_is_first").append(suffix);
      return PrefsHelper.getBoolean(context, key.toString(), false);
   }

   private static boolean isSameDay(long timeMillis) {
      // Compares the calendar year and the day of the year in the default time zone. Times a few
      // minutes apart across midnight count as different days, and so do the last day of one year
      // and the first day of the next, because their years differ.
      Calendar now = Calendar.getInstance();
      Date nowDate = new Date();
      now.setTime(nowDate);
      Calendar other = Calendar.getInstance();
      Date otherDate = new Date(timeMillis);
      other.setTime(otherDate);
      boolean result = false;
      int otherYear = other.get(Calendar.YEAR);
      int nowYear = now.get(Calendar.YEAR);
      if(otherYear == nowYear) {
         int otherDayOfYear = other.get(Calendar.DAY_OF_YEAR);
         int dayDifference = now.get(Calendar.DAY_OF_YEAR) - otherDayOfYear;
         if(dayDifference == 0) {
            result = true;
         }
      }

      return result;
   }

   private static void markFirstFlag(Context context, String suffix) {
      PrefsHelper.putBoolean(context, "dmp_is_first" + suffix, true);
   }

   private static void recordFirstStartDate(Context context) {
      long firstStartDate = getFirstStartDate(context);
      // Only the first write sticks, so the stored value stays the earliest recorded start.
      if(firstStartDate == 0L) {
         PrefsHelper.putLong(context, "dmp_fir_start_app_date", System.currentTimeMillis());
      }
   }

   private boolean shouldReportFirstRun(Context context) {
      // This runs first, so every eligibility check counts a launch, even when both switches are
      // off.
      if(!canLogActivation(context)) {
         return false;
      }
      if(!this.firstDay && !this.firstExec) {
         return true;
      }

      boolean dayCheck;
      boolean execCheck;
      try {
         // A disabled check counts as passed; when both checks are enabled, both must pass.
         dayCheck = this.firstDay ? this.checkFirstDayFile(context) : true;
         execCheck = this.firstExec ? checkFirstExecMarker(context) : true;
      } catch (Exception e) {
         // Any file or parsing failure lets the launch be reported rather than blocked.
         e.printStackTrace();
         return true;
      }

      return dayCheck && execCheck;
   }

   public final boolean isEligible(Context context) {
      return this.shouldReportFirstRun(context);
   }

   /**
    * The path is computed once and cached; it uses ".fs" and has no trailing "3", unlike the
    * marker in checkFirstExecMarker.
    */
   private String getFlagFilePath(Context context) {
      if(!TextUtils.isEmpty(this.filePath)) {
         return this.filePath;
      } else {
         String[] referParts = GameCore.getRefer(context).split("\\.");
         StringBuilder builder = (new StringBuilder()).append(DevInfoStore.getInfoDir());
         String separator = File.separator;
         StringBuilder pathBuilder = builder.append(".ad").append(separator).append(".fs").append(referParts[0]).append(".").append(referParts[1]);
         String packageName = context.getPackageName().replace(".", "");
         String path = pathBuilder.append(packageName).toString();
         this.filePath = path;
         return this.filePath;
      }
   }
}
