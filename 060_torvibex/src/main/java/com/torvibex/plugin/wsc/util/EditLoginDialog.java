package com.torvibex.plugin.wsc.util;

import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.layout.VerticalLayout;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/** Dialog to edit user parameters.
*/
public final class EditLoginDialog implements ToolAction.Listener {

	/** Custom panel for server.
	*/
	private EditServerPanel serverPanel = new EditServerPanel();

	/** Custom panel for users.
	*/
	private EditUserPanel userPanel = new EditUserPanel();

	/** Close window's actions.
	*/
	private ToolAction okAction = ToolAction.create("ok", "uif.buttonwindow.ok", this);
	/**
	 * Both actions report to actionPerformed, which tells them apart by identity.
	 */
	private ToolAction cancelAction = ToolAction.create("cancel", "uif.buttonwindow.cancel", this);

	/** Ok button.
	*/
	private JButton okButton = null;

	/** Main panel.
	*/
	private JPanel contentPanel = null;

	/** Main dialog.
	*/
	private JDialog dialog = null;

	/** Flag set when the dialog is shown, cleared when the user confirms with OK.
	*/
	private boolean confirmed = false;

	/** Constructor.
	@param owner Owner component.
	*/
	public EditLoginDialog(
			Component owner) {
		// Buttons.
		JPanel flow = new JPanel(new FlowLayout());
		// The OK button is kept in a field so it can become the default button, letting Enter
		// trigger OK.
		this.okButton = this.okAction.createButton();
		flow.add(this.okButton);
		flow.add(this.cancelAction.createButton());

		// Content panel.
		this.contentPanel = new JPanel(new VerticalLayout());
		this.contentPanel.add(this.serverPanel.getPanel(), VerticalLayout.place(
				GridBagConstraints.HORIZONTAL, true));
		this.contentPanel.add(this.userPanel.getPanel(), VerticalLayout.place(
				GridBagConstraints.HORIZONTAL, true));
		this.contentPanel.add(flow, VerticalLayout.place(GridBagConstraints.HORIZONTAL, true));

		// Dialog.
		Window window = Components.getParentWindow(owner);
		String text = "WMS";
		// A modal JDialog needs a Dialog or Frame owner. Any other window, or none, throws
		// IllegalArgumentException.
		if(window instanceof Dialog) {
			this.dialog = new JDialog((Dialog)window, text, true);
		} else if(window instanceof Frame) {
			this.dialog = new JDialog((Frame)window, text, true);
		} else {
			throw new IllegalArgumentException("EditLoginDialog : Parent component " + owner + " does not have a dialog or frame ancestor");
		}
		this.dialog.getContentPane().add(this.contentPanel);
		this.dialog.getRootPane().setDefaultButton(this.okButton);
		// Packing comes before centering, so the dialog is centered at its final size.
		this.dialog.pack();
		this.dialog.setResizable(false);
		Components.centerOn(window, this.dialog);
	}

	/** Edit properties.
	@param properties Input/output properties.
	@param showPassword Flag to enable the edition of the fields.
	@return True if the dialog was closed without OK, false if confirmed and the properties were saved.
	*/
	public final boolean show(
			Properties properties,
			boolean showPassword) {
		// Fields are reloaded on every call, so unconfirmed edits from a previous showing are
		// discarded.
		this.serverPanel.load(properties, showPassword);
		this.userPanel.load(properties, showPassword);
		// The flag stays true unless OK clears it. Cancel and the window close button both leave
		// it true.
		this.confirmed = true;
		// The dialog is modal, so this call blocks until an action or the window manager hides it.
		this.dialog.setVisible(true);
		if(this.confirmed) {
			return true;
		}
		// Properties are written back only after OK. Otherwise they keep their values from before
		// the dialog was shown.
		this.serverPanel.save(properties);
		this.userPanel.save(properties);
		return false;
	}

	/** {@link ToolAction} callback.
	@param action ToolAction.
	*/
	@Override
	public final void actionPerformed(
			ToolAction action) {
		if(action == this.cancelAction) {
			this.dialog.setVisible(false);
		} else if(action == this.okAction) {
			// The flag must be cleared before hiding, because hiding releases the blocked show()
			// call, which then reads it.
			this.confirmed = false;
			this.dialog.setVisible(false);
		}
	}
}
