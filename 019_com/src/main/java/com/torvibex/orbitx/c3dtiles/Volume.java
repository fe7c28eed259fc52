package com.torvibex.orbitx.c3dtiles;

import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

/**
 * 3D Tile Bounding Volume
 */
public abstract class Volume {

	/**
	 * Converts the volume to a spatial bounds component
	 */
	public abstract SpatialBounds getSpatialBounds(Transform3D matrixTransform,
		String crs);

}
