/*
 * Shows a fixed-size dialog with back and continue buttons. Back just dismisses, while continue
 * dismisses and then calls the OnContinueListener given through setListener. onCreate sizes the
 * window from DensityUtil's "NoticeDialog" config before super.onCreate, then initViews inflates
 * the layout and sets it as the content.
 */
package com.fenterex;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashMap;

public final class UpdateTipsDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private int width;
    private int height;
    private View backButton;
    private View continueButton;
    private OnContinueListener listener;
    /**
     * The field starts as an empty map and is replaced by the config in onCreate.
     */
    private HashMap<String, Object> sizeConfig = new HashMap<>();
    private View contentView;

    public UpdateTipsDialog(Context context) {
        super(context, ResourceHelper.getStyle(context, "LSDialog"));
        this.context = context;
    }

    private View findViewByName(String name) {
        return contentView.findViewById(
                ResourceHelper.getId(getContext(), name));
    }

    private void initViews() {
        contentView = LayoutInflater.from(getContext()).inflate(
                ResourceHelper.getLayout(getContext(), "ls_view_dialog_update_tips"),
                null, false);
        backButton = findViewByName("ls_tips_back");
        continueButton = findViewByName("ls_tips_continue");
        backButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        setContentView(contentView);
    }

    @Override public final void onClick(View view) {
        if (view == backButton) {
            dismiss();
        }
        // Both checks run, but a view matches at most one button.
        if (view == continueButton) {
            dismiss();
            // setListener must be called before the user can tap continue; the listener is used
            // without a null check.
            listener.onContinue();
        }
    }

    @Override protected final void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is set, so this precedes
        // initViews.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        sizeConfig = DensityUtil.getSizeConfig(context, "NoticeDialog");
        // The config must hold Integer values under "width" and "height"; a missing key throws on
        // unboxing.
        width = ((Integer) sizeConfig.get("width"));
        height = ((Integer) sizeConfig.get("height"));
        layoutParams.width = width;
        layoutParams.height = height;
        window.setAttributes(layoutParams);
        super.onCreate(savedInstanceState);
        initViews();
    }

    public final void setListener(OnContinueListener listener) {
        this.listener = listener;
    }

    public interface OnContinueListener {
        void onContinue();
    }
}
