/*
 * Stand-in for the SDK's own server (not the real service): the JDK's HttpServer on loopback,
 * started in-process by tests and the example game. It decrypts each body (Base64 of 3DES, with
 * a URL-encoded form or JSON inside), routes on the paths of StringConstants / UrlConfig and
 * answers in the envelope RequestTask parses: {code:200, data, message}, where message is the
 * encrypted inner answer {code, msg, data}. Its state is what it was told: accounts it
 * registered, SMS codes it sent (a test reads them with smsCode, as a user reads the SMS) and
 * orders it made, which stay unpaid. GET /h5/... serves plain pages.
 */
package com.fenterex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.sdk.AppKeys;
import app.sdk.Secrets;

import com.fenterex.StringConstants;
import com.fenterex.lib.utils.ZipString;

public final class SdkServer {
    /** The port of the game config's domain (example/assets/game.properties), else 18765. */
    public static final int PORT = configuredPort();

    /** One request as received: its path and its decoded parameters (JSON values as text). */
    public static final class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    private static HttpServer server;
    private static final List<Request> requests = new CopyOnWriteArrayList<>();
    private static final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    private static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private static final Random random = new Random();
    private static int nextUid = 10001;
    private static JSONObject initData = defaultInitData();
    private static byte[] apk;
    private static JSONArray windows = new JSONArray();
    private static String updateType;
    private static String[] bindMarks = {};

    public static void start() {
        start(PORT);
    }

    public static synchronized void start(int port) {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Forgets the request log, restores the default init config, withdraws an update and the bind asks (accounts and orders stay). */
    public static void reset() {
        requests.clear();
        initData = defaultInitData();
        apk = null;
        windows = new JSONArray();
        bindMarks = new String[0];
    }

    public static List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The last request to the path, or null. */
    public static Request lastRequest(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    /** The init answer's data; a test may add parts (update, url.notice, url.window, ...). */
    public static JSONObject initData() {
        return initData;
    }

    /** Web window pages the login and order answers carry besides their own; a test fills it. */
    public static JSONArray windows() {
        return windows;
    }

    /**
     * Offers a new version: the init answer then carries an update block with the MD5 of these
     * bytes and the URL that serves them (GET /update/game.apk, with Range); type "1" forces it.
     * Null withdraws the offer.
     */
    public static void offerUpdate(byte[] bytes, String type) {
        apk = bytes;
        updateType = type;
    }

    /**
     * Makes login answers ask an account for what it lacks: "sdk-bind-phone" (no phone bound) and
     * "sdk-idcard" (no real name), as window entries (an order answer then names the real-name
     * page too); none asks for nothing.
     */
    public static void askBind(String... marks) {
        bindMarks = marks;
    }

    /** The last code sent to the phone, or null. */
    public static String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Orders by osn: money, role. */
    public static Map<String, JSONObject> orders() {
        return orders;
    }

    private static int configuredPort() {
        Properties config = new Properties();
        try (InputStream in = new FileInputStream("example/assets/game.properties")) {
            config.load(in);
            String domain = config.getProperty(ZipString.zipString2Json(StringConstants.propertyKey), "");
            return Integer.parseInt(domain.substring(domain.lastIndexOf(':') + 1).trim());
        } catch (IOException | RuntimeException e) {
            return 18765;
        }
    }

    private static JSONObject defaultInitData() {
        try {
            return new JSONObject()
                    .put("hide", new JSONObject().put("gift", 0).put("recharge", 0).put("login", 0).put("ball", 0))
                    .put("red", new JSONObject().put("gift", 0).put("more", 0).put("mine", 0))
                    .put("tj", new JSONObject().put("online_tj", "1").put("ad_log", "1"))
                    .put("c", new JSONObject().put("n", 0).put("w", new JSONObject()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        params.putAll(decodeBody(readAll(exchange.getRequestBody())));
        requests.add(new Request(path, params));
        String reply;
        String type = "application/json; charset=utf-8";
        if (path.equals("/update/game.apk") && apk != null) {
            serveApk(exchange, apk);
            return;
        }
        try {
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/h5/")) {
                reply = page(path, params);
                type = "text/html; charset=utf-8";
            } else if (path.startsWith("/sdk/") || path.startsWith("/h5/")) {
                reply = new JSONObject().put("code", 200).put("data", "")
                        .put("message", encrypt(answer(path, params, host).toString())).toString();
            } else {
                reply = new JSONObject().put("code", 404).put("data", "no such path: " + path).toString();
            }
        } catch (Exception e) {
            reply = "{\"code\":500,\"data\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static JSONObject answer(String path, Map<String, String> params, String host) throws Exception {
        switch (path) {
            case "/sdk/init": {
                JSONObject data = new JSONObject(initData.toString());
                if (apk != null) {
                    data.put("update", new JSONObject().put("msg", "<b>新版本</b> 2.0").put("file_md5", md5(apk))
                            .put("url", host + "/update/game.apk").put("type", updateType).put("pver", "2.0"));
                }
                return result(0, "ok", data);
            }
            case "/sdk/login": {
                JSONObject account = byName(String.valueOf(params.get(AppKeys.USER_NAME)));
                if (account == null) {
                    return result(1, "账号不存在", null);
                }
                if (!account.getString("password").equals(params.get(AppKeys.PASSWORD))) {
                    return result(1, "密码错误!", null);
                }
                return loginAnswer(account, host);
            }
            case "/sdk/register": {
                // Fast register gets its uid as the account name; a phone registration its phone
                String phone = params.get(AppKeys.PHONE);
                String name = phone != null ? phone : String.valueOf(nextUid);
                if (accounts.containsKey(name)) {
                    return result(1, "账号已存在", null);
                }
                return loginAnswer(newAccount(name, params.get(AppKeys.PASSWORD)), host);
            }
            case "/sdk/token": {
                String code = String.format("%04d", random.nextInt(10000));
                smsCodes.put(params.get(AppKeys.PHONE), code);
                return result(0, "验证码已发送", null);
            }
            case "/sdk/login_page": {
                String phone = params.get(AppKeys.PHONE);
                if (phone == null || !params.get(AppKeys.VERIFY_CODE).equals(smsCodes.get(phone))) {
                    return result(1, "验证码错误", null);
                }
                smsCodes.remove(phone);
                JSONObject account = accounts.get(phone);
                return loginAnswer(account != null ? account : newAccount(phone, randomText(6)), host);
            }
            case "/sdk/plugin": {
                // A channel's own account, reported by its openId
                String name = "ch_" + params.get(AppKeys.OPEN_ID);
                JSONObject account = accounts.get(name);
                if (account == null) {
                    account = newAccount(name, randomText(6));
                }
                return result(0, "ok", new JSONObject().put("user", user(account)));
            }
            case "/sdk/bind":
            case "/h5/bind_phone":
            case "/sdk/realname": {
                JSONObject account = byToken(params.get(AppKeys.TOKEN));
                if (account == null) {
                    return result(1, "请先登录", null);
                }
                if (path.equals("/sdk/bind")) {
                    // The code for binding this phone, read by the test as the user reads the SMS
                    smsCodes.put(params.get(AppKeys.PHONE), String.format("%04d", random.nextInt(10000)));
                    return result(0, "验证码已发送", null);
                } else if (path.equals("/h5/bind_phone")) {
                    String phone = params.get(AppKeys.PHONE);
                    if (!String.valueOf(params.get(AppKeys.VERIFY_CODE)).equals(smsCodes.get(phone))) {
                        return result(1, "验证码错误", null);
                    }
                    account.put("phone", phone);
                } else if (path.equals("/sdk/realname")) {
                    account.put("idcard", params.get(AppKeys.NEW_PASSWORD));
                }
                return result(0, "绑定成功", null);
            }
            case "/sdk/pay":
                return order(params, host);
            default:
                // Reports, events, the JSON log, exit, online time, crash uploads: kept in the log
                return result(0, "ok", null);
        }
    }

    private static JSONObject order(Map<String, String> params, String host) throws Exception {
        JSONObject account = byToken(params.get(AppKeys.TOKEN));
        if (account == null) {
            return result(1, "请先登录", null);
        }
        double money;
        try {
            money = Double.parseDouble(params.get(AppKeys.MONEY));
        } catch (RuntimeException e) {
            money = 0;
        }
        if (money <= 0) {
            return result(1, "订单金额错误", null);
        }
        String osn = "LS" + System.currentTimeMillis() + random.nextInt(1000);
        orders.put(osn, new JSONObject().put("money", money).put("uid", account.getInt("uid"))
                .put("order_id", params.get(AppKeys.ORDER_ID)).put("role_id", params.get(AppKeys.ROLE_ID)));
        JSONObject data = new JSONObject()
                .put("trade_url", host + "/h5/trade?osn=" + osn)
                .put("window", windows)
                .put("id_card", Arrays.asList(bindMarks).contains("sdk-idcard")
                        && account.getString("idcard").isEmpty() ? host + "/h5/sdk-idcard" : "")
                .put("osn", osn)
                .put("puid", String.valueOf(account.getInt("uid")))
                .put("order_sign", md5((osn + money).getBytes(StandardCharsets.UTF_8)));
        return result(0, "下单成功", data);
    }

    private static synchronized JSONObject newAccount(String name, String password) throws JSONException {
        int uid = nextUid++;
        JSONObject account = new JSONObject().put("name", name).put("uid", uid)
                .put("password", password == null ? randomText(6) : password)
                .put("token", randomText(32)).put("idcard", "").put("phone", "");
        accounts.put(name, account);
        return account;
    }

    /** An account by its name or, as the client keeps a registered account, by its uid. */
    private static JSONObject byName(String name) throws JSONException {
        for (JSONObject account : accounts.values()) {
            if (account.getString("name").equals(name) || String.valueOf(account.getInt("uid")).equals(name)) {
                return account;
            }
        }
        return null;
    }

    private static JSONObject byToken(String token) throws JSONException {
        for (JSONObject account : accounts.values()) {
            if (account.getString("token").equals(token)) {
                return account;
            }
        }
        return null;
    }

    private static JSONObject user(JSONObject account) throws JSONException {
        return new JSONObject().put("uid", account.getInt("uid")).put("token", account.getString("token"))
                .put("nick_name", account.getString("name")).put("idcard", account.getString("idcard"))
                .put("money", 0).put("gm_switch", "0").put("more_switch", "0").put("gift_switch", "0")
                .put("pwd", account.getString("password"));
    }

    private static JSONObject loginAnswer(JSONObject account, String host) throws JSONException {
        JSONObject h5 = new JSONObject().put("id_card", "").put("gift_index", host + "/h5/gift")
                .put("my_index", host + "/h5/my").put("more_index", host + "/h5/more");
        StringBuilder asks = new StringBuilder();
        for (String mark : bindMarks) {
            if (account.getString(mark.equals("sdk-idcard") ? "idcard" : "phone").isEmpty()) {
                asks.append(asks.length() > 0 ? "|" : "").append(host).append("/h5/").append(mark);
            }
        }
        JSONArray window = new JSONArray(windows.toString());
        if (asks.length() > 0) {
            window.put(host + "/h5/window?urls=" + Base64.getEncoder().encodeToString(asks.toString().getBytes(StandardCharsets.UTF_8)));
        }
        JSONObject data = new JSONObject().put("user", user(account))
                .put("url", new JSONObject().put("notice", new JSONArray()).put("h5", h5).put("window", window))
                .put("phone_force", 0).put("idcard_force", 0).put("choose", 0);
        return result(0, "登录成功", data);
    }

    private static JSONObject result(int code, String msg, JSONObject data) throws JSONException {
        JSONObject result = new JSONObject().put("code", code).put("msg", msg);
        return data == null ? result : result.put("data", data);
    }

    private static String page(String path, Map<String, String> params) throws JSONException {
        String text = path;
        if (path.equals("/h5/trade")) {
            JSONObject order = orders.get(String.valueOf(params.get("osn")));
            text = order == null ? "订单不存在" : "订单 " + params.get("osn") + " 金额 " + order.getDouble("money")
                    + " 未支付";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path + "</title></head>"
                + "<body><p>" + text + "</p></body></html>";
    }

    private static Map<String, String> decodeBody(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new LinkedHashMap<>();
        }
        try {
            text = decrypt(text);
        } catch (Exception e) {
            // Not the wire format (e.g. an upload): kept as it came
        }
        if (!text.startsWith("{")) {
            return parseForm(text);
        }
        Map<String, String> params = new LinkedHashMap<>();
        try {
            JSONObject json = new JSONObject(text);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, String.valueOf(json.get(key)));
            }
        } catch (JSONException e) {
            params.put("body", text);
        }
        return params;
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        try {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (Exception e) {
            params.put("body", text);
        }
        return params;
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(AppKeys.CIPHER_TRANSFORMATION);
        cipher.init(mode, SecretKeyFactory.getInstance(AppKeys.KEY_ALGORITHM)
                        .generateSecret(new DESedeKeySpec(Secrets.key.getBytes(StandardCharsets.UTF_8))),
                new IvParameterSpec(AppKeys.IV.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    private static String decrypt(String text) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static String encrypt(String text) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** The bytes from the Range header's start ("bytes=N-"), else all of them. */
    private static void serveApk(HttpExchange exchange, byte[] bytes) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, bytes.length - from);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes, from, bytes.length - from);
        out.close();
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String randomText(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(chars.charAt(random.nextInt(chars.length())));
        }
        return text.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
