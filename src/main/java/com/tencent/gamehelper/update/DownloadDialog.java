/*
 * A three-state machine (downloading, failed, complete) decides what the single positive button
 * does and whether progress is still drawn. The caller sets the listeners, feeds updateProgress
 * while bytes arrive, and ends with showError or showComplete. A retry click puts the dialog back
 * into downloading before calling onRetry, so progress from the new attempt shows again. The
 * positive button starts disabled, and only showError or showComplete enable it. setContent,
 * setProgress and setCompleted only forward to their counterparts.
 */
package com.tencent.gamehelper.update;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;

/**
 * Shows the update download: the update's text, a progress bar with the speed, and then either
 * an install button (complete) or a retry button with a link to download in the browser (error).
 * The negative button cancels.
 */
public class DownloadDialog extends Dialog {

    /** onInstall is what the install button calls; onConfirm is its other name. */
    public interface DownloadDialogListener {
        /**
         * Forwards to onConfirm, so an implementation may override either name; if it overrides
         * neither, the install click does nothing.
         */
        default void onInstall() {
            onConfirm();
        }

        default void onConfirm() {
        }

        void onCancel();
    }

    /** onRetry is what the retry button calls; onError is its other name. */
    public interface DownloadProgressListener {
        /**
         * The same forwarding for retry: overriding only onError still receives the retry click,
         * with the saved error code.
         */
        default void onRetry(int errCode) {
            onError(errCode);
        }

        default void onError(int errCode) {
        }

        /**
         * Required because the browser link, shown after an error, has no default.
         */
        void onOpenUrl();
    }

    /**
     * Only DOWNLOADING accepts progress updates; FAILED and COMPLETE are entered only through
     * showError and showComplete.
     */
    private static final int DOWNLOADING = 0;
    private static final int FAILED = 1;
    private static final int COMPLETE = 2;

    private final TextView positive;
    private final TextView status;
    private final ProgressBar progressBar;
    private final View openUrl;
    private DownloadDialogListener listener;
    private DownloadProgressListener progressListener;
    private int state = DOWNLOADING;
    /**
     * The code from the last showError, handed back to onRetry when the user retries.
     */
    private int errCode;

    public DownloadDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_download_dialog);
        positive = (TextView) findViewById(R.id.btnPositive);
        status = (TextView) findViewById(R.id.update_download_status);
        progressBar = (ProgressBar) findViewById(R.id.update_download_progress);
        openUrl = findViewById(R.id.update_download_open_url);
        // Stays disabled until showError or showComplete, so a click during the download is
        // blocked as well as ignored by the state checks.
        positive.setEnabled(false);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In DOWNLOADING neither branch matches, and a missing listener makes the click a
                // no-op in either final state.
                if (state == COMPLETE && listener != null) {
                    listener.onInstall();
                } else if (state == FAILED && progressListener != null) {
                    // Reset before onRetry so the new attempt's progress is drawn (updateProgress
                    // drops calls outside DOWNLOADING) and a second click cannot fire another
                    // retry; the retry label and the browser link stay as they were.
                    state = DOWNLOADING;
                    positive.setEnabled(false);
                    status.setText(R.string.update_downloading);
                    progressListener.onRetry(errCode);
                }
            }
        });
        // Only notifies the listener; the dialog does not dismiss itself here.
        findViewById(R.id.btnNegative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        openUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressListener != null) {
                    progressListener.onOpenUrl();
                }
            }
        });
    }

    public void setVersionText(String text) {
        ((TextView) findViewById(R.id.update_content)).setText(text);
    }

    public void setContent(String text) {
        setVersionText(text);
    }

    /** @param ratio 0.0 to 1.0; @param speed KB per second */
    public void updateProgress(double ratio, double speed) {
        // After an error or completion, late progress calls are dropped so they do not overwrite
        // the final text.
        if (state != DOWNLOADING) {
            return;
        }
        // Example: ratio 0.456 rounds to 46 percent; ratio 1.02 gives 102, capped to 100. Speed is
        // truncated, so 12.9 KB/s shows as 12.
        int percent = (int) Math.min(100, Math.round(ratio * 100));
        progressBar.setProgress(percent);
        status.setText(getContext().getString(R.string.update_download_progress, percent, (int) speed));
    }

    public void setProgress(double ratio, double speed) {
        updateProgress(ratio, speed);
    }

    public void showError(int errCode) {
        this.errCode = errCode;
        state = FAILED;
        status.setText(R.string.download_err);
        positive.setText(R.string.update_retry);
        positive.setEnabled(true);
        // The browser link is offered only after a failure; showComplete hides it again.
        openUrl.setVisibility(View.VISIBLE);
    }

    public void showComplete() {
        state = COMPLETE;
        // Forces a full bar whatever the last reported ratio rounded to.
        progressBar.setProgress(100);
        status.setText(R.string.update_download_complete);
        positive.setText(R.string.update_install);
        positive.setEnabled(true);
        openUrl.setVisibility(View.GONE);
    }

    public void setCompleted() {
        showComplete();
    }

    public void setListener(DownloadDialogListener listener) {
        this.listener = listener;
    }

    public void setProgressListener(DownloadProgressListener progressListener) {
        this.progressListener = progressListener;
    }
}
