/*
 * One square cell of the grid: a col_row index, a centre on the surface plane and an edge size,
 * with a cubic bounding box built on first use. findPlane fits and stores a plane from the cell's
 * points. getPoints then keeps the points within a margin of that plane and records their
 * fraction, which getPercentage and added read, so those two report zero until getPoints has run.
 */
package com.torvibex.app.ext.feature_detection.surface;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.List;

public class GridCell {
    private Coord3dDouble center;
    private double size;
    private SpatialBounds spatialBounds;
    int col;
    int row;
    OPlane3D plane;
    private List<CloudPoint> points;
    private double percentage;

    public GridCell(int col, int row, Coord3dDouble center, double size) {
        this.col = col;
        this.row = row;
        this.center = center;
        this.size = size;
    }

    /**
     * Built on first request and cached; center and size are set only in the constructor, so the
     * cached cube stays consistent with them.
     */
    public SpatialBounds getSpatialBounds(){
        if (spatialBounds == null)
            this.spatialBounds = Detector.getCubicWindow(this.center,this.size);
        return this.spatialBounds;

    }

    public Coord3dDouble getCenter(){
        return  center;
    }

    public boolean findPlane(List<CloudPoint> componentPoints){
        plane = Surface.findPlane(componentPoints);
        if (plane==null) return false;
        return true;
    }

    public OPoint3D getNormal(){
        if (plane == null)
            return null;
        return this.plane.getNormal();
    }

    public List<CloudPoint> getPoints(double margin, List<CloudPoint> listCells) {
        List<CloudPoint> aux =  new ArrayList<>();
        for (CloudPoint p: listCells){
            if (plane.getDistance(p.getOPoint3D()) <= margin){
                aux.add(p);
            }
        }
        points = aux;
        // Fraction of the input that lies near the plane: 9 of 12 gives 0.75, and an empty input
        // gives 0.0/0.0, which is NaN in double arithmetic.
        percentage = (1.0*aux.size())/(1.0*(listCells.size()));
        return aux;
    }

    public double getPercentage() {
        return percentage;
    }

    /**
     * Inclusive threshold, unlike the detector's strict acceptance test on the same fraction.
     */
    public boolean added(double v) {
        if (percentage >= v)
            return true;
        return false;
    }

    public String getIndex() {
        return this.col + "_" + this.row;
    }
}
