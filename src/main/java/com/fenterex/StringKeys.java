/*
 * Holds preference key names as public String constants. Each constant is decoded as UTF-8 from
 * its matching array in the nested KeyBytes class when StringKeys is first initialized. Callers
 * read the Str fields; the arrays are package-private. PREFS_NAME points to one decoded value,
 * while LAUNCH_COUNT_KEY is a plain literal.
 */
package com.fenterex;

import java.nio.charset.StandardCharsets;

// Storage keys, kept as byte arrays and decoded once at class load
public final class StringKeys {

    /**
     * new String(...) is not a compile-time constant, so these fields are read at run time and not
     * inlined into callers; changing an array needs only this class recompiled.
     */
    public static final String lsDmpLogKeyStr = new String(KeyBytes.lsDmpLogKey, StandardCharsets.UTF_8);
    public static final String lsPayFrequencyBytesKeyStr = new String(KeyBytes.lsPayFrequencyBytesKey, StandardCharsets.UTF_8);
    public static final String linkPreferencesKeyStr = new String(KeyBytes.linkPreferencesKey, StandardCharsets.UTF_8);
    public static final String userIdcardKeyStr = new String(KeyBytes.userIdcardKey, StandardCharsets.UTF_8);
    public static final String userMoneyKeyStr = new String(KeyBytes.userMoneyKey, StandardCharsets.UTF_8);
    public static final String loginNicknameKeyStr = new String(KeyBytes.loginNicknameKey, StandardCharsets.UTF_8);
    public static final String loginAccountKeyStr = new String(KeyBytes.loginAccountKey, StandardCharsets.UTF_8);
    public static final String loginUidKeyStr = new String(KeyBytes.loginUidKey, StandardCharsets.UTF_8);
    public static final String loginPwdKeyStr = new String(KeyBytes.loginPwdKey, StandardCharsets.UTF_8);
    public static final String loginGamenameKeyStr = new String(KeyBytes.loginGamenameKey, StandardCharsets.UTF_8);
    public static final String loginTokenKeyStr = new String(KeyBytes.loginTokenKey, StandardCharsets.UTF_8);
    public static final String loginCodeKeyStr = new String(KeyBytes.loginCodeKey, StandardCharsets.UTF_8);
    public static final String loginIsAutoKeyStr = new String(KeyBytes.loginIsAutoKey, StandardCharsets.UTF_8);
    public static final String loginVeryokenKeyStr = new String(KeyBytes.loginVeryokenKey, StandardCharsets.UTF_8);
    /**
     * Each decode runs once, in declaration order, during static initialization, and the result
     * never changes afterwards.
     */
    public static final String myOnlineKeyStr = new String(KeyBytes.myOnlineKey, StandardCharsets.UTF_8);
    public static final String gmSwitchKeyStr = new String(KeyBytes.gmSwitchKey, StandardCharsets.UTF_8);
    public static final String moreSwitchKeyStr = new String(KeyBytes.moreSwitchKey, StandardCharsets.UTF_8);
    public static final String giftSwitchKeyStr = new String(KeyBytes.giftSwitchKey, StandardCharsets.UTF_8);
    public static final String loginTimeKeyStr = new String(KeyBytes.loginTimeKey, StandardCharsets.UTF_8);
    public static final String devImKeyStr = new String(KeyBytes.devImKey, StandardCharsets.UTF_8);
    public static final String devMacKeyStr = new String(KeyBytes.devMacKey, StandardCharsets.UTF_8);
    public static final String devImeiKeyStr = new String(KeyBytes.devImeiKey, StandardCharsets.UTF_8);
    public static final String devOaidKeyStr = new String(KeyBytes.devOaidKey, StandardCharsets.UTF_8);
    public static final String fileMd5KeyStr = new String(KeyBytes.fileMd5Key, StandardCharsets.UTF_8);
    public static final String devImei2KeyStr = new String(KeyBytes.devImei2Key, StandardCharsets.UTF_8);
    public static final String lsDevKeyStr = new String(KeyBytes.lsDevKey, StandardCharsets.UTF_8);
    // The preferences file every store shares, and the launch counter kept in it
    public static final String PREFS_NAME = linkPreferencesKeyStr;
    /**
     * A literal, so unlike the decoded keys it is a compile-time constant inlined into callers,
     * and renaming it means recompiling every user.
     */
    public static final String LAUNCH_COUNT_KEY = "launch_count";

    /**
     * KeyBytes is a separate class that is initialized when StringKeys first reads it, so the
     * order of the arrays here does not have to match the order of the fields above.
     */
    static final class KeyBytes {
        /**
         * Each array must hold valid UTF-8; new String replaces malformed bytes with U+FFFD rather
         * than throwing.
         */
        static final byte[] userMoneyKey = {117,115,101,114,95,109,111,110,101,121};
        static final byte[] fileMd5Key = {102,105,108,101,95,109,100,53};
        static final byte[] loginVeryokenKey = {108,111,103,105,110,95,118,101,114,121,111,107,101,110};
        static final byte[] gmSwitchKey = {103,109,95,115,119,105,116,99,104};
        static final byte[] loginNicknameKey = {108,111,103,105,110,95,110,105,99,107,110,97,109,101};
        static final byte[] myOnlineKey = {109,121,95,111,110,108,105,110,101};
        static final byte[] loginCodeKey = {108,111,103,105,110,95,99,111,100,101};
        static final byte[] devImKey = {100,101,118,95,105,109};
        static final byte[] devImei2Key = {100,101,118,95,105,109,101,105,50};
        static final byte[] loginGamenameKey = {108,111,103,105,110,95,103,97,109,101,110,97,109,101};
        static final byte[] loginIsAutoKey = {108,111,103,105,110,95,105,115,97,117,111,116,111};
        static final byte[] devOaidKey = {100,101,118,95,111,97,105,100};
        static final byte[] giftSwitchKey = {103,105,102,116,95,115,119,105,116,99,104};
        /**
         * The arrays stay mutable, but editing one after StringKeys is initialized does not change
         * the decoded string.
         */
        static final byte[] linkPreferencesKey = {108,105,110,107,95,112,114,101,102,115};
        static final byte[] loginUidKey = {108,111,103,105,110,95,117,105,100};
        static final byte[] lsPayFrequencyBytesKey = {108,115,95,112,97,121,95,102,114,101,113,117,101,110,99,121};
        static final byte[] userIdcardKey = {117,115,101,114,95,105,100,99,97,114,100};
        static final byte[] loginAccountKey = {108,111,103,105,110,95,97,99,99,111,117,110,116};
        static final byte[] devImeiKey = {100,101,118,95,105,109,101,105};
        static final byte[] loginPwdKey = {108,111,103,105,110,95,112,119,100};
        static final byte[] loginTokenKey = {108,111,103,105,110,95,116,111,107,101,110};
        static final byte[] devMacKey = {100,101,118,95,109,97,99};
        static final byte[] lsDmpLogKey = {108,115,95,100,109,112,95,108,111,103};
        static final byte[] loginTimeKey = {108,111,103,105,110,95,116,105,109,101};
        static final byte[] lsDevKey = {108,115,95,100,101,118};
        static final byte[] moreSwitchKey = {109,111,114,101,95,115,119,105,116,99,104};
    }
}
