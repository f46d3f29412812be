/*
 * Shows a progress dialog that can't be cancelled, with a bar and message looked up from whatever
 * layout is passed to setContentView.
 */
package com.elravan.gallerylock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smart.tools.gallerylock.R;

/**
 * A count of work done: the bar and its message, from the layout progress_dialog.
 */
public class LoadingDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView messageText;

    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Both views are looked up here and nowhere else, so setContentView must run with a layout
        // holding progress_bar and progress_message before setMax, setProgress or setMessage,
        // which use these fields with no null check.
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        messageText = (TextView) findViewById(R.id.progress_message);
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }
}
