package com.fenterex;

import android.content.Context;

import app.sdk.ReportApi;

import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.model.order.LSOrder;
import com.fenterex.lib.platform.BasePlatform;

public class SdkFacade {
    private static SdkFacade instance;

    private static SdkFacade createInstance() {
        synchronized (SdkFacade.class) {
            if (instance == null) {
                instance = new SdkFacade();
            }
        }
        return instance;
    }

    public static SdkFacade getInstance() {
        if (instance == null) {
            return createInstance();
        }
        return instance;
    }

    public final void pay(final Context context, final LSOrder order, String payParams) {
        ReportApi.getInstance();

        ReportApi.reportOrder(context, order, payParams, new Callback() {
            @Override
            public void callback(String orderStr) {
                OrderResponseParser.parse(context, orderStr, order);
                if (LoginFlags.skipSdkPay) {
                    return;
                }
                ((BasePlatform) GameCore.sdkapi).pay(context, order, orderStr);
            }
        });
    }
}
