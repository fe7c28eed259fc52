/*
 * Declares what a resource exposes for one view: a top view in a given CRS, a view-level time
 * filter, layer bounds and layers, its map viewer, and an isReady promise that resolves to the
 * view itself.
 */
package com.torvibex.orbitx.publisher.publics;

import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.promise.APromise;

import java.util.ArrayList;
import java.util.List;

public interface M3DResourceView
{

	void showTopView(String crs);

	TimePeriod getTimeFilter();

	void setTimeFilter(TimePeriod filter);

	ArrayList<CRSSpatialBounds> getLayerBounds(String crs);

	List<ViewLayer> getViewLayers();

	APromise<M3DResourceView> isReady();

	MapViewer getViewer();

}
