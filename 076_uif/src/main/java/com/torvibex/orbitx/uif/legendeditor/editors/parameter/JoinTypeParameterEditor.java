package com.torvibex.orbitx.uif.legendeditor.editors.parameter;

import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * An editor for the join type parameter, selecting the line joining strategy.
 * 
 */
public class JoinTypeParameterEditor extends AbstractParameterEditor implements ActionListener {
	/**
	 * Creates a new JoinTypeParameterEditor
	 * 
	 * @param parameter
	 *            Description of the parameter to edit.
	 * @param context
	 * 		      A <code>EditorContext</code> object giving context objects for allowing the modifier
	 *            editor to find linked parameters.
	 * @param configuration
	 *            The editor configuration.
	 * @param modifierSet
	 *            The modifier set whose content should be edited.
	 * 
	 */
	public JoinTypeParameterEditor(ParameterDescription parameter, EditorContext context, EditorConfiguration configuration,ModifierSet modifierSet) {
		super(parameter, context, configuration, modifierSet);
		// Items are added in the order Miter, Round, Bevel, with codes 0, 2, 1. A combo index is
		// therefore not a join code, and newValue() searches by code instead.
		JComboBox box = OrbitComponents.createComboBox(new ItemHolder[0]);
		addJoinTypeItem(box, 0, Settings.getLanguage("uif.legendeditor.jointype.miter", "Miter"));
		addJoinTypeItem(box, 2, Settings.getLanguage("uif.legendeditor.jointype.round", "Round"));
		addJoinTypeItem(box, 1, Settings.getLanguage("uif.legendeditor.jointype.bevel", "Bevel"));
		// The listener is added only after the items exist, so filling the box never writes a
		// value. Selecting the item in newValue() can then echo the same code back through
		// actionPerformed.
		box.addActionListener(this);
		component = box;
		newValue();
	}
	
	/**
	 * Adds a new item to the combo box.
	 * @param box
	 *            The combo box to add to.
	 * @param joinType
	 *            The join type code stored in the item.
	 * @param label
	 *            The displayed label.
	 */
	private static void addJoinTypeItem(JComboBox<ItemHolder> box, int joinType, String label) {
		// Each item holds its join code as an Integer. newValue() and actionPerformed() cast
		// getObject() back to Integer.
		box.addItem(new ItemHolder(Integer.valueOf(joinType), label));
	}

	@Override
	protected void newValue() {
		// Get value
		Integer joinType = (Integer) getValue();
		// A missing value is shown as code 0, the Miter entry.
		if (joinType == null) {
			joinType = 0;
		}
		// Find value in combo box
		JComboBox comboBox = (JComboBox) component;
		for (int i = 0; i < comboBox.getItemCount(); i++) {
			ItemHolder item = (ItemHolder) comboBox.getItemAt(i);
			Integer value = (Integer) item.getObject();
			if (value.equals(joinType)) {
				comboBox.setSelectedIndex(i);
				return;
			}
		}
		// An unknown code leaves the current selection unchanged and only prints a message.
		Message.print("JoinTypeParameterEditor","Join type '" + joinType + "' not found in combobox");
	}

	/**
	 * Returns a new instance of this editor.
	 */
	@Override
	public I_ModifierSetEditor copy() {
		return new JoinTypeParameterEditor(parameter, context, configuration,modifierSet);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JComboBox comboBox = (JComboBox) component;
		ItemHolder item = (ItemHolder) comboBox.getSelectedItem();
		Integer value = (Integer) item.getObject();
		setValue(value);
	}
}
