package com.torvibex.orbitx.interactive.edit.function.point;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.SegmentLine;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionGroup;
import com.torvibex.orbitx.interactive.edit.function.SelectedObjectsGroup;
import com.torvibex.orbitx.interactive.support.point.HandlesOnPointsMaker;
import com.torvibex.orbitx.interactive.support.point.add.AddPoint;
import com.torvibex.orbitx.interactive.support.point.add.I_AddPoint;
import com.torvibex.orbitx.interactive.util.EventsConverter;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.handles.Handle;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBox;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleGroup;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.UsesHandleBoxes;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.AddHandleOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveVector;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.dataseteditor.util.InputCursorEvent;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

/**
 * Edit function for adding points. If the active object has a point model, a press adds a part
 * through AddPartFunction. Otherwise points are inserted into paths through the handle boxes built
 * in createHandleBox.
 */
public final class AddPointFunction extends AbstractFunction implements SelectedObjectsGroup.Behavior, I_AddPoint, UsesHandleBoxes,
        ObjectListListener, ToolAction.Listener, MouseListener {
    /**Function name*/
    private String functionName = "AddPointFunction";
    /**Indicates that the state is none*/
    public final static int ACTION_NONE = 0;
    /**Indicates that the state is adding to a point object*/
    public final static int ACTION_ADD_POINT_TO_POINT = 1;
    /**Indicates that the state is adding a point to a path*/
    public final static int ACTION_ADD_POINT_TO_PATH = 2;

    private EditFunctionContext context;
    private ToolAction startAction;
    private AbstractButton button;
    /**
     * Guards the mouse and selection listener registration in actionPerformed so it happens once
     * per instance.
     */
    private boolean listening;
    private AddPoint pointAdder;
    private int state;
    private AddPartFunction partFunction;
    /**
     * Snapshot of the selection, compared in changedObjects to tell a real selection change from a
     * repeated notice.
     */
    private ObjectReference[] selectedReferences;


    public AddPointFunction(EditFunctionContext context) {
        this.context = context;
        state = ACTION_NONE;
        //Create the start action
        startAction = ToolActionFactory.create("pointeditor_add_point", "interactive.pointeditor.add.point", "Add Point", "Add a point", this);
        button = startAction.createButton(false, true, true);
        button.setMargin(new Insets(0, 0, 0, 0));
        this.context.getManager().getKeyboardManager().add(startAction);
    }

    public ToolAction getStartAction() {
        return startAction;
    }

    public void addToToolBar(JToolBar toolBar) {
        startAction.addTo(toolBar);
    }

    public AbstractButton getButton() {
        return button;
    }

    /**
     * Return the name of the function
     *
     * @return the name of the function
     */
    @Override
    public String getName() {
        return functionName;
    }

    public String getDisplayName() {
        return startAction.getLabel();
    }

    public Image getDisplayIcon() {
        return getDisplayIcon(startAction);
    }

    /**
     * Set the name of the function
     *
     * @param name the name of the function
     */
    public void setName(String name) {
        functionName = name;
    }

    @Override
    public ViewportFunctionGroup getGroup() {
        return context;
    }

    /**
     * Check if function is a selection function
     *
     * @return True if function is a selection function, else false
     */
    public boolean isSelectFunction() {
        return false;
    }

    /**
     * Check if function is an edit function
     *
     * @return True if function is an edit function, else false
     */
    public boolean isEditFunction() {
        return true;
    }

    @Override
    public void setEnabled(boolean enable) {
        startAction.setEnabled(enable);
    }

    /**
     * Get the cursor of the function
     *
     * @return the cursor of the function
     */
    public Cursor getActiveCursor() {
        // Point models use the edit cursor; path models and an empty selection use the select
        // cursor.
        int actionType = getActionType();
        if (actionType == ACTION_ADD_POINT_TO_POINT) {
            return context.getEditCursor();
        } else {
            return context.getSelectCursor();
        }
    }

    /**
     * Deactivate the function
     */
    public void deactivate() {
        context.getHandleBoxManager().resetHandleBoxes();
    }

    /**
     * Call it when the start action is called
     *
     * @param action ToolAction
     */
    public void actionPerformed(ToolAction action) {
        // Listeners are registered only when the start action fires. The selection snapshot, mouse
        // mode and handle box mode are refreshed for any action.
        if (action == startAction) {
            context.getDataSetEditor().getFunctionManager().setActiveFunction(this);
            if (!listening) {
                I_ViewportComponent component = context.getDataSetEditor().getUIManager().getViewportComponent();
                component.getComponent().addMouseListener(this);
                context.getDataSetEditor().getSelectedObjects().addListener(this);
                listening = true;
            }
        }
        ObjectList list = context.getDataSetEditor().getSelectedObjects();
        if (list != null) {
            selectedReferences = list.listReferences();
        }
        updateMouseMode();
        context.getHandleBoxManager().setMode(this);
    }

    /**
     * Called when the mouse button is clicked
     *
     * @param e MouseEvent
     */
    @Override
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Called when the mouse cursor enter inside the component
     *
     * @param e MouseEvent
     */
    @Override
    public void mouseEntered(MouseEvent e) {
    }

    /**
     * Called when the mouse cursor exit from the component
     *
     * @param e MouseEvent
     */
    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Called when the mouse button is pressed
     *
     * @param e MouseEvent
     */
    @Override
    public void mousePressed(MouseEvent e) {
		// The listener stays on the viewport component, so presses are ignored unless this
		// function is the active modifier.
		if(!context.getDataSetEditor().getUIManager().hasActiveModifier(this)){
			return;
		}
        if (state == ACTION_ADD_POINT_TO_POINT) {
            if (partFunction != null) {
                if (!partFunction.isPartBusyToAdd()) {
                    state = 10;
                }
            }
        }
        int actionType = getActionType();
        if (actionType == ACTION_ADD_POINT_TO_POINT) {
            // Created on the first press on a point object and then reused, so its busy flag
            // carries over between presses.
            if (partFunction == null) {
                partFunction = new AddPartFunction(context, this);
            }
            InputCursorEvent event = EventsConverter.createInputCursorEvent(e, context.getDataSetEditor().getTransformManager());
            // Handled completely by AddPartFunction; the returned status is not used here.
            partFunction.mousePressed(event);
            return;
        } else if (actionType == ACTION_ADD_POINT_TO_PATH) {
            // Same setting that updateMouseMode gives path objects.
            context.setDefaultMouseClick(true);
        }
    }

    /**
     * Called when the mouse button is released
     *
     * @param e MouseEvent
     */
    @Override
    public void mouseReleased(MouseEvent e) {
    }

    //------------------------------------------------------------------------//

    /**
     * Changed the list to edit
     *
     * @param list ObjectList
     */
    public void changedObjects(ObjectList list) {
		// The selection listener stays registered, so changes are ignored while another function
		// is the active modifier.
		if(!context.getDataSetEditor().getUIManager().hasActiveModifier(this)){
			return;
		}
        // Handle boxes are rebuilt only when the set of selected references changed. A change of
        // only the active object goes to changedActiveObject, which just updates the mouse mode.
        if (EditFunctionGroup.isSelectedListChanged(selectedReferences, list)) {
            selectedReferences = list.listReferences();
            context.getHandleBoxManager().resetHandleBoxes();
            updateMouseMode();
        }
    }

    public void changedActiveObject(ObjectList list) {
		if(!context.getDataSetEditor().getUIManager().hasActiveModifier(this)){
			return;
		}
        updateMouseMode();
    }

    /**
     * A null or empty selection counts as path mode. Otherwise the active object's model decides,
     * where spatial geometry 0 means point mode.
     */
    private int getActionType() {
        ObjectList list = context.getDataSetEditor().getSelectedObjects();
        if (list != null && list.size() > 0) {
            ObjectWrapper active = list.getActiveObject();
            ModelDefinition md = active.getModelDefinition();
            // spatial geometry 0 is a point object
            if (md.getSpatialGeometry() == 0) {
                return ACTION_ADD_POINT_TO_POINT;
            } else {
                return ACTION_ADD_POINT_TO_PATH;
            }
        } else {
            return ACTION_ADD_POINT_TO_PATH;
        }
    }

    /**
     * Set the default mouse click according to the action type
     */
    private void updateMouseMode() {
        int actionType = getActionType();
        if (actionType == ACTION_ADD_POINT_TO_POINT) {
            // Default click handling is off for point objects because their presses go to
            // AddPartFunction.
            context.setDefaultMouseClick(false);
        } else {
            context.setDefaultMouseClick(true);
        }
    }

    //------------------------------------------------------------------------//

    /**
     * Return a new handle box
     */
    @Override
    public HandleBox createHandleBox(SelectedObjectsGroup group, Rectangle2D.Double rec) {
        Cursor cursor = context.getEditCursor();
        Component comp = context.getDataSetEditor().getUIManager().getViewportComponent().getComponent();
        // Handles are placed on the points of every object wrapper in the context.
        HandlesOnPointsMaker maker = new HandlesOnPointsMaker(cursor, cursor, true);
        HandleGroup[] handles = maker.getPointLists(context.getObjectWrappers(), context.getDataSetEditor().getTransformManager());
        // Replaced each time a box is created, so addLocalPoints always uses the adder of the
        // latest box.
        pointAdder = new AddPoint(this);
        AddHandleOperation ho = new AddHandleOperation(handles, pointAdder, comp);
        return new HandleBox(group, null, cursor, new HandleOperation[]{ho});
    }

    /**
     * Insert points into the objects of the selected handles
     *
     * @param relX      double
     * @param relY      double
     * @param vector    MoveVector
     * @param selection Handle[]
     * @throws Exception
     */
    @Override
    public void addLocalPoints(double relX, double relY, MoveVector vector, Handle[] selection) throws Exception {
        DataSetEditor ed = context.getDataSetEditor();
        // One transaction covers every selected handle and is committed once after the loop, even
        // if no handle matched an object.
        Transaction transaction = new Transaction(ed, "Add point");
        for (int i = 0; i < selection.length; i++) {
            Object[] cargo = (Object[]) selection[i].getCargo();
            // Handles without cargo are skipped. cargo[0] must be the ObjectReference of the
            // handle's object.
            if (cargo != null) {
                ObjectReference ref = (ObjectReference) cargo[0];
                for (int j = 0; j < transaction.getUpdateList().size(); j++) {
                    UpdateObject uo = transaction.getUpdateList().get(j);
                    if (uo.getReference().same(ref)) {
                        CoordinateTransform ct = ed.getTransformManager().getViewTransform(uo.getDataSet());
                        // The object is moved into view coordinates (false) for the insert and
                        // back again (true) right after, so the stored geometry keeps its own
                        // coordinates.
                        uo.getUpdateableObject().transform(ct, false);
                        SpatialObject so = uo.getUpdateableObject().getSpatialObject();
                        pointAdder.insert(cargo, so, relX, relY, vector, selection[i],
                                ed.getTransformManager(), ed.getSnapManager(), context.getListToSnap());
                        uo.getUpdateableObject().transform(ct, true);
                        // The snap list is emptied after each insert, so only the first matched
                        // handle sees the snap list that was set before.
                        context.setListToSnap(new ArrayList<>());

                        uo.setUpdated();
                        break;
                    }
                }
            }
        }
        transaction.commit();
        context.getHandleBoxManager().resetHandleBoxes();
        context.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
    }

    /**
     * Add a point to an object
     *
     * @throws Exception
     */
    public static void addPoint(EditFunctionContext editor, ObjectWrapper ow, int partId,
            int segmentId, Coordinate xyz) throws Exception {
        if (ow == null) {
            throw new IllegalArgumentException("AddPointFunction : No object");
        }
        if (xyz == null) {
            throw new IllegalArgumentException("AddPointFunction : No point to add");
        }
        SPath path = ow.getObject().getSpatialObject().getPath();
        if (path == null) {
            throw new RuntimeException("AddPointFunction : A spatial path is needed to add a point");
        }
        SPart part = path.getPart(partId);
        // Checked against ow's own path, while the edit below is made on the transaction's
        // updateable object.
        if (segmentId < 0 || segmentId > part.getSegmentCount()) {
            throw new IllegalArgumentException("AddPointFunction : Invalid segment index " + segmentId + " for "
                    + part.getSegmentCount() + " segments");
        }
        // Converted to the object's coordinate model before insertion.
        xyz = ow.getModelDefinition().getCoordinateModel().convert(xyz);
        DataSetEditor ed = editor.getDataSetEditor();
        Transaction transaction = new Transaction(ed, "Add point", new ObjectWrapper[]{ow});
        // The transaction is built for ow alone, and the code takes entry 0 as ow's update.
        UpdateObject uo = transaction.getUpdateList().get(0);
        uo.setUpdated();
        SPath oPath = uo.getUpdateableObject().getSpatialObject().getPath();
        SPart oPart = oPath.getPart(partId);
        // Index 0 puts xyz before the first point. The part is copied, cleared, restarted at xyz
        // with moveTo, and the copy is appended after it. Any other valid index inserts a line to
        // xyz before that segment, so the segment count appends xyz after the last point.
        if (segmentId == 0) {
            SPart clone = oPart.copy(true);
            oPart.clear();
            oPart.moveTo(xyz);
            oPart.addPart(clone, false);
        } else {
            oPart.addAt(segmentId, new SegmentLine(xyz));
        }
        transaction.commit();
    }
}
