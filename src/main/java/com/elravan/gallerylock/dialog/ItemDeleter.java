/*
 * Shows a confirmation naming the item's file and reports the answer through DeleteCallback: true
 * for OK, false for cancel. It deletes nothing itself.
 */
package com.elravan.gallerylock.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elravan.gallerylock.model.MediaItem;
import com.smart.tools.gallerylock.R;

import java.io.File;

/**
 * Asks before the originals of an import are deleted.
 */
public class ItemDeleter {
    private final Context context;

    public interface DeleteCallback {
        void onDeleted(Boolean isDelete);
    }

    public ItemDeleter(Context context) {
        this.context = context;
    }

    public void deleteItem(MediaItem item, final DeleteCallback callback) {
        // Only the file name, not the full path, goes into the deleteOrigin message.
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.deleteOrigin, new File(item.path).getName()))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing with back presses neither button, and then the callback is
                        // not called at all.
                        callback.onDeleted(true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onDeleted(false);
                    }
                })
                .show();
    }
}
