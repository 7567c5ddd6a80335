package app.sdk;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.views.activitys.LSBindInfoActivity;

import org.json.JSONObject;

/**
 * Sends bind and verification requests for the current user and maps each JSON reply to
 * BindCallback; a reply counts as success only when its "code" is 0.
 */
public final class BindController {
    private LSBindInfoActivity activity;

    public BindController(LSBindInfoActivity activity) {
        this.activity = activity;
    }

    /**
     * The user id is read from CoreData at call time, so a user must be set before any submit or
     * bind call.
     */
    public final void submitCode(String code, final BindCallback callback) {
        ReportApi.getInstance();
        ReportApi.reportEncrypted(activity, code, CoreData.getInstance().getUser().getUserId(), new Callback() {
            @Override
            public final void callback(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // A missing or non-numeric "code" falls back to -1 and is treated as failure.
                    if (result.optInt("code", -1) == 0) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure(result.optString("msg", "unknow"));
                    }
                } catch (Exception e) {
                    // Unparseable replies land here; getMessage() may be null, so onFailure can
                    // receive null.
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    public final void submitCodeWithPassword(String code, String password, final BindCallback callback) {
        ReportApi.getInstance();
        ReportApi.reportEncryptedJson(activity, code, password, CoreData.getInstance().getUser().getUserId(), new Callback() {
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

    /**
     * Only a successful bind calls the listener's login with 0 and the user id; the activity
     * closes either way.
     */
    public final void finishBinding(boolean success) {
        if (success) {
            CoreData.getInstance().getListener().login(0, CoreData.getInstance().getUser().getUserId());
        }
        activity.finish();
    }

    public final void bindAccount(String account, String password, final BindCallback callback) {
        ReportApi.getInstance();
        ReportApi.reportEncryptedWithType(activity, account, password, CoreData.getInstance().getUser().getUserId(), new Callback() {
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
