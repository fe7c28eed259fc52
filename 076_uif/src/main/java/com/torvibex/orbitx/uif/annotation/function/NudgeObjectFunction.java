package com.torvibex.orbitx.uif.annotation.function;

import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.uif.dataseteditor.handles.UsesHandleBoxes;
import com.torvibex.orbitx.uif.util.JPickBox2;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorFactory;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * A function for nudging annotation objects.
 */
public final class NudgeObjectFunction extends AbstractFunction
        implements UsesHandleBoxes,
        ToolAction.Listener, ActionListener, MouseListener {
    /**
     * Kept separate from the display name, which getDisplayName returns unchanged.
     */
    public static final String NAME = "Nudge Annotation Object";

    private AnnotationFunctionContext functionContext;
    private ToolAction nudgeLeftAction;
    private ToolAction nudgeRightAction;
    private ToolAction nudgeUpAction;
    private ToolAction nudgeDownAction;
    private Cursor activeCursor;

    /**
     * Holds the four nudge buttons in the order left, right, up, down.
     */
    private JPickBox2 nudgeComponent;

    public NudgeObjectFunction(AnnotationFunctionContext functionContext) {
        this.functionContext = functionContext;

        nudgeLeftAction = ToolActionFactory.create("annotationeditor_nudge_object_left",
                "uif.annotationeditor.nudge.left",
                "Nudge left", "Nudge an annotation object to the left", this);
        // The buttons are only reachable through nudgeComponent, so they are not kept as fields.
        JButton nudgeLeftButton = nudgeLeftAction.createButton(false, true, true);

        nudgeRightAction = ToolActionFactory.create("annotationeditor_nudge_object_right",
                "uif.annotationeditor.nudge.right",
                "Nudge right", "Nudge an annotation object to the right", this);
        JButton nudgeRightButton = nudgeRightAction.createButton(false, true, true);

        nudgeUpAction = ToolActionFactory.create("annotationeditor_nudge_object_up",
                "uif.annotationeditor.nudge.up",
                "Nudge up", "Nudge an annotation object up", this);
        JButton nudgeUpButton = nudgeUpAction.createButton(false, true, true);

        nudgeDownAction = ToolActionFactory.create("annotationeditor_nudge_object_down",
                "uif.annotationeditor.nudge.down",
                "Nudge down", "Nudge an annotation object down", this);
        JButton nudgeDownButton = nudgeDownAction.createButton(false, true, true);

        activeCursor = CursorFactory.create("uif.annotationcursor");

        nudgeComponent = new JPickBox2();
        nudgeComponent.addItem(nudgeLeftButton);
        nudgeComponent.addItem(nudgeRightButton);
        nudgeComponent.addItem(nudgeUpButton);
        nudgeComponent.addItem(nudgeDownButton);
    }


    /**
     * Gets the left-nudge action.
     *
     * @return the left-nudge action
     */
    public final ToolAction getNudgeLeftAction() {
        return nudgeLeftAction;
    }


    /**
     * Gets the right-nudge action.
     *
     * @return the right-nudge action
     */
    public final ToolAction getNudgeRightAction() {
        return nudgeRightAction;
    }


    /**
     * Gets the up-nudge action.
     *
     * @return the up-nudge action
     */
    public final ToolAction getNudgeUpAction() {
        return nudgeUpAction;
    }


    /**
     * Gets the down-nudge action.
     *
     * @return the down-nudge action
     */
    public final ToolAction getNudgeDownAction() {
        return nudgeDownAction;
    }


    /**
     * Gets the annotation-function context used within this function.
     *
     * @return the function context used within this function
     */
    public final AnnotationFunctionContext getAnnotationFunctions() {
        return functionContext;
    }


    /**
     * Returns the nudge component that has the nudge buttons.
     *
     * @return the nudge component that has the nudge buttons
     */
    public final JPickBox2 getNudgeComponent() {
        return nudgeComponent;
    }


    /**
     * Adds the nudge tools' components to the given tool bar.
     *
     * @param toolBar the tool bar
     */
    public final void addTo(JToolBar toolBar) {
        toolBar.add(nudgeComponent);
    }


    /**
     * Adds the nudge tools' components to the given panel.
     *
     * @param panel the panel
     */
    public final void addTo(JPanel panel) {
        panel.add(nudgeComponent);
    }


    /**
     * Gets the left nudge action.
     *
     * @return the left nudge action
     */
    public final ToolAction getNudgeLeft() {
        // Returns the same action as getNudgeLeftAction. The other getNudge methods likewise
        // mirror their getNudge...Action getters.
        return nudgeLeftAction;
    }


    /**
     * Gets the right nudge action.
     *
     * @return the right nudge action
     */
    public final ToolAction getNudgeRight() {
        return nudgeRightAction;
    }


    /**
     * Gets the up nudge action.
     *
     * @return the up nudge action
     */
    public final ToolAction getNudgeUp() {
        return nudgeUpAction;
    }


    /**
     * Gets the down nudge action.
     *
     * @return the down nudge action
     */
    public final ToolAction getNudgeDown() {
        return nudgeDownAction;
    }


    @Override
    public final String getName() {
        return NAME;
    }

    @Override
    public final String getDisplayName() {
        return getName();
    }

    @Override
    public final Image getDisplayIcon() {
        // The left-nudge icon stands for the whole function.
        return getDisplayIcon(nudgeLeftAction);
    }

    @Override
    public final ViewportFunctionGroup getGroup() {
        return functionContext;
    }


    public final boolean isSelectFunction() {
        return false;
    }

    public final boolean isEditFunction() {
        return true;
    }


    @Override
    public final void setEnabled(boolean t) {
        // The component is disabled along with the actions, so its buttons grey out together.
        nudgeLeftAction.setEnabled(t);
        nudgeRightAction.setEnabled(t);
        nudgeUpAction.setEnabled(t);
        nudgeDownAction.setEnabled(t);
        nudgeComponent.setEnabled(t);
    }


    @Override
    public final void actionPerformed(ActionEvent e) {
        // A plain Swing action makes this the active function and clears handle boxes from the
        // previous function. It is separate from the ToolAction overload, which moves the
        // selection.
        functionContext.getManager().setActiveFunction(this);
        functionContext.getHandleBoxManager().resetHandleBoxes();
        I_ViewportComponent c = functionContext.getManager().getViewportComponent();
        c.getComponent().repaint();
    }


    @Override
    public final Cursor getActiveCursor() {
        return activeCursor;
    }


    /**
     * Returns a square centred on the screen point with half-width size pixels, in system units.
     * For example, size 5 at 2 system units per pixel gives a 20 by 20 box. Returns null when the
     * point cannot be transformed.
     */
    private SpatialBounds boundsAround(int x, int y, int size) {
        Point2D.Double p = functionContext.getManager().getTransformManager().toSystem(x, y);
        if (p == null)
            return null;
        else {
            double s = functionContext.getManager().getTransformManager().toSystemSize(size);
            return SpatialBounds.fromXY(p.x - s, p.y - s, p.x + s, p.y + s);
        }
    }


    /**
     * Called when someone clicks in the viewport.  Finds the annotations
     * around the clicked point, widening the search if nothing is hit, and
     * makes the first one found the selected object; otherwise the selection
     * is cleared.
     *
     * @param x the x-coordinate in screen space
     * @param y the y-coordinate in screen space
     */
    public final void clicked(int x, int y) {
        // A 1-pixel box is tried first and widened to 5 pixels only when it hits nothing. If the
        // point cannot be transformed, refs stays null and the selection is cleared.
        SpatialBounds b1 = boundsAround(x, y, 1);
        ObjectReference[] refs = null;
        if (b1 != null) {
            refs = functionContext.getRenderer().findObjects(b1);
            if (refs.length == 0) {
                SpatialBounds b2 = boundsAround(x, y, 5);
                refs = functionContext.getRenderer().findObjects(b2);
            }
        }

        if (refs != null && refs.length > 0) {
            // Only the first object found is selected.
            Message.print(getClass().getSimpleName(), "Setting the selected object to " + refs[0]);
            SpatialInformationObject object = functionContext.getCurrentDataSet().getObject(refs[0]);
            functionContext.setSelectedObject(object);
        } else {
            Message.print(getClass().getSimpleName(), "Clearing the selected object");
            functionContext.clearSelectedObject();
        }

        I_ViewportComponent c = functionContext.getManager().getViewportComponent();
        c.getComponent().repaint();
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
    }

    @Override
    public final void mouseExited(MouseEvent e) {
    }

    @Override
    public final void mousePressed(MouseEvent e) {
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        // Clicks are ignored unless this is the active function.
        if (functionContext.getManager().getActiveFunction() != this)
            return;

        clicked(e.getX(), e.getY());
    }


    @Override
    public final void deactivate() {
    }

    public final boolean addToContextMenu(JPopupMenu menu) {
        return false;
    }


    public final void actionPerformed(ToolAction action) {
        // Without a selection, nothing moves and only a message is printed.
        if (functionContext.getSelectedObject() == null) {
            Message.print(getClass().getSimpleName(), "No selected object.");
            return;
        }

        // Each nudge moves by one unit. Up is negative y and down is positive y. An action
        // matching none of the four moves nothing.
        if (action == nudgeLeftAction) {
            functionContext.getSelectedObject().moveByOffset(-1.0, 0.0, null);
        } else if (action == nudgeRightAction) {
            functionContext.getSelectedObject().moveByOffset(1.0, 0.0, null);
        } else if (action == nudgeUpAction) {
            functionContext.getSelectedObject().moveByOffset(0.0, -1.0, null);
        } else if (action == nudgeDownAction) {
            functionContext.getSelectedObject().moveByOffset(0.0, 1.0, null);
        }

        // The viewport repaints after every nudge action that finds a selection, even when nothing
        // moved.
        I_ViewportComponent c = functionContext.getManager().getViewportComponent();
        c.getComponent().repaint();
    }
}
