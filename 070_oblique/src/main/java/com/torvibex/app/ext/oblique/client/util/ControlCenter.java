/*
 * Builds the side panel of the obliques extension: a top row with the open project name, the
 * viewer manager's "setup" action and a colour button, above the component of the oblique view
 * interface. The panel starts with no project and both actions disabled. The owner then calls
 * showProject, setWizardOpen and enabledComponents as projects open and close. A chosen colour is
 * handed to the extension, and every viewer is repainted so the footprints change at once.
 */
package com.torvibex.app.ext.oblique.client.util;

import com.torvibex.app.ext.oblique.ObliqueExtension;
import com.torvibex.app.ext.oblique.client.manager.ObliqueViewer;
import com.torvibex.app.ext.oblique.project.Project;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.setting.Settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The side bar panel of the obliques extension: the open project, its edit action, the footprint
 * colour of the current oblique and, below, the oblique viewers.
 */
public final class ControlCenter {

	private final ObliqueExtension extension;
	private final JPanel component = new JPanel(new BorderLayout());
	private final JLabel projectLabel = new JLabel();
	private final JButton colorButton;
	private final JComponent setupAction;

	public ControlCenter(UIFDesktop desktop, ObliqueExtension extension) {
		this.extension = extension;
		colorButton = new JButton(Settings.getLanguage("oblique.control.footprint.color", "Footprint Colour"));
		colorButton.addActionListener(e -> chooseFootprintColor());
		// The action comes from the oblique viewer manager, so it must exist before this panel is
		// built; here it is only enabled and disabled together with the colour button.
		setupAction = extension.getObliqueViewerManager().getAction("setup");
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(projectLabel);
		top.add(setupAction);
		top.add(colorButton);
		component.add(top, BorderLayout.NORTH);
		component.add(extension.getObliqueViewInterface().getComponent(), BorderLayout.CENTER);
		// Start in the no-project state; a project opened later is shown only through showProject
		// or setWizardOpen.
		showProject(null);
		enabledComponents(false);
	}

	public JComponent getComponent() {
		return component;
	}

	/**
	 * Show the open project (null: none).
	 */
	public void showProject(Project project) {
		projectLabel.setText(project == null ? Settings.getLanguage("oblique.control.no.project", "No project open")
				: project.getDeclaration().getName());
	}

	/**
	 * A wizard of the extension was opened: it may have changed the open project.
	 */
	public void setWizardOpen(boolean wizardOpen) {
		// Only the opening of a wizard refreshes the label; closing one leaves it as it is.
		if (wizardOpen) {
			showProject(extension.getProject());
		}
	}

	/**
	 * Enable the actions on the open project.
	 */
	public void enabledComponents(boolean enabled) {
		setupAction.setEnabled(enabled);
		colorButton.setEnabled(enabled);
	}

	// Choose the footprint colour of the direction of the current oblique
	private void chooseFootprintColor() {
		// The dialog always starts on red, not on the colour in use. A null result means the user
		// cancelled, and nothing changes.
		Color color = JColorChooser.showDialog(component, colorButton.getText(), Color.RED);
		if (color == null) {
			return;
		}
		extension.setColorFootprintsWhenCurrentViewingObliques(color);
		// Repaint each viewer so it draws the footprints in the new colour without waiting for
		// another event.
		for (ObliqueViewer viewer : extension.getObliqueViewInterface().getObliqueViewers()) {
			viewer.repaint();
		}
	}
}
