package com.torvibex.orbitx.uif.viewport.buffer.tiled;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.support.Graphics2DSupport;
import com.torvibex.orbitx.uif.viewport.buffer.PixelBuffer;
import com.torvibex.orbitx.uif.viewport.buffer.StereoBufferUser;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A grid group tiles needed to render a view, with all needed elements to render a tile : a grid view dimension, a view definition,
 * a tile size and a tile cache. For the user of the TiledStereoBuffer, there will be one TileGrid for the left part, and one other
 * for the right part. This class is not synchronised, it is the responsibility of the user to access it carefully.
 * 
 *
 */
final class TileGrid {

   /**
    * The grid cache.
    */
   private TileCache cache;
   
   /**
    * Says if the tile is for the left part of the view or not.
    */
   private boolean left;
   
   /**
    * The grid view definition, whose size is equal to the tile size.
    */
   private ViewDefinition view;

   /**
    * The size (width and height) of a tile, in pixel.
    */
   private int tileSize;
   
   /**
    * Creates a new grid for the left/right part of the view with the given parameters. Width and height will be set to the grid value.
    *    
    * @param left True for the left part, false for the right part.
    * @param view The view of the global view, which will be used to createthe grid view.
    * @param tileSize The size (width and height), in pixel, of a tile.  
    * @param cacheCapacity The capacity of the grid cache.
    */
   TileGrid(boolean left, ViewDefinition view, int tileSize, int cacheCapacity) {
      super();
      this.left = left;
      this.tileSize = tileSize;

      // The grid view has the tile size but keeps the origin, scale and orientation of the view at
      // grid creation. Grid tile (0,0) starts at that origin, and it stays fixed while the live
      // view pans.
      this.view = new ViewDefinition(this.tileSize,this.tileSize,view.getSystemUnit(),view.getRenderResolution());
      this.view.setPointSystemArea(view.getOriginX(),view.getOriginY(),view.getScale(),view.getOrientation());
      
      this.cache = new TileCache(cacheCapacity);
      }
   
   /**
    * Returns the inner cache of this tile grid.
    * 
    * @return The inner cache of this tile grid.
    */
   final TileCache getCache() {
      return(this.cache);
      }
   
   /**
    * Checks if the given view definition matches with this tile grid. This means that the rendering properties matches 
    * (orientation, scale, render resolution, system unit) but not the view coordinates.
    * 
    * @param view The view definition to be compared with.
    * @return true if the view definition does matches with this tile grid.
    */
   final boolean matches(ViewDefinition view) {
      // Compares only rendering properties with exact equality, ignoring the origin. A panned view
      // reuses the grid and its cache, while any change of scale or orientation forces a new grid.
      if(view.getOrientation()!=this.view.getOrientation()) {
         return(false);
         }
      if(view.getScale()!=this.view.getScale()) {
         return(false);
         }
      if(view.getRenderResolution()!=this.view.getRenderResolution()) {
         return(false);
         }
      if(view.getSystemUnit()!=this.view.getSystemUnit()) {
         return(false);
         }
      
      return(true);
      }
      
   /**
    * Returns the bounds of this tile, for the given view definition. The result is the part of the first view that superposes perfectly
    * with this tile rendered into the second view definition. This is essential to copy tile buffers in the view buffers.
    * 
    * @param point The coordinates of the tile, in the grid space.
    * @param view The view definition within this tile should be computed.
    * @return The bounds of this tile, for the given view definition.
    */
   final Rectangle tileBounds(Point point, ViewDefinition view) {
      Point2D.Double temp;
      Point2D.Double system;
      Point2D.Double origin;
      Point2D.Double shift;
      int x,y;
      
      // Tile corner in grid pixels, mapped to system units, then into the given view's pixels.
      // Example: tile size 200 and point (2,-1) give (400,-200) before mapping.
      temp = new Point2D.Double(point.x*this.tileSize,point.y*this.tileSize);
      system = new Point2D.Double();
      this.view.getWorkSet().getRenderToSystemTransform().transform(temp,system);
      view.getWorkSet().getSystemToRenderTransform().transform(system,temp);
      
      /* The grid origin, in the given view, gives the sub-pixel shift to align tiles on pixels */
      origin = new Point2D.Double(0,0);
      system = new Point2D.Double();
      this.view.getWorkSet().getRenderToSystemTransform().transform(origin,system);
      view.getWorkSet().getSystemToRenderTransform().transform(system,origin);
      
      // Moves the corner by the same sub-pixel offset the grid origin has in the given view, so
      // every tile rounds the same way and neighbours meet without a gap or overlap. Example:
      // origin mapping to 10.3 gives a shift of -0.3.
      shift = new Point2D.Double(Math.round(origin.getX())-origin.getX(),Math.round(origin.getY())-origin.getY());
      temp.x += shift.x;
      temp.y += shift.y;
      
      x = (int)Math.round(temp.getX());
      y = (int)Math.round(temp.getY());
      // The size is always the tile size, which holds only because matches() keeps the scale equal
      // between grid and view.
      return(new Rectangle(x,y,this.tileSize,this.tileSize));
      }

   /**
    * Renders the tile of the given coordinates from the given view definition and renderer.
    * 
    * @param point The position of the tile to render, in the grid space.
    * @param globalView The global view.
    * @param renderer The renderer, that will actually render the tile.
    * @param bufferType The type of pixel buffer that will be used to render the tile.
    * @return The rendered tile.
    * @throws Exception The rendering might fail in any way, which is why it was chosen to declare a not so precise exception superclass.
    */
   final Tile renderTile(Point point, ViewDefinition globalView, StereoBufferUser renderer, int bufferType) throws Exception {
      Point2D.Double start;
      Point2D.Double shift;
      ViewDefinition view;
      PixelBuffer pixelBuffer;
      Rectangle rect;
      Graphics2D g;
      Graphics2DSupport support;

      /* The view for the grid has a fixed size (tile size) but shall look at the right area */
      start = new Point2D.Double(this.view.getOriginX(),this.view.getOriginY());
      shift = new Point2D.Double();
      this.view.getWorkSet().getSystemToRenderTransform().transform(start,shift);
      shift.setLocation(shift.getX()+point.x*this.tileSize,shift.getY()+point.y*this.tileSize);
      this.view.getWorkSet().getRenderToSystemTransform().transform(shift,start);
      view = new ViewDefinition(this.tileSize,this.tileSize,this.view.getSystemUnit(),this.view.getRenderResolution());
      view.setPointSystemArea(start.getX(),start.getY(),this.view.getScale(),this.view.getOrientation());
      
      // A fresh buffer per tile, of the type of the destination buffer, so copyTile can copy it
      // directly.
      pixelBuffer = new PixelBuffer(bufferType,tileSize,tileSize); 

      // The renderer receives where this tile lands in the global view together with the
      // tile-sized view it must draw.
      rect = this.tileBounds(point,globalView);
      g = pixelBuffer.getImage().createGraphics();
      support = pixelBuffer.getGraphicsSupport();
      if(this.left) {
         renderer.renderLeftPart(rect,g,support,view);
         }
      else {
         renderer.renderRightPart(rect,g,support,view);
         }
      // Graphics are disposed only when rendering returns normally. An exception leaves this
      // method before this line.
      g.dispose();
      
      return(new Tile(this,point,view,pixelBuffer));
      }
   
   /**
    * Copy the tile to the given buffer.
    * 
    * @param tile The tile to copy to the buffer.
    * @param view The view this tile should be copied to a buffer.
    * @param buffer The pixel buffer where the tile will be copied to.
    */
   final void copyTile(Tile tile, ViewDefinition view, PixelBuffer buffer) {
      Rectangle rect;
      
      /* Compute the position of the tile in the given view */
      rect = this.tileBounds(tile.getPoint(),view);
      // rect.x and rect.y can be negative or beyond the buffer for tiles on the view border.
      tile.getBuffer().copyTo(buffer,rect.x,rect.y);
      }
   
   /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
   @Override
   public final String toString() {
      return("[TileGrid]");
      }
   
   /**
    * The given arrays of immediate, view, prefetch, ... coordinates will be filled with coordinates depending on virtual view area
    * of the tilesets, and their location in the tile cache.
    * 
    * @param user The grid user, which implements all the rendering.
    * @param gridLeft The left tile grid.
    * @param leftView The left view definition.
    * @param gridRight The right tile grid.
    * @param rightView The right view definition.
    * @param cachedPoints The coordinates of the tiles which are already loaded in the cache.
    * @param immediatePoints The coordinates of the tiles which are in the near view area and must be rendered.
    * @param viewPoints The coordinates of the tiles which are in the global view area but not so close from the view point.
    * @param prefetchPoints The coordinates of the tiles in the prefetch area, far from the view point.
    */
   static void collectTiles(TiledStereoBuffer user, ViewDefinition leftView, TileGrid gridLeft, ViewDefinition rightView, 
		                      TileGrid gridRight, ArrayList<Point> cachedPoints, ArrayList<Point> immediatePoints,	                             
		                      ArrayList<Point> viewPoints, ArrayList<Point> prefetchPoints) {
      double viewWidth,viewHeight,factor;
      Point2D.Double temp;
      Point2D.Double min,max;
      TileGrid grid;
      ViewDefinition view;
      int[] bounds;
      int i,j,k;
      Point coordinates;
      
      /* Sort out what tiles should be rendered immediately, and what ones should be dealt after, according to 3 areas 
       * that stem from the view zone. */
      for(i=0;i<3;i++) {
         if(i==0) {
            factor = user.getImmediateFetchFactor();
            }
         else if(i==1) {
            factor = user.getViewFetchFactor();
            }
         else {
            factor = user.getViewPrefetchFactor();
            }
         for(j=0;j<2;j++) {
            if(j==0) {
               view = leftView;
               grid = gridLeft;
               }
            else {
               view = rightView;
               grid = gridRight;
               }
            
            /* Compute the bounds of the possible near view area */
            temp = new Point2D.Double(view.getOriginX(),view.getOriginY());
            min = new Point2D.Double();
            grid.view.getWorkSet().getSystemToRenderTransform().transform(temp,min);
            // The area is a rectangle around the view origin, in grid pixels, with half-sizes 0.5
            // * view size * factor. Example: width 1000 and factor 0.2 give ±100 px, so with tile
            // size 200 and origin x 0, columns floor(-100/200) = -1 through 0.
            viewWidth = 0.5*view.getViewWidth()*factor;
            viewHeight = 0.5*view.getViewHeight()*factor;
            max = new Point2D.Double(min.getX()+viewWidth,min.getY()+viewHeight);
            min.setLocation(min.getX()-viewWidth,min.getY()-viewHeight);
            
            /* Grid coordinates */
            min = new Point2D.Double(Math.floor(min.getX()/grid.tileSize),Math.floor(min.getY()/grid.tileSize));
            max = new Point2D.Double(Math.floor(max.getX()/grid.tileSize),Math.floor(max.getY()/grid.tileSize));
            bounds = new int[] {(int)min.getX(),(int)max.getX(),(int)min.getY(),(int)max.getY()};
            
            /* Now, run through all tiles in the view/grid area */
            for(k=bounds[2];k<=bounds[3];k++) {
               for(int l=bounds[0];l<=bounds[1];l++) {
                  coordinates = new Point(l,k);
                  
                  /* A tile can be only in one list */
                  if(cachedPoints.contains(coordinates)||
                     immediatePoints.contains(coordinates)||
                     viewPoints.contains(coordinates)||
                     prefetchPoints.contains(coordinates)) {
                     continue;
                     }
               
                  /* Is a tile in cache ? */
                  if(grid.cache.contains(coordinates)) {
                     /* Only cached tiles of the immediate (0) and view (1) areas are copied immediately */
                     if(i<2) {
                        cachedPoints.add(coordinates);
                        }
                     }
                  else {
                     /* Add to the list of the area, it will be rendered... */
                     if(i==0) {
                        immediatePoints.add(coordinates);
	                     }
                     else if(i==1) {
                        viewPoints.add(coordinates);
                        }
                     else if(i==2) {
                        prefetchPoints.add(coordinates);
                        }
                     }
                  }
               }
            }
         }
      
      /* Now, lets sort tiles : the closest from the current view should be rendered first */
      temp = new Point2D.Double(leftView.getOriginX(),leftView.getOriginY());
      min = new Point2D.Double();
      gridLeft.view.getWorkSet().getSystemToRenderTransform().transform(temp,min);
      // Sorting uses the tile holding the left view origin as reference for all lists, right tiles
      // included.
      coordinates = new Point((int)Math.floor(min.getX()/gridLeft.tileSize),
                              (int)Math.floor(min.getY()/gridLeft.tileSize));
      
      TileSorter sorter = new TileSorter(coordinates);
      Collections.sort(immediatePoints,sorter);
      Collections.sort(viewPoints,sorter);
      Collections.sort(prefetchPoints,sorter);
      }
   
   }
