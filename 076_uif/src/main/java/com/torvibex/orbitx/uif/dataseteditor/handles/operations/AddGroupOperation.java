/*
 * Draws, as a viewport overlay, a dark green one-pixel polyline through the locations of the
 * handles in its list. The constructor registers the overlay with the viewport component, and the
 * handle callbacks refuse every press and do nothing on drag or release.
 */
package com.torvibex.orbitx.uif.dataseteditor.handles.operations;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.dataseteditor.handles.Handle;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleEvent;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleGroup;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleOperation;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * AddGroupOperation registers itself as a viewport overlay and draws the collected handles as a polyline.
 */
public final class AddGroupOperation implements I_ViewportOverlay, HandleOperation {
    private boolean active;
    /**
     * Starts empty in the constructor; rendering draws nothing until it holds at least two
     * handles.
     */
    private List<Handle> handles;
    private I_ViewportComponent viewportComponent;

    /**
     * Zero turns the overlay drawing off; any other value lets it draw.
     */
    private int mode;
    private Listener listener;

    /**
     * Callback that receives a HandleEvent together with a new HandleGroup part.
     */
    public interface Listener {
        public void addPart(HandleEvent event, HandleGroup newPart);
    }

    public AddGroupOperation(HandleGroup group, int mode,
                             Listener listener,
                             I_ViewportComponent viewportComponent) {
        // A single group is wrapped in a one-element array so both constructors share the array
        // form.
        this(new HandleGroup[]{group}, mode, listener, viewportComponent);
    }


    public AddGroupOperation(HandleGroup[] groups, int mode,
                             Listener listener,
                             I_ViewportComponent viewportComponent) {
        this.mode = mode;
        this.listener = listener;
        this.viewportComponent = viewportComponent;
        this.handles = new ArrayList<Handle>();
        this.viewportComponent.addOverlay(this);
        this.active = true;
    }

    /**
     * Gets the groups.
     */
    public final HandleGroup[] getHandleGroups() {
        return null;
    }

    /**
     *
     * @param events HandleEvent[]
     * @return boolean
     */
    public final boolean pressed(HandleEvent[] events) {
        return false;
    }

    /**
     *
     * @param events HandleEvent[]
     */
    public final void dragged(HandleEvent[] events) {
    }


    /**
     *
     * @param events HandleEvent[]
     */
    public final void released(HandleEvent[] events) {

    }

    private Point2D.Double lastLocation;

    /**
     *
     * @param g Graphics2D
     * @param viewDefinition ViewDefinition
     * @param parameters TreeMap
     */
    public final void renderViewportOverlay(Graphics2D g, ViewDefinition viewDefinition,
                                            TreeMap parameters) {
        // Returns early on a null or one-element list, since a line needs two points, and whenever
        // mode is zero.
        if ((handles == null) ||
            (handles.size() <= 1) ||
            mode == 0) {
            return;
        }

        Point2D.Double p1 = handles.get(0).getLocation();
        Point2D.Double p2;

        // Each pass draws from the previous point to the current one and then advances; three
        // handles give segments 0 to 1 and 1 to 2, and the last point is not joined back to the
        // first.
        for (int i = 1; i < handles.size(); i++) {
            p2 = handles.get(i).getLocation();

            g.setColor(Color.green.darker());
            g.setStroke(new BasicStroke(1));
            // Coordinates are rounded because drawLine takes whole pixels, so 2.5 becomes 3.
            g.drawLine((int) Math.round(p1.x),
                    (int) Math.round(p1.y),
                    (int) Math.round(p2.x),
                    (int) Math.round(p2.y));

            p1 = p2;
        }

        lastLocation = null;
    }
}
