/*
 * Shared base for platform adapters. It keeps the context, game config and listener that
 * subclasses read, and it gives every lifecycle and reporting method of the interface an empty
 * body, so a subclass overrides only what it needs. login, logout, isLogin, exit and the
 * two-argument pay are not defined here; CorePlatform supplies them.
 */
package com.fenterex.lib.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenterex.lib.ILSApi;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.bean.LSLogActionData;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.model.order.LSOrder;

import org.json.JSONObject;

/**
 * 平台基类：GameCore 在初始化请求成功后创建，登录、支付等调用再转到这里。
 * The game config's pfc names a subclass; it is made through the (Context, GameData, LSListener)
 * constructor.
 */
public abstract class BasePlatform implements ILSApi {
    protected Context context;
    protected GameData gameData;
    protected LSListener listener;

    /**
     * Stores its arguments as given; a null passed in stays null in the field.
     */
    public BasePlatform(Context context, GameData gameData, LSListener listener) {
        this.context = context;
        this.gameData = gameData;
        this.listener = listener;
    }

    /**
     * Reports success with code 0 to the listener at once and ignores its context argument. A
     * subclass that overrides this without calling super reports nothing unless it calls
     * listener.init itself.
     */
    public void initPlatform(Context context) {
        listener.init(0, "初始化成功");
    }

    /**
     * Called with the order the server made (its raw answer), after the SDK's own pages opened.
     */
    public abstract void pay(Context context, LSOrder order, String orderJson);

    @Override
    public void addCallback(LSListener listener) {
    }

    @Override
    public void init(Activity activity) {
    }

    @Deprecated
    @Override
    public void init(Context context) {
    }

    @Override
    public void setContext(Context context) {
    }

    @Override
    public void reportData(JSONObject data) {
    }

    @Override
    public void logAction(Context context, LSLogActionData logBean) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
