/*
 * Lets the user place construction lines perpendicular to the currently selected line in the
 * viewport. Triggering the tool action makes this the active function, shows constructions,
 * attaches the mouse listeners once and sets firstClickPending. Every mouse move draws an XOR
 * rubber-band preview, and every left press stores a line. Both rewrite the start and end points
 * in place into a fixed-size segment centred on the cursor. The first press uses a perpendicular
 * to the selected line; the stored line then becomes the selection, and later presses lay segments
 * along its direction, so they remain perpendicular to the original line.
 */
package com.torvibex.orbitx.interactive.construction.function;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.interactive.construction.Constructions;
import com.torvibex.orbitx.interactive.construction.util.ConstructionLineUtil;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;

import javax.swing.JButton;

/**
 * Acts as the listener for its own tool action and as mouse listener on the viewport component;
 * the mouse listeners stay attached, so each handler first checks that this is the active
 * function.
 */
public final class PerpendicularLineFunction extends AbstractFunction implements ToolAction.Listener, MouseListener,
        MouseMotionListener {

    private String name = "PerpendicularLineFunction";
    private ConstructionFunctionGroup group;
    private ToolAction startAction;
    private JButton button;
    /**
     * Prevents attaching the listeners twice when the action fires again; deactivate does not
     * remove them.
     */
    private boolean listenersAdded;
    /**
     * Endpoint of the segment currently XOR-drawn, already rewritten by the endpoint computation;
     * null means nothing is on screen to erase.
     */
    private Point2D.Double previewPoint;
    /**
     * Index 0 is the segment start and index 1 the end; both are rewritten in place, and index 1
     * is non-null only while a press is handled.
     */
    private Point2D.Double[] clickPoints;
    /**
     * True from activation until the first click; selects the perpendicular computation.
     */
    private boolean firstClickPending;

    public PerpendicularLineFunction(ConstructionFunctionGroup group) {
        this.group = group;
        clickPoints = new Point2D.Double[2];

        startAction = ToolActionFactory.create("constructioneditor_line_perpendicular",
                "interactive.constructioneditor.cln.perpendicular",
                "Perpendicular Line",
                "Create a new perpendicular construction line", this);
        button = startAction.createButton(false, true, true);
        button.setMargin(new Insets(0, 0, 0, 0));
    }

    public final ToolAction getStartAction() {
        return startAction;
    }

    public final JButton getButton() {
        return button;
    }

    @Override
    public final String getName() {
        return name;
    }

    public final String getDisplayName() {
        return startAction.getLabel();
    }

    public final Image getDisplayIcon() {
        return getDisplayIcon(startAction);
    }

    public final void setName(String name) {
        this.name = name;
    }

    @Override
    public final ViewportFunctionGroup getGroup() {
        return group;
    }

    public final boolean isSelectFunction() {
        return false;
    }

    public final boolean isEditFunction() {
        return true;
    }

    @Override
    public final void setEnabled(boolean value) {
        startAction.setEnabled(value);
    }

    public final void actionPerformed(ToolAction action) {
        if (action == startAction) {
            group.getDataSetEditor().getFunctionManager().setActiveFunction(this);
            group.setConstructionsVisible(true);
            I_ViewportComponent vpComp = group.getDataSetEditor().getUIManager().getViewportComponent();
            if (!listenersAdded) {
                vpComp.getComponent().addMouseListener(this);
                vpComp.getComponent().addMouseMotionListener(this);
                listenersAdded = true;
            }

            // Each activation restarts the sequence, so the next press builds a true perpendicular
            // again.
            firstClickPending = true;
            // Placeholder start point that the endpoint computations overwrite while a line is
            // selected.
            if (clickPoints[0] == null) {
                clickPoints[0] = new Point2D.Double(0.0, 0.0);
            }
        }
    }

    public final Cursor getActiveCursor() {
        return new Cursor(Cursor.CROSSHAIR_CURSOR);
    }

    public final void deactivate() {
    }

    /**
     * Returns a new Graphics for the viewport in XOR mode against white, so drawing a segment
     * twice erases it; the caller must dispose it, as updatePreview does.
     */
    private Graphics2D getXorGraphics() {
        I_ViewportComponent vpComp = group.getDataSetEditor().getUIManager().getViewportComponent();
        Graphics2D g = (Graphics2D) vpComp.getComponent().getGraphics();
        g.setXORMode(Color.WHITE);
        return g;
    }

    /**
     * Draws a line in screen (rubber) coordinates from startPoint to endPoint.
     *
     * @param graphic                The graphic to draw the line on.
     * @param startPoint             The first point of the rubber line.
     * @param endPoint               The second point of the rubber line.
     * @param doParallelComputations If set, execute computePerpendicularEndpoints or computeFallbackPerpendicularEndpoints.
     */
    private void drawRubberLine(Graphics2D graphic, Point2D.Double startPoint, Point2D.Double endPoint, boolean doParallelComputations) {
        graphic.setColor(group.getPreferences().getConstructionColor());
        graphic.setStroke(new BasicStroke(1f));

        // Picks the same computation the next press would use, so the preview matches the line
        // that will be stored.
        if (doParallelComputations) {
            if (firstClickPending) {
                computePerpendicularEndpoints(startPoint, endPoint);
            } else {
                computeFallbackPerpendicularEndpoints(startPoint, endPoint);
            }
        }

        // Coordinates are truncated to whole pixels for drawLine.
        graphic.drawLine((int) startPoint.x, (int) startPoint.y, (int) endPoint.x, (int) endPoint.y);
    }

    /**
     * Passing null only erases the current preview; a non-null point erases it and draws the
     * segment for that point.
     */
    private void updatePreview(Point2D.Double pPoint) {
        Graphics2D g = getXorGraphics();
        Point2D.Double stPoint = clickPoints[0];

        //undraw the last one
        if (previewPoint != null) {
            // No recomputation: stPoint and previewPoint were already rewritten by the previous
            // draw, so repeating that draw in XOR mode removes it exactly.
            drawRubberLine(g, stPoint, previewPoint, false);
        }

        //draw the new one (if not null)
        if (pPoint != null) {
            drawRubberLine(g, stPoint, pPoint, true);
        }

        // pPoint now holds the computed endpoint, which the next call redraws in order to erase
        // it.
        previewPoint = pPoint;
        g.dispose();
    }

    //--- MouseListener methods ---

    @Override
    public final void mouseClicked(MouseEvent e) {
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        int buttonNumber = e.getModifiers();

        //we only take care of the left button
        if ((buttonNumber & InputEvent.BUTTON1_MASK) == 0) {
            return;
        }

        //we check if we're the active function
        if (!group.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;
        }

        // Without a selected line there is nothing to be perpendicular to, so the press is
        // ignored.
        if (group.getSelectedLine() == null) {
            return;
        }

        // Every press acts, with no arming step; the preview is erased first so no XOR pixels
        // remain after the repaint.
        updatePreview(null);

        //perform action
        Point2D.Double componentPoint = new Point2D.Double(e.getX(), e.getY());
        // The click is mapped to system coordinates, snapped, and mapped back to component pixels,
        // so the new line is centred on the snap point.
        Coord2dDouble systemPoint = group.getDataSetEditor().getTransformManager().toSystem2D(componentPoint);
        Coordinate coord = group.getDataSetEditor().getSnapManager().findSnap(systemPoint, null);
        clickPoints[1] = group.getDataSetEditor().getTransformManager().toComponent(coord.getX(), coord.getY());
        // The first press after activation builds a true perpendicular through the snapped point
        // and clears the flag; later presses use the fallback, which follows the selected line, by
        // then the last line stored here.
        if (firstClickPending) {
            computePerpendicularEndpoints(clickPoints[0], clickPoints[1]);
            firstClickPending = false;
        } else {
            computeFallbackPerpendicularEndpoints(clickPoints[0], clickPoints[1]);
        }

        //create model line
        SPath activePath = new SPath(Constructions.COORDINATE_MODEL);
        // Create line from clickPoint 1 & 2

        Point2D.Double stPoint = group.getDataSetEditor().getTransformManager().toSystem(clickPoints[0].x, clickPoints[0].y);
        Point2D.Double thPoint = group.getDataSetEditor().getTransformManager().toSystem(clickPoints[1].x, clickPoints[1].y);
        Coordinate firstCoord = Constructions.COORDINATE_MODEL.createXY(stPoint.x, stPoint.y);
        Coordinate endLineCoord = Constructions.COORDINATE_MODEL.createXY(thPoint.x, thPoint.y);

        activePath.moveTo(firstCoord);
        activePath.lineTo(endLineCoord);

        // Keeps index 1 null outside press handling.
        clickPoints[1] = null;

        SpatialLine line = new SpatialLine(activePath);
        // If createObject returns null, the selection is unchanged, so the next fallback press
        // follows the previous line.
        SpatialInformationObject sio = group.getDataSet().createObject(201, line);
        if (sio != null) {
            Message.print("PerpendicularLineFunction", "Successfully created construction object " + sio.getObjectId());
            ObjectReference ref = group.getDataSet().getReference(201, sio);
            // Selecting the new line makes the fallback on the next press produce a line parallel
            // to it, and so still perpendicular to the line selected at activation.
            group.setSelectedLine(ref);
            I_ViewportComponent vpComp = group.getDataSetEditor().getUIManager().getViewportComponent();
            vpComp.getComponent().repaint();
        }
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
        //we check if we're the active function
        if (!group.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;
        }

        // mouseMoved draws from clickPoints[0], which actionPerformed already set. It is a
        // placeholder that the endpoint computation overwrites while a line is selected.
        if (clickPoints[0] == null) {
            clickPoints[0] = new Point2D.Double(0.0, 0.0);
        }

        // Only logs the current start point; nothing is drawn on entry.
        Message.print("PerpendicularLineFunction", "firstPointClicked : point 1 : " + clickPoints[0]);
    }

    @Override
    public final void mouseExited(MouseEvent e) {
        //we check if we're the active function
        if (!group.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;
        }

        // Erases the preview and clears the end point; firstClickPending is kept, so leaving the
        // viewport does not change which computation the next press uses.
        updatePreview(null);
        clickPoints[1] = null;
        I_ViewportComponent vpComp = group.getDataSetEditor().getUIManager().getViewportComponent();
        vpComp.getComponent().repaint();
    }

    //--- MouseMotionListener methods ---

    @Override
    public final void mouseDragged(MouseEvent e) {
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        //we check if we're the active function
        if (!group.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;
        }

        // The preview follows the raw cursor; only the press snaps.
        updatePreview(new Point2D.Double(e.getX(), e.getY()));
    }

    //--- Perpendicular functions ----

    private void computePerpendicularEndpoints(Point2D.Double clickPoint1, Point2D.Double clickPoint2) {
        // Without a selected line both points are left unchanged.
        ObjectReference ref = group.getSelectedLine();
        if (ref != null) {
            SpatialInformationObject si = group.getDataSet().getObject(ref);
            ConstructionLineUtil cl = new ConstructionLineUtil();
            // The four values are used as two x,y pairs for the selected line's ends and converted
            // to component pixels.
            double[] coord = cl.getCoordinatesLine(si);
            Point2D.Double componentPoint = group.getDataSetEditor().getTransformManager().toComponent(coord[0], coord[1]);
            Point2D.Double componentPoint2 = group.getDataSetEditor().getTransformManager().toComponent(coord[2], coord[3]);

            try {
                OLine2D line1 = OLine2D.fromXY(componentPoint.x, componentPoint.y, componentPoint2.x, componentPoint2.y);
                try {
                    // The perpendicular is taken through clickPoint2, so the segment below is
                    // centred on the cursor; clickPoint1's previous value is not used.
                    OLine2D perpendicularLine = line1.getPerpendicular(new OPoint2D(clickPoint2.getX(), clickPoint2.getY(), false));

                    OPoint2D direction = perpendicularLine.getDifference();

                    double dx = direction.getX();
                    double dy = direction.getY();
                    double increment = 175;

                    // Scales the direction so its larger component becomes +175 pixels: direction
                    // (-20, 50) has the larger y part, giving dx = -20*175/50 = -70 and dy = 175.
                    if (Math.abs(dx) > Math.abs(dy)) {
                        dx = increment;
                        dy = (dy * increment) / direction.getX();
                    } else {
                        dx = (dx * increment) / direction.getY();
                        dy = increment;
                    }

                    // No rounding here: clickPoint2 (400, 300) with offset (-70, 175) yields ends
                    // (470, 125) and (330, 475).
                    clickPoint1.x = clickPoint2.x - dx;
                    clickPoint1.y = clickPoint2.y - dy;
                    clickPoint2.x += dx;
                    clickPoint2.y += dy;
                } catch (Exception ex) {
                    // This handler covers failures in getPerpendicular and the outer one failures
                    // in building line1; in both cases the points keep their previous values.
                    Message.print("PerpendicularLineFunction", "Can't make perpendicularLine !!!!");
                }
            } catch (Exception ex) {
                Message.print("PerpendicularLineFunction", "Can't make constructionLine !!!!");
            }
        }
    }

    private void computeFallbackPerpendicularEndpoints(Point2D.Double clickPoint1, Point2D.Double clickPoint2) {
        // Same scaling as computePerpendicularEndpoints, but along the selected line itself, and
        // any exception from building the line reaches the calling handler.
        ObjectReference ref = group.getSelectedLine();
        if (ref != null) {
            SpatialInformationObject si = group.getDataSet().getObject(ref);
            ConstructionLineUtil cl = new ConstructionLineUtil();
            double[] coord = cl.getCoordinatesLine(si);
            Point2D.Double componentPoint = group.getDataSetEditor().getTransformManager().toComponent(coord[0], coord[1]);
            Point2D.Double componentPoint2 = group.getDataSetEditor().getTransformManager().toComponent(coord[2], coord[3]);

            OLine2D line1 = OLine2D.fromXY(componentPoint.x, componentPoint.y, componentPoint2.x, componentPoint2.y);

            OPoint2D direction = line1.getDifference();

            double dx = direction.getX();
            double dy = direction.getY();
            double increment = 175;

            // Direction (30, -90) has the larger y part, so dx = 30*175/(-90), about -58.3, and dy
            // = 175.
            if (Math.abs(dx) > Math.abs(dy)) {
                dx = increment;
                dy = (dy * increment) / direction.getX();
            } else {
                dx = (dx * increment) / direction.getY();
                dy = increment;
            }

            // Both ends derive from clickPoint2, so the segment is centred on the snapped or
            // cursor point and runs parallel to the selected line.
            clickPoint1.x = clickPoint2.x - dx;
            clickPoint1.y = clickPoint2.y - dy;
            clickPoint2.x += dx;
            clickPoint2.y += dy;
        }
    }
}
