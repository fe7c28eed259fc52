/*
 * Sets heights along a path from a point cloud dataset. Each coordinate is transformed into the
 * dataset's CRS, and a metric box of buildRadius is built around it. The Z range of all points in
 * the tiles touching that box is collected. Z then becomes minZ + relativeHeight * (maxZ - minZ),
 * so 0 gives the lowest point and 1 the highest. Both methods return null when the dataset file
 * does not exist or no reader is found. The Coordinate overload wraps a single coordinate in a
 * one-point path.
 */
package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.io.FileSystem;

public final class Drape2D {
	
	private Drape2D() {}
	
	public static SPath drape(DataSet dataSet, String crs, SPath path, double buildRadius,
				  double relativeHeight)
		throws Exception {
		
		SPath result;
		Coordinate buildCoord;
		SpatialBounds bounds, buildBounds, totalBounds;
		CloudPointList buildList;
		
		result = path.copy(true);
		// The result is switched to the 3D model so each coordinate can carry a Z.
		result.changeCoordinateModel(CoordinateModel.CM_3D);
		
		String dataSetName = dataSet.getDataSetName();
		if (! FileSystem.exists(dataSetName)) {
			return null;
		}
		
		PointCloudReader reader = StandardReaders.findReader(dataSetName);
		if (reader == null) {
			return null;
		}
		
		String resourceCRS = dataSet.getDataSetDescription().getCRS();
		// The bounds of the whole cloud serve as the fallback when no points lie near a
		// coordinate.
		totalBounds = reader.getPointBounds();
		buildList = new CloudPointList(null);
		for (Coordinate c : result.listCoordinates()) {
			buildCoord = CRSTransform.transformCoordinate(c, crs, resourceCRS);
			bounds = CoordinateUtils.addMetricBounds(resourceCRS, buildCoord, buildRadius);
			buildBounds = new SpatialBounds();
			for (TileIndex index : reader.getTileIndexesBox2D(resourceCRS, resourceCRS, bounds, 0.0)) {
				// The list is reused for each tile, so it is cleared first; only buildBounds
				// accumulates across tiles. Every point of a touching tile counts, even if it lies
				// outside the radius.
				buildList.getList().clear();
				reader.readTilePoints(index, ReadRequest.getGeometry(), buildList);
				for (CloudPoint point : buildList.getList()) {
					buildBounds.addCoordinate(point.getCoordinate());
				}
			}
			
			if (!buildBounds.isValid()) {
				buildBounds = totalBounds;
			}
			
			// For example, minZ 60, maxZ 70 and relativeHeight 0.25 give a Z of 62.5.
			c.setZ(buildBounds.getMinZ() + relativeHeight * (buildBounds.getMaxZ() - buildBounds.getMinZ()));
		}
		
		reader.close();
		
		return result;
	}
	
	public static Coordinate drape(DataSet dataSet, String crs, Coordinate coordinate,
				       double buildRadius, double relativeHeight)
		throws Exception {
		
		if (coordinate == null) {
			return null;
		}
		
		SPath path = new SPath(CoordinateModel.getInstanceForCoordinate(coordinate));
		path.moveTo(coordinate);
		SPath dragged = drape(dataSet, crs, path, buildRadius, relativeHeight);
		if (dragged == null) {
			return null;
		}
		
		// The one-point path yields a single draped coordinate.
		coordinate = dragged.listCoordinates()[0];
		return coordinate;
	}
}
