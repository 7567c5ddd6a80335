package app.sdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import com.fenterex.DensityUtil;
import com.fenterex.ResourceHelper;

/**
 * 闪屏。
 */
public final class SplashDialog extends Dialog {
  private OnFinishListener listener;
  private int delaySeconds = 3;
  private boolean autoDismiss = false;

  public SplashDialog(Context context) {
    super(context, ResourceHelper.getStyleId(context, "LSDialogStyle.Common"));
    delaySeconds = 3;
  }

  public final void setListener(OnFinishListener onFinishListener) {
    this.listener = onFinishListener;
  }

  @Override
  protected final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    int i = DensityUtil.isPortrait(getContext()) ? ResourceHelper.getDrawableId(getContext(), "ls_splash_port") : ResourceHelper.getDrawableId(getContext(), "ls_splash_land");
    if (getWindow() != null) {
      WindowUtil.setImmersiveMode(getWindow());
      getWindow().setBackgroundDrawableResource(i);
    } else {
      LinearLayout linearLayout = new LinearLayout(getContext());
      linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
      setContentView(linearLayout);
      linearLayout.setBackgroundResource(i);
    }
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    if (autoDismiss) {
      dismiss();
    }
    new Handler().postDelayed(new Runnable() {
              @Override
              public final void run() {
                if (SplashDialog.this.isShowing()) {
                  SplashDialog.this.dismiss();
                }
                if (listener != null) {
                  listener.onFinish();
                }
              }
            },
      delaySeconds * 1000);
  }

  public interface OnFinishListener {
    void onFinish();
  }
}
