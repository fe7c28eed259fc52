package com.torvibex.orbitx.uif.viewer.viewing;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;

import java.awt.Component;
import java.awt.event.MouseWheelEvent;

/**
 * Receives clicks, wheel events and synchronization requests coming from views. Each position is a
 * CRSCoordinate that carries its own CRS, so an implementer working in another CRS transforms it
 * first.
 */
public interface ViewingListener {

    /**
     * Shift+Click inside a view
     *
     * @param cvs      Active Canvas
     * @param mousePos World position of mouse in the view
     */
    void shiftClick(Component cvs, CRSCoordinate mousePos, boolean fromClick);

    /**
     * Single Click inside a view
     *
     * @param cvs      Active Canvas
     * @param mousePos World position of mouse in the view
     */
    void singleClick(Component cvs, CRSCoordinate mousePos, boolean fromClick);

    /**
     * Double click inside a view
     *
     * @param cvs      Active Canvas
     * @param mousePos World position of mouse in the view
     */
    void doubleClick(Component cvs, CRSCoordinate mousePos, boolean fromClick);


    /**
     * This event occurs each time the mouse wheel is rolled. Can be a zoom-in or zoom out
     *
     * @param cvs Active Canvas
     * @param mwe Mouse wheel event
     */
    void mouseWheelEvent(Component cvs, MouseWheelEvent mwe);

    /**
     * Synchronize the views on the given position.
     *
     * @param cvs      Active Canvas
     * @param mousePos World position of mouse in the view
     * @param forceSync If "true", re-synchronize the view even if already synchronized.
     */
    void synchronizeViews(Component cvs, CRSCoordinate mousePos, boolean forceSync);

    /**
     * Synchronize the other views on the given position.
     *
     * @param cvs      Active Canvas
     * @param mousePos World position of mouse in the view
     */
    void synchronizeOtherViews(Component cvs, CRSCoordinate mousePos);

    void focusOtherViewsHere(Component cvs, CRSCoordinate mousePos);
    /**
     * @param cvs           Active Canvas
     * @param mousePosition User clicked position
     */
    boolean moveView(Component cvs, CRSCoordinate mousePosition);

}
