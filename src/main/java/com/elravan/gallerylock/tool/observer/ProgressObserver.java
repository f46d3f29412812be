package com.elravan.gallerylock.tool.observer;

import com.elravan.gallerylock.model.MediaItem;

import java.util.ArrayList;

/**
 * Hears EncryptionNotifier: the progress, state and end of vault imports and exports.
 */
public interface ProgressObserver {
    void onProgress(int total, double progress, String name);

    /** 0 hides the progress bar, 1 shows it with the stop text, 2 with the finish animation. */
    void onImportState(int state, String key);

    void onImportFinished(ArrayList<MediaItem> items);

    void onExportFinished();

    void onOperationCancelled();
}
