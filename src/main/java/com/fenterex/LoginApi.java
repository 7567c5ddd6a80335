/*
 * Sends each account request through ReportApi and routes the answer. Password login and quick
 * registration both end in handleLoginResponse, the second with an empty account and the
 * registration flag set. SMS login goes to handleRegisterResponse and then also hands the raw
 * answer to the caller's callback.
 */
package com.fenterex;

import android.content.Context;

import app.sdk.LoginResultHandler;
import app.sdk.ReportApi;

import com.fenterex.lib.http.Callback;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;

/**
 * 账号接口：密码登录、快速注册、短信验证码、短信登录。请求经 ReportApi 发往服务端，
 * 登录结果交给 LoginResultHandler；activity 为 null 时（静默登录）不涉及登录页面。
 */
public final class LoginApi {
    private static final LoginApi instance = new LoginApi();

    public static LoginApi getInstance() {
        return instance;
    }

    /** 账号密码登录 */
    public void login(final Context context, final String account, final String password,
            final LoginRegisterActivity activity) {
        // activity != null tells the request whether a login page is involved, so a silent login
        // sends false.
        ReportApi.reportUserLogin(context, account, password, activity != null, new Callback() {
            @Override
            public void callback(String result) {
                // false marks this answer as coming from a login rather than a registration.
                LoginResultHandler.handleLoginResponse(context, result, account, password, activity, false);
            }
        });
    }

    /** 快速注册：以生成的密码注册新账号，账号由服务端分配 */
    public void register(final Context context, final String password, final LoginRegisterActivity activity) {
        ReportApi.reportRegister(context, password, new Callback() {
            @Override
            public void callback(String result) {
                // The account is passed as empty because the server assigns it; true marks the
                // answer as coming from a registration.
                LoginResultHandler.handleLoginResponse(context, result, "", password, activity, true);
            }
        });
    }

    /** 发送短信验证码，结果 {code, msg} 交给 callback */
    public void sendCode(Context context, String phone, Callback callback) {
        ReportApi.reportSmsCode(context, phone, callback);
    }

    /** 手机号 + 验证码登录：成功时完成登录，结果再交给 callback */
    public void loginWithCode(final LoginRegisterActivity activity, final String phone, String code,
            final Callback callback) {
        // The activity also serves as the Context here, so this path needs a live login page.
        ReportApi.reportSmsLogin(activity, phone, code, new Callback() {
            @Override
            public void callback(String result) {
                // Runs before the caller's callback, so the handler has processed the answer,
                // whatever its code, before the caller sees the raw result.
                LoginResultHandler.handleRegisterResponse(activity, result, phone, "");
                callback.callback(result);
            }
        });
    }
}
