package com.torvibex.orbitx.uif.viewport.buffer.tiled;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.uif.viewport.buffer.StereoBufferUser;
import com.torvibex.tool.message.Message;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * Background thread that renders the remaining tiles of the pending request. If a new rendering request comes 
 * before a previous one has been fully rendered, the rendered tiles are still kept, and only the request is 
 * updated. View tiles are copied into the current view buffers, prefetch tiles are only cached.
 * 
 *
 */
final class UpdateThread implements Runnable {
   
   /**
    * The stereo buffer which owns this thread. 
    */
   private final TiledStereoBuffer owner;
   
   /**
    * Create a new update thread for the given owner. Be sure to keep this thread unique.
    * 
    * @param owner The buffer which owns this thread. 
    */
   UpdateThread(TiledStereoBuffer owner) {
      super();
      this.owner = owner;
      // Each instance starts its own thread, so only one must be created per buffer.
      new Thread(this,"TiledStereoBufferUpdater").start();
      }
   
   /**
    * Send this thread into inactivity.
    */
   private static void pause() {
      try {
         // 100 ms poll interval while idle. An interrupt only ends the pause early.
         Thread.sleep(100);
         }
      catch(InterruptedException exception) {
         }
      }
   
   /**
    * This returns true if the given render request is now not active, which means a new cycle has to be started or
    * that there is no request at all.
    * 
    * @param request The request to test.
    * @return true if the given render request is now not active.
    */
   private boolean isStale(RenderRequest request) {
      // A request is stale once rendering is stopped or another request has replaced it. The test
      // compares references, not contents.
      return(!(this.owner.isRendering()&&(this.owner.getPendingRequest()==request)));
      }

   /* (non-Javadoc)
    * @see java.lang.Runnable#run()
    */
   @Override
   public final void run() {
      Tile leftTile,rightTile;
      boolean prefetch;
      ArrayList<Point> list;
      RenderRequest request;
      StereoBufferUser user;
      TileGrid grid;
      Point point;
      Rectangle leftRect,rightRect;
      
      /* Main loop */
      while(true) {
         if(this.owner.isClosed()) {
            return;
            }
         
         try {
            request = this.owner.getPendingRequest();
            if(request==null) {
              pause();
              continue;
              }
            
            /* From there, there is an active request, lets check if it is not too stale (checking often that it is still active) */
            if(this.isStale(request)) {
               pause();
               continue;
               }
            
            /* Its time for the current request to print some tiles */
            prefetch = false;
            // Immediate points are rendered inline by renderInline, so view points come first.
            // Prefetch points are handled only once no view point is left.
            list = request.getViewPoints();
            if(list.size()==0) {
               list = request.getPrefetchPoints();
               prefetch = true;
               }
            if(list.size()==0) {
               pause();
               continue;
               }
            // The point is removed before rendering, so a failing or abandoned tile is not retried
            // for this request.
            point = list.remove(0);
            
            /* Be safe. Problems should not affects the next rendering */
            try {
               /* Ok, lets render that tile that is close to the view center */
               user = this.owner.getUser();
               
               /* Checks if the current request is still active */
               if(this.isStale(request)) {
                  continue;
                  }
               
               /* Compute the left part of the tile */
               grid = request.getLeftGrid();
               leftRect = grid.tileBounds(point,request.getLeftView());
               leftTile = grid.renderTile(point,request.getLeftView(),user,request.getLeftBuffer().getType());

               /* Checks if the current request is still active */
               if(this.isStale(request)) {
                  continue;
                  }
               
               /* Compute the right part of the tile */
               grid = request.getRightGrid();
               rightRect = grid.tileBounds(point,request.getRightView());
               rightTile = grid.renderTile(point,request.getRightView(),user,request.getRightBuffer().getType());
               
               /* Checks if the current request is still active */
               if(this.isStale(request)) {
                  continue;
                  }
               
               /* Both tiles are computed */
               request.getLeftGrid().getCache().put(leftTile);
               request.getRightGrid().getCache().put(rightTile);
               
               /* Checks if the current request is still active */
               if(this.isStale(request)) {
                  continue;
                  }
               
               /* Copy the tiles from the cache into the view buffer, but not if it is a prefetched tile */
               if(!prefetch) {
                  request.getLeftGrid().copyTile(leftTile,request.getLeftView(),request.getLeftBuffer());
                  request.getRightGrid().copyTile(rightTile,request.getRightView(),request.getRightBuffer());
                  
                  /* Send a new buffer update information to the user */
                  user.updateStereoView(new Rectangle[] {leftRect},new ViewDefinition[] {leftTile.getView()},
                                        new Rectangle[] {rightRect},new ViewDefinition[] {rightTile.getView()});
                  }
               }
            catch(Exception exception) {
               // Catches failures of a single tile so the loop goes on with the next one.
               Message.printError("UpdateThread",exception,"Error while fetching a tile");
               }
            }
         catch(RuntimeException exception) {
            // Keeps the thread alive across unexpected runtime errors in the loop itself.
            Message.printError("UpdateThread",exception,"Error in main loop of background update thread");
            }
         }
      }
   
   /**
    * Some small tiles of the given cycle should be rendered immediately.
    * 
    * @param request The request for which some small tiles should be rendered immediately.
    */
   final void renderInline(RenderRequest request) {
      Point point;
      Tile leftTile,rightTile;
      TileGrid leftGrid,rightGrid;
      Rectangle leftRect,rightRect;
      ArrayList<Point> points;
      ArrayList<Rectangle> leftRectangles;
      ArrayList<ViewDefinition> leftViews;
      ArrayList<Rectangle> rightRectangles;
      ArrayList<ViewDefinition> rightViews;
      int i,j;
      StereoBufferUser user;
      
      // Runs on the thread that called renderStereoView, not on the update thread.
      user = this.owner.getUser();
      leftGrid = request.getLeftGrid();
      rightGrid = request.getRightGrid();
      
      /* Tiles that will update the view */
      leftRectangles = new ArrayList<Rectangle>();
      leftViews = new ArrayList<ViewDefinition>();
      rightRectangles = new ArrayList<Rectangle>();
      rightViews = new ArrayList<ViewDefinition>();

      /* First pass for cached tiles, second pass for tile actually rendered */
      for(j=0;j<2;j++) {
         if(j==0) {
            points = request.getCachedPoints();
            }
         else {
            points = request.getImmediatePoints();
            }
         
         for(i=0;i<points.size();i++) {
	         try {
	            /* Compute tile bounds */
		         point = points.get(i);
		         leftRect = leftGrid.tileBounds(point,request.getLeftView());
		         rightRect = rightGrid.tileBounds(point,request.getRightView());
		         
		         if(j==0) {
   		         /* Fetch tiles from the cache */
		            leftTile = leftGrid.getCache().fetch(point);
		            rightTile = rightGrid.getCache().fetch(point);
		            }
		         else {
		            /* Render tiles */
		            leftTile = leftGrid.renderTile(point,request.getLeftView(),user,request.getLeftBuffer().getType());
		            rightTile = rightGrid.renderTile(point,request.getRightView(),user,request.getRightBuffer().getType());
		            }
	          
		         // A pair is copied and reported only when both halves exist, so left and right
		         // views stay consistent.
		         if(leftTile!=null) {
		            if(rightTile!=null) {
		               if(j==1) {
		                  /* Both tiles are computed */
		                  leftGrid.getCache().put(leftTile);
		                  rightGrid.getCache().put(rightTile);
		                  }
		               
		               /* Copy the tile from the cache to the view */
		               leftGrid.copyTile(leftTile,request.getLeftView(),request.getLeftBuffer());
		               rightGrid.copyTile(rightTile,request.getRightView(),request.getRightBuffer());
		               
		               /* Send a new buffer update information to the user */
		               leftRectangles.add(leftRect);
		               leftViews.add(leftTile.getView());
		               rightRectangles.add(rightRect);
		               rightViews.add(rightTile.getView());
		               }
		            else {
		               Message.print("UpdateThread","Tile was not fetched ("+point.x+","+point.y+")");
		               }
		            }
		         else {
		            Message.print("UpdateThread","Tile was not fetched ("+point.x+","+point.y+")");
		            }
	            }
	         catch(Exception exception) {
	            // A failing tile is logged and skipped, so the remaining tiles are still handled.
	            Message.printError("UpdateThread",exception,"Error while rendering (inline) tile");
	            }
	         }
         }
      
      /* Finally, all tiles have been handled, we can update the view */
      user.updateStereoView(leftRectangles.toArray(new Rectangle[0]),leftViews.toArray(new ViewDefinition[0]),
                            rightRectangles.toArray(new Rectangle[0]),rightViews.toArray(new ViewDefinition[0]));
      }
   
   }
