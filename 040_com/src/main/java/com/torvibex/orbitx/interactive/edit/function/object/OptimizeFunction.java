package com.torvibex.orbitx.interactive.edit.function.object;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.interactive.support.object.OptimizeObject;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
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
 * Optimize function which optimizes the edited objects.
 */

public final class OptimizeFunction extends AbstractFunction
    implements ToolAction.Listener {
    private String name="OptimizeFunction";

    //Edit function environment
    private EditFunctionContext context;

    //Actions
    private ToolAction startAction;

    private JButton button;

    /**
     * Transaction
     */
    private Transaction transaction;


    /**
     * This takes no direction or mode. It acts on every object in the transaction's update list.
     */
    public OptimizeFunction(EditFunctionContext context) {
        this.context=context;

        startAction=ToolActionFactory.create("objecteditor_optimize_objects",
                "interactive.editeditor.optimize","Optimize","Optimize objects",this);
        button=startAction.createButton(false,true,true);
        button.setMargin(new Insets(0,0,0,0));
        this.context.getManager().getKeyboardManager().add(startAction);
    }

    /**
     * Get the start action,
     * @return Start action
     */
    public ToolAction getStartAction() {
        return startAction;
    }

    /**
     * Add the actions to the given toolBar.
     * @param toolBar Toolbar receiving actions
     */
    public void addToToolBar(JToolBar toolBar) {
        startAction.addTo(toolBar);
    }

    /**
     * Get the button of this function.
     * @return Button
     */
    public JButton getButton() {
        return button;
    }

    /**
     * Get the function name.
     * @return Function name
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Get the display name .
     * @return Display name
     */
    public String getDisplayName() {
        return startAction.getLabel();
    }

    /**
     * Get the display icon.
     * @return Display icon
     */
    public Image getDisplayIcon() {
        return getDisplayIcon(startAction);
    }

    //Set the function name
    public void setName(String name) {
        this.name=name;
    }

    /**
     * Get the group which manage this function.
     * @return Corresponding group
     */
    @Override
    public ViewportFunctionGroup getGroup() {
        return context;
    }

    /**
     * Indicate if this function is a selection function.
     * @return True if this is a selection function
     */
    public boolean isSelectFunction() {
        return false;
    }

    /**
     * Indicate if this function is an edit function.
     * @return True if this is an edit function
     */
    public boolean isEditFunction() {
        return true;
    }

  /**
   * Set this function enabled.
   * @param enabled Enabling flag
   */
    @Override
    public void setEnabled(boolean enabled) {
        startAction.setEnabled(enabled);
    }

    /**
     * Get the cursor displayed on the viewport when this function is active.
     * @return Active cursor
     */
    public Cursor getActiveCursor() {
        return new Cursor(Cursor.CROSSHAIR_CURSOR);
    }

    /**
     * Deactivate the function : change the state or cancel an action.
     */
    public void deactivate() {
    }

  /**
   * An action is performed.
   * @param action Performed action
   */
    public void actionPerformed(ToolAction action) {
        if(action==startAction) {
            //Test if there is a system area for the view definition
            ViewDefinition viewDefinition=
              context.getDataSetEditor().getUIManager().getViewport().getViewDefinition();

            // With no system area this returns before resetting the default mouse click.
            if(!viewDefinition.hasSystemArea()) {
                return;
            }

            //Optimize objects
            try {
                //Create the transaction
                transaction=new Transaction(context.getDataSetEditor(),
                                "Optimize");

                //Optimize objects
                for(int i=0;i<transaction.getUpdateList().size();i++) {
                    //Optimize the object
                    UpdateObject updateObject=transaction.getUpdateList().get(i);
                    // Only objects that doOptimize reports as changed are marked updated. The
                    // transaction is committed even when none are.
                    if(OptimizeObject.doOptimize(updateObject.getUpdateableObject())) {
                        updateObject.setUpdated();
                    }
                }

                //Update objects
                transaction.commit();
            }
            catch(Exception ex) {
                //Cancel the transaction
                try {
                    // deactivate is empty, so this is the only place a failed transaction is
                    // cancelled. If cancel throws, the field keeps its reference.
                    transaction.cancel();
                    transaction=null;
                }
                catch(Exception ex2) {
                    //Nothing to do
                }
                // The failure is only logged; no dialog is shown to the user.
                Message.printError("OptimizeFunction",ex,
                      "Can't make a transaction to commit");
            }

            //Set default mouse selection
            context.setDefaultMouseClick(true);
        }
    }
}
