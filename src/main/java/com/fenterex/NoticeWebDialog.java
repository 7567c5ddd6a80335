/*
 * Shows a web page in a dialog and lets the page control it through a JsBridge registered under
 * "mengyou". The page's onContentShown shows the dialog with a scale-up animation, onContentHidden
 * dismisses it, and onSetCancelable toggles cancelability. The url is given with setUrl before
 * onCreate or with loadUrl afterwards. deferShow, lockDismiss and markLoadDone set flags that
 * change how the bridge callbacks react. destroyWebView unregisters the bridge and destroys the
 * WebView.
 */
package com.fenterex;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;

import app.sdk.JsBridge;
import app.sdk.WebNoticeDialog;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.views.weidgets.ProgressWebView;

/**
 * 公告弹窗（WebView 形式）
 */
public final class NoticeWebDialog extends Dialog {
    private View contentView;
    private ProgressWebView webView;
    private String url;

    /**
     * showDeferred and canShow gate the first show; dismissLocked and loadDone together let a hide
     * open the switch notice once.
     */
    private boolean showDeferred;
    private boolean canShow;
    private boolean dismissLocked;
    private boolean loadDone;

    public NoticeWebDialog(Context context) {
        super(context, ResourceHelper.getStyle(context, "LSNoTitleActivityDialog"));
        showDeferred = false;
        canShow = false;
        dismissLocked = false;
        loadDone = false;
    }

    private void playShowAnimation() {
        AnimatorSet anim = new AnimatorSet();
        // Both axes grow from 10% through 50% to full size over 700 ms, around the view's default
        // pivot at its centre.
        anim.playTogether(
                ObjectAnimator.ofFloat(contentView, "scaleX", 0.1f, 0.5f, 1.0f).setDuration(700),
                ObjectAnimator.ofFloat(contentView, "scaleY", 0.1f, 0.5f, 1.0f).setDuration(700));
        anim.start();
    }

    private void initWebView() {
        contentView = LayoutInflater.from(getContext()).inflate(
                ResourceHelper.getLayout(getContext(), "ls_notice_tp_dialog"), null, false);
        webView = (ProgressWebView) contentView.findViewById(
                ResourceHelper.getId(getContext(), "ls_notice_webview"));
        // The WebView may be missing from the layout; every later use checks for null.
        if (webView != null) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.addJavascriptInterface(
                    new JsBridge(webView, new JsBridge.ContentViewListener() {
                        @Override public final void onContentShown() {
                            // With deferShow() set, the first onContentShown only records readiness
                            // in canShow; a later one, or one without deferral, shows the dialog.
                            if (showDeferred && !canShow) {
                                canShow = true;
                            } else {
                                show();
                            }
                        }

                        @Override public final void onContentHidden() {
                            // Requires both lockDismiss() and markLoadDone(). Resetting loadDone
                            // means a later hide only dismisses and does not open the notice
                            // again.
                            if (dismissLocked && loadDone) {
                                loadDone = false;
                                WebNoticeDialog.open(CoreData.getInstance().getContext(), UrlConfig.switchUrl);
                                LoginFlags.noticeShown = true;
                            }
                            dismiss();
                        }

                        @Override public final void onSetCancelable(int value) {
                            // 1 makes the dialog non-cancelable and any other value makes it
                            // cancelable, which can undo lockDismiss's setCancelable(false).
                            setCancelable(value != 1);
                        }
                    }),
                    "mengyou");
            // Only onClose acts; the other page events are ignored.
            webView.setPageListener(new ProgressWebView.PageListener() {
                @Override public final void onReceivedTitle(String title) {
                    // no-op
                }

                @Override public final void onClose() {
                    dismiss();
                }

                @Override public final void onPageFinish() {
                    // no-op
                }

                @Override public final void onPageStart() {
                    // no-op
                }

                @Override public final void onLoadError() {
                    // no-op
                }
            });
        }
        // A url set through setUrl before onCreate is loaded here, once the WebView exists.
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    public final View getContentView() {
        return contentView;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void loadUrl(String url) {
        // Before onCreate the WebView is null, so the url is neither loaded nor stored; use setUrl
        // in that case.
        if (webView != null && !TextUtils.isEmpty(url)) {
            this.url = url;
            webView.setNeedClearHistory(true);
            webView.loadUrl(url, 0, false);
        }
    }

    public final void destroyWebView() {
        if (webView != null) {
            webView.removeJavascriptInterface("mengyou");
            webView.destroy();
        }
    }

    @Override public final void onBackPressed() {
        // Back steps through the page's history first and closes the dialog only when there is
        // none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWebView();
        setContentView(contentView);
        setCanceledOnTouchOutside(false);
    }

    @Override public final void show() {
        super.show();
        playShowAnimation();
    }

    public final void markLoadDone() {
        loadDone = true;
    }

    public final void setCanShow(boolean value) {
        canShow = value;
    }

    public final boolean isCanShow() {
        return canShow;
    }

    /**
     * Also blocks back and other cancel paths until onSetCancelable changes it.
     */
    public final void lockDismiss() {
        dismissLocked = true;
        setCancelable(false);
    }

    public final void deferShow() {
        showDeferred = true;
    }
}
