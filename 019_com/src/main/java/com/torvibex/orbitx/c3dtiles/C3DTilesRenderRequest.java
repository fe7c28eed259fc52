package com.torvibex.orbitx.c3dtiles;

import com.torvibex.orbit.core.rendergl.data.DataModelBlock;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;

import java.util.ArrayList;

/**
 * The C3DTilesRenderRequest is returned by C3DTilesLayer.prepareToRender() and contains all the parameters used
 * to render the instance (including model matrix, blocks to render, etc).
 *
 */
class C3DTilesRenderRequest extends RenderRequest {

    // The tiles that need loading

    ArrayList<DataModelBlock> loadingTiles;

    // The visible tiles (to render)

    ArrayList<DataModelBlock> visibleTiles;

    // The loaded items counter (just for display)

    int loadedCount;

    /**
     * Creates the instance.
     *
     */
    C3DTilesRenderRequest() {

        // Both lists start empty and are filled by prepareToRender. render3D and getObjectNormals
        // iterate them directly, so they must not be null.
        this.loadingTiles = new ArrayList<>();
        this.visibleTiles = new ArrayList<>();
        this.loadedCount = 0;
    }

}
