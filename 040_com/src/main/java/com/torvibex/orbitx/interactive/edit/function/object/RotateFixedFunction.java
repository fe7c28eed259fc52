/*
 * Turns the selection a quarter turn in a direction fixed when the tool is built, in one step with
 * no handles or dragging. When the start action fires, the view has a system area and something is
 * selected, it opens a Transaction. A single symbol has its orientation attribute turned; anything
 * else is rotated as a whole about the center of the combined bounds of the transaction's update
 * list. Success commits and repaints, and any exception cancels the transaction and shows a
 * warning dialog. The transaction field holds the open transaction so that deactivate can cancel
 * it.
 */
package com.torvibex.orbitx.interactive.edit.function.object;

import com.torvibex.orbit.core.coordinate.transform.AffineTransform2D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.interactive.edit.function.SelectedSymbol;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.geom.AffineTransform;

import javax.swing.JButton;
import javax.swing.JToolBar;

public final class RotateFixedFunction extends AbstractFunction implements ToolAction.Listener {

    //{{variables
    private String name = "RotateFixedFunction";
    public static final int ROTATION_CLOCKWISE = 0;
    public static final int ROTATION_COUNTER_CLOCKWISE = 1;
    private EditFunctionContext context;
    private ToolAction startAction;
    private JButton button;
    private boolean initialized;
    /**
     * One of ROTATION_CLOCKWISE or ROTATION_COUNTER_CLOCKWISE; it selects the sign of the
     * quarter-turn angle.
     */
    private int rotation;
    /**
     * Not null only while actionPerformed is working; it is set back to null after each commit or
     * cancel, so deactivate never cancels finished work.
     */
    private Transaction transaction;
    //}}
    
    public RotateFixedFunction(EditFunctionContext context, int rotationType){
        this.context = context;
        this.rotation = rotationType;
        // Each of the two constants sets its own function name, action key, label and tooltip.
        switch(rotationType){
        case ROTATION_CLOCKWISE:
            setName("Rotate_clockwise");
            startAction = ToolActionFactory.create(
                    "objecteditor_rotate_clockwise",
                    "interactive.objecteditor.rotate.cw",
                    "Rotate CW",
                    "Rotate 90 degrees clockwise",
                    this);
            break;
        case ROTATION_COUNTER_CLOCKWISE:
            setName("Rotate_counter_clockwise");
            startAction = ToolActionFactory.create(
                    "objecteditor_rotate_counter_clockwise",
                    "interactive.objecteditor.rotate.ccw",
                    "Rotate CCW",
                    "Rotate 90 degrees counter clockwise",
                    this);
            break;
        }
        button = startAction.createButton(false,true,true);
        button.setMargin(new Insets(0,0,0,0));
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
        // A new crosshair cursor object is made on every call.
        return new Cursor(Cursor.CROSSHAIR_CURSOR);
    }

    /**
     * Cancels a transaction that is still open when the tool is switched away, and logs any
     * failure instead of throwing it.
     */
    public void deactivate() {
        if(transaction == null) return;
        try { 
            if(transaction!=null) {
                transaction.cancel();            
            }
        } catch(Exception ex) {
            Message.printError("RotateFixedFunction", ex, "Can't cancel updating objects ");
        }
    }

    public void actionPerformed(ToolAction action) {
        if (action==startAction){
            ViewDefinition vd = context.getDataSetEditor().getUIManager().getViewport().getViewDefinition();
            // Without a system area the method returns at once, so setDefaultMouseClick at the end
            // is not called either.
            if (!vd.hasSystemArea()){
                return;
            }
            if (!initialized){
                initialized = true;
            }
            //if one ore more objects selected
            ObjectList selectedObjects = context.getDataSetEditor().getSelectedObjects();
           
            // With an empty selection nothing is rotated, but the default mouse click is still
            // restored below.
            if(selectedObjects.size() > 0) {
                transaction = null;
                try {
                    // The transaction is built from the editor's current selection; its update
                    // list is the set of objects rotated below.
                    transaction = new Transaction(context.getDataSetEditor(), "Rotate (counter)clockwise");
                    // For a single symbol, rotate its orientation attribute in the requested direction.
                    try {
                        // A single symbol is turned through its orientation attribute, not its
                        // geometry, so its position does not change.
                        if( context.getSelectedObjectsGroup().getSelectedSymbol().isSingleSymbol()) {
                            // Get the orientation attribute, if it exists, rotation by 90° to the rotation specified by #rotation.
                            // On the contrary, display a message that states the impossibility to rotate this symbol.
                            SelectedSymbol symbol = context.getSelectedObjectsGroup().getSelectedSymbol();
                            // In this case nothing is rotated and the transaction is cancelled here.
                            if(! symbol.hasOrientationAttribute()) {
                                // No dialog is shown in this case, only a logged warning, and the
                                // empty transaction is cancelled.
                                Message.printWarning("RotateFixedFunction", "Cannot rotate a symbol without direct orientation attribute");
                                transaction.cancel();
                                transaction = null;
                            } else {
                                switch(rotation) {
                                case ROTATION_CLOCKWISE:
                                    // Clockwise uses a negative angle and counter-clockwise a
                                    // positive one, both a quarter turn in radians.
                                    symbol.rotate(-Math.PI/2d);
                                    break;
                                case ROTATION_COUNTER_CLOCKWISE:
                                    symbol.rotate(Math.PI/2d);
                                    break;
                                }
                                // Commit before clearing the field, then repaint so the new
                                // orientation appears at once.
                                transaction.commit();
                                transaction = null;
                                context.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
                            }
                        } else {
                            // Get the bounds of the selection to compute the center of it.
                            SpatialBounds bounds = new SpatialBounds();
                            // The bounds of every object in the update list are merged, so the
                            // whole selection turns about one shared center.
                            for(int i =0; i < transaction.getUpdateList().size(); i++) {
                                bounds.add(transaction.getUpdateList().get(i).getUpdateableObject().getSpatialObject().getBounds());
                            }
                            // Compute the center
                            double centerX, centerY;
                            // Midpoint of the merged bounds: for x from 0 to 10 and y from 4 to 8
                            // the center is (5,6).
                            centerX = (bounds.getMinX()+bounds.getMaxX())/2d;
                            centerY = (bounds.getMinY()+bounds.getMaxY())/2d;
                            AffineTransform trms;
                            // The center is the center of the bounds, the angle is computed based on the type of rotation. Rotate all the selection.
                            switch(rotation) {
                            case ROTATION_CLOCKWISE:
                                // The rotation is built directly in system coordinates, with no
                                // component transform around it. With angle -π/2 about (5,6),
                                // point (10,6) has offset (5,0), which turns to (0,-5), giving
                                // (5,1).
                                trms = AffineTransform.getRotateInstance( -( Math.PI/2d), centerX, centerY);
                                AffineTransform2D affine = AffineTransform2D.fromAffineTransform(trms, null);
                                transaction.getUpdateList().transformSpatialObjects(affine);
                                break;
                            case ROTATION_COUNTER_CLOCKWISE:
                                trms = AffineTransform.getRotateInstance( Math.PI/2d, centerX, centerY);
                                affine = AffineTransform2D.fromAffineTransform(trms, null);
                                transaction.getUpdateList().transformSpatialObjects(affine);
                                break;
                            }
                            transaction.commit();
                            transaction = null;
                            context.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
                        }
                    } catch(RuntimeException ex) {
                        // Rethrown so that the outer handler cancels the transaction and shows the
                        // warning.
                        throw ex;
                    }
                } catch(Exception ex) {
                    // Reached by every exception, since the inner catch passes each
                    // RuntimeException on. The open transaction is cancelled before the warning is
                    // shown.
                    try {
                        // Any failure while cancelling is ignored, so the warning dialog below is
                        // still shown.
                        if(transaction!=null) {
                            transaction.cancel();
                        }
                        transaction = null;
                    } catch(Exception ex2) {

                    }
                    MessageDialog.showWarningDialog(null,"Can't rotate objects : Objects not editable","Warning");
                }
            } 
        }
        // Restores the default mouse click after every start action, rotated or not, except when
        // the view has no system area.
        context.setDefaultMouseClick(true);
    }
}
