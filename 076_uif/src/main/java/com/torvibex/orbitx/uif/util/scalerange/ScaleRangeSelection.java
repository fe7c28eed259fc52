/*
 * Edits an optional scale range as two denominator fields, which can be loaded from a ScaleRange
 * and written back into one. When built with the choice, a pair of radio buttons switches between
 * no limits and the two fields. updateEnabled is the one place that decides whether the fields and
 * labels may be edited, and every state change ends by calling it. get reads the fields back,
 * turning blank or non-positive text into null, so a round trip through set and get keeps only
 * positive limits.
 */
package com.torvibex.orbitx.uif.util.scalerange;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.render.ScaleRange;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Edits a scale range: the smallest and largest scale (as 1 : denominator) between which
 * something is shown; an empty field does not limit. Optionally "Always show" switches the limits
 * off.
 */
public class ScaleRangeSelection {

	private final JPanel component;
	private final JTextField smallestField;
	private final JTextField largestField;
	private final JLabel smallestLabel;
	private final JLabel largestLabel;
	/**
	 * Stay null when the editor is built without the "Always show" choice; every use first checks
	 * alwaysButton for null.
	 */
	private JRadioButton alwaysButton;
	private JRadioButton limitedButton;

	/**
	 * Creates the editor with the "Always show" choice.
	 */
	public ScaleRangeSelection() {
		this(true);
	}

	/**
	 * @param withAlwaysChoice True to offer the choice between "Always show" and the limits.
	 */
	public ScaleRangeSelection(boolean withAlwaysChoice) {
		smallestField = OrbitComponents.createTextField(8);
		largestField = OrbitComponents.createTextField(8);
		smallestLabel = OrbitComponents.createLabel(Settings.getLanguage("uif.scalerange.smallest", "Smallest scale") + "  1 : ");
		largestLabel = OrbitComponents.createLabel(Settings.getLanguage("uif.scalerange.largest", "Largest scale") + "  1 : ");
		component = OrbitComponents.createPanel(new VerticalLayout(3, 0.0f));
		if (withAlwaysChoice) {
			alwaysButton = OrbitComponents.createRadioButton(Settings.getLanguage("uif.scalerange.always", "Always show"), true);
			limitedButton = OrbitComponents.createRadioButton(Settings.getLanguage("uif.scalerange.limited", "Show between scales"), false);
			ButtonGroup group = new ButtonGroup();
			group.add(alwaysButton);
			group.add(limitedButton);
			// Either button re-runs updateEnabled, so the fields follow the choice at once.
			alwaysButton.addActionListener(e -> updateEnabled());
			limitedButton.addActionListener(e -> updateEnabled());
			component.add(alwaysButton);
			component.add(limitedButton);
		}
		JPanel smallestPanel = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
		smallestPanel.add(smallestLabel);
		smallestPanel.add(smallestField, HorizontalLayout.place(2));
		JPanel largestPanel = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
		largestPanel.add(largestLabel);
		largestPanel.add(largestField, HorizontalLayout.place(2));
		component.add(smallestPanel, VerticalLayout.place(3));
		component.add(largestPanel, VerticalLayout.place(3));
		// Needed for the first state: with the choice, "Always show" starts selected, so the
		// fields start disabled.
		updateEnabled();
	}

	public JComponent getComponent() {
		return component;
	}

	private boolean isAlways() {
		// Without the radio buttons this is always false, so the limits are then always read and
		// editable.
		return alwaysButton != null && alwaysButton.isSelected();
	}

	private void updateEnabled() {
		// The fields are editable only while the whole panel is enabled and the limits are chosen,
		// so disabling the panel wins over the radio choice.
		boolean limits = component.isEnabled() && !isAlways();
		smallestField.setEnabled(limits);
		largestField.setEnabled(limits);
		smallestLabel.setEnabled(limits);
		largestLabel.setEnabled(limits);
	}

	public void setEnabled(boolean enabled) {
		component.setEnabled(enabled);
		if (alwaysButton != null) {
			alwaysButton.setEnabled(enabled);
			limitedButton.setEnabled(enabled);
		}
		updateEnabled();
	}

	/**
	 * Shows the range; null shows no limits.
	 */
	public void set(ScaleRange range) {
		// A null range, or a null bound in it, shows as an empty field, which get reads back as
		// "no limit".
		Double smallest = range == null ? null : range.getSmallestScale();
		Double largest = range == null ? null : range.getLargestScale();
		smallestField.setText(smallest == null ? "" : format(smallest));
		largestField.setText(largest == null ? "" : format(largest));
		if (alwaysButton != null) {
			// Both bounds missing selects "Always show"; one bound alone is enough to select the
			// limits.
			if (smallest == null && largest == null) alwaysButton.setSelected(true);
			else limitedButton.setSelected(true);
		}
		// Loading a range always re-enables the editor, even if setEnabled(false) was called
		// before.
		setEnabled(true);
	}

	/**
	 * Shows the scale limits of a data set.
	 */
	public void set(DataSetLocation location, DataSetDescription description) {
		set(description == null ? null : description.getScaleLimits());
	}

	/**
	 * Writes the edited limits into the range (null for no limit).
	 */
	public void get(ScaleRange range) {
		// A null range is ignored, so nothing is written.
		if (range == null) return;
		// With "Always show" selected both bounds become null, whatever text the fields still
		// hold.
		range.setSmallestScale(isAlways() ? null : read(smallestField));
		range.setLargestScale(isAlways() ? null : read(largestField));
	}

	/** A denominator without decimals when it is whole, e.g. 5000 not 5000.0 */
	private static String format(Double value) {
		double v = value.doubleValue();
		// Whole values lose their decimals, so 5000.0 shows as 5000, while 2500.5 keeps
		// Double.toString.
		return v == Math.rint(v) ? Long.toString((long) v) : Double.toString(v);
	}

	private static Double read(JTextField field) {
		String text = field.getText().trim();
		if (text.length() == 0) return null;
		// The value falls back to 0.0 when Numbers.getDouble gives its default, and any value not
		// above zero becomes null (no limit), e.g. "-50" or "0".
		double value = Numbers.getDouble(text, 0.0);
		return value > 0 ? Double.valueOf(value) : null;
	}

	/**
	 * Clears the limits.
	 */
	public void clear() {
		smallestField.setText("");
		largestField.setText("");
		if (alwaysButton != null) alwaysButton.setSelected(true);
		// Re-applied because selecting the button here fires no action listener.
		updateEnabled();
	}

	/**
	 * Chooses "Always show" (no limits).
	 */
	public void setShowAlways() {
		clear();
	}

}
