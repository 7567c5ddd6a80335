/*
 * Static helpers that send a POST through HttpRequest after adding the common parameters. The
 * singleton instance holds no state, and none of the post methods use it. The map form builds a
 * string body from the map; the JSON form adds the common fields into the given object and sends
 * its text.
 */
package app.sdk;

import android.content.Context;

import com.fenterex.CommonParams;
import com.fenterex.lib.http.Callback;

import java.util.HashMap;

import org.json.JSONObject;

public class HttpRequester {

    private static HttpRequester instance;

    private HttpRequester() {
    }

    private static HttpRequester createInstance() {
        synchronized (HttpRequester.class) {
            if (instance == null) {
                instance = new HttpRequester();
            }
        }
        return instance;
    }

    public static void post(Context context, String url, HashMap<String, String> params,
                            Callback callback, boolean showProgress) {
        // Same as the six-argument map form with showToast set to true.
        post(context, url, params, callback, showProgress, true);
    }

    public static void post(Context context, String url, HashMap<String, String> params,
                            Callback callback, boolean showProgress, boolean showToast) {
        CommonParams.defaultParams();
        String body = CommonParams.buildParams(context, params);
        CommonParams.checkNotEmpty(url);
        new HttpRequest(context, showProgress).request(url, body,
                callback, showToast);
    }

    public static void post(Context context, String url, JSONObject jsonObject,
                                Callback callback, boolean showProgress, boolean showToast) {
        try {
            // Any exception thrown in this block is only printed, and no callback is made from
            // here in that case.
            CommonParams.putCommonJson(jsonObject);
            CommonParams.checkNotEmpty(url);
            new HttpRequest(context, showProgress)
                    .request(url, jsonObject.toString(), callback, showToast);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static HttpRequester getInstance() {
        // Reads the field once without locking and locks only in createInstance when the field is
        // still null.
        HttpRequester result = instance;
        if (result == null) {
            result = createInstance();
        }
        return result;
    }

}
