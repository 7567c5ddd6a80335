package app.sdk;

import android.os.IInterface;

public abstract interface IdentifierProvider extends IInterface {

    String getIdentifier();
}
