package com.torvibex.orbitx.uif.measure;

import com.torvibex.orbitx.uif.viewport.ViewportFunction;

/**
 * Provide an interface which can listen the state of the Measure Function, and trigger action on change.
 */
public interface MeasureListener {
     /**
     * Called to pass new measurement information to listeners.
     * @param source      The source of the event.
     * @param length      The measured length.
     * @param area        The measured area.
     * @param angle       The measured angle.
     */
    void measureStateChanged(ViewportFunction source,
                             Double length, Double area, Double angle);
}
