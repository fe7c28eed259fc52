package com.torvibex.app.ext.feature_detection.light_cones;

import com.torvibex.app.ext.feature_detection.math_tools.PlaneUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds sample cells on a plane orthogonal to the light direction. Each cell keeps its point on
 * the horizontal floor and its position in plane coordinates. Every lookup is a linear scan over
 * all cells.
 */
public class FloorMap {

    private Coord3dDouble lampPosition;
    private OPlane3D floorPlane;
    private double cellSize;
    private List<FloorMap.FloorCell> cells;
    private SpatialBounds bounds;

    /**
     * Creates a plane with area coordinates of a light cone visible in terms of x, y
     * @param lampPosition              the position of the light source
     * @param floorPlane                the reference plane the cells lie on
     * @param cellSize                  the size of the cell on the plane for optimization
     */
    public FloorMap(Coord3dDouble lampPosition, OPlane3D floorPlane, double cellSize){
        this.lampPosition = lampPosition;
        this.floorPlane = floorPlane;
        this.cellSize = cellSize;
        this.cells = new ArrayList();
        this.bounds = new SpatialBounds();
    }

    /**
     * Adds a cell to the data model.
     * @param point                     the floor point of the cell
     * @param ringPoint                 the point of the cell on the plane
     */
    protected void addCell(OPoint3D point, OPoint3D ringPoint){
        this.cells.add(new FloorCell(point, ringPoint));
        // The bounds grow with the floor points, not with the plane ring points.
        bounds.addCoordinate(point.getCoordinate());
    }

    /**
     * Checks whether the given coordinate is within a cell of which the first hit point is not above the given coordinate.
     * In other words, whether it is iluminated by the light source.
     * @param coordinate                the coordinate.
     * @return
     */
    protected boolean checkIfLighted(Coord3dDouble coordinate){
        // The coordinate is projected along the ray from the lamp onto the cell plane, so it can
        // be compared with ring points in the same plane coordinates.
        OLine3D line = OLine3D.fromCoordinates(lampPosition, coordinate);
        OPoint3D lineIntersection = floorPlane.getLineIntersection(line);
        Coord3dDouble planeCoordinate = PlaneUtils.convertToPlaneCoordinate(this.floorPlane, lineIntersection.getCoordinate());

        for(FloorCell cell: cells){
            OPoint3D ringPoint = cell.ringPoint;
            double dist = CoordinateUtils.distance2D(ringPoint.getCoordinate(), planeCoordinate);
            // Half the cell diagonal, for example 0.707 for a cell size of 1.0. The first matching
            // cell in list order decides the result.
            if(dist <= 0.5*Math.sqrt(2)*this.cellSize){

                if(cell.hasFirstLighted()){
                    // there is something to check
                    if(Math.abs(cell.firstLightedPoint.getZ()-coordinate.getZ())<= this.cellSize){
                        return true;
                    }
                }
                else{
                    // we found a cell but we did not have information for it, and we do not know when the plane cut off, so simply assume iluminated
                    return true;
                }
            }
        }

        // A coordinate whose ray meets no cell is treated as not lit.
        return false;
    }

    /**
     * Get the closest floor cell to the given coordinate.
     * @param coordinate                the coordinate to look for the closest floor cell
     * @return
     */
    protected FloorCell getClosestCell(Coordinate coordinate){
        OLine3D line = OLine3D.fromCoordinates(lampPosition, coordinate);
        OPoint3D lineIntersection = floorPlane.getLineIntersection(line);
        Coord3dDouble planeCoordinate = PlaneUtils.convertToPlaneCoordinate(this.floorPlane, lineIntersection.getCoordinate());

        // determine selection bounds
        SpatialBounds selectionBounds = SpatialBounds.fromCoordinate(planeCoordinate, this.cellSize, cellSize, 0.0);
        // Only cells inside this box, widened by one cell size, are candidates. Null is returned
        // when none fall inside it.
        selectionBounds.extendMargin(this.cellSize, false);

        double minDistance = 0.0;
        FloorCell minfc = null;

        for(FloorCell fc: cells){
            if(selectionBounds.contains2D(fc.ringPoint.getCoordinate())){
                // get its distance on plane from coordinate
                double distance = CoordinateUtils.distance2D(planeCoordinate, fc.ringPoint.getCoordinate());
                // The initial minDistance of 0 is never compared, because the first candidate is
                // taken unconditionally. On ties the earlier cell is kept.
                if(minfc == null || distance < minDistance){
                    // closest for now
                    minfc = fc;
                    minDistance = distance;
                }
            }
        }
        return minfc;
    }

    /**
     * Gets the list of cells of the plane.
     * @return
     */
    protected List<FloorCell> getCells(){
        // Returns the live list, so callers can update cells in place.
        return this.cells;
    }

    /**
     * Returns the plane normal of the plane the cells lie on.
     * @return                          the normal
     */
    protected OPlane3D getPlaneNormal(){
        // Returns the plane itself, whose normal is the light direction reversed.
        return this.floorPlane;
    }

    /**
     * Class holding all relevant parameters of a floor cell.
     */
    public class FloorCell{

        private OPoint3D floorPoint;
        private OPoint3D ringPoint;
        /**
         * Null means no surface was found along the cell ray. checkIfLighted then assumes the cell
         * is lit.
         */
        private OPoint3D firstLightedPoint;

        /**
         * Creates a new floor cell.
         */
        public FloorCell(OPoint3D floorPoint, OPoint3D ringPoint){
            this.floorPoint = floorPoint;
            // ringpoint without z
            this.ringPoint = ringPoint;
        }

        /**
         * Sets the first lighted point on the floor of the cell.
         * @param firstLightedPoint
         */
        protected void setFirstLightedPoint(OPoint3D firstLightedPoint) {
            this.firstLightedPoint = firstLightedPoint;
        }

        /**
         * Gets whether the cell has a first hit point on the floor.
         * @return                  true if the cell has a first hit point on the floor, else false
         */
        protected boolean hasFirstLighted(){
            if(this.firstLightedPoint!=null){
                return true;
            }
            else{
                // assume not iluminated
                return false;
            }
        }

        /**
         * Gets the first lighted coordinate on the floor.
         * @return
         */
        protected OPoint3D getFirstLightedPoint() {
            return firstLightedPoint;
        }

        /**
         * Gets the floor point of the cell.
         * @return
         */
        protected OPoint3D getFloorPoint(){
            return this.floorPoint;
        }
    }

}
