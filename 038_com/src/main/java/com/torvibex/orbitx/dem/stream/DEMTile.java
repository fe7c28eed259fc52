/*
 * Holds one tile of a DEM level. The constructor finds the tile's pixel rectangle in the level
 * image and a transform for tile-local pixels. load() reads the samples once and records the
 * minimum and maximum of the valid ones. addIntersections() hands the samples, that range, the
 * invalid-sample value and the transform to DEMIntersection to collect ray hits, so load() must
 * have completed first.
 */
package com.torvibex.orbitx.dem.stream;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.tool.Transforms;
import com.torvibex.tool.image.StandardModels;
import com.torvibex.tool.image.raster.FloatRaster;
import com.torvibex.tool.image.tile.TileDataReader;
import com.torvibex.tool.message.Message;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Tile of elevation data
 */
final class DEMTile
{
  // --------------------------- VARIABLE DEFINITIONS -----------------------

  // PRIVATE

  private DEMFile file;

  /**
   * The level supplies the image, the base transform and the retain count that each successful
   * load increments.
   */
  private DEMLevel level;

  /**
   * The tile's rectangle in level pixel coordinates; its width times height is the length of the
   * sample array.
   */
  private Rectangle bounds;
  private int tileX,tileY;

  private AffineTransform transform;
  
  // minimum (x) and maximum (y) of the valid samples
  private Point2D.Double range;

  /**
   * Set before reading begins, so a second load() call returns at once instead of reading the same
   * tile again.
   */
  private boolean loadStarted;
  private float[] data;

  // -------------------------------- METHODS -------------------------------

  // ------------------------------------------------------------------------
  // Construction
  // ------------------------------------------------------------------------

  /**
   * Construct
   */
  DEMTile(DEMFile file,DEMLevel level,int tileX,int tileY)
  {
    this.file=file;
    this.level=level;

    this.tileX=tileX;
    this.tileY=tileY;
    this.bounds=level.getImage().getTileBounds(tileX,tileY);

    this.transform=Transforms.copy(this.level.getTransform());
    // Shifts the origin so that tile-local pixel (0,0) maps where level pixel (bounds.x,bounds.y)
    // does; for a tile at x=256, local column 3 lands on level column 259.
    this.transform.translate(this.bounds.x,this.bounds.y);

    loadStarted=false;
    data=null;
    range=null;
  }

  // ------------------------------------------------------------------------
  // Getters
  // ------------------------------------------------------------------------
  
  /**
   * Return bounds
   */
  final Rectangle getBounds()
  {
    return bounds;
  }

  /**
   * Return if image data has been read
   */
  final boolean hasData()
  {
    if(data!=null) return true;
    return false;
  }

  /**
   * Return image data
   */
  final float[] getData()
  {
    return data;
  }

  /**
   * Compute range data and store the values
   */
  private void computeRange(float[] values)
  {
    int ix,sx;
    float vl;
    double iv;

    iv=file.getInvalidSample();
    // Clearing the range first means samples from an earlier call cannot leak into this result.
    range=null;

    sx=bounds.width*bounds.height;

    for(ix=0;ix<sx;ix++)
    {
      // The float sample is widened to double for this comparison, so it matches only when it
      // equals the invalid value exactly.
      if((vl=values[ix])!=iv)
      {
        if(DEMFile.isOutlier(vl)) continue;
        // The first valid sample seeds both ends of the range; for example, {invalid,3,-1,7} gives
        // a minimum of -1 and a maximum of 7.
        if(range==null) range=new Point2D.Double(vl,vl);

        if(vl<range.x) range.x=vl;
        if(vl>range.y) range.y=vl;
      }
    }
    // If no sample is valid, the range collapses to the invalid value at both ends rather than
    // staying null.
    if(range==null) range=new Point2D.Double(iv,iv);

    // The data is stored only after the range is set, so hasData() becomes true only once the
    // range exists.
    this.data=values;
  }
  
  /**
   * Return if loading of the image data has started
   */
  final boolean isLoadStarted()
  {
    return loadStarted;
  }

  /**
   * Read image data
   */
  final DEMTile load() throws Exception
  {
    float[] values;

    // Once loading has started, later calls return without waiting, so callers must check
    // hasData() before using the samples.
    if(loadStarted) return this;
    if(data!=null) return this;

    loadStarted=true;
    Message.print("DEMTile","Reading DEM tile L"+level.getIndex()+" ("+tileX+","+tileY+") size "+bounds.width+"x"+bounds.height);

    values=new float[bounds.width*bounds.height];
    {
      // The raster is built over the values array with the tile's size, and the reader fills it
      // from the tile's bounds starting at raster offset 0,0.
      FloatRaster raster=new FloatRaster(StandardModels.SM_RASTER_FLOAT,StandardModels.CM_GRAY,bounds.width,bounds.height,values);
      TileDataReader.readPixels(file.getImageSet(),level.getImage(),bounds,raster,0,0);
    }
    computeRange(values);

    // The level's retain count is shown in the message below as the number of loaded tiles.
    level.retain();

    Message.print("DEMTile","Read DEM tile, level "+level.getIndex()+" now has "+level.getTileCount()+" tiles, "+level.getRetainCount()+" loaded");
    return this;
  }

  // ------------------------------------------------------------------------
  // Intersections
  // ------------------------------------------------------------------------

  /**
   * Add ray intersections with this tile
   */
  final void addIntersections(OLine3D line,ArrayList<Double> intersections)
  {
    DEMIntersection ii;

    if(!hasData()) throw new RuntimeException("DEMTile : Cannot add intersections without tile data");
    // A new DEMIntersection is built on each call; it uses the tile-local transform to relate
    // sample columns and rows to line coordinates.
    ii=new DEMIntersection(bounds.width,bounds.height,data,range,file.getInvalidSample(),transform);
    ii.collectIntersections(line,intersections);
  }
}
