/*
 * Reads a multi-resolution point cloud file through one FileReader and serves point attributes,
 * level-based tile and block lookups, and point reads over it. Each instance sees a window of file
 * levels (levelOffset plus levelCount) and an optional OPCSelection. The clip methods return
 * copies that share the same FileReader with a narrower window or a new selection. Tile queries
 * first choose a level, by pixel size or by viewing distance, then ask that level's directory
 * reader for tiles, filtered through the selection's mask reader. Point reads turn the ReadRequest
 * into an AttributeMask and hand the work to TileRecord; static helpers create and merge "opd"
 * side files.
 */
package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Range;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewClipBox;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRasterParallel;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.format.opc.util.ContainerFile;
import com.torvibex.orbitx.pointcloud.formula.AttributeFormula;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.DistanceRange;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointAttributeType;
import com.torvibex.orbitx.pointcloud.model.PointCloudAttributeParameters;
import com.torvibex.orbitx.pointcloud.model.PointCloudProcessor;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderAsync;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.PointCloudSelectionParameters;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.CloudPointList;
import com.torvibex.orbitx.pointcloud.util.StandardTileIteratorMR;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileContents;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public final class OPCReader implements PointCloudReaderAsync, PointCloudReaderMR
{

	/**
	 * Shared by every copy made by the clip methods, so closing any copy closes the file for all
	 * of them.
	 */
	private   FileReader reader;
	/**
	 * Absolute index of the first file level this reader exposes; level arguments to the per-level
	 * methods are relative to it.
	 */
	private   int        levelOffset;
	/**
	 * Number of file levels exposed from levelOffset onward; the clip methods keep levelOffset +
	 * levelCount within the file's level count.
	 */
	private   int        levelCount;
	/**
	 * Null until clipToSelection; the OPCSelection helpers are always given this field, whether or
	 * not it is null.
	 */
	private   OPCSelection selection;

	public OPCReader(String filePath) throws Exception
	{
		// A null path leaves every field unset so the static factories and copyReader can fill
		// them in themselves.
		if (filePath != null)
		{
			// Opens the file without the local cache, like openFile(path, false).
			reader      = FileReader.open(filePath, false);
			levelOffset = 0;
			levelCount  = reader.getLevelCount();
			checkZBounds();
		}
	}

	static OPCReader openContainerFile(String opcPath, ContainerFile container, 
			FileRecord record) throws Exception
	{
		// Builds the reader over a record inside a container instead of opening a path, then runs
		// the same level setup and Z check as the other factories.
		OPCReader      result = new OPCReader(null);
		result.reader = new FileReader(opcPath, container, record, true, false);
		result.levelOffset = 0;
		result.levelCount = result.reader.getLevelCount();
		result.checkZBounds();
		return result;
	}

	private void checkZBounds() throws Exception
	{
		// The file length is compared as a double against exact sizes below, so this conversion
		// has to be exact for those values.
		double length = Numbers.longToDouble(reader.getContainer().getFileLength());
		// Level 0 bounds drive the match; on a match the Z range is written into the bounds of
		// every level, not only level 0.
		SpatialBounds bounds = reader.getGeometryReader(0).getRecord().getBounds();
		Message.print("OPCReader", "Checking OPC Z bounds for file '"+reader.getFilePath()+"'"+
				" of size "+length);

		Range zRange = null;
		
		// Known problem files with corrupted Z bounds are recognised by file size,
		// level count and bounds, and get a fixed Z range
		if ((length == 1473837098143D) && (getLevelCount() == 15) &&
			(bounds.getMinZ()<-1.9E6) && (bounds.getMaxZ()>1.2E7))
		{
			zRange = Range.create(-50, 349);
		}
		if ((length == 3173040237150D) && (getLevelCount() == 16) &&
			(bounds.getMinZ()<-69) && (bounds.getMaxZ()>5.3E6))
		{
			// Keeps the file's own minimum Z and replaces only the maximum.
			zRange = Range.create(bounds.getMinZ(), 310);
		}
		
		if (zRange != null)
		{
			Message.print("OPCReader", "Patching OPC Z bounds for known problem file");
			Message.print("OPCReader", "File spatial bounds are "+bounds);
			// Runs over all file levels, not only this reader's window, since patching happens
			// when the file is opened.
			for (int level=0;level<reader.getLevelCount();level++)
			{
				SpatialBounds levelBounds = reader.getGeometryReader(level).getRecord().getBounds();
				levelBounds.setMinMaxZ(zRange.getMin(), zRange.getMax());
			}
			Message.print("OPCReader", "Patched spatial bounds are "+bounds);
		}
	}
	
	public static OPCReader openFile(String opcPath, boolean useLocalCache) throws Exception
	{
		OPCReader      result = new OPCReader(null);
		result.reader = FileReader.open(opcPath, useLocalCache);
		result.levelOffset = 0;
		result.levelCount = result.reader.getLevelCount();
		result.checkZBounds();
		return result;
	}

	/**
	 * Copies fields only: the FileReader and the selection object are shared with the source, not
	 * duplicated.
	 */
	private static OPCReader copyReader(OPCReader reader) throws Exception
	{
		OPCReader      result = new OPCReader(null);
		result.reader      = reader.reader;
		result.levelOffset = reader.levelOffset;
		result.levelCount  = reader.levelCount;
		result.selection   = reader.selection;
		return result;
	}

	@Override
	public final void close()
	{
		reader.close();
	}

	final FileReader getFileReader()
	{
		return reader;
	}

	
	@Override
	public final String getFileName()
	{
		return reader.getFilePath();
	}
	
	@Override
	public final String getCRS()
	{
		return reader.getRecord().getCrs();
	}
	
	/**
	 * Returns the file reader's point-count histogram.
	 */
	public final TreeMap<Integer,Long> readTileHistogramX() throws Exception
	{
		return reader.getPointCountHistogram();
	}

	/**
	 * Returns the file reader's tile-count histogram.
	 */
	public final TreeMap<Integer,Long> readTileHistogramY() throws Exception
	{
		return reader.getTileCountHistogram();
	}

	/**
	 * Returns the file reader's block-count histogram.
	 */
	public final TreeMap<Integer,Long> readTileHistogramZ() throws Exception
	{
		return reader.getBlockCountHistogram();
	}
	
	@Override
	public final boolean supportsMultiResolution()
	{
		return true;
	}

	@Override
	public final boolean hasMultiResolution()
	{
		return true;
	}

	@Override
	public final void makeMultiResolution(ProgressMonitor monitor) throws Exception
	{
	}

	@Override
	public final PointAttribute[] getPointAttributes() throws Exception
	{
		// Keeps the file reader's order of attribute readers, one PointAttribute per reader.
		ArrayList<AttributeReader> refs = reader.getAllAttributeReaders();
		ArrayList<PointAttribute> list = new ArrayList<PointAttribute>();
		for (AttributeReader ref:refs)
		{
			list.add(ref.getAttribute());
		}
		return list.toArray(new PointAttribute[0]);
	}

	@Override
	public final AttributeValue getMinAttributeValue(PointAttribute attribute) throws Exception
	{
		ArrayList<AttributeReader> refs = reader.getAllAttributeReaders();
		for (AttributeReader ref:refs)
		{
			// Matches by attribute name only; the first reader whose attribute has that name wins,
			// and null means the file has no such attribute.
			if (ref.getAttribute().hasName(attribute.getName()))
			{
				return ref.getValue();
			}
		}
		return null;
	}

	@Override
	public final AttributeValue getMaxAttributeValue(PointAttribute attribute) throws Exception
	{
		ArrayList<AttributeReader> refs = reader.getAllAttributeReaders();
		for (AttributeReader ref:refs)
		{
			if (ref.getAttribute().hasName(attribute.getName()))
			{
				return ref.getDefaultValue();
			}
		}
		return null;
	}

	@Override
	public final boolean hasPointData(String attributeName) throws Exception
	{
		return PointAttribute.hasAttributeName(getPointAttributes(), attributeName);
	}

	@Override
	public final long getPointCount() throws Exception
	{
		// Level 0 is relative, so after clipping this is the count of the first level in the
		// window, and it follows the selection mask when one is set.
		return getLevelPointCount(0);
	}

	@Override
	public final SpatialBounds getPointBounds() throws Exception
	{
		return getLevelPointBounds(0);
	}

	/**
	 * Scans from the last level of the window down to the second and returns the first level whose
	 * pixel size is below the requested one; if none qualifies, or the size is not positive, or
	 * there is one level, it returns levelOffset. Suppose levels 0..3 have pixel sizes 0.1, 0.2,
	 * 0.4, 0.8 and 0.5 is requested: level 3 (0.8) fails, level 2 (0.4) passes, so 2 is returned.
	 * The result is an absolute file level.
	 */
	private int findLevelForPixelSize(String fileCRS, String outCRS, double pixelSize, int levelOffset, int levelCount)
	{
		if (pixelSize <= 0.0)
		{
			return levelOffset;
		}
		if (levelCount < 2)
		{
			return levelOffset;
		}
		
		for (int i=0;i<(levelCount-1); i++)
		{
			// Walks the levels in order of decreasing index; levelOffset itself is never tested
			// and only serves as the fallback.
			int level = levelOffset+levelCount-1-i;
			double levelPixelSize = reader.getGeometryReader(level).getPixelSize(fileCRS, outCRS);
			if (levelPixelSize < pixelSize)
			{
				return level;
			}
		}
		return levelOffset;
	}
	
	@Override
	public final TileIndex[] getAllTileIndexes(boolean multiRes) throws Exception
	{
		// Multi-resolution listing starts at the window's first level; otherwise only the window's
		// last level is listed.
		int level = multiRes ? levelOffset : levelOffset+levelCount-1;
	    ExternalAttributeReader maskReader = OPCSelection.maskReaderFor(selection, true);
	    int selectionType = OPCSelection.getSelectionType(selection);
	    int selectionOutside = OPCSelection.getOutsideType(selection);

	    ArrayList<TileIndex> list = reader.getDirectoryReader(level).collectTiles(
	    		maskReader, selectionType, selectionOutside);
	    
		return list.toArray(new TileIndex[0]);
	}
	
	@Override
	public final Iterator<TileIndex> getTileIndexIterator(boolean multiRes) throws Exception
	{
		int level = multiRes ? levelOffset : levelOffset+levelCount-1;
		return new StandardTileIteratorMR(this, level);
	}
	
	@Override
	public final TileIndex[] getTileIndexesBox2D(String fileCRS, String outCRS, SpatialBounds bounds, double pixelSize)
		throws Exception
	{
		// Picks the level from the pixel size, then lets that level's directory reader intersect
		// its tiles with the 2D bounds under the selection mask.
		int level = findLevelForPixelSize(fileCRS, outCRS, pixelSize, levelOffset, levelCount);

	    ExternalAttributeReader maskReader = OPCSelection.maskReaderFor(selection, true);
	    int selectionType = OPCSelection.getSelectionType(selection);
	    int selectionOutside = OPCSelection.getOutsideType(selection);

	    ArrayList<TileIndex> list = reader.getDirectoryReader(level).findTilesIn2DBounds(
	    		fileCRS, outCRS, bounds, maskReader, selectionType, selectionOutside);
	    return list.toArray(new TileIndex[0]);
	}

	@Override
    public final TileIndex[] getTileIndexesBox2D2(String fileCRS, String outCRS, SpatialBounds bounds, double pixelSize,
    		FileContents contents)
		throws Exception
	{
		// Same as getTileIndexesBox2D, except that the directory lookup is given the caller's
		// FileContents.
		int level = findLevelForPixelSize(fileCRS, outCRS, pixelSize, levelOffset, levelCount);

	    ExternalAttributeReader maskReader = OPCSelection.maskReaderFor(selection, true);
	    int selectionType = OPCSelection.getSelectionType(selection);
	    int selectionOutside = OPCSelection.getOutsideType(selection);

	    ArrayList<TileIndex> list = reader.getDirectoryReader(level).findTilesIn2DBoundsWithContents(
	    		fileCRS, outCRS, bounds, maskReader, selectionType, selectionOutside, contents);
	    return list.toArray(new TileIndex[0]);
	}
	
	@Override
	public final TileIndex[] getTileIndexesBox3D(String fileCRS, String outCRS, SpatialBounds bounds, double pixelSize)
		throws Exception
	{
		int level = findLevelForPixelSize(fileCRS, outCRS, pixelSize, levelOffset, levelCount);

	    ExternalAttributeReader maskReader = OPCSelection.maskReaderFor(selection, true);
	    int selectionType = OPCSelection.getSelectionType(selection);
	    int selectionOutside = OPCSelection.getOutsideType(selection);
		
	    ArrayList<TileIndex> list = reader.getDirectoryReader(level).findTilesIn3DBounds(
	    		fileCRS, outCRS, bounds, maskReader, selectionType, selectionOutside);
	    return list.toArray(new TileIndex[0]);
	}

	@Override
	public final TileIndex[] getTileIndexesView3D(String fileCRS, ViewDefinition view,
			DistanceRange range, Object[] options) throws Exception
	{	    
	    // A positive fetch radius both allows the early rejection below and caps every distance
	    // range used later.
	    double fetchRadius = view.getFetchRadius();
	    if (fetchRadius > 0.0)
	    {
	    	// Quick check if point file bounds intersect with a box around the view origin
	    	//   using the fetch radius
	    	// Note that if coordinate systems of file and view are the same, the file CRS transformation
	    	//   will have no effect
	    	SpatialBounds fileBounds = getPointBounds();
	    	// Invalid bounds, for example an empty file or an empty masked level, yield no tiles
	    	// rather than an overlap test against them.
	    	if (fileBounds.isInvalid())
	    	{
	    		return new TileIndex[0];
	    	}

	    	SpatialBounds bounds = fileBounds.transformToCRS(fileCRS, view.getCRS());
	    	SpatialBounds fetch = new SpatialBounds();
	    	OPoint3D o = view.getProjection().getOrigin();
	    	// The fetch region is an axis-aligned cube with sides of twice the radius, centred on
	    	// the projection origin in the view CRS. With origin (100, 50, 0) and radius 10 it
	    	// spans (90, 40, -10) to (110, 60, 10).
	    	fetch.addXYZ(o.getX()-fetchRadius, o.getY()-fetchRadius, o.getZ()-fetchRadius);
	    	fetch.addXYZ(o.getX()+fetchRadius, o.getY()+fetchRadius, o.getZ()+fetchRadius);

	    	if (!bounds.hasOverlap3D(fetch))
			{
	    		return new TileIndex[0];
			}
	    }
	    	
	    // Without a fetch radius, a clip box that can clip supplies one: the distance from the
	    // view origin to the box's farthest corner, so every point in the box is in range.
	    if (fetchRadius <= 0.0)
	    {
	    	Object clip = view.getViewClip();
	    	if (clip instanceof ViewClipBox)
	    	{
	    		ViewClipBox clipBox = (ViewClipBox)clip;
	    		if (clipBox.canClip())
	    		{
	    			OPoint3D c = view.getProjection().getOrigin();
	    			fetchRadius = clipBox.getBox().getMaxCornerDistance(c);
			    	Message.print("OPCReader","Used clip box to set fetch depth to "+fetchRadius);
	    		}
	    	}
	    }
		
	    ExternalAttributeReader mask = OPCSelection.maskReaderFor(selection, true);
	    int selectionType = OPCSelection.getSelectionType(selection);
	    int regionType = OPCSelection.getOutsideType(selection);
	    	
	    Object raster = view.getProjection().getRaster();
	    // Parallel views use a single level chosen from twice the raster pixel size; there is no
	    // distance split across levels.
	    if (raster instanceof ViewRasterParallel)
	    {
	    	ViewRasterParallel parallel = (ViewRasterParallel)raster;
		    int level = findLevelForPixelSize(fileCRS, view.getCRS(), parallel.getPixelSize()*2, levelOffset, levelCount);

		    DistanceRange r = null;
		    // With no fetch radius, r stays null and the directory reader gets no distance limit.
		    if (fetchRadius > 0.0)
		    {
		    	r = new DistanceRange(0, fetchRadius);
		    }
		    
		    Message.print("OPCReader","Finding parallel view tiles in level "+level);
		    ArrayList<TileIndex> list = reader.getDirectoryReader(level).findTilesInView(fileCRS, view,
	    			r, null, mask, selectionType, regionType);
		    Message.print("OPCReader","Found "+list.size()+" parallel view tiles in level "+level);
	    	return list.toArray(new TileIndex[0]);
	    }
	    
	    // A single-level window cannot split by distance, so it needs a fetch radius; without one
	    // it warns and returns nothing instead of loading the whole level.
	    if (levelCount == 1)
	    {
	    	if (fetchRadius <= 0.0)
	    	{
				Message.printWarning("OPCReader","View fetch depth has not been set for non-MR pointcloud read");
				return new TileIndex[0];
	    	}
	    	
	    	DistanceRange r = new DistanceRange(0, fetchRadius);
	    	ArrayList<TileIndex> list = reader.getDirectoryReader(levelOffset).
	    			findTilesInView(fileCRS, view, r, null, mask, selectionType, regionType);
	    	return list.toArray(new TileIndex[0]);
	    }
	    
	    
	    // From here on the window has at least two levels, which is what makes levelOffset + 1
	    // valid inside the loop.
	    ViewProjection proj = view.getProjection();
	    ArrayList<TileIndex> fetch = null;
	    
    	// Tiles from every level go into one list; each level covers its own band of viewing
    	// distance.
    	ArrayList<TileIndex> total = new ArrayList<TileIndex>();
    	Message.print("OPCReader","Finding perspective view tiles in levels "+
    			levelOffset+".."+(levelOffset+levelCount)+
    			", fetch "+OPCFile.RENDER_MR_FETCH);

    	// Perspective
    	for (int i=0;i<levelCount; i++)
    	{
			DistanceRange r;

    	    // Top level
			int level = levelOffset+levelCount-1-i;
			// The window's first level is used nearest the viewer, from distance 0 up to where the
			// next level begins, so its range is derived from the pixel size of levelOffset + 1.
			if (level == levelOffset)
			{
				double pixelSizeLocal = reader.getGeometryReader(levelOffset+1).getPixelSize(fileCRS, view.getCRS());
				double distUnit = proj.getRaster().getDistanceForPixelSize(pixelSizeLocal); 
				double fetchDist = distUnit * OPCFile.RENDER_MR_FETCH;
				
				if (level==(levelOffset+levelCount-1))
				{
					fetchDist = 0;
				}

				r = new DistanceRange(0, fetchDist);
			}
    	    else
    	    {
    			// Each other level covers [d, 2d], where d is the viewing distance at which that
    			// level's pixel size appears, times OPCFile.RENDER_MR_FETCH. If d doubles per
    			// level the bands join up: with d = 10 for level 1, the first level takes [0, 10],
    			// level 1 takes [10, 20] and a level with d = 20 takes [20, 40].
    			double pixelSizeLocal = reader.getGeometryReader(level).getPixelSize(fileCRS, view.getCRS());
    			double distUnit = proj.getRaster().getDistanceForPixelSize(pixelSizeLocal); 
    			double minDist = distUnit * OPCFile.RENDER_MR_FETCH; 
    			double maxDist = minDist * 2;

    			// The window's last level gets a maximum of zero, which the fetch-radius step
    			// below treats as an open end and replaces with the radius.
    			if (level==(levelOffset+levelCount-1))
    			{
    				maxDist = 0;
    			}
    			r = new DistanceRange(minDist, maxDist);
    	    }
			
			// Trims bands to the fetch radius. With radius 15, a [20, 40] band is skipped and a
			// [10, 20] band becomes [10, 15].
			if (fetchRadius > 0.0)
			{
				if (r.getMin() >= fetchRadius)
				{
					// Resetting fetch makes the next, nearer level search without the result of
					// the skipped level.
					fetch = null;
					continue;
				}
				if (r.getMax() == 0 || r.getMax()>fetchRadius)
				{
					r = new DistanceRange(r.getMin(), fetchRadius);
				}
			}
	    	// The previous level's tiles are passed in, so each search after the first gets the
	    	// result of the level just processed (or null after a skip).
	    	fetch = reader.getDirectoryReader(level).findTilesInView(
	    			fileCRS, view, r, fetch, mask, selectionType, regionType);

	    	for (TileIndex ref:fetch)
	    	{
	    		total.add(ref);
	    	}
    	}

	    return total.toArray(new TileIndex[0]);
	}

	
	/**
	 * With readAllExtraAttributes every attribute reader is used; otherwise color and intensity
	 * come from their flags, then the extra names are added. Names the file lacks are dropped
	 * without error.
	 */
	private AttributeMask buildAttributeMask(ReadRequest request) throws Exception
	{
		ArrayList<AttributeReader> refs = new ArrayList<AttributeReader>();
		if (request.readAllExtraAttributes())
		{
			for (AttributeReader ref:reader.getAllAttributeReaders())
			{
				refs.add(ref);
			}
		}
		else
		{
	    	if (request.readColor())
	    	{
		    	AttributeReader ref = reader.getAttributeReader(StandardAttributes.COLOR.getName());
		    	if (ref != null)
		    	{
		    		refs.add(ref);
		    	}
	    	}
	    	if (request.readIntensity())
	    	{
	        	AttributeReader ref = reader.getAttributeReader(StandardAttributes.INTENSITY.getName());
		    	if (ref != null)
		    	{
		    		refs.add(ref);
		    	}
	    	}
	    	for (String name:request.getExtraAttributes())
	    	{
	    		// An extra name matching color or intensity, ignoring case, is skipped only when
	    		// the flag already added that attribute, so it is not read twice.
	    		if (request.readColor() &&
	    			Strings.equalsIgnoreCase(name, StandardAttributes.COLOR.getName()))
		    	{
	    			continue;
		    	}
	    		if (request.readIntensity() &&
		    		Strings.equalsIgnoreCase(name, StandardAttributes.INTENSITY.getName()))
		    	{
	    			continue;
		    	}
	    		AttributeReader ref = reader.getAttributeReader(name);
		    	if (ref != null)
		    	{
		    		refs.add(ref);
		    	}
	    	}
		}
		
		return new AttributeMask(refs);
	}
	
	@Override
	public final int getTilePointCount(TileIndex tile) throws Exception
	{
		return tile.getPointCount();
	}

	@Override
	public final void readTilePoints(TileIndex tile, ReadRequest request, PointCloudProcessor processor) 
      	throws Exception
	{
		int offset = 0;
		// Reads the whole tile, from point 0 up to the tile's own count.
		int count  = getTilePointCount(tile);
		readSomeTilePoints(tile, offset, count, request, processor);
	}

	@Override
	public final CloudPointList readTilePoints2(TileIndex tile, ReadRequest request, FileContents contents) 
      	throws Exception
	{
		int offset = 0;
		int count  = getTilePointCount(tile);
		return readSomeTilePoints2(tile, offset, count, request, contents);
	}
	
	@Override
	public final void readSomeTilePoints(TileIndex tile, int firstPoint, int pointCount, 
			ReadRequest request, PointCloudProcessor processor)
        throws Exception
	{
		AttributeMask attributeMask = buildAttributeMask(request);
	    // The mask reader here is requested with false, while every tile and block lookup in this
	    // class requests it with true.
	    int selectionType = OPCSelection.getSelectionType(selection);
	    int selectionOutside = OPCSelection.getOutsideType(selection);
	    ExternalAttributeReader maskReader = OPCSelection.maskReaderFor(selection, false);

	    AttributeValue value = new AttributeValue();
		// Sized to the number of attributes in the mask, so the buffer and the mask have to come
		// from the same request.
		TileReadBuffer buffer = new TileReadBuffer(attributeMask.attributes.length);
		
		// The tile's own level is passed unchanged, so tile indexes carry absolute file levels
		// rather than levels relative to the window.
		TileRecord.readTilePoints(reader, request, attributeMask, tile.getLevel(),
				tile, firstPoint, pointCount, buffer, processor, 
				selectionType, selectionOutside, maskReader, value);
	}
	
	@Override
	public final CloudPointList readSomeTilePoints2(TileIndex tile, int firstPoint, int pointCount, 
			ReadRequest request, FileContents contents)
        throws Exception
	{
		// Unlike readSomeTilePoints, this path applies no selection filtering and returns the
		// points as a list.
		AttributeMask attributeMask = buildAttributeMask(request);

		TileReadBuffer buffer = new TileReadBuffer(attributeMask.attributes.length);
		
		return TileRecord.readTilePointList(reader, request, attributeMask, tile.getLevel(),
				tile, firstPoint, pointCount, buffer, contents);
	}
	
	@Override
	public final CloudPoint[] getTilePoints(long[] pointIndexes, ReadRequest request) throws Exception
	{
		return new CloudPoint[0];
	}

	@Override
	public final String getFileCRS()
	{
		return reader.getRecord().getCrs();
	}
	
	@Override
	public final int getLevelCount() throws Exception
	{
		return levelCount;
	}

	@Override
	public final long getLevelPointCount(int level) throws Exception
	{
	    // With a selection mask, counts come from the mask's visible points instead of the
	    // directory record.
	    ExternalAttributeReader maskReader = OPCSelection.maskReaderFor(selection, true);
	    if (maskReader != null)
	    {
	    	return maskReader.getVisibleCount(this.levelOffset+level);
	    }
		DirectoryRecord directoryRecord = reader.getDirectoryReader(this.levelOffset+level).getDirectoryRecord();
		return directoryRecord.getPointCount();
	}
	
	@Override
	public final SpatialBounds getLevelPointBounds(int level) throws Exception
	{
	    // Same choice as getLevelPointCount: masked bounds when a selection is set, otherwise the
	    // geometry record's bounds.
	    ExternalAttributeReader maskReader = OPCSelection.maskReaderFor(selection, true);
	    if (maskReader != null)
	    {
	    	return maskReader.getBounds(this.levelOffset+level);
	    }
		return reader.getGeometryReader(this.levelOffset+level).getRecord().getBounds();
	}
	
	@Override
	public final Grid3D getLevelBlockGrid(int level) throws Exception
	{
		// getLevelTileGrid already applies the level offset
		Grid3D grid = getLevelTileGrid(level);
		FileRecord fileRecord = reader.getRecord();
		// Derives the block grid by scaling the tile grid by the file record's flags.
		Grid3D gridScaled = grid.scale(fileRecord.getFlags());
		return gridScaled;
	}
	
	@Override
	public final Grid3D getLevelTileGrid(int level) throws Exception
	{
		Grid3D grid = reader.getGeometryReader(this.levelOffset+level).getRecord().getGrid();
		return grid;
	}

	@Override
	public final BlockIndex[] getBlockIndexes(int level) throws Exception
	{
	    ExternalAttributeReader maskReader = OPCSelection.maskReaderFor(selection, true);
	    int selectionType = OPCSelection.getSelectionType(selection);
	    int selectionOutside = OPCSelection.getOutsideType(selection);
	    
		// Unlike getBlockTileIndexes, the level here is relative and the window offset is added.
		BlockIndex[] blocks = reader.getDirectoryReader(levelOffset+level).getBlocks();
		if (maskReader != null)
		{
			// Filtering happens only with a mask; otherwise all blocks of the level are returned.
			blocks = maskReader.filterBlocks(levelOffset+level, blocks, selectionType, selectionOutside);
		}
		return blocks;
	}
	
	@Override
	public final TileIndex[] getBlockTileIndexes(BlockIndex block) throws Exception
	{
	    ExternalAttributeReader maskReader = OPCSelection.maskReaderFor(selection, true);
	    int selectionType = OPCSelection.getSelectionType(selection);
	    int selectionOutside = OPCSelection.getOutsideType(selection);

	    // block.getLevel() is already absolute, so no offset is added.
	    TileIndex[] tiles = reader.getDirectoryReader(block.getLevel()).readTiles(block);
		if (maskReader != null)
		{
			tiles = maskReader.filterTileArray(block.getLevel(), tiles, selectionType, selectionOutside);
		}
		return tiles;
	}

	@Override
	public final BlockIndex[] getBlockIndexes2(int level, FileContents contents) throws Exception
	{
	    // Ignores the selection: blocks already held by the directory reader are returned, and
	    // only an empty array makes it read them from the given contents.
	    DirectoryReader directory = reader.getDirectoryReader(levelOffset+level);
	    
		BlockIndex[] blocks = directory.getBlocks();
		if (blocks.length>0)
		{
			return blocks;
		}
		
		blocks = directory.readBlocks(contents);
		return blocks;
	}
	
	@Override
    public final TileIndex[] getBlockTileIndexes2(BlockIndex block, FileContents contents) throws Exception
    {
	    TileIndex[] tiles = reader.getDirectoryReader(block.getLevel()).readTilesWithContents(block, contents);
		return tiles;
    }

	@Override
    public final void getBlockMinMaxAttributeValue(BlockIndex block, PointAttribute attribute, 
    		AttributeValue minValue, AttributeValue maxValue) throws Exception
	{

		// Both outputs are cleared before the lookup, and either may be null.
		if (minValue != null)
		{
			minValue.clear();
		}
		if (maxValue != null)
		{
			maxValue.clear();
		}

		AttributeReader ref = reader.getAttributeReader(attribute.getName());
		ref.getBlockValues(block.getLevel(), block.getIndex(), minValue, maxValue);
	}
	
	@Override
    public final void getTileMinMaxAttributeValue(TileIndex tile, PointAttribute attribute, 
    		AttributeValue minValue, AttributeValue maxValue) throws Exception
	{

		if (minValue != null)
		{
			minValue.clear();
		}
		if (maxValue != null)
		{
			maxValue.clear();
		}

		AttributeReader ref = reader.getAttributeReader(attribute.getName());
		ref.getTileValues(tile.getLevel(), tile.getIndex(), minValue, maxValue);
	}
	
    // 1. File clipping
	
	@Override
	public final PointCloudReaderMR clipToLevelRange(int firstLevel, int levelCount) throws Exception
	{
		Message.print("OPCReader", "Clipping pointcloud to level offset "+
			firstLevel+" count "+levelCount);
	    // firstLevel is relative to the current window. With offset 2 and 5 levels, clipping to
	    // (1, 2) gives offset 3 with 2 levels, while (4, 2) throws because 4 + 2 > 5.
	    if (firstLevel < 0)
	    {
	    	throw new RuntimeException("OPCReader : Invalid level offset "+firstLevel);
	    }
	    if (levelCount <= 0)
	    {
	    	throw new RuntimeException("OPCReader : Invalid level count "+levelCount);
	    }
	    if ((firstLevel+levelCount) > this.levelCount)
	    {
	    	throw new RuntimeException("OPCReader : Level range "+firstLevel+"+"+levelCount+
	    			" not possible in "+this.levelCount+" levels");
	    }

	    // The copy shares the FileReader and the selection; only the level window differs.
	    OPCReader        result = copyReader(this);
	    result.levelOffset = this.levelOffset + firstLevel;
	    result.levelCount  = levelCount;
	    return result;
	}
	
	@Override
	public final PointCloudReaderMR clipToSelection(PointCloudSelectionParameters selection) 
			throws Exception
	{
		Message.print("OPCReader", "Clipping pointcloud to selection "+selection);

		OPCReader result = copyReader(this);
		// The new selection replaces any earlier one on the copy and leaves this reader unchanged.
		result.selection = new OPCSelection(selection, reader);
		return result;
	}
	
	@Override
	public final PointCloudReaderMR clipToPixelSize(String fileCRS, String outCRS, double pixelSize)
			throws Exception
	{
		// The found level is absolute, so subtracting levelOffset turns it back into the relative
		// index clipToLevelRange expects, giving a one-level window.
		int level = findLevelForPixelSize(fileCRS, outCRS, pixelSize, levelOffset, levelCount);
		Message.print("OPCReader", "Found level "+level+" (of "+levelCount+") for pixel size "+
			pixelSize+" in crs "+outCRS);
		return clipToLevelRange(level-levelOffset, 1);
	}
	
    // 2. Dynamic attributes support

	@Override
	public final ArrayList<String> listDynamicAttributes()
	{
		return reader.getAttributeNames();
	}
	
	@Override
	public final PointCloudAttributeParameters getDynamicAttribute(String attributeName) throws Exception
	{
		return reader.getAttributeParameters(attributeName);
	}

	@Override
	public final void setDynamicAttribute(String attributeName, PointCloudAttributeParameters parameters) 
			throws Exception
	{
		reader.setAttributeParameters(attributeName, parameters);
	}

    // 3. Properties support

	@Override
	public final Object getProperty(String property) throws Exception
	{
		if (property == null)
		{
			return null;
		}
		// Matched ignoring case; any other name, or null, gives null.
		if (Strings.equalsIgnoreCase(property, "metricCellSize"))
		{
			return new Double(reader.getRecord().getScale());
		}
		return null;
	}

	public static AttributeFormula openAttributeFile(String opdPath) throws Exception
	{
		return new AttributeFormulaFile(opdPath);
	}
	
	public static AttributeFormula openSelectionFile(String opdPath) throws Exception
	{
		return new AttributeFormulaFile(opdPath);
	}
	
	public static void createAttributeFile(String opcPath, String opdPath, 
			PointAttribute attribute, AttributeFormula formula, ProgressMonitor monitor) throws Exception
	{
		// Checks the source file first so a missing OPC path fails before the writer is built.
		if (!FileSystem.exists(opcPath))
		{
			throw new IllegalArgumentException("OPCReader : OPC file '"+opcPath+"' not found");
		}
		ExternalAttributeWriter file = new ExternalAttributeWriter(opdPath, attribute, formula);
		OPCReader reader = new OPCReader(opcPath);
		// Opens its own reader just for the write and closes it when the write returns.
		file.createFile(reader, monitor);
		reader.close();
	}
	
	public static void createSelectionFile(String opcPath, String opdPath, PointAttribute attribute, 
			AttributeFormula formula, ProgressMonitor monitor) throws Exception
	{
		// Type 1 is the boolean attribute type
		if (attribute.getType() != PointAttributeType.TYPE_BOOLEAN)
		{
			throw new IllegalArgumentException("OPCReader : The attribute should be type boolean"+
					", not "+attribute);
		}
		// A selection attribute has to default to false.
		if (attribute.getDefaultValue().getBoolean())
		{
			throw new IllegalArgumentException("OPCReader : The attribute default should be false");
		}
		createAttributeFile(opcPath, opdPath, attribute, formula, monitor);
	}
	
	public static void deletePoints(String opcPath, String formulaString, ProgressMonitor monitor) 
			throws Exception
	{
		OPCReader reader = new OPCReader(opcPath);
		// The side file is found by swapping the OPC path's extension for "opd".
		ExternalAttributeWriter.mergeFiles(reader, FileSystem.replaceExtension(opcPath, "opd"), formulaString, monitor);
		reader.close();
	}
	
	public static boolean hasValidLicenseType(String opcPath)
			throws Exception
	{
		return FileReader.hasValidLicenseType(opcPath);
	}

	public static int getLicenseType(String opcPath) throws Exception
	{
		return FileReader.getLicenseType(opcPath);
	}

	
}
