/*
 * Draws a list of placed 3D symbols as one view layer by handing the work to the view layers of
 * each symbol's own data set view for this viewer. For each placement a transform is built from
 * the placement box (converted to the target CRS) combined with the symbol base transform, which
 * fits the model bounds into a unit cube. prepareToRender gathers one sub-request per symbol layer
 * and per placement, and render3D replays them in the same order. Symbol bounds are computed on
 * first use and cached on the shared Symbol3D, so every placement of that symbol reuses them.
 */
package com.torvibex.orbitx.uif.viewer.symbol3D;

import com.torvibex.orbit.core.datamodel.DataContentType;
import com.torvibex.orbit.core.datamodel.DataContentTypes;
import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.Range;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.rendergl.FrameDefinition;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.graphics.GLMatrix;
import com.torvibex.orbit.core.rendergl.layer.DataSetViewGL;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.system.viewer.IMapViewer;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Symbol placement layer representing a collection of various symbols positioned at various different
 * 3D boxes.
 * <p/>
 * Symbol placement layers are implemented as ViewLayer objects that forward
 * rendering to the view layers of each placed symbol.
 */
public final class SymbolPlacementLayer extends ViewLayer {
	/**
	 * Viewer to render this 3D layer
	 */
	private IMapViewer viewer;
	/**
	 * Collection of symbol placements to render in this layer
	 */
	private ArrayList<SymbolPlacement> placements;

	/**
	 * Create symbol placement layer object
	 * @param viewer Viewer to render this layer
	 * @param placements List of symbols to render
	 */
	public SymbolPlacementLayer(IMapViewer viewer, ArrayList<SymbolPlacement> placements) {
		this.viewer = viewer;
		// The list is kept as given, so changes the caller makes later show up in the next bounds
		// or render pass; getPlacements returns this same list.
		this.placements = placements;
	}

	/**
	 * @return Viewer instance managing the 3D symbol models of this layer
	 */
	public final IMapViewer getViewer() {
		return this.viewer;
	}

	/**
	 * @return Symbol placements rendered by this layer
	 */
	public final ArrayList<SymbolPlacement> getPlacements() {
		return this.placements;
	}

	@Override
	public final String getResourceName() {
		return "SymbolPlacementLayer";
	}

	public final DataContentType getDataContentType() {
		return DataContentTypes.SYMBOL;
	}

	/**
	 * Ensure symbol bounds were computed
	 * @param symbol3D
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final void setSymbolBounds(Symbol3D symbol3D) throws Exception {
		// Bounds are computed only once per symbol: even empty bounds, when the view is null or
		// has no layers, are stored and stop later recomputation.
		if(symbol3D.getBounds() == null) {
			DataSetViewGL symbolDataView = symbol3D.getView(this.viewer, true);
			SpatialBounds symbolBounds = new SpatialBounds();
			if(symbolDataView != null) {
				for(ViewLayer symbolViewLayer : (ArrayList<ViewLayer>)(ArrayList)symbolDataView.listLayers())
					symbolBounds.add(symbolViewLayer.getDataBounds().getBounds());
			}
			symbol3D.setBounds(symbolBounds);
		}
	}

	/**
	 * Create symbol 3D transformation in the given crs matrix
	 * @param symbolPlacement Symbol placement to transform
	 * @param crs Symbol output CRS
	 * @return Symbol transformation
	 */
	@SuppressWarnings("unchecked")
	private final Transform3D createSymbolTransform(SymbolPlacement symbolPlacement, String crs) {
		// Any exception, from getView or from the CRS conversion, is logged and becomes null,
		// which every caller treats as skipping that placement.
		try {
			// getView is called on every transform build, not only when bounds are missing, for
			// the same viewer that prepareToRender later queries with findView.
			DataSetViewGL symbolDataView = symbolPlacement.getSymbol().getView(this.viewer, true);
			SpatialBounds symbolBounds = symbolPlacement.getSymbol().getBounds();
			// Same lazy bounds computation as setSymbolBounds; it must run before
			// getBaseTransform, since setBounds is what rebuilds the base transform.
			if(symbolBounds == null) {
				symbolBounds = new SpatialBounds();
				if(symbolDataView != null) {
					for(ViewLayer symbolViewLayer : (ArrayList<ViewLayer>)(ArrayList)symbolDataView.listLayers())
						symbolBounds.add(symbolViewLayer.getDataBounds().getBounds());
				}
				symbolPlacement.getSymbol().setBounds(symbolBounds);
			}
			Transform3D symbolTransform = new Transform3D();
			SpatialBox placementBox = symbolPlacement.getBox();
			// A null CRS keeps the box in its own CRS.
			if(crs != null)
				placementBox = placementBox.transformToCRS(crs);
			// The box transform is multiplied in first and the base transform second; for example,
			// a model 4 units wide on X is scaled by 1/4 by the base transform before the box
			// sizes it.
			symbolTransform.multiply(placementBox.getTransform3D());
			symbolTransform.multiply(symbolPlacement.getSymbol().getBaseTransform());
			return symbolTransform;
		} catch(Exception ex) {
			Message.printError("SymbolPlacementLayer", ex, "Error while creating symbol transform");
			return null;
		}
	}

	@Override
	public final CRSSpatialBounds getDataBounds() {
		// Iterates a snapshot array rather than the live list.
		SymbolPlacement[] symbolPlacements = this.placements.toArray(new SymbolPlacement[0]);
		if(symbolPlacements.length == 0)
			return new CRSSpatialBounds("3395", new SpatialBounds());
		// All placements are converted to the first placement's CRS so their bounds can be merged
		// in one space.
		String outputCRS = symbolPlacements[0].getBox().getCRS();
		CRSSpatialBounds symbolCRSBounds = new CRSSpatialBounds(outputCRS, new SpatialBounds());
		for(SymbolPlacement currentSymbolPlacement : symbolPlacements) {
			Transform3D symbolTransform = this.createSymbolTransform(currentSymbolPlacement, outputCRS);
			if(symbolTransform == null)
				continue;
			SpatialBounds currentSymbolBounds = currentSymbolPlacement.getSymbol().getBounds();
			// Symbols whose bounds are missing or invalid add nothing to the layer extent.
			if(currentSymbolBounds == null || !currentSymbolBounds.isValid())
				continue;
			// The model's own bounds go through the full placement transform, giving the extent
			// the symbol occupies inside its box.
			currentSymbolBounds = symbolTransform.transformSpatialBounds(currentSymbolBounds);
			symbolCRSBounds.getBounds().add(currentSymbolBounds);
		}
		return symbolCRSBounds;
	}

	/**
	 * @return List of all distinct symbols used by this symbol layer
	 */
	private final ArrayList<Symbol3D> getDistinctSymbols() {
		// Deduplicates by symbol id, keeping the first Symbol3D seen for each id; the TreeMap
		// serves only as a set of seen ids.
		ArrayList<Symbol3D> uniqueSymbols = new ArrayList<Symbol3D>();
		TreeMap<String, Boolean> symbolIds = new TreeMap<String, Boolean>();
		for(SymbolPlacement symbolPlacement : this.placements.toArray(new SymbolPlacement[0])) {
			if(!symbolIds.containsKey(symbolPlacement.getSymbol().getId())) {
				uniqueSymbols.add(symbolPlacement.getSymbol());
				symbolIds.put(symbolPlacement.getSymbol().getId(), true);
			}
		}
		return uniqueSymbols;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void doGarbageCollect(ViewRenderManager viewRenderManager) {
		// Each distinct symbol's layers are garbage collected once, however many times it is
		// placed; symbols with no view for this viewer are skipped.
		for(Symbol3D uniqueSymbol : this.getDistinctSymbols()) {
			DataSetViewGL symbolDataView = uniqueSymbol.findView(this.viewer);
			if(symbolDataView == null)
				continue;
			for(ViewLayer symbolViewLayer : (ArrayList<ViewLayer>)(ArrayList)symbolDataView.listLayers())
				symbolViewLayer.doGarbageCollect(viewRenderManager);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void resetGL(GLGraphics graphics) {
		// Same one-pass-per-distinct-symbol rule as doGarbageCollect.
		for(Symbol3D uniqueSymbol : this.getDistinctSymbols()) {
			DataSetViewGL symbolDataView = uniqueSymbol.findView(this.viewer);
			if(symbolDataView == null)
				continue;
			for(ViewLayer symbolViewLayer : (ArrayList<ViewLayer>)(ArrayList)symbolDataView.listLayers())
				symbolViewLayer.resetGL(graphics);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public final RenderRequest prepareToRender(FrameDefinition frameDefinition, GLGraphics graphics, ViewRenderManager viewRenderManager, ViewDefinition viewportDefinition, Transform3D worldTransform) {
		// Initialize render request
		SymbolPlacementRenderRequest request = new SymbolPlacementRenderRequest();
		request.view = viewportDefinition;
		request.objectBlocks = new ArrayList<>();
		request.modelMatrix = GLMatrix.create();
		request.viewMatrix = ViewRenderManager.createViewMatrix(viewportDefinition.getProjection());
		// Build data request for each model placed in this symbol placement layer
		SymbolPlacement[] symbolPlacements = this.placements.toArray(new SymbolPlacement[0]);
		Message.print("SymbolPlacementLayer", "Preparing " + symbolPlacements.length + " symbol placements (view CRS " + viewportDefinition.getCRS() + ")");
		for(SymbolPlacement currentSymbolPlacement : symbolPlacements) {
			// Compute symbol transform
			Transform3D symbolTransform = this.createSymbolTransform(currentSymbolPlacement, viewportDefinition.getCRS());
			if(symbolTransform == null)
				continue;
			// Prepare view render request
			DataSetViewGL symbolDataView = currentSymbolPlacement.getSymbol().findView(this.viewer);
			if(symbolDataView == null)
				continue;
			Message.print("SymbolPlacementLayer", "Preparing symbol " + currentSymbolPlacement.getSymbol().getId() + " placement render");
			Message.print("SymbolPlacementLayer", "Symbol bounds: " + currentSymbolPlacement.getSymbol().getBounds());
			Message.print("SymbolPlacementLayer", "Symbol base transform: " + currentSymbolPlacement.getSymbol().getBaseTransform());
			Message.print("SymbolPlacementLayer", "Placement CRS: " + currentSymbolPlacement.getBox().getCRS());
			Message.print("SymbolPlacementLayer", "Placement transform: " + currentSymbolPlacement.getBox().getTransform3D());
			// A symbol placed N times adds its layers N times, each with that placement's
			// transform; both lists grow together so index i in one matches index i in the other.
			for(ViewLayer symbolViewLayer : (ArrayList<ViewLayer>)(ArrayList)symbolDataView.listLayers()) {
				RenderRequest symbolRenderRequest = symbolViewLayer.prepareToRender(frameDefinition, graphics, viewRenderManager, viewportDefinition, symbolTransform);
				request.symbolLayers.add(symbolViewLayer);
				request.symbolRequests.add(symbolRenderRequest);
			}
		}
		// The near/far range comes from the whole layer extent converted to the view CRS, which
		// recomputes every placement transform.
		request.customNearFar = Range.getNearFarRangeZ(OBounds3D.fromBounds(this.getDataBounds().transformTo(viewportDefinition.getCRS()).getBounds()), 0, 0.0, viewportDefinition);
		// A valid range is widened to 1.1 times its max, e.g. max 50 becomes 55; an invalid one is
		// dropped to null.
		if(request.customNearFar.isValid())
			request.customNearFar.add(1.1 * request.customNearFar.getMax());
		else
			request.customNearFar = null;
		return request;
	}

	@Override
	public final void render3D(GLGraphics graphics, ViewRenderManager viewRenderManager, RenderRequest request) {
		// An invisible layer draws nothing, even if sub-requests were prepared.
		if(!this.isVisible()) {
			Message.print("SymbolPlacementLayer", "glTF layer not visible");
			return;
		}
		// Render all models
		SymbolPlacementRenderRequest symbolRequest = (SymbolPlacementRenderRequest)request;
		for(int i=0; i<symbolRequest.symbolLayers.size(); i++) {
			ViewLayer symbolLayer = symbolRequest.symbolLayers.get(i);
			RenderRequest subRequest = symbolRequest.symbolRequests.get(i);
			// The outer request's near/far and color filter overwrite those on each sub-request
			// right before it is drawn.
			subRequest.objectNearFar = symbolRequest.objectNearFar;
			subRequest.colorFilter = symbolRequest.colorFilter;
			symbolLayer.render3D(graphics, viewRenderManager, subRequest);
		}
	}
}
