/*
 * Shows a two-button tip dialog whose window size comes from the "NoticeDialog" size config. The
 * back button only closes it; the continue button closes it and then calls the callback given to
 * setCallback.
 */
package app.sdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenterex.DensityUtil;
import com.fenterex.ResourceHelper;

import java.util.HashMap;

public final class UpdateTipsDialog extends Dialog implements View.OnClickListener {
    private View contentView;
    private View backButton;
    private View continueButton;
    private Context context;
    private UpdateCallback callback;

    private int width;
    private int height;
    private HashMap<String, Object> sizeConfig = new HashMap<>();

    public UpdateTipsDialog(Context context) {
        super(context, ResourceHelper.getStyleId(context,"LSDialog"));
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        // Both checks run on every click; a view that is neither button does nothing.
        if (view == backButton) {
            dismiss();
        }
        if (view == continueButton) {
            dismiss();
            // callback is used without a null check, so setCallback must be called before the
            // dialog is shown.
            callback.onContinue();
        }
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        // The title feature must be requested before any content is set, which happens later in
        // initView after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // Zero padding on the decor view lets the configured width and height apply to the content
        // without the theme's insets.
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams params = getWindow().getAttributes();

        sizeConfig = DensityUtil.getSizeConfig(context, "NoticeDialog");
        // Unboxed directly, so getSizeConfig must provide Integer "width" and "height" or this
        // throws.
        width = (Integer) sizeConfig.get("width");
        height = (Integer) sizeConfig.get("height");

        params.width = width;
        params.height = height;
        window.setAttributes(params);

        super.onCreate(bundle);
        initView();
    }

    private View findViewInLayout(String s) {
        return contentView.findViewById(ResourceHelper.getId(getContext(), s));
    }

    private void initView() {
        contentView = LayoutInflater.from(getContext()).inflate(ResourceHelper.getLayoutId(getContext(),"ls_view_dialog_update_tips"), null, false);

        backButton = findViewInLayout("ls_tips_back");
        continueButton = findViewInLayout("ls_tips_continue");

        backButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);

        // Touching outside does not close it; back still can, since cancelable is left at its
        // default.
        setCanceledOnTouchOutside(false);
        setContentView(contentView);
    }

    public final void setCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    public interface UpdateCallback {
        void onContinue();
    }
}
