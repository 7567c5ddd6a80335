/*
 * Modal dialog that shows an update message as HTML and downloads an APK through ApkDownloader.
 * Progress is mirrored into the dialog's views and a notification, and the finished file goes
 * through UpdateHelper's verify-and-install step. The single action button's label doubles as the
 * dialog's state: onActionClicked compares it with the cached label strings to choose start, stop,
 * restart or install. Download callbacks and the install callback move that state by relabelling
 * the button. onCreate builds the views and downloader before the close behaviour is applied.
 */
package app.sdk;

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

import com.fenterex.ResourceHelper;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.utils.ToastUtil;

import java.io.File;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;

public final class UpdateDialog extends Dialog implements View.OnClickListener {
    private NotificationHelper notification;
    private String message;
    private String downloadUrl;
    /**
     * These labels are both display text and state keys for onActionClicked, so two that resolve
     * to the same string would make their states indistinguishable.
     */
    private final String startDownloadText, stopDownloadText, restartDownloadText, downloadFinishedText, downloadFailedText, verifyingText;
    private File apkFile;
    /**
     * Set in onStart and then appended to each progress update's size text.
     */
    private String totalSize;
    private View closeButton, updateContent;
    private Button actionButton;
    private TextView messageView, sizeView, speedView;
    /**
     * autoStart begins true, meaning the mobile-network prompt is still due. After the user
     * continues once, later starts skip the prompt. forceUpdate and autoInstall come from the
     * constructor.
     */
    private boolean forceUpdate, autoInstall, autoStart = true;
    private final String progressText, newVersionText, clickInstallText;
    private final String forceUpdateTips;
    private ProgressBar progressBar;
    private View rootView;
    private ApkDownloader downloader;
    private final String installNowText;
    private Context context;
    public UpdateDialog(Context context, boolean forceUpdate, String message, String url, boolean autoInstall, File apkFile) {
        // Every label is resolved once here, so onActionClicked's comparisons always use the same
        // strings the button was given.
        super(context, ResourceHelper.getStyleId(context, "LSDialog"));
        this.context = context;
        this.forceUpdate = forceUpdate;
        this.message = message;
        this.downloadUrl = url;
        this.autoInstall = autoInstall;
        this.apkFile = apkFile;
        installNowText = ResourceHelper.getString(context, "ls_install_now");
        startDownloadText = ResourceHelper.getString(context, "ls_start_download");
        stopDownloadText = ResourceHelper.getString(context, "ls_stop_download");
        restartDownloadText = ResourceHelper.getString(context, "ls_restart_download");
        downloadFinishedText = ResourceHelper.getString(context, "ls_download_finished");
        downloadFailedText = ResourceHelper.getString(context, "ls_download_failed");
        verifyingText = ResourceHelper.getString(context, "ls_verifying_installation_file");
        progressText = ResourceHelper.getString(context, "ls_download_progress_");
        newVersionText = ResourceHelper.getString(context, "ls_download_new_version_");
        clickInstallText = ResourceHelper.getString(context, "ls_please_click_to_install");
        ResourceHelper.getString(context, "ls_no_permission_write_external_storage_tips");
        forceUpdateTips = ResourceHelper.getString(context, "ls_force_update_tips");
    }
    /**
     * Under 1 MiB it shows KB, under 1 GiB MB, otherwise GB, with one decimal in the locale's
     * format. For example, 1536 gives "1.5KB", 5242880 gives "5.0MB", and 1048575 still gives
     * "1024.0KB".
     */
    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("0.0");
        String str;
        if (size < 1024 * 1024) {
            str = "KB";
            return df.format(size / 1024.0) + str;
        } else if (size < 1024 * 1024 * 1024) {
            str = "MB";
            return df.format(size / 1048576.0) + str;
        } else {
            str = "GB";
            return df.format(size / 1073741824.0) + str;
        }
    }
    private void onActionClicked() {
        String text = actionButton.getText().toString();
        if (startDownloadText.equals(text)) {
            // The exact strings "2G", "3G" and "4G" trigger the prompt. Any other network type
            // starts the download at once.
            if (autoStart) {
                final String type = CoreData.getInstance().getNetworkType();
                // On a mobile network, ask before downloading
                if (type.equals("2G") || type.equals("3G") || type.equals("4G")) {
                    final UpdateTipsDialog tipsDialog = new UpdateTipsDialog(context);
                    tipsDialog.show();
                    tipsDialog.setCallback(new UpdateTipsDialog.UpdateCallback() {
                        @Override
                        public final void onContinue() {
                            // The download starts only from onContinue. Closing the tips dialog
                            // leaves the button on its start label.
                            autoStart = false;
                            downloader.start();
                            setButtonState(stopDownloadText, false);
                        }
                    });
                } else {
                    downloader.start();
                    setButtonState(stopDownloadText, false);
                }
            } else {
                downloader.start();
                setButtonState(stopDownloadText, false);
            }
        } else if (installNowText.equals(text)) {
            // The button is disabled until the verify callback runs, so repeated taps cannot start
            // a second install. Success leaves it on install; failure offers a restart.
            actionButton.setEnabled(false);
            setButtonState(verifyingText, false);
            UpdateHelper.verifyAndInstall(context, apkFile, new UpdateHelper.VerifyCallback() {
                @Override
                public final void onResult(boolean success) {
                    setButtonState(success ? installNowText : restartDownloadText, true);
                    actionButton.setEnabled(true);
                }
            });
        } else if (stopDownloadText.equals(text)) {
            downloader.stop();
            setButtonState(startDownloadText, true);
        } else if (restartDownloadText.equals(text)) {
            downloader.restart();
            setButtonState(stopDownloadText, false);
        }
    }
    private void setButtonState(String label, boolean valid) {
        if (actionButton != null) {
            actionButton.setText(label);
            actionButton.setBackgroundResource(ResourceHelper.getDrawableId(context, valid ? "ls_btn_bg" : "ls_btn_bg_gray"));
        }
    }
    /**
     * When forceUpdate is true, the close icon is hidden and back-key cancel is blocked. INVISIBLE
     * keeps the icon's layout space.
     */
    private void updateCloseState(boolean forceUpdate) {
        // Blocking cancel here also stops the back key. The close icon's own click path is handled
        // in onClick.
        setCancelable(!forceUpdate);
        closeButton.setVisibility(forceUpdate ? View.INVISIBLE : View.VISIBLE);
    }
    private View findView(String viewName) {
        // Ids are looked up by name through ResourceHelper, so names must match the
        // ls_view_dialog_update layout.
        return this.rootView.findViewById(ResourceHelper.getId(getContext(), viewName));
    }
    private void initViews() {
        rootView = LayoutInflater.from(getContext()).inflate(ResourceHelper.getLayoutId(getContext(), "ls_view_dialog_update"), null, false);
        closeButton = findView("ls_img_dialog_close");
        updateContent = findView("ls_update_content");
        actionButton = (Button) findView("ls_btn_dialog_update");
        messageView = (TextView) findView("ls_btn_dialog_msg");
        messageView.setTextIsSelectable(true);
        sizeView = (TextView) findView("ls_update_progress_size");
        speedView = (TextView) findView("ls_update_progress_speed");
        progressBar = (ProgressBar) findView("ls_progressbar");
        closeButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        notification = new NotificationHelper(getContext());
        // The downloader writes to apkFile's path, so apkFile must be non-null before onCreate
        // runs.
        downloader = new ApkDownloader(getContext(), downloadUrl, apkFile.getAbsolutePath(), new ApkDownloader.DownloadListener() {
            @Override
            public final void onProgress(int progress, long downloaded) {
                // Each progress callback refreshes the notification, the percentage text, the bar,
                // and the downloaded/total size text together.
                notification.showProgressNotification(String.format(newVersionText, UpdateHelper.pver), String.format(progressText, progress + "%"), progress, null);
                speedView.setText(progress + "%");
                progressBar.setProgress(progress);
                sizeView.setText(formatSize(downloaded) + "/" + totalSize);
            }
            @Override
            public final void onStart(long length, long downloaded) {
                updateContent.setVisibility(View.VISIBLE);
                setButtonState(stopDownloadText, false);
                totalSize = formatSize(length);
                sizeView.setText(formatSize(downloaded) + "/" + totalSize);
            }
            @Override
            public final void onError(Exception e) {
                ToastUtil.toast(context, downloadFailedText + "：" + e.getMessage());
                notification.showProgressNotification(String.format(newVersionText, UpdateHelper.pver), downloadFailedText, 0, null);
                // Socket and DNS failures return to the start label, so the next tap calls
                // start(). Other errors show the restart label, which calls restart().
                boolean isConnectionError = (e instanceof SocketTimeoutException) || (e instanceof UnknownHostException) || (e instanceof SocketException);
                setButtonState(isConnectionError ? startDownloadText : restartDownloadText, true);
            }
            @Override
            public final void onCancel() {
                updateContent.setVisibility(View.INVISIBLE);
                setButtonState(startDownloadText, true);
                notification.showProgressNotification(String.format(newVersionText, UpdateHelper.pver), stopDownloadText, 0, null);
            }
            @Override
            public final void onComplete(File file) {
                // A missing or empty file is treated as a failed download.
                if (file != null && file.length() > 0L) {
                    apkFile = file;
                    autoInstall = true;
                    updateContent.setVisibility(View.INVISIBLE);
                    // The label must become the install text before performClick, so that
                    // onActionClicked takes the install branch.
                    setButtonState(installNowText, true);
                    UpdateHelper.saveFileSize(context, file.getName(), file.length());
                    notification.showProgressNotification(String.format(newVersionText, UpdateHelper.pver), downloadFinishedText + "，" + clickInstallText, 100, UpdateHelper.getInstallIntent(getContext().getApplicationContext(), apkFile));
                    actionButton.performClick();
                } else {
                    setButtonState(restartDownloadText, true);
                    notification.showProgressNotification(String.format(newVersionText, UpdateHelper.pver), downloadFailedText, 0, null);
                    ToastUtil.toast(context, downloadFailedText);
                }
            }
        });
        // Together with updateCloseState, this leaves the close icon and the back key as the only
        // ways out, and both are blocked for a forced update.
        setCanceledOnTouchOutside(false);
        showHtmlMessage(message);
        setContentView(rootView);
        // autoInstall starts as passed in, so an already-downloaded file begins verification as
        // soon as the dialog is created.
        if (autoInstall) {
            // The install label is set first so that the performClick below is routed to
            // verification.
            setButtonState(installNowText, true);
            notification.showProgressNotification(String.format(newVersionText, UpdateHelper.pver), downloadFinishedText + "，" + clickInstallText, 100, UpdateHelper.getInstallIntent(getContext().getApplicationContext(), apkFile));
            actionButton.performClick();
        } else {
            setButtonState(startDownloadText, true);
        }
    }
    private void showHtmlMessage(String html) {
        // On API 24 and later, the flags form of fromHtml is used with 0 (legacy mode). Older
        // versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            messageView.setText(Html.fromHtml(html, 0));
        } else {
            messageView.setText(Html.fromHtml(html));
        }
    }
    @Override
    public final void onClick(View view) {
        if (view == this.closeButton) {
            // A forced update keeps the dialog open and shows forceUpdateTips instead.
            if (this.forceUpdate) {
                ToastUtil.mctoast(context, forceUpdateTips, 0L);
                return;
            } else {
                cancel();
                return;
            }
        }
        if (view == this.actionButton) {
            onActionClicked();
        }
    }
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first, because updateCloseState uses closeButton, which it assigns.
        initViews();
        updateCloseState(this.forceUpdate);
    }
}
