package com.torvibex.orbitx.interactive.edit.function.object;

import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.interactive.support.object.ExplodeLineObject;
import com.torvibex.orbitx.uif.dataseteditor.transaction.CommitResult;
import com.torvibex.orbitx.uif.dataseteditor.transaction.NewObject;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Explode lines into multiple lines.
 */
public final class ExplodeLineFunction extends AbstractFunction
        implements ToolAction.Listener {

    /** The name of the function **/
    private String name="ExplodeFunction";

    /** A reference to the EditFunctionContext object */
    private EditFunctionContext context;

    /** The ToolAction that starts and stops the function**/
    private ToolAction startAction;

    /** The JButton allowing to start the function when clicking on it. */
    private JButton button;

    /**************************/
    /*** Function variables ***/
    /**************************/

    private Transaction transaction;

   /**
     *  Create a ExplodeLineFunction.
     *
     * @param context the context associated with the edit function
     */
    public ExplodeLineFunction(EditFunctionContext context) {
       this.context = context;

       startAction = ToolActionFactory.create("objecteditor_explode_vertices", "interactive.editeditor.explode.line", "Explode Line",
               "Explode line object into multiple line objects", this);

       button = startAction.createButton(false, true, true);
       button.setMargin(new Insets(0, 0, 0, 0));

       context.getManager().getKeyboardManager().add(startAction);
    } // constructor

    /**
     * Get the ToolAction controlling the function.
     *
     * @return  the start ToolAction
     */
    
    public ToolAction getStartAction() { return startAction; }
    

     /**
     * Add the function to the GUI ToolBar
     *
     * @param  toolBar object to add the function to
     */
    
    public void addToToolBar(JToolBar toolBar) {
        startAction.addTo(toolBar);
    }


    /**
     * Returns the associated JButton
     *
     * @return toolbarObject associated with the function
     */
    
    public JButton getButton() { return button; }

    
    /** Get the unique name of this function **/
    
    public String getName() { return name; }

    
    /**
     * Get the fully qualified name of this AbstractFunction
     *
     * @return function name
     */
    
    public String getDisplayName() {
        return startAction.getLabel();
    }

     /**
     * Get the icon associated with this AbstractFunction
     *
     * @return function icon
     */
    
    public Image getDisplayIcon() {
        return getDisplayIcon(startAction);
    }

    /**
     * Change the name of this function
     *
     * @param n The new name
     */
    
    public void setName(String n) { this.name = n; }

    
    /**
     * Get the ViewportFunctionGroup containing this ExplodeLineFunction
     *
     * @return function group containing this ExplodeLineFunction
     */
    
    public ViewportFunctionGroup getGroup() { return context; }

    
    /**
     * Check whether this is a SelectFunction
     *
     * @return always false
     */
    
    public boolean isSelectFunction() { return false; }


    /**
     * Check whether this is an EditFunction
     *
     * @return always true
     */
    
    public boolean isEditFunction() { return true; }


    /**
     * @param  enabled indicates whether or not the item should respond to user events.
     */
    
    public void setEnabled(boolean enabled) {
        startAction.setEnabled(enabled);
    }


    /**
     * Get the cursor when this function is active
     *
     * @return the cursor when this function is active
     */
    
    public Cursor getActiveCursor() {
        return new Cursor(Cursor.CROSSHAIR_CURSOR);
    }

    /**
     * Called when the edit function is deactivated.
     */
    
    public void deactivate() {

    }

    /**************************/
    /**** Instance methods ****/
    /**************************/


    /**
     * Perform a function when triggered by a ToolAction button.
     *
     * @param action the <code>ToolAction</code> that has been activated
     */
    @Override
    
    public void actionPerformed(ToolAction action) {

        // Other actions skip the explode step but still reach the mouse reset at the end.
        if(action == startAction) {

            try {

                int i;
                UpdateObject rowObject;
                SpatialInformationObject sio, sio2[];

                // The objects to explode come from this transaction's update list. Pieces go to
                // its new list, and nothing is written until the single commit below.
                transaction = new Transaction(context.getDataSetEditor(), "ExplodeLine");
                // Number of input objects, taken before the loop, for the summary message.
                int size = transaction.getUpdateList().size();
                int count = 0;

                for (i = 0; i <  transaction.getUpdateList().size(); i++) {

                    rowObject =  transaction.getUpdateList().get(i);
                    sio = rowObject.getUpdateableObject();
                    sio2 = ExplodeLineObject.doExplode(sio, rowObject.getModelDefinition());

                    if (sio2 == null) return;
                    // A one-piece result leaves the original row untouched and counts as one
                    // object. Only two or more pieces replace it.
                    if (sio2.length > 1) {
                        ObjectWrapper wrapper;
                        // The original is marked deleted, and each piece becomes a new object in
                        // the same data set with the same model definition.
                        rowObject.setDeleted();
                        for (int j = 0; j < sio2.length; j++) {
                            wrapper = new ObjectWrapper(
                                        rowObject.getDataSet(),
                                        rowObject.getModelDefinition(),
                                        sio2[j]);
                            transaction.getNewList().add(new NewObject(wrapper));
                        }
                        // Example: three lines, one exploding into four pieces and two left whole,
                        // print "Exploded 3 line-objects into 6 line-objects".
                        count += sio2.length;
                    }
                    else {
                        count++;
                    }
                }
                
                // One commit covers every deletion and every new object, so all lines are exploded
                // in the same transaction.
                CommitResult commitResult = transaction.commit();
                
                Message.print("ExplodeLineFunction", "Exploded "+size+
                                " line-objects into "+count+" line-objects");
                // The selection is replaced by the new pieces only when the commit created some.
                // If nothing was exploded, the old selection stays.
                if (commitResult.getNewObjects().length > 0) {
                    context.getDataSetEditor().getSelectedObjects().replace(
                            commitResult.getNewObjects());
                }
                
            }
            catch(Exception error) {
                // An exception before or during the commit is only reported, and the selection is
                // not changed.
                Message.printError("ExplodeLineFunction", error, "Error while exploding line-objects");
            }
           
        }
        // Runs for any action, and also after a reported error, handing mouse clicks back to
        // default handling.
        context.setDefaultMouseClick(true);

    } // actionPerformed


}
