/*
 * Viewport tool that adds parts to, or removes parts from, the first object of a fence data set.
 * Pressing the start action makes it the active function, registers it once as mouse listener,
 * motion listener and overlay, shows the fence and installs it as handle-box mode. A left press
 * then either removes the clicked part through a RemovePartFunction built on first use, or hands
 * the event to an AddPartFunction. The int actionType field decides that branch and is reset after
 * each finished step. Right-button presses, drags and releases pan the view through MouseDragMove,
 * and mouse moves and overlay painting reach the AddPartFunction only while actionType is
 * ACTION_ADD_PART.
 */
package com.torvibex.orbitx.interactive.fence.function;

import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.interactive.fence.FenceDataSet;
import com.torvibex.orbitx.interactive.fence.FenceGroup;
import com.torvibex.orbitx.interactive.support.point.HandlesOnPointsMaker;
import com.torvibex.orbitx.interactive.util.UtilSpatialPath;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBox;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleEvent;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleGroup;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.UsesHandleBoxes;
import com.torvibex.orbitx.uif.util.MouseDragMove;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.TransformManager;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

public final class AddRemovePartFunction extends AbstractFunction implements I_ViewportOverlay,
        FenceGroup.Behavior, HandleOperation,UsesHandleBoxes, ToolAction.Listener,
        MouseListener, MouseMotionListener {
    private String name = "AddRemovePartFunction";
    public static final int ACTION_NONE=10; //not any add or remove function is active
    public static final int ACTION_ADD_PART=11; //add part mode is active
    public static final int ACTION_REMOVE_PART=12; //remove part mode is active
    public static final int ACTION_REMOVE_PART_ONLY=13; //remove part mode is active and stays so after a removal
    private FenceFunctionGroup group;
    private ToolAction startAction;
    private AbstractButton button;
    private AddPartFunction addPartFunction;
    private RemovePartFunction removePartFunction;
    /**
     * Current mode, one of the four ACTION_ constants. It starts as the constructor argument and
     * is changed by mousePressed and setActionType. mouseMoved and renderViewportOverlay act only
     * while it is ACTION_ADD_PART.
     */
    private int actionType;
    /**
     * True while this object is registered on the viewport component, so actionPerformed does not
     * add the listeners and overlay a second time. removeListeners clears it.
     */
    private boolean listenersAdded;
    /**
     * Point handles built by the last createHandleBox call; null until that first call.
     */
    private HandleGroup[] handleGroups;
    /**
     * Pans the view on right-button drags; it is bound to the viewport component known at
     * construction.
     */
    private MouseDragMove dragMove;

    public AddRemovePartFunction(FenceFunctionGroup group, int actionType) {
        this.group = group;
        this.actionType=actionType;
        // Only ACTION_NONE gives the add-part name and action. Any other value, including
        // ACTION_ADD_PART, gives the remove-part name and action.
        if(this.actionType==ACTION_NONE) {
            setName ("Add part to fence");
            startAction = ToolActionFactory.create("fenceeditor_add_part",
                    "interactive.fenceeditor.add.part",
                    "Add Part",
                    "Add a part",
                    this);
        }
        else
        {
            setName("Remove part to fence");
            startAction = ToolActionFactory.create("fenceeditor_remove_part",
                    "interactive.fenceeditor.remove.part",
                    "Remove Part",
                    "Remove a part",
                    this);
        }
        button = startAction.createButton(false, true, true);
        button.setMargin(new Insets(0, 0, 0, 0));
        dragMove=new MouseDragMove(group.getManager().getViewportComponent());
        // The add helper is built here with a back reference to this function, while the remove
        // helper is created on the first removal.
        addPartFunction=new AddPartFunction(group,this);
    }

    public final ToolAction getStartAction() {
        return startAction;
    }

    public final AbstractButton getButton() {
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
    public final ViewportFunctionGroup getGroup()  {
        return group;
    }


    public final boolean isSelectFunction() {
        return false;
    }

    public final boolean isEditFunction() {
        return true;
    }

    @Override
    public final void setEnabled(boolean b) {
        startAction.setEnabled(b);
    }


    public final Cursor getActiveCursor() {
        return new Cursor(Cursor.CROSSHAIR_CURSOR);
    }

    /**
     * Clears the handle boxes and repaints, so the point handles of this mode do not stay on
     * screen after it is deactivated.
     */
    public final void deactivate() {
        group.getHandleBoxManager().resetHandleBoxes();
        I_ViewportComponent vpc = this.getViewportComponent();
        vpc.getComponent().repaint();
    }

    public final boolean allowsDefaultPopup() {
        return false; // Don't allow default right-click popup
    }

    /** Get the viewport component. */
    public final I_ViewportComponent getViewportComponent() {
        return (group.getDataSetEditor().getUIManager().getViewportComponent());
    }
    
    /**
     * Reverses the registration done in actionPerformed. Clearing listenersAdded lets the next
     * start action register again.
     */
    public final void removeListeners() {
        I_ViewportComponent vpc = getViewportComponent();
        vpc.getComponent().removeMouseListener(this);
        vpc.getComponent().removeMouseMotionListener(this);
        vpc.removeOverlay(this);
        listenersAdded = false;
    }

    /**
     * Only this function's own start action is handled. It activates the function, registers the
     * listeners and overlay at most once, then makes the fence visible and sets this object as
     * handle-box mode.
     */
    public final void actionPerformed(ToolAction o) {
        if (o == startAction) {
            group.getDataSetEditor().getFunctionManager().setActiveFunction(this);
           if (!listenersAdded) {
                I_ViewportComponent vpc = getViewportComponent();
                vpc.getComponent().addMouseListener(this);
                vpc.getComponent().addMouseMotionListener(this);
                vpc.addOverlay(this);
                listenersAdded = true;
           }
           group.setFenceVisible(true);
           group.getHandleBoxManager().setMode(this);
        }
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
    }

    @Override
    public final void mouseExited(MouseEvent e) {
    }

    @Override
    public final void mousePressed(MouseEvent e) {

        // Listeners stay registered after deactivate, so every handler first checks that the UI
        // manager reports this function as the active modifier.
        if(!group.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
                return;
           } 
        // The right button only starts a pan and never adds or removes parts.
        if (SwingUtilities.isRightMouseButton(e)) {
            dragMove.mousePressed(e);
            return;
        }
        int partIndex=-1;
        FenceDataSet dataSet;
        ObjectHolder objectHolder=null;
        // A part is looked up when shift is held in ACTION_NONE, or on every press in
        // ACTION_REMOVE_PART_ONLY; -1 means no part of the path of holder 0 was hit. Example: in
        // ACTION_NONE a shift-click on a part switches to ACTION_REMOVE_PART. A shift-click that
        // misses every part leaves ACTION_NONE and falls through to adding.
        if ((actionType==ACTION_NONE && e.isShiftDown())|| actionType==ACTION_REMOVE_PART_ONLY) {
            dataSet = group.getDataSet();
            objectHolder=dataSet.getObjectHolder(0);
            if(objectHolder!=null) {
               SPath spath = ((SpatialPath)objectHolder.getObject().
                        getSpatialObject()).getPath();
               partIndex = UtilSpatialPath.getClickedPartIndex(
                       spath, e.getX(), e.getY(),
                       group.getDataSetEditor().getTransformManager(),
                       group.getDataSetEditor().getSnapManager());
               if(partIndex!=-1) {
                    // ACTION_REMOVE_PART_ONLY is kept as it is, so that mode survives the removal.
                    if(actionType!=ACTION_REMOVE_PART_ONLY) {
                        actionType=ACTION_REMOVE_PART;
                    }
               }
            }
        }
        group.getHandleBoxManager().setMode(this);
        if(actionType==ACTION_REMOVE_PART || actionType==ACTION_REMOVE_PART_ONLY) {
             // A removal press that hit no part ends here without changes.
             if(partIndex<0) {
                 return;
             }
             // Created on first use and reused afterwards.
             if(removePartFunction==null) {
                 removePartFunction=new RemovePartFunction(group);
             }
             removePartFunction.removePart(objectHolder, partIndex);
             // After a single removal the function returns to ACTION_NONE, so the next plain press
             // adds again. In ACTION_REMOVE_PART_ONLY it keeps removing on each press.
             if(actionType!=ACTION_REMOVE_PART_ONLY) {
                 actionType=ACTION_NONE;
                 return;
             }
        } else {
           // Every other press goes to the add helper in ACTION_ADD_PART mode. A returned status
           // of 0 drops back to ACTION_NONE. Any other status keeps add mode, so moves and overlay
           // painting keep reaching the helper.
           actionType=ACTION_ADD_PART;
           int status=addPartFunction.mousePressed(e);
           if(status==0) {
               actionType=ACTION_NONE;
           }   
        }
        
    }

    @Override
    public final void mouseReleased(MouseEvent e) {

        if (!group.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;
        }
        // Only a right-button release is handled, ending the pan started in mousePressed.
        if (SwingUtilities.isRightMouseButton(e)) {
           MouseDragMove.mouseReleasedPan(dragMove, group.getManager().getViewportComponent(), e);
        }
        else {
            return;
        }
    }

    @Override
    public final void mouseDragged(MouseEvent e) {

        if (!group.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;
        }
        if (SwingUtilities.isRightMouseButton(e)) {
            dragMove.mouseDragged(e);
        } else {
            return;
        }
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        // Moves are forwarded only during an add, so the add helper sees the pointer between
        // presses.
        if (actionType!=ACTION_ADD_PART) {
            return;
        }
        if (!group.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;
        }
        addPartFunction.mouseMoved(e);
    }

    /**
     * Draws nothing unless an add is in progress; the drawing itself is left to the add helper.
     */
    public final void renderViewportOverlay(Graphics2D g2d, ViewDefinition vd, TreeMap additionalData) {
        if (actionType!=ACTION_ADD_PART) {
            return;
        }
        addPartFunction.renderViewportOverlay(g2d, vd, additionalData);
    }

    public final void setActionType(int type)
    {
        actionType=type;
    }

    /**
     * Returns an empty array instead of null before the first createHandleBox call.
     */
    public final HandleGroup[] getHandleGroups() {
        if(handleGroups==null) {
            return new HandleGroup[0];
        } else {
            return handleGroups;
        }
    }

    /**
     * Handle events carry no operation: pressed reports false, and dragged and released do
     * nothing.
     */
    public final boolean pressed(HandleEvent[] events) {
        return false;
    }
    public final void dragged(HandleEvent[] events) {}
    public final void released(HandleEvent[] events) {}

     /**
      * The FenceGroup parameter shadows the field, so the field is reached as this.group. With the
      * fence hidden, the box gets no cursor and the handle groups are cleared. Otherwise point
      * handles are built from the group's object holder with the current transform, and the edit
      * cursor is used.
      */
     @Override
    public final HandleBox createHandleBox(FenceGroup group, Rectangle2D.Double d) {
        if (!this.group.isFenceVisible()) {
            handleGroups =new HandleGroup[0];
            return new HandleBox(group, null, null, new HandleOperation[]{this});
        }
        
        Cursor editCursor=this.group.getEditCursor();
                
        HandlesOnPointsMaker pointMaker=new HandlesOnPointsMaker(null,null,false);
        TransformManager tm=this.group.getDataSetEditor().getTransformManager();
        handleGroups=pointMaker.getPointLists(this.group.getObjectHolder(), tm);
        return new HandleBox(group,null,editCursor, new HandleOperation[]{this});
    }

     public final AddPartFunction getAddPartFunction() {
         return addPartFunction;
     }
  }
