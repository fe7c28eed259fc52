package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;

/**
 * Applies a transformation to the positions of points in a point cloud, which
 * can be used in-line to convert point positions to a different coordinate
 * system.
 */
public final class TransformationProvider implements PointCloudProvider {

	/** Source of points */
	private PointCloudProvider source;
	/** Transform object */
	private CoordinateTransform transform;
	/** Cache of coordinate point */
	private ThreadLocal<Coord3dDouble> coordCache;
	
	/**
	 * Creates a new transformation provider
	 * @param source Source of points
	 * @param transform Transform object
	 */
	public TransformationProvider(PointCloudProvider source,
		CoordinateTransform transform) {
		this.source = source;
		this.transform = transform;
		this.coordCache = new ThreadLocal<Coord3dDouble>();
	}
	
	/**
	 * @return Transform object
	 */
	public final CoordinateTransform getTransform() {
		return transform;
	}
	
	@Override
	public final void close() {
		source.close();
	}

	@Override
	public final void rewind() throws Exception {
		source.rewind();
	}
	
	@Override
	public final PointCloudReader hasReader() {
		return source.hasReader();
	}

	@Override
	public final PointAttribute[] getPointAttributes() throws Exception {
		return source.getPointAttributes();
	}

	@Override
	public final boolean hasPointData(String attributeName) throws Exception {
		return source.hasPointData(attributeName);
	}
	
	@Override
	public final long getPointCountEstimate() throws Exception {
		return source.getPointCountEstimate();
	}
	
	/**
	 * Replaces the position of each point with its transformed position and returns the same point
	 * object that the source produced. All other calls pass straight through to the source.
	 */
	@Override
	public final CloudPoint nextPoint() throws Exception {
		CloudPoint point;
		// A null from the source marks the end of the points and is returned unchanged.
		if ((point = source.nextPoint()) == null) { return null; }
		
		Coord3dDouble cd;
		// Each thread keeps one reusable coordinate, so no coordinate is allocated per point. The
		// first call on a thread creates it.
		if ((cd = coordCache.get()) == null) {
			cd = new Coord3dDouble(point.getX(), point.getY(), point.getZ());
			coordCache.set(cd);
		}
			
		// These copies are needed on every call because the cached coordinate still holds the
		// previous point.
		cd.setX(point.getX());
		cd.setY(point.getY());
		cd.setZ(point.getZ());
		
		// The same object is passed as input and output, so the transform works in place on the
		// cached coordinate.
		transform.transformTo(cd, cd);
			
		point.setX(cd.getX());
		point.setY(cd.getY());
		point.setZ(cd.getZ());
		
		return point;
	}
	
	/**
	 * Skipped points are never read through nextPoint, so they are never transformed.
	 */
	@Override
	public final long skipPoints(long count) throws Exception {
		return source.skipPoints(count);
	}
	
}
