/*
 * Defines what the UIF application offers its parts: the orbit client, the desktop, the dataset
 * list, the viewport function manager, the overview and detail viewports, and the resource
 * browser. It also offers a way to add a component to the center map toolbar.
 */
package com.torvibex.orbitx.uif.application;

import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.resourcebrowser.ResourceBrowser;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.detail.DetailComponent;
import com.torvibex.orbitx.uif.viewport.overview.OverviewComponent;
import com.torvibex.tool.application.ToolApplication;

import java.awt.Component;

public interface UIFApplication extends ToolApplication {
	I_OrbitClient getOrbitClient();

	UIFDesktop getDesktop();

	DataSetList getDataSetList();

	ViewportFunctionManager getViewManager();

	OverviewComponent getOverviewComponent();

	DetailComponent getDetailComponent();

	ResourceBrowser getResourceBrowser();

	void addCenterMapToolBar(Component component);

}
