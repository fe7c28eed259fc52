package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.Range;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbit.tool.spatial.ZRangeProvider;
import com.torvibex.orbitx.pointcloud.format.opc.file3.OPCReader;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderAsync;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.io.FileContents;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.awt.geom.Area;

/**
 * Utilities for working with the spatial properties of point clouds.
 */
public class SpatialTools implements ZRangeProvider {
	
	/**
	 * Get a {@link ZRangeProvider}.
	 */
	public SpatialTools () {
	}
	
	/**
	 * Get a range of values in the Z axis, within a 2D square around a coordinate.
	 * It's similar to {@link #getBoxZRangeXYDesktop}, but reads the tile data through the
	 * asynchronous reader interface and {@link FileContents}.
	 * 
	 * @param fileName name of a point cloud file in the OPC format
	 * @param targetCRS the CRS of x,y for the coordinates to query
	 * @param x x value of the coordinate, in targetCRS
	 * @param y y value of the coordinate, in targetCRS
	 * @param radius radius on the x,y axes, in targetCRS
	 * @return the range of z values around the coordinate, after transforming the points to targetCRS
	 */
	public Range getBoxZRangeXY (String fileName, String targetCRS, double x, double y, double radius) throws Exception {
		
		// The range is returned with nothing added when the CRS or the file can't be resolved, so
		// to a caller a failure looks like an area without points; only the message tells them
		// apart.
		Range range = new Range();
		String resourceCRS;
		
		if ((resourceCRS = DataSetCRS.getResourceCRS(fileName)) == null) {
			Message.print("SpatialTools", "Failed to get CRS of pointcloud file '" + fileName + "'");
			return range;
		}
		
		OPCReader reader;
		
		if ((reader = OPCReader.openFile(fileName, false)) == null) {
			Message.print("SpatialTools", "Failed to open pointcloud file '" + fileName + "'");
			return range;
		}
		
		SpatialBounds bounds = new SpatialBounds();
		
		// The query box is a square of side 2*radius around x,y; z is 0 because only x and y
		// select tiles. For example, x=100, y=50, radius=5 gives 95..105 by 45..55.
		bounds.addXYZ(x-radius, y-radius, 0);
		bounds.addXYZ(x+radius, y+radius, 0);
		
		// Points are compared with x,y after this transform, so its output must be in targetCRS.
		CRSTransform toResCRS = new CRSTransform(resourceCRS, targetCRS);
		
		PointCloudReaderAsync asyncReader = reader;
		
		// First call fills the request, second call uses the read contents
		FileContents fc = new FileContents();
		// The return value of this first call is discarded. fc is reassigned from readFileContents
		// because the read result is what the second call consumes.
		asyncReader.getTileIndexesBox2D2(resourceCRS, targetCRS, bounds, 0, fc);
		fc = FileSystem.readFileContents(fc);
		
		TileIndex[] indexes = asyncReader.getTileIndexesBox2D2(resourceCRS, targetCRS, bounds, 0, fc);
		
		for (int i = 0; i < indexes.length; i++) {
			TileIndex index = indexes[i];

			// fc is cleared so that the request for this tile carries nothing from the previous
			// tile.
			fc.clear();
			asyncReader.readTilePoints2(index, ReadRequest.READ_GEOMETRY, fc);
			fc = FileSystem.readFileContents(fc);
			CloudPointList list;
			list = asyncReader.readTilePoints2(index, ReadRequest.READ_GEOMETRY, fc);
			
			for (CloudPoint point : list.getList()) {
				Coord3dDouble coord = toResCRS.transform(point.getCoordinate());
				// Tile selection is coarse, so each point is tested again. The comparisons are
				// strict, so points exactly on the edge of the square are left out.
				if (Math.abs(coord.getX()-x) < radius && Math.abs(coord.getY()-y) < radius)
					range.add(coord.getZ());
			}
		}

		reader.close();
		return range;
	}
	
	/**
	 * Get a range of values in the Z axis, within a 2D square around a coordinate.
	 * It's similar to {@link #getBoxZRangeXY}, but uses the direct read methods of the reader.
	 * 
	 * @param fileName name of a point cloud file in the OPC format
	 * @param targetCRS the CRS of x,y for the coordinates to query
	 * @param x x value of the coordinate, in targetCRS
	 * @param y y value of the coordinate, in targetCRS
	 * @param radius radius on the x,y axes, in targetCRS
	 * @return the range of z values around the coordinate, after transforming the points to targetCRS
	 */
	public Range getBoxZRangeXYDesktop (String fileName, String targetCRS, double x, double y, double radius) throws Exception {

		Range range = new Range();

		String resourceCRS;
		
		if ((resourceCRS = DataSetCRS.getResourceCRS(fileName)) == null) {
			Message.print("SpatialTools", "Failed to get CRS of pointcloud file '" + fileName + "'");
			return range;
		}

		OPCReader reader;

		if ((reader = OPCReader.openFile(fileName, false)) == null) {
			Message.print("SpatialTools", "Failed to open pointcloud file '" + fileName + "'");
			return range;
		}
		
		SpatialBounds bounds = new SpatialBounds();
		
		bounds.addXYZ(x-radius, y-radius, 0);
		bounds.addXYZ(x+radius, y+radius, 0);
		
		CloudPointList list = new CloudPointList(null);
		CRSTransform toResCRS = new CRSTransform(resourceCRS, targetCRS);
		
		TileIndex[] indexes = reader.getTileIndexesBox2D(resourceCRS, targetCRS, bounds, 0);
		
		for (int i = 0; i < indexes.length; i++) {
			TileIndex index = indexes[i];
			// The list is reused across tiles and cleared first, so only this tile's points are
			// tested.
			list.getList().clear();
			reader.readTilePoints(index, ReadRequest.READ_GEOMETRY, list);
			for (CloudPoint point : list.getList()) {
				Coord3dDouble coord = toResCRS.transform(point.getCoordinate());
				if (Math.abs(coord.getX()-x) < radius && Math.abs(coord.getY()-y) < radius)
					range.add(coord.getZ());
			}
		}
		
		reader.close();
		return range;
	}
	
	/**
	 * Get a range of values in the Z axis, within a 2D area.
	 * It's similar to {@link #getBoxZRangeXYDesktop}, but taking an {@link SPath} as
	 * a parameter.
	 * 
	 * @param fileName name of a point cloud file in the OPC format
	 * @param targetCRS the CRS of the path coordinates
	 * @param path 2D area where the range should be retrieved
	 * @return the range of z values within the area, after transforming the points to targetCRS
	 */
	public Range getBoxZRangeAreaDesktop (String fileName, String targetCRS, SPath path) throws Exception {

		Range range = new Range();

		String resourceCRS;
		
		// Get the resource CRS
		if ((resourceCRS = DataSetCRS.getResourceCRS(fileName)) == null) {
			Message.print("SpatialTools", "Failed to get CRS of pointcloud file '" + fileName + "'");
			return range;
		}

		OPCReader reader;

		// Open the file
		if ((reader = OPCReader.openFile(fileName, false)) == null) {
			Message.print("SpatialTools", "Failed to open pointcloud file '" + fileName + "'");
			return range;
		}
		
		// Get the bounds
		SpatialBounds bounds = new SpatialBounds();
		// The path's bounds only select candidate tiles; area.contains later keeps only the points
		// inside the shape itself.
		path.addBounds(bounds);
		
		// Create a 2D area
		Area area = new Area(path);
		
		// Now get the data
		CloudPointList list = new CloudPointList(null);
		CRSTransform toResCRS = new CRSTransform(resourceCRS, targetCRS);
		
		TileIndex[] indexes = reader.getTileIndexesBox2D(resourceCRS, targetCRS, bounds, 0);
		
		for (int i = 0; i < indexes.length; i++) {
			TileIndex index = indexes[i];
			list.getList().clear();
			reader.readTilePoints(index, ReadRequest.READ_GEOMETRY, list);
			for (CloudPoint point : list.getList()) {
				Coord3dDouble coord = toResCRS.transform(point.getCoordinate());
				// The test is done after the transform, in the same CRS as the path coordinates.
				if (area.contains(coord.getX(), coord.getY()))
					range.add(coord.getZ());
			}
		}
		
		reader.close();
		return range;
	}
}
