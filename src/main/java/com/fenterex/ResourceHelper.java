/*
 * Every lookup goes through getIdentifier with the app's own package name and a resource type. The
 * paired names (getLayout, getIdRes, getViewId, getStyle) return exactly what their partners
 * return.
 */
package com.fenterex;

import android.content.Context;

/**
 * Looks resources up by name in the host app's package, so the SDK ships without its own R.
 * An unknown name gives id 0.
 */
public final class ResourceHelper {

    private static int getIdentifier(Context context, String name, String type) {
        // Resolves the name at run time, which is slower than an R constant; a misspelt name gives
        // 0 here rather than failing.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getLayout(Context context, String name) {
        return getLayoutId(context, name);
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getIdRes(Context context, String name) {
        return getId(context, name);
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name);
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getStyle(Context context, String name) {
        return getStyleId(context, name);
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static String getString(Context context, String name) {
        // An unknown name passes id 0 to getString, which throws Resources.NotFoundException.
        return context.getResources().getString(getStringId(context, name));
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    /** The colour value itself, not its id. */
    public static int getColor(Context context, String name) {
        // As with getString, an unknown name throws NotFoundException; this form of getColor does
        // not apply a theme.
        return context.getResources().getColor(getIdentifier(context, name, "color"));
    }

    public static int getColorId(Context context, String name) {
        // Returns the colour value from getColor, not a resource id, so it gives the same result
        // as getColor.
        return getColor(context, name);
    }
}
