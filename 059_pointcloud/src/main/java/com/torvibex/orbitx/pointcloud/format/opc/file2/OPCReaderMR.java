/*
 * Presents a full-resolution point cloud file and any lower-resolution level files as one
 * PointCloudReader. Level 0 is the full-resolution file; levels 1 and up come either from an opcmr
 * container or from numbered level files, and each reader is told its index. The tile records it
 * returns therefore carry their level. Box queries pick a level by comparing an estimated
 * per-level pixel size with the caller's screen pixel size, while view queries walk all levels in
 * distance bands. Point reads use the level stored on each record to pick the file again, and
 * attribute, count and bounds queries are answered from level 0.
 */
package com.torvibex.orbitx.pointcloud.format.opc.file2;

import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.DistanceRange;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProcessor;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class OPCReaderMR implements PointCloudReader
{
  private String filePath;
  
  /**
   * Index 0 is the full-resolution file; higher indices are the extra levels in the order they
   * were opened.
   */
  private OPCReader[] levels;
  
  public OPCReaderMR(String filePath) throws Exception
  {
    this.filePath = filePath;
    
    ArrayList<OPCReader> readerList = new ArrayList<>();
    
    // Read full-resolution file
    Message.print("OPCReaderMR", "Opening OPC (" + new File(filePath).length() + ")");
    readerList.add(new OPCReader(filePath));
    
    
    // When an opcmr file exists it supplies every extra level and the numbered level files are
    // ignored. Otherwise level files are probed from 1 upward and the search stops at the first
    // missing number, so a gap hides any later files.
    String mrPath = Files.replaceExtension(filePath, "opcmr");
    if (!new File(mrPath).exists())
    {
      // Read lower-resolution files
      int level = 1;
      while (true)
      {
        // Level part file
        String levelPath = MRMaker.levelFileName(filePath, level);
        if (!new File(levelPath).exists()) break;
        Message.print("OPCReaderMR", "Opening OPC MR file " + level + " (" + new File(levelPath).length() + ")");
        readerList.add(new OPCReader(levelPath));
        
        level++;
      }
    }
    else
    {
      OPCReader[] otherLevels = MRFile.openLevels(mrPath);
      for (OPCReader other : otherLevels)
      {
        readerList.add(other);
      }
    }
    
    // Assemble levels in sorted order
    levels = readerList.toArray(new OPCReader[0]);
    // Assign levels to tiles
    for (int i = 0; i < levels.length; i++) levels[i].setLevel(i);

    Message.print("OPCReaderMR", "Opened OPC MR file with " + (levels.length - 1) + " extra levels");
    
    // Read or write OTI
    if (OTIMaker.otiExists(this))
    {
      // OTIMaker is called with the fully assembled reader, so the levels must be set before this
      // step.
      OTIMaker.readOti(this);
    }
    else
    {
      OTIMaker.writeOti(this);
    }
  }

  /**
   * Builds a reader around readers that are already open, with no file probing and no OTI step;
   * used by getLevelReader.
   */
  private OPCReaderMR(String filePath, OPCReader[] levels)
  {
    this.filePath = filePath;
    this.levels = levels;
  }

  public final String getFileName()
  {
    return filePath;
  }
  
  public final int getLevelCount()
  {
    return levels.length;
  }
  
  public final OPCReader getLevel(int level)
  {
    return levels[level];
  }
  
  public final PointCloudReader getLevelReader(int level)
  {
    // The wrapper shares the same OPCReader instance, so closing either reader closes that level's
    // handle and ranges for both.
    return new OPCReaderMR(this.filePath, new OPCReader[] { levels[level] });
  }
  
  /**
   * Moves the grid origin and the point one cell away along all three axes from toCRS into
   * fromCRS. Their distance is treated as a cube diagonal, divided by sqrt(3) to get an edge
   * length and then by 64. Example: 10-unit cells with no CRS change give a diagonal of about
   * 17.32, an edge of 10 and a pixel size of 0.15625.
   */
  private static double getLevelPixelSize(OPCReader file, String toCRS, String fromCRS)
  {
    Grid3D grid = file.getHeader().getGrid();
    Coord3dDouble c1 = new Coord3dDouble(grid.getX0(), grid.getY0(), grid.getZ0());
    Coord3dDouble c2 = new Coord3dDouble(
        grid.getX0() + grid.getCellSizeX(),
        grid.getY0() + grid.getCellSizeY(),
        grid.getZ0() + grid.getCellSizeZ());
    
    c1 = CRSTransform.transformCoordinate(c1, toCRS, fromCRS);
    c2 = CRSTransform.transformCoordinate(c2, toCRS, fromCRS);
    
    double dist = CoordinateUtils.distance3D(c1, c2);
    double cellSize = dist / Math.sqrt(3.0);
    double pixelSize = cellSize / 64;
    
    return pixelSize;
  }
  
  /**
   * A zero or negative pixel size selects full resolution and a geographic query CRS selects the
   * last level. Otherwise levels are scanned from the last down to 1, returning the first whose
   * estimated pixel size is below the request, and level 0 is used if none is. Example: with pixel
   * sizes 0.5, 0.25 and 0.125 at levels 3, 2 and 1, a request of 0.3 skips level 3 and picks level
   * 2.
   */
  private int selectLevel(String toCRS, String fromCRS, double pixelSize)
  {
    if (pixelSize <= 0.0) return 0;
    
    if (CRS.getCRS(fromCRS).isGeoGraphic())
    {
      // Geographic CRS always uses the coarsest level
      return levels.length - 1;
    }
    
    for (int i = levels.length - 1; i > 0; i--)
    {
      double levelPixelSize = getLevelPixelSize(levels[i], toCRS, fromCRS);
      if (levelPixelSize < pixelSize)
      {
        return i;
      }
    }
    
    return 0;
  }
  
  @Override
  public final void close()
  {
    for (OPCReader level : levels) level.close();
  }

  @Override
  public final String getCRS()
  {
    return null;
  }
  
  @Override
  public final boolean supportsMultiResolution()
  {
    return true;
  }
  
  @Override
  public final boolean hasMultiResolution()
  {
    return (levels.length > 1);
  }
  
  @Override
  public final void makeMultiResolution(ProgressMonitor progress) throws Exception
  {
    MRMaker.make(filePath, true, progress);
  }

  @Override
  public final PointAttribute[] getPointAttributes() throws Exception
  {
    return new PointAttribute[0];
  }

  @Override
  public final AttributeValue getMinAttributeValue(PointAttribute attribute) throws Exception
  {
    return null;
  }

  @Override
  public final AttributeValue getMaxAttributeValue(PointAttribute attribute) throws Exception
  {
    return null;
  }

  @Override
  public final boolean hasPointData(String name) throws Exception
  {
    return levels[0].hasStandardAttribute(name);
  }

  @Override
  public final long getPointCount() throws Exception
  {
    return levels[0].getPointCount();
  }
  
  @Override
  public final SpatialBounds getPointBounds() throws Exception
  {
    return levels[0].getPointBounds();
  }
  
  @Override
  public final TileIndex[] getAllTileIndexes(boolean fullResolution) throws Exception
  {
    // Without full resolution the last level is used, which is level 0 itself when there are no
    // extra levels.
    int level = fullResolution ? 0 : levels.length - 1;
    
    // Get all tiles of the level
    return levels[level].getAllTileRecords();
  }

  @Override
  public final Iterator<TileIndex> getTileIndexIterator(boolean fullResolution) throws Exception
  {
    int level = fullResolution ? 0 : levels.length - 1;
    
    return new TileIterator(levels[level]);
  }
  
  @Override
  public final TileIndex[] getTileIndexesBox2D(
      String toCRS, String fromCRS,
      SpatialBounds bounds, double maxScreenPixelSize) throws Exception
  {
    // Select level
    int level = selectLevel(toCRS, fromCRS, maxScreenPixelSize);
    
    return levels[level].findTilesBox2D(toCRS, fromCRS, bounds);
  }

  @Override
  public final TileIndex[] getTileIndexesBox3D(
      String toCRS, String fromCRS,
      SpatialBounds bounds, double maxScreenPixelSize) throws Exception
  {
    // Select level
    int level = selectLevel(toCRS, fromCRS, maxScreenPixelSize);
    
    return levels[level].findTilesBox3D(toCRS, fromCRS, bounds);
  }

  @Override
  public final TileIndex[] getTileIndexesView3D(String toCRS, ViewDefinition view, DistanceRange pixelRange, Object[] priorTiles) throws Exception
  {
    // A single-level reader searches one band from 0 to the view's fetch radius, and returns
    // nothing if that radius is not positive. With several levels, each level from the last down
    // to 0 gets its own band. Level i starts at half the distance at which its pixel size shows on
    // screen and ends at twice that start. Level 0 runs from 0 to exactly level 1's start. Each
    // level's results become the prior tiles of the next finer level.
    double pixelRadius = view.getFetchRadius();
    
    // Collect
    ArrayList<TileIndex> allTiles = new ArrayList<>();
    
    // For single resolution, use max view distance
    if (levels.length == 1)
    {
      if (pixelRadius <= 0)
      {
        Message.printWarning("OPCReaderMR", "View fetch radius has not been set for non-MR pointcloud read");
        Thread.dumpStack();
        return new TileIndex[0];
      }
      
      DistanceRange range = new DistanceRange(0, pixelRadius);
      return levels[0].findTilesView3D(toCRS, view, range, null);
    }
    
    // For multi-resolution use binary levels
    TileIndexRecord[] priorTileList = null;
    ViewProjection projection = view.getProjection();
    
    // Read tiles starting from the coarsest level down
    for (int i = levels.length - 1; i >= 0; i--)
    {
      DistanceRange range;
      if (i == 0)
      {
        // For full resolution, use pixel size at next-lower level as range
        double packPixelSize = getLevelPixelSize(levels[1], toCRS, view.getCRS());
        double packRange = projection.getRaster().getDistanceForPixelSize(packPixelSize) * 0.5;
        
        // Prevent duplicate finding!
        if (i == levels.length - 1) packRange = 0;
        
        range = new DistanceRange(0, packRange);
      }
      else
      {
        // Interval includes pixel size at the lower level, but excludes the level above
        double pixelSize = getLevelPixelSize(levels[i], toCRS, view.getCRS());
        double minDistance = projection.getRaster().getDistanceForPixelSize(pixelSize) * 0.5;
        // The last level gets a maximum of 0; with a fetch radius set, the cut below treats that 0
        // as open-ended and replaces it with the radius.
        double maxDistance = minDistance * 2;
        
        // Prevent duplicate finding!
        if (i == levels.length - 1) maxDistance = 0;
        
        range = new DistanceRange(minDistance, maxDistance);
      }
      
      // Cut range by max view distance
      if (pixelRadius > 0)
      {
        // A band starting at or beyond the fetch radius is skipped and clears the prior tiles, so
        // the next finer level searches without them.
        if (range.getMin() >= pixelRadius)
        {
          priorTileList = null;
          continue;
        }
        else if (range.getMax() == 0 || range.getMax() > pixelRadius)
        {
          // A band running past the radius, or left open with max 0, is clipped to end at the
          // fetch radius.
          range = new DistanceRange(range.getMin(), pixelRadius);
        }
      }

      // Find tiles and collect
      TileIndexRecord[] levelTiles = levels[i].findTilesView3D(toCRS, view, range, priorTileList);
      priorTileList = levelTiles;
      for (TileIndexRecord tile : levelTiles)
      {
        allTiles.add(tile);
      }
    }
    
    return allTiles.toArray(new TileIndex[0]);
  }

  @Override
  public final int getTilePointCount(TileIndex tile) throws Exception
  {
    // The cast requires tiles returned by these readers; any other TileIndex fails here.
    TileIndexRecord tileRecord = (TileIndexRecord)tile;
    
    return tileRecord.getPointCount();
  }
  
  @Override
  public final void readTilePoints(TileIndex tile, ReadRequest request, PointCloudProcessor processor) throws Exception
  {
    // Reads the whole tile, from point 0 through the record's point count.
    readSomeTilePoints(tile, 0, getTilePointCount(tile), request, processor);
  }
  
  @Override
  public final void readSomeTilePoints(
      TileIndex tile, int firstPoint, int pointCount,
      ReadRequest request, PointCloudProcessor processor) throws Exception
  {
    TileIndexRecord tileRecord = (TileIndexRecord)tile;
    
    // Get level file
    int level = tileRecord.getLevel();
    // The level was stamped on the record when it was found. A reader wrapping a single level
    // reads every record from that level.
    OPCReader file = (levels.length == 1) ? levels[0] : levels[level];

    TileRecord.processPoints(file, request, tileRecord, firstPoint, pointCount, processor);
  }
  
  @Override
  public final CloudPoint[] getTilePoints(long[] indices, ReadRequest pointRequest) throws Exception
  {
    return new CloudPoint[0];
  }
  
  public static PointCloudReader open(String prjFilePath) throws Exception
  {
    // Treats the given path as the level 0 file, exactly like the public constructor.
    return new OPCReaderMR(prjFilePath);
  }
  
}
