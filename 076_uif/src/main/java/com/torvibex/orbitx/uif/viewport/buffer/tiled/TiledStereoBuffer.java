package com.torvibex.orbitx.uif.viewport.buffer.tiled;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.uif.viewport.buffer.PixelBuffer;
import com.torvibex.orbitx.uif.viewport.buffer.StereoBuffer;
import com.torvibex.orbitx.uif.viewport.buffer.StereoBufferUser;

import java.awt.Point;
import java.util.ArrayList;

/**
 * This stereo buffer fetched from a tile cache render view parts as soon as they become necessary. This buffer 
 * is faster to respond to new renderings requests, because only the shifting between the former rendering and this 
 * one must be computed. Fast users moves (panning, rotation) are also handled very fast because only tiles around 
 * the virtual view point are directly rendered.
 * 
 *
 */
public final class TiledStereoBuffer implements StereoBuffer {

   /**
    * The StereoBuffer user, which renders the view.
    */
   private StereoBufferUser user;

   /**
    * The size (width and height) of a tile, in pixel.
    */
   private int tileSize;

   /**
    * The thread that update the view, by rendered tiles as soon as they become available.
    */
   private UpdateThread updateThread;
      
   /**
    * The factor affecting the view rectangle used to determine and render immediately tiles around the
    * view center point. The bigger it is, the more tile will be rendered immediately, but this can affect the
    * global performances. 
    */
   private double immediateFetchFactor;
   
   /**
    * The factor affecting the view rectangle used to determine the tiles that must be rendered when required.
    * It affects how large is the area covered by the tile.
    */
   private double viewFetchFactor;
   
   /**
    * The factor affecting the view rectangle used to determine the tiles that are rendered in advance.
    */
   private double viewPrefetchFactor;
   
   /**
    * The maximum number of tiles in the tile grid cache.
    */
   private int maxTiles;
   
   /**
    * Defined to true after the buffer has been closed.
    */
   private boolean closed;
   
   /**
    * True while the update thread may keep working on the pending request.
    */
   private boolean rendering;
   
   /**
    * The last render request than has been received, or null.
    */
   private RenderRequest pendingRequest;
   
   /**
    * The frame id number.
    */
   private int frameCount;
   
   /**
    * Create a new stereo buffer for the given stereo user.. Values of parameters can be set later.
    * 
    * @param user The stereo buffer user, which implements computation and rendering actions.
    * @param tileSize The size of a tile (height = width), in pixel.
    * @param maxTiles The maximum number of tiles in the tile cache.
    * @param immediateFetchFactor The factor affecting the view rectangle used to determine and render immediately tiles around the
    * view center point.  
    * @param viewFetchFactor The factor affecting the view rectangle used to determine the tiles that must be rendered when required.
    * @param viewPrefetchFactor The factor affecting the view rectangle used to determine the tiles that are rendered in advance.
    */
   public TiledStereoBuffer(StereoBufferUser user, int tileSize, int maxTiles, double immediateFetchFactor, double viewFetchFactor, 
                            double viewPrefetchFactor) {
      super();
      if(user==null) {
         throw(new IllegalArgumentException("TiledStereoBuffer : The user is null"));
         }
      // Tile size must be at least 20 px, and the cache must hold at least one tile.
      if(tileSize<20) {
         throw(new IllegalArgumentException("TiledStereoBuffer : Tile size too small "+tileSize+" (at least 20)"));
         }
      if(maxTiles<=0) {
         throw(new IllegalArgumentException("TiledStereoBuffer : Invalid maximum tile count "+maxTiles));
         }
      
      this.user = user;
      this.tileSize = tileSize;
      this.maxTiles = maxTiles;
      
      this.immediateFetchFactor = immediateFetchFactor;
      this.viewFetchFactor = viewFetchFactor;
      this.viewPrefetchFactor = viewPrefetchFactor;
      // The update thread starts inside UpdateThread's constructor, so every field it reads is
      // assigned before this line.
      this.updateThread = new UpdateThread(this);
      }

   /**
    * Create a new stereo buffer for the given stereo user. Some default values are defined for tile parameters.
    * 
    * @param user The user, which is able to render the stereo view.
    * @param tileSize The size of a tile (height = width), in pixel.
    * @param maxTiles The maximum number of tiles in the tile cache.
    */
   public TiledStereoBuffer(StereoBufferUser user, int tileSize, int maxTiles) {
      // Default factors: the immediate area is 0.2 of the view, the view area is the view itself
      // and prefetch reaches 1.75 times the view.
      this(user,tileSize,maxTiles,0.2,1,1.75);
      }

   /**
    * Create a new stereo buffer for the given stereo user, with default values for other parameters.
    * 
    * @param user The user, which is able to render the stereo view.
    */
   public TiledStereoBuffer(StereoBufferUser user) {
      // Defaults to 200 px tiles and 200 tiles in each of the left and right caches.
      this(user,200,200);
      }

   /**
    * Returns the factor affecting the view rectangle used to determine and render immediately tiles around the
    * view center point. The bigger it is, the more tile will be rendered immediately, but this can affect the
    * global performances. 
    * 
    * @return the factor affecting the view rectangle used to determine and render immediately tiles around the
    * view center point.
    */
   public final double getImmediateFetchFactor() {
      return(this.immediateFetchFactor);
      }

   /**
    * The factor affecting the view rectangle used to determine and render immediately tiles around the
    * view center point. The bigger it is, the more tile will be rendered immediately, but this can affect the
    * global performances. 
    * 
    * @param immediateFetchFactor the new factor affecting the view rectangle used to determine and render immediately tiles around 
    * the view center point.
    */
   public final void setImmediateFetchFactor(double immediateFetchFactor) {
      // The factors are read only by collectTiles, so a change applies from the next
      // renderStereoView.
      this.immediateFetchFactor = immediateFetchFactor;
      }

   /**
    * Returns the factor affecting the view rectangle used to determine the tiles that must be rendered when required.
    * 
    * @return the factor affecting the view rectangle used to determine the tiles that must be rendered when required.
    */
   public final double getViewFetchFactor() {
      return(this.viewFetchFactor);
      }

   /**
    * Set the factor affecting the view rectangle used to determine the tiles that must be rendered when required.
    * 
    * @param viewFetchFactor the new factor affecting the view rectangle used to determine the tiles that must be rendered when required.
    */
   public final void setViewFetchFactor(double viewFetchFactor) {
      this.viewFetchFactor = viewFetchFactor;
      }

   /**
    * Returns the factor affecting the view rectangle used to determine the tiles that are rendered in advance.
    * 
    * @return the factor affecting the view rectangle used to determine the tiles that are rendered in advance.
    */
   public final double getViewPrefetchFactor() {
      return(this.viewPrefetchFactor);
      }

   /**
    * Set the factor affecting the view rectangle used to determine the tiles that are rendered in advance.
    * 
    * @param viewPrefetchFactor the new factor affecting the view rectangle used to determine the tiles that are rendered in advance.
    */
   public final void setViewPrefetchFactor(double viewPrefetchFactor) {
      this.viewPrefetchFactor = viewPrefetchFactor;
      }

   @Override
   public final void renderStereoView() {
      /* If a new rendering requests comes before a previous one has been fully rendered, the rendered tiles are 
       * still kept, and only the request is updated : this will allow corrective measures when the view 
       * parameters change. */
      
      ViewDefinition leftView,rightView;
      PixelBuffer leftBuffer,rightBuffer;
      RenderRequest request,previousRequest;
      TileGrid leftGrid,rightGrid;
      ArrayList<Point> cachedPoints,immediatePoints,viewPoints,prefetchPoints;
      
      this.frameCount++;
      
      /* Save the previous request for future use */
      previousRequest = this.pendingRequest;
      // Cleared before the grids are reused so the update thread sees no request, or a stale one,
      // and stops working on the old request.
      this.pendingRequest = null;
      
      /* Copy the current views for immediate use */
      leftView = this.user.getLeftViewDefinition().copy();
      rightView = this.user.getRightViewDefinition().copy();
      
      /* Copy buffer references, they can change in the future, at any moment */
      leftBuffer = this.user.getLeftPixelBuffer();
      rightBuffer = this.user.getRightPixelBuffer();
      
      /* Do we need to create new grids ? */
      leftGrid = rightGrid = null;
      // A reused grid keeps its origin and cache even though the view has moved. A grid that no
      // longer matches has its cache cleared so its tiles are dropped.
      if(previousRequest!=null) {
         /* Checks if the new left view matches the old left grid view */
         if(previousRequest.getLeftGrid().matches(leftView)) {
            /* Ok, the grid should not be recreated, and all tile cache too */
            leftGrid = previousRequest.getLeftGrid();
            }
         else {
            previousRequest.getLeftGrid().getCache().clear();
            }

         /* The same for the right grid */
         if(previousRequest.getRightGrid().matches(rightView)) {
            rightGrid = previousRequest.getRightGrid();
            }
         else {
            previousRequest.getRightGrid().getCache().clear();
            }
         }
      if(leftGrid==null) {
         leftGrid = new TileGrid(true,leftView,this.tileSize,this.maxTiles);
         }
      if(rightGrid==null) {
         rightGrid = new TileGrid(false,rightView,this.tileSize,this.maxTiles);
         }
      
      cachedPoints = new ArrayList<Point>();
      immediatePoints = new ArrayList<Point>();
      viewPoints = new ArrayList<Point>();
      prefetchPoints = new ArrayList<Point>();
      // Fills the four lists, based on the current factors and on what each grid cache holds at
      // this moment.
      TileGrid.collectTiles(this,leftView,leftGrid,rightView,rightGrid,cachedPoints,immediatePoints,viewPoints,prefetchPoints);
      
      request = new RenderRequest(leftGrid,rightGrid,leftView,rightView,leftBuffer,rightBuffer,cachedPoints,immediatePoints,
                                  viewPoints,prefetchPoints);
      
      /* Some small tiles must be rendered immediately, as they are close from the view point */
      this.updateThread.renderInline(request);
      
      // Published before the rendering flag is raised. The update thread needs both to treat the
      // request as active.
      this.pendingRequest = request;
      this.rendering = true;
      }

   @Override
   public final void stopRenderingStereoView() {
      // Keeps the pending request and its grids, so tiles cached so far remain available to the
      // next renderStereoView.
      this.rendering = false; /* The update thread stops working on the current request, until a new one will come */
      }

   @Override
   public final void invalidateStereoBuffer() {
      RenderRequest request;
      
      // Stops the thread first, then drops the request, so the next renderStereoView builds new
      // grids with empty caches.
      this.stopRenderingStereoView();
      request = this.pendingRequest;
      this.pendingRequest = null;
      if(request!=null) {
         request.getLeftGrid().getCache().clear();
         request.getRightGrid().getCache().clear();
         }
      }

   @Override
   public final void closeStereoBuffer() {
      this.invalidateStereoBuffer();
      // The update thread checks this flag at the top of each loop pass. It exits after its
      // current tile or within one 100 ms pause.
      this.closed = true;
      }

   /**
    * Returns the buffer user.
    * 
    * @return The buffer user.
    */
   final StereoBufferUser getUser() {
      return(this.user);
      }

   /**
    * Returns the last stereo buffer update request, that can be replaced at any time. The update thread regularly
    * polls the request object in search of some updates (tiles to render).
    * 
    * @return The last stereo buffer update request.
    */
   final RenderRequest getPendingRequest() {
      return(this.pendingRequest);
      }
   
   /**
    * Returns true if the rendering of the current frame/request is not stopped.
    * 
    * @return true if the rendering of the current frame/request is not stopped.
    */
   final boolean isRendering() {
      return(this.rendering);
      }
   
   /**
    * Returns true if this stereo buffer is closed.
    * 
    * @return true if this stereo buffer is closed.
    */
   final boolean isClosed() {
      return(this.closed);
      }
    
   }
