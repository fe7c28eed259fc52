/*
 * Replaces each selected object that has several parts with one new object per part, all within
 * one transaction. actionPerformed opens a Transaction on the data set editor and walks its update
 * list. For each updateable object it asks ExplodeObject.doExplode for the resulting objects. Each
 * multi-part original is marked deleted, and its parts are queued as new objects in the same data
 * set and model definition. The method then commits the transaction and makes the committed new
 * objects the current selection. The transaction stays in a field after the run ends.
 */
package com.torvibex.orbitx.interactive.edit.function.object;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.interactive.support.object.ExplodeObject;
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
 * Explode objects.
 * 
 * Replace every object in the selection by multiple objects (one per part of the original spatial object).
 */
public final class ExplodeFunction extends AbstractFunction implements ToolAction.Listener {

	private String functionName = "ExplodeFunction";

	private EditFunctionContext context;

	private ToolAction startAction;

	private JButton button;

    /**
     * Holds the transaction of the most recent explode run. Each activation replaces it with a new
     * one, and no other method in the class reads it.
     */
    private Transaction transaction;
    
	public ExplodeFunction(EditFunctionContext context) {
		this.context = context;
		startAction = ToolActionFactory.create("objecteditor_explode_object",
				 "interactive.editeditor.explode", "Explode",
				 "Explode object", this);

		button = startAction.createButton(false, true, true);
		button.setMargin(new Insets(0, 0, 0, 0));

		this.context.getManager().getKeyboardManager().add(startAction);
	}

	public ToolAction getStartAction() {
		return startAction;
	}

	public void addToToolBar(JToolBar toolbar) {
		startAction.addTo(toolbar);
	}

	public JButton getButton() {
		return button;
	}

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

	public void setName(String name) {
		functionName = name;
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
		return new Cursor(Cursor.CROSSHAIR_CURSOR);
	}

	public void deactivate() {
	}

    public void actionPerformed(ToolAction actionObject) {
        if (actionObject == startAction) {
            try {
            	Message.print("ExplodeFunction", "Exploding objects");
                transaction = new Transaction(context.getDataSetEditor(), "Explode");
                // This is the number of objects taken into the transaction, and it is used only in
                // the summary message below.
                int explodeCount = transaction.getUpdateList().size();
                int newCount = 0;
                
                Message.print("ExplodeFunction", "Checking " + transaction.getUpdateList().size() + " objects");

                // Check every object to see if it can be split
                for (int i = 0; i < transaction.getUpdateList().size(); i++) {
                		UpdateObject updateObject = transaction.getUpdateList().get(i);

                		SpatialInformationObject original, results[];
                		original = updateObject.getUpdateableObject();
                		ModelDefinition originalModelDefinition = updateObject.getModelDefinition();
                		
                		//Create an array of new SpatialInformationObject
                		results = ExplodeObject.doExplode(original, originalModelDefinition);
                		// A null result leaves the method at once, so neither the commit nor the
                		// default mouse reset at the end runs for this activation.
                		if (results == null) {
                			Message.printError("ExplodeFunction", "Explode failed on object " + updateObject.getReference());
                			return ;
                		}
                		// Only multi-part results change data. The original is marked deleted, and
                		// each part becomes a new object under the original's data set and model
                		// definition. A one-element result leaves the original untouched.
                		if (results.length > 1) {
                                updateObject.setDeleted();
                                for (int j=0; j<results.length;j++){
                                	ObjectWrapper objectWrapper = new ObjectWrapper(updateObject.getDataSet(), 
                                			updateObject.getModelDefinition(), results[j]);
                            		transaction.getNewList().add(new NewObject(objectWrapper));
                                }
                                newCount += results.length;
                		} else {
                			// newCount counts the objects that result, and an object that was not
                			// split counts as one. For example, three objects where one splits
                			// into 4 parts give explodeCount 3 and newCount 4+1+1 = 6.
                			newCount++;
                		}
                }
                Message.print("ExplodeFunction", "Exploding " + explodeCount + " objects into " + newCount + " objects");
                Message.print("ExplodeFunction", "Committing");
                
                CommitResult result = transaction.commit();
                Message.print("ExplodeFunction", "Committed");
                
                // The selection is replaced only when the commit reports new objects. If no object
                // had more than one part, the selection stays as it was.
                if (result.getNewObjects().length > 0){
                	Message.print("ExplodeFunction", "Replacing selection");
                	context.getDataSetEditor().getSelectedObjects().replace(result.getNewObjects());
                	Message.print("ExplodeFunction", "Replaced selection");
                }                
            } catch (Exception e) {
                // Any exception, including one from the commit, is only logged here, and the
                // method then continues to the reset below.
                Message.printError("ExplodeFunction", e, "Error while exploding objects");
            }
        }
        // This line sits outside the action check, so it runs for every action delivered to this
        // listener, including after a caught exception. It does not run after the early return on
        // a null explode result.
        context.setDefaultMouseClick(true);
    }

}
