/*
 * Describes one 3D segmentation tile by id and path, with a bounding box and an optional CRS for
 * that box. getSpatialBounds returns the box as stored when no CRS was given; otherwise it wraps
 * the box with the CRS's string code in a CRSSpatialBounds and returns the bounds transformed to
 * the requested CRS.
 */
package com.torvibex.detection.insight.model;

import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.message.Message;

public final class Insight3DSegmentation {

    private String tileId;

    private String tilePath;

    private SpatialBounds boundingBox;

    private CRS boundingBoxCrs;

    public Insight3DSegmentation(String tileId, String tilePath, SpatialBounds boundingBox, CRS boundingBoxCrs) {
        this.tileId = tileId;
        this.tilePath = tilePath;
        this.boundingBox = boundingBox;
        this.boundingBoxCrs = boundingBoxCrs;
    }

    public final String getTileId() {
        return this.tileId;
    }

    public final String getTilePath() {
        return this.tilePath;
    }

    /**
     * With no stored CRS the targetCrs argument is ignored, so the box comes back in its stored
     * units. Otherwise a new CRSSpatialBounds is built on every call.
     */
    public final SpatialBounds getSpatialBounds(String targetCrs) {
        if (this.boundingBoxCrs == null) {
            return this.boundingBox;
        }

        CRSSpatialBounds crsSpatialBounds = new CRSSpatialBounds(this.boundingBoxCrs.getStringCode(), this.boundingBox);

        return crsSpatialBounds.transformTo(targetCrs).getBounds();
    }

    public final void print() {
        Message.print("Insight3DSegmentation", "Tile Id = " + this.tileId);
        Message.print("Insight3DSegmentation", "Tile Path = " + this.tilePath);
        // Relies on the bounds' and CRS's string forms through concatenation.
        Message.print("Insight3DSegmentation", "Bounding Box = " + this.boundingBox);
        Message.print("Insight3DSegmentation", "Bounding Box CRS = " + this.boundingBoxCrs);
    }

}
