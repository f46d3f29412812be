package com.elravan.gallerylock.tool.observer;

import android.app.Activity;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The observers of one notifier. A screen that was destroyed is dropped before it is notified.
 */
class ObserverList<T> {
    private final CopyOnWriteArrayList<T> observers = new CopyOnWriteArrayList<>();

    void add(T observer) {
        observers.addIfAbsent(observer);
    }

    void remove(T observer) {
        observers.remove(observer);
    }

    ArrayList<T> live() {
        ArrayList<T> live = new ArrayList<>();
        for (T observer : observers) {
            if (observer instanceof Activity && ((Activity) observer).isDestroyed()) {
                observers.remove(observer);
            } else {
                live.add(observer);
            }
        }
        return live;
    }
}
