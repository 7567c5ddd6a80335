package com.fenterex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.platform.CorePlatform;

/**
 * 退出窗口管理类
 */
public final class ExitDialogManager {
    private static ExitDialogManager instance;

    private AlertDialog exitDialog;


    private ExitDialogManager() {

    }


    public static synchronized ExitDialogManager getInstance() {
        if (instance == null) {
            instance = new ExitDialogManager();
        }
        return instance;
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 只要退出弹窗的 代码
                case 100:
                    if (msg.obj instanceof Context)
                        showExitDialog((Context) msg.obj);
                    break;
                // SDK 退出
                case 102:
                    if (msg.obj instanceof Context) {
                        if (GameCore.sdkapi != null) {
                            GameCore.sdkapi.exit(((Context) msg.obj));
                            break;
                        }
                        showExitDialog((Context) msg.obj);
                    }
                    break;
            }
        }
    };

    public void showExitDialog(final Context context) {
        if (exitDialog == null || exitDialog.getContext() != context) {
            exitDialog = new AlertDialog.Builder(context)
                    .setMessage("您确定退出游戏吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (GameCore.sdkapi == null) {

                                if (CoreData.getInstance().getListener() != null) {
                                    CoreData.getInstance().getListener().exit();
                                }
                            } else {
                                if (GameCore.sdkapi instanceof CorePlatform) {
                                    ((CorePlatform) GameCore.sdkapi).superExit(context);
                                } else {
                                    GameCore.sdkapi.exit(context);
                                }
                            }

                        }
                    })
                    .setNegativeButton("取消", null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Not kept past its activity
                            exitDialog = null;
                        }
                    })
                    .create();
        }

        exitDialog.show();
    }

    // 默认退出
    public void exit(Context context) {
        if (GameCore.sdkapi != null &&
                GameData.get(context).getUsePlatformExit() == 1) {
            handler.obtainMessage(102, context).sendToTarget();
        } else {
            handler.obtainMessage(100, context).sendToTarget();
        }
    }
}
