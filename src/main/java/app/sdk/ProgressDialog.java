package app.sdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenterex.ResourceHelper;

public final class ProgressDialog extends Dialog {
    private Context context;

    public ProgressDialog(Context context) {
        this(context, ResourceHelper.getStyleId(context, "LSDialogStyle.Progress"));
        this.context = context;
    }

    private ProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        getWindow().setAttributes(getWindow().getAttributes());
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService("layout_inflater");
        View root = inflater.inflate(ResourceHelper.getLayoutId(this.context, "ls_progress_dialog"), null);
        TextView messageTextView = (TextView) root.findViewById(ResourceHelper.getId(this.context, "ls_tv_msg"));
        // MATCH_PARENT, so the content fills the dialog window in both directions.
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public final void show() {
        // Not-focusable is set before the window is added, immersive mode once it exists, and then
        // the not-focusable flag is cleared. Keep this order around super.show().
        WindowUtil.setNotFocusable(getWindow());
        super.show();
        WindowUtil.setImmersiveMode(getWindow());
        WindowUtil.clearNotFocusable(getWindow());
    }
}
