/*
 * Carries two index-matched lists, symbol view layers and their prepared sub-requests, filled by
 * SymbolPlacementLayer.prepareToRender and replayed in order by render3D.
 */
package com.torvibex.orbitx.uif.viewer.symbol3D;

import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;

import java.util.ArrayList;

/**
 * Symbol placement layer data view request
 */
class SymbolPlacementRenderRequest extends RenderRequest {
	ArrayList<ViewLayer> symbolLayers;
	ArrayList<RenderRequest> symbolRequests;
	
	SymbolPlacementRenderRequest() {
		super();
		this.symbolLayers = new ArrayList<ViewLayer>();
		this.symbolRequests = new ArrayList<RenderRequest>();
	}
}
