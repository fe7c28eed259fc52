/*
 * Reads one level of a tiled point cloud file. The constructor opens the file and reads a header.
 * Only when a header is found does it read a footer and build a tile directory sized from the
 * footer's point and level counts, and it then closes the file again. Later reads reopen the file
 * on demand through getInput, and close releases both the handle and the directory's cached
 * ranges. The find methods turn a query box or view into this file's tile records and stamp each
 * one with the level given to setLevel, so setLevel must be called before querying.
 */
package com.torvibex.orbitx.pointcloud.format.opc.file2;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.pointcloud.model.DistanceRange;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.GridBounds3D;
import com.torvibex.orbitx.pointcloud.model.GridPoint3D;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.tool.itemio.RandomAccessFileInput;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.task.TaskManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

final class OPCReader
{
  /** Level of this file, 0 for full resolution, >0 for MR levels. **/
  private int level;
  
  private String filePath;
  
  /**
   * Byte offset where this level's data starts inside the file at filePath; 0 when the file stands
   * alone, as the one-argument constructor sets it.
   */
  private long startOffset;
  
  /**
   * Length of this level's data in bytes; for a standalone file this is the whole file length.
   */
  private long fileSize;
  
  /**
   * Open handle, or null while closed; the constructor leaves it null and getInput reopens it when
   * it is next needed.
   */
  private RandomAccessFileInput input;
  
  /**
   * Monitor object handed out by getLock; nothing in this class synchronizes on it itself.
   */
  private Object lock = new Object();
  
  private HeaderRecord header;
  
  private FooterRecord footer;
  
  private TileDirectory tileDirectory;

  OPCReader(String filePath) throws Exception
  {
    this(filePath, 0, new File(filePath).length());
  }
  
  OPCReader(String filePath, long startOffset, long fileSize) throws Exception
  {
    this.filePath = filePath;
    this.startOffset = startOffset;
    this.fileSize = fileSize;
    
    Message.print("OPCReader", "Opening OPC v2 file '" + filePath + "'");
    
    input = new RandomAccessFileInput(filePath);
    input.open();
    
    // Header and footer are read back through this reader, so the handle must already be open
    // before these calls.
    header = HeaderRecord.read(this);
    if (header != null)
    {
      footer = FooterRecord.read(this);
      tileDirectory = new TileDirectory(footer.getPointCount(), footer.getLevelCount());
    }
    
    // The handle is closed once the records are read; any read after construction goes through
    // getInput, which reopens it.
    input.close();
    input = null;
  }
  
  final boolean isInvalid()
  {
    // A null header from HeaderRecord.read marks the reader invalid; footer and tileDirectory then
    // stay null, so the other getters must not be used.
    if (header == null) return true;
    
    return false;
  }
  
  final void close()
  {
    if (input != null)
    {
      try
      {
        input.close();
      }
      catch (Exception ex)
      {
        Message.printError("OPCReader", ex, "Error while closing file");
      }
    }
    
    input = null;
    
    // Cached directory ranges are released even when no handle was open.
    if (tileDirectory != null) tileDirectory.releaseRanges();
  }

  final Object getLock()
  {
    return lock;
  }
  
  /**
   * Reopens the file on the first call after construction or close; later calls return that same
   * handle until close runs.
   */
  final RandomAccessFileInput getInput() throws Exception
  {
    if (input == null)
    {
      input = new RandomAccessFileInput(filePath);
      input.open();
    }
    
    return input;
  }

  final void setLevel(int level)
  {
    this.level = level;
  }
  
  final long getStartOffset()
  {
    return startOffset;
  }

  final long getFileSize()
  {
    return fileSize;
  }

  final HeaderRecord getHeader()
  {
    return header;
  }
  
  final FooterRecord getFooter()
  {
    return footer;
  }
  
  final TileDirectory getTileDirectory()
  {
    return tileDirectory;
  }
  
  /**
   * Names are matched case-insensitively against the standard attribute names, and each test
   * checks a flag of the header's point format; any other name gives false.
   */
  final boolean hasStandardAttribute(String name) throws Exception
  {
    if (name.equalsIgnoreCase(StandardAttributes.COLOR.getName()))
    {
      return PointRecord.hasFlag4(header.getPointFormat());
    }
    else if (name.equalsIgnoreCase(StandardAttributes.INTENSITY.getName()))
    {
      return PointRecord.hasFlag2(header.getPointFormat());
    }
    else if (name.equalsIgnoreCase(StandardAttributes.WEIGHT.getName()))
    {
      return PointRecord.hasFlag4(header.getPointFormat());
    }
    
    return false;
  }
  
  final long getPointCount() throws Exception
  {
    return footer.getIndexOffset();
  }
  
  final SpatialBounds getPointBounds() throws Exception
  {
    return footer.getBounds();
  }

  /**
   * Sets the level on every record in place and returns the same array, so callers can wrap a
   * result in one call.
   */
  private TileIndexRecord[] setRecordLevels(TileIndexRecord[] records)
  {
    for (TileIndexRecord tile : records)
    {
      tile.setLevel(level);
    }
    
    return records;
  }
  
  final TileIndexRecord[] getAllTileRecords() throws Exception
  {
    return setRecordLevels(tileDirectory.readRecords(this));
  }
  
  /**
   * Returns an empty array when the query CRS is not projected, the bounds are invalid, or the
   * transformed box misses the footer bounds in XY. If the box, grown by 10%, covers the whole
   * cloud, every tile is returned without any grid lookup. Otherwise the box corners become tile
   * column and row indices, and each directory range adds the tiles inside that index rectangle.
   */
  final TileIndexRecord[] findTilesBox2D(
      String toCRS, String fromCRS,
      SpatialBounds bounds) throws Exception
  {
    // Projected CRS required
    if (!CRS.getCRS(fromCRS).isProjected()) return new TileIndexRecord[0];
    
    // Bounds required
    if (!bounds.isValid()) return new TileIndexRecord[0];
    
    // Get bounds in point cloud CRS
    bounds = bounds.copy();
    // Works on a copy so that the caller's bounds are not moved into the point cloud CRS.
    bounds.transformCRS(fromCRS, toCRS);
    
    // Find overlapping tiles
    SpatialBounds pointBounds = footer.getBounds();
    
    // No overlap?
    if (!bounds.hasOverlap2D(pointBounds))
    {
      return new TileIndexRecord[0];
    }
    // Return all if contained
    SpatialBounds extendedBounds = bounds.copy();
    // Growing the box by a fraction of 0.1 lets a query slightly smaller than the cloud still take
    // the return-everything path.
    extendedBounds.extendFraction(0.1, false);
    if (extendedBounds.containsBox2D(pointBounds))
    {
      return getAllTileRecords();
    }
    
    // Collect intermediate tiles
    Grid3D grid = header.getGrid();
    int minIndexX = grid.getTileIndexX(bounds.getMinX());
    int minIndexY = grid.getTileIndexY(bounds.getMinY());
    int maxIndexX = grid.getTileIndexX(bounds.getMaxX());
    int maxIndexY = grid.getTileIndexY(bounds.getMaxY());
    
    // The 2D index rectangle is built with Z index 0 at both corners.
    GridBounds3D gridBounds = GridBounds3D.create(minIndexX, minIndexY, 0);
    gridBounds.add(maxIndexX, maxIndexY, 0);
    
    ArrayList<TileIndexRecord> tiles = new ArrayList<>(100);
    TileIndexRange[] ranges = tileDirectory.getRanges(this);
    
    for (TileIndexRange range : ranges)
    {
      range.readInBounds2D(this, gridBounds, tiles);
    }
    
    return setRecordLevels(tiles.toArray(new TileIndexRecord[0]));
  }

  /**
   * Same checks as the 2D search, but both the overlap and containment tests include Z, and the
   * full XYZ tile index box is passed to the directory query.
   */
  final TileIndexRecord[] findTilesBox3D(
      String toCRS, String fromCRS,
      SpatialBounds bounds) throws Exception
  {
    // Projected CRS required
    if (!CRS.getCRS(fromCRS).isProjected()) return new TileIndexRecord[0];
    
    // Bounds required
    if (!bounds.isValid()) return new TileIndexRecord[0];
    
    // Get bounds in point cloud CRS
    bounds = bounds.copy();
    bounds.transformCRS(fromCRS, toCRS);
    
    // Find overlapping tiles
    SpatialBounds pointBounds = footer.getBounds();
    
    // No overlap?
    if (!bounds.hasOverlap3D(pointBounds))
    {
      return new TileIndexRecord[0];
    }
    // Return all if contained
    SpatialBounds extendedBounds = bounds.copy();
    extendedBounds.extendFraction(0.1, false);
    if (extendedBounds.containsBox3D(pointBounds))
    {
      return getAllTileRecords();
    }

    Grid3D grid = header.getGrid();
    int minIndexX = grid.getTileIndexX(bounds.getMinX());
    int minIndexY = grid.getTileIndexY(bounds.getMinY());
    int minIndexZ = grid.getTileIndexZ(bounds.getMinZ());
    int maxIndexX = grid.getTileIndexX(bounds.getMaxX());
    int maxIndexY = grid.getTileIndexY(bounds.getMaxY());
    int maxIndexZ = grid.getTileIndexZ(bounds.getMaxZ());
    
    List<TileIndexRecord> tiles = tileDirectory.queryRecords(this,
        minIndexX, maxIndexX,
        minIndexY, maxIndexY,
        minIndexZ, maxIndexZ);
    
    return setRecordLevels(tiles.toArray(new TileIndexRecord[0]));
  }

  /**
   * Builds one TileClipper per tile block of the directory. Each clipper shares the transform from
   * the cloud CRS to the projection CRS, the distance range, the output list and the set of prior
   * tile grid indices, and TaskManager runs them all. When more than one tile is found, the
   * results are sorted by grid distance from the tile that holds the view origin.
   */
  final TileIndexRecord[] findTilesView3D(
      String pcCRS, ViewDefinition view,
      DistanceRange distanceRange, TileIndexRecord[] priorTiles) throws Exception
  {
    // Projected CRS required
    if (!CRS.getCRS(view.getCRS()).isProjected()) return new TileIndexRecord[0];
    
    // Point cloud CRS required
    if (pcCRS == null) return new TileIndexRecord[0];
    
    // Collect indexes of prior tiles
    TreeSet<GridPoint3D> priorTileIndices = new TreeSet<>();
    // A null priorTiles leaves the set empty, so no tile counts as already found.
    if (priorTiles != null)
    {
      for (TileIndexRecord priorTile : priorTiles)
      {
        priorTileIndices.add(priorTile.getGridIndex());
      }
    }
    
    ViewProjection projection = view.getProjection();
    CRSTransform transform = new CRSTransform(pcCRS, projection.getCRS());
  
    // Check each level tile against view
    ArrayList<TileIndexRecord> tiles = new ArrayList<>();
    
    Collection<TileBlock> blocks = tileDirectory.getBlocks(this).values();
    ArrayList<TileClipper> clippers = new ArrayList<>(blocks.size());
    
    for (TileBlock block : blocks)
    {
      clippers.add(new TileClipper(transform, this, block, projection, distanceRange, tiles, priorTileIndices));
    }
    
    // Clip in parallel
    TaskManager.run("PointCloud 3D view tile finder", clippers);
    
    // Sort multiple tiles relative to the origin tile
    if (tiles.size() > 1)
    {
      Coord3dDouble originView = projection.getOrigin().getCoordinate();
      Coord3dDouble originPC = CRSTransform.transformCoordinate(originView, projection.getCRS(), pcCRS);
      
      // The origin is moved from the projection CRS into the cloud CRS before its tile index is
      // taken, because the grid is defined in the cloud CRS.
      GridPoint3D originIndex = header.getGrid().getTileIndex(originPC);
      TileIndexRecord.sortByDistance(tiles, originIndex);
    }
    
    return setRecordLevels(tiles.toArray(new TileIndexRecord[0]));
  }

}
