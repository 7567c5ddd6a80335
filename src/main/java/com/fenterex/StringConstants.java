/*
 * Strings for building request URLs, common request parameters and the channel cipher. A URL is
 * formed from a prefix, the configured domain and a path; paths under /sdk name API endpoints and
 * those under /h5 name web pages.
 */
package com.fenterex;

/**
 * 常量：域名配置项、接口路径、公共参数名、渠道 DES 设置
 */
public final class StringConstants {
    // Domain property key in the form ZipString.zipString2Json takes; default domain in Base64
    public static final String propertyKey = "H4sIAAAAAAAA/0vJz03MzAMACx6ppwYAAAA=";
    /**
     * Identical to propertyKey; both must keep naming the same property.
     */
    public static final String loadConfigKey = propertyKey;
    public static final String encodedDefault = "bG9jYWxob3N0";
    /**
     * The same encoded string as encodedDefault, so it needs the same decoding before use.
     */
    public static final String defaultConfigValue = encodedDefault;

    // Every prefix keeps the domain's host and port; the paths tell the endpoints apart
    public static final String schemePrefix = "http://";
    public static final String rechargePrefix = "http://";
    public static final String sessionPrefixStart = "http://";
    public static final String appPrefix = "http://";
    public static final String checkPrefix = "http://";

    /**
     * Every path starts with a slash, so the domain joined in front must not end with one, or the
     * URL gets a double slash.
     */
    public static final String loginPagePath = "/sdk/login_page";
    public static final String payPath = "/sdk/pay";
    public static final String loginPath = "/sdk/login";
    public static final String accountPath = "/sdk/register";
    public static final String bindPath = "/sdk/bind";
    public static final String initPath = "/sdk/init";
    public static final String versionPath = "/sdk/version";
    public static final String updatePath = "/sdk/update";
    public static final String privacyPath = "/sdk/privacy";
    public static final String logoutPath = "/sdk/logout";
    public static final String servicePath = "/sdk/service";
    public static final String exitPath = "/sdk/exit";
    public static final String statPath = "/sdk/stat";
    public static final String rechargeSuffix = "/sdk/recharge";
    public static final String realNamePath = "/sdk/realname";
    public static final String reportPath = "/sdk/report";
    public static final String pluginPath = "/sdk/plugin";
    public static final String tokenPath = "/sdk/token";
    public static final String sessionKeySuffix = "/h5/forgetpwd";
    public static final String qrPath = "/h5/is_bind_phone";
    public static final String verifyPath = "/h5/server_desc";
    public static final String feedbackPath = "/h5/privacy";
    public static final String gamePath = "/h5/server_list";
    public static final String forgetPath = "/h5/forget";
    public static final String bindPhonePath = "/h5/bind_phone";
    public static final String agreementPath = "/h5/agreement";
    public static final String switchPath = "/h5/trade";
    public static final String noticePath = "/h5/help";
    /**
     * Includes the leading dot, so it is joined directly after a name.
     */
    public static final String signSuffix = ".html";
    public static final String protocolPath = "/h5/protocol";

    /**
     * Parameter names sent with requests; the server reads these exact keys, so renaming the
     * strings changes the protocol.
     */
    public static final String KEY_UDID = "udid";
    public static final String KEY_SDK_VERSION = "sdk_version";
    public static final String KEY_DEVICE_INFO = "device_info";
    public static final String KEY_TIME = "time";
    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_ACCOUNT_ID = "account_id";

    // DES key (first 8 bytes used) and cipher for an encrypted channel in the APK footer
    public static final String CHANNEL_KEY = "channel_key";
    /**
     * DES takes an 8-byte key, which is why only the first 8 bytes of the key are used.
     */
    public static final String DES_KEY_FACTORY = "DES";
    /**
     * CBC needs an 8-byte IV as well as the key, and PKCS5Padding strips the padding on
     * decryption, so a wrong key usually fails there with BadPaddingException.
     */
    public static final String CIPHER_TRANSFORMATION = "DES/CBC/PKCS5Padding";
}
