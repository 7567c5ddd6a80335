package app.sdk;

final class AuthException extends Exception {
    public AuthException(String msg) {
        super(msg);
    }
}
