/*
 * Rotates the selected annotation objects, either freely or in fixed steps. The start action makes
 * this the active function and puts the handle box manager into "RotateMode", leaving hits on
 * handles to the handle box. The left, right and reset actions act at once through rotateObjects.
 * That method turns each selected object around the centre of the current handle box, by a quarter
 * turn or by minus the object's own rotation. While this function is active, presses that hit no
 * handle can be passed to the select function, depending on allowSelection and the manager's
 * outside handler.
 */
package com.torvibex.orbitx.uif.annotation.function;

import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbitx.uif.annotation.Annotations;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBoxManager;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleEvent;
import com.torvibex.orbitx.uif.dataseteditor.handles.UsesHandleBoxes;
import com.torvibex.orbitx.uif.util.JPickBox2;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorFactory;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public final class RotateObjectFunction extends AbstractFunction implements HandleBoxManager.Listener,
        UsesHandleBoxes, ToolAction.Listener {

    public static final String NAME = "Rotate Annotation Object";
    private AnnotationFunctionContext annotationFunctions;
    /**
     * Set to true in the constructor, so clicks that hit no handle are passed to selection unless
     * a caller turns this off.
     */
    private boolean allowSelection;
    private ToolAction startAction;
    private ToolAction clearAction;
    private ToolAction rotateRightAction;
    private ToolAction rotateLeftAction;
    private JButton rotateButton;
    private JButton rotateRightButton;
    private JButton rotateLeftButton;
    private JButton resetButton;
    private JPickBox2 rotateComponent;
    private Cursor activeCursor;

    public RotateObjectFunction(AnnotationFunctionContext annotationFunctions) {
        this.annotationFunctions = annotationFunctions;

        startAction = ToolActionFactory.create("free_rotate",
                "uif.annotationeditor.rotate", "Rotate", "Free Rotate", this);
        rotateButton = startAction.createButton(false, true, true);

        rotateRightAction = ToolActionFactory.create("rotate_right",
                "uif.annotationeditor.rotate.right", "Rotate Right", "Rotate an annotation object "
                + "clockwise 90 degrees", this);
        rotateRightButton = rotateRightAction.createButton(false, true, true);

        rotateLeftAction = ToolActionFactory.create("rotate_left",
                "uif.annotationeditor.rotate.left", "Rotate Left", "Rotate an annotation object "
                + "counterclockwise 90 degrees", this);
        rotateLeftButton = rotateLeftAction.createButton(false, true, true);

        // The free, right and left rotate buttons are grouped into one JPickBox2, which addTo
        // places in a toolbar or panel; the reset button is kept outside it.
        rotateComponent = new JPickBox2();
        rotateComponent.addItem(rotateButton);
        rotateComponent.addItem(rotateRightButton);
        rotateComponent.addItem(rotateLeftButton);

        clearAction = ToolActionFactory.create("annotationeditor_reset_rotate",
                "uif.annotationeditor.rotate.reset", "Rotate Reset", "Reset the rotation of an "
                + "annotation object", this);
        // Built with the no-argument createButton, unlike the three rotate buttons, and only
        // reachable through getResetButton.
        resetButton = clearAction.createButton();

        activeCursor = CursorFactory.create("uif.annotationcursor");

        // Registration is what delivers viewport presses to pressed.
        this.annotationFunctions.getHandleBoxManager().addListener(this);

        allowSelection = true;
    }

    public ToolAction getStartAction() {
        return startAction;
    }

    public ToolAction getClearAction() {
        return clearAction;
    }

    public ToolAction getRotateLeftAction() {
        return rotateLeftAction;
    }

    public ToolAction getRotateRightAction() {
        return rotateRightAction;
    }

    /**
     * Returns the AllowSelection property (controls whether a click that hits
     * no handle is passed on to the select function)
     * @return the AllowSelection property
     */
    public boolean getAllowSelection() {
        return allowSelection;
    }

    /**
     * Sets the AllowSelection property. If this is set to true, a click that hits
     * no handle while this function is active is passed on to the select function,
     * so another selection can be made. If AllowSelection is set to false, such
     * clicks are ignored.
     * The default value is true
     * @param allow the value of AllowSelection
     */
    public void setAllowSelection(boolean allow) {
        allowSelection = allow;
    }

    public AnnotationFunctionContext getAnnotationFunctions() {
        return annotationFunctions;
    }

    public JComponent getRotateComponent() {
        return rotateComponent;
    }

    public void addTo(JToolBar toolbar) {
        toolbar.add(rotateComponent);
    }

    public void addTo(JPanel panel) {
        panel.add(rotateComponent);
    }

    public JButton getRotateButton() {
        return rotateButton;
    }

    public JButton getRotateLeftButton() {
        return rotateLeftButton;
    }

    public JButton getRotateRightButton() {
        return rotateRightButton;
    }

    public JButton getResetButton() {
        return resetButton;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDisplayName() {
        return getName();
    }

    @Override
    public Image getDisplayIcon() {
        return getDisplayIcon(startAction);
    }

    @Override
    public ViewportFunctionGroup getGroup() {
        return annotationFunctions;
    }

    public boolean isSelectFunction() {
        return false;
    }

    public boolean isEditFunction() {
        return true;
    }

    @Override
    public void setEnabled(boolean enable) {
        startAction.setEnabled(enable);
        rotateLeftAction.setEnabled(enable);
        rotateRightAction.setEnabled(enable);
        clearAction.setEnabled(enable);
        // The shared rotate component is enabled with the actions, so the grouped buttons follow
        // the same state.
        rotateComponent.setEnabled(enable);
    }

    public void actionPerformed(ToolAction a) {
        SelectedAnnotation selection;

        selection = annotationFunctions.getSelectedObject();
        // Without a selection every action is ignored, including starting free rotation.
        if (selection == null) {
            return;
        }

        if (a == startAction) { //starts free rotation
            annotationFunctions.getManager().setActiveFunction(this);
            annotationFunctions.getHandleBoxManager().setMode("RotateMode");
            annotationFunctions.getManager().getViewportComponent().getComponent().repaint();
        } else {
            if (a == rotateLeftAction) { //rotates left
               // Left passes +PI/2 (about 1.5708 rad) and right passes -PI/2, so per the action
               // descriptions a positive angle is counterclockwise.
               rotateObjects(selection, Math.PI / 2, false);
            } else if (a == rotateRightAction) { //rotates right
               rotateObjects(selection, -Math.PI / 2, false); 
            } else if (a == clearAction) { //removes the rotation
                // The angle is unused when reset is true; rotateObjects derives each object's
                // angle from its current rotation instead.
                rotateObjects(selection, 0, true);
            }
        }
    }

    @Override
    public Cursor getActiveCursor() {
        return activeCursor;
    }

    @Override
    public void deactivate() {
    }

    public boolean addToContextMenu(JPopupMenu contextMenu) {
        return false;
    }

    @Override
    public void pressed(int x, int y, boolean controlDown, boolean shiftDown, boolean altDown,
            HandleEvent[] handles) {
        // The checks run in order: not the active function, a handle was hit, selection
        // disallowed, an outside handler present. Only a press that passes all four reaches the
        // select function, along with its modifier keys.
        if (annotationFunctions.getManager().getActiveFunction() != this) {
            return;
        }
        if (handles != null) {
            // a handle was hit; the handle box takes care of it
            return;
        }

        if (!allowSelection) {
            return;
        }

        // An outside handler on the handle box manager takes priority over the select function for
        // clicks that miss the handles.
        if (annotationFunctions.getHandleBoxManager().getOutsideHandler() != null) {
            return;
        }

        // otherwise, pass the click on to the select function
        annotationFunctions.getSelectFunction().clicked(x, y, controlDown, shiftDown, altDown);
    }
    
    /**
     * The pivot is computed once, before any object turns, so every selected object rotates around
     * the same point and the group turns as a whole. For a handle box from (0,0) to (10,4), each
     * object rotates about (5,2).
     */
    private void rotateObjects(SelectedAnnotation selection, double angle, boolean reset){
        Rectangle2D.Double handleBounds;
        Point2D.Double boxCenter;
        handleBounds = annotationFunctions.getHandleBoxManager().getHandleBox().getBox();

        boxCenter = new Point2D.Double(handleBounds.getCenterX(), handleBounds.getCenterY());
        SpatialInformationObject[] objects = selection.getObjects();
        for(int i=0; i<objects.length; i++){
            if(reset){
                // Reset rotates each object by the negative of its own current rotation: an object
                // at 0.3 rad turns by -0.3 rad back to 0. Because the turn is about the shared box
                // centre, an object not centred there also moves.
                double prevRotation = Annotations.getRotation(objects[i]);
                SelectedAnnotation.rotate(annotationFunctions, objects[i], boxCenter, -prevRotation);
            }else{
                SelectedAnnotation.rotate(annotationFunctions, objects[i], boxCenter, angle);
            }
        }
        // After rotating, the data set is flagged as changed, the handle boxes are rebuilt around
        // the rotated objects, and the viewport repaints.
        annotationFunctions.getCurrentDataSet().setHasChanged(true);

        annotationFunctions.getHandleBoxManager().resetHandleBoxes();

        annotationFunctions.getManager().getViewportComponent().getComponent().repaint();
    }
}
