package com.torvibex.orbitx.uif.legendeditor.editors.parameter;

import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.util.DialComponent;
import com.torvibex.tool.Angles;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPanel;

/**
 * Edits an orientation angle with a dial and a reset button. The value is stored in the modifier's
 * unit: DEG, RAD or GON, where null means RAD.
 */
public class OrientationParameterEditor extends AbstractParameterEditor
		implements ToolAction.Listener, ActionListener, FocusListener {

	// UI components
	private DialComponent dial;

	// Tool action
	private ToolAction resetAction;

	/**
	 * Creates a new OrientationParameterEditor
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
	public OrientationParameterEditor(ParameterDescription parameter, EditorContext context,EditorConfiguration configuration,ModifierSet modifierSet) {
		super(parameter, context, configuration,modifierSet);

		// Create components
		dial = new DialComponent();
		dial.addActionListener(this);
		resetAction = ToolActionFactory.create("", "orientation.reset", "Reset", "Reset to default value.", this);

		// Compose GUI
		JPanel panel = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
		panel.add(dial);
		panel.add(resetAction.createButton(), HorizontalLayout.place(3));
		component = panel;
		newValue();
	}

        /**
         * Creates a new OrientationParameterEditor
         *
         * @param parameter
         *            Description of the parameter to edit.
         * @param context
         * 		    A <code>EditorContext</code> object giving context objects for allowing the modifier
         *            editor to find linked parameters.
         * @param configuration
         *            The editor configuration.
         * @param modifierSet
         *            The modifier set whose content should be edited.
         * @param displayResetButton
         *            Whether the reset button is shown.
         *
         */
        public OrientationParameterEditor(ParameterDescription parameter, EditorContext context,EditorConfiguration configuration,ModifierSet modifierSet, boolean displayResetButton) {
                // This constructor does the same as the other one, but the reset button is
                // optional. resetAction is still created because setEditingEnabled() always uses
                // it.
                super(parameter, context, configuration,modifierSet);

                // Create components
                dial = new DialComponent();
                dial.addActionListener(this);
                resetAction = ToolActionFactory.create("", "orientation.reset", "Reset", "Reset to default value.", this);

                // Compose GUI
                JPanel panel = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
                panel.add(dial);
                if(displayResetButton)
                    panel.add(resetAction.createButton(), HorizontalLayout.place(3));
                component = panel;
                newValue();
        }

	/**
	 * New parameter value received.
	 */
	@Override
	protected void newValue() {
		Double orientation = (Double) getValue();
		// A missing value is shown as 0.
		if (orientation == null) {
			orientation = 0.0;
		}
		String unit = getModifier().getValueUnit();
		if (unit == null) {
			unit = "RAD";
		}
		// For a unit other than DEG, RAD or GON, the dial keeps its previous position.
		if (unit.equals("DEG")) {
			dial.setDeg(orientation);
		} else if (unit.equals("RAD")) {
			dial.setRad(orientation);
		} else if (unit.equals("GON")) {
			dial.setGon(orientation);
		}

	}

	/**
	 * The parameter value should be changed, read it from the dial in the
	 * modifier's unit.
	 */
	@Override
	protected void updateValue() {
		double orientation;

		String unit = getModifier().getValueUnit();
		if (unit == null) {
			unit = "RAD";
		}
		// For a unit other than DEG, RAD or GON, nothing is written.
		if (unit.equals("DEG")) {
			orientation = dial.getDeg();
			setValue(orientation);
		} else if (unit.equals("RAD")) {
			orientation = dial.getRad();
			setValue(orientation);
		} else if (unit.equals("GON")) {
			orientation = dial.getGon();
			setValue(orientation);
		}
	}

	/**
	 * Enable or disable editing.
	 */
	@Override
	public void setEditingEnabled(boolean isEnabled) {
		super.setEditingEnabled(isEnabled);
		dial.setEnabled(isEnabled);
		resetAction.setEnabled(isEnabled);
	}

	/**
	 * Returns a new instance of this editor.
	 */
	@Override
	public I_ModifierSetEditor copy() {
		// A copy always uses the four-argument constructor and so always shows the reset button.
		return new OrientationParameterEditor(parameter, context, configuration,modifierSet);
	}

	/**
	 * Tool action listener event. We can only get reset-events here.
	 */
	public void actionPerformed(ToolAction action) {
		if (action == resetAction) {
			// The default is taken in radians and converted to the parameter's own unit. Any unit
			// other than DEG or RAD is treated as GON. For example, a default of π/2 gives 90 in
			// DEG and 100 in GON.
			double value = parameter.getDefaultDouble();
			String unit = this.parameter.getValueUnit();
			if (unit == null) {
				unit = "RAD";
			}
			if (unit.equals("DEG")) {
				value = Angles.radToDeg(value);
			} else if (unit.equals("RAD")) {
				value = value;
			} else {
				value = Angles.radToGon(value);
			}

			// Propagate change
			setValue(value);

			// Set view's value
			newValue();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only dial events lead to an update.
		if (e.getSource() == dial) {
			updateValue();
		}
	}

	@Override
	public void focusGained(FocusEvent e) {
		
	}

	@Override
	public void focusLost(FocusEvent e) {
		// On focus loss, the current dial angle is written in the modifier's unit.
		updateValue();
	}
}
