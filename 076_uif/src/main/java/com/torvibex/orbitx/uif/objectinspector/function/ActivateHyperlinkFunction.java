/*
 * Resolves the attribute selected in the object inspector to one attribute set of the selected
 * object, and passes that set to SelectionManager.fireURLs. The constructor builds a ToolAction
 * with this object as its listener, plus a button for it. Both the button and activate lead to
 * actionPerformed. actionPerformed reads everything from the owning group's object viewer: the
 * dataset, the model, the attribute set definition, the selected attribute and the selected
 * column. Any exception along that chain is logged and not passed on.
 */
package com.torvibex.orbitx.uif.objectinspector.function;

import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbitx.uif.objectinspector.ObjectController;
import com.torvibex.orbitx.uif.selection.SelectionManager;
import com.torvibex.orbitx.uif.tablejoin.tableview.TableViewer;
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
 * Let's the user activate a hyperlink associated with an attribute
 *
 */
public class ActivateHyperlinkFunction extends AbstractFunction implements TableViewer.ActionListener, ToolAction.Listener {
	
	/**
	 * Ctror, creates action and initializes button
	 */
	public ActivateHyperlinkFunction(EditACFunctionGroup funcGroup) {
		// The group must supply the object viewer, inspector and attribute component, because
		// actionPerformed reads them again on every call.
		group = funcGroup;
		action = ToolActionFactory.create("uif_attribute_editor_hyperlink",
				"uif.attribute.editor.hyperlink", this);
		button = action.createButton(false, true, true);
		// Zero insets remove the default padding between the button border and its content.
		button.setMargin(new Insets(0, 0, 0, 0));
	}

	/**
	 * Get the button
	 * 
	 * @return button
	 */
	public JButton getButton() {
		return button;
	}

	/**
	 * Gets the action
	 * 
	 * @return action
	 */
	public ToolAction getAction() {
		return action;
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
		return false;
	}

	@Override
	public void setEnabled(boolean enabled) {
		action.setEnabled(enabled);
	}

	@Override
	public Cursor getActiveCursor() {
		// A new Cursor instance is built on each call.
		return new Cursor(Cursor.CROSSHAIR_CURSOR);
	}

	@Override
	public void deactivate() {}

	public boolean addToContextMenu(JPopupMenu menu) {
		return false;
	}

	@Override
	public void activate() {
		// Passes this function's own action, so the identity check in actionPerformed lets
		// activation through.
		actionPerformed(action);
	}

	public void actionPerformed(ToolAction action) {
		// Actions other than this function's own reach this listener without effect.
		if(action==this.action){
			AttributeSetDefinition asDef;
			AttributeSet[] attributeSets;
			try {
				ObjectController objectController = group.getObjectViewer().getInspector().getObjectController();
				String dataset = objectController.getSelectedDataSet().getDataSetName();
				ModelDefinition model = objectController.getSelectedModel();
				asDef = group.getObjectViewer().getAttributeComponent().getSelectedAttrSetDefinition();
				// This is the position of the selected attribute's name inside the set definition,
				// not the position of a set. The value is negative when the name is not found,
				// which aborts quietly.
				int attrSetId = asDef.indexOf(group.getObjectViewer().getAttributeComponent().getSelectedAttrDefinition().getName());
				if(attrSetId<0){
					return;
				}
				SpatialInformationObject object = objectController.getSelectedObject();
				attributeSets = object.getAttributeSets(objectController.getSelectedDataSet(), model, asDef);
				// The selected column picks which of the object's sets to use. For example, with
				// three sets, column 2 picks the last one, while -1 or 3 returns without firing.
				int index = group.getObjectViewer().getAttributeComponent().getSelectedAttributeColumn();
				if(index==-1||index >= attributeSets.length){
					return;
				}
				AttributeSet set = attributeSets[index];
				// Only the chosen set is passed, wrapped in a one-element array, together with the
				// attribute's position from above.
				SelectionManager.fireURLs(dataset, object, asDef,new AttributeSet[]{set}, attrSetId);
			} catch (Exception e) {
				// This also catches a null anywhere in the selection chain, such as no selected
				// dataset, which surfaces as a NullPointerException here.
				Message.printError(ActivateHyperlinkFunction.class.getSimpleName(), e, "Error while activating hyperlink");
			}
		}
	}

	@Override
	public void selectAction(String[] columns, Object[] row) {
		if(row==null){
			return;
		}
	}

	private EditACFunctionGroup group;
	private ToolAction action;
	private JButton button;
	/**
	 * Defaults to the simple class name until setName replaces it; getDisplayName returns the same
	 * value.
	 */
	private String name = ActivateHyperlinkFunction.class.getSimpleName();
}
