package com.torvibex.app.ext.kerneldensity;

import java.util.ArrayList;

/**
 * Represents cells in the source grid which contain a number of points.
 * Temporarily, those points are added to a list; when all points have been
 * added, convenient arrays for the coordinates are generated in
 * {@link #toArrays()} and the list is discarded.
 */
final class SourceCell {

  /**
   * Holds points only until toArrays. It is null afterwards, so addPoint must not be called after
   * finishing.
   */
  private ArrayList<SourcePoint> points = new ArrayList<SourcePoint>();

  double[] xs;
  double[] ys;
  double[] values;

  // APPEND/FINISH

  /**
   * Append a point to this cell - see {@link #toArrays()}.
   * 
   * @param point
   */
  final void addPoint(SourcePoint point) {
	points.add(point);
  }
  

  /**
   * Finish this cell - after this, only reading operations are allowed.
   */
  final void toArrays() {
    // The three arrays are parallel: index i holds one point's x, y and weight.
    int count = points.size();
    xs = new double[count];
    ys = new double[count];
    values = new double[count];
    for (int i = 0; i < count; i++) {
      xs[i] = points.get(i).x;
      ys[i] = points.get(i).y;
      values[i] = points.get(i).value;
    }
    points = null;
  }
}
