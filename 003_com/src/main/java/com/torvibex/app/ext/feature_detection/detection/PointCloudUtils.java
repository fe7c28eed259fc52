package com.torvibex.app.ext.feature_detection.detection;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.CloudPointList;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides methods for extracting points from the point cloud
 */
public class PointCloudUtils 
{
	/**
	 * NULL class designation associated with a point rejected from the classification
	 * 
	 * Note: includeIf classes formed using integer values
	 * The cloudpoint class filters use integer class ids. Use NULL class to specify a valid NULL class id value.
	 */
	public static int CLASSIFICATION_NULL_CLASS = -999;

	/**
	 * Provides all points inside the given bounds, optionally filtered using the given classification includeIf- or exclude-classes.
	 * The coordinates of returned points are in the target CRS.
	 * Returns null if the tile indexes of the point cloud cannot be read
	 * 
	 * @param llblic include-classifications of points. May be null if no include-classes specified.
	 * @param llblec exclude-classifications of points. May be null if no exclude-classes specified.
	 */
	public static List<CloudPoint> getCloudPointsBounds3D(
			PointCloudReader pointCloudReader,
			String sourceCRS,
			String targetCRS,
			SpatialBounds bounds,
			double reductionFactor,
			Integer[] llblic, 
			Integer[] llblec)
	{
		// init is true when either class list is given. When both are null, the per-point usePoint
		// call is skipped, because it would accept every point anyway.
		boolean init = (llblic != null || llblec != null);
		ReadRequest readRequest = ReadRequest.getGeometryAndAttributes();
		TileIndex[] tileIndices = null;
		try {
			// A failure here is printed and swallowed. tileIndices then stays null and the method
			// returns null, the same as when the reader itself returns null.
			tileIndices = pointCloudReader.getTileIndexesBox3D(
					sourceCRS, 
					targetCRS, 
					bounds, 
					reductionFactor);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (tileIndices == null) 
			return null;
		List<CloudPoint> cplist = new ArrayList<CloudPoint>();
		for (TileIndex ti : tileIndices)
		{
			CloudPointList cpl = new CloudPointList(new ArrayList<CloudPoint>()); 
			try {
				// A failed tile read is printed and the loop goes on. Points already added to cpl
				// are still processed, so the result can be silently incomplete.
				pointCloudReader.readTilePoints(ti, readRequest, cpl);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Coord3dDouble c;
			for (CloudPoint cp: cpl.getList())
			{
				// The class filter runs before the CRS transform, so rejected points are never
				// transformed.
				if (init && !usePoint(cp, llblic, llblec)) 
					continue;
				// The target-CRS coordinates are written to the copy, not to cp.
				CloudPoint newPoint = cp.copy();
				c = CRSTransform.transformCoordinate(cp.getCoordinate(), sourceCRS, targetCRS);
				newPoint.setX(c.getX());
				newPoint.setY(c.getY());
				newPoint.setZ(c.getZ());
				// The bounds test uses the transformed coordinate, so bounds are taken as
				// target-CRS values. Tiles may hold points outside the bounds, and this per-point
				// test is what keeps them out.
				if (bounds.contains3D(c)) 
					cplist.add(newPoint);
			}
		}
		return cplist;
	}	

	/**
	 * Provides all points inside the given bounds, optionally filtered using the given classification includeIf- or exclude-classes.
	 * The coordinates of returned points are in the target CRS.
	 * Returns null if the tile indexes of the point cloud cannot be read
	 * 
	 * @param llblic include-classifications of points. May be null if no include-classes specified.
	 * @param llblec exclude-classifications of points. May be null if no exclude-classes specified.
	 */
	public static List<CloudPoint> getCloudPointsBounds2D(
			PointCloudReader pointCloudReader,
			String sourceCRS,
			String targetCRS,
			SpatialBounds bounds,
			double reductionFactor,
			Integer[] llblic, 
			Integer[] llblec)
	{
		boolean init = (llblic != null || llblec != null);
		ReadRequest readRequest = ReadRequest.getGeometryAndAttributes();
		TileIndex[] tileIndices = null;
		try {
			tileIndices = pointCloudReader.getTileIndexesBox2D(
					sourceCRS, 
					targetCRS, 
					bounds, 
					reductionFactor);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (tileIndices == null) 
			return null;
		List<CloudPoint> cplist = new ArrayList<CloudPoint>();
		for (TileIndex ti : tileIndices)
		{
			CloudPointList cpl = new CloudPointList(new ArrayList<CloudPoint>()); 
			try {
				pointCloudReader.readTilePoints(ti, readRequest, cpl);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Coord3dDouble c;
			for (CloudPoint cp: cpl.getList())
			{
				if (init && !usePoint(cp, llblic, llblec)) 
					continue;
				CloudPoint newPoint = cp.copy();
				c = CRSTransform.transformCoordinate(cp.getCoordinate(), sourceCRS, targetCRS);
				newPoint.setX(c.getX());
				newPoint.setY(c.getY());
				newPoint.setZ(c.getZ());
				// Only X and Y are tested here. Z is still transformed and stored but does not
				// affect inclusion.
				if (bounds.contains2D(c)) 
					cplist.add(newPoint);
			}
		}
		return cplist;
	}	

	/**
	 * Provides all coordinates inside given bounds, optionally filtered using the given classification includeIf- or exclude-classes.
	 * The coordinates of returned points are in the target CRS.
	 * Returns null if the tile indexes of the point cloud cannot be read
	 * 
	 * @param llblic includeIf-classifications of points. May be null if no includeIf-classes specified.
	 * @param llblec exclude-classifications of points. May be null if no exclude-classes specified.
	 */
	public static List<Coord3dDouble> getCoordinatesBounds3D(
			PointCloudReader pointCloudReader,
			String sourceCRS,
			String targetCRS,
			SpatialBounds bounds,
			double reductionFactor,
			Integer[] llblic, 
			Integer[] llblec)
	{
		boolean init = (llblic != null || llblec != null);
		ReadRequest readRequest = ReadRequest.getGeometryAndAttributes();
		TileIndex[] tileIndices = null;
		try {
			tileIndices = pointCloudReader.getTileIndexesBox3D(
					sourceCRS, 
					targetCRS, 
					bounds, 
					reductionFactor);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (tileIndices == null) 
			return null;
		List<Coord3dDouble> clist = new ArrayList<Coord3dDouble>();
		for (TileIndex ti : tileIndices)
		{
			CloudPointList cpl = new CloudPointList(new ArrayList<CloudPoint>()); 
			try {
				pointCloudReader.readTilePoints(ti, readRequest, cpl);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Coord3dDouble c;
			for (CloudPoint cp: cpl.getList())
			{
				if (init && !usePoint(cp, llblic, llblec)) 
					continue;
				// Only the transformed coordinate is kept. Point attributes are not carried into
				// the result.
				c = CRSTransform.transformCoordinate(cp.getCoordinate(), sourceCRS, targetCRS);
				if (bounds.contains3D(c)) 
					clist.add(c);
			}
		}
		return clist;
	}	
	
	/**
	 * Provides all coordinates inside given bounds, optionally filtered using the given classification includeIf- or exclude-classes.
	 * The coordinates of returned points are in the target CRS.
	 * Returns null if the tile indexes of the point cloud cannot be read
	 * 
	 * @param llblic includeIf-classifications of points. May be null if no includeIf-classes specified.
	 * @param llblec exclude-classifications of points. May be null if no exclude-classes specified.
	 */
	public static List<Coord3dDouble> getCoordinatesBounds2D(
			PointCloudReader pointCloudReader,
			String sourceCRS,
			String targetCRS,
			SpatialBounds bounds,
			double reductionFactor,
			Integer[] llblic, 
			Integer[] llblec)
	{
		boolean init = (llblic != null || llblec != null);
		ReadRequest readRequest = ReadRequest.getGeometryAndAttributes();
		TileIndex[] tileIndices = null;
		try {
			tileIndices = pointCloudReader.getTileIndexesBox2D(
					sourceCRS, 
					targetCRS, 
					bounds, 
					reductionFactor);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (tileIndices == null) 
			return null;
		List<Coord3dDouble> clist = new ArrayList<Coord3dDouble>();
		for (TileIndex ti : tileIndices)
		{
			CloudPointList cpl = new CloudPointList(new ArrayList<CloudPoint>()); 
			try {
				pointCloudReader.readTilePoints(ti, readRequest, cpl);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Coord3dDouble c;
			for (CloudPoint cp: cpl.getList())
			{
				if (init && !usePoint(cp, llblic, llblec)) 
					continue;
				c = CRSTransform.transformCoordinate(cp.getCoordinate(), sourceCRS, targetCRS);
				// This is a 2D containment test, so points at any height inside the footprint are
				// kept.
				if (bounds.contains2D(c)) 
					clist.add(c);
			}
		}
		return clist;
	}	
	
	/**
	 * Determines if point is classified using the given include-if- or exclude-classes
	 * Rejects all points if include-classes are specified and point classified differently 
	 * Rejects all points if exclude-classes are specified and point classified the same
	 * @param cp
	 * @param llblic include-classes
	 * @param llblec exclude-classes
	 * @return true if point classified using include-classes or not classified using exclude-classes
	 */
	public static boolean usePoint(
			CloudPoint cp,
			Integer[] llblic,
			Integer[] llblec) 
	{		
		int classId;
		// With no filter given, every point is accepted, including points without a
		// classification.
		if (llblic ==  null && llblec == null) return true;
		// Get classification, if point class undefined then not used
        AttributeValue aval = cp.getNamedAttributeValue(StandardAttributes.CLASSIFICATION.getName());
        // When any filter is given, a point without a classification is rejected. This holds even
        // for an exclude-only filter.
        if (aval == null) return false;
		classId = aval.asInt();
		// if inclass classifications exist and point IS NOT classified using them
		if (llblic != null)
		{
			// The include list takes precedence. When both lists are given, the exclude list is
			// never consulted. An empty include array rejects every point.
			for (Integer includeIfClass : llblic)
				if (includeIfClass == classId) return true;
			return false;
		}
		// if exclude classes exist and point IS classified using them
		if (llblec != null)
		{
			// An empty exclude array accepts every classified point.
			for (Integer excludeClass : llblec)
				if (excludeClass == classId) return false;
			return true;
		}
		return false;
	}
	
}
