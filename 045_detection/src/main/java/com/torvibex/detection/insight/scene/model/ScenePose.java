/*
 * Pairs a camera centre, given with its coordinate reference, with rotation angles held in a 3D
 * point; both are fixed at construction. ScenePhoto forwards its getCenter and getRotation calls
 * here.
 */
package com.torvibex.detection.insight.scene.model;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OPoint3D;

public final class ScenePose {
	
	// spatial location of the pose
	private CRSCoordinate center;
	
	// rotation angles of the pose
	private OPoint3D rotation;
	
	public ScenePose(CRSCoordinate center, OPoint3D rotation) {
		this.center = center;
		this.rotation = rotation;
	}
	
	public final CRSCoordinate getCenter() {
		return center;
	}
	
	public final OPoint3D getRotation() {
		return rotation;
	}
}
