package com.torvibex.orbit.core.rendergl.geomodel;

import com.torvibex.orbit.core.rendergl.data.DataModelBlock;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;

import java.util.ArrayList;

/**
 * Render request for the geometry model renderer.
 */
class GeometryModelRenderRequest extends RenderRequest
{
// variables
ArrayList<DataModelBlock> primaryBlocks = null;
/**
 * Both lists are created empty for every request and filled by the spatial index during
 * prepareToRender.
 */
ArrayList<DataModelBlock> secondaryBlocks = null;


}
