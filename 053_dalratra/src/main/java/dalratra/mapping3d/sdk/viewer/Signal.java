/*
 * Delivers each dispatched value to every listener in turn, on the caller's thread, with an
 * unchecked cast to T.
 */
package dalratra.mapping3d.sdk.viewer;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Event signal of a viewer: each value it dispatches goes to its listeners, in the order they
 * were added.
 * 
 */
public class Signal<T> {

    /**
     * Copy-on-write: a dispatch iterates a snapshot, so adding a listener during a dispatch raises
     * no ConcurrentModificationException, and that listener first gets the next value.
     */
    private final CopyOnWriteArrayList<Consumer<T>> listeners = new CopyOnWriteArrayList<Consumer<T>>();

    /**
     * Add a listener.
     * 
     * @param listener
     */
    public void add(Consumer<T> listener) {
        this.listeners.add(listener);
    }

    /**
     * Dispatch a value of unknown type.
     * 
     * @param value may be null
     */
    @SuppressWarnings("unchecked")
    public void dispatchObject(Object value) {
        // The value comes untyped from the bridge, so a listener gets a ClassCastException only
        // when it reads a value of the wrong type.
        for (Consumer<T> listener : this.listeners)
            listener.accept((T) value);
    }

}
