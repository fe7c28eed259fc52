/*
 * Builds a closed string of directed lines with a small ring at its start and checks that
 * LineString.removeInnerLoopsArea leaves only the triangle.
 */
package com.torvibex.orbit.tool.spatial.line;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.spath.SPart;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Inner loops cut from a closed string of lines, as the area-from-point edit function cleans them.
 */
class LineStringTest {

	/** A small ring at the first corner of a triangle, met again by the triangle's last line. */
	@Test
	void removesAnInnerLoopFoundPastTheEnd() {
		LineString string = new LineString();
		// The ring leaves (0, 0), goes through (−1, 0) and (−1, −1) and returns to (0, 0).
		string.addLine(line(0, 0, -1, 0, -1, -1, 0, 0));
		string.addLine(line(0, 0, 10, 0));
		string.addLine(line(10, 0, 0, 10));
		string.addLine(line(0, 10, 0, 0));
		// The last line ends at (0, 0), where the ring starts, so the loop is found past the end
		// of the string.
		string.removeInnerLoopsArea();
		// Only the three sides of the triangle remain.
		assertEquals(3, string.getLineCount());
		assertTrue(string.isClosed());
	}

	/**
	 * Builds a part from x, y pairs: the first pair is the start, each further pair a line end; xy
	 * needs an even count of at least 2.
	 */
	private static DirectedPart line(double... xy) {
		SPart part = new SPart(CoordinateModel.CM_2D);
		part.moveTo(new Coord2dDouble(xy[0], xy[1]));
		for (int i = 2; i < xy.length; i += 2) {
			part.lineTo(new Coord2dDouble(xy[i], xy[i + 1]));
		}
		return new DirectedPart(part, true);
	}
}
