package com.torvibex.orbitx.geocode.util;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.orbit.tool.spatial.line.PathConnector;
import com.torvibex.orbit.tool.spatial.line.PointOnLine;
import com.torvibex.orbitx.geocode.model.InformationObject;

/**
 * Utility class with common helper functions for geocode modules, plugins or
 * engines.
 * 
 */

public final class GeocodeUtil {
    /**
     * This constructor is declared to block external instantiation of this
     * class
     */
    private GeocodeUtil() {
    }

    /**
     * Parse the leading numeric part of a house number string.
     * 
     * @param houseNumberString
     *      a string containing only the numeric part at the beginning of the
     *      string. Example valid house numbers are: "17", "17A", "20 3th
     *      floor". The last valid housenumber is "20". The string "A17" is
     *      invalid as this is a "17A" written in a different order.
     * @return
     *      the integer number of the housenumber or 0 if the housenumber
     *      cannot be determined from this type of input.
     */
    public static int getHouseNumber(String houseNumberString) {
        if (houseNumberString == null)
            return 0;
        houseNumberString = houseNumberString.trim();
        int len = houseNumberString.length();
        if (len == 0)
            return 0;
        // j stays at len when every character is a digit, e.g. "17" gives j=2.
        int j = len;
        for (int i = 0; i < len; i++) {
            char c = houseNumberString.charAt(i);
            if (!Character.isDigit(c)) {
                j = i;
                break;
            }
        }
        // A leading non-digit means no number, e.g. "A17" returns 0.
        if (j == 0)
            return 0;
        // Examples: "17A" gives j=2, so 17; "20 3th floor" gives 20. A digit run too long for an
        // int, such as "99999999999", throws NumberFormatException.
        return Integer.parseInt(houseNumberString.substring(0, j));
    }

    /**
     * Return a coordinate on a path based on a relative x-value.
     * 
     * @param path
     *      The path to interpolate
     * @param xValue
     *      the value between 0 and 1 to interpolate the path
     * @return
     *      the interpolated coordinate or null when the path is empty
     */
    public static Coordinate interpolateLine(SPath path, double xValue) {
        if (path.getPartCount() == 0)
            return null;
        // Values outside 0..1 are clamped to the start or end coordinate of the first part.
        if (xValue <= 0.0)
            return path.getPart(0).getStartCoordinate();
        if (xValue >= 1.0)
            return path.getPart(0).getEndCoordinate();

        // Only the interior is measured along the whole path; a null from PointOnLine is passed
        // through as null.
        OPoint2D p = PointOnLine.getPointOnPath(path, xValue);
        if (p == null)
            return null;
        return new Coord2dDouble(p.getX(), p.getY());
    }

    /**
     * Given a coordinate on or near a street, calculate the coordinate on the
     * nearest street. The source coordinate must already have the same CRS as
     * the street
     * 
     * @param coord
     *      Source coordinate
     * @param streets
     *      Array with all streename matches
     * @return
     *      Point on the street, or the source coordinate if no street can be
     *      found
     */
    public static Coordinate getPointOnStreet(Coordinate coord,
            SpatialInformationObject[] streets) {
        if (coord == null)
            return null;
        // With no streets the source coordinate itself is returned, not a copy.
        if (streets == null)
            return coord;

        // Find the point on the given streets that is closest to the source
        // coordinate.
        OPoint2D p = OPoint2D.fromCoordinate(coord, false);
        OPoint2D position = null;
        for (int i = 0; i < streets.length; i++) {
            SPath sp = streets[i].getSpatialObject().getPath();

            LineSegmentIterator it = LineSegmentIterator.fromPath(sp, 0);
            while (it.hasNext()) {
                LineSegment sg = it.next();
                OLine2D line = OLine2D.fromSegment(sg);
                // The projection parameter is clamped to 0..1, so the candidate stays on the
                // segment, e.g. -0.3 becomes the segment start.
                double x = line.getProjection(p);
                if (x < 0)
                    x = 0;
                else if (x > 1)
                    x = 1;
                OPoint2D np = line.getPoint(x);
                if (position == null) {
                    position = np;
                }
                else {
                    double d1 = np.getDistance(p);
                    double d2 = position.getDistance(p);
                    // The strict comparison keeps the earliest segment when two candidates are
                    // equally close.
                    if (d1 < d2) {
                        position = np;
                    }
                }
            }
        }
        // Reached when the array is empty or no path has a segment; the source is returned
        // unchanged.
        if (position == null)
            return coord;

        // x and y are set on coord.copy() rather than coord, so the other values of the copy come
        // from the source.
        Coordinate nc = coord.copy();
        nc.setX(position.getX());
        nc.setY(position.getY());
        return nc;
    }

    /**
     * Return a geocode coordinate based on an array of objects representing a
     * street with the exact same name. The algorithm is quite simple. We build
     * a line connecting all objects. Next, we calculate the point halfway along
     * the line and return that as the geocode result.
     * 
     * @param objects
     *      an array of streets untis matching the streetname
     * @return
     *      A middle of the street or null when no geocode location could be
     *      identified
     */
    public static Coordinate getMiddleOfStreet(
            SpatialInformationObject[] objects) {
        if (objects == null || objects.length == 0)
            return null;

        // Paths keep the order of the objects array when handed to PathConnector.
        SPath[] paths = new SPath[objects.length];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = objects[i].getSpatialObject().getPath();
        }

        // If the pieces cannot be connected, no midpoint is given.
        SPath sp = PathConnector.connect(paths, 0);
        if (sp == null)
            return null;

        // 0.5 is the point halfway along the length of the connected line.
        OPoint2D middle = PointOnLine.getPointOnPath(sp, 0.5);
        if (middle == null)
            return null;
        return new Coord2dDouble(middle.getX(), middle.getY());
    }

    /**
     * Given two arrays of streets, geocode the intersecting point of these
     * streets
     * 
     * @param objects0
     *      First array of streets
     * @param objects1
     *      Second array of streets
     * @return
     *      Coordinate describing the intersection position which will have
     *      the same CRS as the street objects, or null when no intersection is
     *      found
     */
    public static Coordinate getStreetIntersection(
            SpatialInformationObject[] objects0,
            SpatialInformationObject[] objects1) {

        // Neither array may be null. Only the start and end of part 0 of each path are compared,
        // so streets that cross away from their end points are not found.
        for (int i0 = 0; i0 < objects0.length; i0++) {
            SPart p0 = objects0[i0].getSpatialObject().getPath().getPart(0);
            Coordinate c0start = p0.getStartCoordinate();
            Coordinate c0end = p0.getEndCoordinate();

            for (int i1 = 0; i1 < objects1.length; i1++) {
                SPart p1 = objects1[i1].getSpatialObject().getPath().getPart(0);
                Coordinate c1start = p1.getStartCoordinate();
                Coordinate c1end = p1.getEndCoordinate();

                Coordinate ci = null;
                // Later matches overwrite earlier ones, so when several end points coincide c1end
                // wins over c1start. The first object pair in array order with any match is
                // returned.
                if (c1start.isEqual2D(c0start))
                    ci = c1start;
                if (c1start.isEqual2D(c0end))
                    ci = c1start;
                if (c1end.isEqual2D(c0start))
                    ci = c1end;
                if (c1end.isEqual2D(c0end))
                    ci = c1end;

                if (ci != null)
                    return ci;
            }
        }
        return null;
    }

    /**
     * Transform a coordinate to a different CRS if a non-null
     * CoordinateTransform is specifed. If the CoordinateTransform is null, the
     * source coordinate is returned.
     * 
     * @param src
     *      coordinate to transform
     * @param ct
     *      CoordinateTransform to transform to the new crs
     * @return
     *      coordinate in the new crs
     */
    public static Coordinate transform(Coordinate src, CoordinateTransform ct) {
        // A null transform returns src itself; otherwise the result is written into a new
        // Coord2dDouble.
        if (ct == null)
            return src;
        return ct.transformTo(src, new Coord2dDouble(0, 0));
    }

    /**
     * Create a transformation for the given crs. When either the source or
     * target crs string is empty or null, the transformation is not needed and
     * null is returned. When than the source and target crs's are equal, null
     * is returned as well.
     * 
     * @param sourceCRS
     *      Source coordinate system
     * @param targetCRS
     *      Target coordinate system
     * @return
     *      Transformation or null when no transformation is needed
     * @throws Exception
     *      Error creating the transformation
     */
    public static CRSTransform createTransform(String sourceCRS,
            String targetCRS) throws Exception {
        // A null sourceCRS or targetCRS is allowed and yields no transform.
        if (sourceCRS == null)
            return null;
        if (sourceCRS.length() == 0)
            return null;
        if (targetCRS == null || targetCRS.length() == 0)
            return null;
        // CRS names differing only in letter case count as equal and need no transform.
        if (sourceCRS.equalsIgnoreCase(targetCRS))
            return null;
        return new CRSTransform(sourceCRS, targetCRS);
    }

    /**
     * Create a transformation for the given targetcrs request. The coordinate
     * system in which the geocoding is done (the data source) is retreived from
     * the dataset description, and the target coordinate system is retrieved
     * from the information object.
     * 
     * @param dataSet
     *      DataSet to get the coordinate system from
     * @param infoObj
     *      InformationObject to get the target coordinate system from
     * @return
     *      Transformation or null when no transformation is needed
     * @throws Exception
     *      Error creating the transformation
     */
    public static CRSTransform createTransform(DataSet dataSet,
            InformationObject infoObj) throws Exception {
        // A request without TargetCRS becomes "" and so yields no transform.
        return createTransform(dataSet.getDataSetDescription().getCRS(),
                infoObj.getProperty("TargetCRS", ""));
    }

    /**
     * A combination of the methods createtransform and transform.
     * 
     * @param sourceCRS
     *      Source coordinate system
     * @param targetCRS
     *      Target coordinate system
     * @param src
     *      coordinate to transform
     * @return
     *      transformed coordinate
     * @throws Exception
     *      Error creating the transformation
     */
    public static Coordinate transform(String sourceCRS, String targetCRS,
            Coordinate src) throws Exception {
        CRSTransform ct = createTransform(sourceCRS, targetCRS);
        if (ct == null)
            return src;
        return ct.transformTo(src, new Coord2dDouble(0, 0));
    }

    /**
     * A combination of the methods createtransform and transform.
     * 
     * @param dataSet
     *      DataSet to get the coordinate system from
     * @param infoObj
     *      InformationObject to get the target coordinate system from
     * @param src
     *      coordinate to transform
     * @return
     *      transformed coordinate
     * @throws Exception
     *      Error creating the transformation
     */
    public static Coordinate transform(DataSet dataSet,
            InformationObject infoObj, Coordinate src) throws Exception {
        CRSTransform ct = createTransform(dataSet, infoObj);
        if (ct == null)
            return src;
        return ct.transformTo(src, new Coord2dDouble(0, 0));
    }

    /**
     * Transform object to a different CRS if a non-null CRSTransform is
     * specifed. If the CoordinateTransform is null, the source object is
     * returned.
     * 
     * @param sourceCRS
     *      Source coordinate system
     * @param targetCRS
     *      Target coordinate system
     * @param src
     *      object to transform
     * @return
     *      object in the new crs
     * @throws Exception
     *      Error creating the transformation
     */
    public static SpatialInformationObject transform(String sourceCRS,
            String targetCRS, SpatialInformationObject src) throws Exception {
        if (src == null)
            return null;
        CRSTransform ct = createTransform(sourceCRS, targetCRS);
        if (ct == null)
            return src;
        // The transform is applied only to the copySpatial() result, never to src itself. Without
        // a transform, src itself is returned.
        SpatialInformationObject n = src.copySpatial();
        n.transform(ct, false);
        return n;
    }

    /**
     * Transform object to a different CRS if a targetcrs is specified. By
     * default, the source of the data source is retreived from the dataset and
     * the targetcrs is retrieved from the InformationObject.
     * 
     * @param src
     *      object to transform
     * @return
     *      object in the new crs
     * @throws Exception
     *      Error creating the transformation
     */
    public static SpatialInformationObject transform(DataSet dataSet,
            InformationObject infoObj, SpatialInformationObject src) throws Exception {
        if (src == null)
            return null;
        CRSTransform ct = createTransform(dataSet, infoObj);
        if (ct == null)
            return src;
        SpatialInformationObject n = src.copySpatial();
        n.transform(ct, false);
        return n;
    }

    /**
     * Transform objects to a different CRS if a non-null CRSTransform is
     * specifed. If the CoordinateTransform is null, the source objects are
     * returned.
     * 
     * @param sourceCRS
     *      Source coordinate system
     * @param targetCRS
     *      Target coordinate system
     * @param src
     *      objects to transform
     * @return
     *      objects in the new crs
     * @throws Exception
     *      Error creating the transformation
     */
    public static SpatialInformationObject[] transform(String sourceCRS,
            String targetCRS, SpatialInformationObject[] src) throws Exception {
        if (src == null)
            return null;
        CRSTransform ct = createTransform(sourceCRS, targetCRS);
        if (ct == null)
            return src;
        // A new array is returned only when transforming; otherwise src itself is returned. Null
        // elements in src throw.
        SpatialInformationObject[] rt = new SpatialInformationObject[src.length];
        for (int i = 0; i < src.length; i++) {
            SpatialInformationObject n = src[i].copySpatial();
            n.transform(ct, false);
            rt[i] = n;
        }
        return rt;
    }

    /**
     * Transform objects to a different CRS if a targetcrs is specified. By
     * default, the source of the data source is retreived from the dataset and
     * the targetcrs is retrieved from the InformationObject.
     * 
     * @param src
     *      objects to transform
     * @return
     *      objects in the new crs
     * @throws Exception
     *      Error creating the transformation
     */
    public static SpatialInformationObject[] transform(DataSet dataSet,
            InformationObject infoObj, SpatialInformationObject[] src)
            throws Exception {
        if (src == null)
            return null;
        CRSTransform ct = createTransform(dataSet, infoObj);
        if (ct == null)
            return src;
        SpatialInformationObject[] rt = new SpatialInformationObject[src.length];
        for (int i = 0; i < src.length; i++) {
            SpatialInformationObject n = src[i].copySpatial();
            n.transform(ct, false);
            rt[i] = n;
        }
        return rt;
    }
}
