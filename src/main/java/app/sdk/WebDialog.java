/*
 * Shows a web page in a full-screen dialog whose content scales in on every show. create stores
 * the URL and forces onCreate early. There the layout is inflated, and for a non-empty URL the web
 * view gets a close listener and a JavaScript bridge and starts loading. Page-side calls can show
 * or dismiss the dialog, change whether it is cancelable and toggle the float button's red point.
 */
package app.sdk;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenterex.ResourceHelper;
import com.fenterex.lib.views.weidgets.ProgressWebView;

public final class WebDialog extends Dialog {
   private ProgressWebView webView;
   private String url;
   private View contentView;

   private View getContentView() {
      return this.contentView;
   }

   private WebDialog(Context context) {
      super(context, ResourceHelper.getStyleId(context,"LSNoTitleActivityDialog"));
   }

   @SuppressLint({"AddJavascriptInterface"})
   private void addJsBridge(String url) {
      if (this.webView != null) {
         // The bridge callbacks use the dialog's own show and dismiss, so they also run the scale
         // animation and the overridden dismiss.
         this.webView.addJavascriptInterface(new JsBridge(this.webView, new JsBridge.ContentViewListener() {
            @Override
            public final void onContentHidden() {
               WebDialog.this.dismiss();
            }

            @Override
            public final void onContentShown() {
               WebDialog.this.show();
            }

            @Override
            public final void onSetCancelable(int enable) {
               // 1 makes the dialog not cancelable and any other value cancelable; for example, 0
               // lets back close it.
               WebDialog.this.setCancelable(enable != 1);
            }
         }) {
            @JavascriptInterface
            public final void redPointImageIsIcon(int visible) {
               // 1 shows the float button's red point, 0 hides it, and other values are ignored.
               if (visible == 1) {
                  FloatWindowManager.getInstance().showRedPoint();
               } else if (visible == 0) {
                  FloatWindowManager.getInstance().hideRedPoint();
               }
            }
         }, "mengyou");
         // The bridge is registered before loading, so the page can reach it from its first
         // script.
         this.webView.loadUrl(url, 50, false);
      }
   }

   private static void fitWindow(final WebDialog dialog) {
      Window window;
      // From API 21 Dialog.create runs onCreate without showing anything, so the window can be
      // sized to full screen up front.
      if (Build.VERSION.SDK_INT >= 21) {
         dialog.create();
         window = dialog.getWindow();

         if (window != null) {
            window.setLayout(-1, -1);
         }
      } else {
         // Here show is what runs onCreate, so the window is first shrunk to 0 by 0 and shown. It
         // is dismissed once the task posted to the content view runs, then set to full size for
         // the real show; that show also plays the animation and the dismiss goes through the
         // overridden dismiss.
         Window window2 = dialog.getWindow();
         if (window2 != null) {
            window2.setLayout(0, 0);
         }
         dialog.show();
         dialog.getContentView().post(new Runnable() {
            public final void run() {
               dialog.dismiss();
            }
         });
         window = window2;
         if (window != null) {
            window.setLayout(-1, -1);
         }
      }
   }

   private void startAnimation() {
      AnimatorSet animatorSet = new AnimatorSet();
      // Both axes go from 0.1 through 0.5 to 1.0 together over 700 ms.
      ObjectAnimator scaleX = ObjectAnimator.ofFloat(contentView, "scaleX", 0.1f, 0.5f, 1.0f);
      ObjectAnimator scaleY = ObjectAnimator.ofFloat(contentView, "scaleY", 0.1f, 0.5f, 1.0f);

      scaleX.setDuration(700);
      scaleY.setDuration(700);

      animatorSet.playTogether(scaleX, scaleY);
      animatorSet.start();
   }

   private void setUrl(String url) {
      this.url = url;
   }

   private <T extends View> T findViewInLayout(String name) {
      return contentView.findViewById(ResourceHelper.getId(getContext(), name));
   }

   public final void releaseWebView() {
      // Unregisters the bridge under the name used in addJsBridge; requires a web view, which
      // exists only when the URL was non-empty.
      this.webView.removeJavascriptInterface("mengyou");
      this.webView.destroy();
   }

   /**
    * Every dismiss schedules the float button's half-hide again, including dismisses requested by
    * the page or its close callback.
    */
   @Override
   public final void dismiss() {
      super.dismiss();
      FloatWindowManager.getInstance().scheduleHalfHide();
   }

   @Override
   public final void onBackPressed() {
      // Back steps through the page history first and closes the dialog only when no earlier page
      // remains.
      if (this.webView != null && this.webView.canGoBack()) {
         this.webView.goBack();
      } else {
         super.onBackPressed();
      }
   }

   @Override
   protected final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      initView();
      // contentView exists only after initView, so inflating must come before setContentView.
      setContentView(contentView);
      setCanceledOnTouchOutside(false);
      setCancelable(true);
   }

   @Override
   public final void show() {
      super.show();
      startAnimation();
   }

   private void initView() {
      this.contentView = LayoutInflater.from(getContext()).inflate(ResourceHelper.getLayoutId(getContext(),"ls_notice_tp_dialog"), null, false);
      setCanceledOnTouchOutside(false);
      // With an empty URL no web view is looked up, and webView stays null.
      if (!TextUtils.isEmpty(this.url)) {
         this.webView = findViewInLayout("ls_notice_webview");
         this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
         // Only onClose acts; start, finish, error and title events are ignored.
         this.webView.setPageListener(new ProgressWebView.PageListener() {
            @Override
            public final void onPageStart() {
            }

            @Override
            public final void onPageFinish() {
            }

            @Override
            public final void onLoadError() {
            }

            @Override
            public final void onReceivedTitle(String str) {
            }

            @Override
            public final void onClose() {
               WebDialog.this.dismiss();
            }
         });
         addJsBridge(this.url);
      }
   }

   /**
    * Returns null for a null context. The URL must be set before fitWindow, because onCreate
    * reads it.
    */
   public static WebDialog create(Context context, String url) {
      if (context == null) {
         return null;
      }
      WebDialog webDialog = new WebDialog(context);
      webDialog.setCancelable(true);
      webDialog.setUrl(url);
      fitWindow(webDialog);
      return webDialog;
   }
}
