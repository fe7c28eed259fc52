package com.torvibex.orbitx.uif.viewport.buffer.tiled;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.uif.viewport.buffer.PixelBuffer;

import java.awt.Point;
import java.util.ArrayList;

/**
 * The rendering request specifies what must be rendered (left and right grids), with what properties (left and right 
 * views), to what destination (left and right buffers), etc.
 * 
 *
 */
final class RenderRequest {
   
   /**
    * The tile grid for the left part of the view.
    */
   private TileGrid leftGrid;
   
   /**
    * The tile grid for the right part of the view.
    */
   private TileGrid rightGrid;

   /**
    * The view definition for the left part of the view.
    */
   private ViewDefinition leftView;

   /**
    * The view definition for the right part of the view.
    */
   private ViewDefinition rightView;

   /**
    * The pixel buffer in which we copy the left part of the view.
    */
   private PixelBuffer leftBuffer;

   /**
    * The pixel buffer in which we copy the right part of the view.
    */
   private PixelBuffer rightBuffer;
   
   /**
    * The list of tile coordinates which are in cache and can be copied immediately to the left and right buffers.
    */
   private ArrayList<Point> cachedPoints;

   /**
    * The list of tile coordinates which are in the near view area and need to be rendered.
    */
   private ArrayList<Point> immediatePoints;
   
   /**
    * The list of tile coordinates which are in the view are, but are not so close from the view point.
    */
   private ArrayList<Point> viewPoints;

   /**
    * The list of tile coordinates which are in the prefetch area, far away from the view point.
    */
   private ArrayList<Point> prefetchPoints;
   
   /**
    * Create a new rendering request with the given grids and views and the given requested tile lists.
    * 
    * @param leftGrid The tile grid for the left part of the view.
    * @param rightGrid The tile grid for the right part of the view.
    * @param leftView The view definition for the left part of the view.
    * @param rightView The view definition for the right part of the view.
    * @param leftBuffer The pixel buffer in which we copy the left part of the view.
    * @param rightBuffer The pixel buffer in which we copy the right part of the view.
    * @param cachedPoints The list of tile coordinates which are in cache.
    * @param immediatePoints The list of tile coordinates which are in the near view area and need to be rendered.
    * @param viewPoints The list of tile coordinates which are in the view are, but are not so close from the view point.
    * @param prefetchPoints The list of tile coordinates which are in the prefetch area, far away.
    */
   RenderRequest(TileGrid leftGrid, TileGrid rightGrid, ViewDefinition leftView, ViewDefinition rightView, 
                 PixelBuffer leftBuffer, PixelBuffer rightBuffer, ArrayList<Point> cachedPoints, ArrayList<Point> immediatePoints,
                 ArrayList<Point> viewPoints, ArrayList<Point> prefetchPoints) {
      // Stores the lists as given, without copying. The update thread later removes points from
      // the view and prefetch lists, so a request is shared, mutable state between the caller
      // and that thread.
      super();
      this.leftGrid = leftGrid;
      this.rightGrid = rightGrid;
      this.leftView = leftView;
      this.rightView = rightView;
      this.leftBuffer = leftBuffer;
      this.rightBuffer = rightBuffer;
      // A point appears in at most one of the four lists, and each point stands for both the left
      // and the right tile at those grid coordinates.
      this.cachedPoints = cachedPoints;
      this.immediatePoints = immediatePoints;
      this.viewPoints = viewPoints;
      this.prefetchPoints = prefetchPoints;
      }
   
   /**
    * Returns the tile grid for the left part of the view.
    * 
    * @return The tile grid for the left part of the view.
    */
   final TileGrid getLeftGrid() {
      return(this.leftGrid);
      }
   
   /**
    * Returns the tile grid for the right part of the view.
    * 
    * @return The tile grid for the right part of the view.
    */
   final TileGrid getRightGrid() {
      return(this.rightGrid);
      }

   /**
    * Returns the view definition for the left part of the view.
    * 
    * @return The view definition for the left part of the view.
    */
   final ViewDefinition getLeftView() {
      return(this.leftView);
      }

   /**
    * Returns the view definition for the right part of the view.
    * 
    * @return The view definition for the right part of the view.
    */
   final ViewDefinition getRightView() {
      return(this.rightView);
      }

   /**
    * Returns the pixel buffer in which we copy the left part of the view.
    * 
    * @return The pixel buffer in which we copy the left part of the view.
    */
   final PixelBuffer getLeftBuffer() {
      return(this.leftBuffer);
      }

   /**
    * Returns the pixel buffer in which we copy the right part of the view.
    * 
    * @return The pixel buffer in which we copy the right part of the view.
    */
   final PixelBuffer getRightBuffer() {
      return(this.rightBuffer);
      }

   /**
    * Returns the list of tile coordinates which are in cache and can be copied immediately to the left and right buffers.
    * 
    * @return The list of tile coordinates which are in cache and can be copied immediately to the left and right buffers.
    */
   final ArrayList<Point> getCachedPoints() {
      // Returns the live list. It is filled once by TileGrid.collectTiles and then only read by
      // the inline pass.
      return(this.cachedPoints);
      }

   /**
    * Returns the list of tile coordinates which are in the near view area and need to be rendered.
    * 
    * @return The list of tile coordinates which are in the near view area and need to be rendered.
    */
   final ArrayList<Point> getImmediatePoints() {
      // Returns the live list. It is filled once by TileGrid.collectTiles and then only read by
      // the inline pass, which renders its tiles.
      return(this.immediatePoints);
      }

   /**
    * Returns the list of tile coordinates which are in the view are, but are not so close from the view point.
    * 
    * @return The list of tile coordinates which are in the view are, but are not so close from the view point.
    */
   final ArrayList<Point> getViewPoints() {
      // Returns the live list. The update thread removes entries from it with remove(0), so its
      // size shrinks as tiles are rendered.
      return(this.viewPoints);
      }

   /**
    * Returns The list of tile coordinates which are in the prefetch area, far away.
    * 
    * @return The list of tile coordinates which are in the prefetch area, far away.
    */
   final ArrayList<Point> getPrefetchPoints() {
      // Returns the live list. The update thread consumes it only once the view list is
      // empty.
      return(this.prefetchPoints);
      }
   
   }
