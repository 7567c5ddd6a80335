/*
 * A no-title dialog that shows a notice page in a ProgressWebView; the page drives the dialog
 * through a JavaScript bridge that can show it, hide it and change whether it can be cancelled.
 * showRequested and ready decide when content from the page actually shows the dialog. A URL given
 * through setUrl before onCreate is loaded when the views are built, while loadUrl has no effect
 * until then. releaseWebView removes the bridge and destroys the web view.
 */
package app.sdk;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;

import com.fenterex.LoginFlags;
import com.fenterex.ResourceHelper;
import com.fenterex.UrlConfig;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.views.weidgets.ProgressWebView;

/** 公告弹窗。 */
public final class NoticeDialog extends Dialog {
    private View contentView;
    private ProgressWebView webView;
    private String url;
    /**
     * Set by markShowRequested; makes the first content-shown event mark the dialog ready instead
     * of showing it.
     */
    private boolean showRequested = false;
    /**
     * Set by that first event or by setReady.
     */
    private boolean ready = false;
    private boolean lockedCancel = false;
    /**
     * One-shot flag; it only has an effect while lockedCancel is true and is cleared when used.
     */
    private boolean allowExit = false;

    public NoticeDialog(Context context) {
        super(context, ResourceHelper.getStyle(context, "LSNoTitleActivityDialog"));
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWebView();
        setContentView(contentView);
        setCanceledOnTouchOutside(false);
    }

    private void initWebView() {
        contentView = LayoutInflater.from(getContext())
                .inflate(ResourceHelper.getLayout(getContext(), "ls_notice_tp_dialog"), null, false);
        webView = (ProgressWebView) contentView.findViewById(ResourceHelper.getId(getContext(), "ls_notice_webview"));

        if (webView != null) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.addJavascriptInterface(new JsBridge(webView, new JsBridge.ContentViewListener() {
                @Override
                public void onContentShown() {
                    // After markShowRequested, the first event only sets ready; every later event,
                    // or any event when no show was requested, shows the dialog with its
                    // animation.
                    if (showRequested && !ready) {
                        ready = true;
                    } else {
                        show();
                    }
                }

                @Override
                public void onContentHidden() {
                    // When the dialog is locked and exit was allowed, closing opens the
                    // UrlConfig.switchUrl notice once and sets noticeShown. Dismissal happens in
                    // every case.
                    if (lockedCancel && allowExit) {
                        allowExit = false;
                        WebNoticeDialog.open(CoreData.getInstance().getContext(), UrlConfig.switchUrl);
                        LoginFlags.noticeShown = true;
                    }
                    dismiss();
                }

                @Override
                public void onSetCancelable(int flag) {
                    // A flag of 1 makes the dialog non-cancelable and any other value cancelable,
                    // so the page can undo lockCancel's setting while lockedCancel stays true.
                    setCancelable(flag != 1);
                }
            }), "mengyou");
            webView.setPageListener(new ProgressWebView.PageListener() {
                public void onPageFinish() {}

                public void onClose() {
                    dismiss();
                }

                public void onPageStart() {}

                public void onReceivedTitle(String title) {}

                public void onLoadError() {}
            });
        }

        // Loads a URL that was stored by setUrl before the web view existed.
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    private void playShowAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Scales both axes together from 0.1 through 0.5 to 1.0 over 700 ms, on every show.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(contentView, "scaleX", 0.1f, 0.5f, 1.0f);
        scaleX.setDuration(700);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(contentView, "scaleY", 0.1f, 0.5f, 1.0f);
        scaleY.setDuration(700);
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.start();
    }

    /** 标记关闭时打开后续页面（仅在锁定取消后生效，且只生效一次）。 */
    public final void allowExit() {
        allowExit = true;
    }

    public final void loadUrl(String url) {
        // Before onCreate webView is null, so the call is ignored and the URL is not even stored;
        // setUrl must be used then.
        if (webView != null && !TextUtils.isEmpty(url)) {
            this.url = url;
            webView.loadUrl(url, 50, false);
        }
    }

    public final void setReady(boolean isReady) {
        ready = isReady;
    }

    public final boolean isReady() {
        return ready;
    }

    /** 锁定弹窗，禁止取消。 */
    public final void lockCancel() {
        lockedCancel = true;
        setCancelable(false);
    }

    @Override
    public final void show() {
        super.show();
        playShowAnimation();
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void markShowRequested() {
        showRequested = true;
    }

    public final View getContentView() {
        return contentView;
    }

    @Override
    public final void onBackPressed() {
        // Back first steps through the page history and closes the dialog only when there is none
        // left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public final void releaseWebView() {
        // The bridge is removed before destroy so the page can no longer reach the dialog.
        if (webView != null) {
            webView.removeJavascriptInterface("mengyou");
            webView.destroy();
        }
    }
}
