/*
 * Offers an app update: it downloads the APK with ApkDownloader, shows the progress both in the
 * dialog and in a notification, and then verifies and installs the file. The button's label is the
 * state. onUpdateClicked compares the current text with the localized strings loaded in the
 * constructor to choose start, stop, restart or install. Each downloader callback and each branch
 * sets the next label through setButtonState. For a forced update, the close view is hidden and
 * cancelling is blocked. onCreate runs initViews before setCancelableState, because the latter
 * uses closeView.
 */
package com.fenterex;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.sdk.ApkDownloader;
import app.sdk.NotificationHelper;
import app.sdk.UpdateHelper;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.utils.ToastUtil;

import java.io.File;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;

public final class UpdateDialog extends Dialog implements View.OnClickListener {
    private View rootView;
    private View closeView;
    private View contentView;
    private Button updateButton;
    private TextView messageText;
    private TextView sizeText;
    private TextView percentText;
    private ProgressBar progressBar;
    private Context context;
    private boolean forceUpdate;
    private String message;
    private String downloadUrl;
    private ApkDownloader downloader;
    private NotificationHelper notifier;
    private String totalSize;

    /**
     * When true at build time, the dialog goes straight to install; a successful download also
     * sets it to true.
     */
    private boolean autoInstall;
    /**
     * Target path handed to the downloader; it is replaced by the finished file, which is then
     * installed. Must be non-null when initViews runs.
     */
    private File apkFile;
    /**
     * The mobile-network warning shows until the user chooses to continue once in this dialog.
     */
    private boolean showNetworkWarning = true;

    /**
     * These label strings also serve as the button's state keys in onUpdateClicked, so each must
     * differ from the others or its branches would collide.
     */
    private final String installNowText;
    private final String startDownloadText;
    private final String stopDownloadText;
    private final String restartDownloadText;
    private final String downloadFinishedText;
    private final String downloadFailedText;
    private final String verifyingText;
    private final String progressPrefixText;
    private final String newVersionPrefix;
    private final String clickToInstallText;
    private final String noPermissionText;
    private final String forceUpdateTipsText;

    public UpdateDialog(Context context, boolean forceUpdate, String message, String downloadUrl, boolean autoInstall, File apkFile) {
        super(context, ResourceHelper.getStyleId(context, "LSDialog"));

        this.context = context;
        this.forceUpdate = forceUpdate;
        this.message = message;
        this.downloadUrl = downloadUrl;
        this.autoInstall = autoInstall;
        this.apkFile = apkFile;

        installNowText = ResourceHelper.getString(context, "ls_install_now");
        startDownloadText = ResourceHelper.getString(context, "ls_start_download");
        stopDownloadText = ResourceHelper.getString(context, "ls_stop_download");
        restartDownloadText = ResourceHelper.getString(context, "ls_restart_download");
        downloadFinishedText = ResourceHelper.getString(context, "ls_download_finished");
        downloadFailedText = ResourceHelper.getString(context, "ls_download_failed");
        verifyingText = ResourceHelper.getString(context, "ls_verifying_installation_file");
        // This and the next string are used as String.format patterns, filled with a percentage or
        // the new version value.
        progressPrefixText = ResourceHelper.getString(context, "ls_download_progress_");
        newVersionPrefix = ResourceHelper.getString(context, "ls_download_new_version_");
        clickToInstallText = ResourceHelper.getString(context, "ls_please_click_to_install");
        noPermissionText = ResourceHelper.getString(context, "ls_no_permission_write_external_storage_tips");
        forceUpdateTipsText = ResourceHelper.getString(context, "ls_force_update_tips");
    }

    /**
     * Looks the id up by name inside rootView, so it only works after inflation and returns null
     * for a name that is absent.
     */
    private View findViewByName(String name) {
        int id = ResourceHelper.getViewId(this.getContext(), name);
        return rootView.findViewById(id);
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        rootView = inflater.inflate(ResourceHelper.getLayoutId(this.getContext(), "ls_view_dialog_update"), null, false);
        closeView = findViewByName("ls_img_dialog_close");
        contentView = findViewByName("ls_update_content");
        updateButton = (Button) findViewByName("ls_btn_dialog_update");
        messageText = (TextView) findViewByName("ls_btn_dialog_msg");
        messageText.setTextIsSelectable(true);
        sizeText = (TextView) findViewByName("ls_update_progress_size");
        percentText = (TextView) findViewByName("ls_update_progress_speed");
        progressBar = (ProgressBar) findViewByName("ls_progressbar");

        closeView.setOnClickListener(this);
        updateButton.setOnClickListener(this);

        notifier = new NotificationHelper(this.getContext());
        // The downloader writes to apkFile's absolute path; its callbacks below drive the button
        // label, the progress views and the notification.
        downloader = new ApkDownloader(
                this.getContext(),
                downloadUrl,
                apkFile.getAbsolutePath(),
                new ApkDownloader.DownloadListener() {
                    @Override
                    public void onCancel() {
                        // The progress area stays hidden until onStart reports the sizes.
                        contentView.setVisibility(View.INVISIBLE);
                        // After a cancel, the button shows the start label again, so the next tap
                        // calls start().
                        setButtonState(startDownloadText, true);
                        notifier.showProgressNotification(String.format(newVersionPrefix, UpdateHelper.pver), stopDownloadText, 0, null);
                    }

                    @Override
                    public void onStart(long contentLength, long downloaded) {
                        contentView.setVisibility(View.VISIBLE);
                        setButtonState(stopDownloadText, false);
                        // The formatted total is kept so that onProgress can show "done/total"
                        // without the content length. For example, 524288 of 5242880 bytes shows
                        // "512.0KB/5.0MB".
                        UpdateDialog.this.totalSize = formatSize(contentLength);
                        sizeText.setText(formatSize(downloaded) + '/' + UpdateDialog.this.totalSize);
                    }

                    @Override
                    public void onProgress(int percent, long bytes) {
                        notifier.showProgressNotification(String.format(newVersionPrefix, UpdateHelper.pver), String.format(progressPrefixText, percent + "%"), percent, null);
                        percentText.setText(percent + "%");
                        progressBar.setProgress(percent);
                        sizeText.setText(formatSize(bytes) + '/' + totalSize);
                    }

                    @Override
                    public void onComplete(File file) {
                        // A null or zero-length file counts as a failed download and offers a
                        // restart.
                        if (file != null && file.length() > 0) {
                            apkFile = file;
                            autoInstall = true;
                            contentView.setVisibility(View.INVISIBLE);
                            setButtonState(installNowText, true);
                            UpdateHelper.saveFileSize(context, file.getName(), file.length());
                            notifier.showProgressNotification(
                                    String.format(newVersionPrefix, UpdateHelper.pver),
                                    downloadFinishedText + "，" + clickToInstallText,
                                    100,
                                    UpdateHelper.getInstallIntent(
                                            UpdateDialog.this.getContext().getApplicationContext(),
                                            UpdateDialog.this.apkFile
                                    )
                            );
                            // With the install label now set, this click runs the install branch
                            // of onUpdateClicked at once.
                            updateButton.performClick();
                            ToastUtil.toast(context, "");
                        } else {
                            setButtonState(restartDownloadText, true);
                            notifier.showProgressNotification(String.format(newVersionPrefix, UpdateHelper.pver), downloadFailedText, 0, null);
                            ToastUtil.toast(context, downloadFailedText);
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                        // The exception's message is appended to the failure text, and the
                        // notification resets to 0 progress.
                        ToastUtil.toast(context, downloadFailedText + "：" + ex.getMessage());
                        notifier.showProgressNotification(String.format(newVersionPrefix, UpdateHelper.pver), downloadFailedText, 0, null);
                        // Network failures return to the start label, which calls start(). Other
                        // failures leave the restart label, which calls restart().
                        if (ex instanceof SocketTimeoutException ||
                                ex instanceof UnknownHostException ||
                                ex instanceof SocketException) {
                            //网络异常停留在开始下载按钮
                            setButtonState(startDownloadText, true);
                        } else {
                            //文件异常停留在重新下载按钮
                            setButtonState(restartDownloadText, true);
                        }
                    }
                });

        setCanceledOnTouchOutside(false);
        setMessageHtml(message);
        // The content is set only after every view is wired and the message text is filled.
        setContentView(rootView);

        // A file that is already downloaded goes the same way as onComplete: an install
        // notification, then an automatic click that starts verification.
        if (autoInstall) {
            setButtonState(installNowText, true);
            notifier.showProgressNotification(
                    String.format(newVersionPrefix, UpdateHelper.pver),
                    downloadFinishedText + "，" + clickToInstallText,
                    100,
                    UpdateHelper.getInstallIntent(
                            UpdateDialog.this.getContext().getApplicationContext(),
                            UpdateDialog.this.apkFile
                    )
            );
            updateButton.performClick();
        } else {
            setButtonState(startDownloadText, true);
        }
    }

    /**
     * Uses the mode-taking Html.fromHtml overload from API 24 and the single-argument form below
     * that.
     */
    private void setMessageHtml(String html) {
        if (Build.VERSION.SDK_INT >= 24) {
            messageText.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        } else {
            messageText.setText(Html.fromHtml(html));
        }
    }

    /**
     * Only the text and background change here; the gray background does not disable the button.
     * So the stop label stays clickable, and a tap on it stops the download.
     */
    private void setButtonState(String text, boolean enable) {
        if (updateButton != null) {
            updateButton.setText(text);
            updateButton.setBackgroundResource(ResourceHelper.getDrawableId(context, enable ? "ls_btn_bg" : "ls_btn_bg_gray"));
        }
    }

    private void setCancelableState(boolean forceUpdate) {
        this.setCancelable(!forceUpdate);
        // INVISIBLE rather than GONE keeps the close view's space in the layout.
        closeView.setVisibility(forceUpdate ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Picks the action from the current label. A label with no branch, such as the verifying text,
     * does nothing.
     */
    private void onUpdateClicked() {
        String txt = updateButton.getText().toString();
        if (startDownloadText.equals(txt)) {
            if (showNetworkWarning) {
                // getNetworkType must not return null, because equals is called on it.
                String type = CoreData.getInstance().getNetworkType();
                // On 2G, 3G or 4G the download waits for the user to continue in UpdateTipsDialog;
                // the return stops it from starting right away.
                if (type.equals("2G") || type.equals("3G") || type.equals("4G")) {
                    UpdateTipsDialog tipsDialog = new UpdateTipsDialog(context);
                    tipsDialog.show();
                    tipsDialog.setListener(new UpdateTipsDialog.OnContinueListener() {
                        @Override
                        public void onContinue() {
                            showNetworkWarning = false;
                            downloader.start();
                            setButtonState(stopDownloadText, false);
                        }
                    });
                    return;
                }
            }
            downloader.start();
            setButtonState(stopDownloadText, false);
        } else if (installNowText.equals(txt)) {
            // Disabled while the asynchronous check runs, so repeated taps cannot start a second
            // verification.
            updateButton.setEnabled(false);
            setButtonState(verifyingText, false);
            UpdateHelper.verifyAndInstall(context, apkFile, new UpdateHelper.VerifyCallback() {
                @Override
                public void onResult(boolean success) {
                    // After a failed check the label becomes restart, so the next click restarts
                    // the download.
                    setButtonState(success ? installNowText : restartDownloadText, true);
                    updateButton.setEnabled(true);
                }
            });
        } else if (stopDownloadText.equals(txt)) {
            downloader.stop();
            setButtonState(startDownloadText, true);
        } else if (restartDownloadText.equals(txt)) {
            downloader.restart();
            setButtonState(stopDownloadText, false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            if (forceUpdate) {
                // A forced update never closes from here; it only shows the force-update tip.
                ToastUtil.mctoast(context, forceUpdateTipsText, 0L);
            } else {
                this.cancel();
            }
        } else if (v == updateButton) {
            onUpdateClicked();
        }
    }

    /**
     * Uses binary units with one decimal and the default locale's separator. For example, 1536
     * bytes gives "1.5KB", 1048576 gives "1.0MB", 3221225472 gives "3.0GB", and 500 gives "0.5KB".
     */
    public static String formatSize(long bytes) {
        DecimalFormat format = new DecimalFormat("0.0");
        if (bytes < 1024 * 1024) {
            return format.format(bytes / 1024.0) + "KB";
        } else if (bytes < 1024 * 1024 * 1024) {
            return format.format(bytes / (1024 * 1024.0)) + "MB";
        } else {
            return format.format(bytes / (1024 * 1024 * 1024.0)) + "GB";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        // Runs after initViews, because it needs closeView to exist.
        setCancelableState(forceUpdate);
    }
}
