/*
 * Draws a two-layer horizontal bar: a full-width track in trackColor under a color bar that
 * animates its horizontal scale between 0 and 1, growing from its left edge. Its layout params
 * assume a LinearLayout parent, where it takes width by weight 1 with equal left and right
 * margins. The views are tagged so they can be found by tag.
 */
package com.fenterex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 自定义分割线
 */
@SuppressLint("ViewConstructor")
public final class SeparatorView extends FrameLayout {
    private final View bar;

    public SeparatorView(Context context, boolean isShowSeparator, @ColorInt int color, @ColorInt int trackColor, int height,
            int margin) {
        super(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height, 1);
        params.setMargins(margin, 0, margin, 0);
        setLayoutParams(params);
        // The trackColor bar is added first and acts as the track drawn beneath the color bar.
        addView(createBar(trackColor));
        bar = createBar(color);
        // A pivot of 0 anchors scaling at the left edge, so a half-scaled bar covers the left half
        // of the track.
        bar.setPivotX(0.0f);
        if (!isShowSeparator) {
            // Hidden separators start at zero width, ready to grow with expand().
            bar.setScaleX(0.0f);
        }
        addView(bar);
        setTag("separatorView");
        bar.setTag("separatorViewVisitedStep");
    }

    @SuppressLint("NewApi") private View createBar(int color) {
        View bar = new View(getContext());
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        bar.setBackground(drawable);
        return bar;
    }

    public final void collapse(Runnable r) {
        // Animates over 500 ms and runs r when it ends; expand reverses it back to full width.
        bar.animate().scaleX(0.0f).setDuration(500).withEndAction(r);
    }

    public final void expand(Runnable r) {
        bar.animate().scaleX(1.0f).setDuration(500).withEndAction(r);
    }
}
