package com.torvibex.orbitx.pointcloud.rendergl;

import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.viewclip.TileSpatialIndex;
import com.torvibex.orbitx.pointcloud.viewclip.ViewRequest;

import java.util.ArrayList;

/**
 * The render request of a point cloud layer: besides the object blocks to draw, the tile index,
 * the tile view request and the tiles of the frame.
 */
final class PointCloudRenderRequest extends RenderRequest
{
    /** The tile index of the point cloud. */
    TileSpatialIndex tileIndex;

    /** The view request the tiles were selected with, or null when nothing was selected. */
    ViewRequest request;

    /** The tiles in view, or null when the layer was not ready or visible. */
    ArrayList<TileIndex> tiles;
}
