/*
 * Scales the selected objects about a point the user digitizes, through a draggable handle box.
 * The start action makes this the active function, registers it once as a selection listener,
 * records the selected references and puts the handle box manager in this mode. The manager then
 * calls createHandleBox, whose RescaleBoxOperation reports each drag to rescale, which applies the
 * scale to the selected objects group. All operations this instance creates share one
 * operationData map, which is cleared when the function deactivates or the selection changes.
 */
package com.torvibex.orbitx.interactive.edit.function.object;

import com.torvibex.orbit.core.coordinate.transform.AffineTransform2D;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionGroup;
import com.torvibex.orbitx.interactive.edit.function.SelectedObjectsGroup;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBox;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleEvent;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.UsesHandleBoxes;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.RescaleBoxOperation;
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

public final class RescaleFunction extends AbstractFunction implements SelectedObjectsGroup.Behavior , UsesHandleBoxes, RescaleBoxOperation.Listener, ObjectListListener, ToolAction.Listener {
    
    //{{ variables
    private String name = "RescaleFunction";
    private EditFunctionContext context;
    private ToolAction startAction;
    private JButton button;
    /**
     * Set on the first start action so that the selection listener is added only once, however
     * often the tool is restarted.
     */
    private boolean listenerAdded;
    private Cursor handleCursor;
    /**
     * Created lazily in createHandleBox and handed to every RescaleBoxOperation built afterwards;
     * it is cleared rather than replaced, so those operations keep the same map.
     */
    private HashMap<String,Object> operationData;
    /**
     * Snapshot of the selection taken when the tool starts; changedObjects compares new selections
     * against it.
     */
    private ObjectReference[] selectedReferences;
    //}}
    
    
    public RescaleFunction(EditFunctionContext context){
        this.context = context;
        startAction = ToolActionFactory.create(
                "objecteditor_rescale",
                "interactive.objecteditor.rescale",
                "Rescale",
                "Rescale object(s) by digitizing a center and pick-up point",
                this);
        button = startAction.createButton(false,true,true);
        button.setMargin(new Insets(0,0,0,0));
        handleCursor = CursorFactory.create("interactive.editeditor.move.handle.cursor");
        // Registering the action with the keyboard manager lets a key start the tool as well as
        // the button.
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
    public void setEnabled(boolean enabled) {
        startAction.setEnabled(enabled);
    }

    public Cursor getActiveCursor() {
        return context.getSelectCursor();
    }

    /**
     * Drops the handle boxes and any state the operations kept in operationData, so the next
     * activation starts from scratch.
     */
    public void deactivate() {
        context.getHandleBoxManager().resetHandleBoxes();
        if (operationData!=null){
            operationData.clear();
        }
    }

    public void actionPerformed(ToolAction action) {
        if (action==startAction){
            context.getDataSetEditor().getFunctionManager().setActiveFunction(this);
            if (!listenerAdded){
                context.getDataSetEditor().getSelectedObjects().addListener(this);
                listenerAdded = true;
            }
        }
        ObjectList list;
        // If there is no selection list, selectedReferences keeps its previous value.
        if ((list=context.getDataSetEditor().getSelectedObjects())!=null){
            selectedReferences = list.listReferences();
        }
        context.setDefaultMouseClick(true);
        // Handing the mode over after the snapshot is taken means handle boxes are built for the
        // selection just recorded.
        context.getHandleBoxManager().setMode(this);
    }

    public void changedObjects(ObjectList l) {
        // The listener stays registered after the tool is deactivated, so events are ignored
        // unless this function is the active modifier.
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
    public HandleBox createHandleBox(SelectedObjectsGroup group, Rectangle2D.Double b) {
        Cursor moveBoxCursor = context.getEditCursor();
        if (operationData==null){
            operationData = new HashMap<String, Object>();
        }
        TransformManager trm = context.getDataSetEditor().getTransformManager();
        RescaleBoxOperation op = new RescaleBoxOperation(b, this,null,true,trm,operationData);
        
        // Only the first handle of the first handle group gets the handle cursor; the rest of the
        // box uses the context's edit cursor.
        op.getHandleGroups()[0].getHandle(0).setCursor(handleCursor);
        HandleBox hb = new HandleBox(group,b,moveBoxCursor,new HandleOperation[]{op});
        return hb;
    }
    
    /**
     * The transform is applied right to left: system coordinates go to component space, are scaled
     * about point there, then come back. For example, with point (10,10) and scale 2, component
     * point (12,10) becomes (2,0), then (4,0), then (14,10).
     */
    public void rescale(HandleEvent e, Point2D.Double point, double scale) {
        AffineTransform trms = new AffineTransform();
        trms.concatenate(context.getDataSetEditor().getTransformManager().getComponentToSystem());
        trms.translate(point.getX(),point.getY());
        trms.scale(scale,scale);
        trms.translate(-point.getX(),-point.getY());
        trms.concatenate(context.getDataSetEditor().getTransformManager().getSystemToComponent());
        try {
            // The box object is cast to SelectedObjectsGroup. A failed cast or transform is only
            // logged, so the objects stay unchanged and no exception reaches the handle code.
            SelectedObjectsGroup g = (SelectedObjectsGroup) e.getBox().getObject();
            g.transformSpatialObjects(AffineTransform2D.fromAffineTransform(trms,null));
        } catch(Exception ex){
            Message.printError("RescaleFunction",ex,"Error while moving objects");
        }
    }
}
