/*
 * Edits a font style string with two independent toggle buttons, bold and italic. newValue reads
 * the stored string into the two button states, and updateValue combines those states into one of
 * four strings; each click runs updateValue through actionPerformed. The buttons are not in a
 * ButtonGroup, so both can be on at once, which is how "BOLD-ITALIC" is expressed.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.parameter;

import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.style.TextStyle;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A font style editor.
 * <p>
 * Produces one of "PLAIN", "BOLD", "ITALIC" or "BOLD-ITALIC".
 */
public class FontStyleParameterEditor extends AbstractParameterEditor 
	implements ActionListener {
	
	private JRadioButton boldButton;
	private JRadioButton italicButton;

	/**
	 * Creates a new font style parameter editor.
	 */
	public FontStyleParameterEditor(ParameterDescription parameter,
			EditorContext context, EditorConfiguration configuration,
			ModifierSet modifierSet) {
		super(parameter, context, configuration, modifierSet);
		
		boldButton = OrbitComponents.createRadioButton( Resources.getImageIcon("font_bold.gif") );
		boldButton.addActionListener( this );
		
		italicButton = OrbitComponents.createRadioButton( Resources.getImageIcon("font_italic.gif") );
		italicButton.addActionListener( this );
		
		JPanel panel = OrbitComponents.createPanel( new HorizontalLayout() );
		panel.add( boldButton, HorizontalLayout.place(0) );
		panel.add( italicButton, HorizontalLayout.place(5) );
		
		component = panel;
		
		newValue();
	}

	@Override
	protected void newValue() {
		String value = (String) getValue();
		// A missing value falls back to the text style's default font style string.
		if( value == null )
			value=TextStyle._FONT_STYLE.getDefaultString();
		
		// Matching ignores case, and any other string, such as "PLAIN", clears both buttons.
		// setSelected fires no action event, so loading a value does not write it back.
		boldButton.setSelected( value.equalsIgnoreCase("BOLD") || value.equalsIgnoreCase("BOLD-ITALIC"));
		italicButton.setSelected( value.equalsIgnoreCase("ITALIC") || value.equalsIgnoreCase("BOLD-ITALIC"));
	}
	
	@Override
	protected void updateValue() {
		// The case where both are selected is tested first, because either single test would also
		// match that state.
		if( boldButton.isSelected() && italicButton.isSelected() )
			setValue("BOLD-ITALIC");
		else
		if( boldButton.isSelected() )
			setValue("BOLD");
		else
		if(italicButton.isSelected())
			setValue("ITALIC");
		else
			setValue("PLAIN");
	}	
	
	@Override
	public void setEditingEnabled(boolean enabled) {
		super.setEditingEnabled(enabled);
		// Switches the two buttons as well, so they cannot be clicked while editing is off.
		boldButton.setEnabled(enabled);
		italicButton.setEnabled(enabled);
	}

	/**
	 * Creates a new editor for the same parameter and modifier set.
	 */
	@Override
	public I_ModifierSetEditor copy() {
		return new FontStyleParameterEditor(parameter, context,
				configuration, modifierSet);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Recomputes the style from both buttons on each click, whichever one was pressed.
		updateValue();
	}
}
