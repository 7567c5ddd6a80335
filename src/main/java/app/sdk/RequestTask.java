/*
 * Runs one HTTP request off the main thread and delivers the result to a Callback as a string.
 * onPreExecute shows the optional progress dialog and doInBackground performs the request.
 * onPostExecute then hands over to logPostExecute, which dismisses the dialog, parses the reply as
 * ApiResponse and passes on either an error object or the decrypted message. Body encryption is
 * opt-in through setEncrypt and must be set before the task runs.
 */
package app.sdk;

import android.app.Dialog;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 异步请求网络
 */
public final class RequestTask extends CompatAsyncTask {

    private String method;
    private String url;
    private String body;
    private boolean encrypt = false;
    private boolean decrypted = false;
    private boolean showToast = true;

    private HashMap<String, String> params;
    private Dialog dialog;
    private Callback callback;

    /**
     * One TripleDesCipher instance both encrypts the request body and decrypts the success
     * message.
     */
    private  CipherCodec  cipher =new TripleDesCipher();

    public RequestTask(String method, String url, String body, Callback callback, Dialog dialog) {
        this.url = url;
        this.body = body;
        this.dialog = dialog;
        this.callback = callback;
        this.method = method;
    }

    /**
     * GET requests ignore body. Other methods post body as raw text when it is present and
     * otherwise send params as a form.
     */
    private String sendRequest() {
        if (HttpUtil.GET.equals(method)) {
            return HttpUtil.get(url);
        } else {
            if (body != null) {
                String srcData = body;
                if (encrypt) {
                    try {
                        srcData = cipher.encrypt(srcData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return HttpUtil.post(url, srcData);
            } else {
                return HttpUtil.postForm(url, params);
            }
        }
    }

    @Override
    protected final void logPostExecute(String result) {
        super.logPostExecute(result);

        // The dialog is dismissed before the callback null-check, so it closes even when nobody is
        // listening for the result.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        if (callback == null) {
            return;
        }
        // No answer (no network, or an error status) counts as a failure too
        ApiResponse apiResponse = result == null ? new ApiResponse() : JsonUtil.fromJson(result, ApiResponse.class);

        // A failure becomes a JSON object with code -1 and the response's data as msg, so callers
        // parse one string shape for both outcomes; setShowToast(false) suppresses the toast.
        if (!apiResponse.isSuccess()) {
            if (showToast) {
                ToastUtil.toast(CoreData.getInstance().getContext(), apiResponse.data);
            }
            Map<String,Object>  errorMap =new HashMap<>();
            errorMap.put(AppKeys.CODE,-1);
            errorMap.put(AppKeys.MSG,apiResponse.data);
            callback.callback(new JSONObject(errorMap).toString());
            return;
        }

        // On success the payload is in message and is passed through the cipher; if decryption
        // throws, the undecrypted text is delivered instead.
        String text = apiResponse.message;
        if (!decrypted) {
            try {
                text = cipher.decrypt(text);
                decrypted = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.callback(text);
    }

    public final void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    public final void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    @Override
    protected final String doInBackground(String... args) {
        return this.sendRequest();
    }

    @Override
    protected final void onCancelled() {
        // Closes the progress dialog when the task is cancelled; this path never invokes the
        // callback.
        super.onCancelled();
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected final void onPostExecute(String result) {
        logPostExecute(result);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        
        // A failure to show the dialog is only logged, and the request still runs.
        try {
            if (null != dialog && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
