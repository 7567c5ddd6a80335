/*
 * The SDK calls the game makes: setup through addCallback, init and setContext, account and
 * payment calls, data reports, and one method for each Activity callback the game forwards.
 * Outcomes reach the game through the LSListener passed to addCallback.
 */
package com.fenterex.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenterex.lib.bean.LSLogActionData;
import com.fenterex.lib.model.order.LSOrder;

import org.json.JSONObject;

// 游戏调用的SDK接口
public interface ILSApi {
    void addCallback(LSListener listener);

    void init(Activity activity);

    /**
     * @deprecated Use init(Activity) instead
     */
    @Deprecated
    void init(Context context);

    void setContext(Context context);

    void login(Context context);

    void logout(Context context);

    boolean isLogin(Context context);

    void pay(Context context, LSOrder order);

    void reportData(JSONObject data);

    void logAction(Context context, LSLogActionData logBean);

    void exit(Context context);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
