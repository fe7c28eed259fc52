package com.torvibex.app.ext.mapping.util.pointcloud;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRaster;
import com.torvibex.orbit.core.render.ViewRasterPerspective;
import com.torvibex.orbit.core.render.display.DisplayBufferMono;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudLayer;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudViewRenderer;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursor;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursorPosition;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursorProperties;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.setting.Settings;

/**
 * Renders the point clouds into a small perspective depth buffer looking along the measurement
 * line. The cursor is then taken at the centre pixel.
 */
public final class PointCloudIntersection
{
	private PointCloudIntersection()
	{}
	
	/**
	 * Get intersection for a given collection of point cloud and an exclusive
	 * measurement on client side. If the measurement has no valid intersection,
	 * <code>null</code> is returned.<br>
	 * <br>
	 * @param pointClouds
	 * 		Point cloud resources : DataSet objects.
	 * @param crsToMeasure
	 * 		Coordinate reference system in which result will be calculated.
	 * @param line
	 * 		 3D Line defined by the measurement line.
	 * @return
	 * 		Point cloud intersection or <code>null</code>.
	 * @throws Exception
	 * 		Exception if an error occurred.
	 */
	public static PointCloudMeasurement getIntersection(DataSet[] pointClouds,
			String crsToMeasure, OLine3D line) throws Exception
	{
		// Calculate perspective rotation tilt and pan
		double panAngle = ViewProjection.getPanAngle(line.getDirection());
		double tiltAngle = ViewProjection.getTiltAngle(line.getDirection());
		
		// Define projection with required camera space transformation for each resource
		// The camera is placed at the start point of the line.
		ViewRaster viewRaster;
		// 128 by 128 raster; the cursor is read at its centre pixel, 64 by 64.
		viewRaster = ViewRasterPerspective.create(1., 128, 128,
				ViewRasterPerspective.getPixelSizeForFOV(128, 10., 1.));
		ViewProjection projection;
		projection = new ViewProjection(line.getPoint0(),
				crsToMeasure, panAngle, tiltAngle, 0., viewRaster);
		ViewDefinition view3D = ViewDefinition.createFromProjection(projection);
		DisplayBufferMono displayBuffer = new DisplayBufferMono(view3D);
		
		// Define render manager
		RenderManager renderManager = RenderManager.createForView(view3D);
		
		// Render all point cloud
		PointCloudLayer.RenderParameters renderParameters;
		renderParameters = new PointCloudLayer.RenderParameters();
		// The same render parameters are used for every dataset.
		renderParameters.setDistance(50.);
		renderParameters.setDirectRender(true);
		// All datasets draw into one display buffer, so the depth buffer keeps the nearest point
		// over all of them.
		for (DataSet pointCloud : pointClouds)
			PointCloudViewRenderer.render(renderManager, view3D, displayBuffer,
					pointCloud, renderParameters, true);

		// Create and configure cursor
		ViewCursorProperties cursorProperties;
		cursorProperties = new ViewCursorProperties();
		// Intersection technique : 0 closest point, 1 flat surface, 2 ridges and corners
		int intersectionTechnique = 1;
		String technique = Settings.get("publisher.pointcloud.intersection.technique", "");
		if (technique.equals("closest_point"))
			intersectionTechnique = 0;
		else if (technique.equals("flat_surface"))
			intersectionTechnique = 1;
		else if (technique.equals("ridges_and_corners"))
			intersectionTechnique = 2;
		cursorProperties.setSnap(ViewCursorProperties.isClosestPoint(intersectionTechnique));
		cursorProperties.setSnapToRidgeOrCorner(ViewCursorProperties.isRidgesAndCornersIntersection(intersectionTechnique));
		cursorProperties.setMinimumSize(Numbers.getInteger(
				Settings.get("publisher.pointcloud.intersection.minimum.size", null), 5));
		cursorProperties.setMaximumSize(Numbers.getInteger(
				Settings.get("publisher.pointcloud.intersection.maximum.size", null), 25));
		cursorProperties.setMinimumPointCount(Numbers.getInteger(
				Settings.get("publisher.pointcloud.intersection.minimum.point.count", null), 5));
		cursorProperties.setMinimumCursorDistance(Numbers.getDouble(
				Settings.get("publisher.pointcloud.intersection.minimum.distance", null), 1.));
		
		// Get cursor position
		ViewCursorPosition cursor;
		// The centre of the raster is where the line direction projects, since the camera looks
		// along it.
		cursor = ViewCursor.calculateCursorPosition(projection,
				displayBuffer.getViewBuffer().getDepthBuffer(),
				viewRaster.getWidth() / 2, viewRaster.getHeight() / 2,
				cursorProperties, false, 0.);

		// Null when no cursor position meets the configured size, point count and distance limits.
		if (cursor == null)
			return null;
		
		return new PointCloudMeasurement(
				crsToMeasure,
				cursor.getPosition().getCoordinate(),
				cursor.getErrorDistance());
	}
	
	/**
	 * Get intersection for a given collection of point cloud and an exclusive
	 * measurement on client side. If the measurement has no valid intersection,
	 * <code>null</code> is returned.<br>
	 * <br>
	 * @param pointClouds
	 * 		Point cloud resources : DataSet objects.
	 * @param crsToMeasure
	 * 		Coordinate reference system in which result will be calculated.
	 * @param position
	 * 		Start position of the measurement.
	 * @param angleX
	 * 		Pan angle of the measurement direction.
	 * @param angleY
	 * 		Tilt angle of the measurement direction.
	 * @return
	 * 		Point cloud intersection or <code>null</code>.
	 * @throws Exception
	 * 		Exception if an error occurred.
	 */
	public static PointCloudMeasurement getIntersection(DataSet[] pointClouds,
			String crsToMeasure, Coordinate position, double angleX, double angleY) throws Exception
	{
		// Calculate measurement direction
		OPoint3D direction = new OPoint3D(0., 0., 1., true);
		// Tilt is applied before pan; rotations do not commute, so swapping them changes the
		// direction whenever both angles are nonzero.
		ViewProjection.rotateTilt(direction, angleY);
		ViewProjection.rotatePan(direction, angleX);
		
		// Calculate measurement line
		OPoint3D startPoint = OPoint3D.fromCoordinate(position, false);
		// The direction's Z is added to Y and its Y to Z. With both angles zero, the end point
		// lies one unit along +Y from the start.
		OPoint3D endPoint = new OPoint3D(
				startPoint.getX() + direction.getX(),
				startPoint.getY() + direction.getZ(),
				startPoint.getZ() + direction.getY(), false);
		// Only the direction matters downstream; the line is one unit long.
		OLine3D line = new OLine3D(startPoint, endPoint, false);

		// Use existing method and return result
		return PointCloudIntersection.getIntersection(pointClouds, crsToMeasure, line);
	}
}
