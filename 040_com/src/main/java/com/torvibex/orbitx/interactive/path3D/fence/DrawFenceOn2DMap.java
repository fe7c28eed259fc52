/*
 * Map function for the 2D viewport that collects polygon corners from left clicks and turns them
 * into the fence. activate resets the corners and registers this instance as overlay, mouse
 * listener and motion listener. mouseClicked adds corners, mouseMoved tracks a provisional hover
 * corner, and renderViewportOverlay draws the corners so far plus that hover corner. A double
 * click with at least three corners runs commitFence, which builds a closed path, converts it to
 * the fence CRS, checks its 3D coordinates against the point cloud and passes the area to the
 * fence controller. deactivate undoes the registrations and resets the fence component's toggle
 * buttons.
 */
package com.torvibex.orbitx.interactive.path3D.fence;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.interactive.path3D.ControlManager;
import com.torvibex.orbitx.interactive.path3D.FenceComponent;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.message.Message;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Draws a fence on the 2D map: each left click adds a corner, a double click closes the area. The
 * area, draped onto the point cloud of the fence component, becomes the fence.
 */
public final class DrawFenceOn2DMap extends AbstractFunction implements I_ViewportOverlay, MouseListener, MouseMotionListener {
    private ControlManager controlManager;
    private ViewportFunctionGroup functionGroup;
    private I_ViewportComponent viewportComponent;
    private Cursor activeCursor;
    /** The corners, in the CRS of the 2D view. */
    private ArrayList<Coord2dDouble> points = new ArrayList<Coord2dDouble>();
    /**
     * Last mouse position, drawn as a provisional corner; it is set only once the first corner
     * exists.
     */
    private Coord2dDouble hoverPoint;
    /**
     * Guards deactivate, so listeners and toggle buttons are reset only once after each
     * activation.
     */
    private boolean activated;

    public DrawFenceOn2DMap(ControlManager controlManager) throws Exception {
        this.controlManager = controlManager;
        this.functionGroup = controlManager.getStandardFunctionGroup();
        this.viewportComponent = controlManager.getViewportComponent();
        this.activeCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
    }

    @Override
    public ViewportFunctionGroup getGroup() {
        return functionGroup;
    }

    @Override
    public String getName() {
        return FenceController.FUNCTION_NAME;
    }

    @Override
    public Image getDisplayIcon() {
        return ControlManager.getConstructionCursorImageName();
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public Cursor getActiveCursor() {
        return activeCursor;
    }

    @Override
    public void activate() {
        Message.print("DrawFenceOn2DMap", "Activate Function");
        activated = true;
        // Each activation starts from an empty list, so corners of a drawing that was left
        // unfinished never carry over.
        points.clear();
        hoverPoint = null;
        viewportComponent.addOverlay(this);
        viewportComponent.getComponent().addMouseListener(this);
        viewportComponent.getComponent().addMouseMotionListener(this);
        viewportComponent.getComponent().repaint();
    }

    @Override
    public void deactivate() {
        if (!activated) {
            return;
        }
        Message.print("DrawFenceOn2DMap", "Deactivate Function");
        activated = false;
        viewportComponent.removeOverlay(this);
        viewportComponent.getComponent().removeMouseListener(this);
        viewportComponent.getComponent().removeMouseMotionListener(this);
        points.clear();
        hoverPoint = null;
        FenceComponent fenceComponent = controlManager.getFenceComponent();
        fenceComponent.clearAllToggleButtons(true, false, false, false);
        fenceComponent.setToggleButtonDrawOn2DMap();
        viewportComponent.getComponent().repaint();
    }

    public boolean isActivated() {
        return activated;
    }

    /**
     * Writes the drawn area as fence, in the reference CRS of the fence component when it has one.
     */
    private void commitFence() {
        String viewCRS = viewportComponent.getViewDefinition().getCRS();
        SPath path = new SPath(CoordinateModel.CM_3D);
        // points holds at least three corners here, since mouseClicked only commits at that size.
        path.moveTo(points.get(0));
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i));
        }
        path.close();
        FenceComponent fenceComponent = controlManager.getFenceComponent();
        String crs = fenceComponent.getReferenceCRS();
        // Example: with no reference CRS the view CRS is used as target too, and contourTo
        // converts from the view CRS to that same CRS.
        if (crs == null) {
            crs = viewCRS;
        }
        SPath contour = ControlManager.contourTo(path, viewCRS, crs);
        // The contour is checked against the fence component's point cloud and extra Z value
        // before it is set, in the target CRS.
        ControlManager.check3DCoordinates(fenceComponent.getPointCloudDataSet(), fenceComponent.getExtraZValue(), contour, crs);
        controlManager.getFenceController().setFenceWithSpatialObject(new SpatialArea(contour), crs);
        fenceComponent.informFenceListener(true);
        // Clearing the panel hands the map back to the pan function, which deactivates this one.
        fenceComponent.clearPanel();
    }

    @Override
    public void renderViewportOverlay(Graphics2D g, ViewDefinition view, TreeMap<String, Object> parameters) {
        if (!activated || points.isEmpty()) {
            return;
        }
        Color oldColor = g.getColor();
        Stroke oldStroke = g.getStroke();
        Composite oldComposite = g.getComposite();
        g.setColor(ControlManager.getColor());
        g.setStroke(new BasicStroke(ControlManager.getStroke()));
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ControlManager.getComposite()));
        // A copy, so the hover point is drawn without being stored as a corner.
        ArrayList<Coord2dDouble> corners = new ArrayList<Coord2dDouble>(points);
        if (hoverPoint != null) {
            corners.add(hoverPoint);
        }
        // The points are kept in the view CRS, so no CRS change is needed here.
        Coord2dDouble first = ControlManager.getRenderCoordinate(view, corners.get(0), null);
        Coord2dDouble previous = first;
        for (int i = 1; i < corners.size(); i++) {
            Coord2dDouble next = ControlManager.getRenderCoordinate(view, corners.get(i), null);
            // Render coordinates are truncated to whole pixels by the int casts.
            g.drawLine((int) previous.getX(), (int) previous.getY(), (int) next.getX(), (int) next.getY());
            previous = next;
        }
        // The closing edge back to the first corner is drawn only from three corners on, hover
        // point included. Example: two stored corners plus a hover point give two edges and the
        // closing edge; two corners alone give one edge only.
        if (corners.size() > 2) {
            g.drawLine((int) previous.getX(), (int) previous.getY(), (int) first.getX(), (int) first.getY());
        }
        // Restores the color, stroke and composite saved above, so whatever draws after this
        // overlay sees the graphics state unchanged.
        g.setColor(oldColor);
        g.setStroke(oldStroke);
        g.setComposite(oldComposite);
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        // The listeners stay registered, so clicks are ignored unless this function is the active
        // one in its group and the left button was used.
        if (!functionGroup.getManager().isActiveFunction(this) || event.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        ViewDefinition view = viewportComponent.getViewDefinition();
        Coord2dDouble point = ControlManager.getSystemCoordinate(view, new Point2D.Double(event.getX(), event.getY()), view.getCRS());
        // The first click of a double click has added the last corner already.
        if (event.getClickCount() >= 2) {
            // A double click with fewer than three corners only repaints, and drawing continues.
            if (points.size() >= 3) {
                commitFence();
                return;
            }
        } else if (points.isEmpty() || !point.isEqual(points.get(points.size() - 1))) {
            points.add(point);
        }
        viewportComponent.getComponent().repaint();
    }

    @Override
    public void mouseMoved(MouseEvent event) {
        // No hover corner is tracked until the first corner exists.
        if (!functionGroup.getManager().isActiveFunction(this) || points.isEmpty()) {
            return;
        }
        ViewDefinition view = viewportComponent.getViewDefinition();
        hoverPoint = ControlManager.getSystemCoordinate(view, new Point2D.Double(event.getX(), event.getY()), view.getCRS());
        viewportComponent.getComponent().repaint();
    }

    @Override
    public void mousePressed(MouseEvent event) {
    }

    @Override
    public void mouseReleased(MouseEvent event) {
    }

    @Override
    public void mouseEntered(MouseEvent event) {
    }

    @Override
    public void mouseExited(MouseEvent event) {
    }

    @Override
    public void mouseDragged(MouseEvent event) {
    }
}
