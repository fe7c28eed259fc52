/*
 * Lets the user drag a box on the main viewport component and zooms the overview viewport to the
 * area the box covers. Mouse press, drag and release are passed to a MouseDragBox, which draws the
 * box and returns its corners. On release the corners go from component pixels to system
 * coordinates, become the overview's new area, and the overview is re-rendered. A left click
 * instead asks the group to pan to the clicked point. Each handler acts only while the group's
 * manager reports this function as active. The mouse listeners are added in the constructor and
 * stay attached until close() is called.
 */
package com.torvibex.orbitx.uif.viewport.overview;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.uif.util.MouseDragBox;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.cursor.CursorFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * The zoom-in function uses a mouse drag box to define an area to zoom in on.
 */
final class ZoomInFunction extends AbstractFunction implements ViewportFunction,
        MouseListener, MouseMotionListener {
    //The manager active function group
    private OverviewFunctionGroup group;
    //The function cursor
    private Cursor cursor;
    //The drag box tracking the user's drag
    private MouseDragBox dragBox;

    /**
     * Creates the function
     * @param group Manager active function group
     */
    ZoomInFunction(OverviewFunctionGroup group) {
        this.group = group;
        // getActiveCursor returns this cursor, and setActiveCursor can replace it.
        cursor = cursor = CursorFactory.create("function.zoomin.cursor");
        // The box is drawn on the same component that receives the mouse events, in darker blue.
        dragBox = new MouseDragBox ( group.getViewportManager ( ).getViewportComponent ( ),
                Color.blue.darker());
        I_ViewportComponent viewport =
                group.getViewportManager().getViewportComponent();
        // The component delivers events even while another function is active, so each handler
        // checks isActiveFunction before acting.
        viewport.getComponent().addMouseListener(this);
        viewport.getComponent().addMouseMotionListener(this);
    }

    @Override
    public final ViewportFunctionGroup getGroup() {
        return group;
    }

    @Override
    public final String getName() {
        return "OverviewZoomIn";
    }

    @Override
    public final String getDisplayName() {
        return getName();
    }

    @Override
    public final Image getDisplayIcon() {
        return null;
    }

    @Override
    public final void addToToolBar(JToolBar bar) {

    }

    @Override
    public final void addToPopup(JPopupMenu menu) {
        
    }

    @Override
    public final void setEnabled(boolean enabled) {

    }

    @Override
    public final Cursor getActiveCursor() {
        return cursor;
    }

    @Override
    public final void setActiveCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public final void deactivate() {

    }

    @Override
    public final void close() {
        I_ViewportComponent viewport =
                group.getViewportManager().getViewportComponent();
        viewport.getComponent().removeMouseListener(this);
        viewport.getComponent().removeMouseMotionListener(this);
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        if (!group.getManager().isActiveFunction(this))
            return;
        // Only the left button starts a box, and presses with other buttons leave the drag box
        // untouched.
        if (e.getButton()!=MouseEvent.BUTTON1)
            return;
        dragBox.mousePressed(e);
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        if (!group.getManager().isActiveFunction(this))
            return;
        if (e.getButton()!=MouseEvent.BUTTON1)
            return;

        // The finally block clears the busy cursor, including after the early returns below.
        CursorManager.setBusyCursor();
        try {
            // The array holds the corners as x1, y1, x2, y2 in component pixels, and a null result
            // ends the zoom with no change.
            int[] box = dragBox.mouseReleased(e);
            if (box==null)
                return;
            int x1 = box[0];
            int y1 = box[1];
            int x2 = box[2];
            int y2 = box[3];

            // A box 3 pixels or less in either dimension is ignored; for example, a drag from
            // (10,10) to (13,40) is 3 wide and leaves the view unchanged.
            if (Math.abs(x2-x1) <= 3 || Math.abs(y2-y1) <= 3)
                return;
            Point2D pt1 = new Point2D.Double(x1, y1);
            Point2D pt2 = new Point2D.Double(x2, y2);

            final I_ViewportComponent viewport =
                    group.getViewportManager().getViewportComponent();

            // Transform from screen coordinates to viewport coordinates.
            AffineTransform screenToViewport =
                    viewport.getComponentToViewportTransform ( );

            // Transform from render coordinates to system coordinates.
            AffineTransform systemToWork =
                    viewport.getViewport().getViewDefinition().getWorkSet()
                            .getRenderToSystemTransform();

            // The order matters: the points go from component pixels to render coordinates first,
            // then from render to system coordinates, and each point is transformed in place.
            screenToViewport.transform(pt1, pt1);
            screenToViewport.transform(pt2, pt2);
            systemToWork.transform(pt1, pt1);
            systemToWork.transform(pt2, pt2);

            // The new area is applied to the overview manager's viewport, not to the viewport the
            // box was dragged on.
            final I_ViewportComponent overview =
                    group.getOverviewManager().getViewportComponent();
            final ViewDefinition viewDefinition =
                    overview.getViewport().getViewDefinition();

            // Keep the view's current orientation.
            double orientation = viewDefinition.getOrientation();
            // The two system-space corners become the box area, and the current orientation is
            // passed back so it is kept.
            viewDefinition.setBoxSystemArea(
                    pt1.getX(), pt1.getY(), pt2.getX(), pt2.getY(),orientation);
            // The changed definition is set back on the viewport before render() redraws it.
            overview.getViewport().setViewDefinition(viewDefinition);
            overview.render();
        }
        catch ( Exception ex ) {
            // Errors are reported instead of thrown, so a failed zoom leaves the current view in
            // place.
            Message.printError ( "ZoomInFunction", ex,
                    "Error while zooming" );
        }
        finally {
            CursorManager.clearBusyCursor ( );
        }
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        if (!group.getManager().isActiveFunction(this))
            return;
        if (e.getButton()!=MouseEvent.BUTTON1)
            return;

        CursorManager.setBusyCursor();
        try {
            // The pan point is given in component pixels, exactly as the click reported it.
            group.panTo ( e.getX(), e.getY() );
        }
        catch ( Exception ex ) {
            Message.printError ( "ZoomInFunction", ex,
                    "Error while panning viewport" );
        }
        CursorManager.clearBusyCursor ( );
    }

    @Override
    public final void mouseEntered(MouseEvent e) {

    }

    @Override
    public final void mouseExited(MouseEvent e) {

    }

    @Override
    public final void mouseMoved(MouseEvent e) {

    }

    @Override
    public final void mouseDragged(MouseEvent e) {
        // There is no button check here, so a drag with any button updates the box while this
        // function is active.
        if (!group.getManager().isActiveFunction(this))
            return;
        dragBox.mouseDragged(e);
    }
}
