package com.elravan.gallerylock.tool.observer;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The observers of one notifier. A screen removes itself when it is destroyed.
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
        return new ArrayList<>(observers);
    }
}
