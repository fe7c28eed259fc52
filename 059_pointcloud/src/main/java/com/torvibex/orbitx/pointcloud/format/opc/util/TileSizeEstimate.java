package com.torvibex.orbitx.pointcloud.format.opc.util;

import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.collection.IntegerMap;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.util.TreeMap;

/**
 * Estimates a tile size by putting points into tiles of 64x64x64 voxels. It counts the occupied
 * cells as the cell size doubles and picks the first level where the count drops sharply.
 */
public class TileSizeEstimate {

  private PointCloudProvider provider;
  private double scaleX;
  private double scaleY;
  private double scaleZ;

  public TileSizeEstimate(PointCloudProvider provider, double scaleX, double scaleY, double scaleZ) {
    this.provider = provider;
    this.scaleX = scaleX;
    this.scaleY = scaleY;
    this.scaleZ = scaleZ;
  }
  
  /**
   * A rough figure of 64 bytes per map entry plus each voxel array's capacity. It is only used for
   * the 480 MB threshold.
   */
  private static long estimateMemoryBytes(IntegerMap<IntegerMap<IntegerMap<TileVoxels>>> tileMap) {
    long total = 64;
    total += 64 * tileMap.size();
    for (IntegerMap<IntegerMap<TileVoxels>> xyvoxels : tileMap.getValues()) {
      total += 64 * xyvoxels.size();
      for (IntegerMap<TileVoxels> xvoxels : xyvoxels.getValues()) {
        total += 64 * xvoxels.size();
        for (TileVoxels voxels : xvoxels.getValues()) {
          total += 64 + voxels.getCapacity();
        }
      }
    }
    return total;
  }

  
  /**
   * Adds one count per level into levelCounts. Levels 0 to 6 decimate the voxels inside each tile
   * by 1 to 64, so level 6 equals the tile count. Later levels merge whole tiles 2, 4, 8... at a
   * time.
   */
  private static void accumulateLevelCounts(long pointCount, double rawTileSize, IntegerMap<IntegerMap<IntegerMap<TileVoxels>>> tileMap,
      long[] levelCounts) {
    // First level
    int level = 0;
    double tileSize;

    // Find the number of occupied voxels at each tile size
    tileSize = rawTileSize;
    int decimation = 1;
    // Levels counted by decimating the voxels inside each tile
    for (int levels = 0; levels <= 6; levels++) {
      // Count the voxels at this decimation
      long total = 0;
      for (IntegerMap<IntegerMap<TileVoxels>> slices : tileMap.getValues()) {
        for (IntegerMap<TileVoxels> voxelSets : slices.getValues()) {
          for (TileVoxels voxels : voxelSets.getValues()) {
            total += voxels.countVoxelsAtScale(decimation);
          }
        }
      }
      // Accumulate the new level
      if (level < 100) levelCounts[level] += total;
      // Print the level
      String percent = Numbers.doubleToString(100.0 * total / pointCount, 2);
      Message.print("TileSizeEstimate", "Level " + level + ", tileSize " + Numbers.doubleToString(tileSize, 3) + ": " +  total + " / " + percent + " %");
      decimation <<= 1;
      level++;
      tileSize *= 2;
    }

    // Combine into larger voxels
    decimation = 2;
    for (int combineLevel = 0; combineLevel < 100; combineLevel++) {
      // Merge the tiles into bigger tiles, keyed by their position at this level
      TreeMap<String, TileVoxels> voxelMap = new TreeMap<String, TileVoxels>();
      for (int z : tileMap.getKeys()) {
        IntegerMap<IntegerMap<TileVoxels>> slices = tileMap.get(z);
        for (int y : slices.getKeys()) {
          IntegerMap<TileVoxels> rows = slices.get(y);
          for (int x : rows.getKeys()) {
            TileVoxels voxels = rows.get(x);
            // Get the voxel coordinates at this level
            int xKey = (int)Math.floor(x * 1. / decimation);
            int yKey = (int)Math.floor(y * 1. / decimation);
            int zKey = (int)Math.floor(z * 1. / decimation); 
            // Get the new voxel key
            String voxelKey = xKey + ";" + yKey + ";" + zKey;
            // Mark this voxel of the bigger scale as occupied
            voxelMap.put(voxelKey, voxels);
          }
        }
      }
      // The number of distinct voxel keys at this level
      int voxelCount = voxelMap.size();
      
      // Accumulate the new level
      if (level < 100) levelCounts[level] += (long)voxelCount;
      String percent = Numbers.doubleToString(100.0 * voxelCount / pointCount, 2);
      Message.print("TileSizeEstimate", "Level " + level + ", tileSize " + Numbers.doubleToString(tileSize, 3) + ": " +  voxelCount + " / " + percent + " %");
      decimation <<= 1;
      level++;
      // Bigger tile size for next level
      tileSize *= 2;
      // Eight or fewer cells means at most one 2x2x2 block remains.
      if (voxelCount <= 8) {
        // At most 8 voxels left at this level
        break;
      }
    }
  }

  /**
   * Releases the voxel arrays and closes the nested maps before emptying the outer map.
   */
  private static void clearTileMap(IntegerMap<IntegerMap<IntegerMap<TileVoxels>>> tileMap) {
    for (IntegerMap<IntegerMap<TileVoxels>> slices : tileMap.getValues()) {
      for (IntegerMap<TileVoxels> voxelSets : slices.getValues()) {
        for (TileVoxels voxels : voxelSets.getValues()) {
          voxels.release();
        }
        voxelSets.close();
      }
      slices.close();
    }
    tileMap.clear();    
  }
  
  
  /**
   * Consumes every point from the provider. When the memory estimate exceeds 480 MB, the counts so
   * far are added into levelCounts and the map is cleared. A tile spanning such batches is counted
   * in each batch. Returns 0 if no level shows a drop above 10 percent.
   */
  public double estimateTileSize(double rawTileSize) throws Exception {

    int maxLevels = 100;

    // Count the total number of points
    long pointCount = 0;
    // Hold the point counts at each level up to a high number
    long[] levelCounts = new long[maxLevels];
    // Hold a set of points, we use the 3D tile position plus the voxel location as a key
    IntegerMap<IntegerMap<IntegerMap<TileVoxels>>> tileMap = new IntegerMap<IntegerMap<IntegerMap<TileVoxels>>>();
    // Points and tiles since the tile map was last cleared
    long currentPointCount = 0;
    int newTileCount = 0;
    int maxVoxelCount = 0;
    int intermediateCount = 0;

    Message.print("TileSizeEstimate", "Reading all points");
    boolean first = true;
    double minX = 0, minY = 0, minZ = 0;
    CloudPoint point;
    while ((point=provider.nextPoint()) != null) {
      // Count it
      pointCount++;
      currentPointCount++;
      if (pointCount % 1000000 == 0) {
        // Only look at the memory use every million points
        long estimatedUse = estimateMemoryBytes(tileMap) >> 20;
        Message.print("TileSizeEstimate", "Read " + pointCount / 1000000 + " million points, memory use is " + estimatedUse + " MB");
        if (estimatedUse > 480) {
          Message.print("TileSizeEstimate", "Memory threshold exceeded, clearing the tile map");
          intermediateCount++;
          Message.print("TileSizeEstimate", "Intermediate " + intermediateCount + " point counts are:");
          accumulateLevelCounts(currentPointCount, rawTileSize, tileMap, levelCounts);
          Message.print("TileSizeEstimate", "Tile count is " + newTileCount);
          Message.print("TileSizeEstimate", "Average tile point count is " + Numbers.doubleToString(1.*currentPointCount / newTileCount, 2));
          clearTileMap(tileMap);
          currentPointCount = 0;
          newTileCount = 0;
        }
      }
      // Use the first point as the origin
      if (first) {
        minX = point.getX();
        minY = point.getY();
        minZ = point.getZ();
        first = false;
      }
      double x = scaleX * (point.getX() - minX);
      double y = scaleY * (point.getY() - minY);
      double z = scaleZ * (point.getZ() - minZ);
      // Calculate the tile X, Y and Z coordinates
      int tileX = (int)Math.floor(x / rawTileSize);
      int tileY = (int)Math.floor(y / rawTileSize);
      int tileZ = (int)Math.floor(z / rawTileSize);
      // Get the slices for these Z coordinates
      IntegerMap<IntegerMap<TileVoxels>> voxelSets = tileMap.get(tileZ);
      if (voxelSets == null) {
        // First time this Z is encountered
        voxelSets = new IntegerMap<IntegerMap<TileVoxels>>();
        tileMap.set(tileZ, voxelSets);        
      }
      // Get the rows for this Y coordinate
      IntegerMap<TileVoxels> voxels = voxelSets.get(tileY);
      if (voxels == null) {
        // First time this Y is encountered
        voxels = new IntegerMap<TileVoxels>();
        voxelSets.set(tileY, voxels);        
      }
      // Get the voxels for this X coordinate
      TileVoxels tileVoxels = voxels.get(tileX);
      if (tileVoxels == null) {
        // First time this X is encountered
        tileVoxels = new TileVoxels();
        voxels.set(tileX, tileVoxels);
        newTileCount++;
      }
      // Find the voxel index
      int voxelX = (int)Math.floor((x - tileX * rawTileSize) / rawTileSize * 64);
      int voxelY = (int)Math.floor((y - tileY * rawTileSize) / rawTileSize * 64);
      int voxelZ = (int)Math.floor((z - tileZ * rawTileSize) / rawTileSize * 64);
      // Check it
      if (voxelX < 0 || voxelX > 63) {
        Message.print("TileSizeEstimate", "Invalid voxel X: " + voxelX);
        System.exit(0);
      }
      if (voxelY < 0 || voxelY > 63) {
        Message.print("TileSizeEstimate", "Invalid voxel Y: " + voxelY);
        System.exit(0);
      }
      if (voxelZ < 0 || voxelZ > 63) {
        Message.print("TileSizeEstimate", "Invalid voxel Z: " + voxelZ);
        System.exit(0);
      }
      // Add it
      tileVoxels.addVoxel(voxelX, voxelY, voxelZ);
      // How big is this one ?
      if (tileVoxels.getCount() > maxVoxelCount) {
        maxVoxelCount = tileVoxels.getCount();
      }
    }
    
    // Final intermediate level
    intermediateCount++;
    Message.print("TileSizeEstimate", "Intermediate " + intermediateCount + " (last) point counts are:");
    accumulateLevelCounts(currentPointCount, rawTileSize, tileMap, levelCounts);
    Message.print("TileSizeEstimate", "Tile count is " + newTileCount);
    Message.print("TileSizeEstimate", "Average tile point count is " + Numbers.doubleToString(1.*currentPointCount / newTileCount, 2));
    clearTileMap(tileMap);
    
    
    Message.print("TileSizeEstimate", "Processed all source points");
    Message.print("TileSizeEstimate", "Tile size is " + rawTileSize);
    Message.print("TileSizeEstimate", "Largest tile voxel count is " + maxVoxelCount);
    Message.print("TileSizeEstimate", "Read all " + pointCount + " points");

    Message.print("TileSizeEstimate", "The aggregated point counts are:");
    double tileSize = rawTileSize;
    long levelCount;
    double[] percents = new double[100];
    // Walk the levels from level 0
    int level = 0;
    // Stops at the first empty level; any later counts are ignored.
    while(level < 100 && (levelCount = levelCounts[level]) != 0) {
      double percent = 100.0 * levelCount / pointCount;
      percents[level] = percent;
      String percentString = Numbers.doubleToString(percent, 2);
      String tileSizeString = Numbers.doubleToString(tileSize, 3);
      Message.print("TileSizeEstimate", "Level " + level + ", tileSize " + tileSizeString + ", point count " + levelCount + " / " + percentString + " %");
      // Increase the tile size
      tileSize *= 2;
      level++;
    }
    int levels = level;
    Message.print("TileSizeEstimate", "Found " + levels + " levels");

    Message.print("TileSizeEstimate", "Find the first level with a 10 percent point count drop");
    int bestLevel = -1;
    double bestTileSize = 0;
    for (int i = 0; i < levels-1; i++) {
      double percentDiff = percents[i] - percents[i+1];
      Message.print("TileSizeEstimate", "Level " + i + " drop is " + Numbers.doubleToString(percentDiff, 2));
      if (percentDiff > 10) {
        bestLevel = i;
        // The tile size doubles per level. With rawTileSize 0.125, level 3 gives 1.0.
        bestTileSize = (1 << bestLevel) * rawTileSize;
        Message.print("TileSizeEstimate", "Found best level " + i + ", tile size " + bestTileSize);
        break;
      }
    }
    if (bestLevel < 0) {
      Message.print("TileSizeEstimate", "Failed to find the best level");
    }

    return bestTileSize;
    
  }
  
  /**
   * Expects a "file" argument, uses unit scales and starts from a raw tile size of 0.125.
   */
  public static void main(String[] args) {

    try {

      // Get the filename
      Arguments arguments = new Arguments(args);
      String filename;
      
      // Start up
      Start.init(args);

      // Open the point reader
      PointCloudProvider provider = StandardReaders.getProvider(filename = arguments.getValue("file"), ReadRequest.READ_GEOMETRY);
      
      // Read in the points
      TileSizeEstimate estimator = new TileSizeEstimate(provider, 1, 1, 1);
      estimator.estimateTileSize(0.125);
      
      // Done
      provider.close();

      // No error
      Start.exit(0);

    } catch (Exception exception) {
      // Error
      Message.printError("TileSizeEstimate", exception, "Error");
      Start.exit(1);
    }

  }

  
 }
