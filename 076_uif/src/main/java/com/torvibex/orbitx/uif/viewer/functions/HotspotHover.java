/*
 * Tracks which display hotspot is under the mouse and keeps its handler and the view cursor in
 * step. Enter and move events call updateHover, which finds the hotspot at the event coordinates
 * through the viewer and compares it with the one stored in hoveredHotspot. If it is the same
 * hotspot, its handler gets mouseMoved; otherwise the old handler gets mouseExited and the new one
 * mouseEntered. Exit events go through clearHover, and both paths end in updateCursor, which
 * installs or removes a gesture cursor of type TYPE on the view's mouse controller.
 */
package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.render.display.DisplayHotspot;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.Objects;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseMove;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Gesture tracking the display hotspot under the mouse and updating the
 * cursor accordingly.
 */
public final class HotspotHover extends MouseMove {

    public static final String NAME = "HotspotHover";
    /**
     * Key under which this gesture registers its cursor with the mouse controller; updateCursor
     * clears the controller's gesture cursor only when one of this type is present.
     */
    public static final String TYPE = "hotspot";
    private MapViewer viewer;
    /**
     * Hotspot currently under the mouse, or null; kept between events so updateHover can tell a
     * move inside the same hotspot from a move onto another one.
     */
    private DisplayHotspot hoveredHotspot;

    public HotspotHover(MapViewer viewer) {
        this.viewer = viewer;
        hoveredHotspot = null;
    }

    @Override
    public final String getName() {
        return NAME;
    }

    public final boolean isActive() {
        return true;
    }

    public static DisplayHotspot findHotspotXY(MapViewer orbitMapViewerQt,
                                               int x, int y) {
        return orbitMapViewerQt.findHotspotXY(x, y);
    }

    public static DisplayHotspot findHotspotPoint(MapViewer orbitMapViewerQt,
                                                  Point point) {
        if (point == null) {
            return null;
        }

        return findHotspotXY(orbitMapViewerQt, point.x, point.y);
    }

    /**
     * Returns null for a null event instead of querying the viewer; HotspotClick relies on this
     * same lookup.
     */
    public static DisplayHotspot findHotspot(MapViewer orbitMapViewerQt,
                                             MouseEvent event) {
        if (event == null) {
            return null;
        }

        return findHotspotXY(orbitMapViewerQt, event.getX(), event.getY());
    }

    public final void mouseEntered(MouseEvent event) {
        updateHover(event);
    }

    public final void mouseMoved(MouseEvent event) {
        updateHover(event);
    }

    public final void mouseExited(MouseEvent event) {
        clearHover(event);
    }

    private void updateHover(MouseEvent event) {
        DisplayHotspot listedDisplayHotspot = null;

        if ((listedDisplayHotspot = findHotspot(viewer, event)) == null) {
            clearHover(event);
        } else {
            boolean sameIdentifiers;

            sameIdentifiers = false;

            // Identifiers are first compared with Objects.equals when both are non-null. If that
            // gives no match, a Comparable hovered identifier gets a second chance through
            // compareTo returning 0. Any exception from compareTo, such as mismatched types or a
            // null current identifier, is caught and logged, and the pair counts as different.
            if (hoveredHotspot != null) {
                if ((hoveredHotspot.getIdentifier() != null) && (listedDisplayHotspot.getIdentifier() != null)) {
                    sameIdentifiers = Objects.equals(hoveredHotspot.getIdentifier(), listedDisplayHotspot.getIdentifier());
                }

                if (!sameIdentifiers) {
                    try {
                        Object id = hoveredHotspot.getIdentifier();
                        Object currentId = listedDisplayHotspot.getIdentifier();

                        if (id instanceof Comparable) {
                            sameIdentifiers = ((Comparable) id).compareTo(currentId) == 0;
                        }
                    } catch (Exception e) {
                        Message.printWarning("HotspotHover",
                                "Tried to compare objects of " +
                                        "incompatible types.");
                    }
                }
            }

            if (sameIdentifiers) {
                if ((listedDisplayHotspot != null) && (listedDisplayHotspot.getHandler() != null)) {
                    listedDisplayHotspot.getHandler().mouseMoved(
                            listedDisplayHotspot, event);
                }
            } else {
                // On a switch, the old handler gets mouseExited before the new hotspot is stored
                // and its handler gets mouseEntered, so handlers always see the exit before the
                // enter.
                clearHover(event);

                hoveredHotspot = listedDisplayHotspot;

                if ((hoveredHotspot != null) &&
                        (hoveredHotspot.getHandler() != null)) {
                    hoveredHotspot.getHandler().mouseEntered(hoveredHotspot,
                            event);
                }
            }
        }

        if (hoveredHotspot != null) {
            updateCursor(event);
        }
    }

    private void clearHover(MouseEvent event) {
        if ((hoveredHotspot != null) &&
                (hoveredHotspot.getHandler() != null)) {
            hoveredHotspot.getHandler().mouseExited(hoveredHotspot, event);
        }

        hoveredHotspot = null;

        updateCursor(event);
    }

    private void updateCursor(MouseEvent event) {
        Cursor newCursor;

        newCursor = null;

        // A cursor is shown only when the handler has one and would accept a click for this event,
        // so the cursor marks a clickable spot.
        if ((hoveredHotspot != null) &&
                (hoveredHotspot.getHandler() != null) &&
                hoveredHotspot.getHandler().hasCursor(hoveredHotspot) &&
                hoveredHotspot.getHandler().acceptsClick(hoveredHotspot, event)) {
            newCursor = hoveredHotspot.getHandler().getCursor(hoveredHotspot);
        }

        if (newCursor != null) {
            // The cursor is compared by reference, so the controller is updated and the view
            // cursor reset only when the cursor really changes, not on every move.
            if (viewer.getViewComponent()
                    .getMouseController()
                    .getGestureCursor() != newCursor) {
                viewer.getViewComponent()
                        .getMouseController()
                        .setGestureCursor(TYPE, newCursor);

                viewer.getViewComponent().resetCursor();
            }
        } else if (
                viewer
                        .getViewComponent()
                        .getMouseController()
                        .hasGestureCursor(TYPE)) {
            viewer.getViewComponent().getMouseController().clearGestureCursor();

            viewer.getViewComponent().resetCursor();
        }
    }
}
