/*
 * Rotates the selected objects as the user drags a handle. The start action makes this the active
 * function, registers it once as a selection listener, sets the handle box mode and runs
 * changedObjects before recording the selected references. The handle box manager then calls
 * createHandleBox. A single symbol with an orientation attribute gets the symbol's own "rotate"
 * box; any other selection gets a RotateBoxOperation whose drags arrive in rotated. That method
 * rotates the objects about a point given in component coordinates. The operationData map is
 * shared by these operations and cleared when the tool deactivates or the selection changes.
 */
package com.torvibex.orbitx.interactive.edit.function.object;

import com.torvibex.orbit.core.coordinate.transform.AffineTransform2D;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionGroup;
import com.torvibex.orbitx.interactive.edit.function.SelectedObjectsGroup;
import com.torvibex.orbitx.interactive.edit.function.SelectedSymbol;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBox;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleEvent;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.UsesHandleBoxes;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.RotateBoxOperation;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.TransformManager;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorFactory;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JToolBar;

public final class RotateFunction extends AbstractFunction implements SelectedObjectsGroup.Behavior , UsesHandleBoxes, RotateBoxOperation.Listener , ObjectListListener, ToolAction.Listener {
    
    //{{ variables
    private String name = "RotateFunction";
    private EditFunctionContext context;
    private ToolAction startAction;
    private JButton button;
    /**
     * Set on the first start action so that the selection listener is added only once.
     */
    private boolean listenerAdded;
    /**
     * Box cursor for selections rotated through RotateBoxOperation; symbol boxes do not use it.
     */
    private Cursor rotateCursor;
    private Cursor handleCursor;
    /**
     * Created lazily and shared by every RotateBoxOperation this instance builds; it is cleared,
     * never replaced.
     */
    private HashMap<String,Object> operationData;
    /**
     * Last recorded selection; changedObjects compares new selections against it to decide whether
     * to reset the boxes.
     */
    private ObjectReference[] selectedReferences;
    //}}
    
    public RotateFunction(EditFunctionContext context){
        this.context = context;
        startAction = ToolActionFactory.create(
                "objecteditor_rotate",
                "interactive.objecteditor.rotate",
                "Rotate",
                "Rotate an object by dragging the mouse",
                this);
        button = startAction.createButton(false,true,true);
        button.setMargin(new Insets(0,0,0,0));
        rotateCursor = CursorFactory.create("interactive.editeditor.rotate.cursor");
        handleCursor = CursorFactory.create("interactive.editeditor.move.handle.cursor");
        this.context.getManager().getKeyboardManager().add(startAction);
    }
    
    
    public ToolAction getStartAction() {
        return startAction;
    }

    public void addToToolBar(JToolBar bar) {
        startAction.addTo(bar);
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
    public Image getDisplayIcon(){
        return getDisplayIcon(startAction);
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
    public void setEnabled(boolean enabled) {
        startAction.setEnabled(enabled);
    }

    public Cursor getActiveCursor() {
        return context.getSelectCursor();
    }

    /**
     * Removes the handle boxes and clears the shared drag state, so the next start builds fresh
     * boxes.
     */
    public void deactivate() {
        context.getHandleBoxManager().resetHandleBoxes();
        if (operationData!=null){
            operationData.clear();
        }
    }
   
    public void actionPerformed(ToolAction action) {
        // Fetched before the action check because both the start branch and the reference snapshot
        // below use it.
        ObjectList list = context.getDataSetEditor().getSelectedObjects();
        if (action==startAction){
            context.getDataSetEditor().getFunctionManager().setActiveFunction(this);
            if (!listenerAdded){
                context.getDataSetEditor().getSelectedObjects().addListener(this);
                listenerAdded = true;
            }
            // The mode is set before changedObjects runs, because that method does nothing unless
            // this function is the active modifier. If the selection differs from the last
            // snapshot, the boxes and operation data are reset.
            context.getHandleBoxManager().setMode(this);
            changedObjects(list);
        }
        if (list!=null){
            // The snapshot is overwritten after changedObjects has compared against the previous
            // one.
            selectedReferences = list.listReferences();
        }
        context.setDefaultMouseClick(true);
    }
    
    public void changedObjects(ObjectList l) {
        // The listener stays registered after the tool is deactivated, so changes made while
        // another function is active are ignored.
        if (!context.getDataSetEditor().getUIManager().hasActiveModifier(this)){
            return;
        }
        //        -- check for change in basket --
        if (EditFunctionGroup.isSelectedListChanged(selectedReferences,l)){
            selectedReferences = l.listReferences();
            context.getHandleBoxManager().resetHandleBoxes();
            if (operationData!=null){
                operationData.clear();
            }
        }
    }
    
    public void changedActiveObject(ObjectList l) { }
    
    /*-----------------------*\
    |* edit function members *|
    \*-----------------------*/
    @Override
    public HandleBox createHandleBox(SelectedObjectsGroup group, Rectangle2D.Double bounds) {
        // The symbol branch returns early, so boxCursor is always rotateCursor when it reaches the
        // HandleBox below.
        Cursor boxCursor = null;
        SelectedSymbol sym = group.getSelectedSymbol();
        if (sym.hasOrientationAttribute()){
            // A symbol with an orientation attribute returns its own "rotate" handle box, so
            // neither operationData nor rotated is used for it.
            return sym.createHandleBox("rotate");
        } else {
            boxCursor = rotateCursor;
        }
        
        
        if (operationData==null){
            operationData = new HashMap<String, Object>();
        }
        TransformManager trm = context.getDataSetEditor().getTransformManager();
        RotateBoxOperation op = new RotateBoxOperation(bounds, this,null,true,trm,operationData);
        
        // Only the first handle of the first group gets the handle cursor.
        op.getHandleGroups()[0].getHandle(0).setCursor(handleCursor);
        HandleBox hb = new HandleBox(group,bounds,boxCursor,new HandleOperation[]{op});
        return hb;
    }
    
    /**
     * The transform is applied right to left: system coordinates go to component space, are
     * rotated by angle in radians about point, then come back. For example, with angle π/2 about
     * (0,0), component point (1,0) becomes (0,1).
     */
    public void rotated(HandleEvent e, Point2D.Double point, double angle) {
        AffineTransform trms = new AffineTransform();
        trms.concatenate(context.getDataSetEditor().getTransformManager().getComponentToSystem());
        trms.concatenate(AffineTransform.getRotateInstance(angle,point.x,point.y));
        trms.concatenate(context.getDataSetEditor().getTransformManager().getSystemToComponent());
        try {
            SelectedObjectsGroup g = (SelectedObjectsGroup) e.getBox().getObject();
            g.transformSpatialObjects(AffineTransform2D.fromAffineTransform(trms, null));
        } catch(Exception ex){
            Message.printError("RotateFunction",ex,"Error while moving objects");
        }
    }
}
