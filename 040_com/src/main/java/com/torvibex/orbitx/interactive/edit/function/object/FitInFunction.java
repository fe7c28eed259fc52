package com.torvibex.orbitx.interactive.edit.function.object;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBox;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveVector;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Rotate and rescale according to 2 source and 2 target points.
 */
public final class FitInFunction extends AbstractFunction
        implements I_ViewportOverlay, ObjectListListener,
        ToolAction.Listener, MouseListener, MouseMotionListener  {

    /** The name of the function **/
    private String name="FitInFunction";

    /**
     * Resolved once when the class loads. It is the title of every status message this function
     * sets.
     */
    private static final String label = Settings.getLanguage(
            "interactive.function.fit.in", "Fit In");

    /** A reference to the EditFunctionContext object */
    private EditFunctionContext context;

    /** The ToolAction that starts and stops the function**/
    private ToolAction startAction;

    /** The JButton allowing to start the function when clicking on it. */
    private JButton button;

    /**************************/
    /*** Function variables ***/
    /**************************/
    private Coordinate sourcePoint1;
    private Coordinate sourcePoint2;
    private Coordinate targetPoint1;
    private Coordinate targetPoint2;
    /**
     * Endpoint of the arrow last drawn in XOR mode, so the next preview can erase it by drawing it
     * again. Null means there is nothing to erase.
     */
    private Coordinate previewPoint;

    // meaning of state value:
    // 0 = before digitizing source point 1
    // 1 = before digitizing source point 2
    // 2 = before digitizing target point 1
    // 3 = before digitizing target point 2
    private int state = 0;

    /**
     * Cached XOR graphics for preview arrows between mouse moves. It is set to null after each
     * repaint and disposed in clearState.
     */
    private Graphics2D overlayGraphics = null;
    /**
     * Keeps the mouse listeners and the overlay from being added more than once.
     */
    private boolean listening = false;

    /**
     *  Create a FitInFunction.
     *
     * @param context the context associated with the edit function
     */
    public FitInFunction(EditFunctionContext context) {
        this.context = context;
        this.state = 0; // where to start !

        startAction = ToolActionFactory.create("objecteditor_fit_in", "interactive.objecteditor.fit.in", "Fit In",
               "Do a rescale and rotation by digitizing 2 source and 2 target points", this);

        button = startAction.createButton(false, true, true);
        button.setMargin(new Insets(0, 0, 0, 0));

        // Any selection change drops the digitized points, so points taken for one selection are
        // never applied to another.
        context.getDataSetEditor().getSelectedObjects().addListener(this);
        context.getManager().getKeyboardManager().add(startAction);
    }

    /**
     * Get the ToolAction controlling the function.
     *
     * @return  the start ToolAction
     */
    
    public ToolAction getStartAction() { return startAction; }
    

     /**
     * Add the function to the GUI ToolBar
     *
     * @param  toolBar object to add the function to
     */
    
    public void addToToolBar(JToolBar toolBar) {
        startAction.addTo(toolBar);
    }


    /**
     * Returns the associated JButton
     *
     * @return toolbarObject associated with the function
     */
    
    public JButton getButton() { return button; }

    
    /** Get the unique name of this function **/
    
    public String getName() { return name; }

    
    /**
     * Get the fully qualified name of this AbstractFunction
     *
     * @return function name
     */
    
    public String getDisplayName() {
        return startAction.getLabel();
    }

     /**
     * Get the icon associated with this AbstractFunction
     *
     * @return function icon
     */
    
    public Image getDisplayIcon() {
        return getDisplayIcon(startAction);
    }

    /**
     * Change the name of this function
     *
     * @param n The new name
     */
    
    public void setName(String n) { this.name = n; }

    
    /**
     * Get the ViewportFunctionGroup containing this FitInFunction
     *
     * @return function group containing this FitInFunction
     */
    
    public ViewportFunctionGroup getGroup() { return context; }

    
    /**
     * Check whether this is a SelectFunction
     *
     * @return always false
     */
    
    public boolean isSelectFunction() { return false; }

    /**
     * Check whether this is an EditFunction
     *
     * @return always true
     */
    
    public boolean isEditFunction() { return true; }

    /**
     * @param  enabled indicates whether or not the item should respond to user events.
     */
    
    public void setEnabled(boolean enabled) {
        startAction.setEnabled(enabled);
    }


    /**
     * Get the cursor when this function is active
     *
     * @return the cursor when this function is active
     */
    
    public Cursor getActiveCursor() {
        return new Cursor(Cursor.CROSSHAIR_CURSOR);
    }


    /**
     * Called when the edit function is deactivated; clears the digitized points.
     */
    
    public void deactivate() {
        clearState();
    }

    /**************************/
    /**** Instance methods ****/
    /**************************/


    /**
     * Perform a function when triggered by a ToolAction button.
     *
     * @param action the <code>ToolAction</code> that has been activated
     */
    @Override
    
    public void actionPerformed(ToolAction action) {
        if(action == startAction) {
            context.getDataSetEditor().getFunctionManager()
                    .setActiveFunction(this);
            // Listeners stay attached after the first start. The isActive checks in the mouse
            // handlers ignore events while another function is active.
            if (!listening) {
                I_ViewportComponent component = context.getDataSetEditor()
                .getUIManager().getViewportComponent();
                component.getComponent().addMouseListener(this);
                component.getComponent().addMouseMotionListener(this);
                component.addOverlay(this);
                listening = true;
            }
        }

        context.getDataSetEditor().getUIManager().setMessage(label,
                Settings.getLanguage("interactive.fit.in.digitize.source.point1"));
        // Every action restarts digitizing at source point 1. Points already stored are not
        // cleared here.
        state = 0;
        
        context.setDefaultMouseClick(false);
        
    } // actionPerformed

    /**
     * Invoked when the mouse button has been clicked (pressed
     * and released) on a component.
     */
    @Override
    
    public void mouseClicked(MouseEvent e) {
        // do nothing
    }

    /**
     * Invoked when the mouse enters a component.
     */
    @Override
    
    public void mouseEntered(MouseEvent e) {
        // do nothing
    }

    /**
     * Invoked when the mouse exits a component.
     */
    @Override
    
    public void mouseExited(MouseEvent e) {
        // do nothing
    }

    /**
     * Invoked when a mouse button has been released on a component.
     */
    @Override
    
    public void mouseReleased(MouseEvent e) {
        // do nothing
    }

    /**
     * Invoked when a mouse button has been pressed on a component.
     */
    @Override
    
    public void mousePressed(MouseEvent e) {
        Coordinate coordinate;

        // Only presses with the left button down digitize a point.
        if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) == 0) {
            return;
        }

        if (!isActive()) {
            return;
        }

        Coord2dDouble position = context.getDataSetEditor().getTransformManager()
                .toSystem2D(new Point2D.Double(e.getX(), e.getY()));

        // Clicks store the coordinate the snap manager returns, while the preview in mouseMoved
        // uses the raw cursor position.
        coordinate = context.getDataSetEditor().getSnapManager().findSnap(
                position, null);
        if (state == 0) {
            //Digitized source point 1
            Message.print("FitInFunction", "Digitized source point 1");
            this.sourcePoint1 = coordinate;
            context.getDataSetEditor().getUIManager().setMessage(label,
                    Settings.getLanguage("interactive.fit.in.digitize.source.point2"));
            // The next click is target point 1, hence state 2 rather than 1.
            state = 2;
            
            context.getDataSetEditor().getUIManager().getViewportComponent().
            getComponent().repaint();
            
        } else if (state == 2) {
            // Digitized target point 1
            Message.print("FitInFunction", "Digitized target point 1");
            this.targetPoint1 = coordinate;
            context.getDataSetEditor().getUIManager().setMessage(label,
                    Settings.getLanguage("interactive.fit.in.digitize.target.point2"));
            // The source 1 to target 1 arrow is now drawn by the overlay on repaint. Clearing
            // previewPoint keeps the next preview from XOR-drawing over a stale endpoint.
            previewPoint = null;
            // The next click is source point 2.
            state = 1;
            context.getDataSetEditor().getUIManager().getViewportComponent().
            getComponent().repaint();
        } else if (state == 1) {
            // Digitized source point 2
            Message.print("FitInFunction", "Digitized source point 2");
            this.sourcePoint2 = coordinate;
            context.getDataSetEditor().getUIManager().setMessage(label,
                    Settings.getLanguage("interactive.fit.in.digitize.target.point1"));
            state = 3;
            context.getDataSetEditor().getUIManager().getViewportComponent().
            getComponent().repaint();
        } else if (state == 3) {
            Message.print("FitInFunction", "Digitized target point 2");
            targetPoint2 = coordinate;
            // Determine transformation
            AffineTransform trans;
            // First check validity
            if (sourcePoint1.isEqual2D(sourcePoint2) ||
                    targetPoint1.isEqual2D(targetPoint2)) {
                trans = null;
            } else {
                // Determine rotation angle
                double angle = Math.atan2(
                        sourcePoint2.getY() - sourcePoint1.getY(),
                        sourcePoint2.getX() - sourcePoint1.getX()) -
                        Math.atan2(targetPoint2.getY() - targetPoint1.getY(),
                        targetPoint2.getX() - targetPoint1.getX());
                // Determine scale factor
                double sourceDistance = CoordinateUtils.distance2D(
                        sourcePoint1, sourcePoint2);
                double targetDistance = CoordinateUtils.distance2D(
                        targetPoint1, targetPoint2);
                // Uniform scale. For example, source points 10 apart and target points 25 apart
                // give 2.5.
                double scale = targetDistance / sourceDistance;
                // Build the transform in component coordinates
                Point2D.Double p1 = context.getDataSetEditor()
                        .getTransformManager().toComponent(sourcePoint1);
                Point2D.Double q1 = context.getDataSetEditor()
                        .getTransformManager().toComponent(targetPoint1);
                // AffineTransform applies these steps to a point last to first: move source point
                // 1 to the origin, scale, rotate, then move to target point 1. Source point 1
                // therefore lands exactly on target point 1 in component pixels.
                trans = new AffineTransform ();
                trans.translate(q1.getX(), q1.getY());
                trans.rotate(angle);
                trans.scale(scale, scale);
                trans.translate(-p1.getX(), -p1.getY());
            }

            if (trans != null) {
                // Transform all objects
                MoveVector tv1 = new MoveVector(
                        sourcePoint1, targetPoint1);
                MoveVector tv2 = new MoveVector(
                        sourcePoint2, targetPoint2);

                // Both digitized source-to-target pairs go with the transform to the handle box
                // object.
                MoveVector[] vectors = {tv1, tv2};
                HandleBox handleBox = context.getHandleBoxManager()
                        .getHandleBox();
                handleBox.getObject().transform(trans, vectors);

                context.getHandleBoxManager().resetHandleBoxes();
                context.getDataSetEditor().getUIManager().
                        getViewportComponent().getComponent().repaint();

                // Points are cleared only after a transform was applied. With a coincident pair
                // they are kept.
                clearState();
            }
            context.getDataSetEditor().getUIManager().setMessage(label,
                Settings.getLanguage("interactive.fit.in.digitize.source.point1"));
            state = 0;
            previewPoint = null;
            context.getDataSetEditor().getUIManager().getViewportComponent().
            getComponent().repaint();
        }
    }

    /**
     * Invoked when a mouse button is pressed on a component and then
     * dragged.
     */
    @Override
    
    public void mouseDragged(MouseEvent e) {
    }

    /**
     * Invoked when the mouse has been moved on a component
     * (with no buttons down).
     */
    @Override
    
    public void mouseMoved(MouseEvent e) {
        Coordinate coordinate;

        if (!isActive()) {
            return;
        }

        // The preview uses the unsnapped position, so the arrow can end slightly off the point a
        // click would store.
        coordinate = context.getDataSetEditor().getTransformManager()
                .toSystem2D(new Point2D.Double(e.getX(), e.getY()));

        // While a pair has its source but not its target, an arrow follows the cursor from that
        // source point.
        if (sourcePoint2 != null && targetPoint2 == null) {
            drawPreviewLine(sourcePoint2, coordinate);
        }

        if (sourcePoint1 != null && targetPoint1 == null) {
            drawPreviewLine(sourcePoint1, coordinate);
        }
    }

    /**
     * Called when the selection has changed; clears the digitized points.
     *
     * @param list an <code>ObjectList</code> value
     */
    @Override
    
    public void changedObjects(ObjectList list) {
        clearState();
    }

    /** Called when the active object has changed
     *
     * @param list an <code>ObjectList</code> value
     */
    @Override
    
    public void changedActiveObject(ObjectList list) {
    }

    /**
     * Check whether this is the active function
     *
     * @return true if this is the active function
     */
    private boolean isActive() {
        boolean res;
        res = context.getDataSetEditor().getUIManager()
                .hasActiveModifier(this);
        return res;
    }

    /**
     * Creates a Graphics2D object for painting on the component with XOR mode.
     *
     * @return Graphics2D
     */
    private Graphics2D createXorGraphics() {
        Graphics2D g;
        I_ViewportComponent component = context.getDataSetEditor()
                .getUIManager().getViewportComponent();
        // getGraphics paints straight onto the component outside the paint cycle. With XOR against
        // white, drawing the same arrow twice restores the pixels, which is how previews are
        // erased.
        g = (Graphics2D) component.getComponent().getGraphics();
        g.setXORMode(Color.WHITE);
        return g;
    }


    private static void drawArrow(Point2D.Double p1,
                                    Point2D.Double p2,
                                    Graphics2D g) {
        g.setColor(Color.green);
        g.setStroke(new BasicStroke(0.5f));
        g.drawLine((int) Math.round(p1.x),(int)  Math.round(p1.y),
                        (int) Math.round(p2.x),(int) Math.round(p2.y));

        OPoint2D point, point2;
        point = new OPoint2D(p1.getX(), p1.getY(), false);
        point2 = new OPoint2D(p2.getX(), p2.getY(), false);
        // A zero-length arrow gets no head, since it has no direction.
        if (!point2.isEqual(point)) {
            OLine2D line2D = new OLine2D(point, point2, false);
            double a = line2D.getAngle(); // angle in radians
            double pi3 = Math.PI/3;
            // Two head strokes, each 10 pixels long and offset by π/3 in angle, end at the tip p2.
            double xh = p2.x + 10 * Math.sin(a - pi3);
            double yh = p2.y + 10 * -Math.cos(a - pi3);
            g.drawLine((int)
                           Math.round(xh),(int)  Math.round(yh),
                        (int) Math.round(p2.x),(int)  Math.round(p2.y));
            xh = p2.x - 10 * Math.sin(a + pi3);
            yh = p2.y - 10 * -Math.cos(a + pi3);
            g.drawLine((int)
                           Math.round(xh),(int)  Math.round(yh),
                        (int) Math.round(p2.x),(int)  Math.round(p2.y));
        }
    }

    /**
     * Draw the preview line between two coordinates.
     *
     * @param c1 Point 1 in source coordinates
     * @param c2 Point 2 in source coordinates
     */
    private void drawPreviewLine(Coordinate c1, Coordinate c2) {
        if (overlayGraphics == null) {
            overlayGraphics = createXorGraphics();
        }
        Point2D.Double p1 = context.getDataSetEditor().getTransformManager()
                .toComponent(c1);

        // Erasing relies on c1 being the same start point as when previewPoint was drawn.
        if (previewPoint != null) {
            // First erase previous line
            Point2D.Double p2 = context.getDataSetEditor()
                    .getTransformManager().toComponent(previewPoint);

            drawArrow(p1, p2, overlayGraphics);
        }
        if (c2 != null) {
            // Draw preview line segment
            Point2D.Double p2 = context.getDataSetEditor()
                    .getTransformManager().toComponent(c2);
            drawArrow(p1, p2, overlayGraphics);
            previewPoint = c2;
        }
    }

    /**
     * Render the overlay on a viewport: draws the arrow from source point 1
     * to target point 1 when both have been digitized.
     *
     * @param g          Graphics2D graphics
     * @param viewDef    ViewDefinition
     * @param renderMap  render map
     */
    @Override
    
    public void renderViewportOverlay(Graphics2D g,
                                      ViewDefinition viewDef,
                                      TreeMap renderMap) {
        // A fresh repaint holds no old arrow, so nothing is erased, and the arrow is drawn with
        // the paint graphics g.
        previewPoint = null;
        if (sourcePoint1 != null && targetPoint1 != null) {
            overlayGraphics = g;
            drawPreviewLine(sourcePoint1, targetPoint1);
            // Reset after drawing so the next mouse move neither erases this arrow nor reuses g.
            // It creates its own XOR graphics instead.
            previewPoint = null;
            overlayGraphics = null;
        }
    }

    /**
     * Reset the digitized points, so the next click is source point 1, and release the overlay
     * graphics.
     */
    private void clearState() {
        state = 0;
        sourcePoint1 = null;
        targetPoint1 = null;
        sourcePoint2 = null;
        targetPoint2 = null;
        previewPoint = null;
        // Outside a repaint, overlayGraphics can only come from createXorGraphics, so the paint
        // graphics is never disposed here.
        if (overlayGraphics != null) {
            overlayGraphics.dispose();
        }
        overlayGraphics = null;
    }


}
