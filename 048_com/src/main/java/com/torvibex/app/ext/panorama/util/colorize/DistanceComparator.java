/*
 * Orders photo holders by the squared 2D distance of their position from a reference point, which
 * must be set before sorting; ClosestPhotoList sets it just before each sort.
 */
package com.torvibex.app.ext.panorama.util.colorize;

import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;

import java.util.Comparator;

final class DistanceComparator implements Comparator<PhotoHolder> {
  private Coord2dDouble reference;
  
  final void setReference(final Coord2dDouble reference) {
    this.reference = reference;
  }

  @Override
  public final int compare(final PhotoHolder ph1, final PhotoHolder ph2) {
    double d1 = CoordinateUtils.squaredDistance2D(ph1.position, reference);
    double d2 = CoordinateUtils.squaredDistance2D(ph2.position, reference);

    // Taking the sign of the difference, not casting it to int, keeps a gap such as 0.25 from
    // collapsing to 0.
    double d = d1 - d2;
    if (d < 0) {
      return -1;
    }
    else if (d > 0) {
      return 1;
    }
    else {
      return 0;
    }
  }
}
