package com.torvibex.app.ext.feature_detection.guardrail;

import com.torvibex.app.ext.feature_detection.math_tools.PlaneUtils;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPath;

import java.util.ArrayList;
import java.util.List;

/**
 * A profile is a plane plus a polygon expressed in that plane's 2D system. The input coordinates
 * falling inside the polygon are selected once, in the constructor.
 */
public class Profile {

    private OPlane3D plane;                 //the plane of the profile
    private SPath pathPlane;                //the profile polygon in the plane coordinate system
    private Coord3dDouble[] anchorPoints;   //the list of coordinates that could be used as reference points
    private List<Coord3dDouble> planeCoords;          //the coordinates (in the plane coordinate system) that are included in the plane polygon
    private List<Coord3dDouble> inputCoords;          //the coordinates (in the input coordinate system) of all the point cloud

    /**
     * Builds a profile.
     * @param plane
     * @param path
     * @param coords
     */
    public Profile(OPlane3D plane, SPath path, List<Coord3dDouble> coords) {
        this.plane = plane;
        this.pathPlane = path;
        this.inputCoords = coords;
        // Fills planeCoords immediately. Because the result is cached, later changes to the input
        // list are not picked up.
        this.getPlaneCoordsIn();
    }

    protected void setAnchorPoints(Coord3dDouble[] anchors) {
        this.anchorPoints = anchors;
    }

    /**
     * Returns 1 after getRefCoordinate has run without anchors, because that method stores its
     * fallback point in anchorPoints.
     */
    protected int countAnchorPts() {
        if (this.anchorPoints == null) {
            return 0;
        }
        return anchorPoints.length;
    }

    protected OPlane3D getPlane() {
        return this.plane;
    }

    protected SPath getPathPlane() {
        return this.pathPlane;
    }

    /**
     * Gets the center of the polygon, in the plane coordinate system.
     * @return
     */
    protected OPoint3D getCenterPlane() {
        Coord2dDouble coordCenter = Utils.getCenter2D(this.pathPlane);
        // A Z of 0 places the point on the plane itself.
        return new OPoint3D(coordCenter.getX(), coordCenter.getY(), 0.0, true);
    }

    /**
     * Gets the center of the polygon, in the input coordinate system.
     * @return
     */
    protected OPoint3D getCenter() {
        Coord2dDouble coordCenter = Utils.getCenter2D(this.pathPlane);
        OPoint3D pointp = new OPoint3D(coordCenter.getX(), coordCenter.getY(), 0.0, true);
        return PlaneUtils.convertFromPlanePoint(this.plane, pointp);
    }

    /**
     * Gets the number of points in the profile.
     * @return
     */
    protected int getNumPoints() {
        return this.planeCoords.size();
    }

    /**
     * Gets the list of coordinates, from the input point cloud, contained in the polygon of the profile.
     * The coordinates are converted to the plane coordinate system before testing their 2D position against the polygon.
     * The coordinates returned are in the plane coordinate system.
     * @return
     */
    protected List<Coord3dDouble> getPlaneCoordsIn() {
        // Returns the cached list. The filtering is done at most once per profile.
        if (this.planeCoords != null) {
            return this.planeCoords;
        }
        //the coordinate are still not identified
        this.planeCoords = new ArrayList<>();
        for (Coord3dDouble coord : inputCoords) {
            Coord3dDouble coordp = PlaneUtils.convertToPlaneCoordinate(plane, coord);
            // Only the plane X and Y are tested against the polygon, so the distance to the plane
            // does not exclude a point. The stored coordinates keep their plane Z.
            if (this.pathPlane.contains(coordp.getX(), coordp.getY())) {
                // the point is contained in the polygon
                this.planeCoords.add(coordp);
            }
        }
        return this.planeCoords;
    }

    /**
     * Builds a mask, i.e. a grid of cells (generated in 2D) over the bounds of the polygon.
     * The cells whose center is close to a profile coordinate are the inside cells, the others are the outside cells.
     * @param cellSize The size of a mask cell, in meters
     * @return
     */
    protected Mask createMask(double cellSize) {
        if (this.planeCoords == null) {
            this.getPlaneCoordsIn();
        }
        List<Coord2dDouble> insideList = new ArrayList<>();
        List<Coord2dDouble> outsideList = new ArrayList<>();

        SpatialBounds bounds = SpatialBounds.fromCoordinateList(this.pathPlane.listCoordinates());
        // Cell centers start half a cell inside the polygon bounds. For example, with bounds from
        // 0 to 1 and a cell size of 0.3, the centers are 0.15, 0.45 and 0.75. The cell size must
        // be positive, because a zero size never advances either loop.
        for (double x = bounds.getMinX() + cellSize * 0.5;x <= bounds.getMaxX(); x += cellSize) {
            for (double y = bounds.getMinY() + cellSize * 0.5; y <= bounds.getMaxY(); y += cellSize) {
                Coord2dDouble coordCell = new Coord2dDouble(x, y);
                boolean flag = false;
                for (Coord3dDouble coordProfile : this.planeCoords) {
                    // A cell is inside when a profile point lies within half a cell of its center,
                    // a circle of radius cellSize/2. The cost is cells times points.
                    if (CoordinateUtils.distance2D(coordCell, coordProfile) <= cellSize * 0.5) {
                        insideList.add(coordCell);
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    outsideList.add(coordCell);
                }
            }
        }
        Coord2dDouble[] insideCells = insideList.toArray(new Coord2dDouble[insideList.size()]);
        Coord2dDouble[] outsideCells = outsideList.toArray(new Coord2dDouble[outsideList.size()]);
        return new Mask(this.plane, insideCells, outsideCells, cellSize);
    }

    /**
     * Gets the list of POIs, i.e. the reference coordinates of another profile transposed to this profile.
     * @param refProfile
     * @return
     */
    protected Coord3dDouble[] getPOIs(Profile refProfile) {
        //gets the reference coordinates from the refProfile
        Coord3dDouble[] originalCoordinates = refProfile.getRefCoordinate();
        // Each POI keeps the offset between the reference profile's first polygon vertex and its
        // reference point. For example, ref vertex (0,0), ref point (0.5,1.2) and this vertex
        // (2,0) give the plane point (2.5,1.2,0). This only holds if both polygons start at
        // corresponding vertices.
        Coord3dDouble coordinate0Ref = refProfile.getCoordinate0Plane();
        // transpose the reference coordinates from the refProfile to the profile
        Coord3dDouble[] poi = new Coord3dDouble[originalCoordinates.length];
        OPoint3D point0 = OPoint3D.fromCoordinate(coordinate0Ref, true);
        Coord3dDouble coordinate0 = this.getCoordinate0Plane();
        for (int i = 0; i < poi.length; i++) {
            OPoint3D point = OPoint3D.fromCoordinate(originalCoordinates[i], true);
            OPoint3D vector = Utils.getVector(point0, point);
            // The Z of the offset is dropped, so every POI is placed on this profile's plane
            // before conversion to the input system.
            Coord3dDouble newPoint = new Coord3dDouble(coordinate0.getX() + vector.getX(), coordinate0.getY()+vector.getY(), 0.0);
            poi[i] = PlaneUtils.convertFromPlaneCoordinate(this.plane, newPoint);
        }
        //return the POI
        return poi;
    }

    /**
     * Gets the list of coordinates in the profile, that could be used as reference coordinates.
     * @return
     */
    protected Coord3dDouble[] getRefCoordinate() {
        if (this.anchorPoints != null) {
            return this.anchorPoints;
        }
        //no anchor Point defined.
        Coord3dDouble coordRef = null;
        // Without anchors, the reference is the highest point in plane Y, and the first one wins
        // on ties. An empty profile yields a one-element array holding null. The result is cached
        // in anchorPoints.
        for (Coord3dDouble coord : this.planeCoords) {
            if (coordRef == null  || coord.getY() > coordRef.getY()) {
                coordRef = coord;
            }
        }
        anchorPoints = new Coord3dDouble[] { coordRef };
        return anchorPoints;
    }

    protected Coord3dDouble getCoordinate0() {
        // Assumes the path stores Coord3dDouble vertices. Any other coordinate type fails the
        // cast.
        return PlaneUtils.convertFromPlaneCoordinate(this.plane, (Coord3dDouble) this.pathPlane.getCoordinate(0));
    }

    protected Coord3dDouble getCoordinate0Plane() {
        return (Coord3dDouble) this.pathPlane.getCoordinate(0);
    }

    /**
     * Cell centers are in the 2D system of the mask's own plane. Moving a mask always builds a new
     * one and leaves the original unchanged.
     */
    class Mask {

        private OPlane3D plane;                     //the plane defining the mask
        private Coord2dDouble[] insideCells;        //the cells close to a profile coordinate
        private Coord2dDouble[] outsideCells;       //the other cells
        private double cellSize;                    //the cell size of the mask

        public Mask(OPlane3D plane, Coord2dDouble[] insideCells, Coord2dDouble[] outsideCells, double cellSize) {
            this.plane = plane;
            this.insideCells = insideCells;
            this.outsideCells = outsideCells;
            this.cellSize = cellSize;
        }

        /**
         * Moves the mask in 2D.
         * @param vector
         * @return
         */
        protected Mask moveBy(OPoint2D vector) {
            Coord2dDouble[] newInsideCells = new Coord2dDouble[this.insideCells.length];
            Coord2dDouble[] newOutsideCells = new Coord2dDouble[this.outsideCells.length];
            for (int i = 0; i < this.insideCells.length; i++) {
                newInsideCells[i] = new Coord2dDouble(this.insideCells[i].getX() + vector.getX(), this.insideCells[i].getY() + vector.getY());
            }
            for (int i = 0; i < this.outsideCells.length; i++) {
                newOutsideCells[i] = new Coord2dDouble(this.outsideCells[i].getX() + vector.getX(), this.outsideCells[i].getY() + vector.getY());
            }
            return new Mask(this.plane, newInsideCells, newOutsideCells, this.cellSize);
        }

        /**
         * Moves the mask in 3D, i.e. the mask is projected in a new 3D system, and moved in 2D.
         * @param newPlane
         * @param vector
         * @return
         */
        protected Mask projectAndMove(OPlane3D newPlane, OPoint2D vector) {

            Coord2dDouble[] newInsideCells = new Coord2dDouble[this.insideCells.length];
            Coord2dDouble[] newOutsideCells = new Coord2dDouble[this.outsideCells.length];

            for (int i = 0; i < newInsideCells.length; i++) {
                //project every point in the initial 2D cell plane
                Coord3dDouble coordInput = new Coord3dDouble(this.insideCells[i].getX(), this.insideCells[i].getY(), 0.0);
                // The center is lifted to 3D on the old plane (Z = 0) and then expressed in the
                // new plane. Any offset from the new plane is discarded when only X and Y are
                // kept.
                Coord3dDouble coordProfile = PlaneUtils.convertFromPlaneCoordinate(this.plane, coordInput);
                //project every point in the 2D cell plane of the new plane
                Coord3dDouble coordNew = PlaneUtils.convertToPlaneCoordinate(newPlane, coordProfile);
                //move the point along the vector
                newInsideCells[i] = new Coord2dDouble(coordNew.getX() + vector.getX(), coordNew.getY() + vector.getY());
            }
            for (int i = 0; i < newOutsideCells.length; i++) {
                //project every point in the initial 2D cell plane
                Coord3dDouble coordInput = new Coord3dDouble(this.outsideCells[i].getX(), this.outsideCells[i].getY(), 0.0);
                Coord3dDouble coordProfile = PlaneUtils.convertFromPlaneCoordinate(this.plane, coordInput);
                //project every point in the 2D cell plane of the new plane
                Coord3dDouble coordNew = PlaneUtils.convertToPlaneCoordinate(newPlane, coordProfile);
                //move the point along the vector
                newOutsideCells[i] = new Coord2dDouble(coordNew.getX() + vector.getX(), coordNew.getY() + vector.getY());
            }
            return new Mask(newPlane, newInsideCells, newOutsideCells, this.cellSize);
        }

        /**
         * Only the inside cells count. A mask with outside cells only is still empty.
         */
        protected boolean isEmpty() {
            return (insideCells.length == 0);
        }

        /**
         * Gets the match between the mask and a list of coordinates (projected in the plane system).
         * A cell of the mask is considered "reached" if its bounds contain one of the coordinates in the list.
         * @param coordinates
         * @param criteria63 when set to true, the match is the ratio of reached inside cells to all inside cells.
         *                   Otherwise, the reached inside cells and the not reached outside cells are counted against all cells.
         * @return
         */
        protected double getMatch(List<Coord3dDouble> coordinates, boolean criteria63) {
            int insideFound = 0;
            int outsideFound = 0;
            for (Coord2dDouble cell : this.insideCells) {
                //test if this is included in the list of input Coordinates
                SpatialBounds cellBounds = SpatialBounds.fromCoordinate(cell, this.cellSize * 0.5, this.cellSize * 0.5, 0.0);
                for (Coord3dDouble coord3D : coordinates) {
                    if (cellBounds.contains2D(coord3D)) {
                        insideFound ++;
                        break;
                    }
                }
            }
            for (Coord2dDouble cell : this.outsideCells) {
                //test if this is included in the list of input Coordinates
                SpatialBounds cellBounds = SpatialBounds.fromCoordinate(cell, this.cellSize * 0.5, this.cellSize * 0.5, 0.0);
                boolean found = false;
                for (Coord3dDouble coord3D : coordinates) {
                    if (cellBounds.contains2D(coord3D)) {
                        found = true;
                        break;
                    }
                }
                // An outside cell scores when no coordinate falls in it, meaning the empty space
                // was matched.
                if (!found) {
                    outsideFound ++;
                }
            }
            // With 10 inside cells of which 8 are reached, the result is 0.8. With no inside cells
            // the division is 0/0 and gives NaN.
            if (criteria63) {
                return 1.0 * insideFound / (1.0 * this.insideCells.length);
            }
            else {
                // For example, 8 inside cells reached plus 15 of 20 outside cells left empty gives
                // (8+15)/30, about 0.767. With no cells at all the result is NaN.
                double xn = insideFound + outsideFound;
                double yn = this.insideCells.length + this.outsideCells.length;
                return 1.0 * xn / (1.0 * yn);
            }
        }
    }
}
