/*
 * Contract for resources with an elevation model: ray intersection in a given CRS, height under a
 * point and a reference height, with boundary clipping flags.
 */
package com.torvibex.orbitx.publisher.publics;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OLine3D;

/**
 * A resource that answers height queries on its elevation model.
 */
public interface DEMResource
{

	CRSCoordinate getDemIntersection(String crs, OLine3D ray, boolean clipOnBoundaries);

	CRSCoordinate getDemHeightValue(CRSCoordinate point, boolean clipOnBoundaries);

	Double getReferenceZ(CRSCoordinate point);

}
