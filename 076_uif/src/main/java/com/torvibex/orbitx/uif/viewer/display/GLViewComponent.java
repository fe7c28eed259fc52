package com.torvibex.orbitx.uif.viewer.display;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.display.DisplaySurface;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.rendergl.FrameListener;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.display.GLDisplayComponent;
import com.torvibex.orbit.core.rendergl.display.OverlayComponent;
import com.torvibex.orbit.core.rendergl.display.OverlayRenderer;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.layer.DataSetGL;
import com.torvibex.orbit.core.rendergl.layer.DataSetViewGL;
import com.torvibex.orbit.core.rendergl.layer.DriverFactoryGL;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.core.rendergl.layer.ViewLayerList;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.ModelItem;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.action.NavigationActions;
import com.torvibex.orbitx.uif.viewer.symbol3D.SymbolPlacementLayer;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseController;
import com.torvibex.tool.mouse.TouchController;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * Implementation of the {@link com.torvibex.orbitx.uif.viewer.display.I_ViewComponent}
 * interface based on an {@link com.torvibex.orbit.core.rendergl.display.GLDisplayComponent}
 * containing an {@link com.torvibex.orbit.core.rendergl.ViewRenderManager}.
 */
public final class GLViewComponent extends BasicViewComponent
	implements FrameListener, OverlayRenderer {
	
	/** GL display component */
	private GLDisplayComponent displayComponent;

	/** OpenGL stereo display mode */
	private int stereoMode;

	/**
	 * Test if a viewer display mode is accepted by the viewer component.
	 */	
	public static boolean acceptsDisplayMode(String displayMode) {
		return GLDisplayComponent.acceptsDisplayMode(displayMode);
	}

	/**
	 * Create a new view component but do not open it.
	 */
	public GLViewComponent() {
		// The display component stays null until open() is called, and most methods here
		// dereference it.
		super(null);
		// Default OpenGL stereo mode
		stereoMode = 6;
	}

	//
	// GL-specific properties
	//

	/** Get the OpenGL stereo mode. */
	public final int getStereoMode() {
		return stereoMode;
	}

	/** Set the OpenGL stereo mode. */
	public final void setStereoMode(int stereoMode) {
		// This value is read only in renderView, and only when the view definition is stereo.
		// Views that are not stereo always pass 0 to the render manager.
		this.stereoMode = stereoMode;
	}


	//
	// Construction/opening/closing
	//

	/**
	 * Create a new view component:
	 * <ul>
	 *   <li> Use the given Viewer instance.
	 *   <li> Use the default display mode. </li>
	 * </ul>
	 * @param viewer Parent viewer instance.
	 * @throws Exception On errors during viewer creation/opening.
	 */
	public GLViewComponent(Viewer viewer) throws Exception {
		super(null);
		// The display mode is null here. open() never reads the desktop argument.
		open(null, viewer, null);
	}
	
	/** Get the display component object. */
	public final GLDisplayComponent getDisplay() {
		return displayComponent;
	}
	
	/**
	 * Open a new view component with a specified Viewer instance:
	 * <ul>
	 *   <li> Use the given display mode. </li>
	 *   <li> Link with the viewer instance </li>
	 * </ul>
	 * @param displayMode Display mode.
	 * @param viewer Parent viewer instance.
	 * @param desktop Application desktop associated with the viewer.
	 * @throws Exception On errors during viewer creation/opening.
	 */
	@Override
	public final void open(String displayMode, Viewer viewer, UIFDesktop desktop)
		throws Exception {

		// Initialize the viewer object
		this.viewer = viewer;
		
		// Create the cannonical GLDisplayComponent object
		displayComponent = new GLDisplayComponent(viewer.getViewerId());
		// The display component must be opened before getComponent() is used below, since
		// getComponent() delegates to it.
		displayComponent.open(displayMode);

		// Optional display overlay interface
		if (displayComponent.getComponent() instanceof OverlayComponent) {
			// When the component is not an OverlayComponent, renderOverlay is never registered and
			// this class draws no dynamic overlays through that path.
			OverlayComponent oc =
				(OverlayComponent)displayComponent.getComponent();
			oc.setOverlayRenderer(this);
		}

		//
		// Initialize user-interface interaction controllers
		//
		mouseController = new MouseController(getComponent());
		touchController = new TouchController(getComponent());

		//
		// Link render manager to current frame listener
		//
		displayComponent.getRenderManager().addFrameListener(this);

		//
		// Install and initialize some useful hotspots
		//
		displayComponent.getRenderManager().setDisplayHotspotList(getViewOverlayHotspotList());
	}
	
	//
	// I_ViewComponent implementation
	//
	
	/**
	 * Get the OpenGL render manager associated with the display
	 * for the GL-specific viewer component.
	 * @return The ViewRenderManager object.
	 */
	@Override
	public final ViewRenderManager getGLRenderManager() {
		return displayComponent.getRenderManager();
	}
	
	/**
	 * Get the display buffer associated with the display 
	 * for the viewer component.
	 * @return The DisplayBuffer object.
	 */
	@Override
	public final DisplayBuffer getDisplayBuffer() {
		// This component always returns null. The render manager exposes its surface through
		// getDisplaySurface instead.
		return null;
	}
	
	/**
	 * Get the display surface associated with the display 
	 * for the viewer component.
	 * @return The DisplaySurface object.
	 */
	@Override
	public final DisplaySurface getDisplaySurface() {
		return displayComponent.getRenderManager().getDisplaySurface();
	}
	
	/**
	 * Add the appropriate view layers to the render manager.
	 * @param renderManager The render manager to add layers to.
	 * @param viewer The viewer owning the layer list.
	 */
	private void addViewLayers(ViewRenderManager renderManager, Viewer viewer) {
		
		ViewLayerList viewLayerList = renderManager.getLayerList();
		// Backup overlay layers in case viewer not updated yet
		ViewLayer []cachedLayers = viewLayerList.listLayers();
		
		// The snapshot must be taken before clearing. Afterwards only its SymbolPlacementLayer
		// entries are re-added, after the data layers. All other previous layers are dropped.
		viewLayerList.clearLayers();
		
		// Loop over layers in the viewport GL layer list
		DataSetList viewportLayerList =
			(DataSetList)this.viewer.getViewportLayerListFactory();
		// Items that are hidden or are not DataSetItem contribute no layers.
		for (int ilayer = 0; ilayer < viewportLayerList.size(); ++ilayer) {
			if (!viewportLayerList.get(ilayer).isVisible()) {
				continue;
			}
			// Only acceptable for data item types
			if (!(viewportLayerList.get(ilayer) instanceof DataSetItem)) {
				continue;
			}
			DataSetItem dataItem = viewportLayerList.get(ilayer);

			// Add DataSetGL for data item if not already present
			if (!dataItem.hasGLDataSets()) {
				// This runs once per item: after addDataSetGL, hasGLDataSets is true and later
				// rebuilds reuse the same DataSetGL. Files rejected by the GL driver factory are
				// skipped on every rebuild.
				String fileName = dataItem.getDataSetName();
				if (!DriverFactoryGL.acceptsFile(fileName)) {
					continue;
				}
				Message.print("GLViewComponent",
					"Auto-add GL dataset '" + fileName + "'");
				DataSetGL dataGL = new DataSetGL(fileName);
				dataItem.addDataSetGL(dataGL);
			}
			// The item is skipped if adding the dataset did not register it.
			if (!dataItem.hasGLDataSets()) {
				continue;
			}

			// Convert active DataSetGL's to DataSetViewGL layers
			try {
			
				// Get list of active models to render
				ArrayList activeGLModelNames = null;
				// activeGLModelNames stays null when no visible model has a resource name. In that
				// case nothing is filtered and every GL dataset of the item is added.
				ModelItem []models = dataItem.getModelItems();
				for (int imodel = 0; imodel < models.length; ++imodel) {
					ModelItem modelItem = models[imodel];
					String modelName = modelItem.getModel().getResourceName();
					if (modelName == null) {
						continue;
					}
					if (!modelItem.isVisible()) {
						continue;
					}

					if (activeGLModelNames == null) {
						activeGLModelNames = new ArrayList();
					}
					activeGLModelNames.add(modelName);
				}
			
				// Add active models for current data item to view components
				ArrayList glDataSets = dataItem.getDataSetsGL();
				for (int ims = 0; ims < glDataSets.size(); ++ims) {
					// DataSetGL for data item
					DataSetGL dataGL = (DataSetGL)glDataSets.get(ims);
					
					// Optionally check if model is active when
					// model names specified
					if (activeGLModelNames != null) {
						// A GL dataset is matched to a model by comparing its file name with the
						// model's resource name.
						String modelName = dataGL.getFileName();
						if (!activeGLModelNames.contains(modelName)) {
							continue;
						}
					}

					// Get/create DataSetViewGL for data item model
					DataSetViewGL dataViewGL =
						dataGL.getView(viewer, true);
					// Datasets without a view yield no layers.
					if (dataViewGL == null) {
						continue;
					}
					
					// Add individual view layers to the main layer list
					Message.print("GLViewComponent",
						"Adding " + dataViewGL.getLayerCount() +
						" view layers of GL dataset '" +
						dataGL.getFileName() + "'");
					ArrayList dataSetViewLayers = dataViewGL.listLayers();
					for (int ivl = 0; ivl < dataSetViewLayers.size(); ++ivl) {
						viewLayerList.addLayer((ViewLayer)dataSetViewLayers.get(ivl));
					}
				}
			}
			
			catch (Exception ex) {
				// A failure skips only the rest of this item. Layers already added for it stay,
				// and the loop continues with the next item.
				Message.printError("GLViewComponent",
					ex, "Error while adding GL dataset view");
			}
		}
		
		// Filter the list of cached layers to keep only the overlay layers
		int layerCount = viewLayerList.getLayerCount();
		
		// Only SymbolPlacementLayer instances are kept, appended after the data layers in their
		// earlier order.
		for (ViewLayer vl : cachedLayers) {
			if (vl instanceof SymbolPlacementLayer)
				viewLayerList.addLayer(vl);	
		}
		
		
	}

	/**
	 * Internal render method:
	 * <ul>
	 *   <li> Update the view position in the renderer. </li>
	 *   <li> Trigger the internal GL rendering method. </li>
	 * </ul>
	 */
	@Override	
	protected final void renderView(ViewDefinition viewDef, boolean fast) {
		
		// Update the current view position
		if (viewDef != null) {
			// renderOverlay draws against lastViewDefinition, so it is set together with the
			// render manager's definition.
			displayComponent.getRenderManager().setViewDefinition(viewDef);
			lastViewDefinition = viewDef;
		}
		
		//
		// Update the layer list of the active viewport
		//
		I_Viewport viewport = getViewport();
		if (viewport != null) {
			// The viewport receives the render manager's definition so that both hold the same
			// view.
			viewport.setViewDefinition(
				displayComponent.getRenderManager()
						.getViewDefinition());
		}
		if (viewport != null) {
			// Set empty layer list for viewport
			// Layers will be managed by the render manager
			viewport.setLayerList(new LayerList());
		}

		// Add the appropriate view layers to the render manager
		addViewLayers(displayComponent.getRenderManager(), viewer);
		// Layers are rebuilt on every render so that visibility changes in the dataset list take
		// effect. The viewer gets the same list object the render manager uses.
		viewer.setViewLayerList(
			displayComponent.getRenderManager().getLayerList());

		// Cursor overlay with current state
		boolean viewCursorPropertiesVisible =
			viewer.getViewCursor().getProperties().isVisible();
		boolean viewCursorVisible =
			viewer.getViewCursor().isGestureVisible();
		// The cursor is drawn only when both its properties and its gesture state are visible.
		displayComponent.getRenderManager().setViewCursorVisible(
			viewCursorPropertiesVisible && viewCursorVisible);

		// Ask render manager to highlight active function
		ViewportFunction activeFunction = viewer.getActiveFunction();
		String activeFunctionName =
			(activeFunction == null) ?
				null : activeFunction.getName();
		// This is null when no function is active.
		displayComponent.getRenderManager().setActiveFunctionName(activeFunctionName);

		// Set the rendering mode
		displayComponent.getRenderManager().setRenderMode(viewer.getRenderMode());
		
		// Update current position user time
		displayComponent.getRenderManager().setPositionUserTime(viewer.getMouseController().getPositionUserTime());

		// Update stereo mode (0 when the view is not stereo)
		int stereoMode = 0;
		if (viewDef.isStereo()) {
			stereoMode = this.stereoMode;
		}
		displayComponent.getRenderManager().setStereoMode(stereoMode);
				
		// Set the fast render mode
		displayComponent.getRenderManager().setFastRender(isFastRender());
		
		// Trigger render method

		displayComponent.getRenderManager().requestRepaint();
		
		
		// Make sure the last view definition is set to the one being rendered
		if (lastViewDefinition == null) {
			lastViewDefinition = displayComponent.getRenderManager().getViewDefinition();
		}
	}

	/**
	 * Private method to render a frame.
	 */
	private void renderFrame() {
	
		// Get the current position from the viewer
		if (!viewer.hasViewPosition()) {
		
			// Without a valid view position, reload the layers and
			// perform the zoom-to-world top navigation action once
			// there are layers to render
			addViewLayers(displayComponent.getRenderManager(), viewer);
			// The rebuilt layer list lets doTop work from the layers. With no layers there is
			// nothing to zoom to, and the frame is skipped below.
			viewer.setViewLayerList(
				displayComponent.getRenderManager().getLayerList());
			if (displayComponent.getRenderManager().getLayerList().getLayerCount() > 0) {
				NavigationActions.doTop(viewer, false, 0.);
			}
			
			// If the view is still invalid then return, we have no
			// valid view to render
			if (!viewer.hasViewPosition()) {
				Message.print("GLViewComponent", "No view position to render");
				return;
			}
		}
		
		// Refresh the view definition in the current view component
		Dimension size = displayComponent.getComponentSize();
		// A zero-sized component, such as one not yet laid out, is skipped without rendering.
		if (size.width <= 0) {
			Message.print("GLViewComponent", "No available width to render");
			return;
		}
		else if (size.height <= 0) {
			Message.print("GLViewComponent", "No available height to render");
			return;
		}
		
		// The view definition is built for the current component size.
		ViewDefinition viewDef = viewer.getRenderViewDefinition(size.width, size.height);
		if (viewDef == null) {
			Message.print("GLViewComponent", "No available view definition to render");
			return;
		}
				
		// Refresh the rendering in the current view component
		renderView(viewDef, fastRender);
	}
		
	/**
	 * Test is the display is currently being rendered.
	 */
	@Override
	public final boolean isRendering() {
		// This component always reports false.
		return false;
	}
	
	/**
	 * Render the display with the current view.
	 */
	@Override
	public final void render() {
		renderFrame();
	}
	
	/**
	 * Render the display with the current view.
	 * @param full Full rendering required (no incremental rendering).
	 */
	@Override
	public final void render(boolean full) {
		// The full flag is ignored; both overloads go through renderFrame.
		renderFrame();
	}

	/**
	 * Get the component acting as the display.
	 * @return The AWT Component associated with the display surface.
	 */
	@Override
	public final Component getComponent() {
		return displayComponent.getComponent();
	}
	
	//
	// OverlayRenderer interface
	//

	/**
	 * Render the overlay layer (2D Graphics interface).
	 * Note: Only used when the display component is an
	 * {@link com.torvibex.orbit.core.rendergl.display.OverlayComponent}.
	 * @param overlayComponent Reference to the overlay component that display the overlay.
	 * @param overlayGraphics Reference to the Graphics context, which may or may not be a Graphics2D.
	 */
	public final void renderOverlay(OverlayComponent overlayComponent,
				Graphics overlayGraphics) {
		// Overlays need a view definition, so nothing is drawn before the first renderView.
		if (lastViewDefinition == null) {
			return;
		}
		
		Graphics2D g2 = (Graphics2D)overlayGraphics;
		this.renderAllDynamicOverlays(g2, lastViewDefinition);
	}

	//
	// FrameListener implementation
	//
	
	/**
	 * Method called when a rendering sequence starts.
	 * @param renderId Rendering sequence number.
	 * @param glg OpenGL graphics renderer.
	 * @param viewDef View definition of the scene being rendered.
	 */
	public final void frameStart(int renderId, GLGraphics glg, ViewDefinition viewDef) {
		I_Viewport viewport = getViewport();
		if (viewport != null) {
			// Every frame of the render manager is bracketed by a pre-render event here and a
			// post-render event in frameStop.
			viewport.firePreRenderEvent();
		}
	}
	
	/**
	 * Method called when a rendering sequence stops.
	 * @param renderId Rendering sequence number.
	 * @param glg OpenGL graphics renderer.
	 * @param viewDef View definition of the scene being rendered.
	 */
	public final void frameStop(int renderId, GLGraphics glg, ViewDefinition viewDef) {
		I_Viewport viewport = getViewport();
		if (viewport != null) {
			viewport.firePostRenderEvent();
		}
		
		// Clear current busy cursor if requested
		if (getClearBusyCursorAfterRepaint()) {
			// The busy cursor is cleared only when the flag requests it, and only after the frame
			// has finished.
			CursorManager.clearBusyCursor();
		}
	}
	
}
