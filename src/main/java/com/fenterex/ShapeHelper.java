/*
 * Builds a GradientDrawable in code instead of a drawable XML, so callers get a rounded, filled
 * rectangle without a resource.
 */
package com.fenterex;

import android.graphics.drawable.GradientDrawable;

/**
 * Plain shapes drawn in code.
 */
public final class ShapeHelper {

    /** A rectangle filled with color, its corners rounded by radius px. */
    public static GradientDrawable rounded(int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }
}
