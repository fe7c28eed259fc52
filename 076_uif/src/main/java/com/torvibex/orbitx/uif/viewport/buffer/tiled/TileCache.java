package com.torvibex.orbitx.uif.viewport.buffer.tiled;

import java.awt.Point;
import java.util.ArrayList;

/**
 * A tile cache is a list of pre-rendered tiles which can be directly copied on the view. The first one is the most recently used,
 * and the last one is the older one. When the list is too large, the older tiles are removed from the list. This class is fully 
 * synchronized and then can be used safely in non-EDT Threads.
 * 
 *
 */
final class TileCache {

   /**
    * The list, synchronized because it is accessed by multiple threads concurrently.
    */
   private ArrayList<Tile> tiles = new ArrayList<Tile>();
   
   /**
    * The tile count capacity. Used to remove older tiles when the number of cached tiles is too large.
    */
   private int capacity;
   
   /**
    * Create a new tile cache with the given cache capacity.
    * 
    * @param capacity The tile count capacity. Used to remove older tiles when the number of cached tiles is too large.
    */
   TileCache(int capacity) {
      super();
      this.capacity = capacity;
      }
   
   /**
    * Clears the cache, removes all the tiles from it. Fully synchronized.
    */
   final void clear() {
      synchronized(this.tiles) {
         this.tiles.clear();
         }
      }
   
   /**
    * Search the index of the tile which has the given coordinates. Returns -1 if the tile was not found.
    * Care should be taken since this method is not synchronised, which might lead to invalid results.
    * 
    * @param point The point that specify the coordinates of the searched tile in the grid space.
    * @return The index of the tile which has the given coordinates, -1 if no such tile was found.
    */
   private int indexOf(Point point) {
      int i;
      Tile tile;
      
      // Linear scan on x and y. Callers must hold the lock on tiles, which all public methods do.
      for(i=0;i<this.tiles.size();i++) {
         tile = this.tiles.get(i);
         if((tile.getPoint().x==point.x)&&
            (tile.getPoint().y==point.y)) {
            return(i);
            }
         }
      
      return(-1);
      }
   
   /**
    * Cache the given tile in this cache, at the most recently used position.
    * 
    * @param tile The tile to cache
    */
   final void put(Tile tile) {
      int index;
      
      // A null tile is ignored, so it never takes a cache slot.
      if(tile==null) {
         return;
         }
      
      synchronized(this.tiles) {
         index = this.indexOf(tile.getPoint());
         if(index>=0) {
            this.tiles.remove(index);
            }
         // Any older tile with the same coordinates was removed just before, so coordinates are
         // unique in the list and index 0 is the most recently used.
         this.tiles.add(0,tile);
         
         // Evicts from the end, the least recently used. Example: with capacity 3 and tiles
         // [c,b,a], putting d gives [d,c,b]. A capacity of zero or less never evicts, although
         // TiledStereoBuffer rejects such a value.
         index = this.capacity;
         if(index>0) {
            while(this.tiles.size()>index) {
               this.tiles.remove(this.tiles.size()-1);
               }
            }
         }
      }

   /**
    * Returns true if a tile of the given coordinates is in this cache.
    * 
    * @param point The coordinates of the searched tile in the grid space.
    * @return true if a tile of the given coordinates is in this cache.
    */
   final boolean contains(Point point) {
      synchronized(this.tiles) {
         return(this.indexOf(point)>=0);
         }
      }
   
   /**
    * Search the tile with the given coordinates. Returns the found tile or null.
    * 
    * @param point The coordinates of the searched tile in the grid space.
    * @return The found tile, or null if not found.
    */
   final Tile fetch(Point point) {
      int index;
      Tile tile;
      
      synchronized(this.tiles) {
         index = this.indexOf(point);
         if(index>=0) {
	         // A hit moves the tile to the front, so fetching counts as a use for eviction.
	         if(index==0) {
	            tile = this.tiles.get(0);
            	}
            else {
               tile = this.tiles.remove(index);
               this.tiles.add(0,tile);
               }
            }
         else {
            tile = null;
            }
         return(tile);
         }
      }
 
   /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
   @Override
   public final String toString() {
      return("[TileCache]");
      }

   }
