package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.widget.I_ViewportWidget;
import com.torvibex.orbitx.uif.viewport.widget.WidgetContainer;
import com.torvibex.orbitx.uif.viewport.widget.WidgetPlacement;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A status line in the bottom right corner of a view: the view CRS, the scale of a 2D view or
 * the position and angles of a 3D view, and the number of selected objects. It is refreshed
 * after every render of the view.
 */
public final class ViewStateWidget implements I_ViewportWidget, ViewportListener {

	private final UIFDesktop desktop;
	private final JLabel label;
	private WidgetContainer container;

	public ViewStateWidget(UIFDesktop desktop, WidgetContainer container) {
		this.desktop = desktop;
		this.label = OrbitComponents.createLabel("");
		setContainer(container);
	}

	@Override
	public JComponent getComponent() {
		return label;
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
		if (this.container == container) {
			return;
		}
		if (this.container != null) {
			this.container.getViewportComponent().getViewport().removeListener(this);
		}
		this.container = container;
		if (container != null) {
			container.getViewportComponent().getViewport().addListener(this);
		}
	}

	@Override
	public void viewportPreRender(I_Viewport viewport) {
	}

	@Override
	public void viewportPostRender(I_Viewport viewport) {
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
			text.append(view.getCRS() == null ? "" : view.getCRS()).append("  1:")
				.append(Math.round(view.getInverseScale()));
		}
		ObjectList selection = desktop == null ? null : desktop.getSelectedObjectList();
		if (selection != null && selection.size() > 0) {
			text.append("  ").append(selection.size()).append(' ')
				.append(Settings.getLanguage("uif.viewstate.selected", "selected"));
		}
		return text.toString();
	}
}
