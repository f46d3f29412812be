/*
 * Builds and shows an AlertDialog asking for a rating, and forwards its button, cancel and dismiss
 * events to one PraiseDialogCallback. setCallback must come before the user acts on the shown
 * dialog, because each listener calls the callback with no null check. The rate button makes two
 * calls in a row, onPraise then onPraiseResult(true), while the later button only calls
 * onPraiseResult(false).
 */
package com.elravan.gallerylock.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.smart.tools.gallerylock.R;

/**
 * Asks for a rating. Rate calls onPraise and onPraiseResult(true), later onPraiseResult(false),
 * back onCancel; every close ends with onDismiss.
 */
public class PraiseDialog {
    private final Context context;
    private PraiseDialogCallback callback;

    public interface PraiseDialogCallback {
        void onPraise();

        void onPraiseResult(boolean praised);

        void onCancel();

        void onDismiss();
    }

    public PraiseDialog(Context context) {
        this.context = context;
    }

    /** Shows the dialog. */
    public PraiseDialog create() {
        // Each create call builds a new AlertDialog and shows it at once. setCallback may still
        // follow it, since the listeners read the field only when an event fires.
        new AlertDialog.Builder(context)
                .setMessage(R.string.praiseTip)
                .setPositiveButton(R.string.praise, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onPraise();
                        callback.onPraiseResult(true);
                    }
                })
                .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onPraiseResult(false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancel();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        callback.onDismiss();
                    }
                })
                .show();
        return this;
    }

    public void setCallback(PraiseDialogCallback callback) {
        this.callback = callback;
    }
}
