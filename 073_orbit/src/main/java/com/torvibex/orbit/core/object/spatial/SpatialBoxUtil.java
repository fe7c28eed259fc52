/*
 * Converts between oriented SpatialBox objects and the point, line and area geometries that
 * represent them, and tests whether a geometry has a box's shape. Several builders follow one
 * pattern: gather every coordinate into a SpatialBounds, create the box from those bounds and the
 * CRS, then set half sizes and x, y, z directions from three edges leaving one chosen corner.
 * Because of this, callers must supply corners or parts in a fixed order. Other builders set
 * centre, sizes and axes directly from one, two or three picked points, or from a point plus a
 * view projection. The remaining helpers move a box into another CRS and turn a box back into a
 * point, line or area; all methods are static and share no state.
 */
package com.torvibex.orbit.core.object.spatial;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.Angles;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

public class SpatialBoxUtil {
    /**
     * Recognises box-shaped geometry only by counts: a point set must have as many coordinates as
     * SpatialBox.CORNERS, while lines and areas need 24 coordinates and as many parts as
     * RIB_CENTERS or SIDES respectively. Coordinate values are never checked, so any geometry with
     * matching counts passes. Null input, a null coordinate array or path, and any other
     * SpatialObject subtype all give false.
     */
    public static boolean isSpatialBox(SpatialObject obj) {
        if (obj == null)
            return false;

        if (obj instanceof SpatialPoint) {
            Coordinate[] coords = obj.listCoordinates();
            if (coords == null)
                return false;
            else if (coords.length != SpatialBox.CORNERS.length)
                return false;
            else
                return true;
        } else if (obj instanceof SpatialLine) {
            SpatialLine line = (SpatialLine) obj;
            SPath path = line.getPath();
            if (path == null)
                return false;
            else {
                int cc = path.getCoordinateCount();
                // Both counts must match; a path with the right coordinate total but a different
                // part count still fails.
                if (cc != 24)
                    return false;
                int pc = path.getPartCount();
                if (pc != SpatialBox.RIB_CENTERS.length)
                    return false;
                else
                    return true;
            }
        } else if (obj instanceof SpatialArea) {
            SpatialArea area = (SpatialArea) obj;
            SPath path = area.getPath();
            if (path == null)
                return false;
            else {
                int cc = path.getCoordinateCount();
                // An area from getNewSpatialBoxXYZ has six parts of four coordinates each, which
                // gives this total of 24.
                if (cc != 24)
                    return false;
                int pc = path.getPartCount();
                if (pc != SpatialBox.SIDES.length)
                    return false;
                else
                    return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Builds an axis-aligned box surface as six four-coordinate parts, so the path holds 24
     * coordinates. The part order and the corner order inside each part are read by index in
     * getNewSpatialBox and fromSpatialArea, so reordering any face or corner here changes the
     * edges those methods measure.
     */
    public static SpatialArea getNewSpatialBoxXYZ(CoordinateModel model,
                                                  double xmin, double ymin, double zmin,
                                                  double xmax, double ymax, double zmax) {
        // Part 0: the face at y = ymin.
        SPart bottom =
                SPart.fromCoordinates(new Coordinate[]{
                        model.createXYZ(xmin, ymin, zmin),
                        model.createXYZ(xmin, ymin, zmax),
                        model.createXYZ(xmax, ymin, zmax),
                        model.createXYZ(xmax, ymin, zmin)
                }, true);
        // Part 1: the face at y = ymax, listed from xmax back to xmin.
        SPart top =
                SPart.fromCoordinates(new Coordinate[]{
                        model.createXYZ(xmax, ymax, zmin),
                        model.createXYZ(xmax, ymax, zmax),
                        model.createXYZ(xmin, ymax, zmax),
                        model.createXYZ(xmin, ymax, zmin)
                }, true);
        // Part 2: the face at x = xmin.
        SPart left =
                SPart.fromCoordinates(new Coordinate[]{
                        model.createXYZ(xmin, ymax, zmin),
                        model.createXYZ(xmin, ymax, zmax),
                        model.createXYZ(xmin, ymin, zmax),
                        model.createXYZ(xmin, ymin, zmin)
                }, true);
        // Part 3: the face at x = xmax.
        SPart right =
                SPart.fromCoordinates(new Coordinate[]{
                        model.createXYZ(xmax, ymin, zmin),
                        model.createXYZ(xmax, ymin, zmax),
                        model.createXYZ(xmax, ymax, zmax),
                        model.createXYZ(xmax, ymax, zmin)
                }, true);
        // Part 4: the face at z = zmin, beginning at (xmin, ymax, zmin).
        SPart front =
                SPart.fromCoordinates(new Coordinate[]{
                        model.createXYZ(xmin, ymax, zmin),
                        model.createXYZ(xmax, ymax, zmin),
                        model.createXYZ(xmax, ymin, zmin),
                        model.createXYZ(xmin, ymin, zmin)
                }, true);
        // Part 5: the face at z = zmax, whose first corner (xmin, ymax, zmax) lies directly above
        // the first corner of part 4.
        SPart rear =
                SPart.fromCoordinates(new Coordinate[]{
                        model.createXYZ(xmin, ymax, zmax),
                        model.createXYZ(xmax, ymax, zmax),
                        model.createXYZ(xmax, ymin, zmax),
                        model.createXYZ(xmin, ymin, zmax)
                }, true);
        // The order of this array fixes the part indexes 0 to 5 that other methods use.
        SPath path = SPath.fromParts(new SPart[]{
                bottom, top, left, right, front, rear
        });
        return new SpatialArea(path);
    }

    /**
     * Generates a spatial box using 4 points.
     */
    public static SpatialBox getNewSpatialBox(String crs, SpatialObject obj) {
        // For lines, the box is created from the bounds of every coordinate, and its half sizes
        // and axes are then set from edges taken from parts 2, 0 and 8. The path therefore needs
        // at least nine parts, with at least two coordinates in each of those three.
        if (obj instanceof SpatialLine) {
            SPath path = ((SpatialLine) obj).getPath();
            SpatialBounds bounds = new SpatialBounds();
            CoordinateIterator it = path.getCoordinateIterator();
            while (it.hasNext())
                bounds.addCoordinate(it.next());

            SpatialBox box = SpatialBox.create(crs, bounds);

            // The origin corner is coordinate 0 of part 2. Coordinate 1 of part 2 ends the edge
            // passed as x, coordinate 1 of part 0 ends the y edge, and coordinate 1 of part 8 ends
            // the z edge.
            SPart front = path.getPart(2);
            SPart bottom = path.getPart(0);
            SPart est = path.getPart(8);

            setBoxFromCoordinates(box,
                    front.getCoordinate(0),
                    front.getCoordinate(1),
                    bottom.getCoordinate(1),
                    est.getCoordinate(1));
            return box;
        } else if (obj instanceof SpatialArea) {
            SPath path = ((SpatialArea) obj).getPath();
            SpatialBounds bounds = new SpatialBounds();
            CoordinateIterator it = path.getCoordinateIterator();
            while (it.hasNext())
                bounds.addCoordinate(it.next());

            SpatialBox box = SpatialBox.create(crs, bounds);

            // Parts 4 and 5 are the z = zmin and z = zmax faces in areas from getNewSpatialBoxXYZ.
            // Tracing x 0..4, y 0..2, z 0..6 gives origin (0,2,0), x end (0,0,0), y end (4,2,0)
            // and z end (0,2,6), so the half sizes come out as 1, 2 and 3.
            SPart front = path.getPart(4);
            SPart right = path.getPart(5);

            setBoxFromCoordinates(box,
                    front.getCoordinate(0),
                    front.getCoordinate(3),
                    front.getCoordinate(1),
                    right.getCoordinate(0));
            return box;
        } else {
            // Any other object, including a SpatialPoint, must be non-null and list at least five
            // coordinates. Corners 0, 1, 2 and 4 give the origin and the ends of the x, y and z
            // edges, while corner 3 only widens the bounds.
            Coordinate[] coords = obj.listCoordinates();
            SpatialBounds bounds = new SpatialBounds();
            for (int i = 0; i < coords.length; i++) {
                bounds.addCoordinate(coords[i]);
            }
            SpatialBox box = SpatialBox.create(crs, bounds);

            setBoxFromCoordinates(box,
                    coords[0],
                    coords[1],
                    coords[2],
                    coords[4]);
            return box;
        }
    }

    /**
     * Sets the half sizes and the axis directions of a box from a corner and
     * the corners at the end of its x, y and z edges.
     *
     * @param box box to update.
     * @param p1  origin corner.
     * @param p2  corner along the x edge.
     * @param p3  corner along the y edge.
     * @param p5  corner along the z edge.
     */
    private static void setBoxFromCoordinates(SpatialBox box,
                                              Coordinate p1,
                                              Coordinate p2,
                                              Coordinate p3,
                                              Coordinate p5) {
        // Each half size is half the distance from p1 to the edge end. For example, p1 = (0,0,0)
        // and p2 = (4,0,0) give sizeX 2, with the direction of the line from p1 to p2.
        OLine3D line_x = OLine3D.fromCoordinates(p1, p2);
        box.setSizeX(line_x.getLength() * .5);
        OPoint3D xDir = line_x.getDirection();

        OLine3D line_y = OLine3D.fromCoordinates(p1, p3);
        box.setSizeY(line_y.getLength() * .5);
        OPoint3D yDir = line_y.getDirection();

        OLine3D line_z = OLine3D.fromCoordinates(p1, p5);
        box.setSizeZ(line_z.getLength() * .5);
        OPoint3D zDir = line_z.getDirection();

        // The three directions are stored as measured, with no check that the edges are
        // perpendicular.
        box.setDirections(xDir, yDir, zDir);
    }

    /**
     * Treats c1 as the origin corner, with c2, c4 and c5 at the far ends of its x, y and z edges;
     * c3, c6, c7 and c8 only widen the bounds passed to SpatialBox.create. For example, c1 =
     * (0,0,0), c2 = (2,0,0), c4 = (0,4,0) and c5 = (0,0,6) give half sizes 1, 2 and 3.
     */
    public static SpatialBox fromPoints(String crs,
                                        OPoint3D c1,
                                        OPoint3D c2,
                                        OPoint3D c3,
                                        OPoint3D c4,
                                        OPoint3D c5,
                                        OPoint3D c6,
                                        OPoint3D c7,
                                        OPoint3D c8) {

        SpatialBounds bounds = new SpatialBounds();
        bounds.addPoint(c1);
        bounds.addPoint(c2);
        bounds.addPoint(c3);
        bounds.addPoint(c4);
        bounds.addPoint(c5);
        bounds.addPoint(c6);
        bounds.addPoint(c7);
        bounds.addPoint(c8);
        SpatialBox box = SpatialBox.create(crs, bounds);
        OLine3D lineX = OLine3D.fromPoints(c1, c2);
        box.setSizeX(lineX.getLength() * .5);
        OPoint3D xDir = lineX.getDirection();
        OLine3D lineY = OLine3D.fromPoints(c1, c4);
        box.setSizeY(lineY.getLength() * .5);
        OPoint3D yDir = lineY.getDirection();
        OLine3D lineZ = OLine3D.fromPoints(c1, c5);
        box.setSizeZ(lineZ.getLength() * .5);
        OPoint3D zDir = lineZ.getDirection();
        box.setDirections(xDir, yDir, zDir);
        return box;
    }


    /**
     * Converts each coordinate to an OPoint3D with the flag false, builds the oriented box through
     * fromPoints and returns that box's surface. The same corner roles apply: c1 is the origin,
     * and c2, c4 and c5 are the edge ends.
     */
    public static SpatialArea createSpatialAreaFromCoordinates(String crs,
                                                               Coord3dDouble c1,
                                                               Coord3dDouble c2,
                                                               Coord3dDouble c3,
                                                               Coord3dDouble c4,
                                                               Coord3dDouble c5,
                                                               Coord3dDouble c6,
                                                               Coord3dDouble c7,
                                                               Coord3dDouble c8) {
        return fromPoints(crs,
                OPoint3D.fromCoordinate(c1, false),
                OPoint3D.fromCoordinate(c2, false),
                OPoint3D.fromCoordinate(c3, false),
                OPoint3D.fromCoordinate(c4, false),
                OPoint3D.fromCoordinate(c5, false),
                OPoint3D.fromCoordinate(c6, false),
                OPoint3D.fromCoordinate(c7, false),
                OPoint3D.fromCoordinate(c8, false)
        ).getSpatialArea();
    }

    /**
     * Reads coordinates by their flattened position, so it relies on four coordinates per part in
     * the face order of getNewSpatialBoxXYZ and needs at least 21 coordinates. It picks the same
     * corners as the SpatialArea branch of getNewSpatialBox.
     */
    public static SpatialBox fromSpatialArea(String crs, SpatialArea area) {
        SPath path = area.getPath();
        SpatialBounds bounds = new SpatialBounds();
        CoordinateIterator it = path.getCoordinateIterator();
        while (it.hasNext())
            bounds.addCoordinate(it.next());

        SpatialBox box = SpatialBox.create(crs, bounds);

        // Uses flattened coordinate indexes across parts: corner 0 of part 4 (the z = zmin face),
        // its neighbours 3 and 1 on that face, and corner 0 of part 5 (the z = zmax face), which
        // lies above it in areas from getNewSpatialBoxXYZ and from SpatialBox.getSpatialArea.
        setBoxFromCoordinates(box,
                path.getCoordinate(16),
                path.getCoordinate(19),
                path.getCoordinate(17),
                path.getCoordinate(20));
        return box;
    }

    /**
     * Returns a OBox representing the termporary spatial object transformed to
     * CRS if required.
     *
     * @param box Object.
     * @param crs CRS.
     * @return A BOX representing the termporary spatial object transformed to CRS
     * if required.
     */
    public static SpatialBox getTransformedSpatialBox(SpatialBox box, String crs) {
        // Returns the input itself when no target CRS is given or when the CRS strings are equal
        // by equals(); only a differing CRS yields the result of transformToCRS. The box's own CRS
        // must be non-null whenever crs is.
        SpatialBox nbox = null;
        if (box == null)
            return null;
        if (crs == null)
            return box;
        String box_crs = box.getCRS();
        if (box_crs.equals(crs))
            return box;
        else
            nbox = box.transformToCRS(crs);
        return nbox;
    }

    /**
     * Returns a OPoint representing the termporary spatial object transformed to
     * CRS if required.
     *
     * @param box Object.
     * @param crs CRS.
     * @return A POINT representing the termporary spatial object transformed to CRS
     * if required.
     */
    public static SpatialPoint getTransformedSpatialPoint(SpatialBox box, String crs) {
        // box must be non-null, because a null box comes back from getTransformedSpatialBox as
        // null and is then dereferenced.
        box = getTransformedSpatialBox(box, crs);
        return box.getSpatialPoint();
    }

    /**
     * Creates a SpatialBox from three points.
     */
    public static SpatialBox createSpatialBoxWith3Points(String crs, OPoint3D p1,
                                                         OPoint3D p2, OPoint3D p3) {
        // When p2 stands directly above p1, p and q are the two remaining base corners of the
        // rectangle spanned by p1 and p3 at p1's height, and p2 tops the vertical edge. For
        // example, p1 = (0,0,0), p2 = (0,0,4) and p3 = (6,2,0) give q = (6,0,0), p = (0,2,0),
        // centre (3,1,0) and half sizes 3, 1 and 2.
        OPoint3D p = new OPoint3D(p2.getX(), p3.getY(), p1.getZ(), true);
        OPoint3D q = new OPoint3D(p3.getX(), p2.getY(), p1.getZ(), true);
        OPoint3D c = OLine3D.fromPoints(p1, p3).getPoint(.5);
        SpatialBox box = new SpatialBox(crs, c, 1, 1, 1);
        // The x and y half sizes use 2D distances, so height differences do not affect them; z
        // uses the full 3D distance from p1 to p2.
        box.setSizeX(p1.getDistance2D(q) * 0.5);
        box.setSizeY(p1.getDistance2D(p) * 0.5);
        box.setSizeZ(p1.getDistance(p2) * 0.5);
        OPoint3D dirx = OLine3D.fromPoints(p1, q).getDirection();
        OPoint3D diry = OLine3D.fromPoints(p1, p).getDirection();
        OPoint3D dirz = OLine3D.fromPoints(p1, p2).getDirection();
        box.setDirections(dirx, diry, dirz);
        return box;
    }

    /**
     * Creates a SpatialBox from two points.
     *
     * @param crs
     * @param p1  SW first point (West/South).
     * @param p2  NE second point (North/East).
     * @return the box, or null when both points share the same x and y.
     */
    public static SpatialBox createSpatialBoxWith2Points(String crs, OPoint3D p1,
                                                         OPoint3D p2) {

        // p2 is moved to p1's height so the base edge is horizontal, and its own z value is
        // otherwise ignored.
        OPoint3D p22 = new OPoint3D(p2.getX(), p2.getY(), p1.getZ(), true);

        if (p1.isEqual2D(p22))
            return null;
        // The centre is the base midpoint raised by 1, which is half of the fixed 2-unit height
        // line. For example, p1 = (0,0,5) and p2 = (0,10,9) give p22 = (0,10,5), centre (0,5,6), a
        // y half size of 5 and a y direction along +y.
        OLine3D base = OLine3D.fromPoints(p1, p22);
        OPoint3D b1 = base.getPoint(.5);
        OLine3D height = OLine3D.fromPoints(b1, new OPoint3D(b1.getX(), b1.getY(),
                b1.getZ() + 2, true));
        OPoint3D c = height.getPoint(.5);
        // Only the y size is set here; the x and z sizes stay as the constructor left them.
        SpatialBox box = new SpatialBox(crs, c, 1, 1, 1);
        box.setSizeY(p1.getDistance2D(p22) * 0.5);
        OPoint3D diry = base.getDirection();
        // The x axis is the base direction turned by -90 degrees in the horizontal plane, and dirz
        // is the upward direction of the height line.
        OPoint3D dirx = diry.rotate2D(Angles.degToRad(-90));

        OPoint3D dirz = height.getDirection();
        box.setDirections(dirx, diry, dirz);
        return box;
    }


    /**
     * Places a box standing on p1 and turned toward the view: its y axis runs from the centre's
     * projection onto the plane built from the view direction and up vector, toward the centre
     * itself. view must be non-null in both branches.
     */
    public static SpatialBox createSpatialBoxWith1Point(String crs, OPoint3D p1,
                                                        OPoint3D boxSize, ViewProjection view) {
        if (boxSize != null) {
            Message.print("SpatialBoxUtil", "Use calculated size : " + boxSize);

            // boxSize is treated as half sizes: the height is twice its z, so the centre sits
            // boxSize.z above p1. For example, z = 1.5 gives a 3-unit height line and a centre 1.5
            // above p1.
            double height = boxSize.getZ() * 2;
            OLine3D height_line = OLine3D.fromPoints(p1,
                    new OPoint3D(p1.getX(), p1.getY(), p1.getZ() + height, true));
            OPoint3D c = height_line.getPoint(.5);
            SpatialBox box = new SpatialBox(crs, c, 1, 1, 1);
            box.setSizeX(boxSize.getX());
            box.setSizeY(boxSize.getY());
            box.setSizeZ(boxSize.getZ());

            OPlane3D p = OPlane3D.create(view.getViewDirection(), view.getUpVector());

            // Giving the projection the centre's z keeps the base line horizontal, so diry has no
            // vertical component.
            OPoint3D hproj = p.getProjection(c).copy(true);

            hproj.setZ(c.getZ());
            OLine3D base = OLine3D.fromPoints(hproj, c);
            OPoint3D diry = base.getDirection();
            OPoint3D dirx = diry.rotate2D(Angles.degToRad(-90));

            // The z axis is read back from the box as the constructor set it, not derived from the
            // view.
            OPoint3D dirz = box.getDirectionZ();
            box.setDirections(dirx, diry, dirz);

            return box;
        } else {
            // Here a 2-unit height line puts the centre 1 above p1, and all sizes stay as given to
            // the constructor.
            Message.print("SpatialBoxUtil", "Use default size");
            OLine3D height_line = OLine3D.fromPoints(p1,
                    new OPoint3D(p1.getX(), p1.getY(), p1.getZ() + 2, true));
            OPoint3D c = height_line.getPoint(.5);
            SpatialBox box = new SpatialBox(crs, c, 1, 1, 1);

            OPlane3D p = OPlane3D.create(view.getViewDirection(), view.getUpVector());

            OPoint3D hproj = p.getProjection(c).copy(true);

            hproj.setZ(c.getZ());
            OLine3D base = OLine3D.fromPoints(hproj, c);
            OPoint3D diry = base.getDirection();
            OPoint3D dirx = diry.rotate2D(Angles.degToRad(-90));

            OPoint3D dirz = box.getDirectionZ();
            box.setDirections(dirx, diry, dirz);

            return box;
        }
    }

    /**
     * Expects at least eight coordinates, with corner 0 as the origin and corners 1, 3 and 4 as
     * the ends of the x, y and z edges. The box is built in oldCrs around the centre of the point
     * set's bounds, then passed to getTransformedSpatialBox, which returns it unchanged for a null
     * or equal crs.
     */
    public static SpatialBox getSpatialBoxFromPoints(SpatialPoint temp, String oldCrs, String crs) {
        if (temp == null) return null;
        ArrayList<Coordinate> coords = new ArrayList<Coordinate>();
        CoordinateIterator it = temp.getCoordinateIterator();
        while (it.hasNext()) {
            coords.add(it.next());
        }
        OPoint3D x0 = OPoint3D.fromCoordinate(coords.get(0), true);
        OPoint3D x1 = OPoint3D.fromCoordinate(coords.get(1), true);
        OPoint3D x2 = OPoint3D.fromCoordinate(coords.get(2), true);
        OPoint3D x3 = OPoint3D.fromCoordinate(coords.get(3), true);
        OPoint3D x4 = OPoint3D.fromCoordinate(coords.get(4), true);
        OPoint3D x5 = OPoint3D.fromCoordinate(coords.get(5), true);
        OPoint3D x6 = OPoint3D.fromCoordinate(coords.get(6), true);
        OPoint3D x7 = OPoint3D.fromCoordinate(coords.get(7), true);

        //First we get the center point
        OPoint3D p = temp.getBounds().getCenterPoint3D();
        SpatialBox box = new SpatialBox(oldCrs, p.copy(true), 1, 1, 1);

        //Then we construct the dir x,y,z
        double x = x0.getDistance(x1);
        // Half sizes are half of each edge length; for example, corners 0 = (0,0,0), 1 = (4,0,0),
        // 3 = (0,2,0) and 4 = (0,0,2) give 2, 1 and 1.
        double y = x0.getDistance(x3);
        double z = x0.getDistance(x4);


        box.setSizeX(x * 0.5);
        box.setSizeY(y * 0.5);
        box.setSizeZ(z * 0.5);

        OLine3D dirx = OLine3D.fromPoints(x0, x1);
        OLine3D diry = OLine3D.fromPoints(x0, x3);
        OLine3D dirz = OLine3D.fromPoints(x0, x4);

        OPoint3D dx = dirx.getDirection();
        OPoint3D dy = diry.getDirection();
        OPoint3D dz = dirz.getDirection();
        box.setDirections(dx, dy, dz);

        box = getTransformedSpatialBox(box, crs);

        return box;
    }

    /**
     * Same construction as getSpatialBoxFromPoints, except that the y edge ends at corner 2
     * instead of corner 3, so it fits corner lists where corner 2 lies next to corner 0 along y.
     */
    public static SpatialBox getSpatialBoxFromPointsAnnotations(SpatialPoint temp, String oldCrs, String crs){
        if (temp == null) return null;
        ArrayList<Coordinate> coords = new ArrayList<Coordinate>();
        CoordinateIterator it = temp.getCoordinateIterator();
        while (it.hasNext()) {
            coords.add(it.next());
        }
        OPoint3D x0 = OPoint3D.fromCoordinate(coords.get(0), true);
        OPoint3D x1 = OPoint3D.fromCoordinate(coords.get(1), true);
        OPoint3D x2 = OPoint3D.fromCoordinate(coords.get(2), true);
        OPoint3D x3 = OPoint3D.fromCoordinate(coords.get(3), true);
        OPoint3D x4 = OPoint3D.fromCoordinate(coords.get(4), true);
        OPoint3D x5 = OPoint3D.fromCoordinate(coords.get(5), true);
        OPoint3D x6 = OPoint3D.fromCoordinate(coords.get(6), true);
        OPoint3D x7 = OPoint3D.fromCoordinate(coords.get(7), true);

        //First we get the center point
        OPoint3D p = temp.getBounds().getCenterPoint3D();
        SpatialBox box = new SpatialBox(oldCrs, p.copy(true), 1, 1, 1);

        //Then we construct the dir x,y,z
        double x = x0.getDistance(x1);
        // Corner 2 here, where getSpatialBoxFromPoints uses corner 3.
        double y = x0.getDistance(x2);
        double z = x0.getDistance(x4);


        box.setSizeX(x * 0.5);
        box.setSizeY(y * 0.5);
        box.setSizeZ(z * 0.5);

        OLine3D dirx = OLine3D.fromPoints(x0, x1);
        OLine3D diry = OLine3D.fromPoints(x0, x2);
        OLine3D dirz = OLine3D.fromPoints(x0, x4);

        OPoint3D dx = dirx.getDirection();
        OPoint3D dy = diry.getDirection();
        OPoint3D dz = dirz.getDirection();
        box.setDirections(dx, dy, dz);

        box = getTransformedSpatialBox(box, crs);

        return box;
    }
    /**
     * Returns the spatial box.
     */
    public static SpatialBox getSpatialBox(String crs, SpatialObject obj) {
        // Only SpatialPoint input yields a box. crs is passed as the source CRS with a null
        // target, so no transformation happens and the box stays in crs. Lines, areas and null
        // give null.
        if (obj == null)
            return null;
        if (obj instanceof SpatialPoint) {
            SpatialPoint temp = (SpatialPoint) obj;
            SpatialBox box = getSpatialBoxFromPoints(temp, crs, null);
            return box;
        }
        return null;
    }

    /**
     * crsobj must be non-null. A SpatialPoint with exactly eight coordinates is read corner by
     * corner through getSpatialBox. Every other object, including point sets of other sizes, goes
     * to getNewSpatialBox, which needs at least five listed coordinates for points.
     */
    public static SpatialBox tryGetSpatialBox(CRSSpatialObject crsobj) {
        SpatialObject tgo = crsobj.getObject();
        SpatialBox cbox = null;
        if (tgo != null && tgo instanceof SpatialPoint) {
            SpatialPoint temp = (SpatialPoint) tgo;
            int coordCount = temp.getCoordinateCount();
            if (coordCount == 8) {
                cbox = getSpatialBox(crsobj.getCRS(), crsobj.getObject());
            } else {
                cbox = getNewSpatialBox(crsobj.getCRS(), crsobj.getObject());
            }
        } else {
            cbox = getNewSpatialBox(crsobj.getCRS(), crsobj.getObject());
        }
        return cbox;
    }
    
    /**
     * Maps a numeric type code to a form of the box: 5 gives its line form, 6 and 7 both give its
     * area, 1 gives its point form, and any other code gives null. box must be non-null for the
     * mapped codes.
     */
    public static SpatialObject tryGetSpatialObject(int objectType, SpatialBox box) {
        if (objectType==5){
            return box.getSpatialLine();
        } else if(objectType==6) {
            return box.getSpatialArea();
        } else if(objectType==1){
            return box.getSpatialPoint();
        } else if(objectType==7){
            return box.getSpatialArea();
        } else {
            return null;
        }
    }
}
