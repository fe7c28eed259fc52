package com.torvibex.app.ext.feature_detection.clearance_checker;

import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;
import java.util.List;

/**
 A pixel contains spatial bounds and a list of coordinates included in these bounds

 It also contains height and height range values which are calculated
 after all values are added to it.
 */
public class Pixel {

    private SpatialBounds pixelBounds;

    private List<Coord3dDouble> coordinates;
    private SpatialBounds coordinateBounds;
    private List<Coord3dDouble> groundCoordinates;

    private List<Coord3dDouble> clearanceCoordinates;
    private SpatialBounds clearanceBounds;

    /**
     Maximum vertical distance between min and max coordinate. Based on the coordinate bounds.
     */
    private Double zRange;

    /**
     Ground Z of this pixel
     */
    private Double zGround;

    /**
     Z clearance of this pixel: lowest point of the clearance slice minus ground
     */
    private Double zClearance;

    /**
     First ground Z set for this pixel; later ground changes do not overwrite it.
     */
    private Double firstZGround;

    /**
     * coordinateBounds starts empty and is invalid until the first addTo. The ground and clearance
     * lists stay null until they are set.
     */
    public Pixel(SpatialBounds bounds) {
        this.pixelBounds = bounds;
        this.coordinates = new ArrayList<Coord3dDouble>();
        this.coordinateBounds = new SpatialBounds();
    }

    protected SpatialBounds getPixelBounds() {
        return pixelBounds;
    }

    protected SpatialBounds getCoordinateBounds() {
        return coordinateBounds;
    }

    /**
     * Always add through here so coordinateBounds stays in step with the list; calculateZRange
     * relies on those bounds.
     */
    protected void addTo(Coord3dDouble pt) {
        coordinates.add(pt);
        coordinateBounds.addCoordinate(pt);
    }

    protected List<Coord3dDouble> getCoordinates() {
        return coordinates;
    }

    /**
     * Must run before calculateZRoadClearance, which unboxes zRange and throws
     * NullPointerException while it is null. With no coordinates, defMax is returned and zRange
     * stays unset.
     */
    protected double calculateZRange(double defMax) {
        if (coordinateBounds.isInvalid()) {
            return defMax;
        }
        zRange = coordinateBounds.getSizeZ();
        return zRange;
    }

    protected void setGroundCoordinates(List<Coord3dDouble> coordinates) {
        this.groundCoordinates = coordinates;
    }

    /**
     * firstZGround keeps the first value; later calls only replace zGround.
     */
    protected void setGroundZ(double z) {
        this.zGround = z;
        if (firstZGround == null) {
            firstZGround = z;
        }
    }

    protected Double getZGround() {
        return zGround;
    }

    protected Double getZClearance() {
        return zClearance;
    }


    /**
     * Calculates the clearance height above this pixel, relative to the ground Z of this pixel
     *
     * @param detector     current detector object
     * @param minPtsSlice  min number of points in slice to be considered valid
     * @return             the Z clearance, or the missing sample value if none is found
     */
    protected double calculateZRoadClearance(RoadClearancesDetector detector, int minPtsSlice) {

        // Starts at zGround + margin and slides a slice upwards until one holds minPtsSlice
        // points. For example, zGround 100.0, margin 0.50 and thickness 0.10 give slices [100.50,
        // 100.60], [100.53, 100.63], and so on. If the first full slice has its lowest point at
        // 104.20, the result is 4.20.
        double nullZ = detector.params._missingSample;
        double margin = detector.params._groundMargin;
        double thickness = detector.params._sliceThickness;

        if (    // Nothing in the pixel
                coordinates == null || coordinates.isEmpty() ||

                // ZGround nul en pixel
                zGround == null ||

                // ZGround nul
                zGround == nullZ) {

            return nullZ;
        }

        // Colonne de points trop mince, pas de clearance, donc faut arrêter là
        if (zRange < margin) {
            return nullZ;
        }

        // ZGround plus marge
        Double heightInit = zGround + margin;
        double height = heightInit;

        //   Registration des points above ground
        List<Coord3dDouble> aboveGround = new ArrayList<Coord3dDouble>();

        for (Coord3dDouble pt : coordinates) {
            // Only above margin
            if (pt.getZ() >= height) {
                aboveGround.add(pt);
            }
        }

        SpatialBounds b = PointsUtils.getBounds(aboveGround);

        // Si Bounds nules, on dégage
        if (b.isInvalid()) { // aboveGround.isEmpty() <=> invalidBounds
            return nullZ;
        }

        // Si le z est supérieur à celui du plancher, on considère que c'est la limite
        if (b.getMinZ() > height) {
            // Jumps straight to the lowest point above the margin, which skips empty steps.
            height = b.getMinZ();
        }

        // Slide a slice of the given thickness upwards, in steps of 30% of the thickness
        double step = thickness * 0.3d;

        // Steps are 30% of the thickness, so slices overlap by 70% and one point can fall into
        // several consecutive slices.
        while (height < b.getMaxZ()) {

            // Registration of points within slice
            List<Coord3dDouble> candidates = new ArrayList<Coord3dDouble>();

            // Registration of points below slice
            List<Coord3dDouble> forbidden = new ArrayList<Coord3dDouble>();

            // Each pass scans all pixel coordinates, and both slice limits are inclusive.
            for (Coord3dDouble pt : coordinates) {
                // Comptage des points du bloc
                if (pt.getZ() >= height &&
                        pt.getZ() <= (height + thickness)) {
                    candidates.add(pt);

                } else if (pt.getZ() < height) {
                    forbidden.add(pt);
                }
            }

            //   We have enough points in the slice, we return this one
            if (candidates.size() >= minPtsSlice) {

                // Offset de la slice et ground
                zClearance = PointsUtils.getBounds(candidates).getMinZ() - zGround;
                // Only assigned on success, so after a failed first search the clearance getters
                // see no slice.
                clearanceCoordinates = candidates;

                return zClearance;

            } else {

                // On supprime les points qui sont sous la tranche
                if (!forbidden.isEmpty()) {
                    aboveGround.removeAll(forbidden);
                }
            }

            //   On translate
            height += step;
        }

        // We failed to find a clearance above the pixel

        return nullZ;
    }

	/**
	 * Finds the lowest point of the clearance slice in this pixel and copies it into the
	 * output point. If there is no clearance slice, the output point is left unchanged.
	 * @param outputPoint point that receives the lowest clearance coordinate
	 * @param missingSample value returned if there is no clearance slice
	 * @return ground Z of the pixel, or missingSample
	 */
	protected double getLowestZClearancePoint(OPoint3D outputPoint, double missingSample) {
		// Returns the ground Z, not the clearance, and writes the lowest point into outputPoint.
		// Clearance coordinates are only assigned after zGround was checked to be non-null, so the
		// unboxing below cannot hit null.
		List<Coord3dDouble> cylinderPoints;
		if( (cylinderPoints = this.getClearanceCoordinates()) != null &&
                !cylinderPoints.isEmpty()){
            Coord3dDouble lowestPoint = null;
            for( Coord3dDouble point : cylinderPoints){
            	if( lowestPoint == null || point.getZ() < lowestPoint.getZ() ){
            		lowestPoint = point;
				}
			}
            if( lowestPoint != null){
            	double zGround = getZGround();
				outputPoint.setX(lowestPoint.getX());
				outputPoint.setY(lowestPoint.getY());
				outputPoint.setZ(lowestPoint.getZ());
				return zGround;
			}
		}
		return missingSample;
	}

	/**
	 * Gets the points of the clearance slice. If there is none, returns
     * an empty list.
	 * @return list of coordinates.
	 */
    protected List<Coord3dDouble> getClearanceCoordinates() {
    	// Returns a new empty list when unset, but otherwise the pixel's own list, so changes to
    	// it reach the pixel.
    	if( clearanceCoordinates == null){
    		return new ArrayList<>();
		}
        return clearanceCoordinates;
    }

    /**
     Bounds of the clearance slice. Calculated as needed.
     @return Bounds
     */
    protected SpatialBounds getClearanceBounds() {
        // Computed once and cached, and not refreshed if the clearance slice is reassigned later.
        // The result is null while there is no slice.
        if (clearanceBounds != null) {
            return clearanceBounds;
        }

        if (clearanceCoordinates == null || clearanceCoordinates.isEmpty()) {
            return clearanceBounds;
        }

        clearanceBounds = PointsUtils.getBounds(clearanceCoordinates);
        return clearanceBounds;
    }

    protected List<Coord3dDouble> getGroundCoordinates() {
    	if( groundCoordinates == null){
    		return new ArrayList<>();
		}
        return groundCoordinates;
    }

    protected Coord2dDouble getCenter() {
    	return pixelBounds.getCenter2D();
	}
}
