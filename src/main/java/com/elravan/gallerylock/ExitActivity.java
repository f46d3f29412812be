/*
 * Shows only a confirmation dialog over an otherwise empty screen. The positive button calls
 * App.exit, which finishes every registered activity. Cancel does nothing more, and any dismissal
 * also finishes this activity, so it never stays behind once the dialog is gone.
 */
package com.elravan.gallerylock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.smart.tools.gallerylock.R;

/**
 * Asks before leaving: exit closes every screen the app registered, cancel goes back.
 */
public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setMessage(R.string.exitTip)
                .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        App.getInstance().exit();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs after either button and after a back press, since the dialog is
                        // dismissed in each case.
                        finish();
                    }
                })
                .show();
    }
}
