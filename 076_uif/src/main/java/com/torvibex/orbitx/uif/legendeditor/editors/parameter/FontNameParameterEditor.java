package com.torvibex.orbitx.uif.legendeditor.editors.parameter;

import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * The ComboBox used to select the name of the font of a text.
 */
public class FontNameParameterEditor extends AbstractParameterEditor 
	implements ActionListener{
		
	/**
	 * Creates a new FontNameParameterEditor
	 * @param parameter the parameter description of the modifier  
	 * @param context the editor context 
	 * @param configuration the configuration of the editor
	 * @param modifierSet the modifier set to be edited
	 */
	public FontNameParameterEditor(ParameterDescription parameter,
			EditorContext context, EditorConfiguration configuration,
			ModifierSet modifierSet) {
		super(parameter, context, configuration, modifierSet);
		
		// The list is filled once per editor with the face names of every font in the local
		// graphics environment.
		JComboBox cb = OrbitComponents.createComboBox( new String[]{} );
		Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
        for(int i=0;i<fonts.length;i++)
        	cb.addItem(fonts[i].getFontName());
        // Added after filling. The first addItem on an empty combo selects that item and fires an
        // action event, which would otherwise store the first font as the value.
        cb.addActionListener(this);
		component = cb;
		
		newValue();
	}

	@Override
	protected void newValue() {
		String fontName = (String) getValue();
		// With no stored name, the combo keeps its current selection.
		if( fontName==null )
			return;
		
		JComboBox cb = (JComboBox) component;
		cb.setSelectedItem(fontName);
	}

	/**
	 * Creates a new editor for the same parameter and modifier set.
	 */
	@Override
	public I_ModifierSetEditor copy() {
		return new FontNameParameterEditor(parameter, context, configuration, modifierSet);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Reacts only to events from the combo itself.
		if( e.getSource() == component ) {
			JComboBox cb = (JComboBox)component;
			setValue((String)cb.getSelectedItem());
		}
	}
}
