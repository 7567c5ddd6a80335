package app.sdk;

import android.os.Bundle;

public interface SdkEventListener {

    void onEvent(String category, String action, long value);

    void onFinish();

    void onResult(Bundle result);

}
