package com.fenterex.lib.moudle.login.view.popview;

import android.app.Activity;
import android.os.Bundle;

import app.sdk.FloatWindow;

import com.fenterex.UrlConfig;
import com.fenterex.WebViewContainer;

/**
 * 用户中心：登录时下发的个人中心页（h5 my_index），由悬浮球打开；关闭后悬浮球重新显示。
 */
public class FloatMenuActivity extends Activity {
    /** Set to 1 once the SDK has been initialised. */
    public static int launchState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewContainer container = new WebViewContainer(this);
        container.setWebViewCloseCallBack(new WebViewContainer.WebViewCloseCallback() {
            @Override
            public void onBack() {
            }

            @Override
            public void onClose() {
                finish();
            }
        });
        setContentView(container);
        container.loadUrl(UrlConfig.homeUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FloatWindow.getInstance().init(this);
    }
}
