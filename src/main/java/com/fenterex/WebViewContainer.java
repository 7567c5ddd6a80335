/*
 * Hosts a ProgressWebView with back and close buttons and a title, inflated from a named layout.
 * Page listener callbacks from the web view show or hide the back button and set the title. On
 * close they destroy the view and notify the WebViewCloseCallback. onStandby arms closeMode, so
 * the next back press goes to the callback's onBack instead of the page history. Otherwise back
 * steps through history and, once history is empty, acts like the close button.
 */
package com.fenterex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenterex.lib.views.weidgets.ProgressWebView;

/**
 * 自定义网页容器
 */
public final class WebViewContainer extends LinearLayout implements View.OnClickListener {


    private ProgressWebView webView;
    private View backButton;
    private View closeButton;
    private TextView titleView;
    private String title;
    /**
     * Set by onStandby and cleared by the next back press.
     */
    private boolean closeMode = false;
    private WebViewCloseCallback closeCallback;

    public WebViewContainer(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(ResourceHelper.getLayout(getContext(), "ls_webview_common"), this);
        webView = (ProgressWebView) findViewById(ResourceHelper.getId(getContext(), "ls_webview_common"));
        backButton = findViewById(ResourceHelper.getId(getContext(), "ls_img_webview_back"));
        closeButton = findViewById(ResourceHelper.getId(getContext(), "ls_img_webview_close"));
        titleView = (TextView) findViewById(ResourceHelper.getId(getContext(), "ls_text_webview_title"));

        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        webView.setPageListener(new ProgressWebView.PageListener() {
            @Override
            public void showBack() {
                backButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void hideBack() {
                backButton.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedTitle(String title) {
                setTitle(title);
            }

            @Override
            public void onClose() {
                if (webView != null) {
                    webView.destroy();
                    if (closeCallback != null) {
                        closeCallback.onClose();
                    }
                }
            }

            @Override
            public void onStandby() {
                closeMode = true;
            }
        });
    }

    public ProgressWebView getProgressWebView() {
        return webView;
    }

    /**
     * Back handling first consumes a pending closeMode and hides the button, then steps through
     * web history, then simulates a close click. closeCallback must be set before closeMode can be
     * armed, because onBack is called without a null check.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            if (closeMode) {
                closeMode = false;
                closeCallback.onBack();
                backButton.setVisibility(View.GONE);
                return;
            }
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return;
            }
            closeButton.performClick();
            return;
        }
        // Close destroys the web view even when no callback is set; only the notification is
        // skipped.
        if (v == closeButton && webView != null) {
            webView.destroy();
            if (closeCallback != null) {
                closeCallback.onClose();
                return;
            }
        }

    }

    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setWebViewCloseCallBack(WebViewCloseCallback callback) {
        closeCallback = callback;
    }

    /**
     * Delegates to the web view's setWebViewLoadUrl rather than to loadUrl.
     */
    public void loadUrl(String url) {
        if (webView != null) {
            webView.setWebViewLoadUrl(url);
        }
    }

    /**
     * onBack is called only when closeMode was armed; onClose follows either the close button or
     * the page's own close request.
     */
    public interface WebViewCloseCallback {
        void onBack();

        void onClose();
    }
}
