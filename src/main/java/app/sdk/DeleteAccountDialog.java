/*
 * A confirmation dialog whose layout is inflated in onCreate. Cancel is wired to dismiss, and the
 * caller wires confirm through showWithConfirmListener.
 */
package app.sdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenterex.DensityUtil;
import com.fenterex.ResourceHelper;

public final class DeleteAccountDialog extends Dialog {
    private TextView confirmView;

    public DeleteAccountDialog(Context context) {
        super(context, ResourceHelper.getStyleId(context, "LSDialog"));
    }

    /**
     * show() has to come first. confirmView is only assigned in onCreate, which runs during the
     * first show, so setting the listener before it would hit a null field.
     */
    public final void showWithConfirmListener(View.OnClickListener listener) {
        show();
        confirmView.setOnClickListener(listener);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(getContext(), ResourceHelper.getLayoutId(getContext(), "ls_view_dialog_del_acc"), null);
        confirmView = (TextView) view.findViewById(ResourceHelper.getId(getContext(), "ls_tv_confirm"));
        TextView cancelView = (TextView) view.findViewById(ResourceHelper.getId(getContext(), "ls_tv_cancel"));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        if (getWindow() != null) {
            // Fixes the window at 350 by 160 dp, converted to pixels for the device density. This
            // is skipped when the dialog has no window.
            getWindow().setLayout(DensityUtil.dp2px(getContext(), 350.0f), DensityUtil.dp2px(getContext(), 160.0f));
        }
    }
}
