/*
 * Parses the JSON reply to an order request and acts on it. A nonzero code shows the message as a
 * toast, reports paySuccess(-1, msg) and stops. Otherwise the data object opens the trade page and
 * the identity page when present, copies osn, puid and order_sign onto the order, and logs the
 * completed order. Any exception, including a missing code or msg, reports paySuccess(-1,
 * "Abnormal order").
 */
package com.fenterex;

import android.content.Context;
import android.text.TextUtils;

import app.sdk.WebNoticeDialog;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.ad.dmp.ActionLogImp;
import com.fenterex.lib.model.order.LSOrder;
import com.fenterex.lib.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OrderResponseParser {
    public static void parse(Context context, String responseBody, LSOrder order) {
        try {
            JSONObject wrapper = new JSONObject(responseBody);
            int code = wrapper.getInt("code");
            String message = wrapper.getString("msg");

            if (code != 0) {
                ToastUtil.mctoast(context, message, 1500L);
                CoreData.getInstance().getListener().paySuccess(-1, message);
                return;
            }

            // data is read as a string and parsed again; getString yields the JSON text even when
            // data is a nested object, so either form parses.
            JSONObject dataObj = new JSONObject(wrapper.getString("data"));

            // trade_url
            if (!dataObj.isNull("trade_url")) {
                // An empty trade_url clears tradeFlag. A window array whose first entry is not
                // empty opens one dialog per entry, indexed by position; for example ["a","b"]
                // gives dialogs 0 and 1 and leaves tradeFlag unchanged. Every other case opens
                // trade_url directly and sets tradeFlag.
                UrlConfig.switchUrl = dataObj.getString("trade_url");
                if (UrlConfig.switchUrl.equals("")) {
                    LoginFlags.tradeFlag = false;
                } else if (!dataObj.isNull("window")) {
                    JSONArray windows = dataObj.getJSONArray("window");
                    if (windows.length() > 0 && !TextUtils.isEmpty(windows.getString(0))) {
                        for (int i = 0; i < windows.length(); i++) {
                            NoticeWebDialog dialog = DialogWindowManager.getInstance().obtainWindow(
                                    CoreData.getInstance().getContext(),
                                    DialogWindowManager.WindowType.ORDER,
                                    i,
                                    windows.getString(i));
                            if (dialog != null) dialog.markLoadDone();
                        }
                    } else {
                        WebNoticeDialog.open(context, UrlConfig.switchUrl);
                        LoginFlags.tradeFlag = true;
                    }
                } else {
                    WebNoticeDialog.open(context, UrlConfig.switchUrl);
                    LoginFlags.tradeFlag = true;
                }
            }

            // id_card
            if (!dataObj.isNull("id_card")) {
                String idCard = dataObj.getString("id_card");
                if (idCard != null && !idCard.equals("")) {
                    new WebDialog(CoreData.getInstance().getContext()).showPage("实名制认证",
                            UrlConfig.passThrough(dataObj.getString("id_card")));
                }
            }

            // osn / puid / order_sign
            if (!dataObj.isNull("osn")) {
                // The osn is kept in UrlConfig.osn as well as on the order.
                UrlConfig.osn = dataObj.getString("osn");
                order.setDosn(UrlConfig.osn);
            }
            if (!dataObj.isNull("puid")) {
                order.setUid(dataObj.getString("puid"));
            }
            if (!dataObj.isNull("order_sign")) {
                order.setGamesign(dataObj.getString("order_sign"));
            }

            // DMP 上报
            ActionLogImp.logCompleteOrder(context, (int) order.getDmoney());
        } catch (Exception e) {
            e.printStackTrace();
            CoreData.getInstance().getListener().paySuccess(-1, "Abnormal order");
        }
    }
}
