package com.torvibex.orbit.core.rendergl.data;

import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;

/**
* This class encapsulates all the parameters necessary to render a scene in 3D.<br>
* It is used to select the 3D objects that are visible.
*/

public final class ViewRequest {
	/** The model transform */
	private Transform3D modelTransform;
	
	/** The view projection used to convert 3D to 2D presentation space. */
	private ViewProjection viewProjection;
	
	/** The maximum distance of the objects to display. */
	private double distanceRange;
	
	/** The time of frame being rendered */
	private double frameTime;
	
	/**
	 * Constructor
	 * @param modelTransform the model matrix
	 * @param viewProjection the view projection
	 * @param distanceRange the distance range
	 * @param frameTime the time of frame being rendered
	 */
	public ViewRequest( Transform3D modelTransform, ViewProjection viewProjection, double distanceRange, double frameTime )
	{
		this.modelTransform = modelTransform;
		this.viewProjection = viewProjection;
		this.distanceRange = distanceRange;
		this.frameTime = frameTime;
	}
	
	/** Gets the model transform */
	public final Transform3D getModelTransform() {
		return modelTransform;
	};
	
	/** Gets the view projection used to convert 3D to 2D presentation space. */
	public final ViewProjection getViewProjection() {
		return viewProjection;
	}
	
	/** Gets the maximum distance of the objects to display. */
	public final double getDistanceRange() {
		return distanceRange;
	}
	
	/** Gets the time when the current frame has been initiated */
	public final double getFrameTime() {
		// Used by DataSpatialIndex as the access time stamp, so every block touched while serving
		// one request gets the same value.
		return frameTime;
	}
	
	/**
	 * Checks if a Spatial Box is visible
	 * @param spatialBox the spatial box to test
	 * @return true if the box is visible
	 */
	public final boolean isVisibleSpatialBox( SpatialBounds spatialBox )
	{
		// The box is converted on each call. Visibility combines this request's projection,
		// distance range and model transform. None of them has a setter, so one request always
		// gives the same answer for the same box.
		OBounds3D box = OBounds3D.fromBounds( spatialBox );
		return ViewRenderManager.isBoxVisible( viewProjection, distanceRange, box, modelTransform );
	}
}
