package com.torvibex.plugin.tms.model;

import com.torvibex.tool.Transforms;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.List;

/**
 * Tile geometry for a zoom pyramid of 256-pixel tiles. Level 0 is one tile, and each level doubles
 * the tiles per axis.
 */
public final class WorldFormat {

  // The CRS
  public static final String CRS = "3395";

  // The tile size in pixels
  public static final int TILE_SIZE = 256;
  public static final double TILE_FSIZE = 256.0;

  // The default level count is exposed as a constant
  public static final int DEFAULT_LEVELS = 19;


  // Number of tiles at a zoom level
  static public int getTileCount(int level)
  {
    // Level must stay within 0..30. At 31 the shift turns negative and at 32 it wraps back to 1.
    // Level 3 gives 8 tiles per axis.
    return (1 << level);
  }

  // Returns the size that a pixel represents for one level
  static public double getLevelPixelSize(int level)
  {
    // Halves with each level: level 0 gives about 156543.03 and level 1 about 78271.52. At level
    // 0, 256 pixels times 156543.03 is about 40075016.69, twice 20037508.34, so the level image
    // spans the whole world square from its top-left corner with y flipped.
    return 156_543.033_928_040_97 / (double)(1 << level);
  }

  // Returns the transform from the image at a zoom level to world coordinates
  static public AffineTransform getLevelImageToWorld(int level)
  {
    // Get the size of a pixel at that level
    double pixelSize = 156_543.033_928_040_97 / (double)(1 << level);

    // Convert to a transform from image to world
    return new AffineTransform(pixelSize,0.0,0.0,-pixelSize,-20_037_508.342_789_244,20_037_508.342_789_244);
  }

  // Returns the transform from an image tile at a zoom level and x,y to world coordinates
  static public AffineTransform getTileImageToWorld(int level,int x,int y)
  {
    // Get the image to world transform of that level
    AffineTransform imageToWorld = getLevelImageToWorld(level);

    // Translate by the pixel offset of the tile along each axis
    imageToWorld.translate((double)(x << 8),(double)(y << 8));
    // The offset is applied in image pixels before the level scaling, so tile (2,1) starts at
    // image pixel (512,256). x << 8 fits an int only while x stays below 2^23.
    return imageToWorld;
  }

  // Returns the transform from world coordinates to the image at a zoom level
  static public AffineTransform getLevelWorldToImage(int level)
  {
    // A new inverse is made on each call, so callers may change the returned transform.
    return Transforms.createInverse(getLevelImageToWorld(level));
  }

  // Find the tile extent needed to cover an envelope
  static public Rectangle findTileExtent(int level,List<? extends Point2D> points)
  {
    // points must hold at least one point, since get(0) is read unconditionally.
    Point2D.Double imagePoint = new Point2D.Double(0.0,0.0);

    // Get the inverse transform of the level, so we can find where the points fall in image space
    AffineTransform transform = getLevelWorldToImage(level);

    // Get the image coordinates of the first point
    transform.transform(points.get(0),imagePoint);

    // Convert the image coordinates to tile coordinates
    int min_x =(int)(imagePoint.getX() / 256.0);
    int min_y = (int)(imagePoint.getY() / 256.0);
    int max_x = min_x;
    int max_y = min_y;

    // Iterate on the remaining points
    for(int i = 1; i < points.size(); i++)
    {
      // Get the image coordinates of the point
      transform.transform(points.get(i),imagePoint);

      // The int cast truncates toward zero, so image x -10 and 10 both fall in tile 0, and image x
      // 600 falls in tile 2.
      int x = (int)(imagePoint.getX() / 256.0);
      int y = (int)(imagePoint.getY() / 256.0);

      if (x < min_x) {
        min_x = x;
      }
      if (y < min_y) {
        min_y = y;
      }
      if (x > max_x) {
        max_x = x;
      }
      if (y > max_y) {
        max_y = y;
      }
    }

    // Width and height count tiles inclusively: min_x 2 and max_x 4 give width 3.
    return new Rectangle(min_x,min_y,(max_x - min_x) + 1,(max_y - min_y) + 1);
  }
}
