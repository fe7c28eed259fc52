package com.torvibex.orbitx.uif.viewer.functions;

import java.awt.event.MouseEvent;

/**
 * Listener for the simple mouse click gesture
 */
public interface SimpleClickListener {

    /**
     * Callback after a mouse click was done
     *
     * @param click     Gesture
     * @param clickInfo Click event
     */
    public void doMouseClicked(SimpleClick click, MouseEvent clickInfo);
}
