/*
 * Builds a menu screen around one web view container: the inflated layout holds the entry row, and
 * below it a container that first loads the home page. Each enabled entry reloads that same
 * container with its own page. Closing the page inside the container finishes the activity.
 */
package com.fenterex.lib.moudle.login.view.popview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.sdk.FloatWindow;
import app.sdk.SharedStore;

import com.fenterex.AccountStore;
import com.fenterex.ResourceHelper;
import com.fenterex.UrlConfig;
import com.fenterex.WebViewContainer;

/**
 * 用户中心：登录时下发的个人中心、礼包与更多页面（h5 my_index、gift_index、more_index），由悬浮球打开；
 * 关闭后悬浮球重新显示。
 */
public class FloatMenuActivity extends Activity {
    /** Set to 1 once the SDK has been initialised. */
    public static int launchState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = (LinearLayout) getLayoutInflater().inflate(ResourceHelper.getLayout(this, "ls_activity_float_menu"), null);
        WebViewContainer container = new WebViewContainer(this);
        // onBack is left empty, so the container's back event does nothing here; only onClose ends
        // the screen.
        container.setWebViewCloseCallBack(new WebViewContainer.WebViewCloseCallback() {
            @Override
            public void onBack() {
            }

            @Override
            public void onClose() {
                finish();
            }
        });
        // A height of 0 with weight 1 makes the container take whatever vertical space the
        // layout's other children leave.
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        container.loadUrl(UrlConfig.homeUrl);
        // An entry the login answer switched off doesn't show; one the init answer marks red has a red point
        showEntry(container, "ls_tv_menu_mine", UrlConfig.homeUrl, true, SharedStore.redMine);
        showEntry(container, "ls_tv_menu_gift", UrlConfig.giftIndexUrl, AccountStore.getGiftSwitch(this), SharedStore.redGift);
        showEntry(container, "ls_tv_menu_more", UrlConfig.moreIndexUrl, AccountStore.getMoreSwitch(this), SharedStore.redMore);
    }

    /**
     * Only red == 1 adds the right-hand drawable; any other value leaves the entry's drawables
     * unchanged. The listener captures url, so a click reloads that entry's page even after the
     * container has navigated elsewhere.
     */
    private void showEntry(final WebViewContainer container, String id, final String url, boolean on, int red) {
        TextView entry = findViewById(ResourceHelper.getId(this, id));
        entry.setVisibility(on ? View.VISIBLE : View.GONE);
        if (red == 1) {
            entry.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceHelper.getDrawableId(this, "ls_red_point"), 0);
        }
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.loadUrl(url);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FloatWindow.getInstance().init(this);
    }
}
