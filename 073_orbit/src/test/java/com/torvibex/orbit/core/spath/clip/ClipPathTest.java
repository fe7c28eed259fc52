/*
 * Clips two-point lines to the rectangle (0,0)-(10,10) through ClipPath.clipLine and compares the
 * points of the result, written as "x,y". Each case starts or ends on the min x or min y edge.
 */
package com.torvibex.orbit.core.spath.clip;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.spath.SPath;
import org.junit.jupiter.api.Test;

import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Lines clipped to the rectangle (0,0)-(10,10) that start or end on its min x or min y edge.
 */
class ClipPathTest {

	/**
	 * Builds the line, clips it and lists its points in order; only the first coordinate pair of
	 * each segment is read, which is the point of a move or line segment.
	 */
	private static List<String> clip(double x1, double y1, double x2, double y2) {
		SPath path = new SPath(CoordinateModel.CM_2D);
		path.moveTo(new Coord2dDouble(x1, y1));
		path.lineTo(new Coord2dDouble(x2, y2));
		// The second argument is the line's own bounds.
		SPath clipped = ClipPath.clipLine(path, (Rectangle2D.Double) path.getBounds2D(),
			new Rectangle2D.Double(0, 0, 10, 10), false);
		List<String> points = new ArrayList<String>();
		double[] coordinates = new double[6];
		for (PathIterator iterator = clipped.getPathIterator(null); !iterator.isDone(); iterator.next()) {
			iterator.currentSegment(coordinates);
			points.add(coordinates[0] + "," + coordinates[1]);
		}
		return points;
	}

	@Test
	void keepsInsidePartOfLineStartingOrEndingOnMinEdge() {
		// The line leaves at x = 10, where y = 0 + 5 × (10 − 5) / 10 = 2.5.
		assertEquals(List.of("5.0,0.0", "10.0,2.5"), clip(5, 0, 15, 5));
		// The reversed line keeps its direction: the exit point comes first.
		assertEquals(List.of("10.0,2.5", "5.0,0.0"), clip(15, 5, 5, 0));
		// Starts on the corner (0, 0) and leaves at x = 10, where y = 10 × 10 / 20 = 5.
		assertEquals(List.of("0.0,0.0", "10.0,5.0"), clip(0, 0, 20, 10));
	}
}
