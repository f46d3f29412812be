package com.elravan.gallerylock.tool.observer;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The observers of one notifier. A screen removes itself when it is destroyed. A notice goes
 * through the list as it was when the notice began, so an observer may add or remove itself
 * meanwhile.
 */
class ObserverList<T> implements Iterable<T> {
    private final CopyOnWriteArrayList<T> observers = new CopyOnWriteArrayList<>();

    void add(T observer) {
        observers.addIfAbsent(observer);
    }

    void remove(T observer) {
        observers.remove(observer);
    }

    @Override
    public Iterator<T> iterator() {
        return observers.iterator();
    }
}
