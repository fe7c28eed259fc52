package com.torvibex.orbitx.pointcloud.format.las.file;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.DistanceRange;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProcessor;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.CloudPointList;
import com.torvibex.orbitx.pointcloud.util.ColorSampleTypeChecker;
import com.torvibex.orbitx.pointcloud.util.StandardTileIterator;
import com.torvibex.tool.itemio.RandomAccessFileInput;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.util.Iterator;

/**
 * Reader of LAS files. Points are read as tiles of 10000 consecutive points.
 * 
 */
public final class LASReader implements PointCloudReader {

	/** Flag related to ignoring the LAS header (not used by this reader) */
	public static final boolean IGNORE_LAS_HEADER = true;
	
	/** Global flag defining whether LAS bounds are used by default or ignored */
	public static boolean DEFAULT_CHECK_SPATIAL_BOUNDS = true;
	
	/** Read option that controls whether clip points to the LAS bounds are ignored or not */
	public static final String OPTION_READ_IGNORE_LAS_BOUNDS = "IgnoreLASBounds";
	
	/** The name of the file */
	private String fileName;

	/** The random access file input */
	private RandomAccessFileInput input;
	
	/** Object used to synchronize reading */
	private Object lock = new Object();
	
	/** The file header record */
	private HeaderRecord header;
	
	/** Flag indicating whether to clip points to the file spatial bounds */
	private boolean checkSpatialBounds;
	
	/** Bounds used to clip points, as read from the file header in the constructor */
	private SpatialBounds pointBounds;
	
	/** Bit size of a color sample (8 or 16) to read point colors (used only if 
	 *  point color is read at some point) 
	 */
	private int colorSampleSize;
	
	/**
	 * Constructor that opens a file for reading.
	 * @param fileName Name of the file to open.
	 * @throws Exception If a problem occurred while opening the file.
	 */
	public LASReader(String fileName) throws Exception {
		// Order matters here: the header is read first, the point count is repaired before the
		// color check reads points, and the clipping fields are set last.
		this.fileName = fileName;
		this.input = new RandomAccessFileInput(fileName);
		this.input.open();
		long fileSize = this.input.getLength();
		this.header = HeaderRecord.read(this);
		Message.print("LASReader", "Opened LAS file '" + fileName + "' (size " + fileSize + "), version " + this.header.getMajorVersion() + "." + this.header.getMinorVersion());
		Message.print("LASReader", "File contains " + this.getPointCount() + " points of type " + this.header.pointDataFormatID);	
		// A record size that differs from the format's default only gives a warning.
		// getDefaultRecordSize throws for a format outside 0 to 10, so such a file fails to open
		// here.
		if (this.header.pointDataRecordLength != PointRecordFormat.getDefaultRecordSize(this.header.pointDataFormatID)) {
			Message.printWarning("LASReader", "Expected LAS record size " + PointRecordFormat.getDefaultRecordSize(this.header.pointDataFormatID) + " for point format " + this.header.pointDataFormatID + ", not " + this.header.pointDataRecordLength);
		}
		// Computed in long arithmetic so that a large point count times the record length cannot
		// overflow int. A file larger than this end is accepted as is.
		long lastByte = this.header.offsetToPointData + this.getPointCount() * (long) this.header.pointDataRecordLength;		
		if (fileSize < lastByte) {
			// Header is invalid => try to compute the number of point records from the file size
			long numRecords = (fileSize - this.header.offsetToPointData) / (long) this.header.pointDataRecordLength;
			// The count is repaired only when the bytes after the point data offset are an exact
			// multiple of the record length. Example: offset 1000, record length 20 and file size
			// 5000 give 200 records, while a size of 5010 throws instead.
			if (this.header.offsetToPointData + numRecords * this.header.pointDataRecordLength != fileSize) {
				throw new RuntimeException("LASReader : LAS file '" + fileName + "' with " + this.getPointCount() + " points of size " + this.header.pointDataRecordLength + " at offset " + this.header.offsetToPointData + " should have size " + lastByte + " or more, not " + fileSize);
			} else {
				Message.printWarning("LASReader", "Switching from " + this.header.numberOfPointRecords64 + " to " + numRecords + " point records because of smaller file size");
				// From here on getPointCount and every range check in readPoints use the repaired
				// count.
				this.header.numberOfPointRecords64 = numRecords;
			}
		} else {
			Message.print("LASReader", "Checked minimum file size of " + lastByte);
		}		
		
		// Check color sample size
		if (this.hasPointData(StandardAttributes.COLOR.getName())) {
			// At most the first 1000 points are sampled. With no points, both passes read nothing,
			// since readPoints returns early for a count of 0.
			long nCheck = Math.min(1000, this.getPointCount());
			
			// The field is set before each pass because it is the value getColorSampleSize returns
			// while those points are read.
			this.colorSampleSize = 8;
			ColorSampleTypeChecker checker8 = new ColorSampleTypeChecker();
			this.readPoints(0l, nCheck, checker8);
			
			this.colorSampleSize = 16;
			ColorSampleTypeChecker checker16 = new ColorSampleTypeChecker();
			this.readPoints(0l, nCheck, checker16);
			
			// 8 bits is chosen only when the 8-bit pass found color and the 16-bit pass did not.
			// When neither pass found color, 16 is kept.
			if (checker16.hasColor() || !checker8.hasColor()) {
				this.colorSampleSize = 16;
			} else {
				this.colorSampleSize = 8;
			}
			Message.print("LASReader", "The color sample size is " + this.colorSampleSize + " bit");
		}
		// Set only after the color check. Until then checkSpatialBounds is false, so containsPoint
		// never reads the still null pointBounds while sampling.
		this.pointBounds = this.getPointBounds();
		// The global default is copied once, so later changes to it affect only readers built
		// afterwards.
		this.checkSpatialBounds = DEFAULT_CHECK_SPATIAL_BOUNDS;
		
		Message.print("LASReader", "Clipping points to bounds " + this.pointBounds + " (check:" + this.checkSpatialBounds+")");
	}
	
	// **********************************************
	// *************** Internal API *****************
	
	/**
	 * Get the size of the color sample to read (8 or 16 bits).
	 * @return Size of colors in bits.
	 */
	final int getColorSampleSize() {
		return this.colorSampleSize;
	}
	
	/**
	 * Returns the point file header.
	 * @return Point file header.
	 */
	public final HeaderRecord getHeaderRecord() {
		return this.header;
	}
	
	/**
	 * Get the lock.
	 * @return Object used to lock/synchronize.
	 */
	final Object getLock() {
		return this.lock;
	}
	
	/**
	 * Get the random access input of the file.
	 * @return Input reading the file (null once closed).
	 */
	final RandomAccessFileInput getInput() {
		return this.input;
	}
	
	// **********************************************	
	// *************** Filtering API ****************

	/**
	 * Return true if points read are clipped to the spatial bounds of the LAS file.
	 * @return True if clipping of points to the file bounds is active.
	 */
	public final boolean isCheckSpatialBounds() {
		return this.checkSpatialBounds;
	}
	
	/**
	 * Set whether points read are clipped to the spatial bounds of the LAS file.
	 * @param check True if points read by the reader are clipped to the file
     *              bounds.
	 */
	public final void setCheckSpatialBounds(boolean check) {
		this.checkSpatialBounds = check;
	}
	
	/**
	 * Return true if the given point respects the spatial bounds of the LAS file or if these bounds are not checked.
	 * @param point Point to be tested.
	 * @return false only if the bounds are checked & the point is outside
	 *         these bounds.
	 */
	final boolean containsPoint(CloudPoint point) {
		// Bounds that are not valid disable clipping even when checking is on.
		if (this.checkSpatialBounds && this.pointBounds.isValid()) {
			return this.pointBounds.containsXYZ(point.getX(), point.getY(), point.getZ());
		} else {
			return true;
		}
	}
	
	// **********************************************
	// *************** Global API *******************
	
	/**
	 * Close all resources open by this reader (this method will not throw
	 * any exception). It is safe to call this method several subsequent
	 * times.
	 */
	public final void close() {
		// input is set to null even when close fails, so later calls do nothing. A failing close
		// is logged, not thrown.
		if (this.input != null) {
			try {
				this.input.close();
			} catch (Exception e) {
				Message.printError("LASReader", e, "Error while closing file");
			}
		}
		this.input = null;
	}
	
	/**
	 * Get the name of the file read.
	 * @return Name of the file.
	 */
	public final String getFileName() {
		return this.fileName;
	}
	
	/**
	 * Get the CRS of the points; this reader does not provide one.
	 * @return Always null.
	 */
	public final String getCRS() {
		return null;
	}
	
	/**
	 * Return the list of attributes contained by each point.
	 * @return List of attributes of each point.
	 */
	public final PointAttribute[] getPointAttributes() throws Exception {
		// A format outside 0 to 10 yields null here rather than an exception.
		int fid = this.header.pointDataFormatID;
		if (fid == 0) {
			return this.header.addExtraAttributes(PointRecordFormat0.ATTRIBUTES);
		}
		if (fid == 1) {
			return this.header.addExtraAttributes(PointRecordFormat1.ATTRIBUTES);
		}
		if (fid == 2) {
			return this.header.addExtraAttributes(PointRecordFormat2.ATTRIBUTES);
		}
		if (fid == 3) {
			return this.header.addExtraAttributes(PointRecordFormat3.ATTRIBUTES);
		}
		if (fid == 4) {
			return this.header.addExtraAttributes(PointRecordFormat4.ATTRIBUTES);
		}
		if (fid == 5) {
			return this.header.addExtraAttributes(PointRecordFormat5.ATTRIBUTES);
		}
		if (fid == 6) {
			return this.header.addExtraAttributes(PointRecordFormat6.ATTRIBUTES);
		}
		if (fid == 7) {
			return this.header.addExtraAttributes(PointRecordFormat7.ATTRIBUTES);
		}
		if (fid == 8) {
			return this.header.addExtraAttributes(PointRecordFormat8.ATTRIBUTES);
		}
		if (fid == 9) {
			return this.header.addExtraAttributes(PointRecordFormat9.ATTRIBUTES);
		}
		if (fid == 10) {
			return this.header.addExtraAttributes(PointRecordFormat10.ATTRIBUTES);
		}
		return null;
	}
	
	/**
	 * Minimum value of the given attribute; not provided by this reader.
	 * @param attribute Point attribute.
	 * @return Always null.
	 */
	public final AttributeValue getMinAttributeValue(PointAttribute attribute) throws Exception {
		return null;
	}
	
	/**
	 * Maximum value of the given attribute; not provided by this reader.
	 * @param attribute Point attribute.
	 * @return Always null.
	 */
	public final AttributeValue getMaxAttributeValue(PointAttribute attribute) throws Exception {
		return null;
	}
	
	/**
	 * Return true if the points of this file hold the given data (only color and intensity are recognized).
	 * @param name Name of the attribute.
	 * @return True if the point format of the file holds the attribute.
	 */
	public final boolean hasPointData(String name) throws Exception {
		int fid = this.header.pointDataFormatID;
		if (name.equalsIgnoreCase(StandardAttributes.COLOR.getName())) {
			// Color is held by formats 2, 3, 5, 7, 8 and 10, and intensity by every format from 0
			// to 10.
			if (fid == 2 || fid == 3 || fid == 5 || fid == 7 || fid == 8 || fid == 10) {
				return true;
			}
		}
		if (name.equalsIgnoreCase(StandardAttributes.INTENSITY.getName())) {
			if (fid >= 0 && fid <= 10) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Return true if this format supports the concept of multi-resolution tiles.
	 * @return True if the concept of multi-resolution tiles is supported.
	 */
	public final boolean supportsMultiResolution() {
		return false;
	}
	
	/**
	 * Return true if this file has multi-resolution tiles already computed.
	 * @return True if there are multi-resolution tiles for this file. 
	 */
	public final boolean hasMultiResolution() {
		return false;
	}
	
	/**
	 * Make multi-resolution tiles for this file, if the file supports this operation.
	 * @param progress Object handling the progress bar during the operation (can be null).
	 * @throws Exception Always, since this reader cannot make multi-resolution tiles.
	 */
	public final void makeMultiResolution(ProgressMonitor progress) throws Exception {
		throw new RuntimeException("LASReader : Cannot make multiresolution");
	}
	
	/**
	 * @inheritDoc
	 */
	public final long getPointCount() throws Exception {
		return this.header.numberOfPointRecords64;
	}
	
	/**
	 * Returns the bound of all points in this file as read from the file header.
	 * @return Spatial bounds of all points in the file.
	 * @throws Exception If a problem occurs while reading the point bounds.
	 */
	public final SpatialBounds getPointBounds() throws Exception {
		return this.header.getBounds();
	}
	
	/**
	 * Returns the indexes of all tiles of 10000 consecutive points in this file.
	 * @param addPseudo Ignored.
	 * @return Indexes for all tiles.
	 * @throws Exception If a problem occurs while accessing the file.
	 */
	public final TileIndex[] getAllTileIndexes(boolean addPseudo) throws Exception {
		long np = this.getPointCount();
		// Ceiling division: 25000 points give (24999 / 10000) + 1 = 3 tiles. With 0 points, -1 /
		// 10000 truncates to 0 in Java, so one tile still exists.
		int nt = (int) ((np-1) / 10000L + 1);
		TileIndex[] ti = new TileIndex[nt];
		for (int i=0; i<nt; ++i) {
			// The tile number is also its index: tile i starts at point i * 10000, which matches
			// getTilePointCount and readSomeTilePoints.
			ti[i] = new TileIndex(0, i, null, i*10000L, 10000);
		}
		// Only the last tile can hold fewer than 10000 points: 25000 - 2 * 10000 = 5000 here, and
		// 0 for an empty file.
		ti[nt-1].setPointCount((int)(np - (nt-1) * 10000L));
		return ti;
	}
	
	/**
	 * Returns an iterator over the indexes of all tiles.
	 * @param addPseudo Passed to getAllTileIndexes.
	 * @throws Exception If a problem occurs while accessing the file.
	 */
	public final Iterator<TileIndex> getTileIndexIterator(boolean addPseudo) throws Exception {
		return new StandardTileIterator(this.getAllTileIndexes(addPseudo));
	}
	
	/**
	 * Returns the indexes of all tiles, whatever the given 2D query box.
	 * @return Indexes of all tiles of the file.
	 * @throws Exception If an error occurs while reading the tile indexes.
	 */
	public final TileIndex[] getTileIndexesBox2D(String srs, String box, SpatialBounds bounds, double ptsize) throws Exception {
		// There is no spatial lookup, so the query arguments have no effect and all tiles are
		// returned.
		return this.getAllTileIndexes(true);
	}

	/**
	 * Returns the indexes of all tiles, whatever the given 3D query box.
	 * @return Indexes of all tiles of the file.
	 * @throws Exception If an error occurs while reading the tile indexes.
	 */
	public final TileIndex[] getTileIndexesBox3D(String srs, String box3d, SpatialBounds bounds, double ptsize) throws Exception {
		return this.getAllTileIndexes(true);
	}
	
	/**
	 * Returns the indexes of all tiles, whatever the given view definition.
	 * @return Indexes of all tiles of the file.
	 * @throws Exception If an error occurs while reading the tile indexes.
	 */
	public final TileIndex[] getTileIndexesView3D(String name, ViewDefinition view, DistanceRange range, Object[] visibility) throws Exception {
		return this.getAllTileIndexes(true);
	}

	/**
	 * Get the number of points in the given tile.
	 * @param index Input tile index.
	 * @return Number of points in the input tile.
	 * @throws Exception If a problem occurs while reading the tile size.
	 */
	public final int getTilePointCount(TileIndex index) throws Exception {
		// Tiles hold 10000 consecutive points, the last one may hold fewer
		long offset = index.getIndex() * 10000L;
		long n = 10000L;
		// Example with 25000 points: tile 2 starts at 20000 and holds 25000 - 20000 = 5000 points.
		if (offset + 10000L > this.getPointCount()) {
			n = this.getPointCount() - offset;
		}
		return (int) n;
	}

	/**
	 * Return the points contained in an existing tile.
	 * @param index Tile index (must have been returned by a previous call to getAllTileIndexes).
	 * @param request Optional options to ignore/filter reading some information.
	 * @param pointProcessor Handler of all points read.
	 * @throws Exception If a problem occurs while reading the tile.
	 */
	public final void readTilePoints(TileIndex index, ReadRequest request, PointCloudProcessor pointProcessor) throws Exception {
		this.readSomeTilePoints(index, 0, this.getTilePointCount(index), request, pointProcessor);
	}
	
	/**
	 * Return some points contained in an existing tile.
	 * @param index Tile index (must have been returned by a previous call to getAllTileIndexes).
	 * @param offset Offset of the 1st point of the tile to read.
	 * @param npoints Number of points to read.
	 * @param request Optional options to ignore/filter reading some information.
	 * @param pointProcessor Handler of all points read.
	 * @throws Exception If a problem occurs while reading the tile.
	 */
	public final void readSomeTilePoints(TileIndex index, int offset, int npoints, ReadRequest request, PointCloudProcessor pointProcessor) throws Exception {
		// Tile i at offset k maps to point i * 10000 + k, so tile 2 at offset 5 reads point 20005.
		// The range is checked in readPoints.
		this.readPoints(index.getIndex() * 10000L + offset, npoints, pointProcessor);
	}
	
	/**
	 * Return a selection of not necessarily contiguous points, read one by one.
	 * @param indexes Indexes of the points to read.
	 * @param request Optional options to ignore/filter reading some information.
	 * @return Points read (null where a point was not returned, e.g. when clipped to the file bounds).
	 * @throws Exception If a problem occurs while reading the tile.
	 */
	public final CloudPoint[] getTilePoints(long[] indexes, ReadRequest request) throws Exception {
		CloudPoint[] points = new CloudPoint[indexes.length];
		CloudPointList pointProcessor = new CloudPointList(null); 
		for (int i=0; i<indexes.length; ++i) {
			// The list is cleared for each index so that a slot sees only its own point. An index
			// out of range throws from readPoints instead of leaving null.
			pointProcessor.getList().clear();
			this.readPoints(indexes[i], 1, pointProcessor);
			if (pointProcessor.getList().size() == 1) {
				points[i] = pointProcessor.getList().get(0);
			}
		}
		return points;
	}
	
	/**
	 * Read the points contained in the given range of 1 or several tiles.
	 * @param pp Index of the 1st point to read.
	 * @param np Number of points to read.
	 * @param pointProcessor Handler of all points read.
	 * @throws Exception If a problem occurs while reading the tile(s).
	 */
	public final void readPoints(long pp, long np, PointCloudProcessor pointProcessor) throws Exception {
		// A count of zero or less reads nothing, so an empty range is never rejected.
		if (np <= 0) {
			return;
		}
		// This is checked before the try block, so an out-of-range request throws without the
		// error log below. Example: with 100 points, reading 10 at index 95 fails.
		if (pp + np > this.getPointCount()) {
			throw new IllegalArgumentException("LASReader : Unable to read " + np + " points at index " + pp + " from " + this.getPointCount() + " points in file '" + this.fileName + "'");
		}
		try {
			// This dispatch covers formats 0 to 10, the same set as getPointAttributes and
			// PointRecordFormat, and must stay in step with them.
			if (this.header.pointDataFormatID == 0) {
				PointRecordFormat0.readPoints(this, pp, np, pointProcessor);
			} else if (this.header.pointDataFormatID == 1) {
				PointRecordFormat1.readPoints(this, pp, np, pointProcessor);
			} else if (this.header.pointDataFormatID == 2) {
				PointRecordFormat2.readPoints(this, pp, np, pointProcessor);
			} else if (this.header.pointDataFormatID == 3) {
				PointRecordFormat3.readPoints(this, pp, np, pointProcessor);
			} else if (this.header.pointDataFormatID == 4) {
				PointRecordFormat4.readPoints(this, pp, np, pointProcessor);
			} else if (this.header.pointDataFormatID == 5) {
				PointRecordFormat5.readPoints(this, pp, np, pointProcessor);
			} else if (this.header.pointDataFormatID == 6) {
				PointRecordFormat6.readPoints(this, pp, np, pointProcessor);
			} else if (this.header.pointDataFormatID == 7) {
				PointRecordFormat7.readPoints(this, pp, np, pointProcessor);
			} else if (this.header.pointDataFormatID == 8) {
				PointRecordFormat8.readPoints(this, pp, np, pointProcessor);
			} else if (this.header.pointDataFormatID == 9) {
				PointRecordFormat9.readPoints(this, pp, np, pointProcessor);
			} else if (this.header.pointDataFormatID == 10) {
				PointRecordFormat10.readPoints(this, pp, np, pointProcessor);
			} else {
				throw new RuntimeException("LASReader : Point format " + this.header.pointDataFormatID + " not yet supported");
			}
		} catch (Exception e) {
			// Failures are logged with the range and the file name, then rethrown unchanged.
			Message.printError("LASReader", e, "Error while reading " + np + " points at index " + pp + " from " + this.getPointCount() + " points in file '" + this.fileName + "'");
			throw e;
		}
	}
}
