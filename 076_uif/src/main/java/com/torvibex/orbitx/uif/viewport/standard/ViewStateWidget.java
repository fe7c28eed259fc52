/*
 * Shows a one-line status label and, for views that are not a ViewerComponent, a cursor coordinate
 * panel above it. The widget registers as viewport listener and mouse motion listener on its
 * container's component. After each render, getStateText rebuilds the label, and mouse moves
 * update the coordinate display. A ViewerComponent is reported with position and angles, any other
 * view with its CRS and scale.
 */
package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbitx.uif.coordinatedisplay.CoordinateDisplay;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.widget.I_ViewportWidget;
import com.torvibex.orbitx.uif.viewport.widget.WidgetContainer;
import com.torvibex.orbitx.uif.viewport.widget.WidgetPlacement;
import com.torvibex.tool.Components;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A status line in the bottom right corner of a view: the view CRS, the scale of a 2D view or
 * the position and angles of a 3D view, and the number of selected objects. It is refreshed
 * after every render of the view. Above it, a 2D view shows the coordinate of the mouse cursor.
 */
public final class ViewStateWidget extends MouseMotionAdapter implements I_ViewportWidget, ViewportListener {

	private final UIFDesktop desktop;
	private final JLabel label;
	private final JPanel panel;
	/**
	 * Always created, but only placed in the panel for views that are not a ViewerComponent.
	 */
	private final CoordinateDisplay coordinates = new CoordinateDisplay();
	private WidgetContainer container;

	public ViewStateWidget(UIFDesktop desktop, WidgetContainer container) {
		this.desktop = desktop;
		this.label = OrbitComponents.createLabel("");
		this.panel = OrbitComponents.createPanel(new BorderLayout());
		panel.add(label, BorderLayout.SOUTH);
		// Checked once against the first container; a later setContainer neither adds nor removes
		// the coordinate panel.
		if (!(container.getViewportComponent() instanceof ViewerComponent)) {
			coordinates.addDisplayPanel(Settings.getLanguage("uif.viewstate.cursor", "Cursor"), null, CoordinateDisplay.MODE_DECIMAL);
			Components.setPreferredWidth(coordinates.getWindowComponent(), 320);
			panel.add(coordinates.getWindowComponent(), BorderLayout.NORTH);
		}
		// this.container is still null here, so the early return in setContainer cannot skip the
		// first registration.
		setContainer(container);
	}

	@Override
	public JComponent getComponent() {
		return panel;
	}

	@Override
	public WidgetPlacement getDefaultPosition() {
		return new WidgetPlacement(WidgetPlacement.ANCHOR_BOTTOMRIGHT, 5);
	}

	/**
	 * Follows the renders of the view of the container; null detaches.
	 */
	@Override
	public void setContainer(WidgetContainer container) {
		// Setting the same container again does nothing, which avoids registering the listeners
		// twice.
		if (this.container == container) {
			return;
		}
		// The old listeners are removed before the new ones are added, so the widget follows one
		// view only.
		if (this.container != null) {
			this.container.getViewportComponent().getViewport().removeListener(this);
			this.container.getViewportComponent().getComponent().removeMouseMotionListener(this);
		}
		this.container = container;
		if (container != null) {
			container.getViewportComponent().getViewport().addListener(this);
			container.getViewportComponent().getComponent().addMouseMotionListener(this);
		}
	}

	/**
	 * Shows the system coordinate under the mouse cursor of a 2D view.
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		I_ViewportComponent component = container.getViewportComponent();
		ViewDefinition view = component.getViewport().getViewDefinition();
		// For a ViewerComponent or a view without a system area, the display keeps its last
		// coordinate.
		if (component instanceof ViewerComponent || view == null || !view.hasSystemArea()) {
			return;
		}
		Point2D.Double system = component.componentToSystem(new Point2D.Double(e.getX(), e.getY()));
		// A null CRS is passed as an empty string.
		coordinates.updateCoordinate(view.getCRS() == null ? "" : view.getCRS(), new Coord2dDouble(system.x, system.y));
	}

	@Override
	public void viewportPreRender(I_Viewport viewport) {
	}

	@Override
	public void viewportPostRender(I_Viewport viewport) {
		// The label changes only after a render, so a new selection count appears with the next
		// render.
		label.setText(getStateText());
	}

	/**
	 * The text shown for the current state of the view.
	 */
	String getStateText() {
		if (container == null) {
			return "";
		}
		I_ViewportComponent component = container.getViewportComponent();
		StringBuilder text = new StringBuilder();
		if (component instanceof ViewerComponent) {
			MapViewer viewer = ((ViewerComponent) component).getMapViewer();
			if (viewer == null || !viewer.hasViewPosition()) {
				return "";
			}
			// Position is shown with 2 decimals, pan and tilt with 1, for example "10.00, 20.50,
			// 3.00  Pan 45.0  Tilt 12.5" after the CRS.
			OPoint3D position = viewer.getViewPosition();
			text.append(viewer.getViewCRS()).append("  ")
				.append(Numbers.doubleToString(position.getX(), 2)).append(", ")
				.append(Numbers.doubleToString(position.getY(), 2)).append(", ")
				.append(Numbers.doubleToString(position.getZ(), 2)).append("  ")
				.append(Settings.getLanguage("uif.viewstate.pan", "Pan")).append(' ')
				.append(Numbers.doubleToString(viewer.getViewPan(), 1)).append("  ")
				.append(Settings.getLanguage("uif.viewstate.tilt", "Tilt")).append(' ')
				.append(Numbers.doubleToString(viewer.getViewTilt(), 1));
		} else {
			ViewDefinition view = component.getViewport().getViewDefinition();
			if (view == null || !view.hasSystemArea()) {
				return "";
			}
			// The scale is the rounded inverse scale, so 2500.4 is shown as "1:2500".
			text.append(view.getCRS() == null ? "" : view.getCRS()).append("  1:")
				.append(Math.round(view.getInverseScale()));
		}
		ObjectList selection = desktop == null ? null : desktop.getSelectedObjectList();
		// The count is added only when objects are selected, for example "  3 selected".
		if (selection != null && selection.size() > 0) {
			text.append("  ").append(selection.size()).append(' ')
				.append(Settings.getLanguage("uif.viewstate.selected", "selected"));
		}
		return text.toString();
	}
}
