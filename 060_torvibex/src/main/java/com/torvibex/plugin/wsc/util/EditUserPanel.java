/*
 * Builds a titled two-column form with a user name field and a masked password field. load fills
 * them from the "UserName" and "Password" properties and enables or disables both together. save
 * writes the current contents back under the same keys, overwriting earlier values.
 */
package com.torvibex.plugin.wsc.util;

import com.torvibex.tool.Components;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.setting.Settings;

import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/** Panel to edit user parameters.
*/
final class EditUserPanel {

	/** User name.
	*/
	private JTextField userNameField = null;

	/** Password.
	*/
	private JPasswordField passwordField = null;

	/** Main panel.
	*/
	private JPanel panel = null;

	/** Constructor.
	*/
	EditUserPanel() {
		this.userNameField = new JTextField(15);
		this.passwordField = new JPasswordField(15);
		this.panel = new JPanel(new TableLayout(2));
		this.panel.add(new JLabel(Settings.getLanguage("orbitx.server.logon.user.name.label", "Name :")));
		this.panel.add(this.userNameField);
		// As in the server panel, labels and fields are added alternately, so each label sits
		// beside the field added right after it.
		this.panel.add(new JLabel(Settings.getLanguage("orbitx.server.logon.user.password.label", "Password :")));
		this.panel.add(this.passwordField);
		Components.setTitledBorder(this.panel, Settings.getLanguage("orbitx.server.logon.user.title", "User"));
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
		String value = properties.getProperty("UserName", "");
		if(value == null) {
			value = "";
		}
		this.userNameField.setText(value);
		this.userNameField.setEnabled(editable);
		value = properties.getProperty("Password", "");
		if(value == null) {
			value = "";
		}
		// The stored password is put into the masked field as plain text from the Properties
		// object.
		this.passwordField.setText(value);
		this.passwordField.setEnabled(editable);
	}

	/** Edit properties.
	@param properties Input/output properties.
	*/
	final void save(
			Properties properties) {
		properties.setProperty("UserName", this.userNameField.getText());
		// getPassword yields a char array, which is turned into a String because Properties only
		// stores strings.
		properties.setProperty("Password", new String(this.passwordField.getPassword()));
	}
}
