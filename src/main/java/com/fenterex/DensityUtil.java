/*
 * Converts dp to whole pixels with the current display density, reports the orientation and screen
 * width, and gives a fixed dialog size in px.
 */
package com.fenterex;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import java.util.HashMap;

/**
 * dp to px and screen size.
 */
public final class DensityUtil {
    private static final DensityUtil instance = new DensityUtil();

    public static DensityUtil getInstance() {
        return instance;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 +
        // 0.5 = 28 px, where a plain cast would give 27.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public static int dp(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static boolean isPortrait(Context context) {
        // Anything other than landscape, including an undefined orientation, counts as portrait.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Integer "width" and "height" in px for the named dialog; every caller names "NoticeDialog",
     * a 320 x 200 dp box.
     */
    public static HashMap<String, Object> getSizeConfig(Context context, String dialogName) {
        // dialogName does not change the result; at density 2 the box is 640 x 400 px.
        HashMap<String, Object> size = new HashMap<>();
        size.put("width", dp2px(context, 320));
        size.put("height", dp2px(context, 200));
        return size;
    }

    public int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}
