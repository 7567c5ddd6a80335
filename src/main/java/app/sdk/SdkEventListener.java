/*
 * Callbacks for an account and password with login time, completion, and a result Bundle.
 */
package app.sdk;

import android.os.Bundle;

public interface SdkEventListener {

    void onEvent(String account, String password, long loginTime);

    void onFinish();

    void onResult(Bundle result);

}
