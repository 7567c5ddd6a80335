/*
 * Plain mutable holder for one user's session and profile strings plus one long time value, with
 * no validation. Two sets of accessors share the same ten fields: the named getters and setters,
 * and the login-record aliases near the end. A write through either set is therefore seen through
 * the other.
 */
package app.sdk;

/**
 * 用户信息
 */
public class UserInfo {
    private String sessionId;
    private String accessToken;
    private String refreshToken;
    private long expireTime;
    private String userId;
    private String username;
    private String mobile;
    private String email;
    private String nickname; // 昵称
    private String avatarUrl;

    public String getAccessToken() {
        return accessToken;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    // The record as the login code reads it: account, password, token, uid, nick, phone,
    // app name and last login time
    public String getAccount() {
        // Returns accessToken, so setAccount and setAccessToken write the same value.
        return accessToken;
    }

    public void setAccount(String account) {
        this.accessToken = account;
    }

    public String getPassword() {
        // The password is kept in the nickname field, so setNickname and setPassword overwrite
        // each other.
        return nickname;
    }

    public void setPassword(String password) {
        this.nickname = password;
    }

    public String getToken() {
        // The token is read from userId and has no setter of its own; setUserId sets it.
        return userId;
    }

    public String getUid() {
        // The uid is read from username, which setUsername also writes.
        return username;
    }

    public void setUid(String uid) {
        this.username = uid;
    }

    public String getNick() {
        // The nick reads sessionId, which is set through setSessionId.
        return sessionId;
    }

    public String getPhone() {
        // Phone and mobile are the same field.
        return mobile;
    }

    public void setPhone(String phone) {
        this.mobile = phone;
    }

    public String getAppname() {
        // The app name shares the avatarUrl field.
        return avatarUrl;
    }

    public void setAppname(String appname) {
        this.avatarUrl = appname;
    }

    public long getLoginTime() {
        // The login time is expireTime, so set it with setExpireTime.
        return expireTime;
    }
}
