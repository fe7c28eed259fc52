/*
 * Broadcasts render start and stop events to registered listeners, both with no arguments and with
 * the layers being rendered. Each fire method copies the listener list under its lock and then
 * calls the listeners outside it, so a listener may add or remove listeners during a callback;
 * such a change takes effect from the next event.
 */
package com.torvibex.orbit.core.render;

import com.torvibex.orbit.core.render.layer.Layer;

import java.util.ArrayList;

public final class RenderController {
    /**
     * Handed to listeners with the per-layer start event so they can ask for a given layer's
     * rendering to be interrupted.
     */
    public interface Interruptible {
        public abstract void interruptRendering(Layer layer);
    }

    public interface Listener {
        public abstract void startRendering();

        public abstract void startRendering(Layer[] layers, Interruptible interruptible);

        public abstract void stopRendering(Layer[] layers);

        public abstract void stopRendering();
    }

    /**
     * Guarded by synchronizing on the list itself. The same listener can be added twice and is
     * then called twice, and remove drops only one occurrence.
     */
    private ArrayList<Listener> listeners = new ArrayList<Listener>();

    public final void addListener(Listener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public final void removeListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public final void fireStartRendering() {
        Listener[] currentListeners;
        synchronized (listeners) {
            // The copy is taken under the lock and the callbacks run on it, so a slow or
            // re-entrant listener does not hold the lock.
            currentListeners = listeners.toArray(new Listener[0]);
        }
        for (Listener listener : currentListeners) {
            listener.startRendering();
        }
    }

    public final void fireStartRendering(Layer[] layers, Interruptible interruptibleLayers) {
        Listener[] currentListeners;
        synchronized (listeners) {
            currentListeners = listeners.toArray(new Listener[0]);
        }
        for (Listener listener : currentListeners) {
            listener.startRendering(layers, interruptibleLayers);
        }
    }

    public final void fireStopRendering(Layer[] layers) {
        Listener[] currentListeners;
        synchronized (listeners) {
            currentListeners = listeners.toArray(new Listener[0]);
        }
        for (Listener listener : currentListeners) {
            listener.stopRendering(layers);
        }
    }

    public final void fireStopRendering() {
        Listener[] currentListeners;
        synchronized (listeners) {
            currentListeners = listeners.toArray(new Listener[0]);
        }
        for (Listener listener : currentListeners) {
            listener.stopRendering();
        }
    }
}
