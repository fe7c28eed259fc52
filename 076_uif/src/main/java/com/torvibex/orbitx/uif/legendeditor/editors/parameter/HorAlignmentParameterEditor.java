/*
 * Edits horizontal text alignment with three radio buttons in one ButtonGroup, so at most one is
 * on at a time. newValue maps the stored string to a button and falls back to the text style's
 * default when nothing is stored. Each click calls updateValue, which stores the name of the
 * selected button as "Left", "Center" or "Right".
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

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A horizontal alignment editor.
 * <p> Produces one of "Left", "Center" or "Right".
 */
public class HorAlignmentParameterEditor extends AbstractParameterEditor 
	implements ActionListener {
	
	private JRadioButton leftButton;
	private JRadioButton centerButton;
	private JRadioButton rightButton;

	/**
	 * Creates a new horizontal alignment parameter editor.
	 */
	public HorAlignmentParameterEditor(ParameterDescription parameter,
			EditorContext context, EditorConfiguration configuration,
			ModifierSet modifierSet) {
		super(parameter, context, configuration, modifierSet);
		
		leftButton = OrbitComponents.createRadioButton( Resources.getImageIcon("hor_left.gif") );
		leftButton.addActionListener( this );
		
		centerButton = OrbitComponents.createRadioButton( Resources.getImageIcon("hor_center.gif") );
		centerButton.addActionListener( this );
		
		rightButton = OrbitComponents.createRadioButton( Resources.getImageIcon("hor_right.gif") );
		rightButton.addActionListener( this );
		
		// The group makes the buttons exclusive, so selecting one in newValue clears the other
		// two.
		ButtonGroup group = new ButtonGroup();
		group.add( leftButton );
		group.add( centerButton );
		group.add( rightButton );
		
		JPanel panel = OrbitComponents.createPanel( new HorizontalLayout() );
		panel.add( leftButton, HorizontalLayout.place(0) );
		panel.add( centerButton, HorizontalLayout.place(5) );
		panel.add( rightButton, HorizontalLayout.place(5) );
		
		component = panel;
		
		newValue();
	}

	@Override
	protected void newValue() {
		String value = (String) getValue();
		// A missing value uses the text style's default alignment string.
		if( value == null )
			value = TextStyle._HORIZONTAL_ALIGNMENT.getDefaultString();
		
		// Case is ignored, and any string other than "Center" or "Right", such as "left" or
		// "Justify", selects the left button. setSelected fires no action event, so loading a
		// value does not write it back.
		if( value.equalsIgnoreCase("Center"))
			centerButton.setSelected(true);
		else
		if( value.equalsIgnoreCase("Right"))
			rightButton.setSelected(true);
		else
			leftButton.setSelected(true);
	}
	
	@Override
	protected void updateValue() {
		// These are separate ifs rather than a chain, but the group keeps at most one button
		// selected, so at most one setValue runs; with no button selected, nothing is written.
		if( leftButton.isSelected() )
			setValue("Left");
		if( centerButton.isSelected() )
			setValue("Center");
		if( rightButton.isSelected() )
			setValue("Right");
	}
	
	@Override
	public void setEditingEnabled(boolean enabled) {
		super.setEditingEnabled(enabled);
		// Switches all three buttons as well, so none can be clicked while editing is off.
		leftButton.setEnabled(enabled);
		centerButton.setEnabled(enabled);
		rightButton.setEnabled(enabled);
	}
	
	/**
	 * Creates a new editor for the same parameter and modifier set.
	 */
	@Override
	public I_ModifierSetEditor copy() {
		return new HorAlignmentParameterEditor(parameter, context,
				configuration, modifierSet);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Runs on each click, including a click on the button already selected, which stores the
		// same string again.
		updateValue();
	}
}
