package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.geom.OPoint3D;

/**
 * This listener message is sent by {@link PlacePointFunction3D}
 * to signify the user has placed a point.
 * This event comes from {@link PlacePointFunction3D#addPointAt}.
 */

public interface PlacePointFunction3DListener {
    /**
     * Sent after the point is inserted, so the function's point count already includes it.
     */
    void pointPlaced(PlacePointFunction3D function, OPoint3D point);

    /**
     * Called when the placement is finished; the resulting object
     * can then be read with function.getSpatialObject().
     *
     * @param function - The PlacePointFunction3D
     */
    void finishedPointPlacement(PlacePointFunction3D function);
}
