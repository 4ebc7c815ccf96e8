/*
 * Holds an ordered list of listeners. addListener first removes any match and then appends, so
 * re-adding a listener moves it to the end. The mode fixed at construction decides what counts as
 * a match: the same instance by equals, or any listener of the same runtime class.
 */
package com.evlalor.common.plugin.listener;

import java.util.ArrayList;
import java.util.Iterator;

public class ListenerGroup<T> {
    public static final int LISTENER_GROUP_MODE_BY_INSTANCE = 0;
    public static final int LISTENER_GROUP_MODE_BY_CLASS = 1;
    
    private int mode;
    private ArrayList<T> listeners = new ArrayList<T>();
    
    public ListenerGroup(int mode) {
        this.mode = mode;
    }
    
    protected ArrayList<T> getListeners() {
        return listeners;
    }
    
    public void addListener(T listener) {
        removeListener(listener);
        listeners.add(listener);
    }
    
    /**
     * A mode other than the two constants matches nothing, so duplicates are then kept.
     */
    public void removeListener(T listener) {
        if (mode == LISTENER_GROUP_MODE_BY_INSTANCE) {
            removeListenerByInstance(listener);
        } else if (mode == LISTENER_GROUP_MODE_BY_CLASS) {
            removeListenerByClass(listener);
        }
    }
    
    private void removeListenerByInstance(T listener) {
        listeners.remove(listener);
    }
    
    /**
     * Only the first listener of the same class is removed; a null listener throws
     * NullPointerException at getClass.
     */
    private void removeListenerByClass(T listener) {
        Object found = null;
        Iterator<T> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            T existing = iterator.next();
            if (existing.getClass().equals(listener.getClass())) {
                found = existing;
                break;
            }
        }
        if (found != null) {
            listeners.remove(found);
        }
    }
}
