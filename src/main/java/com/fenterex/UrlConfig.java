/*
 * Holds the SDK's endpoint addresses as mutable static strings that callers read directly.
 * loadConfig fetches the domain from the game's packaged properties, with a Base64-decoded
 * default. It passes that domain to setDomain, which rebuilds the derived URLs by joining prefixes
 * and paths from StringConstants with it. Fields that setDomain does not touch, such as port,
 * authToken, paramMap, gameId and the h5 page URLs, keep whatever other code assigns them.
 */
package com.fenterex;

import android.content.Context;
import android.util.Base64;

import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.utils.ZipString;

import java.util.HashMap;

/**
 * URL 配置：由域名拼接各接口地址
 */
public final class UrlConfig {
    public static int port = 9501;
    public static String domain;
    public static String baseUrl;
    public static String loginUrl;
    public static String tokenUrl;
    public static String payUrl;
    public static String noticeUrl;
    public static String versionUrl;
    public static String updateUrl;
    public static String sessionKey;
    public static String authToken = "";
    public static String quitUrl = "";
    public static String gameUrl;
    public static String feedbackUrl;
    public static String verifyUrl;
    public static String accountUrl;
    public static String forgetUrl;
    public static String loginPageUrl;
    public static String switchUrl;
    public static String statUrl;
    public static String initUrl;
    public static String logoutUrl;
    public static String protocolUrl;
    public static String realNameUrl;
    public static String rechargeUrl;
    public static String reportUrl;
    public static String privacyUrl;
    public static String serviceUrl;
    public static String bindPhoneUrl;
    public static String bindUrl;
    public static String exitUrl;
    public static String qrUrl;
    public static String agreementUrl;
    public static String sessionPrefix;
    public static String checkUrl;
    public static String pluginUrl;
    public static HashMap<String, String> paramMap = new HashMap<>();
    public static String osn = "";
    // The game config's game_id
    public static String gameId;
    // Login answer url.h5: id_card (real-name page), gift_index, my_index, more_index
    public static String idCardUrl;
    public static String giftIndexUrl;
    public static String homeUrl;
    public static String moreIndexUrl;

    public static String passThrough(String str) {
        return str;
    }

    public static void loadConfig(Context context) {
        // Both the key and the default are kept encoded: ZipString decodes the key and Base64
        // decodes the default. The result is trimmed so surrounding whitespace never enters the
        // URLs.
        String config = GameData.get(context).getProperty(
                ZipString.zipString2Json(StringConstants.loadConfigKey),
                new String(Base64.decode(StringConstants.defaultConfigValue, Base64.DEFAULT))
        ).trim();
        setDomain(config);
    }

    /**
     * Every URL here is the domain joined with constant pieces. Example: with domain d, baseUrl is
     * schemePrefix + d and loginUrl is schemePrefix + d + loginPath.
     */
    public static void setDomain(String str) {
        domain = str;
        baseUrl = StringConstants.schemePrefix + str;
        loginPageUrl = baseUrl + StringConstants.loginPagePath;
        payUrl = baseUrl + StringConstants.payPath;
        loginUrl = baseUrl + StringConstants.loginPath;
        accountUrl = baseUrl + StringConstants.accountPath;
        bindUrl = baseUrl + StringConstants.bindPath;
        initUrl = baseUrl + StringConstants.initPath;
        versionUrl = baseUrl + StringConstants.versionPath;
        updateUrl = baseUrl + StringConstants.updatePath;
        privacyUrl = baseUrl + StringConstants.privacyPath;
        logoutUrl = baseUrl + StringConstants.logoutPath;
        serviceUrl = baseUrl + StringConstants.servicePath;
        exitUrl = baseUrl + StringConstants.exitPath;
        statUrl = baseUrl + StringConstants.statPath;
        // rechargeUrl skips baseUrl and wraps the domain in its own prefix and suffix.
        rechargeUrl = StringConstants.rechargePrefix + str + StringConstants.rechargeSuffix;
        realNameUrl = baseUrl + StringConstants.realNamePath;
        reportUrl = baseUrl + StringConstants.reportPath;
        pluginUrl = baseUrl + StringConstants.pluginPath;
        tokenUrl = baseUrl + StringConstants.tokenPath;
        // sessionPrefix must be assigned before the lines below that build on it, sessionKey
        // included.
        sessionPrefix = StringConstants.sessionPrefixStart + str;
        sessionKey = sessionPrefix + StringConstants.sessionKeySuffix;
        qrUrl = sessionPrefix + StringConstants.qrPath;
        verifyUrl = sessionPrefix + StringConstants.verifyPath;
        feedbackUrl = sessionPrefix + StringConstants.feedbackPath;
        gameUrl = sessionPrefix + StringConstants.gamePath;
        forgetUrl = sessionPrefix + StringConstants.forgetPath;
        bindPhoneUrl = sessionPrefix + StringConstants.bindPhonePath;
        agreementUrl = sessionPrefix + StringConstants.agreementPath;
        switchUrl = sessionPrefix + StringConstants.switchPath;
        String appPrefix = StringConstants.appPrefix + str;
        noticeUrl = appPrefix + StringConstants.noticePath;
        checkUrl = StringConstants.checkPrefix + str;
        // These three reassign verifyUrl, feedbackUrl and gameUrl. The sessionPrefix forms set
        // above are replaced, so only the appPrefix forms with signSuffix remain after the call.
        verifyUrl = appPrefix + StringConstants.verifyPath + StringConstants.signSuffix;
        feedbackUrl = appPrefix + StringConstants.feedbackPath + StringConstants.signSuffix;
        gameUrl = appPrefix + StringConstants.gamePath + StringConstants.signSuffix;
        // Built from checkUrl, which must already hold the current domain when this runs.
        protocolUrl = checkUrl + StringConstants.protocolPath;
    }
}
