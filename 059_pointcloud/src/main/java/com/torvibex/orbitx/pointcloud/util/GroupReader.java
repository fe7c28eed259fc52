/*
 * Presents several point cloud readers as one reader. Totals such as point count and bounds are
 * summed or merged over the children. supportsMultiResolution and hasPointData succeed if any
 * child answers yes, and attribute queries go to the first child alone. Every tile index handed
 * out is wrapped in a ChildTileIndex that records the child it came from. The tile and point
 * methods later cast it back and forward the call to that child with the unwrapped index. Global
 * point indexes in getTilePoints are split into a child and a local index using the point counts
 * cached at construction.
 */
package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.DistanceRange;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProcessor;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.mutable.MLong;
import com.torvibex.tool.progress.ProgressMonitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class GroupReader
      implements PointCloudReader
{

  /**
   * Tile index that remembers the reader that produced it and that reader's own index; the
   * inherited level, index, grid index, point index and point count are copied from the child
   * index, so callers see the same values.
   */
  private static class ChildTileIndex
        extends TileIndex
  {

    /**
     * Compared by identity in tilesOfReader to pick out the tiles that belong to one child.
     */
    private PointCloudReader reader;
    /**
     * The child's own index, passed back unchanged whenever a call is forwarded to reader.
     */
    private TileIndex tileIndex;

    private ChildTileIndex(PointCloudReader reader, TileIndex tileIndex)
    {
      super(tileIndex.getLevel(), tileIndex.getIndex(), tileIndex.getGridIndex(),
            tileIndex.getPointIndex(), tileIndex.getPointCount());
      this.reader = reader;
      this.tileIndex = tileIndex;
    }

  }

  /******************************************************************************************************************
   *
   * INSTANCE
   *
   ******************************************************************************************************************/

  private PointCloudReader[] readers;
  /**
   * Point count of each child, read once in the constructor and used by findReaderIndex;
   * getPointCount asks the children again each time instead.
   */
  private long[] pointCounts;

  /**
   * Keeps the given array as is and asks every child for its point count, so a child that throws
   * here makes construction fail.
   */
  public GroupReader(PointCloudReader[] readers)
        throws Exception
  {
    this.readers = readers;
    pointCounts = new long[readers.length];
    for (int i = 0; i < readers.length; i++)
      pointCounts[i] = this.readers[i].getPointCount();
  }

  /**
   * Builds the children from file paths through StandardReaders, then runs the array constructor.
   */
  public GroupReader(String[] paths)
        throws Exception
  {
    this(StandardReaders.getReaders(paths));
  }

  /**
   * Returns the internal array itself, so changes to it alter this group.
   */
  public final PointCloudReader[] getReaders()
  {
    return readers;
  }

  /* --------------------------------------------------------------------------------------------------------------
   *
   * GENERAL
   *
   * --------------------------------------------------------------------------------------------------------------*/

  @Override
  public final void close()
  {
    for (PointCloudReader reader: readers)
      reader.close();
  }

  @Override
  public final String getCRS()
  {
    // Returns the first non-null CRS in array order; the CRSs of later children are not compared
    // with it.
    for (PointCloudReader reader: readers)
      if (reader.getCRS() != null)
        return reader.getCRS();
    return null;
  }

  /* --------------------------------------------------------------------------------------------------------------
   *
   * GRID MANAGEMENT
   *
   * --------------------------------------------------------------------------------------------------------------*/

  @Override
  public final boolean supportsMultiResolution()
  {
    // True as soon as one child supports multiple resolutions.
    for (PointCloudReader reader: readers)
      if (reader.supportsMultiResolution())
        return true;
    return false;
  }

  @Override
  public final boolean hasMultiResolution()
  {
    // With no supporting child the answer is false; otherwise every supporting child must already
    // have its resolutions, and children without support are ignored. Example: children (supports,
    // has) of (yes, yes) and (no, -) give true, and adding (yes, no) gives false.
    if (!supportsMultiResolution())
      return false;
    for (PointCloudReader reader: readers)
      if (reader.supportsMultiResolution() && !reader.hasMultiResolution())
        return false;
    return true;
  }

  @Override
  public final void makeMultiResolution(ProgressMonitor pm)
        throws Exception
  {
    // Builds resolutions only for supporting children that lack them, passing the same monitor to
    // each.
    for (PointCloudReader reader: readers)
      if ((reader.supportsMultiResolution() && !reader.hasMultiResolution()))
        reader.makeMultiResolution(pm);
  }

  /* --------------------------------------------------------------------------------------------------------------
   *
   * POINT DATA
   *
   * --------------------------------------------------------------------------------------------------------------*/

  @Override
  public final PointAttribute[] getPointAttributes()
        throws Exception
  {
    // An empty group has no attributes; otherwise the first child's list stands for all children.
    if (readers.length == 0)
      return null;
    else
      return readers[0].getPointAttributes(); // Assume that each reader has same capabilities
  }

  @Override
  public final AttributeValue getMinAttributeValue(PointAttribute attribute)
        throws Exception
  {
    // Indexes readers[0] directly, so this needs at least one child.
    return readers[0].getMinAttributeValue(attribute); // Assume that each reader has same capabilities
  }

  @Override
  public final AttributeValue getMaxAttributeValue(PointAttribute attribute)
        throws Exception
  {
    return readers[0].getMaxAttributeValue(attribute); // Assume that each reader has same capabilities
  }

  @Override
  public final boolean hasPointData(String name)
        throws Exception
  {
    for (PointCloudReader reader: readers)
      if (reader.hasPointData(name))
        return true;
    return false;
  }

  @Override
  public final long getPointCount()
        throws Exception
  {
    // Asks every child afresh rather than summing the cached pointCounts.
    long pc = 0L;
    for (int i = 0; i < readers.length; i++)
      pc += readers[i].getPointCount();
    return pc;
  }

  @Override
  public final SpatialBounds getPointBounds()
        throws Exception
  {
    // Starts from a new SpatialBounds and adds each child's bounds into it.
    SpatialBounds bounds = new SpatialBounds();
    for (int i = 0; i < readers.length; i++)
      bounds.add(readers[i].getPointBounds());
    return bounds;
  }

  /* --------------------------------------------------------------------------------------------------------------
   *
   * TILE INDEX
   *
   * --------------------------------------------------------------------------------------------------------------*/

  @Override
  public final TileIndex[] getAllTileIndexes(boolean lowestLevel)
        throws Exception
  {
    // Collects each child's indexes in reader order and wraps each one so the point methods can
    // route it back; the result is one flat array with no marker between children.
    ArrayList<TileIndex> tileIndexes = new ArrayList<>();

    for (int i = 0; i < readers.length; i++)
    {
      PointCloudReader reader = readers[i];
      TileIndex[] indexes = reader.getAllTileIndexes(lowestLevel);
      for (TileIndex tileIndex: indexes)
      {
        tileIndexes.add(new ChildTileIndex(reader, tileIndex));
      }
    }

    return tileIndexes.toArray(new TileIndex[0]);
  }

  @Override
  public final Iterator<TileIndex> getTileIndexIterator(boolean lowestLevel)
        throws Exception
  {
    // Walks the children lazily, asking each for its iterator only when the previous one is used
    // up.
    return new GroupTileIterator(lowestLevel);
  }

  /**
   * Chains the child tile iterators and wraps each tile in a ChildTileIndex; index is the position
   * of the child whose iterator is current.
   */
  class GroupTileIterator
        implements Iterator<TileIndex>
  {

    private int index;
    private Iterator<TileIndex> current;
    private GroupReader owner = GroupReader.this;
    private boolean lowestLevel;

    GroupTileIterator(boolean lowestLevel)
          throws Exception
    {
      index = 0;
      this.lowestLevel = lowestLevel;
      // With no children current stays null, and hasNext and next never touch it because their
      // loops check index first.
      current = index < owner.readers.length ? owner.readers[index].getTileIndexIterator(lowestLevel) : null;
    }

    @Override
    public boolean hasNext()
    {
      // Skips children whose iterators are empty by moving to the next child's iterator; once
      // index passes the last child, current is null and the loop ends with false.
      while (index < owner.readers.length)
      {
        if (current.hasNext())
          return true;
        else
        {
          index++;
          // Iterator methods cannot throw checked exceptions, so a failure from a child is
          // rethrown unchecked.
          try { current = index < owner.readers.length ? owner.readers[index].getTileIndexIterator(lowestLevel) : null; }
          catch (Exception ex) { throw new RuntimeException("GroupReader : Error while getting tile iterator", ex); }
        }
      }
      return false;
    }

    @Override
    public TileIndex next()
    {
      while (true)
      {
        // Advances the same way as hasNext, so next works without a prior hasNext call and throws
        // NoSuchElementException once every child is used up.
        if (index >= owner.readers.length)
          throw new NoSuchElementException();
        // The reader is taken at index before it can move, so the wrapper names the child the tile
        // came from.
        if (current.hasNext())
          return new ChildTileIndex(owner.readers[index], current.next());
        else
        {
          index++;
          try { current = index < owner.readers.length ? owner.readers[index].getTileIndexIterator(lowestLevel) : null; }
          catch (Exception ex) { throw new RuntimeException("GroupReader : Error while getting tile iterator", ex); }
        }
      }
    }

    @Override
    public void remove()
    {
      // Tiles cannot be removed through the group.
      throw new RuntimeException("GroupReader : This iterator cannot be modified");
    }

  }


  /**
   * Same merging as getAllTileIndexes, with the box query passed unchanged to each child.
   */
  @Override
  public final TileIndex[] getTileIndexesBox2D(String xAttributeName, String yAttributeName, SpatialBounds cellsInRange,
                                               double progression)
        throws Exception
  {
    ArrayList<TileIndex> tileIndexes = new ArrayList<>();

    for (int i = 0; i < readers.length; i++)
    {
      PointCloudReader reader = readers[i];
      TileIndex[] indexes = reader.getTileIndexesBox2D(xAttributeName, yAttributeName, cellsInRange, progression);
      for (TileIndex tileIndex: indexes)
      {
        tileIndexes.add(new ChildTileIndex(reader, tileIndex));
      }
    }

    return tileIndexes.toArray(new TileIndex[0]);
  }

  @Override
  public final TileIndex[] getTileIndexesBox3D(String xAttributeName, String yAttributeName, SpatialBounds cellsInRange,
                                               double progression)
        throws Exception
  {
    ArrayList<TileIndex> tileIndexes = new ArrayList<>();

    for (int i = 0; i < readers.length; i++)
    {
      PointCloudReader reader = readers[i];
      TileIndex[] indexes = reader.getTileIndexesBox3D(xAttributeName, yAttributeName, cellsInRange, progression);
      for (TileIndex tileIndex: indexes)
      {
        tileIndexes.add(new ChildTileIndex(reader, tileIndex));
      }
    }

    return tileIndexes.toArray(new TileIndex[0]);
  }

  /**
   * Picks out the tiles in a mixed parent list that came from one child and unwraps them to that
   * child's own indexes; null stays null. Each element must be a ChildTileIndex produced by this
   * class, or the cast fails.
   */
  private static Object[] tilesOfReader(Object[] tiles, PointCloudReader reader)
  {
    if (tiles == null)
      return null;
    ArrayList<Object> childTiles = new ArrayList<>();
    for (int i = 0; i < tiles.length; i++)
    {
      ChildTileIndex cti = (ChildTileIndex)tiles[i];
      if (cti.reader == reader)
        childTiles.add(cti.tileIndex);
    }
    // The array is a TileIndex[] returned as Object[]; an empty one means the parent list held
    // none of this child's tiles.
    return childTiles.toArray(new TileIndex[0]);
  }

  @Override
  public final TileIndex[] getTileIndexesView3D(String xAttributeName, ViewDefinition viewDef, DistanceRange range,
                                                Object[] parentTiles)
        throws Exception
  {
    ArrayList<TileIndex> tileIndexes = new ArrayList<>();

    for (int i = 0; i < readers.length; i++)
    {
      PointCloudReader reader = readers[i];
      // Each child gets only its own parent tiles, so children never see each other's indexes.
      TileIndex[] indexes = reader.getTileIndexesView3D(xAttributeName, viewDef, range, tilesOfReader(parentTiles,
                                                                                                      reader));
      for (TileIndex tileIndex: indexes)
      {
        tileIndexes.add(new ChildTileIndex(reader, tileIndex));
      }
    }

    return tileIndexes.toArray(new TileIndex[0]);
  }

  /* --------------------------------------------------------------------------------------------------------------
   *
   * POINTS
   *
   * --------------------------------------------------------------------------------------------------------------*/

  @Override
  public final int getTilePointCount(TileIndex index)
        throws Exception
  {
    // The index must be one this group handed out; the cast recovers the child and its own index.
    ChildTileIndex cti = (ChildTileIndex)index;
    return cti.reader.getTilePointCount(cti.tileIndex);
  }

  @Override
  public final void readTilePoints(TileIndex index, ReadRequest readRequest, PointCloudProcessor processor)
        throws Exception
  {
    ChildTileIndex cti = (ChildTileIndex)index;
    cti.reader.readTilePoints(cti.tileIndex, readRequest, processor);
  }

  @Override
  public final void readSomeTilePoints(TileIndex index, int skipCount, int readCount, ReadRequest readRequest,
                                       PointCloudProcessor processor)
        throws Exception
  {
    ChildTileIndex cti = (ChildTileIndex)index;
    // Skip and read counts are passed unchanged and stay relative to the child's tile.
    cti.reader.readSomeTilePoints(cti.tileIndex, skipCount, readCount, readRequest, processor);
  }

  /**
   * Turns a global point index into a child position and leaves the index local to that child in
   * indexInReader. Example: with pointCounts {100, 50} and index 120, 120 is not below 100, so it
   * becomes 20 and ci becomes 1; 20 is below 50, so the result is child 1 with local index 20.
   */
  private int findReaderIndex(MLong indexInReader)
  {
    int ci = 0; // the index of the next child reader
    while (indexInReader.get() >= pointCounts[ci]) // the point is after the current child reader
    {
      indexInReader.set(indexInReader.get() - pointCounts[ci]);
      ci++; // go to next child
    }
    return ci;
  }

  @Override
  public final CloudPoint[] getTilePoints(long[] pointIndexes, ReadRequest readRequest)
        throws Exception
  {
    // One output slot per requested index, in the same order.
    CloudPoint[] points = new CloudPoint[pointIndexes.length];
    for (int i = 0; i < points.length; i++)
    {
      // A fresh holder for each index, because findReaderIndex rewrites its value.
      MLong indexInReader = new MLong(pointIndexes[i]);
      int ci = findReaderIndex(indexInReader);
      // Reads one point per call from its child, so indexes in the same child are not batched.
      CloudPoint[] pt = readers[ci].getTilePoints(new long[] {indexInReader.get()}, readRequest);
      // If the child returns anything but exactly one point, the slot stays null.
      if (pt.length == 1)
        points[i] = pt[0];
    }
    return points;
  }

}
