package com.torvibex.app.ext.feature_detection.detection;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;

/**
 * Helpers for converting coordinates, lines and paths between coordinate reference systems.
 */

public class CRSUtils {
    /**
     * Get the UTM CRS code at given geographic coordinates (WGS84)
     * @param x Longitude
     * @param y Latitude
     * @return String representation of the EPSG code
     */
    public static String getUTMCRSCodeAt(double x, double y)
    {
        // Longitude is wrapped into [-180, 180] first; a while loop, not a single step, so values
        // several turns out of range still land there.
        while (x < -180)
        {
            x += 360;
        }
        while (x > 180)
        {
            x -= 360;
        }
        // Rounding (x + 183) / 6 equals floor((x + 180) / 6) + 1, the 6-degree UTM zone number.
        // Example: x = 4.35 gives 187.35 / 6 = 31.225, zone 31.
        int utmzone = (int) Math.round((x + 183.0) / 6.0);
        if (utmzone <= 0)
        {
            utmzone = 1;
        }
        // x = 180 gives 363 / 6 = 60.5, which rounds to 61, so the upper clamp keeps it in zone
        // 60.
        if (utmzone > 60)
        {
            utmzone = 60;
        }
        // The equator (y = 0) counts as northern. Codes are 326zz north and 327zz south, e.g. zone
        // 31 north gives "32631".
        if (y >= 0)
        {
            utmzone += 32600;
        }
        else
        {
            utmzone += 32700;
        }
        return utmzone + "";
    }

    /**
     * Convert 2D coordinates to another CRS system.
     * @param coordinates Input coordinates
     * @param transform Coordinate transformation to use to convert to the output CRS
     * @return Coordinates in the other CRS system
     */
    public static Coord2dDouble[] convertCoordinates2D(Coord2dDouble[] coordinates, CRSTransform transform) {
        // A null array gives null. A null transform returns the same array, not a copy.
        if (coordinates == null) {
            return null;
        } else if (transform == null) {
            return coordinates;
        } else {
            // The input array is left untouched; each result keeps only X and Y of the transformed
            // coordinate.
            Coord2dDouble[] newCoordinates = new Coord2dDouble[coordinates.length];

            for (int i = 0; i < newCoordinates.length; ++i) {
                Coordinate newCoordinate = transform.transform(coordinates[i]);
                newCoordinates[i] = new Coord2dDouble(newCoordinate.getX(), newCoordinate.getY());
            }

            return newCoordinates;
        }
    }
    /**
     * Convert a 2D line to another CRS system.
     * @param line Line to transform
     * @param transform Coordinate transformation to use to convert to the output CRS
     * @return New line
     */
    public static OLine2D convertLine2D(OLine2D line, CRSTransform transform) {
        // Unlike the other converters this has no null check, so line and transform must both be
        // non-null.
        Coord2dDouble fromCoord = line.getPoint0().getCoordinate();
        Coord2dDouble toCoord = line.getPoint1().getCoordinate();

        // The end point coordinates are transformed in place.
        transform.transformTo(fromCoord, fromCoord);
        transform.transformTo(toCoord, toCoord);

        return OLine2D.fromCoordinates(fromCoord, toCoord);
    }
    /**
     * Converts every coordinate of the path into a new single-part path, keeping the closed flag.
     * A null path gives null; a null transform returns the same path object.
     */
    public static SPath convertSPath(SPath spath, CRSTransform transform) {
        if (spath == null) {
            return null;
        } else if (transform == null) {
            return spath;
        } else {
            Coordinate[] pathCoordinates = spath.listCoordinates();
            for (Coordinate coordinate : pathCoordinates) {
                // The same coordinate object is both source and target.
                transform.transformTo(coordinate, coordinate);
            }
            return SPath.fromPart(SPart.fromCoordinates(pathCoordinates, spath.isClosed()));
        }
    }

}
