/*
 * Keeps a fixed number of photo holders closest to a center point by squared 2D distance, then
 * reorders them by distance to a second reference point on request. add fills empty slots first;
 * once the array is full, it finds the farthest current entry and replaces it with the new holder.
 * getClosest sorts that same array in place with the shared comparator and returns it.
 */
package com.torvibex.app.ext.panorama.util.colorize;

import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;

import java.util.Arrays;

final class ClosestPhotoList {
  private Coord2dDouble center;
  private PhotoHolder[] holders;
  private DistanceComparator comparator;
  
  ClosestPhotoList(final Coord2dDouble center, final int count) {
    this.center = center;
    this.holders = new PhotoHolder[count];
    this.comparator = new DistanceComparator();
  }

  final void add(final PhotoHolder ph) {
    double max, d;
    max = -1.0;
    int ix = 0;
    for (int i = 0; i < holders.length; i++) {
      if (holders[i] == null) {
        holders[i] = ph;
        return;
      }
      else if ((d = CoordinateUtils.squaredDistance2D(center, holders[i].position)) > max) {
        max = d;
        ix = i;
      }
    }

    // A new holder replaces the farthest only when strictly closer; with count 0 max stays -1 and
    // nothing is stored.
    if ((d = CoordinateUtils.squaredDistance2D(center, ph.position)) < max) {
      holders[ix] = ph;
    }
  }

  final PhotoHolder[] getClosest(final Coord2dDouble reference) {
    comparator.setReference(reference);
    Arrays.sort(holders, comparator);

    return holders;
  }
}
