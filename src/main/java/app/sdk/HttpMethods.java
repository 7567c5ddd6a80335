/*
 * Sets the default request method by pointing at HttpUtil.POST, so the two always share one value.
 */
package app.sdk;

/**
 * 请求方法：默认 POST
 */
public final class HttpMethods {
    public static final String DEFAULT = HttpUtil.POST;
}
