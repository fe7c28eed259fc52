/*
 * Converts paths, lines, areas and single points from a source CRS into display coordinates for a
 * target CRS. toTargetPath copies the path, reprojects it when both codes are given and differ,
 * then builds a local frame at its first coordinate through createTargetPlane and rewrites each
 * coordinate into that frame. toTargetLine and toTargetArea reuse toTargetPath on their path. The
 * point getters skip the frame: they reproject into the horizontal or vertical component that
 * checkCRS picks out of the target code. The class keeps no state between calls.
 */
package com.torvibex.orbit.core.coordinate.system.util;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.EllipsoidUtil;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.ReferenceFrame3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.message.Message;

public class DisplayCRSUtil {

    /**
     * Chooses the frame by the kind of target CRS, tested in this order: null gives a unit frame
     * at the origin, geocentric uses the ellipsoid surface frame at the position, geographic and
     * projected place axes at the position, and compound recurses on its horizontal part; any
     * other kind throws.
     */
    private static ReferenceFrame3D createTargetPlane(String target, Coordinate position) {
        Message.print("DisplayCRSUtil", "Creating target plane for crs '" + target + "' at " + position);

        if (target == null) {
            return new ReferenceFrame3D(OPoint3D.ZERO, OPoint3D.UNIT_X, OPoint3D.UNIT_Y, OPoint3D.UNIT_Z);
        }

        CRS positionCRS = CRS.getCRS(target);
        if (positionCRS.isGeoCentric()) {

            ReferenceFrame3D frame = EllipsoidUtil.getSurfaceReferenceFrameGeoCentric(
                    positionCRS.getEllipsoid(), Coord3dDouble.fromCoordinate(position));
            
            return frame;
        }

        if (positionCRS.isGeoGraphic()) {

            // get latitude from position, in radians
            position.getX();
            // The factor is pi/180, so a latitude of 45 degrees becomes about 0.785 radians, the
            // unit the ellipsoid's meters-per-degree methods take here.
            double lat = position.getY() * 0.017453292519943295;

            // east direction
            OPoint3D eastDir = OPoint3D.UNIT_X.scale(positionCRS.getEllipsoid().getMeterPerDegreeOfLon(lat));

            // north direction
            OPoint3D northDir = OPoint3D.UNIT_Y.scale(positionCRS.getEllipsoid().getMeterPerDegreeOfLat(lat));

            // vertical direction
            OPoint3D verticalDir = OPoint3D.UNIT_Z;

            // East and north axes carry the meter length of one degree of longitude and of
            // latitude at this latitude, so the frame's axes differ in length away from the
            // equator.
            ReferenceFrame3D frame = new ReferenceFrame3D(
                    OPoint3D.fromCoordinate(position, false),
                    eastDir,
                    northDir,
                    verticalDir);

            return frame;
        }

        if (positionCRS.isProjected()) {
            ReferenceFrame3D frame = new ReferenceFrame3D(
                    OPoint3D.fromCoordinate(position, false),
                    OPoint3D.UNIT_X,
                    OPoint3D.UNIT_Y,
                    OPoint3D.UNIT_Z);

            return frame;
        }

        if (positionCRS.isCompound()) {
            // compound crs: use its horizontal component
            String horizontalCode = positionCRS.getHorizontalComponent().getStringCode();
            // Only the CRS code changes for the recursion; the same position is passed on.
            return DisplayCRSUtil.createTargetPlane(horizontalCode, position);
        }

        // Reached only when the CRS is none of geocentric, geographic, projected or compound.
        throw new RuntimeException("DisplayCRSUtil : Target CRS cannot be created, positionCRS = " + positionCRS + ", position = " + position);
    }

    /**
     * Transforms a copy of the path into the target crs, then into a local 3D reference frame
     * whose origin is the first coordinate of the path.
     */
    public static SPath toTargetPath(String source, SPath path, String target) {
        // Null and empty paths are returned as given rather than copied, so the caller may get
        // back its own instance.
        if (path == null) {
            return path;
        }
        if (path.getCoordinateCount() == 0) {
            return path;
        }

        Message.print("DisplayCRSUtil", "Converting path with " + path.getCoordinateCount() + " coordinates from crs '" + source + "' to target crs '" + target + "'");

        path = path.copy(true);
        // The reprojection is skipped when either code is null or both are equal; the frame below
        // is still built from the target, and a null target gives the unit frame at the origin.
        if (source != null && target != null && !source.equals(target)) {
            path.transform(new CRSTransform(source, target), false);
        }

        // The frame is taken from the first coordinate after reprojection, so it lies in target
        // CRS units.
        ReferenceFrame3D frame = createTargetPlane(target, path.getCoordinate(0));

        CoordinateIterator it = path.getCoordinateIterator();
        while (it.hasNext()) {
            Coordinate coord = it.next();
            // Each coordinate is overwritten in place through the iterator with its local X, Y and
            // Z.
            Coordinate newCoord = frame.globalToLocalCoordinate(Coord3dDouble.fromCoordinate(coord));
            coord.setX(newCoord.getX());
            coord.setY(newCoord.getY());
            coord.setZ(newCoord.getZ());
        }
         
        return path;
    }

    /**
     * Gives the same frame toTargetPath would build, but for an arbitrary point instead of a
     * path's first coordinate.
     */
    public static ReferenceFrame3D getTargetPlaneWithPosition(String target, OPoint3D position) {
        return createTargetPlane(target, position.getCoordinate());
    }

    /**
     * A null line gives null; otherwise the result is a new SpatialLine around the converted path.
     */
    public static SpatialLine toTargetLine(String source, SpatialLine line, String target) {
        if (line == null) {
            return null;
        }
        SPath path = line.getPath();
        return new SpatialLine(toTargetPath(source, path, target));
    }

    public static SpatialArea toTargetArea(String source, SpatialArea area, String target) {
        if (area == null) {
            return null;
        }
        SPath path = area.getPath();
        return new SpatialArea(toTargetPath(source, path, target));
    }
    
    /**
     * A null point gives 0.0, which cannot be told apart from a real zero coordinate; X and Y come
     * from reprojection into the horizontal component of the target.
     */
    public static double getPointX(String source, OPoint3D point, String target) {
        if (point == null) {
            return 0.0;
        }
        Coordinate coord = CRSTransform.transformPoint(point, source, getHorCRS(target)).getCoordinate();
        return coord.getX();
    }
    
    public static double getPointY(String source, OPoint3D point, String target) {
        if (point == null) {
            return 0.0;
        }
        Coordinate coord = CRSTransform.transformPoint(point, source, getHorCRS(target)).getCoordinate();
        return coord.getY();
    }
    
    public static double getPointZ(String source, OPoint3D point, String target) {
        if (point == null) {
            return 0.0;
        }
        // Z alone uses the vertical component, so a compound target can give height in its own
        // vertical CRS.
        Coordinate coord = CRSTransform.transformPoint(point, source, getVerCRS(target)).getCoordinate();
        return coord.getZ();
    }

    // return array of String with 2 values : 0 = horizontal crs code / 1 = vertical crs code
    public static String[] checkCRS(String crsCode) {
        // Returns the pair [horizontal code, vertical code]: a compound CRS gives its two
        // components, a dynamic CRS gives its base as horizontal, and anything else repeats its
        // own code twice, e.g. a plain projected code "P" gives ["P", "P"].
        if (crsCode == null) {
            return null;
        }
        CRS crs = CRSFactory.getCRS(crsCode);

        CRS horizontalCRS = null;
        CRS verticalCRS = null;

        // compound crs case
        if (crs.isCompound()) {
            Message.print("DisplayCRSUtil", "Get horizontal and vertical CRS");
            horizontalCRS = crs.getHorizontalComponent();
            verticalCRS = crs.getVerticalComponent();
        }

        // Tested after the compound case, so for a compound dynamic CRS the base CRS replaces the
        // horizontal component while the vertical one stays.
        if (CRSFactory.isDynamicCRS(crs.getCode())) {
            Message.print("DisplayCRSUtil", "Get base CRS");
            horizontalCRS = crs.getBaseCRS();
        }

        if (horizontalCRS == null) {
            // default case
            String code1 = crs.getStringCode();
            Message.print("DisplayCRSUtil", "Use TARGET CRS : " + code1);
            String[] crsArray = new String[2];
            crsArray[0] = code1;
            crsArray[1] = code1;
            return crsArray;
        }
        // horizontal crs is the code1
        String code1 = horizontalCRS.getStringCode();
        // With no vertical component, the horizontal code fills both slots so callers can always
        // read index 1.
        if (verticalCRS != null) {
            // compound case
            String code2 = verticalCRS.getStringCode();
            Message.print("DisplayCRSUtil", "Use TARGET CRS (horizontal+vertical) : " + code1 + "+" + code2);
            String[] crsArray = new String[2];
            crsArray[0] = code1;
            crsArray[1] = code2;
            return crsArray;
        } else {
            Message.print("DisplayCRSUtil", "Use TARGET CRS (horizontal) : " + code1);
            String[] crsArray = new String[2];
            crsArray[0] = code1;
            crsArray[1] = code1;
            return crsArray;
        }
    }
    
    /**
     * First entry of the checkCRS pair, used by getPointX and getPointY.
     */
    public static String getHorCRS(String crsCode) {
        String[] codes = checkCRS(crsCode);
        return codes[0];
    }
    
    /**
     * Second entry of the checkCRS pair, used by getPointZ.
     */
    public static String getVerCRS(String crsCode) {
        String[] codes = checkCRS(crsCode);
        return codes[1];
    }
}
