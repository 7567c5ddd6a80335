/*
 * Callback pair that reports either a produced view or a cancellation.
 */
package app.sdk;

import android.view.View;

public interface OnResultListener {

    void onResult(View floatingWelfareView);

    void onCancel();
}
