/*
 * A single instance forwards vault progress, state, cancel and finish events to each registered
 * ProgressObserver. The two finish methods set the finish-pending flag in AppSettings before
 * notifying, so the flag is set even when no observer is registered.
 */
package com.elravan.gallerylock.tool.observer;

import com.elravan.gallerylock.model.MediaItem;
import com.elravan.gallerylock.util.AppSettings;

import java.util.ArrayList;

/**
 * Tells the ProgressObservers how a vault operation goes. The end of an import or export marks
 * the finish pending, until the main screen shows it.
 */
public class EncryptionNotifier {
    private static final EncryptionNotifier instance = new EncryptionNotifier();
    private final ObserverList<ProgressObserver> observers = new ObserverList<>();

    public static EncryptionNotifier getInstance() {
        return instance;
    }

    public void addObserver(ProgressObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(ProgressObserver observer) {
        observers.remove(observer);
    }

    public void notifyProgress(int total, double progress, String name) {
        for (ProgressObserver observer : observers) observer.onProgress(total, progress, name);
    }

    /**
     * state and key are passed through unchanged; the album screen sends 1 with the album key
     * before a restore.
     */
    public void notifyState(int state, String key) {
        for (ProgressObserver observer : observers) observer.onImportState(state, key);
    }

    public void notifyCancelled() {
        for (ProgressObserver observer : observers) observer.onOperationCancelled();
    }

    public void notifyComplete(ArrayList<MediaItem> items) {
        // Setting the flag first means an observer that reads it while handling the event already
        // sees it as true.
        AppSettings.setFinishPending(true);
        for (ProgressObserver observer : observers) observer.onImportFinished(items);
    }

    public void notifyRestoreFinished() {
        AppSettings.setFinishPending(true);
        for (ProgressObserver observer : observers) observer.onExportFinished();
    }
}
