/*
 * Keeps a list of AnnotationChangeListeners and forwards geometry and attribute changes to each
 * one, always passing the context given at construction. Adding and removing lock the list. Each
 * notification copies the list under that lock and calls the listeners after releasing it, so a
 * listener may add or remove listeners during a callback without changing the current round.
 */
package com.torvibex.orbitx.uif.annotation.function;

import com.torvibex.orbit.core.object.SpatialInformationObject;

import java.util.ArrayList;

/**
 * Notifies AnnotationChangeListeners about changed annotations.
 */
public final class ChangeManager {

    private AnnotationFunctionContext context;
    /**
     * Duplicates are allowed: a listener added twice is called twice per change, and each
     * removeListener call drops only its first occurrence.
     */
    private ArrayList<AnnotationChangeListener> listeners;

    public ChangeManager(AnnotationFunctionContext context) {
        this.context = context;
        listeners = new ArrayList<AnnotationChangeListener>();
    }

    /**
     * Add AnnotationChangeListener.
     *
     * @param listener
     */
    public final void addListener(AnnotationChangeListener listener) {
        synchronized(listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Remove AnnotationChangeListener.
     *
     * @param listener
     */
    public final void removeListener(AnnotationChangeListener listener) {
        synchronized(listeners) {
            listeners.remove(listener);
        }
    }

    final void geometryChanged(SpatialInformationObject object) {
        AnnotationChangeListener[] array;
        synchronized(listeners) {
            array = listeners.toArray(new AnnotationChangeListener[0]);
        }
        // Listeners run in the order they were added, and an exception from one stops delivery to
        // the ones after it.
        for(AnnotationChangeListener listener : array) {
            listener.changedSpatialObject(context, object);
        }
    }

    final void attributeChanged(SpatialInformationObject object, 
    		String key, String value) {
    	
        // Same snapshot rule as geometryChanged; value may be null.
        AnnotationChangeListener[] array;
        synchronized(listeners) {
            array = listeners.toArray(new AnnotationChangeListener[0]);
        }
        for(AnnotationChangeListener listener : array) {
            listener.changedAttribute(context, object, key, value);
        }
    }
}
