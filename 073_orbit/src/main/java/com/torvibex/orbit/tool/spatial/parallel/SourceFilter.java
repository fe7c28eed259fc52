/*
 * Removes small self-intersecting loops from an offset coordinate list, editing the list in place.
 * filter runs removeLoops over the list, reverses the list and runs removeLoops again with the
 * distance negated, then reverses the list back, so both directions are checked and the caller
 * keeps the original order. removeLoops repeats whole passes until a pass removes nothing. After
 * each removal, optimizeList rewrites the same list object with the optimized path.
 */
package com.torvibex.orbit.tool.spatial.parallel;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.tool.spatial.Optimize;

final class SourceFilter {
    /**
     * Converts the list to a part, optimizes it and copies the result back into the existing list
     * object, so callers holding this list see the change. When the optimizer returns the very
     * same part object, nothing is copied.
     */
    private static void optimizeList(CoordinateList list) {
        SPart source = list.toPart();
        SPart optimized = Optimize.optimizePartStrict(source, true);

        if (optimized == source) {
            return;
        }

        CoordinateList optimizedList = CoordinateList.fromPart(optimized, list.isClosed());

        list.getCoordinates().clear();
        list.getCoordinates().addAll(optimizedList.getCoordinates());
    }

    /**
     * Zero counts as positive, so a value of 0.0 gives 1.
     */
    private static int sign(double v) {
        return (v < 0.0) ? -1 : 1;
    }

    private static void removeLoops(double distance, CoordinateList input) {
        // The side of the line the offset lies on: -5.0 gives -1, while 0.0 and 5.0 give 1.
        final int cy = sign(distance);

        if (distance < 0.0) {
            distance = -distance;
        }

        // A removal shifts the indices, so the scan restarts until a full pass finds no loop.
        while (true) {
            boolean changed = false;

            for (int i = 0; i < input.getSegmentCount(); i++) {
                OLine2D line = input.lineAt(i);
                boolean change;

                for (int j = 0; true; j++) {
                    // Stops once the offset would reach past the last coordinate.
                    if (input.getCoordinateCount() == (j + 1)) {
                        change = false;
                        break;
                    }

                    OLine2D sline = input.offsetLine(i, j + 1);

                    if (sline == null) {
                        change = false;
                        break;
                    }

                    OPoint2D p0 = sline.getPoint1();
                    double intz = line.getValue(p0);

                    // Values within 1E-5 of zero count as lying on the line, and such lines are
                    // not skipped by the side test below.
                    int sc = (Math.abs(intz) < 1E-5) ? 0 : sign(intz);

                    // A line whose start lies on the side opposite the offset side is skipped, and
                    // the next j is tried.
                    if (sc != cy) {
                        if (sc != 0) {
                            continue;
                        }
                    }

                    if (j == 0) {
                        change = false;
                        break;
                    }

                    if (sline.isParallel(line)) {
                        change = false;
                        break;
                    }

                    double intpos = line.getIntersection(sline);

                    // Only an intersection at or past the end of the current line, at position 1.0
                    // or more, can close a loop.
                    if (intpos < 1.0) {
                        change = false;
                        break;
                    }

                    OPoint2D intpt = line.getPoint(intpos);
                    double intdist = intpt.getDistance(line.getPoint1());

                    // The threshold is twice the absolute distance. With a distance of -5.0, a
                    // meeting point 7 units from the line's end is cut out, but one 12 units away
                    // is kept.
                    if (intdist < (distance * 2.0)) {
                        // The lines meet close to the end of line:
                        // remove the coordinates of the loop in between.

                        Coordinate[] coords = input.coordinateWindow(i + 2, j);

                        for (int k = 0; k < coords.length; k++) {
                            input.getCoordinates().remove(coords[k]);
                        }

                        optimizeList(input);
                        change = true;
                        break;
                    }

                    change = false;
                    break;
                }

                if (change) {
                    changed = true;
                }
            }

            if (!changed) {
                break;
            }

            optimizeList(input);
        }
    }

    static void filter(double distance, CoordinateList input) {
        // Lists of two or fewer coordinates are returned unchanged.
        if (input.getCoordinates().size() <= 2) {
            return;
        }

        removeLoops(distance, input);
        // Reversing the list swaps left and right, so the distance is negated to keep the side
        // test pointing at the same side.
        input.reverse();
        removeLoops(-distance, input);
        input.reverse();
    }

    private SourceFilter() {
    }
}
