/*
 * Runs a viewport mode that adds a selected part to an object on a plain first press. With Shift
 * held, it instead removes the part of a selected path under the cursor, or hands a point removal
 * to the context's remove-point function. actionPerformed on the start action activates the mode,
 * registers a mouse listener once and makes this object the handle box mode. A Shift press on a
 * point handle reaches pressed(), which sets ACTION_REMOVE_POINT, and the next mousePressed
 * consumes it. Additions go to a lazily created AddSelectedPartFunction and removals to a lazily
 * created RemovePartFunction, and each branch that acts returns actionType to ACTION_NONE before
 * the press ends.
 */
package com.torvibex.orbitx.interactive.edit.function.point;

import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.interactive.edit.function.SelectedObjectsGroup;
import com.torvibex.orbitx.interactive.support.point.HandlesOnPointsMaker;
import com.torvibex.orbitx.interactive.util.UtilSpatialObject;
import com.torvibex.orbitx.uif.dataseteditor.handles.Handle;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBox;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleEvent;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleGroup;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.UsesHandleBoxes;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JButton;
import javax.swing.JToolBar;

public final class AddRemoveSelectedPartFunction extends AbstractFunction
        implements  SelectedObjectsGroup.Behavior,
        HandleOperation, UsesHandleBoxes, ToolAction.Listener, MouseListener {

    private String name = "AddRemoveSelectedPartFunction";
   
    /**
     * Codes stored in actionType; only their distinctness matters. Every branch of mousePressed
     * that acts ends in ACTION_NONE, so any other code lasts only from pressed() to the next
     * press, or within a single press.
     */
    public static final int ACTION_NONE = 10;
    public static final int ACTION_ADD_PART = 11;
    public static final int ACTION_REMOVE_PART = 12;
    public static final int ACTION_REMOVE_POINT = 13;

    private EditFunctionContext context;
    private ToolAction startAction;
    private JButton button;
    /**
     * Never reset once set, so the mouse listener is added at most once.
     */
    private boolean listenersAdded;
    /**
     * Rebuilt on each createHandleBox call and compared by identity in pressed; null until the
     * first call, which getHandleGroups maps to an empty array.
     */
    private HandleGroup[] handleGroups;
    private int actionType;
    private AddSelectedPartFunction addSelectedPartFunction;
    private RemovePartFunction removePartFunction;

    public AddRemoveSelectedPartFunction(EditFunctionContext context) {
        this.context = context;
        actionType = AddRemoveSelectedPartFunction.ACTION_NONE;
        // Replaces the field's default, so getName reports this text.
        setName("Add selected part to an object");
        startAction = ToolActionFactory.create("pointeditor_add_selected_part",
                "interactive.pointeditor.add.selected.part","Add Sel Part", "Select a part and add it to an object", this);

        button = startAction.createButton(false, true, true);
        button.setMargin(new Insets(0, 0, 0, 0));

        // add the start action to the list of the actions
        this.context.getManager().getKeyboardManager().add(startAction);
    }

    public ToolAction getStartAction() {
        return startAction;
    }

    public void addToToolBar(JToolBar toolBar) {
        startAction.addTo(toolBar);
    }

    public JButton getButton() {
        return button;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return startAction.getLabel();
    }

    public Image getDisplayIcon() {
        return getDisplayIcon(startAction);
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public ViewportFunctionGroup getGroup() {
        return context;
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
    }

    public Cursor getActiveCursor() {
        // A new crosshair cursor object is built on each call, while handle boxes use the
        // context's edit cursor.
        return new Cursor(Cursor.CROSSHAIR_CURSOR);
    }

    /**
     * Only clears handle boxes; no repaint is requested here.
     */
    public void deactivate() {
        context.getHandleBoxManager().resetHandleBoxes();
    }

    public void actionPerformed(ToolAction action) {
        // Only the start action activates the function and adds the listener, but the two lines
        // after this block run for any action passed in.
        if (action == startAction) {
            context.getDataSetEditor().getFunctionManager().setActiveFunction(this);
            if (!listenersAdded) {
                I_ViewportComponent vpc = context.getDataSetEditor().getUIManager().getViewportComponent();
                // Only a MouseListener is added, so there is no overlay drawing and no tracking of
                // moves between presses.
                vpc.getComponent().addMouseListener(this);
                listenersAdded = true;
            }
        }
        context.setDefaultMouseClick(false);
        context.getHandleBoxManager().setMode(this);
    }

    @Override
    public void mouseClicked(MouseEvent me) {
    }

    @Override
    public void mouseEntered(MouseEvent me) {
    }

    @Override
    public void mouseExited(MouseEvent me) {
    }

     /**
     * Start or stop an edit operation
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // Events are ignored unless the UI manager reports this function's modifier as active.
        if (!context.getDataSetEditor().getUIManager().hasActiveModifier(this)){
                return;
        }
        //If the remove point is pressed
        if (actionType == AddRemoveSelectedPartFunction.ACTION_REMOVE_POINT){
            // For a point removal set by pressed(), the handle box manager is switched to the
            // remove-point function and given this event's raw component coordinates and modifier
            // keys. The state then returns to ACTION_NONE.
            context.getHandleBoxManager().setMode(context.getRemovePointFunction());
            //Specify to the handlebox that the removefunction is pressed
            context.getHandleBoxManager().pressed(e.getX(),e.getY(),e.isControlDown(),e.isShiftDown(),e.isAltDown());
            actionType=AddRemoveSelectedPartFunction.ACTION_NONE;
            return;
        }

        // Takes back the handle box mode, which a point removal may have given away.
        context.getHandleBoxManager().setMode(this);
        ObjectList ol;
        ObjectWrapper ow = null;
        // These stay -1 and null unless a selected path is hit.
        int clickedIndex = -1;
        ObjectHolder holder = null;
         // Get the objects concerned by hypothetically removing a part

        //If SHIFT is pressed, remove the part
        if (actionType == AddRemoveSelectedPartFunction.ACTION_NONE){
            // Only a Shift press in ACTION_NONE searches for a part to remove, and hit testing
            // uses the event's component pixels directly. Selected objects are tested in list
            // order, and the first SpatialPath with a hit supplies holder and index.
            if (e.isShiftDown()){
                try{
                    UtilSpatialObject utilSpatialObject = new UtilSpatialObject();            
                    ol =  context.getDataSetEditor().getSelectedObjects();
                    for (int i=0; i<ol.size(); i++) {
                        ow = ol.get(i);
                        if (ow.getObject().getSpatialObject() instanceof SpatialPath) {
                            clickedIndex = utilSpatialObject.isClickedOnObject(ow,e.getX(),e.getY(), 1, context.getDataSetEditor().getTransformManager(), context.getDataSetEditor().getSnapManager());
                            if (clickedIndex!=-1){
                                holder= ow.getHolder();
                                actionType = AddRemoveSelectedPartFunction.ACTION_REMOVE_PART;
                               break;
                            }
                        }
                    }
                }catch (Exception ex){
                    // The exception is reported and not rethrown; with no hit the state stays
                    // ACTION_NONE.
                    Message.printError("AddRemoveSelectedPartFunction", ex, "Can't get dataset !!!!");
                }
            }
         }

          // If the geometry clicked is a path to remove
         if (actionType == AddRemoveSelectedPartFunction.ACTION_REMOVE_PART){
            //Find the part to remove
            if (removePartFunction==null){
                // Created on the first removal and reused after that.
                removePartFunction = new RemovePartFunction(context);
            }
            // ACTION_REMOVE_PART is set only by the hit above in this same press, so holder and
            // clickedIndex always come from that hit.
            removePartFunction.removePart(holder, clickedIndex);
            actionType = AddRemoveSelectedPartFunction.ACTION_NONE;
            return;
         }

        //**********************
        //Create a new part
        //*****************
        
        //If SHIFT is not pressed
         if (e.isShiftDown()){
            // A Shift press that hit no path ends here, so Shift never adds a part.
            return;
         }
        if (addSelectedPartFunction ==null){
            // Created on the first add and reused after that.
            addSelectedPartFunction = new AddSelectedPartFunction(context);

        }
        // ACTION_ADD_PART lasts only for the helper call and is cleared right after it, so the
        // next press starts from ACTION_NONE.
        actionType = AddRemoveSelectedPartFunction.ACTION_ADD_PART;
         addSelectedPartFunction.mousePressed(e);
         actionType = AddRemoveSelectedPartFunction.ACTION_NONE;
    }

    @Override
    public void mouseReleased(MouseEvent me) {
        if (!context.getDataSetEditor().getUIManager().hasActiveModifier(this)){
                return;
        }
        // Each release makes this object the handle box mode again, undoing the switch made for a
        // point removal.
        context.getHandleBoxManager().setMode(this);
    }

    public HandleGroup[] getHandleGroups() {
        if (handleGroups==null){
            return new HandleGroup[0];
        }
        return handleGroups;
    }

    /**
     * hes must be non-empty, since hes[0] supplies the Shift state. Returns true, after setting
     * ACTION_REMOVE_POINT, only in ACTION_NONE with Shift held, and only for a POINT_POINT handle
     * whose group is one of handleGroups by identity.
     */
    public boolean pressed(HandleEvent[] hes) {
        if (actionType == AddRemoveSelectedPartFunction.ACTION_NONE && hes[0].isShiftDown()){
            HandleGroup group;
            Handle handle;
            for (int i = 0; i < hes.length; i++) {
                group = hes[i].getGroup();
                handle = hes[i].getHandle();
                if (handle != null) {
                    if (handle.getType().equals("POINT_POINT")) {                       
                        boolean isIn = false;
                        if (group!=null){
                            for (int j=0; j<handleGroups.length; j++){
                                if (handleGroups[j]==group){
                                    isIn = true;
                                    break;
                                }
                            }
                        }
                        if (isIn){
                            actionType = AddRemoveSelectedPartFunction.ACTION_REMOVE_POINT;
                            return true;
                        }
                    }
                }
            }
        }
            
        return false;
    }

    public void dragged(HandleEvent[] hes) {
    }

    public void released(HandleEvent[] hes) {
    }

    @Override
    public HandleBox createHandleBox(SelectedObjectsGroup group, Rectangle2D.Double expandedBox) {
        Cursor cursor = context.getEditCursor();
        context.getDataSetEditor().getUIManager().getViewportComponent().getComponent();
        HandlesOnPointsMaker hm = new HandlesOnPointsMaker(null,null,true);
        // Point handle groups are rebuilt from the context's object wrappers on every call and
        // kept for pressed; the returned box lists this object as its only operation.
        handleGroups = hm.getPointLists(context.getObjectWrappers(), context.getDataSetEditor().getTransformManager());
        return new HandleBox(group, null, cursor, new HandleOperation[]{this});
    }
}
