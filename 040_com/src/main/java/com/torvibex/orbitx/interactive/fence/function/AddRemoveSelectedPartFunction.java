/*
 * Viewport tool that adds parts taken from a selection to the first object of a fence data set, or
 * removes a shift-clicked part from it. Starting the action activates it, registers it once as
 * mouse listener and shows the fence. It then adds parts at once through AddSelectedPartFunction
 * in all-objects mode, and puts the fence object into the data set's model if it was not there and
 * now has parts. Each later left press either removes the clicked part through RemovePartFunction
 * or passes the event to AddSelectedPartFunction, and actionType is back at ACTION_NONE when the
 * press returns.
 */
package com.torvibex.orbitx.interactive.fence.function;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.interactive.fence.FenceDataSet;
import com.torvibex.orbitx.interactive.fence.FenceGroup;
import com.torvibex.orbitx.interactive.support.point.HandlesOnPointsMaker;
import com.torvibex.orbitx.interactive.util.UtilSpatialPath;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBox;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleEvent;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleGroup;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.UsesHandleBoxes;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.TransformManager;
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

public final class AddRemoveSelectedPartFunction extends AbstractFunction implements
		FenceGroup.Behavior, HandleOperation,UsesHandleBoxes,ToolAction.Listener, MouseListener{
/**
 * Static and not final: setName replaces it for every instance of the class.
 */
public static String NAME = "AddRemoveSelectedPartFunction";
public static final int ACTION_NONE=10; //not any add or remove function is active
public static final int ACTION_ADD_PART=11; //add part mode is active
public static final int ACTION_REMOVE_PART=12; //remove part mode is active

private FenceFunctionGroup group;
private ToolAction startAction;
private JButton button;
/**
 * Set once the mouse listener is registered, so actionPerformed registers it only once;
 * removeListeners clears it.
 */
private boolean listenersAdded;
private HandleGroup[] handleGroups;
/**
 * Mode for the current press; each completed press leaves it at ACTION_NONE.
 */
private int actionType;
/**
 * Created in actionPerformed in the same call that registers the mouse listener, so it exists
 * before any press reaches mousePressed, which uses it without a null check.
 */
private AddSelectedPartFunction addSelectedPartFunction;
private RemovePartFunction removePartFunction;

public AddRemoveSelectedPartFunction(FenceFunctionGroup group) {

        this.group = group;
        actionType=ACTION_NONE;
        
        startAction = ToolActionFactory.create("fenceeditor_add_selected_part",
                "interactive.fenceeditor.add.selected.part",
                "Add Sel Part",
                "Select a part and add it to a fence or remove a part of a fence",
                this);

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
        return NAME;
}

public final String getDisplayName() {
        return startAction.getLabel();
}

public final Image getDisplayIcon() {
        return getDisplayIcon(startAction);
}

public final void setName(String name) {
        NAME = name;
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

public final void deactivate() {
    group.getHandleBoxManager().resetHandleBoxes();
}


/**
 * This function registers only a mouse listener, so that is all that is removed here.
 */
public final void removeListeners() {
        I_ViewportComponent vpc = group.getDataSetEditor().getUIManager().getViewportComponent();
        vpc.getComponent().removeMouseListener(this);
        listenersAdded = false;
}

public final void actionPerformed(ToolAction o) {

        if (o == startAction) {
            group.getDataSetEditor().getFunctionManager().setActiveFunction(this);
            if (!listenersAdded) {
               I_ViewportComponent vpc = group.getDataSetEditor().getUIManager().getViewportComponent();
               vpc.getComponent().addMouseListener(this);
               listenersAdded = true;
            }
            if(addSelectedPartFunction==null) {
                addSelectedPartFunction=new AddSelectedPartFunction(group);
            }
            group.setFenceVisible(true);
            group.getHandleBoxManager().setMode(this);
            FenceDataSet dataSet = group.getDataSet();
            // Entry 0 of the data set is treated as the fence object. With allParts true, the
            // helper takes the addPartsAllObjects path of AddSelectedPart.
            SpatialInformationObject sio=dataSet.getObject(0);
            ModelDefinition modelDef=dataSet.getModelDefinition();
            addSelectedPartFunction.addPartsActiveObject(sio.getSpatialObject(), modelDef.getSpatialGeometry(), true);
            SPath path=((SpatialPath)sio.getSpatialObject()).getPath();
            // An object that is not yet in the data set is added to the model only once its path
            // has at least one part. If adding it throws, the error is printed and no fence
            // listener is informed.
            if(!dataSet.hasObjects() && path.getPartCount()>0) {
                    try {
                    dataSet.addObjectToModel(sio);
                    group.informFenceListeners();
                    } catch(Exception e) {
                        Message.printError("AddRemoveSelectedPartFunction",e, "Can't add object to model, because is is not conform to the modeldefinition" );
                    }
            }
        }
}

@Override
public final void mouseClicked(MouseEvent e) {}

@Override
public final void mouseEntered(MouseEvent e) {}

@Override
public final void mouseExited(MouseEvent e) {}

@Override
public final void mousePressed(MouseEvent e) {

    if(!group.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;
    }
    int partIndex=-1;
    ObjectHolder objectHolder=null;
    // A shift-click tries removal only when the path has more than one part, so the last part is
    // never removed here; a single-part path only prints a message.
    if(actionType==ACTION_NONE && e.isShiftDown()) {
        FenceDataSet fenceDataset=group.getDataSet();
        fenceDataset.getModelDefinition();
        objectHolder=fenceDataset.getObjectHolder(0);
        if(objectHolder!=null) {
           SPath spath = ((SpatialPath)objectHolder.getObject().
                    getSpatialObject()).getPath();
           if(spath.getPartCount()>1) {
                UtilSpatialPath utilSpatialPath=new UtilSpatialPath();
                partIndex = utilSpatialPath.getClickedPartIndex(
                       spath, e.getX(), e.getY(),
                       group.getDataSetEditor().getTransformManager(),
                       group.getDataSetEditor().getSnapManager());
                if(partIndex!=-1) {
                        actionType=ACTION_REMOVE_PART;
                }
            } else {
                Message.print("AddRemoveSelectedPartFunction","Can't remove part, because there is just one part !!!!");
            }
        }
    }
   // Reached only after a part was hit, so objectHolder and partIndex are set here.
   if(actionType==ACTION_REMOVE_PART) {
        if(removePartFunction==null) {
            removePartFunction=new RemovePartFunction(group);
        }
        removePartFunction.removePart(objectHolder, partIndex);
        actionType=ACTION_NONE;
        return;
   }
   else
   {
       // A shift-click that did not lead to a removal does nothing more.
       if(e.isShiftDown()) {
         return;
       }
       // ACTION_ADD_PART is set only for the length of the helper's call.
       actionType=ACTION_ADD_PART;
       addSelectedPartFunction.mousePressed(e);
       actionType=ACTION_NONE;
   }
}

@Override
public final void mouseReleased(MouseEvent e) {
    if(!group.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
        return;
    }
    // Every release of an active press installs this function again as handle-box mode.
    group.getHandleBoxManager().setMode(this);
}

public final HandleGroup[] getHandleGroups() {
    if(handleGroups==null) {
        return new HandleGroup[0];
    } else {
        return handleGroups;
    }
}

/**
 * Handles carry no operation: pressed returns false and the other two callbacks are empty.
 */
public final boolean pressed(HandleEvent[] events) {
    return false;
}
public final void dragged(HandleEvent[] events) {}
public final void released(HandleEvent[] events) {}

 /**
  * A hidden fence gives a box with no cursor and no handle groups. Otherwise the point maker,
  * built here with true as third argument, makes handles from the group's object holder with the
  * current transform.
  */
 @Override
public final HandleBox createHandleBox(FenceGroup group, Rectangle2D.Double d) {
    if (!this.group.isFenceVisible()) {
        handleGroups =new HandleGroup[0];
        return new HandleBox(group, null, null, new HandleOperation[]{this});
    }

    Cursor editCursor=this.group.getEditCursor();

    I_ViewportComponent vpc = this.group.getDataSetEditor().getUIManager().getViewportComponent();
    vpc.getComponent();
    HandlesOnPointsMaker pointMaker=new HandlesOnPointsMaker(null,null,true);
    TransformManager tm=this.group.getDataSetEditor().getTransformManager();
    handleGroups=pointMaker.getPointLists(this.group.getObjectHolder(), tm);
    return new HandleBox(group,null,editCursor, new HandleOperation[]{this});
}

 
}
