/*
 * Map viewer that joins its group once it has a view component. It renders the factory-created
 * layers plus its own layer list, and builds a context menu on demand. getLayerList is the single
 * source for both rendering and getLayerDataBounds, and getDataBounds unites those bounds in one
 * CRS. showContextMenu rebuilds one reused popup on every call and remembers the triggering event
 * and location. The inverse zoom and tilt options read false whenever the preferences or their
 * configuration are null.
 */
package com.torvibex.orbitx.uif.viewer;

import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewTransform;
import com.torvibex.orbit.core.render.display.DisplayHotspot;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.render.layer.LayerListFactory;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.viewer.action.EditViewOptions;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A map viewer of a viewer group, rendering the datasets of an orbit client: the layers of its
 * layer list factory (the dataset list) and its own viewport layers. It shows the view's context
 * menu: its own items, the popup entries of the functions, then its last items.
 */
public class Viewer extends MapViewer {

	/** Key of the viewer configuration telling that vertical drags tilt the other way. */
	private static final String CONFIGURATION_INVERSE_TILT = "InverseTilt";

	private final ViewerGroup viewerGroup;
	private final ViewerPreferences preferences;
	/**
	 * When null, getLayerDataBounds returns only the superclass bounds and skips every dataset.
	 */
	private I_OrbitClient orbitClient;
	/**
	 * When null, getLayerList holds only the viewer's own layers.
	 */
	private LayerListFactory viewportLayerListFactory;
	/**
	 * Kept for the viewer's lifetime; getLayerList copies these entries after the factory's layers
	 * on every call.
	 */
	private final LayerList viewportLayers = new LayerList();
	private I_ViewportComponent mainMapComponent;

	private final ArrayList<ViewerMenuItem> popupMenuItems = new ArrayList<ViewerMenuItem>();
	private final ArrayList<ViewerMenuItem> lastPopupMenuItems = new ArrayList<ViewerMenuItem>();
	/**
	 * Optional; when set, it is added first in every context menu, followed by a separator.
	 */
	private JMenuItem stopMenuItem;
	/**
	 * Created lazily on the first showContextMenu and then cleared and refilled on each later
	 * call.
	 */
	private JPopupMenu popupMenu;
	/**
	 * Set at the start of showContextMenu, so it also holds events for which no menu was shown.
	 */
	private MouseEvent popupMouseEvent;
	private Point lastPopupMenuLocation;
	private EditViewOptions viewOptionsEditor;

	/**
	 * Creates a viewer of a group; it joins the group once its view component is set.
	 */
	public Viewer(ViewerGroup viewerGroup, ViewerPreferences preferences) {
		this.viewerGroup = viewerGroup;
		this.preferences = preferences;
	}

	/**
	 * Sets the view component and adds this viewer to its group, whose listeners use the component.
	 */
	@Override
	public void setViewComponent(ViewerComponent component) {
		super.setViewComponent(component);
		// The containsViewer check keeps repeated calls from adding the viewer twice. A null
		// component never removes the viewer, and only BasicViewerGroup instances receive it.
		if (component != null && viewerGroup instanceof BasicViewerGroup && !((BasicViewerGroup) viewerGroup).containsViewer(this)) {
			((BasicViewerGroup) viewerGroup).addViewer(this);
		}
	}

	public ViewerGroup getViewerGroup() {
		return viewerGroup;
	}

	public ViewerPreferences getPreferences() {
		return preferences;
	}

	public boolean isInverseZoom() {
		// With no preferences the zoom is never inverted.
		return preferences != null && preferences.isInverseZoom();
	}

	@Override
	public boolean isInverseTilt() {
		if (preferences == null || preferences.getConfiguration() == null) {
			return false;
		}
		// The configuration property is read with false as the default value.
		return Numbers.getBoolean(preferences.getConfiguration().getProperty(CONFIGURATION_INVERSE_TILT), false);
	}

	//------------------------------------------------------------------ data

	public I_OrbitClient getOrbitClient() {
		return orbitClient;
	}

	public void setOrbitClient(I_OrbitClient orbitClient) {
		this.orbitClient = orbitClient;
	}

	public LayerListFactory getViewportLayerListFactory() {
		return viewportLayerListFactory;
	}

	public void setViewportLayerListFactory(LayerListFactory factory) {
		this.viewportLayerListFactory = factory;
	}

	/**
	 * The layers added to this viewer beside those of the layer list factory.
	 */
	public LayerList getViewportLayers() {
		return viewportLayers;
	}

	public void addViewportLayer(Layer layer) {
		viewportLayers.add(layer);
		// The repaint is requested immediately so the new layer appears without waiting for
		// another change.
		repaint(true);
	}

	/**
	 * The layers to render: those of the layer list factory for the displayed view, then the
	 * viewer's own layers.
	 */
	public LayerList getLayerList() {
		// A fresh list is built on each call, so adding to the result leaves viewportLayers
		// unchanged. The factory is given the current display view definition.
		LayerList list = (viewportLayerListFactory == null) ? new LayerList()
				: viewportLayerListFactory.createLayerList(getDisplayViewDefinition());
		for (Layer layer : viewportLayers.list()) {
			list.add(layer);
		}
		return list;
	}

	/**
	 * Data bounds of the GL layers and of the datasets of the layer list.
	 */
	@Override
	public ArrayList<CRSSpatialBounds> getLayerDataBounds() {
		ArrayList<CRSSpatialBounds> list = super.getLayerDataBounds();
		if (orbitClient == null) {
			return list;
		}
		HashSet<String> dataSetNames = new HashSet<String>();
		for (Layer layer : getLayerList().list()) {
			// A dataset shown by several model layers counts once
			if (layer.getDataSetName() == null || !dataSetNames.add(layer.getDataSetName())) {
				continue;
			}
			I_DataSet dataSet = orbitClient.findDataSet(layer.getDataSetName());
			if (dataSet == null) {
				continue;
			}
			// Each dataset is guarded separately, so one failing getBounds is logged while the
			// other datasets still contribute.
			try {
				SpatialBounds bounds = dataSet.getBounds();
				// Null or invalid bounds are left out instead of being added as empty entries.
				if (bounds != null && bounds.isValid()) {
					list.add(new CRSSpatialBounds(dataSet.getDataSetDescription().getCRS(), bounds));
				}
			} catch (Exception e) {
				Message.printError("Viewer", e, "Error while getting the bounds of dataset '" + dataSet.getDataSetName() + "'");
			}
		}
		return list;
	}

	/**
	 * The layer data bounds united in the view CRS (invalid when there are none).
	 */
	public SpatialBounds getDataBounds() {
		SpatialBounds result = new SpatialBounds();
		// The target CRS comes from the collected bounds and the current view CRS. If none can be
		// determined, the empty, invalid SpatialBounds is returned.
		String crs = determineViewCRS(getLayerDataBounds(), getViewCRS());
		if (crs == null) {
			return result;
		}
		for (CRSSpatialBounds bounds : getLayerDataBounds()) {
			try {
				// Copied because transform changes the bounds in place, which would otherwise
				// alter the layer's stored bounds.
				SpatialBounds b = bounds.getBounds().copy();
				CoordinateTransform transform = ViewTransform.create(bounds.getCRS(), crs);
				// Without a transform, the bounds are united unchanged.
				if (transform != null) {
					b.transform(transform, true);
				}
				result.add(b);
			} catch (Exception e) {
				Message.printError("Viewer", e, "Error while converting data bounds to '" + crs + "'");
			}
		}
		return result;
	}

	/**
	 * The main (2D) map repainted with this viewer; null when there is none.
	 */
	public I_ViewportComponent getMainMapComponent() {
		return mainMapComponent;
	}

	public void setMainMapComponent(I_ViewportComponent component) {
		this.mainMapComponent = component;
	}

	public DisplayHotspot findHotspot(Point point) {
		// A null point yields null and does not reach findHotspotXY.
		return point == null ? null : findHotspotXY(point.x, point.y);
	}

	//------------------------------------------------------------------ context menu

	public void addPopupMenuItem(ViewerMenuItem item) {
		popupMenuItems.add(item);
	}

	public void addLastPopupMenuItem(ViewerMenuItem item) {
		lastPopupMenuItems.add(item);
	}

	/**
	 * An item to stop the running tool, shown first; null removes it.
	 */
	public void setStopMenuItem(JMenuItem item) {
		this.stopMenuItem = item;
	}

	/**
	 * The last built context menu; null before the first one.
	 */
	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	/**
	 * The mouse event of the last context menu.
	 */
	public MouseEvent getPopupMouseEvent() {
		return popupMouseEvent;
	}

	public Point getLastPopupMenuLocation() {
		return lastPopupMenuLocation;
	}

	public EditViewOptions getViewOptionsEditor() {
		if (viewOptionsEditor == null) {
			viewOptionsEditor = new EditViewOptions(this);
		}
		return viewOptionsEditor;
	}

	/**
	 * Builds and shows the context menu at the mouse: the stop item, the enabled items, the popup
	 * entries of the functions (last group first), the view component entries and the enabled
	 * last items.
	 */
	public void showContextMenu(MouseEvent event) {
		// The event and its point are stored before building, so they reflect the latest request
		// even when the menu ends up empty.
		popupMouseEvent = event;
		lastPopupMenuLocation = event.getPoint();
		if (popupMenu == null) {
			popupMenu = OrbitComponents.createPopupMenu();
		}
		// The reused menu is emptied first; otherwise the entries of earlier calls would pile up.
		popupMenu.removeAll();
		if (stopMenuItem != null) {
			popupMenu.add(stopMenuItem);
			popupMenu.addSeparator();
		}
		addItems(popupMenuItems);
		ViewportFunctionManager manager = getViewFunctionManager();
		if (manager != null) {
			ViewportFunctionGroup[] groups = manager.list();
			// The groups are walked from last to first. With groups [A, B], B's popup entries come
			// before A's.
			for (int i = groups.length - 1; i >= 0; i--) {
				for (ViewportFunction function : groups[i].getFunctions()) {
					if (function != null && function.isVisibleInPopup()) {
						function.addToPopup(popupMenu);
					}
				}
			}
		}
		if (getViewComponent() != null) {
			getViewComponent().addToViewPopup(popupMenu);
		}
		addItems(lastPopupMenuItems);
		// An empty menu, or no component to show it on, returns without consuming the event, so
		// other listeners still see it.
		if (popupMenu.getComponentCount() == 0 || getViewComponent() == null) {
			return;
		}
		event.consume();
		popupMenu.show(getViewComponent().getComponent(), event.getX(), event.getY());
	}

	private void addItems(ArrayList<ViewerMenuItem> items) {
		for (ViewerMenuItem item : items) {
			// An item is added only if the ViewerMenuItem is enabled and its Swing item is
			// visible.
			if (item.isEnabled() && item.getMenuItem().isVisible()) {
				popupMenu.add(item.getMenuItem());
			}
		}
	}
}
