package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialBoxUtil;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.measure2.model.SpatialBoxObject;

/**
 * 
 * Utility methods for spatial box objects.
 * 
 */
public class DrawBoxUtil {

	// Test if spatial object is a spatial box
	public static boolean isSpatialBoxObject(SpatialObject spatialObject) {
		return SpatialBoxUtil.isSpatialBox(spatialObject);
	}

	// Transform SpatialObject to SpatialBoxObject
	public static SpatialBoxObject getNewSpatialObject(String targetCRS, SpatialObject spatialObject) {
		// Wraps the result without a null check, unlike the create and get methods below.
		return new SpatialBoxObject(SpatialBoxUtil.getNewSpatialBox(targetCRS, spatialObject));
	}

	// Create a new Spatial Box from points
	public static SpatialBoxObject fromPoints(String crs, OPoint3D p1, OPoint3D p2, OPoint3D p3, OPoint3D p4,
			OPoint3D p5, OPoint3D p6, OPoint3D p7, OPoint3D p8) {
		// The eight corners are passed to SpatialBoxUtil in the given order, unchanged.
		return new SpatialBoxObject(SpatialBoxUtil.fromPoints(crs, p1, p2, p3, p4, p5, p6, p7, p8));
	}

    // Create a new Spatial Box from a Spatial Area
	public static SpatialBoxObject fromSpatialArea(String crs, SpatialArea spatialArea) {
		return new SpatialBoxObject(SpatialBoxUtil.fromSpatialArea(crs, spatialArea));
	}

	// Gets a box transformed in the target CRS system.
	public static SpatialBox getTransformedSpatialBox(SpatialBox spatialBox, String targetCRS) {
		return SpatialBoxUtil.getTransformedSpatialBox(spatialBox, targetCRS);
	}

	// Gets a spatial point of the box transformed in the target CRS system.
	public static SpatialPoint getTransformedSpatialPoint(SpatialBox spatialBox, String targetCRS) {
		return SpatialBoxUtil.getTransformedSpatialPoint(spatialBox, targetCRS);
	}

	// Create box object with 3 points
	public static SpatialBoxObject createSpatialBoxObjectWith3Points(String viewCRS, OPoint3D viewPoint0,
			OPoint3D viewPoint1, OPoint3D viewPoint2) {
		SpatialBox spatialBox = SpatialBoxUtil.createSpatialBoxWith3Points(viewCRS, viewPoint0, viewPoint1, viewPoint2);
		// A null from SpatialBoxUtil is passed through, so callers must check. No SpatialBoxObject
		// is ever built around a null box.
		if (spatialBox == null) {
			return null;

		} else {
			return new SpatialBoxObject(spatialBox);
		}
	}

	// Create box object with 2 points
	public static SpatialBoxObject createSpatialBoxObjectWith2Points(String viewCRS, OPoint3D viewPoint0,
			OPoint3D viewPoint1) {
		SpatialBox spatialBox = SpatialBoxUtil.createSpatialBoxWith2Points(viewCRS, viewPoint0, viewPoint1);
		if (spatialBox == null) {
			return null;

		} else {
			return new SpatialBoxObject(spatialBox);
		}
	}

	// Create box object with 1 point
	public static SpatialBoxObject createSpatialBoxObjectWith1Point(String viewCRS, OPoint3D viewPoint0,
			OPoint3D viewPoint1, ViewerComponent viewerComponent) {
		// viewerComponent must not be null, because its display projection is read
		// unconditionally. Both view points are passed on.
		SpatialBox spatialBox = SpatialBoxUtil.createSpatialBoxWith1Point(viewCRS,
				viewPoint0, viewPoint1, viewerComponent.getDisplayViewProjection());
		if (spatialBox == null) {
			return null;

		} else {
			return new SpatialBoxObject(spatialBox);
		}
	}

	// Create spatial box from point
	public static SpatialBox getSpatialBox(SpatialPoint startPoint, String worldCRS, String pixelCRS) {
		return SpatialBoxUtil.getSpatialBoxFromPoints(startPoint, worldCRS, pixelCRS);
	}

	// Create spatial box from point for annotation
	public static SpatialBox getSpatialBoxAnnotations(SpatialPoint startPoint, String worldCRS, String pixelCRS) {
		// Same arguments as getSpatialBox, but uses the annotation variant.
		return SpatialBoxUtil.getSpatialBoxFromPointsAnnotations(startPoint, worldCRS, pixelCRS);
	}

	// Gets a box
	public static SpatialBoxObject getSpatialBoxObject(String referenceCRS, SpatialObject spatialObject) {
		SpatialBox spatialBox = SpatialBoxUtil.getSpatialBox(referenceCRS, spatialObject);
		if (spatialBox == null) {
			return null;

		} else {
			return new SpatialBoxObject(spatialBox);
		}
	}

	// Gets a box if spatial object is one.
	public static SpatialBoxObject tryGetSpatialBoxObject(CRSSpatialObject spatialObject) {
		// Returns null when the object is not a box.
		SpatialBox spatialBox = SpatialBoxUtil.tryGetSpatialBox(spatialObject);
		if (spatialBox == null) {
			return null;

		} else {
			return new SpatialBoxObject(spatialBox);
		}
	}
}
