/*
 * Checked exception carrying only a message, with no cause or extra fields.
 */
package app.sdk;

public final class AuthException extends Exception {
    public AuthException(String msg) {
        super(msg);
    }
}
