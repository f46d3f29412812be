/*
 * A single shared hub relays recycle-bin notices: screens register through addObserver and leave
 * through removeObserver, and notifyRecycleBin calls onRecycleBinSelected on each registered
 * observer in turn, on the caller's thread; adding the same observer twice keeps one entry.
 */
package com.elravan.gallerylock.tool.observer;

/**
 * Tells its observers when items went to the recycle bin.
 */
public class ImportObserverHub {
    private static final ImportObserverHub instance = new ImportObserverHub();
    private final ObserverList<Observer> observers = new ObserverList<>();

    public interface Observer {
        void onRecycleBinSelected();
    }

    public static ImportObserverHub getInstance() {
        return instance;
    }

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public void notifyRecycleBin() {
        for (Observer observer : observers) observer.onRecycleBinSelected();
    }
}
