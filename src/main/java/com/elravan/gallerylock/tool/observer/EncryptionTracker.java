package com.elravan.gallerylock.tool.observer;

/**
 * Tells its observers which album an operation changes, so that album's page is shown anew.
 */
public class EncryptionTracker {
    private static final EncryptionTracker instance = new EncryptionTracker();
    private final ObserverList<Observer> observers = new ObserverList<>();

    public interface Observer {
        void onPagerKeySelected(String key);

        void onPagerRefreshed(String key);
    }

    public static EncryptionTracker getInstance() {
        return instance;
    }

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    /** An item went into the album. */
    public void notifyPagerKeySelected(String key) {
        for (Observer observer : observers) observer.onPagerKeySelected(key);
    }

    /** The album's items changed. */
    public void notifyPagerChanged(String key) {
        for (Observer observer : observers) observer.onPagerRefreshed(key);
    }
}
