/*
 * Edits a gradient type as an Integer code chosen from a combo box of labelled options. Each
 * option is an ItemHolder pairing the code with a localized label. newValue finds the option whose
 * code matches the stored value and selects it, and actionPerformed stores the code of the chosen
 * option. The list order differs from the code order, so only the first entry's position equals
 * its code.
 */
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
 * A gradient type editor.
 * <p> Generates an Integer value identifying the gradient type.
 */
public class GradientTypeParameterEditor extends AbstractParameterEditor 
	implements ActionListener {

	/**
	 * Creates a new gradient type parameter editor.
	 */
	public GradientTypeParameterEditor(ParameterDescription parameter,
			EditorContext context, EditorConfiguration configuration,
			ModifierSet modifierSet) {
		super(parameter, context, configuration, modifierSet);
		
		JComboBox comboBox = OrbitComponents.createComboBox( new ItemHolder[]{} );
		// Codes in list order: 0 for none, then 5 to 8 for the sides, then 1 to 4 for the corners.
		// The second argument to getLanguage is the fallback label.
		addOption(comboBox, 0, Settings.getLanguage("uif.legendeditor.gradienttype.none", "None") );
			addOption(comboBox, 5, Settings.getLanguage("uif.legendeditor.gradienttype.top", "Top") );
			addOption(comboBox, 6, Settings.getLanguage("uif.legendeditor.gradienttype.bottom", "Bottom") );
			addOption(comboBox, 7, Settings.getLanguage("uif.legendeditor.gradienttype.left", "Left") );
			addOption(comboBox, 8, Settings.getLanguage("uif.legendeditor.gradienttype.right", "Right") );
			addOption(comboBox, 1, Settings.getLanguage("uif.legendeditor.gradienttype.topleft", "Top Left") );
			addOption(comboBox, 2, Settings.getLanguage("uif.legendeditor.gradienttype.topright", "Top Right") );
			addOption(comboBox, 3, Settings.getLanguage("uif.legendeditor.gradienttype.bottomleft", "Bottom Left") );
			addOption(comboBox, 4, Settings.getLanguage("uif.legendeditor.gradienttype.bottomright", "Bottom Right") );
		comboBox.addActionListener(this);
		component = comboBox;
		
		newValue();
	}
	
	/**
	 * Wraps the code as an Integer, the type that newValue compares against and actionPerformed
	 * stores.
	 */
	private static void addOption(JComboBox<ItemHolder> comboBox, int index, String desc) {
		comboBox.addItem(new ItemHolder(Integer.valueOf(index), desc));
	}
	
	@Override
	protected void newValue() {
		Integer gt = (Integer) getValue();
		// No stored value selects code 0, "None".
		if( gt==null )
			gt=0;
		
		JComboBox comboBox = (JComboBox)component;
		// Linear search on codes; for example a stored 2 matches the entry at position 6, "Top
		// Right".
		for(int i=0; i<comboBox.getItemCount(); i++) {
			ItemHolder item = (ItemHolder) comboBox.getItemAt(i);
			Integer igt = (Integer)item.getObject();
			if( igt.equals(gt) ) {
				comboBox.setSelectedIndex(i);
				return;
			}			
		}
		
		// Reached only when no entry carries the code, for example 9; the selection stays as it
		// was and a message is printed.
		Message.print("GradientTypeParameterEditor", "Gradient type '"+gt+"' not found in combobox");
	}

	/**
	 * Creates a new editor for the same parameter and modifier set.
	 */
	@Override
	public I_ModifierSetEditor copy() {
		return new GradientTypeParameterEditor(parameter, context, configuration, modifierSet);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JComboBox comboBox = (JComboBox)component;
		ItemHolder item = (ItemHolder) comboBox.getSelectedItem();
		// Stores the code of the chosen entry, not its label or its position in the list.
		setValue((Integer)item.getObject());
	}
}
