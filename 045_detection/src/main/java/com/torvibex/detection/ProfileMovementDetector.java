package com.torvibex.detection;

import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Map;

/**
 * Interface for Movement detectors.
 * A detector detects the movement between two profiles.
 * 
 *
 */
public interface ProfileMovementDetector extends FeatureDetector
{
	/**
	 * Detect the movement between profiles,
	 * @param planeA The plane of the first profile
	 * @param pointsA The points of the first profile
	 * @param boundsA The bounds of the first profile
	 * @param planeB The plane of the second profile
	 * @param pointsB The points of the second profile
	 * @param boundsB The bounds of the second profile
	 * @param globalSettings Global settings
	 * @param automatedSettings Automated settings
	 * @param monitor Progress Monitor
	 * @return position where the movement is detected
	 */
	public Point2D detectMovement(OPlane3D planeA,ArrayList<OPoint3D> pointsA,Rectangle2D boundsA,OPlane3D planeB,ArrayList<OPoint3D> pointsB,Rectangle2D boundsB,Map <String,Object> globalSettings,Map <String,Object> automatedSettings, ProgressMonitor monitor);
}
