package com.torvibex.orbit.core.rendergl.vector;

import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;

import java.util.ArrayList;

/**
 * A vector rendering request. It wraps additional data necessary for the rendering of its layer.
 */
class VectorRenderRequest extends RenderRequest {

    RenderManager renderManager;        // The render manager
    ArrayList<MemoryDataSet> dataSets;  // The data sets to render
    ArrayList<VectorBlock> blocks;      // The blocks to render

    /**
     * Creates an empty specialised render request.
     */
    VectorRenderRequest() {
        // Both fields stay null until whoever builds the request sets them.
        renderManager = null;
        dataSets = null;
    }
}
