package app.sdk;

import android.app.Dialog;
import android.content.Context;

import com.fenterex.lib.http.Callback;

public final class HttpRequest<T> {
  private boolean autoRetry = true;
  private Dialog progressDialog;

  public HttpRequest(Context context, boolean showProgress) {
    context.getApplicationContext();
    if (showProgress && context != null) {
      progressDialog = new ProgressDialog(context);
      progressDialog.setCancelable(false);
    }
  }

  public HttpRequest(Context context, boolean showProgress, byte b2) {
    this(context, showProgress);
  }

  private void execute(String str, String str2, String str3, Callback callback, boolean z) {
    RequestTask requestTask = new RequestTask(str, str2, str3, callback, progressDialog);
    requestTask.setEncrypt(autoRetry);
    requestTask.setShowToast(z);
    requestTask.executeAsync();
  }

  public final void request(String str, String str2, Callback callback, boolean z) {
    execute(HttpMethods.DEFAULT, str, str2, callback, z);
  }
}
