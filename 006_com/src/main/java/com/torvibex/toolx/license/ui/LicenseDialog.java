/*
 * Shows a modal license dialog and returns only after the user has closed it. The dialog is owned
 * by the desktop's license parent component when there is one, and otherwise by a frame of its own
 * from DialogFrame. One panel, picked by license type and by whether the network type is enabled,
 * fills the dialog's content panel.
 */
package com.torvibex.toolx.license.ui;

import com.torvibex.tool.Components;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.toolx.license.LicenseManager;
import com.torvibex.toolx.license.LicenseRequest;
import com.torvibex.toolx.license.engine.LicenseTypes;
import com.torvibex.toolx.license.ui.activation.LicensePanelActivation;
import com.torvibex.toolx.license.util.DialogFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modal dialog in which the user edits the licenses. It shows the panel of the license type in
 * use: LicensePanelConnect for a connect license, LicensePanel (license strings bound to the
 * network adapters) when that type is enabled, otherwise LicensePanelActivation.
 */
public final class LicenseDialog {

	/** The request of the application. */
	private LicenseRequest request;

	/** The type name of the application's license. */
	private String typeName;

	public LicenseDialog(LicenseRequest request, String typeName) {
		this.request = request;
		this.typeName = typeName;
	}

	/**
	 * Builds the dialog and shows it; returns when the user closed it. Without a parent component
	 * the dialog gets an owner frame of its own, which is disposed with it.
	 */
	public void show() throws Exception {
		String title = Settings.getLanguage("license.popup.title", "License");
		// Without a desktop context, or when that context gives no parent component, the parent is
		// null.
		Component parent = LicenseManager.getDesktopContext() != null
		        ? LicenseManager.getDesktopContext().getLicenseParentComponent() : null;

		JPanel content = OrbitComponents.createPanel(new BorderLayout());
		JDialog dialog;
		if (parent != null) {
			// MessageDialog's dialog is created modal, so setVisible below blocks.
			dialog = MessageDialog.createDialog(parent, title, true, content);
		} else {
			dialog = DialogFrame.create(title, content);
		}

		// The panels are built after the dialog, since they pack the window they are given.
		JComponent panel;
		// The connect type is checked first, so a connect license gets its own panel even when the
		// network type is enabled.
		if (LicenseTypes.CONNECT.equals(this.typeName)) {
			panel = new LicensePanelConnect(dialog, this.request).getComponent();
		} else if (LicenseTypes.isNetworkTypeEnabled()) {
			panel = new LicensePanel(dialog, this.request).getComponent();
		} else {
			panel = new LicensePanelActivation(dialog, this.request).getComponent();
		}

		content.add(panel, BorderLayout.CENTER);
		// Packing after the panel has been added sizes the dialog to fit that panel.
		dialog.pack();
		Components.centerOn(parent, dialog);

		// Blocks until the user closes the dialog, which disposes it.
		dialog.setVisible(true);

		// Only an owner frame created here is disposed; a parent component from the desktop is
		// left open.
		if (parent == null) {
			Window owner = dialog.getOwner();
			if (owner != null) {
				owner.dispose();
			}
		}
	}
}
