/*
 * Passes InputDialog's trimmed text on to an AlbumNameCallback unchanged, empty strings included.
 */
package com.elravan.gallerylock.dialog;

import android.content.Context;

/**
 * Asks for a new album's name.
 */
public class CreateAlbumDialog extends InputDialog {
    private final AlbumNameCallback callback;

    public interface AlbumNameCallback {
        void onNameEntered(String albumName);
    }

    public CreateAlbumDialog(Context context, AlbumNameCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void onInput(String text) {
        // Called after the dialog has already been dismissed.
        callback.onNameEntered(text);
    }
}
