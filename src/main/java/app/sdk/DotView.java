/*
 * Draws a small round marker from two stacked circles of equal size: a shadow-colored one
 * underneath and a dot-colored one on top, and only the top circle can be hidden or animated.
 */
package app.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

@SuppressLint({"ViewConstructor"})
final class DotView extends RelativeLayout {
    private final View dot;

    // size is used as a radius, so size 6 gives each circle a 12 by 12 pixel layout.
    DotView(Context context, boolean dotVisibility, int dotColor, int shadowColor, int size) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(createDot(shadowColor, size));
        this.dot = createDot(dotColor, size);
        // A hidden dot is collapsed to scale 0 rather than removed, so scaleUp can grow it back in
        // place.
        if (!dotVisibility) {
            this.dot.setScaleX(0.0f);
            this.dot.setScaleY(0.0f);
        }
        addView(this.dot);
        setTag("dotView");
        this.dot.setTag("dotViewVisitedStep");
    }

    private View createDot(int color, int radius) {
        View dot = new View(getContext());
        dot.setLayoutParams(new LinearLayout.LayoutParams(radius * 2, radius * 2));
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(color);
        dot.setBackground(bg);
        return dot;
    }

    final void scaleDown(Runnable runnable) {
        // The runnable runs when the animation ends; the shadow circle underneath stays visible.
        dot.animate().scaleX(0.0f).scaleY(0.0f).withEndAction(runnable);
    }

    final void scaleUp(Runnable runnable) {
        dot.animate().scaleX(1.0f).scaleY(1.0f).withEndAction(runnable);
    }
}
