/*
 * Joins a coordinate array into a polyline of straight moveTo and lineTo steps. createCurve can
 * skip the first two and last two coordinates: six coordinates with both flags set keep only
 * indices 2 and 3. createBSpline keeps all of them.
 */
package com.torvibex.orbit.tool.spatial;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.spath.SPath;

public final class Splines {


    public static SPath createCurve(CoordinateModel cm, Coordinate[] coordinates, boolean tangent1, boolean tangent2) {
		
		int startIndex = (tangent1 ? 2 : 0);
		// If the resulting index range is empty, an empty path is returned.
		int endIndex = (tangent2 ? coordinates.length - 2 : coordinates.length);
		
		SPath path = new SPath(cm);

		for (int i=startIndex;i<endIndex;i++) {

			if (i == startIndex) {
				path.moveTo(coordinates[i]);
			} else {
				path.lineTo(coordinates[i]);
			}

		}
		
		return path;
		
	}

	public static SPath createBSpline(CoordinateModel cm, Coordinate[] coordinates) {
		
		return createCurve(cm, coordinates, false, false);

	}


    
    private Splines() {
    }


}
