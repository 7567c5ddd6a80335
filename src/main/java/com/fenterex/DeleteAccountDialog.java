/*
 * Confirmation dialog for deleting a saved account. Cancel simply dismisses it, while the confirm
 * action is supplied from outside through setConfirmListener.
 */
package com.fenterex;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public final class DeleteAccountDialog extends Dialog {
    private TextView confirmButton;

    public DeleteAccountDialog(Context context) {
        super(context, ResourceHelper.getStyle(context, "LSDialog"));
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(getContext(), ResourceHelper.getLayout(getContext(), "ls_view_dialog_del_acc"), null);
        this.confirmButton = (TextView) view.findViewById(ResourceHelper.getId(getContext(), "ls_tv_confirm"));
        ((TextView) view.findViewById(ResourceHelper.getId(getContext(), "ls_tv_cancel")))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        DeleteAccountDialog.this.dismiss();
                    }
                });
        setContentView(view);
        // Sets a fixed size of 350 by 160 dp, converted to pixels for the current screen density;
        // this is skipped when the dialog has no window.
        if (getWindow() != null) {
            getWindow().setLayout(DensityUtil.dp2px(getContext(), 350.0f), DensityUtil.dp2px(getContext(), 160.0f));
        }
    }

    /** 显示对话框并设置确认按钮的点击事件 */
    public final void setConfirmListener(View.OnClickListener listener) {
        // show() must come first because confirmButton is only assigned in onCreate, which Dialog
        // runs on the first show; on first use the button would otherwise still be null.
        show();
        this.confirmButton.setOnClickListener(listener);
    }
}
