/*
 * Runs an interactive viewport mode that adds a part to a selected path object, removes a part
 * from one, or hands a point removal to the context's remove-point function, driven by an int
 * state held in actionType. Mouse and input-cursor events first pass an active-modifier check,
 * then firstButtonPressed picks a branch from actionType and the Shift key. A handle press on a
 * point handle (pressed) switches the state to a point-removal code that the next first-button
 * press consumes. While a part is being added, cursor moves and overlay drawing go to the owned
 * AddPartFunction, and a third-button press finishes the part. The start action has to fire before
 * any of this, because actionPerformed registers the listeners and overlay and makes this object
 * the handle box mode.
 */
package com.torvibex.orbitx.interactive.edit.function.point;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.interactive.edit.function.SelectedObjectsGroup;
import com.torvibex.orbitx.interactive.support.point.HandlesOnPointsMaker;
import com.torvibex.orbitx.interactive.util.EventsConverter;
import com.torvibex.orbitx.interactive.util.UtilSpatialObject;
import com.torvibex.orbitx.uif.dataseteditor.UIManager;
import com.torvibex.orbitx.uif.dataseteditor.handles.Handle;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBox;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleEvent;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleGroup;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.UsesHandleBoxes;
import com.torvibex.orbitx.uif.dataseteditor.util.InputCursorEvent;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

/**
 * One object and one actionType serve the mouse, input-cursor, overlay, handle and tool action
 * callbacks, so every path reads and writes the same state.
 */
public final class AddRemovePartFunction extends AbstractFunction
        implements I_ViewportOverlay, SelectedObjectsGroup.Behavior, UIManager.InputCursorListener,
        HandleOperation, UsesHandleBoxes, ToolAction.Listener, MouseListener, MouseMotionListener {

    private String name = "AddRemovePartFunction";
   
    /**
     * Codes stored in actionType; only their distinctness matters. With the _ONLY codes,
     * part-removal mode survives each click, while the plain codes fall back to ACTION_NONE after
     * one removal.
     */
    public static final int ACTION_NONE = 10;
    public static final int ACTION_ADD_PART = 11;
    public static final int ACTION_REMOVE_PART = 12;
    public static final int ACTION_REMOVE_PART_ONLY = 13;
    public static final int ACTION_REMOVE_POINT = 14;
    public static final int ACTION_REMOVE_POINT_ONLY = 15;

    private EditFunctionContext context;
    private ToolAction startAction;
    private AbstractButton button;
  
    private AddPartFunction addPartFunction;
    private RemovePartFunction removePartFunction;
    /**
     * Starts as the constructor argument and is changed by firstButtonPressed, pressed and
     * setActionType; cursorMoved, thirdButtonPressed and the overlay act only while it is
     * ACTION_ADD_PART.
     */
    private int actionType;
    /**
     * Never reset once set, so listeners and the overlay are attached to the viewport component at
     * most once, however often the start action fires.
     */
    private boolean listenersAdded;
    /**
     * Point handle groups rebuilt on each createHandleBox call and compared by identity in
     * pressed; null until the first call, which getHandleGroups maps to an empty array.
     */
    private HandleGroup[] handleGroups;

    public AddRemovePartFunction(EditFunctionContext context, int actionType) {
        this.context = context;
        this.actionType = actionType;
        // Only ACTION_REMOVE_PART_ONLY selects the remove-only action and name; every other code,
        // including ACTION_NONE and ACTION_ADD_PART, gets the add/remove action.
        if (actionType == ACTION_REMOVE_PART_ONLY){
            //Remove parts
            name = "remove_part_object";
            startAction = ToolActionFactory.create("pointeditor_remove_part",
                "interactive.pointeditor.remove.part","Remove Part", "Remove a part", this);
        } else {
            //Add and remove parts
            name = "add_remove_part_object";
            startAction = ToolActionFactory.create("pointeditor_add_remove_part",
                "interactive.pointeditor.add.part","Add Part", "Add a part", this);
        }
        button = startAction.createButton(false, true, true);
        button.setMargin(new Insets(0, 0, 0, 0));
        // add the start action to the keyboard manager
        
        this.context.getManager().getKeyboardManager().add(startAction);
        // The add-part helper is created here and given this object, whereas the remove-part
        // helper is only created on the first removal.
        addPartFunction = new AddPartFunction(this.context, this);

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
        return context.getEditCursor();
    }

    /**
     * Clears the handle boxes built by createHandleBox, then repaints the viewport component.
     */
    public void deactivate() {
        context.getHandleBoxManager().resetHandleBoxes();
        I_ViewportComponent vpc = context.getDataSetEditor().getUIManager().getViewportComponent();
        vpc.getComponent().repaint();
    }

    public void actionPerformed(ToolAction action) {
        // Only the start action activates the function and registers listeners. The two lines
        // after this block run for any action passed in, so default mouse clicks are turned off
        // and this object becomes the handle box mode every time.
        if (action == startAction) {
            // activate this function and register the listeners once
            I_ViewportComponent vpc;
            context.getDataSetEditor().getFunctionManager().setActiveFunction(this);
            if (!listenersAdded) {
                vpc = context.getDataSetEditor().getUIManager().getViewportComponent();
                vpc.getComponent().addMouseListener(this);
                vpc.getComponent().addMouseMotionListener(this);
                vpc.addOverlay(this);
                context.getDataSetEditor().getUIManager().addInputCursorListener(this);
                listenersAdded = true;
            }
        }
        context.setDefaultMouseClick(false);
        context.getHandleBoxManager().setMode(this);
    }

    /**
     * Has the same effect as firing the start action.
     */
    public void startAddRemovePart() {
        actionPerformed(startAction);
    }

    /**
     * Chooses what a first-button press does from actionType and Shift. Example: in ACTION_NONE
     * with Shift held over a selected path, the hit sets ACTION_REMOVE_PART, that part is removed
     * and the state returns to ACTION_NONE. Without Shift, or with Shift but no path hit, the
     * press goes to addPartFunction.
     */
    public void firstButtonPressed(InputCursorEvent ice) {
        if (actionType == AddRemovePartFunction.ACTION_ADD_PART){
            // A pending add that the helper no longer reports as busy is dropped to ACTION_NONE,
            // so this press is routed again from scratch.
            if (addPartFunction!=null && !addPartFunction.isPartBusyToAdd()){
                actionType = AddRemovePartFunction.ACTION_NONE;
            }
        }
        
        // pressed() sets these codes when a point handle was hit, so this press is the point
        // removal itself.
        if (actionType == AddRemovePartFunction.ACTION_REMOVE_POINT
            || actionType == AddRemovePartFunction.ACTION_REMOVE_POINT_ONLY){
            // Giving the handle box manager to the remove-point function before forwarding the
            // press makes that function, not this one, handle the point hit.
            context.getHandleBoxManager().setMode(context.getRemovePointFunction());
            OPoint3D cursor = ice.getCursorLocation();
            //Call the handle (on the point)
            Point2D.Double iview = context.getDataSetEditor().getTransformManager().toComponent(
                cursor.getX(), cursor.getY());
            // Handle boxes work in component pixels, so the world cursor is transformed and
            // rounded; for example a transformed point (120.6, 45.2) is forwarded as (121, 45).
            context.getHandleBoxManager().pressed((int) Math.round(iview.getX())
                ,(int) Math.round(iview.getY()), ice.isControlDown()
                ,ice.isShiftDown() , ice.isAltDown());
            //Reinit the action type
            if (actionType == AddRemovePartFunction.ACTION_REMOVE_POINT){
                // After one point removal, the plain mode goes back to ACTION_NONE and the
                // remove-only mode goes back to ACTION_REMOVE_PART_ONLY, which keeps that mode
                // active.
                actionType = AddRemovePartFunction.ACTION_NONE;
            } else {
                actionType = AddRemovePartFunction.ACTION_REMOVE_PART_ONLY;
            }
            return;
        }

        // Takes back the handle box mode, which an earlier point removal may have given to the
        // remove-point function.
        context.getHandleBoxManager().setMode(this);
        // These stay -1 and null unless a selected path is hit; the removal branch below relies on
        // that to stop early.
        int clickedIndex = -1;
        ObjectHolder holder = null;
         // Get the objects concerned by hypothetically removing a part
        if ((actionType == AddRemovePartFunction.ACTION_NONE && ice.isShiftDown())
            || actionType == AddRemovePartFunction.ACTION_REMOVE_PART_ONLY ){
            try{
                UtilSpatialObject utilSpatialObject = new UtilSpatialObject();            
                ObjectList ol =  context.getDataSetEditor().getSelectedObjects();
                ObjectWrapper ow;
                ow = null;
                OPoint3D cursor = ice.getCursorLocation();
                Point2D.Double iview = context.getDataSetEditor().getTransformManager().toComponent(
                        cursor.getX(), cursor.getY());
                // Selected objects are tested in list order and the first SpatialPath hit wins;
                // other spatial types are skipped. The returned index, or -1 for a miss, is later
                // passed unchanged to removePart.
                for (int i=0; i<ol.size(); i++) {
                    ow = ol.get(i);
                    if (ow.getObject().getSpatialObject() instanceof SpatialPath) {
                        clickedIndex = utilSpatialObject.isClickedOnObject(ow,(int)Math.round(iview.getX()),
                            (int)Math.round(iview.getY()), 1, context.getDataSetEditor().getTransformManager(),context.getDataSetEditor().getSnapManager());
                        if (clickedIndex!=-1){                               
                            holder= ow.getHolder();
                            // The remove-only code is left as it is so that it survives the
                            // removal.
                            if (actionType != AddRemovePartFunction.ACTION_REMOVE_PART_ONLY){
                                actionType = AddRemovePartFunction.ACTION_REMOVE_PART;
                            }
                            break;
                        }
                    }
                }
            }catch (Exception ex){
                // The exception is reported and not rethrown, so the press goes on with whatever
                // state was reached.
                Message.printError("AddRemovePartFunction", ex, "Can't get dataset !!!!");
            }
        }


        // If the geometry clicked is a path
        if (actionType == AddRemovePartFunction.ACTION_REMOVE_PART || actionType == AddRemovePartFunction.ACTION_REMOVE_PART_ONLY){
            // With no path hit the press ends here, so in remove-only mode a miss never starts an
            // add.
            if (clickedIndex < 0) {
                //The object to remove is not found
                return;
            }
            //Find the part to remove
            if (removePartFunction==null){
                // Created on the first removal and reused after that.
                removePartFunction = new RemovePartFunction(context);
            }
            removePartFunction.removePart(holder, clickedIndex);
            // Plain removal is a one-shot; the remove-only code stays set for the next click.
            if (actionType == AddRemovePartFunction.ACTION_REMOVE_PART){
                actionType = AddRemovePartFunction.ACTION_NONE;
            }
            return;
        }

        //**********************
        //Create a new part
        //*****************
        actionType = AddRemovePartFunction.ACTION_ADD_PART;
        // The state is set before the helper call and cleared again if the helper returns 0,
        // meaning no part was found to add. A non-zero result leaves ACTION_ADD_PART, which
        // enables cursorMoved, the overlay and thirdButtonPressed.
        int result = addPartFunction.mousePressed(ice);
        if (result==0){
            //No part has been found to be added
            actionType = AddRemovePartFunction.ACTION_NONE;
        }

    }
    
    /**
     * Finishes adding the part at the cursor location
     */
    public void thirdButtonPressed(InputCursorEvent ice) {
        // Acts only while a part is being added; the world cursor x, y, z and the Ctrl and Shift
        // flags go to the helper.
        if (actionType == AddRemovePartFunction.ACTION_ADD_PART){
            OPoint3D cursor = ice.getCursorLocation();
            addPartFunction.finish(cursor.getX(), cursor.getY(),
                    cursor.getZ(), ice.isControlDown(), ice.isShiftDown());
        }
    }

    public void buttonPressed(InputCursorEvent ice) {
        // Events are ignored unless the UI manager reports this function's modifier as active.
        if (!context.getDataSetEditor().getUIManager().hasActiveModifier(this)){
                return;
       }
        // Index 0 is tested before index 2, so with both buttons down only the first-button path
        // runs.
        boolean button1 = ice.isButtonDown(0);
        boolean button2 = ice.isButtonDown(2);

        if (button1) {
            firstButtonPressed(ice);
        } else if (button2) {
            thirdButtonPressed(ice);
        }
    }

    public void buttonReleased(InputCursorEvent ice) {
    }

     /**
     * Forwards cursor moves to the add part function while a part is being added
     */
    public void cursorMoved(InputCursorEvent ice) {
        if (!context.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;
        }
        if (actionType != AddRemovePartFunction.ACTION_ADD_PART ){
            return;
        }
        addPartFunction.mouseMoved(ice);
    }

    public void cursorDragged(InputCursorEvent ice) {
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
       if (!context.getDataSetEditor().getUIManager().hasActiveModifier(this)){
                return;
       }
        boolean button1 = false;
        // The AWT event is converted with the transform manager so that firstButtonPressed sees a
        // world-coordinate cursor, as it does for input-cursor events.
        InputCursorEvent ice = EventsConverter.createInputCursorEvent(e, context.getDataSetEditor().getTransformManager());
        
        button1 = ice.isButtonDown(0);
        
        // Only presses with button index 0 are forwarded, so thirdButtonPressed is reached only
        // through direct buttonPressed calls.
        if (button1) {
            buttonPressed(ice);
        }
    }

    @Override
    public void mouseReleased(MouseEvent me) {
        if (!context.getDataSetEditor().getUIManager().hasActiveModifier(this)){
                return;
        }
        // Each release makes this object the handle box mode again, undoing the switch to the
        // remove-point function made on a point press.
        context.getHandleBoxManager().setMode(this);
    }

    @Override
    public void mouseDragged(MouseEvent me) {
    }

    /**
     * Display the waiting line
     */
    @Override
    public void mouseMoved(MouseEvent me) {
        if (!context.getDataSetEditor().getUIManager().hasActiveModifier(this)){
                return;
        }
        // Goes through cursorMoved, which repeats the modifier check and forwards only in
        // ACTION_ADD_PART.
        InputCursorEvent ice = EventsConverter.createInputCursorEvent(me, context.getDataSetEditor().getTransformManager());
        cursorMoved(ice);
    }

    /**
     * Draw the overlay
     */
    public void renderViewportOverlay(Graphics2D g2, ViewDefinition sview, TreeMap parameters) {
         // Draws nothing unless a part is being added.
         if (actionType != AddRemovePartFunction.ACTION_ADD_PART ){
            return;
        }
         addPartFunction.renderViewportOverlay(g2, sview, parameters);
    }

    /**
     * Sets the current action type
     */
    public void setActionType(int type){
        // No range check is made; any int is stored and later compared against the ACTION_ codes.
        this.actionType = type;
    }
    
    public HandleGroup[] getHandleGroups() {
        if (handleGroups==null){
            return new HandleGroup[0];
        }        
        return handleGroups;
    }

    /**
     * hes must hold at least one element, since hes[0] supplies the Shift state. Returns true only
     * for a POINT_POINT handle whose group is, by identity, one of the groups from the latest
     * createHandleBox call, after switching to the matching point-removal code; firstButtonPressed
     * then performs the removal.
     */
    public boolean pressed(HandleEvent[] hes) {
        if (hes[0].isShiftDown() || actionType == AddRemovePartFunction.ACTION_REMOVE_PART_ONLY){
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
                            if (actionType == AddRemovePartFunction.ACTION_REMOVE_PART_ONLY){
                               actionType = AddRemovePartFunction.ACTION_REMOVE_POINT_ONLY;
                            } else {
                               actionType = AddRemovePartFunction.ACTION_REMOVE_POINT;
                            }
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

    /**
     * Compute the handle to display
     */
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

    public boolean allowsDefaultPopup() {
        return false;
    }
}
