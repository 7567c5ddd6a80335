/*
 * Shows a dialog that asks the user to accept the service agreement and privacy policy, and
 * reports the answer through ProtocolCallback. Its layout, views, theme and strings are found by
 * resource name through ResourceHelper. The tips line gets two clickable phrases that load pages
 * into the embedded ProgressWebView. Scripts in the page reach the dialog through a JsBridge,
 * which can hide or show the dialog or change whether it can be cancelled. onCreate must build the
 * views before anything can load, because loadUrl does nothing while webView is still null.
 */
package com.fenterex;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.TextView;

import app.sdk.JsBridge;

import com.fenterex.lib.views.weidgets.ProgressWebView;

public final class ProtocolDialog extends Dialog implements View.OnClickListener {
    private View rootView;
    private ProgressWebView webView;
    private TextView agreeButton;
    private TextView disagreeButton;
    private TextView tipsText;
    private ProtocolCallback callback;
    /**
     * Last URL passed to loadUrl, so that asking again for the page already shown does not reload
     * it.
     */
    private String url;

    public ProtocolDialog(Context context, ProtocolCallback callback) {
        // The theme is looked up by name at runtime, so a missing style name fails here, when the
        // dialog is built.
        super(context, ResourceHelper.getStyleId(context, "LSNoTitleActivityDialog"));
        this.callback = callback;
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        // Inflated without a parent; the window's width is set in onCreate instead.
        rootView = inflater.inflate(ResourceHelper.getLayoutId(this.getContext(), "ls_protocol_dialog"), null, false);
        webView = rootView.findViewById(ResourceHelper.getViewId(this.getContext(), "ls_webview"));
        agreeButton = rootView.findViewById(ResourceHelper.getViewId(getContext(), "ls_tv_agree"));
        agreeButton.setOnClickListener(this);
        disagreeButton = rootView.findViewById(ResourceHelper.getViewId(getContext(), "ls_tv_disagree"));
        disagreeButton.setOnClickListener(this);

        tipsText = rootView.findViewById(ResourceHelper.getViewId(getContext(), "ls_tv_protocol_tips"));
        // Must follow the lookup of tipsText, which setAgreementLinks uses straight away.
        setAgreementLinks(tipsText);

        if (webView != null) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setUseWideViewPort(false);
            // Page scripts reach these callbacks through the "mengyou" object; hide and show check
            // isShowing first, so a repeated call does nothing.
            webView.addJavascriptInterface(new JsBridge(webView, new JsBridge.ContentViewListener() {
                @Override
                public void onContentHidden() {
                    if (ProtocolDialog.this.isShowing()) {
                        ProtocolDialog.this.dismiss();
                    }
                }

                @Override
                public void onContentShown() {
                    if (!ProtocolDialog.this.isShowing()) {
                        ProtocolDialog.this.show();
                    }
                }

                @Override
                public void onSetCancelable(int cancelable) {
                    // A value of 1 makes the dialog non-cancellable and any other value makes it
                    // cancellable, e.g. 1 gives setCancelable(false) and 0 gives
                    // setCancelable(true).
                    ProtocolDialog.this.setCancelable(cancelable != 1);
                }
            }), "mengyou");
            // Of the page events, only onClose acts; it closes the whole dialog.
            webView.setPageListener(new ProgressWebView.PageListener() {
                @Override
                public void onReceivedTitle(String title) {
                }

                @Override
                public void onPageStart() {
                }

                @Override
                public void onPageFinish() {
                }

                @Override
                public void onLoadError() {
                }

                @Override
                public void onClose() {
                    ProtocolDialog.this.dismiss();
                }
            });
        }
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url, 50, false);
        }
    }


    /**
     * Each link phrase is found inside the tips string with indexOf, and its exact range is
     * spanned. For example, a phrase starting at 9 with length 17 spans [9, 26). Both phrases must
     * appear in the tips string: a missing one gives -1, which setSpan rejects.
     */
    private void setAgreementLinks(TextView tipsText) {
        final String tipsStr =  tipsText.getResources().getString(ResourceHelper.getStringId(tipsText.getContext(), "ls_protocol_view_tips"));
        SpannableString spanStr = new SpannableString(tipsStr);
        final String protocolStr = tipsText.getResources().getString(ResourceHelper.getStringId(tipsText.getContext(), "ls_service_agreement"));
        int indexProtocol = tipsStr.indexOf(protocolStr);
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                loadUrl(UrlConfig.verifyUrl);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ResourceHelper.getColorId(getContext(), "ls_text_gray"));
                // A zero background colour means the link shows no background fill of its own,
                // only the coloured, underlined text.
                ds.bgColor = 0;
                ds.setUnderlineText(true);
            }
        }, indexProtocol, indexProtocol + protocolStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        final String privacyStr = tipsText.getResources().getString(ResourceHelper.getStringId(tipsText.getContext(), "ls_privacy_policy"));
        int indexPrivacy = tipsStr.indexOf(privacyStr);
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                loadUrl(UrlConfig.feedbackUrl);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ResourceHelper.getColorId(getContext(), "ls_text_gray"));
                ds.bgColor = 0;
                ds.setUnderlineText(true);
            }
        }, indexPrivacy, indexPrivacy + privacyStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsText.setText(spanStr);
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpans; the
        // transparent highlight hides the pressed-link colour.
        tipsText.setMovementMethod(LinkMovementMethod.getInstance());
        tipsText.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setContentView(rootView);
        // Touching outside does nothing; Back still closes the dialog unless the page has turned
        // cancellation off.
        setCanceledOnTouchOutside(false);
        if (getWindow() != null) {
            // Fixed width of 350 dp converted to pixels; the height follows the content.
            getWindow().setLayout(DensityUtil.dp2px(getContext(), 350.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Does nothing for an empty or null URL, for the URL already loaded, or before initViews has
     * created the web view. So tapping the same link twice loads it only once.
     */
    public void loadUrl(String url) {
        if (webView != null && !TextUtils.isEmpty(url) && !url.equals(this.url)) {
            webView.setNeedClearHistory(true);
            webView.loadUrl(url, 0, false);
            this.url = url;
        }
    }

    @Override
    public void onClick(View v) {
        // Each button reports its choice first and then dismisses; callback must be non-null.
        if (v == agreeButton) {
            callback.onResult(true);
            dismiss();
        } else if (v == disagreeButton) {
            callback.onResult(false);
            dismiss();
        }
    }

    public interface ProtocolCallback {
        void onResult(boolean agreed);
    }

    @Override
    public void onBackPressed() {
        // Back first steps back through the page history, and closes the dialog only when there is
        // nothing left to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
