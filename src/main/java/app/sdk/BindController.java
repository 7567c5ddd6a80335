/*
 * Wraps three ReportApi requests for the bind screen, each carrying the current user's id from
 * CoreData, and turns each string response into a BindCallback success or failure. The activity
 * given to the constructor is shared by all of them as the request context, and finishBinding
 * closes that same activity. finishBinding reports a login to the CoreData listener only when
 * success is true.
 */
package app.sdk;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.views.activitys.LSBindInfoActivity;

import org.json.JSONObject;

public final class BindController {
    private LSBindInfoActivity activity;

    public BindController(LSBindInfoActivity activity) {
        this.activity = activity;
    }

    public final void sendBindCode(String phone, final BindCallback callback) {
        ReportApi.getInstance();
        // Hands the phone number and the current user's id to ReportApi; the result arrives
        // asynchronously in callback below.
        ReportApi.reportEncrypted(activity, phone, CoreData.getInstance().getUser().getUserId(), new Callback() {
            @Override
            public final void callback(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // A missing "code" falls back to -1, so only an explicit 0 counts as success.
                    if (result.optInt("code", -1) == 0) {
                        callback.onSuccess();
                    } else {
                        // For a response like {"code":3} with no "msg", the failure text becomes
                        // "unknow".
                        callback.onFailure(result.optString("msg", "unknow"));
                    }
                } catch (Exception e) {
                    // A response that is not valid JSON lands here, and the message passed on may
                    // be null.
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    public final void submitRealName(String name, String idCard, final BindCallback callback) {
        ReportApi.getInstance();
        // Same response handling as sendBindCode, with the name and ID card number sent together
        // with the user id.
        ReportApi.reportEncryptedJson(activity, name, idCard, CoreData.getInstance().getUser().getUserId(), new Callback() {
            @Override
            public final void callback(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.optInt("code", -1) == 0) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure(result.optString("msg", "unknow"));
                    }
                } catch (Exception e) {
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    public final void finishBinding(boolean success) {
        if (success) {
            // The 0 passed with the user id is what the listener receives; it is only reported on
            // success, while the activity closes either way.
            CoreData.getInstance().getListener().login(0, CoreData.getInstance().getUser().getUserId());
        }
        activity.finish();
    }

    public final void bindPhone(String phone, String code, final BindCallback callback) {
        ReportApi.getInstance();
        // Sends phone and code together; success and failure follow the same code and msg rules as
        // the other requests.
        ReportApi.reportEncryptedWithType(activity, phone, code, CoreData.getInstance().getUser().getUserId(), new Callback() {
            @Override
            public final void callback(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.optInt("code", -1) == 0) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure(result.optString("msg", "unknow"));
                    }
                } catch (Exception e) {
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    public interface BindCallback {
        void onSuccess();
        void onFailure(String error);
    }
}
