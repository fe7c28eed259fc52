package com.torvibex.plugin.tms.service;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.image.tile.TileData;
import com.torvibex.tool.image.tile.TiledImage;
import com.torvibex.tool.image.tile.TiledImageFactory;
import com.torvibex.tool.image.tile.TiledImageSet;
import com.torvibex.tool.message.Message;

import java.awt.Rectangle;

import org.w3c.dom.Document;

/**
 * Holds levels topLevel..bottomLevel of one tile map. Both arrays are indexed by level - topLevel,
 * and each level's image file is opened on first use.
 */
final class TileMap {

  // The name of the tile map
  private String mapName;

  // The file of the tile map
  private String mapFile;

  // The top level
  private int topLevel;

  // The bottom level
  private int bottomLevel;

  // The level image set
  private TiledImageSet[] levelImageSets;

  // The set of tile extents
  private Rectangle[] tileExtents;

  // Open a tile map from the map file. This reads a file that contains the top
  // and bottom levels of the tile map, as well as the tile extents for each
  // level.
  TileMap(String mapName,String mapFile) throws Exception
  {
    // Save the member variables
    this.mapName = mapName;
    this.mapFile = mapFile;

    // Open the map properties file
    Message.print("TileMap","Opening tile map '" + mapFile + "'");

    // Read the data key
    DataKey dataKey = DataKeyStore.readFile2(mapFile);
    dataKey.print();

    // Read the top level
    topLevel = Integer.parseInt(dataKey.getChild("TopLevel").getValue());

    // Read the bottom level
    bottomLevel = Integer.parseInt(dataKey.getChild("BottomLevel").getValue());

    // Print the levels
    Message.print("TileMap","The top level is " + topLevel);
    Message.print("TileMap","The bottom level is " + bottomLevel);

    // Get the level count
    int levelCount = bottomLevel - topLevel + 1;
    // Top 3 and bottom 5 give 3 levels. A bottom below the top makes the count zero or negative.
    // Zero leaves every request out of range, and a negative count fails the array allocation.
    Message.print("TileMap","The level count is " + levelCount);

    // Allocate the array of level image sets
    levelImageSets = new TiledImageSet[levelCount];

    // Allocate the array of tile extents
    tileExtents = new Rectangle[levelCount];

    // Read the extents at each level
    for(int i = 0; i < levelCount; i++)
    {
      // Get the level parameters
      int level = topLevel + i;

      // Read the level parameters
      DataKey levelDataKey = dataKey.getChild("Level" + level);

      // Each level is read from the key "Level" plus its number, e.g. "Level4". A non-numeric
      // value throws NumberFormatException and the map is not opened.
      int tileX = Integer.parseInt(levelDataKey.getChild("TileX").getValue());
      int tileY = Integer.parseInt(levelDataKey.getChild("TileY").getValue());
      int sizeX = Integer.parseInt(levelDataKey.getChild("SizeX").getValue());
      int sizeY = Integer.parseInt(levelDataKey.getChild("SizeY").getValue());

      // Store the tile extent at this level
      tileExtents[i] = new Rectangle(tileX,tileY,sizeX,sizeY);

      Message.print("TileMap","Level " + level + " has tile extent at " + tileExtents[i].x + "," + tileExtents[i].y + " size " + tileExtents[i].width + "x" + tileExtents[i].height);
    }
  }

  // Get tile image data for a given level, x coordinate, y coordinate, url and
  // content-type.
  final byte[] getTileImageData(int level,int x,int y,String url,String contentType) throws Exception
  {
    // Get the zero-based level index
    int index = level - topLevel;

    // Check the index against the number of tile sets available
    if ((index < 0) || (index >= levelImageSets.length)) {
      // Levels outside the file's range return null, which the operation turns into a 404.
      return null;
    }

    // Get the zero-based tile position
    x -= tileExtents[index].x;
    // Request tile numbers are absolute for the level. After this they are relative to the extent
    // origin, which is how the level file is read. With extent x 10, request x 12 becomes column
    // 2.
    y -= tileExtents[index].y;

    // Check the tile position against the extent for that level
    if (x < 0) {
      return null;
    } else if (y < 0) {
      return null;
    } else if (x >= tileExtents[index].width) {
      return null;
    } else if (y >= tileExtents[index].height) {
      return null;
    }

    // Get the level image set (check to try to avoid synchronizing)
    TiledImageSet levelImageSet = levelImageSets[index];

    // Check if we need to open the level file
    if (levelImageSet == null)
    {
      // Synchronize on the levels array
      synchronized (levelImageSets)
      {
        // Check the level file again
        levelImageSet = levelImageSets[index];

        // Check if we actually need to open the level file
        if (levelImageSet == null)
        {
          // Get the level filename
          String levelFile = mapFile.substring(0,mapFile.lastIndexOf("_")) + "_level" + level + ".omi";
          // The name is the map file up to its last underscore, plus "_level" and the level.
          // "/data/world_map.txt" at level 4 gives "/data/world_level4.omi". A map file name
          // without an underscore makes substring throw.
          Message.print("TileMap","Opening tilemap level file '" + levelFile + "'");

          // Open the level image file
          levelImageSet = TiledImageFactory.getImageReader(levelFile);
          // The file is opened while holding the lock on levelImageSets. The re-read above lets a
          // thread that waited reuse a set another thread stored, so the file is not opened twice.
          levelImageSet.openFile(levelFile);

          // Store the level image set
          levelImageSets[index] = levelImageSet;
        }
      }
    }

    // Get the tiled image
    TiledImage tiledImage = levelImageSet.getTiledImage(0);
    if (tiledImage == null)
    {
      Message.print("TileMap","Image not found for URL '" + url + "'");
      return null;
    }

    // Read the tile data
    TileData tileData = tiledImage.readTileData(x,y,1);
    if (tileData == null)
    {
      Message.print("TileMap","Tile data not found for URL '" + url + "'");
      return null;
    }

    // Get the tile size
    int tileSize = levelImageSet.getTileDataSize(tileData,0);
    // A tile whose stored size differs from the bytes read is dropped rather than served.
    if (tileSize != tileData.getTileData().length)
    {
      Message.print("TileMap","Tile data size mismatch for URL '" + url + "'");
      return null;
    }

    // Get the tile content type
    String tileContentType = levelImageSet.getTileContentType(tileData,0);
    if (tileContentType == null)
    {
      Message.print("TileMap","Tile content type not found for URL '" + url + "'");
      return null;
    }

    // The comparison with the type chosen from the request extension ignores case. A .png request
    // for a tile stored as JPEG is refused.
    if (!tileContentType.equalsIgnoreCase(contentType))
    {
      Message.print("TileMap","Tile content-type mismatch for URL '" + url + "'");
      return null;
    }

    Message.print("TileMap","Got image tile size " + tileSize + " (" + tileContentType + ") for URL '" + url + "'");
    return tileData.getTileData();
  }

  // Get the tile info document for a given level, x coordinate, y coordinate and url
  final Document getTileInfo(int level,int x,int y,String url) throws Exception
  {
    // Get the zero-based level index
    int index = level - topLevel;

    // Check the index against the number of tile sets available
    if ((index < 0) || (index >= levelImageSets.length)) {
      Message.print("TileMap","Invalid image level '" + url + "'");
      return null;
    }

    // Get the zero-based tile position
    x -= tileExtents[index].x;
    // Same range checks as getTileImageData. Here a failure ends as an empty XML document, not a
    // 404.
    y -= tileExtents[index].y;

    // Check the tile position against the extent for that level
    if (x < 0) {
      return null;
    } else if (x >= tileExtents[index].width) {
      return null;
    } else if (y < 0) {
      return null;
    } else if (y >= tileExtents[index].height) {
      return null;
    }

    // Get the level image set (check to try to avoid synchronizing)
    TiledImageSet levelImageSet = levelImageSets[index];

    // Check if we need to open the level file
    if (levelImageSet == null)
    {
      // Synchronize on the levels array
      synchronized (levelImageSets)
      {
        // Check the level file again
        levelImageSet = levelImageSets[index];

        // Check if we actually need to open the level file
        if (levelImageSet == null)
        {
          // Get the level filename
          String levelFile = mapFile.substring(0,mapFile.lastIndexOf("_")) + "_level" + level + ".omi";
          Message.print("TileMap","Opening tilemap level file '" + levelFile + "'");

          // Open the level image file
          levelImageSet = TiledImageFactory.getImageReader(levelFile);
          levelImageSet.openFile(levelFile);

          // Store the level image set
          levelImageSets[index] = levelImageSet;
        }
      }
    }

    // Get the tiled image
    TiledImage tiledImage = levelImageSet.getTiledImage(0);
    if (tiledImage == null)
    {
      Message.print("TileMap","Image not found for URL '" + url + "'");
      return null;
    }

    // Read the tile info
    Message.print("TileMap","Got image tile info for URL '" + url + "'");
    // Blocks the request thread until the asynchronous read completes.
    return (Document)tiledImage.readTileInfoAsync(x,y).waitFor();
  }
}
