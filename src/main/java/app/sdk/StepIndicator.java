/*
 * Horizontal progress indicator made of a row of dots joined by separator lines, with a label
 * under each dot. Steps up to the current one use the theme colour and later ones are grey. The
 * constructor only records labels and colours; the views are built on the first global layout
 * pass, and after that setCurrentStep is rejected. nextStep and prevStep move one step at a time
 * through chained DotView and SeparatorView animation callbacks, and the animating flag drops any
 * call made while an animation is still running.
 */
package app.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenterex.ResourceHelper;
import com.fenterex.SeparatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * 步骤指示器
 */
public final class StepIndicator extends LinearLayout {

    private LinearLayout labelRow;
    private LinearLayout dotRow;

    /**
     * Null until the views are built, then one holder per step. Holder i holds dot i, label i and
     * the line leading to step i+1, which is null on the last step.
     */
    List<StepHolder> steps;
    private String[] labels;
    int stepCount;

    // 未完成的颜色
    private int grayColor;

    // 完成的颜色
    int themeColor;

    /**
     * dotSize, lineWidth, lineMargin and labelPadding are in dp and converted with dpToPx.
     */
    int dotSize = 3;

    int lineWidth = 1;

    // 已经完成是滚动到第几项
    int currentStep = 0;

    /**
     * Passed to TextView.setTextSize, which reads it as sp.
     */
    private int textSize = 10;

    private int lineMargin = 2;

    private int labelPadding = 4;

    /**
     * True while an animation chain is running; nextStep and prevStep return early while it is
     * set.
     */
    boolean animating;


    public StepIndicator(Context context, String... labels) {
        super(context);
        stepCount = labels.length;
        this.labels = labels;
        this.grayColor = ResourceHelper.getColor(context, "ls_bg_gray");
        this.themeColor = ResourceHelper.getColor(
                context, "ls_theme_color_1");
        // Building waits for the first layout, so currentStep can still be changed through
        // setCurrentStep until then. The listener removes itself so the views are built only once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                buildSteps();
            }
        });
    }

    /**
     * Rounds to the nearest pixel: 3 dp at density 2.0 gives 3*2+0.5 = 6.5, which truncates to 6.
     */
    private static int dpToPx(Context context, int dp) {
        return (int) ((float) dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    private void buildSteps() {
        // 创建LinearLayout放UI
        setOrientation(LinearLayout.VERTICAL);
        this.dotRow = new LinearLayout(getContext());
        this.dotRow.setOrientation(LinearLayout.HORIZONTAL);
        this.dotRow.setGravity(Gravity.CENTER_VERTICAL);
        addView(this.dotRow);
        this.labelRow = new LinearLayout(getContext());
        this.labelRow.setOrientation(LinearLayout.HORIZONTAL);
        this.labelRow.setPadding(0, dpToPx(getContext(), labelPadding), 0, 0);
        addView(this.labelRow);

        // Fewer than two labels is rejected here, inside the layout callback, not in the
        // constructor.
        if (this.stepCount < 2) {
            throw new IllegalArgumentException("Number of steps must be greater than 1");
        } else {

            // The capacity is only a hint; the list ends up holding stepCount entries.
            this.steps = new ArrayList<>(this.stepCount - 1);

            for (int index = 0; index < this.stepCount; ++index) {
                boolean isComplete;
                // Steps up to and including currentStep count as done; with currentStep 1 and
                // three steps, dots and labels 0 and 1 are themed and step 2 is grey.
                if (index <= this.currentStep) {
                    isComplete = true;
                } else {
                    isComplete = false;
                }

                TextView label = new TextView(getContext());
                label.setTextSize(this.textSize);
                label.setText(this.labels[index]);
                label.setTextColor(isComplete ? themeColor : grayColor);
                this.labelRow.addView(label);

                // Weighted empty views share the spare width between labels, so the first label
                // sits at the left edge, the last at the right, and the rest are spread evenly.
                if (index != this.labels.length - 1) {
                    View space = new View(getContext());
                    LayoutParams params = new LayoutParams(0, 0, 1f);
                    this.labelRow.addView(space, params);
                }
                DotView step = new DotView(
                        getContext(), isComplete, themeColor, grayColor, dpToPx(getContext(), this.dotSize));
                this.dotRow.addView(step);

                // label居中
                if (index == 0) {
                    int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    label.measure(measureSpec, measureSpec);
                    int measuredWidth = label.getMeasuredWidth();
                    LayoutParams stepParams = (LayoutParams) step.getLayoutParams();
                    stepParams.leftMargin = measuredWidth / 2 - dpToPx(getContext(), dotSize);
                } else if (index == this.stepCount - 1) {
                    int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    label.measure(measureSpec, measureSpec);
                    int measuredWidth = label.getMeasuredWidth();
                    LayoutParams stepParams = (LayoutParams) step.getLayoutParams();
                    stepParams.rightMargin = measuredWidth / 2 - dpToPx(getContext(), dotSize);
                }

                // The last step has no following line, so it is stored with a null line and the
                // loop ends.
                if (index == this.stepCount - 1) {
                    this.steps.add(new StepHolder(null, step, label));
                    break;
                }

                boolean isLineComplete = index < this.currentStep;
                SeparatorView line = new SeparatorView(getContext(), isLineComplete, this.themeColor,
                        grayColor, dpToPx(getContext(), this.lineWidth), dpToPx(getContext(), this.lineMargin));
                this.dotRow.addView(line);
                this.steps.add(new StepHolder(line, step, label));
            }

        }

    }


    /**
     * Reverses nextStep: it shrinks the current dot, greys its label and collapses the line before
     * it. Only then does it decrement currentStep and clear animating.
     */
    public final void prevStep() {
        if (this.animating) {
            return;
        }
        this.animating = true;
        if (this.currentStep == 0) {
            // animating is reset before throwing so the indicator does not stay locked.
            this.animating = false;
            throw new IndexOutOfBoundsException("prevStep() called but there is not steps left to go bak.");
        } else {
            final DotView dot = this.steps.get(this.currentStep).dot;
            final SeparatorView line = this.steps.get(this.currentStep - 1).line;
            final TextView label = this.steps.get(this.currentStep).label;
            dot.scaleDown(new Runnable() {
                @Override
                public void run() {
                    label.setTextColor(StepIndicator.this.grayColor);
                    line.collapse(new Runnable() {
                        @Override
                        public void run() {
                            StepIndicator.this.currentStep--;
                            StepIndicator.this.animating = false;
                        }
                    });
                }
            });
        }

    }

    /**
     * Expands the line after the current dot, then grows the next dot and themes its label.
     * currentStep changes only in the final callback, so getCurrentStep reports the old step
     * during the animation. Needs the views built first, because steps is null before the first
     * layout.
     */
    public final void nextStep() {
        if (this.animating) {
            return;
        }
        this.animating = true;
        if (this.currentStep == this.stepCount - 1) {
            // animating is reset before throwing so later calls are not ignored.
            this.animating = false;
            throw new IndexOutOfBoundsException("nextStep() called but there is not steps left to move forward.");
        } else {
            final SeparatorView line = this.steps.get(this.currentStep).line;
            final DotView dot = this.steps.get(this.currentStep + 1).dot;
            final TextView label = this.steps.get(this.currentStep + 1).label;
            line.expand(new Runnable() {
                @Override
                public void run() {
                    dot.scaleUp(new Runnable() {
                        @Override
                        public void run() {
                            label.setTextColor(StepIndicator.this.themeColor);
                            StepIndicator.this.currentStep++;
                            StepIndicator.this.animating = false;
                        }
                    });
                }
            });
        }
    }

    public final boolean isAnimating() {
        return this.animating;
    }

    public final int getCurrentStep() {
        return this.currentStep;
    }

    /**
     * Allowed only before the first layout builds the views, because the initial colours are taken
     * from currentStep at build time.
     */
    public final void setCurrentStep(int step) {
        if (this.steps != null) {
            throw new IllegalStateException("Illegal attempt to set the value of the current step once the view has been measured");
        } else {
            this.currentStep = step;
        }
    }

    /**
     * Groups the views of one step so the animations can find its line, dot and label by index.
     */
    static final class StepHolder {
        private final SeparatorView line;
        private final DotView dot;
        private final TextView label;

        public StepHolder(SeparatorView line, DotView dot, TextView label) {
            this.line = line;
            this.dot = dot;
            this.label = label;
        }
    }

}
