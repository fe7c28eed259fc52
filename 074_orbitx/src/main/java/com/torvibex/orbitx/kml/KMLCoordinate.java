/*
 * Converts between Coordinate arrays and the text of a KML coordinates element. The two methods
 * are inverses for the tuples they accept. LineString uses parse when reading and toString when
 * writing.
 */
package com.torvibex.orbitx.kml;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;

/**
 * The text of a KML "coordinates" element: tuples "longitude,latitude[,altitude]" separated by
 * white space.
 */
public final class KMLCoordinate {

	private KMLCoordinate() {
	}

	/**
	 * Parses the tuples: a tuple with an altitude gives a 3D coordinate, else a 2D one.
	 */
	public static Coordinate[] parse(String text) {
		ArrayList<Coordinate> coordinates = new ArrayList<Coordinate>();
		// Empty or blank text still yields one empty tuple, which the length check skips, so the
		// result is an empty array.
		for (String tuple : text.trim().split("\\s+")) {
			String[] values = tuple.split(",");
			// A tuple with fewer than two values is skipped, and values past the third are
			// ignored.
			if (values.length < 2) {
				continue;
			}
			double x = Numbers.getDouble(values[0], 0.0);
			double y = Numbers.getDouble(values[1], 0.0);
			// For example, "5,52 4,51,10" gives a 2D coordinate (5, 52) and a 3D coordinate (4,
			// 51, 10). A value that is not a number becomes 0.
			coordinates.add((values.length > 2) ? new Coord3dDouble(x, y, Numbers.getDouble(values[2], 0.0)) : new Coord2dDouble(x, y));
		}
		return coordinates.toArray(new Coordinate[0]);
	}

	/**
	 * Writes the tuples, with the altitude of coordinates that have one.
	 */
	public static String toString(Coordinate[] coordinates) {
		StringBuilder text = new StringBuilder();
		for (Coordinate c : coordinates) {
			if (text.length() > 0) {
				text.append(' ');
			}
			text.append(c.getX()).append(',').append(c.getY());
			// The presence of a "z" component decides whether an altitude is written.
			if (c.getComponent("z") != null) {
				text.append(',').append(c.getZ());
			}
		}
		return text.toString();
	}
}
