package com.torvibex.orbitx.uif.viewer.functions;

/**
 * Interface for gestures which have the possibility to draw the default view cursor
 *
 */
public interface HideViewCursorGesture {

    /**
     * Whether the default view cursor is drawn while this gesture is in use.
     */
    boolean isViewCursorVisible();
}
