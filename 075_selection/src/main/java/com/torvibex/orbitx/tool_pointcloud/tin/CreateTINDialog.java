/*
 * Wraps a CreateTINPanel in a modal dialog with Create and Cancel buttons. The buttons are made
 * and wired to this object in the constructor, but the window is built on the first show and
 * reused afterwards. show blocks until the dialog is hidden, and only actionPerformed hides it:
 * Cancel does so at once, Create only when the panel reports a successful creation.
 */
package com.torvibex.orbitx.tool_pointcloud.tin;

import com.torvibex.tool.Components;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog around a CreateTINPanel: Create makes the DEM/TIN and closes the dialog, Cancel
 * closes it.
 */
public final class CreateTINDialog implements ActionListener {

	private CreateTINPanel panel;
	private JDialog dialog;
	private JButton createButton;
	private JButton cancelButton;

	/** Creates the dialog of the panel; its window is made on the first showing */
	public CreateTINDialog(CreateTINPanel panel) {
		this.panel = panel;
		createButton = OrbitComponents.createButton(Settings.getLanguage("torvibex.tools.pointcloud.tin.create", "Create"));
		createButton.addActionListener(this);
		cancelButton = OrbitComponents.createButton(Settings.getLanguage("torvibex.tools.pointcloud.tin.cancel", "Cancel"));
		cancelButton.addActionListener(this);
	}

	public final CreateTINPanel getPanel() {
		return panel;
	}

	/** Shows the dialog over the given component and returns when it is closed */
	public final void show(Component parent) {
		// The window is built once and kept, so a later show with another parent reuses the window
		// owned by the first parent's window and only re-centres it.
		if (dialog == null) {
			JPanel buttonsPanel = OrbitComponents.createPanel(new HorizontalLayout());
			buttonsPanel.add(createButton, HorizontalLayout.place(0));
			buttonsPanel.add(cancelButton, HorizontalLayout.place(5));
			JPanel southPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
			southPanel.setBorder(new EmptyBorder(0, 10, 10, 10));
			southPanel.add(buttonsPanel);
			JPanel contentPanel = OrbitComponents.createPanel(new BorderLayout());
			contentPanel.add(panel.getComponent(), BorderLayout.CENTER);
			contentPanel.add(southPanel, BorderLayout.SOUTH);
			dialog = OrbitComponents.createDialog(Components.getParentWindow(parent), Settings.getLanguage("torvibex.tools.pointcloud.export.tin", "Export TIN/DEM"), true);
			dialog.getContentPane().add(contentPanel);
			dialog.pack();
		}
		Components.centerOn(parent, dialog);
		// Modal: this returns once Create has succeeded or the dialog is cancelled
		dialog.setVisible(true);
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		// A refused or failed creation leaves the dialog open so the user can correct the
		// settings; the panel has already shown the warning or error.
		if (event.getSource() == createButton) {
			if (!panel.createTIN()) {
				return;
			}
		}
		// Any other source, which here is the Cancel button, falls through to this line.
		dialog.setVisible(false);
	}
}
