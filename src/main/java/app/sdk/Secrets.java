/*
 * Exposes a fixed key string as a public constant.
 */
package app.sdk;

/**
 * 3DES 密钥 (24 字节)
 */
public final class Secrets {
    public static final String key = "sdk_triple_des_secretkey";
}
