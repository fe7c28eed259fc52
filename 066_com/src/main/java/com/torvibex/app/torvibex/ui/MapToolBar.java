/*
 * Builds the map tool bar once, in the constructor, from toggle buttons made by ActionCenter
 * actions, and lets the application keep those buttons in step with the workspace later. The
 * viewport mode buttons share one ButtonGroup: adjustTools selects the one that matches the
 * workspace mode, and clearSelectionViewportToggleButtons clears them all. The maximize toggle is
 * the only button this object listens to. Its actionPerformed hides or shows the workspace's top
 * tool bar, data set list and side bar as the preferences say, and the externally set
 * canSetVisibleMainToolbar decides whether a restore may show the top tool bar again.
 */
package com.torvibex.app.torvibex.ui;

import com.torvibex.app.torvibex.application.ActionCenter;
import com.torvibex.app.torvibex.application.TorviBexApplication;
import com.torvibex.app.torvibex.application.TorviBexWorkspace;
import com.torvibex.app.torvibex.preferencepanel.UIFPreferenceManager;
import com.torvibex.orbitx.uif.application.UIFWorkspaceElement;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * The tool bar above the map: the viewport mode buttons (map 2D, 3D, GL and print layout) on the
 * left, the components that extensions add in the center, and the data set list and maximize map
 * toggles on the right.
 */
public final class MapToolBar implements ActionListener {

	/**
	 * Used in actionPerformed to reach the workspace whose panels are hidden or shown.
	 */
	private TorviBexApplication application;
	/**
	 * Source of the actions behind every button, and of the preferences read while building and on
	 * maximize.
	 */
	private ActionCenter actionCenter;

	private OToolBar toolBar;
	private JPanel panel;

	/** Holds the viewport mode buttons, so one mode at most is selected. */
	private ButtonGroup modeGroup;
	private JToggleButton buttonModeMap2D;
	private JToggleButton buttonModeMap3D;
	private JToggleButton buttonModeMapGL;
	private JToggleButton buttonModePrint;

	/**
	 * Its selection is read on restore, so the data set list only returns if this toggle is
	 * selected.
	 */
	private JToggleButton showDataSetToggle;
	private JToggleButton maximizeMapToggle;

	/** False while an extension keeps the main tool bar hidden; the map restore leaves it so. */
	private boolean canSetVisibleMainToolbar = true;

	public MapToolBar(TorviBexApplication application) {
		this.application = application;
		this.actionCenter = application.getMainModule().getActionCenter();
		UIFPreferenceManager preferences = actionCenter.getPreferences();

		modeGroup = new ButtonGroup();
		buttonModeMap2D = actionCenter.getViewportModeMap2D().createToggleButton(true, modeGroup, false, true, true);
		buttonModeMap3D = actionCenter.getViewportModeMap3D().createToggleButton(false, modeGroup, false, true, true);
		buttonModeMapGL = actionCenter.getViewportModeMapGL().createToggleButton(false, modeGroup, false, true, true);
		buttonModePrint = actionCenter.getViewportModePrint().createToggleButton(false, modeGroup, false, true, true);

		// Starts selected or not as the preference for showing the data set list says.
		showDataSetToggle = actionCenter.getToggleDataSetList().createToggleButton(preferences.getWindowUiHideShowDataSetList(), false, true, true);

		maximizeMapToggle = actionCenter.getMaximizeMap().createToggleButton(false, false, true, true);
		maximizeMapToggle.addActionListener(this);
		// Hidden when the preferences do not allow maximizing; setMaximizeMapToggleAvailable
		// applies the same preference again later.
		maximizeMapToggle.setVisible(preferences.getWindowUiAllowMaximizingMapcanvas());

		// All four mode buttons exist even when one is not added below, so the getters,
		// adjustTools and enabledComponents still work on them.
		toolBar = OrbitComponents.createToolBar(2);
		// A mode button is offered only for a map that the workspace shows.
		if (UIFWorkspaceElement.isMap2DVisible()) {
			toolBar.addLeft(buttonModeMap2D);
		}
		if (UIFWorkspaceElement.isMap3DVisible()) {
			toolBar.addLeft(buttonModeMap3D);
		}
		if (UIFWorkspaceElement.isMapGLVisible()) {
			toolBar.addLeft(buttonModeMapGL);
		}
		// The print layout button is always added, whatever maps the workspace shows.
		toolBar.addLeft(buttonModePrint);
		toolBar.addRight(showDataSetToggle);
		toolBar.addRight(maximizeMapToggle);

		panel = OrbitComponents.createPanel(new BorderLayout());
		panel.add(toolBar, BorderLayout.CENTER);
	}

	public JComponent getComponent() {
		return panel;
	}

	public OToolBar getToolBar() {
		return toolBar;
	}

	/**
	 * Adds a component of an extension in the center of the tool bar.
	 */
	public void addCenter(Component component) {
		// The component must be a JComponent; anything else fails the cast with a
		// ClassCastException.
		toolBar.addCenter((JComponent) component);
		// Revalidated and repainted because the tool bar may already be on screen when an
		// extension adds to it.
		toolBar.revalidate();
		toolBar.repaint();
	}

	public JToggleButton getButtonModeMap2D() {
		return buttonModeMap2D;
	}

	public JToggleButton getButtonModeMap3D() {
		return buttonModeMap3D;
	}

	public JToggleButton getButtonModeMapGL() {
		return buttonModeMapGL;
	}

	/**
	 * Deselects every viewport mode button.
	 */
	public void clearSelectionViewportToggleButtons() {
		modeGroup.clearSelection();
	}

	/**
	 * Shows the viewport mode of the workspace on the mode buttons, without running their actions.
	 * The maximize toggle is for the maps only.
	 */
	public void adjustTools(String viewportMode) {
		// An unknown mode leaves the current selection as it is; only the maximize toggle is still
		// updated.
		if (viewportMode.equals(TorviBexWorkspace.VIEWPORT_MAP2D)) {
			buttonModeMap2D.setSelected(true);
		} else if (viewportMode.equals(TorviBexWorkspace.VIEWPORT_MAP3D)) {
			buttonModeMap3D.setSelected(true);
		} else if (viewportMode.equals(TorviBexWorkspace.VIEWPORT_MAPGL)) {
			buttonModeMapGL.setSelected(true);
		} else if (viewportMode.equals(TorviBexWorkspace.VIEWPORT_PRINTLAYOUT)) {
			buttonModePrint.setSelected(true);
		}
		// Disabled for the print layout and enabled for every other mode, unknown modes included.
		maximizeMapToggle.setEnabled(!viewportMode.equals(TorviBexWorkspace.VIEWPORT_PRINTLAYOUT));
	}

	public boolean getShowDataSetSelected() {
		return showDataSetToggle.isSelected();
	}

	public void setShowDataSetSelected(boolean selected) {
		showDataSetToggle.setSelected(selected);
	}

	/**
	 * The maximize toggle is shown only when it is made available and the preferences allow
	 * maximizing the map.
	 */
	public void setMaximizeMapToggleAvailable(boolean available) {
		// Both conditions must hold: with available true but the preference off, the toggle stays
		// hidden.
		maximizeMapToggle.setVisible(available && actionCenter.getPreferences().getWindowUiAllowMaximizingMapcanvas());
	}

	/**
	 * Enables or disables the buttons of the tool bar.
	 */
	public void enabledComponents(boolean enabled) {
		buttonModeMap2D.setEnabled(enabled);
		buttonModeMap3D.setEnabled(enabled);
		buttonModeMapGL.setEnabled(enabled);
		buttonModePrint.setEnabled(enabled);
		showDataSetToggle.setEnabled(enabled);
		// This overrides what adjustTools set on the maximize toggle until adjustTools runs again.
		maximizeMapToggle.setEnabled(enabled);
	}

	public void setCanSetVisibleMainToolbar(boolean canSetVisible) {
		canSetVisibleMainToolbar = canSetVisible;
	}

	/**
	 * Maximizing the map hides the main tool bar, the data set list and the side bar as the
	 * preferences ask; restoring shows them again, the main tool bar only when it may be shown.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() != maximizeMapToggle) {
			return;
		}
		UIFPreferenceManager preferences = actionCenter.getPreferences();
		TorviBexWorkspace workspace = application.getMainModule().getTorviBexWorkspace();
		// The toggle's new state: true when the map was just maximized, false when it was just
		// restored.
		boolean maximized = maximizeMapToggle.isSelected();
		// Maximizing hides the top tool bar whenever this preference is on, while restoring shows
		// it only if canSetVisibleMainToolbar is true. Example: preference on, restoring, flag
		// false gives false && (false || false), so the tool bar stays hidden.
		if (preferences.getWindowUiAllowMaximizingMapcanvasHideTopToolbar() && (maximized || canSetVisibleMainToolbar)) {
			workspace.setTopToolBarVisible(!maximized);
		}
		if (preferences.getWindowUiAllowMaximizingMapcanvasHideDataSetList()) {
			// Maximizing always hides the list, and restoring shows it only when the data set
			// toggle is selected.
			workspace.setDataSetListVisible(!maximized && showDataSetToggle.isSelected());
		}
		if (preferences.getWindowUiAllowMaximizingMapcanvasHideSideBar()) {
			workspace.setSideBarVisible(!maximized);
		}
	}
}
