/*
 * Lets the user place construction lines parallel to the currently selected line in the viewport.
 * Triggering the tool action makes this the active function, shows constructions and attaches the
 * mouse listeners once. Mouse moves then draw an XOR rubber-band preview, and a left press stores
 * a line. Both paths go through computeParallelEndpoints, which overwrites the start and end
 * points in place with a fixed-size segment centred on the cursor along the selected line's screen
 * direction. The stored line becomes the new selection, so the next line is laid parallel to it.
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
 * once attached the mouse listeners stay, so each handler first checks that this is the active
 * function.
 */
public final class ParallelVisualLineFunction extends AbstractFunction implements ToolAction.Listener, MouseListener,
        MouseMotionListener {

    private String name = "ParallelVisualLineFunction";
    private ConstructionFunctionGroup group;
    private ToolAction startAction;
    private JButton button;
    /**
     * Prevents attaching the listeners twice when the action fires again; deactivate does not
     * remove them.
     */
    private boolean listenersAdded;
    /**
     * Endpoint of the segment currently XOR-drawn on screen, already rewritten by
     * computeParallelEndpoints; null means nothing is drawn, which is how updatePreview knows
     * whether to erase.
     */
    private Point2D.Double previewPoint;
    /**
     * Index 0 is the segment start and index 1 the end; both are rewritten in place by
     * computeParallelEndpoints, and index 1 is non-null only while a press is handled.
     */
    private Point2D.Double[] clickPoints;
    /**
     * Armed by a mouse move; while false, presses are ignored, and a press or mouse exit clears it
     * again.
     */
    private boolean firstPointSet;

    public ParallelVisualLineFunction(ConstructionFunctionGroup group) {
        this.group = group;
        clickPoints = new Point2D.Double[2];

        startAction = ToolActionFactory.create("constructioneditor_line_parallel",
                "interactive.constructioneditor.cln.parallel.visual",
                "Parallel Line",
                "Create a new parallel construction line", this);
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
            if (!listenersAdded) {
                I_ViewportComponent vpComp = group.getDataSetEditor()
                        .getUIManager()
                        .getViewportComponent();
                vpComp.getComponent().addMouseListener(this);
                vpComp.getComponent().addMouseMotionListener(this);
                listenersAdded = true;
            }
        }
    }

    public final Cursor getActiveCursor() {
        return new Cursor(Cursor.CROSSHAIR_CURSOR);
    }

    public final void deactivate() {
    }

    /**
     * Returns a new Graphics for the viewport component in XOR mode against white, so drawing the
     * same segment twice restores the pixels underneath; the caller must dispose it, as
     * updatePreview does.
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
     * @param doParallelComputations If set, execute computeParallelEndpoints first.
     */
    private void drawRubberLine(Graphics2D graphic, Point2D.Double startPoint, Point2D.Double endPoint, boolean doParallelComputations) {
        graphic.setColor(group.getPreferences().getConstructionColor());
        graphic.setStroke(new BasicStroke(1f));

        if(doParallelComputations) {
            // The computation rewrites both point objects in place, so after this call the
            // caller's points hold the drawn segment rather than the raw cursor positions.
            computeParallelEndpoints(startPoint, endPoint);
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
            // No recomputation: the previous draw already rewrote stPoint and previewPoint, so
            // drawing the same segment again in XOR mode removes it exactly.
            drawRubberLine(g, stPoint, previewPoint, false);
        }

        //draw the new one (if not null)
        if (pPoint != null) {
            drawRubberLine(g, stPoint, pPoint, true);
        }

        // pPoint now holds the computed endpoint, which is what the next call must redraw in order
        // to erase it.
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

        // Without a selected line there is no direction to copy, so the press is ignored.
        if (group.getSelectedLine() == null) {
            return;
        }

        // A press acts only after a move has armed firstPointSet; it erases the preview and
        // disarms, so the next move re-arms without drawing.
        if (firstPointSet) {
            updatePreview(null);
            firstPointSet = false;

            //perform action
            Point2D.Double componentPoint = new Point2D.Double(e.getX(), e.getY());
            // The click is mapped to system coordinates, snapped, and mapped back to component
            // pixels, so the line is centred on the snap point rather than the raw cursor.
            Coord2dDouble systemPoint = group.getDataSetEditor().getTransformManager().toSystem2D(componentPoint);
            Coordinate coord = group.getDataSetEditor().getSnapManager().findSnap(systemPoint, null);
            clickPoints[1] = group.getDataSetEditor().getTransformManager().toComponent(coord);
            // clickPoints[0] serves only as output here; both points become a segment through the
            // snapped point parallel to the selected line.
            computeParallelEndpoints(clickPoints[0], clickPoints[1]);

            //create model line
            SPath activePath = new SPath(Constructions.COORDINATE_MODEL);
            // Create line from clickPoint 1 & 2

            Point2D.Double stPoint = clickPoints[0];
            Point2D.Double thPoint = clickPoints[1];

            // The segment is computed in screen pixels and converted back to system coordinates
            // for the model.
            Point2D.Double pointPointer = group.getDataSetEditor().getTransformManager().toSystem(clickPoints[0].x, clickPoints[0].y);
            Coordinate firstCoord = Constructions.COORDINATE_MODEL.createXY(pointPointer.x, pointPointer.y);

            Point2D.Double pointEndLine = group.getDataSetEditor().getTransformManager().toSystem(clickPoints[1].x, clickPoints[1].y);
            Coordinate endLineCoord = Constructions.COORDINATE_MODEL.createXY(pointEndLine.x, pointEndLine.y);

            // swap the two points to choose the drawing direction of the line
            if (stPoint.getX() > thPoint.getY()) {
                Coordinate swapedCoord = firstCoord;
                firstCoord = endLineCoord;
                endLineCoord = swapedCoord;
            }
            activePath.moveTo(firstCoord);
            activePath.lineTo(endLineCoord);

            // Keeps index 1 null outside press handling.
            clickPoints[1] = null;

            SpatialLine line = new SpatialLine(activePath);
            // If createObject returns null, nothing is selected or repainted and the previous
            // selection stays.
            SpatialInformationObject sio = group.getDataSet().createObject(201, line);
            if (sio != null) {
                Message.print("ParallelVisualLineFunction", "Successfully created construction object " + sio.getObjectId());
                ObjectReference ref = group.getDataSet().getReference(201, sio);
                // The new line becomes the reference direction for the next parallel line.
                group.setSelectedLine(ref);
                I_ViewportComponent vpComp = group.getDataSetEditor().getUIManager().getViewportComponent();
                // The repaint shows the stored line; the XOR preview was already erased at the
                // start of the press.
                vpComp.getComponent().repaint();
            }
        }

    }

    @Override
    public final void mouseReleased(MouseEvent e) {
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
    }

    @Override
    public final void mouseExited(MouseEvent e) {
        //we check if we're the active function
        if (!group.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;
        }
        // Leaving the viewport erases the preview and disarms, so after re-entering one move is
        // needed before previews or presses take effect.
        updatePreview(null);
        clickPoints[1] = null;
        firstPointSet = false;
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

        // The first move after arming only sets up the start point and the flag without drawing;
        // later moves draw previews.
        if (firstPointSet) {
            updatePreview(new Point2D.Double(e.getX(), e.getY()));
        } else {
            if (clickPoints[0] == null) {
                // Placeholder start; computeParallelEndpoints overwrites it on each preview while
                // a line is selected.
                clickPoints[0] = new Point2D.Double(0.0, 0.0);
            }

            firstPointSet = true;
        }
    }

    //--- Parallel functions ----

    private void computeParallelEndpoints(Point2D.Double clickPoint1, Point2D.Double clickPoint2) {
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
                OPoint2D direction = line1.getDifference();

                double dx = direction.getX();
                double dy = direction.getY();
                double increment = 175;

                // Scales the direction so its larger component becomes +175 pixels: direction (50,
                // 20) gives dx 175 and dy 20*175/50 = 70; direction (-50, 20) gives dx 175 and dy
                // -70, the same line reversed.
                if (Math.abs(dx) > Math.abs(dy)) {
                    dx = increment;
                    dy = (dy * increment) / direction.getX();
                } else {
                    dx = (dx * increment) / direction.getY();
                    dy = increment;
                }

                // Both ends derive from clickPoint2, so the segment is centred on it and
                // clickPoint1's previous value is discarded: clickPoint2 (400, 300) with offset
                // (175, 70) yields (225, 230) to (575, 370), rounded to whole pixels.
                clickPoint1.x = (int) Math.round(clickPoint2.x - dx);
                clickPoint1.y = (int) Math.round(clickPoint2.y - dy);
                clickPoint2.x = (int) Math.round(clickPoint2.x + dx);
                clickPoint2.y = (int) Math.round(clickPoint2.y + dy);

            } catch (Exception ex) {
                // A failure while building the line leaves both points as they were, so preview
                // and stored line then use the unadjusted points.
                Message.print("ParallelVisualLineFunction", "Can't make constructionLine !!!!");
            }
        }

    }

}
