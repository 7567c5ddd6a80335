/*
 * A full-screen dialog that shows a ProgressWebView for one URL and keeps LoginFlags.tradeFlag set
 * while open. The URL must be passed to setUrl before the dialog is shown, because onCreate reads
 * it once; without one, the layout shows with no page loaded. Download requests leave the dialog
 * as a view intent, and a close request from the page dismisses it. A back press clears the flag
 * and dismisses through a delayed handler message. While the window has focus, a background loop
 * invalidates the content every 100 ms until onStop interrupts it.
 */
package app.sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;

import com.fenterex.LoginFlags;
import com.fenterex.ResourceHelper;
import com.fenterex.lib.views.weidgets.ProgressWebView;

public class WebNoticeDialog extends Dialog {
    private Context context;
    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * creates the dialog; any message it dispatches clears the flag and dismisses.
     */
    Handler dismissHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            LoginFlags.tradeFlag = false;
            dismiss();
        }
    };
    private String url;
    private ProgressWebView webView;
    View contentView;
    private Thread refreshThread;

    public WebNoticeDialog(Context context) {
        super(context, ResourceHelper.getStyle(context, "LSDialog"));
        this.context = context;

    }

    private void scheduleDismiss() {
        // The flag is cleared and dismiss called 100 ms later, after super.onBackPressed has
        // already run.
        dismissHandler.sendEmptyMessageDelayed(0, 100);
    }

    private void loadUrl(String url) {
        if (webView != null) {
            webView.setWebViewLoadUrl(url);
        }
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    /** Shows a page full screen: a notice from the config, or the trade page of an order. */
    public static void open(Context context, String url) {
        WebNoticeDialog dialog = new WebNoticeDialog(context);
        dialog.setUrl(url);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        scheduleDismiss();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        // The window is forced to fill the screen with no decor padding, so the web content covers
        // the whole display.
        Window dialogWindow = getWindow();
        View view = dialogWindow.getDecorView();
        view.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(ResourceHelper.getLayout(context, "ls_notice_tp_dialog"), null);
        if (!TextUtils.isEmpty(url)) {
            webView = (ProgressWebView) contentView.findViewById(ResourceHelper.getId(context, "ls_notice_webview"));
            DownloadListener downloadListener = new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    System.out.println("LsTransDialog收到web下载请求，url："+url);
                    Uri uri = Uri.parse(url);
                    // The download URL goes to whatever activity handles ACTION_VIEW; the dialog
                    // itself downloads nothing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    WebNoticeDialog.this.getContext().startActivity(intent);
                }
            };
            webView.setDownloadListener( downloadListener);
            webView.bindDialog(this);

            webView.setPageListener(new ProgressWebView.PageListener() {
                @Override
                public void onReceivedTitle(String str) {

                }

                @Override
                public void onPageStart() {

                }

                @Override
                public void onClose() {
                    WebNoticeDialog.this.dismiss();
                }

                @Override
                public void onLoadError() {

                }

                @Override
                public void onPageFinish() {

                }
            });
            this.loadUrl(url);
            // Set only when a page is loaded; the back-press handler is what clears it.
            LoginFlags.tradeFlag = true;
        }
        setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setTitle(CharSequence title) {
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Starts one loop per focus gain after a stop, since onStop clears refreshThread.
        if (hasFocus && refreshThread == null) {
            refreshThread = new Thread(new RefreshLoop());
            refreshThread.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Shown again, the next focus starts a new loop
        if (refreshThread != null) {
            refreshThread.interrupt();
            refreshThread = null;
        }
    }

    final class RefreshLoop implements Runnable {
        @Override
        public void run() {
            LoginFlags.tradeFlag = true;
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // Restores the interrupt status that sleep cleared, so the while check ends
                    // the loop after one last invalidate.
                    Thread.currentThread().interrupt();
                }
                // postInvalidate can be called from this background thread; it asks the UI thread
                // to redraw.
                contentView.postInvalidate();
            }
        }
    }
}
