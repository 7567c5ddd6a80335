/*
 * Implements the platform calls with the SDK's own screens. login picks between quick login and
 * the full login page from the stored account, and logout tears down the session state, the
 * floating window and the open dialogs. The two-argument pay hands the order to SdkFacade, while
 * the three-argument one does nothing.
 */
package com.fenterex.lib.platform;

import android.content.Context;

import app.sdk.ActivityLauncher;
import app.sdk.FloatWindow;

import com.fenterex.AccountStore;
import com.fenterex.DialogWindowManager;
import com.fenterex.ExitDialogManager;
import com.fenterex.FastLoginDialog;
import com.fenterex.SdkFacade;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.model.order.LSOrder;

/**
 * SDK 自有平台：自己的登录页、订单与交易页、退出提示
 */
public class CorePlatform extends BasePlatform {

    public CorePlatform(Context context, GameData gameData, LSListener listener) {
        super(context, gameData, listener);
    }

    /**
     * A saved account logs in through the fast login banner; otherwise the login page opens.
     */
    @Override
    public void login(Context context) {
        String account = AccountStore.getAccount(context);
        String password = AccountStore.getPassword(context);
        // Both stored values must be non-empty; if either is empty, the login page opens instead.
        if (!"".equals(account) && !"".equals(password)) {
            new FastLoginDialog(context).setUsername(account).setPassword(password).show();
        } else {
            ActivityLauncher.openLoginRegister(context, 4);
        }
    }

    // The user centre ball goes with the session; the saved account stays for the next fast login
    @Override
    public void logout(Context context) {
        // The user is cleared before the login flag is dropped, and isLogin then reads that flag
        // from CoreData.
        CoreData.getInstance().setUser(null);
        CoreData.getInstance().setLogin(false);
        FloatWindow.getInstance().destroy();
        DialogWindowManager.getInstance().closeAllExceptInit();
    }

    @Override
    public boolean isLogin(Context context) {
        return CoreData.getInstance().isLogin(context);
    }

    @Override
    public void pay(Context context, LSOrder order) {
        // Passes an empty orderJson, since this path has no server order answer yet.
        SdkFacade.getInstance().pay(context, order, "");
    }

    /**
     * The order answer has already opened the SDK's own trade or real-name pages.
     */
    @Override
    public void pay(Context context, LSOrder order, String orderJson) {
    }

    @Override
    public void exit(Context context) {
        // The prompt decides what happens next; superExit is the path that reaches listener.exit
        // directly.
        ExitDialogManager.getInstance().showExitDialog(context);
    }

    // Exit with no prompt
    public void superExit(Context context) {
        listener.exit();
    }
}
