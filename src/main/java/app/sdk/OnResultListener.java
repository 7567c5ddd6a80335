package app.sdk;

public interface OnResultListener {

    void onResult(FloatingWelfareView floatingWelfareView);

    void onCancel();
}
