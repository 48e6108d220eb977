/*
 * Update dialog for one APK version, set up through its setters before it is shown, since onCreate
 * reads them. Tapping the button reuses an APK already saved for the version, or queues a
 * DownloadTask with DownloadManager. The task's callbacks post integers to a Handler built in
 * onCreate: values from 0 up are progress, -1 means the file is ready, so the dialog installs it,
 * dismisses and runs the callback, and -2 means failure, so it removes the task, shows a toast and
 * brings back the button. Closing cancels the task the same way.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentalix.kyupgrade.upgrade.exception.DownloadException;
import com.thinkerride.service.R;

public class ForceUpdateDialog extends Dialog {
    public Activity activity;
    /**
     * Runs after the dialog is dismissed, from either the close icon or a finished install
     * hand-off.
     */
    public Runnable callback;
    public ImageView closeIcon;
    public TextView updateText;
    public TextView progressText;
    public ProgressBar progressBar;
    public TextView titleText;
    public TextView updateButton;
    public String description;
    /**
     * When true, onCreate hides the close icon, so only a finished download can end the dialog.
     */
    public boolean forced;
    public String version;
    public Handler handler;
    public String downloadUrl;
    /**
     * Id of the task started by startDownload; stays null until then, which makes
     * removeDownloadTask a no-op.
     */
    public String downloadTaskId;
    /**
     * Value 1 makes the dialog confirm-only: the button reads OK, the title and close icon are
     * hidden, and no close listener is attached.
     */
    public int mode = 0;

    public ForceUpdateDialog(@NonNull Activity activity, @Nullable Runnable callback) {
        super(activity, R.style.NormalDialog);
        this.activity = activity;
        this.callback = callback;
    }

    private void onUpdateClicked(View view) {
        Boolean isFileExist = this.startDownload(getContext(), this.downloadUrl, this.version);
        // The progress views are shown only when startDownload reports no saved file; a saved file
        // has already posted -1, which leads to install.
        if (isFileExist != null && !isFileExist) {
            updateDownloadViews(true);
        }
    }

    private void onCloseClicked(View view) {
        // Cancels and removes the task before dismissing, so closing also stops the download.
        removeDownloadTask();
        dismiss();
        if (callback != null) {
            callback.run();
        }
    }

    public final void bindViews() {
        closeIcon = findViewById(R.id.iv_close);
        titleText = findViewById(R.id.tv_title);
        updateButton = findViewById(R.id.tv_update);
        progressText = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.progress_bar);
        updateText = findViewById(R.id.text_update);
    }

    public final Boolean startDownload(Context context, String url, String version) {
        // A file already saved for this version skips the download: -1 is posted straight away and
        // true is returned.
        if (StringUtils.isDownloaded(version, "apk_package_download")) {
            sendHandlerMessage(-1);
            return true;
        }
        if (url != null) {
            try {
                OtaLogger.debug("CheckVersionDialog", "Start a new apk downloading task");
                DownloadTask task = new DownloadTask(context, "apk_package_download", version, url);
                // The id is stored before the task is queued, so a close during the download can
                // still cancel it.
                downloadTaskId = task.getTaskId();
                task.setOnTaskFinishedListener(new DownloadTask.OnTaskFinishedListener() {
                    @Override
                    public void onProgress(int progress) {
                        // Progress is passed as the message code, so only non-negative values
                        // reach the progress bar branch; -1 and -2 are kept for the outcome.
                        ForceUpdateDialog.this.sendHandlerMessage(progress);
                    }

                    @Override
                    public void onFinished(String url, String downloadingFile, String version, boolean isSuccess) {
                        if (!TextUtils.isEmpty(downloadingFile) && isSuccess) {
                            // The file is saved under the version before -1 is posted, because the
                            // handler installs from FileUtils.getApkPath().
                            FileUtils.saveApk(downloadingFile, version);
                            ForceUpdateDialog.this.sendHandlerMessage(-1);
                        } else {
                            ForceUpdateDialog.this.sendHandlerMessage(-2);
                        }
                    }
                });
                DownloadManager.getInstance().addTask(task);
            } catch (DownloadException e) {
                e.printStackTrace();
                // A task that cannot be created is reported the same way as a failed download.
                sendHandlerMessage(-2);
            }
        }
        // False covers both a queued download and a null url.
        return false;
    }

    public final void removeDownloadTask() {
        if (!TextUtils.isEmpty(downloadTaskId)) {
            DownloadManager.getInstance().cancelTask(downloadTaskId);
            DownloadManager.getInstance().removeTask(downloadTaskId);
        }
    }

    public final void sendHandlerMessage(int what) {
        // The handler exists only after onCreate, so messages sent earlier are dropped.
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    public void setForced(boolean isForced) {
        this.forced = isForced;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_update_version_force,
                null, false);
        setContentView(view);

        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_margin_h);
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).width = getContext()
                .getResources().getDisplayMetrics().widthPixels - padding * 2;
        getWindow().setGravity(Gravity.CENTER);

        bindViews();
        // Back and outside taps are off, so the close icon or the handler's outcome are the only
        // ways out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // A null description is shown as the text "null".
        updateText.setText("V" + this.version + "\n" + this.description);
        closeIcon.setVisibility(forced ? View.GONE : View.VISIBLE);
        progressBar.setProgress(0);
        updateButton.setOnClickListener(this::onUpdateClicked);

        if (this.mode == 1) {
            updateButton.setText(activity.getString(R.string.ok));
            closeIcon.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
        } else {
            closeIcon.setOnClickListener(this::onCloseClicked);
        }

        // The no-argument Handler binds to the thread running onCreate, so messages posted from
        // any thread are handled on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);

                // Messages that arrive after dismissal are ignored.
                if (!ForceUpdateDialog.this.isShowing()) {
                    return;
                }

                if (msg.what == -1) {
                    InstallUtils.install(ForceUpdateDialog.this.activity,
                            FileUtils.getApkPath());
                    ForceUpdateDialog.this.dismiss();
                    if (ForceUpdateDialog.this.callback != null) {
                        ForceUpdateDialog.this.callback.run();
                    }
                } else if (msg.what == -2) {
                    ForceUpdateDialog.this.removeDownloadTask();
                    ToastUtils.showShortText(ForceUpdateDialog.this.activity,
                            ForceUpdateDialog.this.activity.getString(R.string.download_failed));
                    // Brings back the button so the user can retry.
                    ForceUpdateDialog.this.updateDownloadViews(false);
                } else {
                    ForceUpdateDialog.this.progressBar.setProgress(msg.what);
                }
            }
        };
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            // Drops pending progress or outcome messages once the window is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * This setter returns the dialog for chaining; the others return nothing.
     */
    public ForceUpdateDialog setDescription(String description) {
        this.description = description;
        return this;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public final void updateDownloadViews(boolean isDownloading) {
        updateButton.setVisibility(isDownloading ? View.GONE : View.VISIBLE);
        progressText.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
        // Progress is reset on each switch, so a retry starts from zero.
        progressBar.setProgress(0);
    }
}
