package app.sdk;

import android.app.Dialog;
import android.content.Context;

import com.fenterex.lib.http.Callback;

public final class HttpRequest {
  private boolean encrypt = true;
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

  private void execute(String method, String url, String body, Callback callback, boolean showToast) {
    RequestTask requestTask = new RequestTask(method, url, body, callback, progressDialog);
    requestTask.setEncrypt(encrypt);
    requestTask.setShowToast(showToast);
    requestTask.executeAsync();
  }

  public final void request(String url, String body, Callback callback, boolean showToast) {
    execute(HttpMethods.DEFAULT, url, body, callback, showToast);
  }
}
