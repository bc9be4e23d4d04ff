/*
 * Keeps a list of observers without duplicates, guarded by the instance lock, and looks one up by
 * type. A lookup copies the list under the lock and scans the copy outside it, so registrations
 * can continue during the scan.
 */
package com.ss.android.video.newvideo.observer;

import java.util.ArrayList;
import java.util.List;

public class ObserverRegistry {
    List<Observer> observers = new ArrayList<>();
    boolean locked = false;

    public void registerObserver(Observer observer) {
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    /**
     * Returns the last registered observer that is an instance of both classes, or null if none
     * is; with A then B both matching, B is returned.
     */
    public <T> T findObserver(Class<T> observerType, Class<?> bindType) {
        T mostDerived = null;
        List<T> superClasses = new ArrayList<>();
        Observer[] all = null;
        synchronized (this) {
            all = new Observer[observers.size()];
            observers.toArray(all);
        }
        for (Observer observer : all) {
            if (observerType.isInstance(observer)) {
                if (bindType.isInstance(observer)) {
                    superClasses.add((T) observer);
                    mostDerived = (T) observer;
                }
            }
        }
        return mostDerived != null ? mostDerived : null;
    }
}
