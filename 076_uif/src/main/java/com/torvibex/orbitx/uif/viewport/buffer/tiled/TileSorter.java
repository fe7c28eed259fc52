package com.torvibex.orbitx.uif.viewport.buffer.tiled;

import java.awt.Point;
import java.util.Comparator;

/**
 * A comparator that sorts tiles depending on how their bounds is close to the given reference coordinates.
 * 
 *
 */
final class TileSorter implements Comparator<Point> {

   /**
    * The reference point, where the closest tile should be first in the iteration.
    */
   private Point origin;
   
   /**
    * Create a new tile comparator for the given coordinates.
    * 
    * @param origin The reference point, where the closest tile should be first in the iteration.
    */
   TileSorter(Point origin) {
      super();
      this.origin = origin;
      }
   
   /* (non-Javadoc)
    * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
    */
   @Override
   public final int compare(Point tile0, Point tile1) {
      double diff;
      
      /* Tile have only the integral part for coordinates, which will be ok to sort */
      diff = tile0.distanceSq(this.origin)-tile1.distanceSq(this.origin);
      if(diff<0) {
         return(-1);
         }
      else if(diff>0) {
         return(1);
         }
      return(0);
      }

   }
