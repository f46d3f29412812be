/*
 * Shows an AlertDialog saying a newer version exists; only its update button reaches the
 * UpdateCallback, while cancel just closes the dialog.
 */
package com.elravan.gallerylock.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.smart.tools.gallerylock.R;

/**
 * Tells that a newer version is out; its update button calls onUpdateAvailable.
 */
public class UpdateChecker {
    private final Context context;
    private UpdateCallback callback;

    public interface UpdateCallback {
        void onUpdateAvailable();
    }

    public UpdateChecker(Context context) {
        this.context = context;
    }

    /** Shows the dialog. */
    public UpdateChecker check() {
        // Each check call shows a fresh dialog at once, and setCallback may follow it because the
        // callback is read only when update is pressed.
        new AlertDialog.Builder(context)
                .setMessage(R.string.updateTip)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null callback is allowed; pressing update then only closes the dialog.
                        if (callback != null) callback.onUpdateAvailable();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return this;
    }

    public void setCallback(UpdateCallback callback) {
        this.callback = callback;
    }
}
