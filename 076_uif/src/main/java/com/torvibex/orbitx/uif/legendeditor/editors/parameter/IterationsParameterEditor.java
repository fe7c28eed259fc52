package com.torvibex.orbitx.uif.legendeditor.editors.parameter;

import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.tool.Components;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A slider editor for the iterations parameter.
 */
public class IterationsParameterEditor extends AbstractParameterEditor implements ChangeListener {

	/**
	 * Creates a new IterationsParameterEditor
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
	public IterationsParameterEditor(ParameterDescription parameter, EditorContext context, EditorConfiguration configuration,ModifierSet modifierSet) {
		super(parameter, context, configuration,modifierSet);
		parameter.getMinimumValue();
		parameter.getMaximumValue();

		// The slider range is fixed at 0 to 5, and only the two end values get labels. JSlider
		// clamps values outside the range, so a stored value outside 0..5 is shown at the nearest
		// end.
		JSlider slider = OrbitComponents.createSlider(SwingConstants.HORIZONTAL);
		slider.setMinimum(0);
		slider.setMaximum(5);
		slider.setPaintLabels(false);
		slider.setSnapToTicks(true);
		slider.setOpaque(false);
		// The listener is registered before newValue() runs at the end of the constructor. If the
		// stored value differs from the slider's initial value, stateChanged writes it straight
		// back.
		slider.addChangeListener(this);
		
		// JSlider.setLabelTable takes a Dictionary keyed by slider value, so a Hashtable is used
		// here. The keys 0 and 5 must lie inside the 0..5 range to be drawn.
		Hashtable<Integer, JLabel> labelsTable = new Hashtable<Integer, JLabel>();
		labelsTable.put(0, OrbitComponents.createLabel(Settings.getLanguage("iterations.0", "0")));
		labelsTable.put(5, OrbitComponents.createLabel(Settings.getLanguage("iterations.5", "5")));
		slider.setPaintTicks(false);
		slider.setSnapToTicks(true);
		slider.setLabelTable(labelsTable);
		slider.setPaintLabels(true);
		Components.setPreferredWidth(slider, 150);
		// component must be assigned before newValue(), because newValue() casts it to JSlider.
		component = slider;
		newValue();
	}

	@Override
	protected void newValue() {
		// The parameter value must be an Integer, or the cast fails.
		Integer value = (Integer) getValue();
		JSlider slider = (JSlider) component;
		if (value != null) {
			slider.setValue(value);
		}
	}

	/**
	 * Returns a new instance of this editor.
	 */
	@Override
	public I_ModifierSetEditor copy() {
		return new IterationsParameterEditor(parameter, context, configuration, modifierSet);
	}

	/**
	 * Every slider position, including intermediate positions while dragging, is written through
	 * setValue.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		JSlider slider = (JSlider) component;
		setValue(slider.getValue());
	}
}
