/*
 * Removes the selected attribute set from the object selected in the inspector, using the same
 * transaction pattern as the add function but with a check on the minimum number of sets. First it
 * counts the object's sets for the selected definition. When exactly one set remains and the
 * definition says the object should have attribute sets, it shows an error dialog instead of
 * deleting. Otherwise it opens a Transaction, finds the update entry that matches the dataset
 * name, model id and object id, deletes the set through the attribute component model, marks the
 * entry updated and commits. A failure or a missing entry cancels the transaction.
 */
package com.torvibex.orbitx.uif.objectinspector.function;

import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateList;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.objectinspector.ObjectController;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * Delete a set of attributes from an attribute editor component
 */
public final class DeleteAttributeSetFunction extends AbstractFunction
		implements ToolAction.Listener {
	/**
	 * Supplies the data set editor for the viewport check and the transaction, and the object
	 * viewer for the selected object and definition.
	 */
	private EditACFunctionGroup group;

	private ToolAction action;

	private JButton button;

	private boolean initialized = false;
	private String name = DeleteAttributeSetFunction.class.getSimpleName();

	/**
	 * Ctror
	 */
	public DeleteAttributeSetFunction(EditACFunctionGroup funcGroup) {
		group = funcGroup;
		action = ToolActionFactory
				.create("attribute.editor_delete_attributeset",
						"uif.attribute.editor.del.attributeset", "Delete AS",
						"Delete a set of attributes", this);
		button = action.createButton(false, true, true);
		button.setMargin(new Insets(0, 0, 0, 0));
	}

	public ToolAction getAction() {
		return action;
	}

	public JButton getButton() {
		return button;
	}

	@Override
	public String getName(){
		return name;
	}

	@Override
	public String getDisplayName() {
		return getName();
	}

	@Override
	public Image getDisplayIcon() {
		return getDisplayIcon(action);
	}

	/**
	 * Set the name
	 * @param name
	 */
	public void setName(String name){
		this.name=name;
	}

	@Override
	public ViewportFunctionGroup getGroup() {
		return group;
	}

	public boolean isSelectFunction() {
		return false;
	}

	public boolean isEditFunction() {
		// Reports itself as an edit function because a deletion goes through a transaction.
		return true;
	}

	@Override
	public void setEnabled(boolean enabled) {
		action.setEnabled(enabled);
	}

	@Override
	public Cursor getActiveCursor() {
		return new Cursor(Cursor.CROSSHAIR_CURSOR);
	}

	@Override
	public void deactivate() {
	}

	public boolean addToContextMenu(JPopupMenu menu) {
		return false;
	}

	public void actionPerformed(ToolAction action) {
		if (action == this.action) {
			ViewDefinition viewDefinition = group.getDataSetEditor()
					.getUIManager().getViewport().getViewDefinition();
			// Without a system area the call ends before any logging, counting or dialog.
			if (!viewDefinition.hasSystemArea()) {
				return;
			}
			if (!initialized) {
				initialized = true;
			}
			try {
				Message.print(
						DeleteAttributeSetFunction.class.getSimpleName(),
						"Delete attribute set");
				ObjectController objectController = group.getObjectViewer()
						.getInspector().getObjectController();
				SpatialInformationObject selectedObject = objectController.getSelectedObject();
				//We can create a new transaction
				if (selectedObject != null) {
					// Removal is allowed by default; only the case of exactly one remaining set
					// can block it.
					boolean shouldRemoveMe = true;
					AttributeSetDefinition asDef = group.getObjectViewer()
							.getAttributeComponent().getSelectedAttrSetDefinition();
					// nbAs stays 0 when no definition is selected or the count throws, and in both
					// cases removal stays allowed.
					int nbAs = 0;
					try {
						if(asDef!=null){
							// Counts the sets the object holds for the selected definition under
							// the selected dataset and model.
							nbAs = selectedObject.getAttributeSets(objectController.getSelectedDataSet(), objectController.getSelectedModel(), asDef).length;
						}
					} catch (Exception e) {
						Message.printError(DeleteAttributeSetFunction.class.getSimpleName(), e, "Error while getting attributes");
					}
					if(nbAs==1){
						// asDef is non-null here, because nbAs becomes 1 only after a successful
						// count with a definition. For example, with one set and a definition that
						// requires sets, shouldRemoveMe is false; with two sets it stays true.
						shouldRemoveMe = !asDef.getShouldHaveAttributeSets();
					}
					Message.print(DeleteAttributeSetFunction.class.getSimpleName(), "May remove set : "+shouldRemoveMe);
					if(shouldRemoveMe){
						// Each path after this point must commit or cancel the transaction.
						Transaction transaction = new Transaction(group.getDataSetEditor(),
								"Change attribute");
						UpdateList updateList = transaction.getUpdateList();
						//Search for the selected object into the updateList
						for (int i = 0; i < updateList.size(); i++) {
							UpdateObject uo = updateList.get(i);
							// An entry matches only when the dataset name, model id and object id
							// all agree with the current selection.
							if (objectController.getSelectedDataSet().getDataSetName()
									.equals(uo.getDataSetName())
									&& objectController.getSelectedModel().getId() == uo
									.getModelId()
									&& selectedObject.getObjectId() == uo
									.getObjectId()) {
								// The deletion is applied to the entry's updateable object so that
								// it goes through the transaction.
								SpatialInformationObject object = uo.getUpdateableObject();
								try {
									group.getObjectViewer().getAttributeComponent()
									.getAttrComponentModel()
									.deleteAttributeSet(object);
									// The entry is marked and committed only after
									// deleteAttributeSet returned without throwing.
									uo.setUpdated();
									// Commit the transaction
									transaction.commit();
									return;
								} catch (Exception e) {
									Message.printError(
											DeleteAttributeSetFunction.class
											.getSimpleName(),
											e,
											"ERROR : There is no attribute set definition selected.");
									// Any exception from the deletion cancels the transaction and
									// ends the call.
									transaction.cancel();
									return;
								}
							}
						}
						// No update entry matched the selected object, so nothing is deleted.
						transaction.cancel();
					}else{
						//Deleting an AttributeSet is possible, but we needn't as whe should have at least one AttributeSet
						MessageDialog.showErrorDialog(Settings.getLanguage("objectinspector.attributeset.delete.error", "Cannot remove AttributeSet.\nThe AttributeSet definition states there should be at least one set available."));
					}
				}
			} catch (Exception e) {
				// This covers failures while reading the selection, creating the transaction or
				// scanning its update list.
				Message.printError(
						DeleteAttributeSetFunction.class.getSimpleName(), e,
						"Can't add attribute set, because a transaction failure");
				return;
			}
		}
	}
}
