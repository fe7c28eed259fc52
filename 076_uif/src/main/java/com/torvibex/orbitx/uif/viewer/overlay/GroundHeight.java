package com.torvibex.orbitx.uif.viewer.overlay;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRasterPerspective;
import com.torvibex.orbit.core.render.display.DisplayBufferMono;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.uif.viewer.Viewer;

import java.awt.Color;
import java.util.TreeMap;

/**
 * Calculate the ground height below a camera position in the viewer. Draw in memory a view with 
 * a square field of view and a vertical perspective. Find at minimum height from the 3D pixel buffer.
 * 
 */
public final class GroundHeight
{
	private GroundHeight() {}

	/**
	 * Returns the lowest rendered height seen below location. If nothing is rendered, it returns
	 * the minimum Z of the data bounds or, failing that, location's own Z.
	 */
	public static double calculateGroundHeight(Viewer viewer, OPoint3D location) throws Exception
	{
		double groundHeight;
		int width = 100, height = 100;
		double groundFieldOfView = 10.0;
		
		// Define perspective
		ViewRasterPerspective perspective = ViewRasterPerspective.create(1.0, width, height, 
				ViewRasterPerspective.getPixelSizeForFOV(width, groundFieldOfView, 1.0));
		
		// Define projection
		ViewProjection projection = new ViewProjection(location, viewer.getViewCRS(), 0.0, -90.0, 0.0, perspective);

		// Define the view
		ViewDefinition view = ViewDefinition.createFromProjection(projection);
		view.setFillBackground(true);
		view.setBackground(Color.BLACK);
		
		// Define a buffer to receive the rendered view
		DisplayBufferMono displayBuffer = new DisplayBufferMono(view);
		
		// Render the view
		TreeMap<String,Object> renderAttributes = new TreeMap<String,Object>();
		
		I_Viewport viewport = viewer.getOrbitClient().openViewport(null, view);
		viewport.render(displayBuffer, view, viewer.getLayerList(), true, true,renderAttributes);
		// The viewport is opened for this single render only.
		viewport.close();
		
		// From mono
		groundHeight = location.getZ();
		double depth;
		OLine3D ray = OLine3D.create();
		OPoint3D point = OPoint3D.create();
		
		for (int y = 0; y < perspective.getHeight(); y++)
		{
			for (int x = 0; x < perspective.getWidth(); x++)
			{
				// A depth of 0 is a background pixel. For other pixels, the square root of the
				// depth is taken as the distance along that pixel's ray.
				if ((depth = displayBuffer.getViewBuffer().getDepthBuffer().getDepth(x, y)) > 0)
				{
					projection.pixelToWorld(x, y, ray);
					ray.getPointAtDistanceTo(Math.sqrt(depth), point);
					if (point.getZ() < groundHeight) groundHeight = point.getZ();
				}
			}
		}

		// If no ground detected, use min data height
		if (groundHeight == location.getZ())
		{
			SpatialBounds dataBounds = viewer.getDataBounds();
			// A data minimum of exactly 0 is not used, and the camera height is kept. Ground found
			// exactly at camera height also lands here.
			if (dataBounds.isValid() && dataBounds.getMinZ() != 0) groundHeight = dataBounds.getMinZ();
		}
		
		return groundHeight;
	}

}
