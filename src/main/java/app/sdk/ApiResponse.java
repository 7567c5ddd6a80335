/*
 * Carries a response's code, data, message and extra string pairs; isSuccess is true only for code
 * 200.
 */
package app.sdk;

import java.util.HashMap;
import java.util.Map;

public class ApiResponse {
    public int code;
    public String data;
    public String message;

    public Map<String, String> extras =  new HashMap<String, String>() {};

    public final Boolean isSuccess() {
        return code == 200;
    }
}
