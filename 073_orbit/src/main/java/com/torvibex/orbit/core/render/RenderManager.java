/*
 * Holds the shared state that layers read while they render (view definition, data set group,
 * layer list, filters, color space, symbol libraries, custom properties and per-style render
 * states) and drives the rendering loop. render and renderDisplayBuffer walk the layer list from
 * last to first, hand each layer this manager, and log timings when a monitor is set. Layers may
 * set the coordinate transform, render states and dynamic range maps during their turn, and the
 * coordinate transform is reset before each layer. interrupt stops the loop between layers, and
 * replace derives a manager for another view that shares the same maps.
 */
package com.torvibex.orbit.core.render;

import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.legend.LegendFactory;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.object.surface.ObjectColorSpace;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.render.modifier.DynamicRangeMap;
import com.torvibex.orbit.core.render.renderer.AreaRenderer;
import com.torvibex.orbit.core.render.renderer.ImageRenderer;
import com.torvibex.orbit.core.render.renderer.LineRenderer;
import com.torvibex.orbit.core.render.renderer.PointRenderer;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.core.render.selection.ViewSelection;
import com.torvibex.orbit.core.render.style.RenderStyle;
import com.torvibex.orbit.core.render.support.ColorFilter;
import com.torvibex.orbit.core.render.support.TransparencyFilter;
import com.torvibex.orbit.core.render.symbol.SymbolLibrary;
import com.torvibex.tool.Times;
import com.torvibex.tool.image.RenderHints;
import com.torvibex.tool.message.Message;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.geom.AffineTransform;
import java.util.HashMap;
import java.util.TreeMap;

public final class RenderManager {
	public static final String PROPERTY_FAST_RENDER = "FastRender";
	public static final String PROPERTY_VIEW_BUFFER = "ViewBuffer";
	public static final String PROPERTY_DEPTH_BUFFER = "DepthBuffer";
	public static final String PROPERTY_HOTSPOT_LIST = "HotspotList";

	private ViewDefinition viewDefinition = null;
	private DataSetGroup dataSetManager = null;
	private LayerList layerList = null;
	private ViewBuffer viewBuffer = null;
	private ViewSelection viewSelection = null;
	private RenderMonitor monitor = null;

	/**
	 * Handed over by reference in replace, so a manager and its replacement see the same entries.
	 */
	private HashMap<String, Object> customProperties = new HashMap<String, Object>();
	/**
	 * Keyed by RenderStyle in a HashMap, so lookup follows that class's equals and hashCode.
	 */
	private HashMap<RenderStyle, Object> renderStates = new HashMap<RenderStyle, Object>();
	private DynamicRangeMap dynamicRangeMap = null;

	/**
	 * Sorted by key, and not carried over by replace.
	 */
	private TreeMap<String, SymbolLibrary> symbolLibraries = new TreeMap<String, SymbolLibrary>();
	private ColorFilter colorFilter = null;
	private TransparencyFilter transparencyFilter = null;
	private ObjectColorSpace objectColorSpace = null;
	private CoordinateTransform coordinateTransform = null;
	private SpatialArea viewClip = null;

	/**
	 * Cleared at the start of each render call and checked before each layer.
	 */
	private boolean interrupted = false;

	private RenderManager() {
	}

	/**
	 * Only the view is set; the data set group and layer list arrive with the render call.
	 */
	public static RenderManager createForView(ViewDefinition viewDefinition) {
		RenderManager renderManager = new RenderManager();
		renderManager.viewDefinition = viewDefinition;
		return renderManager;
	}

	public static RenderManager createForLayerList(DataSetGroup dataSetManager, LayerList layerList, ViewDefinition viewDefinition, ViewBuffer viewBuffer) {
		RenderManager renderManager = new RenderManager();
		renderManager.viewDefinition = viewDefinition;
		renderManager.dataSetManager = dataSetManager;
		renderManager.layerList = layerList;
		renderManager.viewBuffer = viewBuffer;
		return renderManager;
	}

	/**
	 * Drops the references to the view, data and filters. customProperties and renderStates become
	 * null, so property and render-state calls must not follow close. Symbol libraries, monitor
	 * and view clip are kept.
	 */
	public final void close() {
		dataSetManager = null;
		layerList = null;
		viewDefinition = null;
		viewBuffer = null;
		viewSelection = null;
		colorFilter = null;
		transparencyFilter = null;
		objectColorSpace = null;
		customProperties = null;
		renderStates = null;
		coordinateTransform = null;
		dynamicRangeMap = null;
	}

	public final DataSetGroup getDataSetManager() {
		return dataSetManager;
	}

	public final LayerList getLayerList() {
		return layerList;
	}

	public final ViewDefinition getViewDefinition() {
		return viewDefinition;
	}

	public final ViewBuffer getViewBuffer() {
		return viewBuffer;
	}

	public final ViewSelection getViewSelection() {
		return viewSelection;
	}

	public final void setViewSelection(ViewSelection viewSelection) {
		this.viewSelection = viewSelection;
	}

	public final Object getCustomProperty(String key) {
		return customProperties.get(key);
	}

	/**
	 * A null value removes the key, so getCustomProperty returns null both for absent keys and for
	 * keys set to null.
	 */
	public final void setCustomProperty(String key, Object data) {
		if (data == null) {
			customProperties.remove(key);
		} else {
			customProperties.put(key, data);
		}
	}

	public final Object getRenderState(RenderStyle renderStyle) {
		return renderStates.get(renderStyle);
	}

	/**
	 * Unlike setCustomProperty, a null state is stored as an entry instead of removing the key.
	 */
	public final void setRenderState(RenderStyle renderStyle, Object renderState) {
		renderStates.put(renderStyle, renderState);
	}

	public final void clearSymbolLibraries() {
		symbolLibraries.clear();
	}

	public final SymbolLibrary getSymbolLibrary(String key) {
		return symbolLibraries.get(key);
	}

	public final void setSymbolLibrary(String key, SymbolLibrary symbolLibrary) {
		symbolLibraries.put(key, symbolLibrary);
	}

	public final CoordinateTransform getCurrentCoordinateTransform() {
		return coordinateTransform;
	}

	/**
	 * render and renderDisplayBuffer reset this to null before each layer, so a value set by one
	 * layer does not reach the next.
	 */
	public final void setCurrentCoordinateTransform(CoordinateTransform coordinateTransform) {
		this.coordinateTransform = coordinateTransform;
	}

	public final DynamicRangeMap getDynamicRangeMap() {
		return dynamicRangeMap;
	}

	public final void setDynamicRangeMap(DynamicRangeMap dynamicRangeMap) {
		this.dynamicRangeMap = dynamicRangeMap;
	}

	/**
	 * Null is ignored. The first map is stored as given, and each later one is passed to that
	 * stored map's add method instead of replacing it.
	 */
	public final void addDynamicRangeMap(DynamicRangeMap dynamicRangeMap) {
		if (dynamicRangeMap == null) {
			return;
		}

		if (this.dynamicRangeMap == null) {
			this.dynamicRangeMap = dynamicRangeMap;
		} else {
			this.dynamicRangeMap.add(dynamicRangeMap);
		}
	}

	public final ColorFilter getColorFilter() {
		return colorFilter;
	}

	public final void setColorFilter(ColorFilter colorFilter) {
		this.colorFilter = colorFilter;
	}

	/**
	 * Without a filter the color is returned unchanged; filterTransparency follows the same rule.
	 */
	public final Color filterColor(Color color) {
		if (colorFilter == null) {
			return color;
		}
		return colorFilter.filterColor(color);
	}

	public final void filterImageColors(RenderHints renderHints) {
		if (colorFilter != null) {
			colorFilter.filterImageColors(renderHints);
		}
	}
	public final TransparencyFilter getTransparencyFilter() {
		return transparencyFilter;
	}

	public final void setTransparencyFilter(TransparencyFilter transparencyFilter) {
		this.transparencyFilter = transparencyFilter;
	}

	public final double filterTransparency(double transparency) {
		if (transparencyFilter == null) {
			return transparency;
		}
		return transparencyFilter.filterTransparency(transparency);
	}

	public final void filterImageTransparency(RenderHints renderHints) {
		if (transparencyFilter != null) {
			transparencyFilter.filterImageTransparency(renderHints);
		}
	}

	public final ObjectColorSpace getObjectColorSpace() {
		return objectColorSpace;
	}

	public final void setObjectColorSpace(ObjectColorSpace objectColorSpace) {
		this.objectColorSpace = objectColorSpace;
	}

	public final SpatialArea getViewClip() {
		return viewClip;
	}

	public final void setViewClip(SpatialArea viewClip) {
		this.viewClip = viewClip;
	}

	public final RenderMonitor getMonitor() {
		return monitor;
	}

	public final void setMonitor(RenderMonitor monitor) {
		this.monitor = monitor;
	}

	/**
	 * Stores the data set group and layer list for layers to read and clears viewBuffer. The
	 * caller's transform and composite are saved first and restored after the loop; layer errors
	 * are caught inside the loop, so they do not skip the restore.
	 */
	public final void render(DataSetGroup dataSetManager, LayerList layerList, ViewGraphics vg) throws Exception {
		this.dataSetManager = dataSetManager;
		this.layerList = layerList;
		viewBuffer = null;

		double startTime = 0.0;
		if (monitor != null) {
			startTime = Times.currentTime();
		}

		AffineTransform transform = vg.getTransform();
		Composite composite = vg.getComposite();

		// Cleared here, so an interrupt() made before this call has no effect on it; an interrupt
		// during the loop stops it after the current layer.
		interrupted = false;
		int layerCount;
		if (this.layerList == null) {
			layerCount = 0;
		} else {
			layerCount = this.layerList.size();
		}
		// The index counts up while layers are taken from the end: with three layers the order is
		// 2, 1, 0, so the last entry in the list is drawn first.
		for (int index = 0; index < layerCount && !interrupted; index++) {
			try {
				// Each layer starts with no coordinate transform, with the view's device transform
				// (3D) or the work set's system-to-device transform (2D), and with opaque
				// source-over compositing, whatever the previous layer left behind.
				coordinateTransform = null;
				if (viewDefinition.is3D()) {
					vg.setTransform(viewDefinition.getDeviceTransform());
				} else {
					vg.setTransform(viewDefinition.getWorkSet().getSystemToDeviceTransform());
				}
				vg.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
				Layer layer = this.layerList.get(layerCount - 1 - index);
				double renderTime = 0.0;
				if (monitor != null) {
					renderTime = Times.currentTime();
				}
				layer.render(this, vg);
				if (monitor != null) {
					monitor.logRenderLayer(viewDefinition, layer, Times.currentTime() - renderTime);
				}
			} catch (Exception e) {
				Message.printError("RenderManager", e, "Error while rendering layer");
			}
		}

		vg.setTransform(transform);
		vg.setComposite(composite);

		if (monitor != null) {
			monitor.logRender(viewDefinition, Times.currentTime() - startTime);
		}
	}

	/**
	 * Same loop as render, but each layer gets the display buffer and the graphics transforms are
	 * not touched. Entries from globalMap are copied into customProperties first, overwriting
	 * equal keys, and they remain there after the call.
	 */
	public final void renderDisplayBuffer(DataSetGroup dataSetManager, LayerList layerList, DisplayBuffer displayBuffer, TreeMap<String, Object> globalMap) throws Exception {
		this.dataSetManager = dataSetManager;
		this.layerList = layerList;
		viewBuffer = null;

		double startTime = 0.0;
		if (monitor != null) {
			startTime = Times.currentTime();
		}

		if (globalMap != null) {
			for (String key : globalMap.keySet()) {
				customProperties.put(key, globalMap.get(key));
			}
		}
		interrupted = false;
		int layerCount;
		if (this.layerList == null) {
			layerCount = 0;
		} else {
			layerCount = this.layerList.size();
		}
		for (int index = 0; index < layerCount && !interrupted; index++) {
			try {
				coordinateTransform = null;
				Layer layer = this.layerList.get(layerCount - 1 - index);
				double renderTime = 0.0;
				if (monitor != null) {
					renderTime = Times.currentTime();
				}
				layer.renderDisplayBuffer(this, displayBuffer);
				if (monitor != null) {
					monitor.logRenderLayer(viewDefinition, layer, Times.currentTime() - renderTime);
				}
			} catch (Exception e) {
				Message.printError("RenderManager", e, "Error while rendering layer");
			}
		}

		if (monitor != null) {
			monitor.logRender(viewDefinition, Times.currentTime() - startTime);
		}
	}

	/**
	 * Only sets the flag; the running layer is not stopped, and the loops check the flag before
	 * starting the next layer.
	 */
	public final void interrupt() {
		interrupted = true;
	}

	public final boolean isInterrupted() {
		return interrupted;
	}

	/**
	 * Builds a manager for another view and buffer that shares the same map, filter and range-map
	 * instances as this one, so changes made through either show in both. Symbol libraries are not
	 * carried over, and the interrupted flag starts false.
	 */
	public final RenderManager replace(ViewDefinition viewDefinition, ViewBuffer viewBuffer) {
		RenderManager newRenderManager = new RenderManager();
		newRenderManager.viewDefinition = viewDefinition;
		newRenderManager.dataSetManager = dataSetManager;
		newRenderManager.layerList = layerList;
		newRenderManager.viewBuffer = viewBuffer;
		newRenderManager.viewSelection = viewSelection;
		newRenderManager.monitor = monitor;
		newRenderManager.customProperties = customProperties;
		newRenderManager.renderStates = renderStates;
		newRenderManager.dynamicRangeMap = dynamicRangeMap;
		newRenderManager.colorFilter = colorFilter;
		newRenderManager.transparencyFilter = transparencyFilter;
		newRenderManager.objectColorSpace = objectColorSpace;
		newRenderManager.coordinateTransform = coordinateTransform;
		newRenderManager.viewClip = viewClip;
		return newRenderManager;
	}

	/**
	 * A renderer class name registered for the data type wins: it is loaded and instantiated by
	 * reflection, and any failure there is wrapped in a RuntimeException. Otherwise the spatial
	 * type picks a built-in renderer, and any other type raises IllegalArgumentException.
	 */
	public static Renderer createDefaultRenderer(String dataTypeId, int spatialType) {
		String className = LegendFactory.getDataTypeRenderer(dataTypeId);
		if (className != null) {
			try {
				return (Renderer)Class.forName(className).newInstance();
			} catch (Exception e) {
				throw new RuntimeException("RenderManager : Error while creating renderer", e);
			}
		}
		// spatial component types: 1 point, 5 line, 6 area, 3 image
		if (spatialType == SpatialPoint.TYPE) {
			return new PointRenderer();
		} else if (spatialType == SpatialLine.TYPE) {
			return new LineRenderer();
		} else if (spatialType == SpatialArea.TYPE) {
			return new AreaRenderer();
		} else if (spatialType == SpatialImage.TYPE) {
			return new ImageRenderer();
		} else {
			throw new IllegalArgumentException("RenderManager : Cannot create default renderer for spatial component type " + spatialType);
		}
	}
}
