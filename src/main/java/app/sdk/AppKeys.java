/*
 * Holds the string constants the request code shares: the domain setting, the cipher settings, the
 * manifest channel key, and the parameter and response field names that are put into requests and
 * read from answers.
 */
package app.sdk;

/**
 * 请求参数名、应答字段名、3DES 设置与域名配置项
 */
public final class AppKeys {
    // Domain property key in the form ZipString.zipString2Json takes; default domain in Base64
    public static final String URL_PROPERTY_KEY = "H4sIAAAAAAAA/0vJz03MzAMACx6ppwYAAAA=";
    public static final String DEFAULT_URL_BASE64 = "bG9jYWxob3N0";

    // 3DES with an 8-byte IV; the key is Secrets.key
    public static final String KEY_ALGORITHM = "DESede";
    /**
     * CBC mode needs an IV of one DESede block, which is 8 bytes; the 8 ASCII characters of IV
     * give exactly that.
     */
    public static final String CIPHER_TRANSFORMATION = "DESede/CBC/PKCS5Padding";
    public static final String IV = "12345678";

    // Manifest meta-data name of the channel
    public static final String CHANNEL_META_KEY = "channel";

    /**
     * The values below are wire names. Changing a value changes what the server receives, or which
     * field is read from its answers, while renaming a constant changes only Java code.
     */
    public static final String ACTION = "action";
    public static final String AMOUNT = "amount";
    public static final String ANDROID_ID = "android_id";
    public static final String APP_INFO = "app_info";
    public static final String APP_NAME = "app_name";
    public static final String APP_VERSION = "app_version";
    public static final String BALANCE = "balance";
    public static final String BRAND = "brand";
    /**
     * Has the same value as CHANNEL_META_KEY but names a request field rather than a manifest
     * meta-data entry, so the two can change independently.
     */
    public static final String CHANNEL = "channel";
    public static final String CHECK_CONTENT = "check_content";
    public static final String CODE = "code";
    public static final String DEVICE = "device";
    public static final String DEVICE_ID = "device_id";
    public static final String DEVICE_NAME = "device_name";
    /**
     * A separate wire name from USER_AGENT, so the two fields never overwrite each other in one
     * parameter map.
     */
    public static final String DEVICE_USER_AGENT = "device_user_agent";
    public static final String DMP_SWITCH = "dmp_switch";
    public static final String EMULATOR = "emulator";
    public static final String ENCRYPT_MODE = "encrypt_mode";
    public static final String EXT = "ext";
    public static final String EXTRA = "extra";
    public static final String GAME_ID = "game_id";
    public static final String IMEI = "imei";
    public static final String IMSI = "imsi";
    public static final String IP = "ip";
    /**
     * Differs from IP, so a request can carry both fields.
     */
    public static final String IP_ADDRESS = "ip_address";
    public static final String MAC = "mac";
    public static final String MANUFACTURER = "manufacturer";
    public static final String MODEL = "model";
    public static final String MONEY = "money";
    public static final String MSG = "msg";
    public static final String NETWORK = "network";
    public static final String NETWORK_TYPE = "network_type";
    public static final String NEW_PASSWORD = "new_password";
    public static final String OAID = "oaid";
    public static final String OLD_PASSWORD = "old_password";
    public static final String OPEN_ID = "open_id";
    public static final String OPERATOR = "operator";
    public static final String ORDER_ID = "order_id";
    public static final String OS_TYPE = "os_type";
    public static final String OS_VERSION = "os_version";
    public static final String OUT_TRADE_NO = "out_trade_no";
    public static final String PACKAGE_NAME = "package_name";
    public static final String PARTY_NAME = "party_name";
    public static final String PASSWORD = "password";
    public static final String PHONE = "phone";
    public static final String PID = "pid";
    public static final String RATIO = "ratio";
    public static final String REFER = "refer";
    public static final String ROLE_ID = "role_id";
    public static final String ROLE_LEVEL = "role_level";
    public static final String ROLE_NAME = "role_name";
    public static final String ROLE_TOKEN = "role_token";
    public static final String SCREEN_DENSITY = "screen_density";
    public static final String SCREEN_SIZE = "screen_size";
    /**
     * Kept apart from OAID, so both ids can be sent side by side.
     */
    public static final String SDK_OAID = "sdk_oaid";
    public static final String SERIAL = "serial";
    public static final String SERVER_ID = "server_id";
    public static final String SERVER_NAME = "server_name";
    public static final String SIGNATURE = "signature";
    public static final String SMS_TYPE = "sms_type";
    public static final String TOKEN = "token";
    public static final String TRADE_ORDER_ID = "trade_order_id";
    public static final String UNIT = "unit";
    public static final String USER = "user";
    public static final String USER_AGENT = "user_agent";
    public static final String USER_ID = "user_id";
    /**
     * The wire value is "username", not a name built from the constant's name.
     */
    public static final String USER_NAME = "username";
    public static final String UUID = "uuid";
    public static final String VERIFY_CODE = "verify_code";
    public static final String VERSION_CODE = "version_code";
    public static final String VIP_LEVEL = "vip_level";
    public static final String ZONE_NAME = "zone_name";
}
