/*
 * Web page container with a title bar. It inflates its layout into itself, shows page titles in
 * the title text, and lets the ProgressWebView's page listener show or hide the back button, close
 * the page or enter a standby state. Back first leaves standby, then steps back through page
 * history, and finally acts as close. Closing destroys the web view and notifies the listener set
 * through setWebViewCloseCallBack.
 */
package app.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenterex.ResourceHelper;
import com.fenterex.lib.views.weidgets.ProgressWebView;

public final class WebViewLayout extends LinearLayout implements View.OnClickListener {

    private ProgressWebView webView;
    private TextView tv_title;
    private View close;
    private View back;
    private WebViewCloseListener closeCallBack;
    /**
     * Set by onStandby; the next back tap clears it and calls onBack instead of navigating.
     */
    private boolean isWebViewStandby = false;

    public WebViewLayout(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Attaches the inflated layout to this view so the lookups below find its children.
        LayoutInflater.from(getContext()).inflate(
                ResourceHelper.getLayoutId(getContext(), "ls_webview_common"), this);
        webView = findViewById(ResourceHelper.getId(getContext(), "ls_webview_common"));
        back = findViewById(ResourceHelper.getId(getContext(), "ls_img_webview_back"));
        close = findViewById(ResourceHelper.getId(getContext(), "ls_img_webview_close"));
        tv_title = findViewById(ResourceHelper.getId(getContext(), "ls_text_webview_title"));

        back.setOnClickListener(this);
        close.setOnClickListener(this);
        webView.setPageListener(new ProgressWebView.PageListener() {

            @Override
            public void onReceivedTitle(String title) {
                setTitle(title);
            }

            @Override
            public void onClose() {
                // A close started by the page takes the same steps as the close button.
                if (webView != null) {
                    webView.destroy();
                    if (closeCallBack != null) {
                        closeCallBack.onClose();
                    }
                }
            }

            @Override
            public void hideBack() {
                back.setVisibility(View.GONE);
            }

            @Override
            public void showBack() {
                back.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStandby() {
                isWebViewStandby = true;
            }
        });
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.setWebViewLoadUrl(url);
        }
    }

    public ProgressWebView getProgressWebView() {
        return webView;
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            if (isWebViewStandby) {
                isWebViewStandby = false;
                // closeCallBack must be set before back is tapped in standby, because it is called
                // here without a null check.
                closeCallBack.onBack();
                back.setVisibility(View.GONE);
            } else {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    // With no history left, back runs the close button's handler.
                    close.performClick();
                }
            }
        } else if (v == close) {
            if (webView != null) {
                webView.destroy();
                if (closeCallBack != null) {
                    closeCallBack.onClose();
                }
            }
        }
    }

    public void setTitle(String title) {
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    public void setWebViewCloseCallBack(WebViewCloseListener callBack) {
        this.closeCallBack = callBack;
    }


    public interface WebViewCloseListener {
        void onClose();

        void onBack();
    }
}
