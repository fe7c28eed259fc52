package com.torvibex.orbitx.uif.viewport.buffer.tiled;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.uif.viewport.buffer.PixelBuffer;

import java.awt.Point;

/**
 * A tile is a square sub-part of render view for a part of the view (left/right). It has defining parameters (coordinate, view definition) and
 * rendering result (buffer). This class is not synchronised, it is the responsibility of the user to access it carefully.
 * 
 *
 */
final class Tile {

   /**
    * The tile grid, data and cache for this tile.
    */
   private TileGrid grid;
   
   /**
    * The coordinates of this tile in the grid space.
    */
   private Point point;
   
   /**
    * The view for this tile.
    */
   private ViewDefinition view;

   /**
    * The pixel buffer in which the tile has been rendered.
    */
   private PixelBuffer buffer;

   /**
    * Initializes a new tile to be rendered, cached and copied.
    * 
    * @param grid The tile grid, data and cache for this tile.
    * @param point The coordinates of this tile in the grid space.
    * @param view The view for this tile.
    * @param buffer The pixel buffer in which the tile has been rendered.
    */
   Tile(TileGrid grid, Point point, ViewDefinition view, PixelBuffer buffer) {
      // The buffer is the tile's own tileSize by tileSize image. It is copied into the view
      // buffers, not drawn into them.
      super();
      this.grid = grid;
      this.point = point;
      this.view = view;
      this.buffer = buffer;
      }

   /**
    * Returns the coordinates of this tile in the grid space.
    * 
    * @return The coordinates of this tile in the grid space.
    */
   final Point getPoint() {
      // The cache matches tiles by the x and y of this point. The point must not be changed after
      // the tile is cached.
      return(this.point);
      }

   /**
    * Returns the view for this tile.
    * 
    * @return The view for this tile.
    */
   final ViewDefinition getView() {
      return(this.view);
      }

   /**
    * Returns the pixel buffer in which the tile has been rendered.
    * 
    * @return The pixel buffer in which the tile has been rendered.
    */
   final PixelBuffer getBuffer() {
      return(this.buffer);
      }
   
   /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
   @Override
   public final String toString() {
     // Reads the point directly, so a tile built with a null point cannot be printed.
     return("[Tile:x="+this.point.x+",y="+this.point.y+"]");
     
     }

   }
