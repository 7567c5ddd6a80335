/*
 * Wraps WebView with one WebViewClient and one WebChromeClient that turn page start, finish,
 * error, title and close into PageListener calls, each skipped while no listener is set. Two
 * pieces of state shape those calls: needClearHistory, which wipes back history when the next page
 * finishes, and an optional dialog that is dismissed when the page closes itself. Delayed loads go
 * through a main-looper handler.
 */
package com.fenterex.lib.views.weidgets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The SDK's page view: JavaScript and DOM storage on (every bridge page needs them), page events
 * handed to one listener.
 */
public class ProgressWebView extends WebView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PageListener listener;
    /**
     * This flag is one-shot: onPageFinished resets it before clearing, so only the first page to
     * finish afterwards clears history.
     */
    private boolean needClearHistory;
    private Dialog dialog;

    @SuppressLint("SetJavaScriptEnabled")
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both settings are applied before any client is attached or any page is loaded, so the
        // first page already has them.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (listener != null) {
                    listener.onPageStart();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // History is cleared before canGoBack below is read, so the page that triggers the
                // clear always gets hideBack.
                if (needClearHistory) {
                    needClearHistory = false;
                    clearHistory();
                }
                if (listener != null) {
                    listener.onPageFinish();
                    if (canGoBack()) {
                        listener.showBack();
                    } else {
                        listener.hideBack();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (listener != null) {
                    listener.onLoadError();
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (listener != null) {
                    listener.onReceivedTitle(title);
                }
            }

            // The page's window.close().
            @Override
            public void onCloseWindow(WebView window) {
                // The dialog is dismissed before the listener hears onClose, so onClose can't
                // expect the dialog to still be showing.
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
    }

    public void setPageListener(PageListener listener) {
        // Replaces any earlier listener; passing null silences every event.
        this.listener = listener;
    }

    /** The dialog that holds this view; it closes when the page closes itself. */
    public void bindDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /** History is cleared once the next page has finished, so Back can't return past it. */
    public void setNeedClearHistory(boolean needClearHistory) {
        this.needClearHistory = needClearHistory;
    }

    public void setWebViewLoadUrl(String url) {
        // A plain loadUrl with no delay and no cache clear; like any WebView call, it belongs on
        // the main thread.
        loadUrl(url);
    }

    /**
     * Loads url after delayMillis on the main thread (posted through a handler, so it also runs
     * while the view is not attached); clearCache drops the cache first.
     */
    public void loadUrl(final String url, int delayMillis, boolean clearCache) {
        if (clearCache) {
            // The cache, disk files included, is cleared at once, while the load waits for the
            // delay.
            clearCache(true);
        }
        // Even a delay of 0 posts the load, so it runs after the current main-thread message.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadUrl(url);
            }
        }, delayMillis);
    }

    /** Page events; each is a no-op unless overridden. */
    public interface PageListener {
        default void onPageStart() {
        }

        default void onPageFinish() {
        }

        default void onLoadError() {
        }

        default void onReceivedTitle(String title) {
        }

        /** The page closed itself. */
        default void onClose() {
        }

        /** After a page finished: there is history to go back to. */
        default void showBack() {
        }

        /** After a page finished: no history to go back to. */
        default void hideBack() {
        }

        default void onStandby() {
        }
    }
}
