/*
 * Adds a new attribute set to the object selected in the inspector, inside a data set editor
 * transaction. actionPerformed works only when the viewport's view definition has a system area.
 * It opens a Transaction and scans the transaction's update list for the entry whose dataset name,
 * model id and object id match the current selection. On a match, the attribute component model
 * adds a set to that entry's updateable object, the entry is marked updated and the transaction
 * commits. If the add fails or no entry matches, the transaction is cancelled, and errors are
 * logged through Message.
 */
package com.torvibex.orbitx.uif.objectinspector.function;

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
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * Add a set of attributes from an attribute editor component
 */
public final class AddAttributeSetFunction extends AbstractFunction
		implements ToolAction.Listener {
	/**
	 * Supplies the data set editor used for the viewport check and the transaction, and the object
	 * viewer used to read the selection.
	 */
	private EditACFunctionGroup group;

	private ToolAction action;

	private JButton button;

	private boolean initialized = false;
	
	private String name = AddAttributeSetFunction.class.getSimpleName();

	/**
	 * Ctror
	 */
	public AddAttributeSetFunction(EditACFunctionGroup funcGroup) {
		group = funcGroup;
		action = ToolActionFactory.create(
				"attribute_editor_add_attributeset",
				"uif.attribute.editor.add.attributeset", "Add AS",
				"Add a set of attributes", this);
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
		// Reports itself as an edit function because it changes object data through a transaction.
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
			// Without a system area the call ends here, before any logging or transaction.
			if (!viewDefinition.hasSystemArea()) {
				return;
			}

			if (!initialized) {
				initialized = true;
			}
			try {
				Message.print(
						AddAttributeSetFunction.class.getSimpleName(),
						"Add attribute set");
				ObjectController objectController = group.getObjectViewer()
						.getInspector().getObjectController();
				// With no selected object, no transaction is created and nothing happens.
				SpatialInformationObject selectedObject = objectController.getSelectedObject();
				//We can create a new transaction
				if (selectedObject != null) {
					// From here on, each path must either commit or cancel this transaction.
					Transaction transaction = new Transaction(group.getDataSetEditor(),
							"Change attribute");
					UpdateList updateList = transaction.getUpdateList();
					//Search for the selected object into the updateList
					for (int i = 0; i < updateList.size(); i++) {
						UpdateObject uo = updateList.get(i);
						if (objectController.getSelectedDataSet().getDataSetName()
								.equals(uo.getDataSetName())
								&& objectController.getSelectedModel().getId() == uo
										.getModelId()
								&& selectedObject.getObjectId() == uo
										.getObjectId()) {
							// The new set is added to the entry's updateable object, not to
							// selectedObject, so that the change goes through the transaction.
							SpatialInformationObject object = uo.getUpdateableObject();
							try {
								group.getObjectViewer().getAttributeComponent()
										.getAttrComponentModel()
										.addNewAttributeSet(object);
								// The entry is marked updated and committed only after
								// addNewAttributeSet returned without throwing.
								uo.setUpdated();
								// Commit the transaction
								transaction.commit();
								return;
							} catch (Exception e) {
								Message.printError(
										AddAttributeSetFunction.class
												.getSimpleName(),
										e,
										"ERROR : There is no attribute set definition selected");
								// Any exception from the add lands here; the transaction is
								// cancelled and the method returns at once.
								transaction.cancel();
								return;
							}
						}
					}
					// No entry in the update list matched the selection, so the transaction is
					// dropped.
					transaction.cancel();
				}
			} catch (Exception e) {
				// This covers failures while reading the selection, opening the transaction or
				// scanning the update list.
				Message.printError(
						AddAttributeSetFunction.class.getSimpleName(), e,
						"Can't add attribute set, because a transaction failure");
				return;
			}
		}
	}
}
