/*
 * Puts one raster data set at a time into a viewport opened on the given client or on one made
 * here, and wraps the view in a Swing component with a widget layer on top. The constructor builds
 * the chain in order: viewport, ViewportComponent, function manager with its standard group, then
 * the widget container. The getters expose these parts. Nothing is drawn until openDataSet is
 * called, and each call closes the previous data set, makes the new one the only layer and zooms
 * to the whole of it.
 */
package com.torvibex.app.tool.scanviewer;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.layer.DataSetLayer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.orbitx.uif.viewport.widget.WidgetContainer;
import com.torvibex.tool.message.Message;

import java.awt.Color;

import javax.swing.JComponent;

/**
 * Shows one scan (a photo or other raster data set) at a time in a 2D view of its own, with the
 * standard functions (function group 0 of its function manager) and a widget container.
 */
public class ScanViewer {

	private final I_OrbitClient client;

	private final I_Viewport viewport;

	private final ViewportComponent viewportComponent;

	private final ViewportFunctionManager functionManager;

	private final StandardFunctionGroup standardFunctions;

	private final WidgetContainer widgetContainer;

	private I_DataSet dataSet;

	/**
	 * @param client The client to open the scans in; null for a client of its own
	 * @param name The name of the view
	 * @param buffered Whether the view is drawn through a buffer
	 */
	public ScanViewer(I_OrbitClient client, String name, boolean buffered) throws Exception {
		// Only a client made here is opened here; a client passed in is used as it is.
		if (client == null) {
			client = OrbitClientFactory.create();
			client.open();
		}
		this.client = client;
		ViewDefinition definition = new ViewDefinition(100, 100, 0, 3000.0);
		definition.setBackground(Color.WHITE);
		viewport = client.openViewport(name, definition);
		viewportComponent = new ViewportComponent(viewport, buffered, true);
		functionManager = new ViewportFunctionManager(viewportComponent);
		standardFunctions = new StandardFunctionGroup(functionManager, new DataSetList(client, true));
		// The group is added before one of its functions is made active, and pan stays the active
		// function until a caller picks another.
		functionManager.add(standardFunctions);
		functionManager.setActiveFunction(standardFunctions.getPanFunction());
		// The widget container wraps the view component last, so getViewComponent returns the
		// container's component rather than the bare view.
		widgetContainer = new WidgetContainer(viewportComponent);
	}

	public final WidgetContainer getWidgetContainer() {
		return widgetContainer;
	}

	public final ViewportFunctionManager getFunctionManager() {
		return functionManager;
	}

	public final StandardFunctionGroup getStandardFunctions() {
		return standardFunctions;
	}

	/**
	 * @return The component to show: the view with its widgets
	 */
	public final JComponent getViewComponent() {
		return widgetContainer.getComponent();
	}

	/**
	 * @return The scan shown, or null
	 */
	public final I_DataSet getDataSet() {
		return dataSet;
	}

	/**
	 * Shows a scan in place of the one shown, as a whole.
	 */
	public final void openDataSet(String name) throws Exception {
		// The old data set is closed and the field cleared before the next open, so if that open
		// throws, the field is null rather than holding a closed data set.
		if (dataSet != null) {
			dataSet.close();
			dataSet = null;
		}
		dataSet = client.openDataSet(name);
		LayerList layers = new LayerList();
		// The layer list is built from the opened data set's own name and replaces every layer the
		// viewport had.
		layers.add(new DataSetLayer(dataSet.getDataSetName()));
		viewport.setLayerList(layers);
		doZoomOut();
	}

	/**
	 * Shows the whole scan.
	 */
	public final void doZoomOut() {
		Message.print("ScanViewer", "Zoom to the whole scan");
		ViewDefinition definition = viewport.getViewDefinition();
		// Only the system area of the current definition is cleared, and the definition is set
		// back on the viewport before the repaint.
		definition.clearSystemArea();
		viewport.setViewDefinition(definition);
		getViewComponent().repaint();
	}
}
