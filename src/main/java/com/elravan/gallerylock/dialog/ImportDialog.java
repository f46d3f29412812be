/*
 * A progress dialog whose buttons report 1, 2 or 3 through ImportDialogCallback. setup must run
 * before any other method, because it sets the layout and the progress bar that the other methods
 * use. Without the background option, setup goes straight to the finished state. Each set*Visible
 * method switches one view between VISIBLE and GONE.
 */
package com.elravan.gallerylock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smart.tools.gallerylock.R;

/**
 * The progress of an import or export. Its buttons call onAction: 1 run in the background,
 * 2 cancel, 3 close after the end.
 */
public class ImportDialog extends Dialog implements View.OnClickListener {
    private final WindowManager windowManager;
    private ImportDialogCallback callback;
    /**
     * Null until setup runs; setProgressValue and resetState need it.
     */
    private ProgressBar progressBar;

    public interface ImportDialogCallback {
        void onAction(int which);
    }

    public ImportDialog(Context context, WindowManager windowManager) {
        super(context);
        this.windowManager = windowManager;
    }

    /** Shows the dialog; maxVisible offers running in the background, and without it the dialog tells of an end. */
    public void setup(boolean maxVisible, boolean sharable, String finishStatus, ImportDialogCallback callback) {
        this.callback = callback;
        setContentView(R.layout.layout_import);
        progressBar = (ProgressBar) findViewById(R.id.import_progress);
        findViewById(R.id.import_background).setOnClickListener(this);
        findViewById(R.id.import_cancel).setOnClickListener(this);
        findViewById(R.id.import_close).setOnClickListener(this);
        // The background button appears only when maxVisible is true.
        show(R.id.import_background, maxVisible);
        show();
        // Set after show(): 90% of the display width, so 1080 px gives 972; the height wraps the
        // content.
        getWindow().setLayout(windowManager.getDefaultDisplay().getWidth() * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With maxVisible false there is no running phase: the bar is full and only close remains.
        if (!maxVisible) resetState();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any view other than background or cancel, close included, maps to 3.
        callback.onAction(id == R.id.import_background ? 1 : id == R.id.import_cancel ? 2 : 3);
    }

    private void show(int id, boolean visible) {
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The finished state, on screen again if it was closed: full bar, only the close button left. */
    public void resetState() {
        progressBar.setProgress(100);
        show(R.id.import_percent, false);
        show(R.id.import_background, false);
        show(R.id.import_cancel, false);
        show(R.id.import_close, true);
        // show() brings the dialog back if it had been dismissed.
        show();
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.import_message)).setText(message);
    }

    public void setCancellable(boolean cancellable) {
        // Only controls cancelling with the back key; the cancel button is handled by
        // setCancelVisible.
        setCancelable(cancellable);
    }

    public void setCancelVisible(boolean visible) {
        show(R.id.import_cancel, visible);
    }

    public void showDoneAnimation() {
        show(R.id.import_done, true);
    }

    public void setDeleteVisible(boolean visible) {
        show(R.id.import_delete, visible);
    }

    public void setShareVisible(boolean visible) {
        show(R.id.import_share, visible);
    }

    public void setOpenVisible(boolean visible) {
        show(R.id.import_open, visible);
    }

    public void setCloseVisible(boolean visible) {
        show(R.id.import_close, visible);
    }

    public void dismissDialog() {
        dismiss();
    }

    public void setProgressValue(int progress) {
        // Values are on the bar's scale; resetState uses 100 as full.
        progressBar.setProgress(progress);
    }

    public void setProgressText(String text) {
        ((TextView) findViewById(R.id.import_percent)).setText(text);
    }
}
