/*
 * Shows a web page in a rounded dialog built in code, with a title, a ProgressWebView and a close
 * button stacked vertically. showPage stores the title and URL and then shows the dialog. Dialog
 * runs onCreate on the first show, which builds the views from the stored fields. Later showPage
 * calls update the existing views directly. The close button dismisses, and touches outside do not
 * cancel.
 */
package com.fenterex;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenterex.lib.views.weidgets.ProgressWebView;

public final class WebDialog extends Dialog {

    public WebDialog(@NonNull Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
    }

    /**
     * The fields are set before show so that the first show, whose onCreate reads them, picks them
     * up.
     */
    public void showPage(String title, String url) {
        setTitleText(title);
        setUrl(url);
        super.show();
    }

    private String title;
    private String url;
    private TextView titleView;
    private ProgressWebView webView;

    /**
     * Before onCreate the web view is null, so the URL is only stored and onCreate loads it.
     */
    private void setUrl(String url) {
        this.url = url;

        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    private void setTitleText(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background leaves only the rounded white wrapper visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);

        LinearLayout wrapperLayout = new LinearLayout(getContext());
        wrapperLayout.setOrientation(LinearLayout.VERTICAL);
        wrapperLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        int p = DensityUtil.dp(getContext(), 12.0F);
        wrapperLayout.setPadding(p, p, p, p);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtil.dp(getContext(), 12.0F));
        drawable.setColor(Color.WHITE);
        wrapperLayout.setBackground(drawable);
        // 310 dp wide; after 12 dp padding on each side, 286 dp remain, enough for the 280 dp web
        // view.
        setContentView(wrapperLayout, new FrameLayout.LayoutParams(DensityUtil.dp(getContext(), 310.0F), ViewGroup.LayoutParams.WRAP_CONTENT));

        titleView = new TextView(getContext());
        titleView.setTextSize(16);
        titleView.setTextColor(Color.DKGRAY);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        wrapperLayout.addView(titleView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        webView = new ProgressWebView(getContext(), null);
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(false);
        final GradientDrawable background = new GradientDrawable();
        background.setStroke(1, Color.LTGRAY);
        // setStroke and setCornerRadius take pixels, so the 1 px border and 8 px radius do not
        // scale with density.
        background.setCornerRadius(8);
        webView.setBackground(background);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dp(getContext(), 280.0F),
                DensityUtil.dp(getContext(), 200.0F));
        layoutParams.setMargins(0, p, 0, p);
        wrapperLayout.addView(webView, layoutParams);
        // An empty or null URL starts no load here.
        if (!TextUtils.isEmpty(url))
            webView.loadUrl(url);

        TextView confirmButton = new TextView(getContext());
        confirmButton.setBackground(ShapeHelper.rounded(DensityUtil.dp(getContext(), 6.0F),
                ResourceHelper.getColor(getContext(), "ls_blue")));
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextSize(15);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 36 dp horizontal and 6 dp vertical padding; the label comes from the "ls_close" string
        // resource.
        int hPad = DensityUtil.dp(getContext(), 36.0F);
        int vPad = DensityUtil.dp(getContext(), 6.0F);
        confirmButton.setPadding(hPad, vPad, hPad, vPad);
        confirmButton.setText(ResourceHelper.getString(getContext(), "ls_close"));
        wrapperLayout.addView(confirmButton, ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }
}
