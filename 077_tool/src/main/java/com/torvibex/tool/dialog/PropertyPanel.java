/*
 * Builds a GridBag form from an array of property definitions, one row per definition, and keeps
 * the editors in an array parallel to the definitions, so index i always pairs editor i with
 * definition i. copyToPanel and copyFromPanel move values between the editors and a Properties
 * object keyed by definition name. Editor events are forwarded through fireChanged to a snapshot
 * of the registered listeners.
 */
package com.torvibex.tool.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel with an editor for each of a list of property definitions: a check box for true/false
 * properties, a text field for the others. Listeners are told when an editor is changed (a check
 * box clicked, a text field confirmed or left).
 */
public class PropertyPanel {

	/**
	 * Informed when the value of an editor changed.
	 */
	public interface ChangeListener {
		void changedPropertyEditor(PropertyPanel panel, PropertyDefinition definition);
	}

	/**
	 * Same length and order as editors.
	 */
	private PropertyDefinition[] definitions;
	private JComponent[] editors;
	private JPanel panel;
	private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();

	public PropertyPanel(PropertyDefinition[] definitions) {
		this.definitions = definitions;
		this.editors = new JComponent[definitions.length];
		panel = new JPanel(new GridBagLayout());
		panel.setOpaque(false);
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		for (int i = 0; i < definitions.length; i++) {
			PropertyDefinition d = definitions[i];
			c.gridy = i;
			// The top inset adds the definition gap to the 2 pixel margin: a gap of 10 gives 12
			// pixels above the row.
			c.insets = new Insets(d.gap + 2, 2, 2, 5);
			JComponent editor;
			if (d.type == PropertyDefinition.TYPE_BOOLEAN) {
				JCheckBox box = new JCheckBox(d.label);
				box.setOpaque(false);
				box.addActionListener(e -> fireChanged(d));
				editor = box;
				c.gridx = 0;
				// The check box carries its own label, so it spans both columns.
				c.gridwidth = 2;
			}
			else {
				c.gridx = 0;
				c.gridwidth = 1;
				// A weight of 0 keeps labels at their own width, so extra width goes to the
				// editors.
				c.weightx = 0;
				panel.add(new JLabel(d.label), c);
				// Width in columns, 8 when size is 0 or negative.
				JTextField field = new JTextField(d.size > 0 ? d.size : 8);
				field.addActionListener(e -> fireChanged(d));
				// Leaving the field also reports a change, so edits count without Enter; Enter
				// followed by leaving reports twice.
				field.addFocusListener(new FocusAdapter() {
					@Override
					public void focusLost(FocusEvent e) {
						fireChanged(d);
					}
				});
				editor = field;
				c.gridx = 1;
			}
			// Set for both kinds of editor, after the label in the text branch was added with
			// weight 0.
			c.weightx = 1;
			editor.setToolTipText(d.tooltip);
			// The default is shown when the panel is built, before any properties are copied in.
			if (d.getDefaultValue() != null) setText(editor, d.getDefaultValue());
			editors[i] = editor;
			panel.add(editor, c);
		}
	}

	public JPanel getPanel() {
		return panel;
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	/** @return the editor of the definition at an index */
	public JComponent getEditor(int index) {
		return editors[index];
	}

	/** @return the component of the editor of the definition at an index */
	public JComponent getEditorComponent(int index) {
		return editors[index];
	}

	/** Show the values of properties in the editors; missing ones show their default */
	public void copyToPanel(Properties properties) {
		for (int i = 0; i < definitions.length; i++) {
			// A missing property falls back to the default; when both are null the editor keeps
			// its current value.
			String value = properties.getProperty(definitions[i].getName(), definitions[i].getDefaultValue());
			if (value != null) setText(editors[i], value);
		}
	}

	/** Store the values of the editors in properties */
	public void copyFromPanel(Properties properties) {
		for (int i = 0; i < definitions.length; i++) {
			JComponent e = editors[i];
			// Check boxes store "true" or "false"; text fields store their text as is, which may
			// be empty.
			String value = e instanceof JCheckBox ? String.valueOf(((JCheckBox) e).isSelected()) : ((JTextField) e).getText();
			properties.setProperty(definitions[i].getName(), value);
		}
	}

	private static void setText(JComponent editor, String value) {
		// Only "true" in any case, after trimming, selects the box; any other text clears it.
		if (editor instanceof JCheckBox) ((JCheckBox) editor).setSelected(Boolean.parseBoolean(value.trim()));
		else ((JTextField) editor).setText(value);
	}

	private void fireChanged(PropertyDefinition definition) {
		// Iterating over a copy lets a listener add or remove listeners during notification.
		for (ChangeListener l : new ArrayList<ChangeListener>(listeners)) l.changedPropertyEditor(this, definition);
	}
}
