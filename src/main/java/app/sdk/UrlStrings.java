/*
 * Re-exports the preferences file name and the channel DES key, key-factory algorithm and cipher
 * transformation from the com.fenterex constants.
 */
package app.sdk;

import com.fenterex.StringConstants;
import com.fenterex.StringKeys;

/**
 * 偏好文件名与渠道 DES 设置 (与 com.fenterex 一侧相同)
 */
public final class UrlStrings {
    public static final String PREFS_NAME = StringKeys.PREFS_NAME;
    public static final String DES_KEY = StringConstants.CHANNEL_KEY;
    public static final String DES_ALGORITHM = StringConstants.DES_KEY_FACTORY;
    public static final String CIPHER_TRANSFORMATION = StringConstants.CIPHER_TRANSFORMATION;
}
