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

    public static void post(Context context, String url, HashMap<String, String> paramsUnMd5,
                            Callback callback, boolean isStats) {
        post(context, url, paramsUnMd5, callback, isStats, true);
    }

    public static void post(Context context, String url, HashMap<String, String> paramsUnMd5,
                            Callback callback, boolean isStats, boolean useJSON) {
        CommonParams.defaultParams();
        String paramsGet = CommonParams.buildSignedParams(context, paramsUnMd5);
        CommonParams.checkNotEmpty(url);
        new HttpRequest(context, isStats).request(url, paramsGet,
                callback, useJSON);
    }

    public static void post(Context context, String url, JSONObject jsonObject,
                                Callback callback, boolean isStats, boolean useJSON) {
        try {
            CommonParams.putCommonJson(jsonObject);
            CommonParams.checkNotEmpty(url);
            new HttpRequest(context, isStats)
                    .request(url, jsonObject.toString(), callback, useJSON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static HttpRequester getInstance() {
        HttpRequester result = instance;
        if (result == null) {
            result = createInstance();
        }
        return result;
    }

}
