/*
 * Draws four boxes in a centred row and lays an invisible, full-size EditText over them. The
 * EditText's text watcher copies each typed digit into its box and calls the callback when the
 * text is full. The boxes never take input themselves; all state lives in the EditText's text.
 */
package com.fenterex.lib.views.weidgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenterex.DensityUtil;

/**
 * Four boxes for an SMS code. A transparent EditText over them takes the typing; the callback
 * gets the code once all four digits are in.
 */
public class CodeEditView extends FrameLayout {
    private static final int CODE_LENGTH = 4;
    private final EditText editText;
    private final TextView[] cells = new TextView[CODE_LENGTH];
    private OnInputEndCallBack callBack;

    public CodeEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        // Squares of 44 dp with 6 dp on each side make the row 4 × 56 = 224 dp wide.
        int size = DensityUtil.dp2px(context, 44);
        int margin = DensityUtil.dp2px(context, 6);
        for (int i = 0; i < CODE_LENGTH; i++) {
            cells[i] = new TextView(context);
            cells[i].setGravity(Gravity.CENTER);
            // setTextSize(float) takes sp units.
            cells[i].setTextSize(20);
            cells[i].setTextColor(Color.BLACK);
            GradientDrawable box = new GradientDrawable();
            box.setStroke(DensityUtil.dp2px(context, 1), Color.GRAY);
            cells[i].setBackground(box);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            row.addView(cells[i], params);
        }
        addView(row, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps input at four characters, so the watcher never sees more characters than there are
        // boxes.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        editText.setCursorVisible(false);
        // Transparent text, no cursor and no background leave only the boxes visible, while the
        // EditText still takes focus and the keyboard.
        editText.setTextColor(Color.TRANSPARENT);
        editText.setBackground(null);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < CODE_LENGTH; i++) {
                    // For example, the text "12" fills the boxes with 1, 2, blank, blank.
                    cells[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                // Fires whenever a change leaves exactly four characters, so deleting the last
                // digit and typing it again calls the callback again.
                if (s.length() == CODE_LENGTH && callBack != null) {
                    callBack.onInputEnd(s.toString());
                }
            }
        });
        // Added after the row, so it sits on top and receives the taps.
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnInputEndCallBack(OnInputEndCallBack callBack) {
        this.callBack = callBack;
    }

    public EditText getEditText() {
        return editText;
    }

    public void clearInput() {
        // Goes through the watcher, which blanks every box; a length of 0 doesn't fire the
        // callback.
        editText.setText("");
    }

    public interface OnInputEndCallBack {
        void onInputEnd(String code);
    }
}
