/*
 * Opens a web dialog showing a help page, titled from the string resource ls_help_title and
 * loading UrlConfig.noticeUrl each time show runs.
 */
package app.sdk;

import android.content.Context;

import com.fenterex.ResourceHelper;
import com.fenterex.UrlConfig;
import com.fenterex.WebDialog;

/**
 * 帮助页（登录页的“?”与忘记密码）：在网页弹窗中加载初始化配置的 h5 help 地址。
 */
public final class LoadingDialog {
    private final WebDialog dialog;

    public LoadingDialog(Context context) {
        dialog = new WebDialog(context);
    }

    public void show() {
        dialog.showPage(ResourceHelper.getString(dialog.getContext(), "ls_help_title"), UrlConfig.noticeUrl);
    }
}
