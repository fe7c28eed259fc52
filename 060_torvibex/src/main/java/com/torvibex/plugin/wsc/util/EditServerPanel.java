/*
 * Builds a titled two-column form holding a server name field and a locator field, and moves their
 * text to and from a Properties object. load fills the fields from the "ServerName" and
 * "ServerLocation" keys and enables or disables them. save writes the text back under the same
 * keys. In EditLoginDialog, load runs before the dialog is shown, and save runs only after OK.
 */
package com.torvibex.plugin.wsc.util;

import com.torvibex.tool.Components;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.setting.Settings;

import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Panel to edit server parameters.
*/
final class EditServerPanel {

	/** Server name.
	*/
	private JTextField serverNameField = null;

	/** Server location.
	*/
	private JTextField serverLocationField = null;

	/** Main panel.
	*/
	private JPanel panel = null;

	/** Constructor.
	*/
	EditServerPanel() {
		this.serverLocationField = new JTextField(35);
		JPanel labelFlow = new JPanel(new HorizontalLayout());
		// The locator field sits inside its own horizontally laid-out panel, so the table's second
		// cell on that row holds this wrapper rather than the field itself.
		labelFlow.add(this.serverLocationField, HorizontalLayout.place(
				0, 0.5f));
		this.serverNameField = new JTextField(15);
		this.panel = new JPanel(new TableLayout(2));
		// The add calls alternate label then field, so their order decides which label pairs with
		// which field in the table.
		this.panel.add(new JLabel(Settings.getLanguage("orbitx.server.logon.server.username.label", "Name :")));
		this.panel.add(this.serverNameField);
		this.panel.add(new JLabel(Settings.getLanguage("orbitx.server.logon.server.locator.label", "Locator :")));
		this.panel.add(labelFlow);
		Components.setTitledBorder(this.panel, Settings.getLanguage("orbitx.server.logon.server.title", "Server"));
	}

	/** Retrieve the main panel.
	@return Main panel.
	*/
	final JComponent getPanel() {
		return this.panel;
	}

	/** Load properties.
	@param properties Input properties.
	@param editable Flag to show edits.
	*/
	final void load(
			Properties properties,
			boolean editable) {
		String value = properties.getProperty("ServerName", "");
		if(value == null) {
			value = "";
		}
		this.serverNameField.setText(value);
		// With editable false, the stored values stay visible but cannot be changed.
		this.serverNameField.setEnabled(editable);
		value = properties.getProperty("ServerLocation", "");
		this.serverLocationField.setText(value);
		this.serverLocationField.setEnabled(editable);
	}

	/** Edit properties.
	@param properties Input/output properties.
	*/
	final void save(
			Properties properties) {
		properties.setProperty("ServerName", this.serverNameField.getText());
		String value = this.serverLocationField.getText();
		if(value.indexOf('?') == -1) {
			value += "?";
		}
		properties.setProperty("ServerLocation", value);
	}
}
