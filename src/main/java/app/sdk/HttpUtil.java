/*
 * Makes blocking HTTP calls with HttpURLConnection on the calling thread. GET sends no body, while
 * POST and postForm write a UTF-8 body before reading the answer through IoUtils.readStream. Every
 * failure becomes a null return, so callers cannot tell a network error from an error status.
 */
package app.sdk;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 阻塞式 HTTP 请求：返回应答正文，网络错误或非 2xx 应答时返回 null
 */
public final class HttpUtil {
    public static final String GET = "GET";
    public static final String POST = "POST";

    public static String get(String url) {
        return request(GET, url, null);
    }

    public static String post(String url, String body) {
        return request(POST, url, body);
    }

    public static String postForm(String url, HashMap<String, String> params) {
        // Sends the JsonUtil.encode form string, such as "a=1&b=2", as the POST body.
        return post(url, JsonUtil.encode(params));
    }

    private static String request(String method, String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method);
            // A null body skips output entirely, which is how get avoids sending a request body.
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // HttpURLConnection throws an IOException here for 4xx and 5xx answers, so those also
            // end in the null return.
            return IoUtils.readStream(connection.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
