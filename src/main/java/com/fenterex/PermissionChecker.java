/*
 * Gates startup on the privacy agreement. A stored flag skips straight to onAgree; otherwise
 * ProtocolDialog asks, and only agreement is stored. Both paths set LoginFlags.privacyAgreed
 * before calling onAgree, so code run from the listener already sees it.
 */
package com.fenterex;

import android.content.Context;
import android.content.DialogInterface;

import app.sdk.PrefsHelper;

/**
 * 隐私协议检查：首次启动弹出协议，同意后记住，以后直接放行
 */
public final class PermissionChecker {
    private static final String AGREED_KEY = "privacy_agreed";

    public static void check(final Context context, final PermissionListener listener) {
        // The dialog's links, the exit report on disagreeing and the report upload after agreeing
        // need the URLs.
        UrlConfig.loadConfig(context);
        // Nothing here ever writes false, so once agreed the dialog does not show again on this
        // install.
        if (PrefsHelper.getBoolean(context, AGREED_KEY, false)) {
            LoginFlags.privacyAgreed = true;
            listener.onAgree();
            return;
        }
        ProtocolDialog dialog = new ProtocolDialog(context, new ProtocolDialog.ProtocolCallback() {
            @Override
            public void onResult(boolean agreed) {
                if (agreed) {
                    PrefsHelper.putBoolean(context, AGREED_KEY, true);
                    LoginFlags.privacyAgreed = true;
                    listener.onAgree();
                } else {
                    // Disagreeing is not stored, so the dialog shows again at the next check.
                    listener.onExit();
                }
            }
        });
        // Back cancels the dialog: that counts as not agreeing
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                listener.onExit();
            }
        });
        dialog.show();
    }

    public interface PermissionListener {
        void onAgree();

        void onExit();
    }
}
