/*
 * Shows a map scale as the denominator N of "1 / N" in an editable combo box and converts between
 * that text and its reciprocal, the value callers pass as ppx. setScale writes the box without
 * notifying listeners. A user edit that parses as a number sends a "scaleSelected" event to each
 * registered listener. editScale builds the panel into a modal option dialog, shows it until the
 * entry is valid or the dialog is dismissed, and returns the chosen value or -1.
 */
package com.torvibex.orbitx.uif.scale;

import com.torvibex.orbitx.uif.util.InputDialog;
import com.torvibex.tool.Components;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Panel to edit the scale of the map to a new value
 *
 *
 */
public class ScalePanel implements ActionListener {

	private JComboBox<String> comboBox;
	private JLabel label;
	private JPanel panel;
	/**
	 * True only while setScale changes the selection, so actionPerformed ignores the event that
	 * this change fires.
	 */
	private boolean updating;
	/**
	 * Created on the first addActionListener call. Null means no listener has been added, and
	 * removeActionListener then does nothing.
	 */
	private List<ActionListener> listeners;

	public ScalePanel(String[] splitPPX) {
		label = OrbitComponents.createLabel(Settings.getLanguage(
				"scalepanel.text", "1 / "));
		comboBox = OrbitComponents.createComboBox(new String[0]);
		comboBox.setEditable(true);
		panel = OrbitComponents.createPanel(new HorizontalLayout());
		panel.add(label, HorizontalLayout.place(0));
		panel.add(comboBox, HorizontalLayout.place(5));
		Components.setPreferredWidth(comboBox, 100);
		comboBox.setModel(new DefaultComboBoxModel<String>(splitPPX));
		comboBox.addActionListener(this);
	}

	/**
	 * Any text that Double.parseDouble accepts counts as valid. Null or unparsable text is caught
	 * and gives false.
	 */
	public boolean isValidScale(String string) {
		try {
			Double.parseDouble(string);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the reciprocal of the entered denominator, e.g. "2500" gives 1 / 2500 = 0.0004.
	 * Invalid text throws, so callers check isValidScale first.
	 */
	public double parseScale(String string) {
		if (isValidScale(string)) {
			return 1d / Double.parseDouble(string);
		} else {
			throw new RuntimeException(
					"cannot parse invalid scale, use isValidScale() before callid this method : "
							+ string);
		}
	}

	public void addActionListener(ActionListener actionListener) {
		if (listeners == null) {
			listeners = new ArrayList<ActionListener>();
		}
		listeners.add(actionListener);
	}

	public void removeActionListener(ActionListener actionListener) {
		if (listeners == null) {
			return;
		}
		listeners.remove(actionListener);
	}

	public void setScale(double ppx) {
		// Rounds the denominator to a whole number, e.g. ppx 0.0004 gives 2500. It is shown as
		// "2500" even when that value is not in the list.
		long l = Math.round(1.0 / ppx);
		String string = l + "";
		updating = true;
		comboBox.setSelectedItem(string);
		updating = false;
	}

	public boolean hasValidScale() {
		return isValidScale(comboBox.getSelectedItem().toString());
	}

	public double getScale() {
		return parseScale(comboBox.getSelectedItem().toString());
	}

	public JComponent getComponent() {
		return panel;
	}

	public JComponent getComboBox() {
		return comboBox;
	}

	/**
	 * Checks the combo box passed as input, which editScale sets to this panel's own box.
	 */
	class Validator implements InputDialog.InputValidator {

		@Override
		public boolean validateInput(Object input) {
			JComboBox box = (JComboBox) input;
			String selectedItem = (String) box.getSelectedItem();
			return ScalePanel.this.isValidScale(selectedItem);
		}

		@Override
		public String getStandardExplanation() {
			return Settings.getLanguage("scalepanel.invalid",
					"You selected an invalid scale range.\n"
							+ "please try another one.");
		}
	}

	public static double editScale(String[] splitPPX, double ppx) {

		ScalePanel scalePanel = new ScalePanel(splitPPX);
		scalePanel.setScale(ppx);
		InputDialog.InputValidator validator = scalePanel.new Validator();
		String tit, mess, okOption, cancelOption;
		Object result;
		tit = Settings.getLanguage("scalepanel.title", "Set to Scale");
		mess = Settings.getLanguage("scalepanel.label", "Set scale : ");
		okOption = Settings.getLanguage("scalepanel.select.name",
				"Set to Scale");
		cancelOption = Settings.getLanguage("scalepanel.cancel.name", "Cancel");
		JComponent component = scalePanel.getComponent();
		JComponent combo = scalePanel.getComboBox();
		String[] allOptions = new String[]{okOption, cancelOption};
		String initOption = allOptions[0];

		JComponent initializedInput = combo;
		JComponent additionalUi = component;
		String message = mess;
		String title = tit;
		String[] options = allOptions;
		String initialChoice = initOption;
		JOptionPane pane = new JOptionPane();
		JPanel optionPanel = OrbitComponents
				.createPanel(new FlowLayout(FlowLayout.LEFT));
		optionPanel.setBorder(new EmptyBorder(0, 50, 0, 0));
		optionPanel.add(additionalUi);
		pane.setMessageType(JOptionPane.PLAIN_MESSAGE);
		JLabel msgLabel = OrbitComponents.createLabel(message);
		msgLabel.setBorder(new EmptyBorder(0, 40, 0, 0));
		pane.setMessage(new Object[]{msgLabel, optionPanel});
		pane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
		pane.setOptions(options);
		pane.setInitialValue(initialChoice);
		JDialog dialog = pane.createDialog(null, title);
		Components.centerOn(MessageDialog.getDefaultFrame(), dialog);
		Object result1 = null;
		boolean isValid = false;
		// show the dialog again until the input is valid or it is closed
		while (!isValid) {
			dialog.setVisible(true);
			Object value = pane.getValue();
			// Only the OK button triggers validation. On invalid text an error is shown and the
			// loop reopens the same dialog with the entry kept. Any other value, such as Cancel or
			// closing the window, ends the loop with no result.
			if (value != null && value.equals(okOption)) {
				if (!validator.validateInput(initializedInput)) {
					MessageDialog.showErrorDialog(null,
							validator.getStandardExplanation());
				} else {
					isValid = true;
					result1 = value;
				}
			} else {
				result1 = null;
				isValid = true;
			}
		}
		result = result1;

		Message.printDebug("ScalePanel", "Result: " + result);
		if (result != null && result.equals(okOption)) {
		// The box still holds the validated text, so getScale does not throw here.
		return scalePanel.getScale();
		}
		else
		{
		// -1 tells the caller that the dialog was cancelled or closed.
		return -1;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == comboBox) {
			if (updating) {
				return;
			}
			if (listeners == null) {
				return;
			}
			// Invalid typing is dropped without notice, so listeners only ever see a scale that
			// parses.
			if (!hasValidScale()) {
				return; // ignore if has invalid value - no call for updating
			}
			for (ActionListener c : listeners) {
				// Each listener gets a new event whose source is this ScalePanel, not the combo
				// box.
				c.actionPerformed(new ActionEvent(this, 0,
						"scaleSelected"));
			}
		}
	}
}
