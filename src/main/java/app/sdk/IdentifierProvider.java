/*
 * Binder interface, extending IInterface, with one call that returns an identifier string.
 */
package app.sdk;

import android.os.IInterface;

public interface IdentifierProvider extends IInterface {

    String getIdentifier();
}
