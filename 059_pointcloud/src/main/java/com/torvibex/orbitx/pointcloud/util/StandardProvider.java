package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;

/**
 * Standard implementation of {@link PointCloudProvider}.
 * This class iterates all the points of a {@link PointCloudReader}.
 */
public final class StandardProvider implements PointCloudProvider {

	private PointCloudReader reader;
	private boolean ownsReader;
	
	private ReadRequest request;
	private TileIndex[] tileIndexes;
	private CloudPointList pointList;
	private int tileIndex;
	private int pointIndex;
	
	/**
	 * Get a {@link PointCloudProvider}.
	 * This works like {@link StandardProvider}, but it checks if a multi-resolution provider must be used.
	 * 
	 * @param reader open reader from which to read the data
	 * @param ownsReader true to close the reader when this provider is closed
	 * @param request selection filters that should be applied
	 * @return a provider to iterate the points of the requested resolution
	 */
	public static PointCloudProvider create (PointCloudReader reader, boolean ownsReader, ReadRequest request) throws Exception {
		if (reader instanceof PointCloudReaderMR)
			return new StandardProviderMR((PointCloudReaderMR) reader, ownsReader, request.getReadLevel(), request);
		return new StandardProvider(reader, ownsReader, request);
	}

	/**
	 * Get a {@link PointCloudProvider}.
	 * This works like {@link StandardProvider}, but it checks if a multi-resolution provider must be used.
	 * 
	 * @param reader open reader from which to read the data
	 * @param ownsReader true to close the reader when this provider is closed
	 * @return a provider to iterate the points with a default request
	 */
	public static PointCloudProvider create (PointCloudReader reader, boolean ownsReader) throws Exception {
		return create(reader, ownsReader, new ReadRequest());
	}
	
	/**
	 * Get a {@link PointCloudProvider}.
	 * This works like {@link StandardProvider}, but it checks if a multi-resolution provider must be used.
	 * 
	 * @param fileName name of a point cloud file
	 * @param request selection filters that should be applied
	 * @return a provider to iterate the points of the requested resolution
	 */
	public static PointCloudProvider create (String fileName, ReadRequest request) throws Exception {
		// The reader opened here is owned by the provider and closed by close(). getReader throws
		// when no reader matches the file.
		return create(StandardReaders.getReader(fileName), true, request);
	}
	
	/**
	 * Get a {@link PointCloudProvider}.
	 * 
	 * @param reader open reader from which to read the data
	 */
	@Deprecated
	public StandardProvider (PointCloudReader reader) throws Exception {
		this(reader, new ReadRequest());
	}
	
	/**
	 * Get a {@link PointCloudProvider}.
	 * 
	 * @param reader open reader from which to read the data
	 * @param request selection filters that should be applied
	 */
	@Deprecated
	public StandardProvider (PointCloudReader reader, ReadRequest request) throws Exception {
		this(reader, true, request);
	}

	/**
	 * Get a {@link PointCloudProvider}.
	 * 
	 * @param fileName name of a point cloud file
	 * @param request selection filters that should be applied
	 */
	@Deprecated
	public StandardProvider (String fileName, ReadRequest request) throws Exception {
		this(StandardReaders.getReader(fileName), true, request);
	}

	private StandardProvider (PointCloudReader reader, boolean ownsReader, ReadRequest request) throws Exception {
		this.reader = reader;
		this.ownsReader = ownsReader;
		this.request = request;
		// The tile list is fetched once; rewind() does not refresh it.
		tileIndexes = reader.getAllTileIndexes(true);
		pointList = new CloudPointList(null);
		// rewind() leaves tileIndex at -1, so the first nextPoint() loads tile 0.
		rewind();
	}

	/**
	 * Close the underlying reader if this provider owns it.
	 */
	@Override
	public final void close () {
		if (ownsReader)
			reader.close();
	}
	
	/**
	 * Set the provider at the position before the start of its underlying data.
	 */
	@Override
	public final void rewind() throws Exception {
		tileIndex = -1;
		pointList.getList().clear();
		pointIndex = 0;
	}

	/**
	 * Get the underlying reader.
	 */
	@Override
	public final PointCloudReader hasReader() {
		return reader;
	}

	/**
	 * Get the point attributes of each point.
	 */
	@Override
	public final PointAttribute[] getPointAttributes() throws Exception {
		return reader.getPointAttributes();
	}

	/**
	 * Test if a point attribute is present.
	 */
	@Override
	public final boolean hasPointData(String key) throws Exception {
		return reader.hasPointData(key);
	}

	/**
	 * Get a rough estimate of the number of points that will be returned.
	 */
	@Override
	public final long getPointCountEstimate() throws Exception {
		return reader.getPointCount();
	}

	/**
	 * Get the next point from the reader.
	 */
	@Override
	public final CloudPoint nextPoint() throws Exception {
		// This loops so that tiles returning no points are passed over until a tile yields points
		// or the tiles run out.
		while (pointIndex >= pointList.getList().size()) {

			boolean allDone;

			// tileIndex stops at tileIndexes.length, so further calls after the end keep taking
			// the end branch and returning null.
			if (tileIndex < tileIndexes.length)
				tileIndex++;

			if (tileIndex >= tileIndexes.length) {
				pointList.purge();
				pointIndex = 0;
				allDone = true;
			} else {
				pointList.getList().clear();
				reader.readTilePoints(tileIndexes[tileIndex], request, pointList);
				pointIndex = 0;
				allDone = false;
			}
			if (allDone)
				return null;
		}

		CloudPoint point = pointList.getList().get(pointIndex);
		pointIndex++;
		return point;
	}
	
	/**
	 * Skip some points.
	 */
	@Override
	public final long skipPoints(long points) throws Exception {
		
		// Zero or negative counts skip nothing.
		if (points <= 0) return 0;
		
		long skipped = 0;
		// Points left in the loaded tile are consumed first. The cast only happens when points is
		// smaller than an int, so it can't overflow.
		int skip = pointList.getList().size()-pointIndex;
		if (skip > points) skip = (int)points;
		pointIndex += skip;
		skipped += skip;
		points -= skip;
		
		if (points <= 0) return skipped;
		
		// Skip whole tiles without reading them when their point count is known
		while ((tileIndex+1 < tileIndexes.length) && tileIndexes[tileIndex+1].getPointCount() >= 0 && tileIndexes[tileIndex+1].getPointCount() <= points) {

			// A negative count means unknown and ends this loop. For example, with 1000 to skip
			// and tiles of 400, 400 and 300, two tiles are skipped (800), and the remaining 200
			// are read one by one from the third.
			long tilePoints = tileIndexes[tileIndex+1].getPointCount();
			skipped += tilePoints;
			points -= tilePoints;
			
			tileIndex++;
			// The list is cleared so the next nextPoint() loads the tile after tileIndex.
			pointList.getList().clear();
			pointIndex = 0;
		}
		
		// The rest is read point by point; the total falls short of the request when the data ends
		// first.
		skipped += doLazySkipPoints(this, points);
		
		return skipped;
	}
	
	/**
	 * Get a standard point provider using a group of files. This method select the type of provider to get the best result.
	 * Large groups of LAZ files use a dedicated group provider.
	 *
	 * @param fileURIs     An array of point cloud files.
	 * @param request      A request to read the files.
	 * @return             The group provider.
	 * @throws Exception
	 */
	public static PointCloudProvider create (String[] fileURIs, ReadRequest request) throws Exception {
		return createGroup(fileURIs, request, false);
	}

	/**
	 * Get a standard point provider using a group of files. This method select the type of provider to get the best result.
	 * Large groups of LAZ files use a dedicated group provider.
	 *
	 * @param fileURIs     An array of point cloud files.
	 * @param request      A request to read the files.
	 * @param lockFiles    Flag passed on to the group provider.
	 * @return             The group provider.
	 * @throws Exception
	 */
	public static PointCloudProvider createGroup (String[] fileURIs, ReadRequest request, boolean lockFiles) throws Exception {
		// GroupProvider3 is used only when every URI ends with ".laz" (case-sensitive) and there
		// are at least 100 files. An empty array passes the extension check but fails the count,
		// so it gets GroupProvider2.
		boolean canUseGridProvider = true;
		for (String uri : fileURIs) {
			if (!uri.endsWith(".laz")) {
				canUseGridProvider = false;
				break;
			}
		}
		if (canUseGridProvider && fileURIs.length >= 100)
			return new GroupProvider3(fileURIs, request, lockFiles);
		else
			return new GroupProvider2(fileURIs, request, lockFiles);
	}
	
	/**
	 * Skip some points, reading all of them and counting them.
	 * This default implementation is slow, but should work everywhere.
	 * 
	 * @param provider the provider from which the points will be skipped
	 * @param points the number of points to skip
	 * @return the number of points actually skipped
	 */
	public static long doLazySkipPoints (PointCloudProvider provider, long points) throws Exception {
		long skipped = 0;
		// Stops at the first null and returns how many points were actually consumed.
		while (points-- > 0) {
			if (provider.nextPoint() == null)
				return skipped;
			skipped++;
		}
		return skipped;
	}
}
