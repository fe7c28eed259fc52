package com.torvibex.orbitx.dem.datatype;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.tool.height.HeightModel;
import com.torvibex.tool.Transforms;
import com.torvibex.tool.mutable.MDouble;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/*
 * DEM is responsible for wrapping an image raster into an elevation model.
 *
 * The main methods provided are :
 * - 'isValidHeight()' which returns true if a height value is within the registered valid bounds ;
 * - 'getGroundHeight()' which returns the height value representing the "ground" or "sea" level ;
 * - 'getHeightValue()' which stores the height value for a given geographic position ;
 * - 'hasHeight()' which returns true if a height value can be provided for a given position ;
 * - 'getHeight()' which returns the height value for a given position ;
 * - 'getRayIntersectionPoint()' which finds the intersection of a ray with the DEM ;
 * - 'getRayIntersection()' which finds the accurate intersection of a ray with the DEM.
 *
 */
public abstract class DEM implements HeightModel {
    protected int width;
    protected int height;
    /**
     * Null means no bound on this side, as isValidHeight shows.
     */
    protected Double validMin; // out range samples are undefined
    protected Double validMax; // out range samples are undefined
    protected double min; // actual min sample
    protected double max; // actual max sample
    protected float invalidSample; // invalid sample is undefined
    protected double groundHeight; // "ground" or "sea" level's height
    // DEM 's raster crs :
    protected String crs;
    // location mapping from DEM raster space to crs :
    protected AffineTransform geoTransform;
    protected AffineTransform geoTransformInverse;

    /**
     * Creates a new 2.5D DEM 'height per (x,y) position' model :
     *
     * @param width Raster width (in samples)
     * @param height Raster height (in lines)
     * @param validMin Minimum valid value (may be null)
     * @param validMax Maximum valid value (may be null)
     * @param min Minimum actual value
     * @param max Maximum actual value
     * @param invalidSample Invalid sample value
     * @param groundHeight Ground level height value
     * @param crs Raster coordinate reference system (eg. 'epsg:3857')
     * @param geoTransform affine transform linking raster space and crs
     */
    public DEM(int width, int height, Double validMin, Double validMax, double min, double max, float invalidSample, double groundHeight, String crs, AffineTransform geoTransform) {
        if (width<=0) throw new RuntimeException("DEM : Invalid DEM width "+width);
        if (height<=0) throw new RuntimeException("DEM : Invalid DEM height "+height);
        // Equal min and max is accepted, which gives a flat DEM.
        if (max<min) throw new RuntimeException("DEM : Invalid DEM range "+min+".."+max);
        if (crs==null) throw new RuntimeException("DEM : No DEM CRS");
        if (geoTransform==null) throw new RuntimeException("DEM : No DEM geo-transform");
        this.width=width;
        this.height=height;
        this.validMin=validMin;
        this.validMax=validMax;
        this.invalidSample=invalidSample;
        this.min=min;
        this.max=max;
        this.groundHeight=groundHeight;
        this.crs=crs;
        this.geoTransform=geoTransform;
        // The inverse is built once here and stored next to geoTransform. getInverseGeoTransform
        // returns this same stored object.
        geoTransformInverse=Transforms.createInverse(geoTransform);
    }

    // closes the DEM :

    public abstract void close();

    // gets the raster's width (in samples) :
    public int getRasterWidth() { return width; }
    // gets the raster's height (in lines) :
    public int getRasterHeight() { return height; }
    // gets the invalid sample value :
    public float getInvalidSample() { return invalidSample; }
    // gets whether a raster location is inside the raster bounds :
    public boolean isInsideRaster(int x, int y) {
        // Half-open ranges: x equal to width, or y equal to height, is already outside the raster.
        if (x>=0&&x<width&&y>=0&&y<height) return true; else return false;
    }
    // gets the raster's coordinate reference system  (eg. 'epsg:3857') :
    public String getCRS() { return crs; }
    // gets the transform linking raster space and crs :
    public AffineTransform getGeoTransform() { return geoTransform; }
    // gets the transform linking crs and raster space :
    public AffineTransform getInverseGeoTransform() { return geoTransformInverse; }
    // gets a spatial bounds containing this DEM :
    public SpatialBounds getSpatialBounds() {
        Point2D.Double min=new Point2D.Double(0,0);
        Point2D.Double max=new Point2D.Double(0,0);
        // Maps the raster box from (0,0) to (width,height) through geoTransform. The z extent
        // comes from the actual sample range, not from the valid range.
        CoordinateUtils.affineTransformBounds2D(0,0,width,height,geoTransform,min,max);
        return SpatialBounds.fromXYZ(min.x,min.y,this.min,max.x,max.y,this.max);
    }

    // UTILITIES

    // transforms a point with the crs transform, then maps its x/y with the affine transform (z kept) :
    static void transformToRaster(CRSTransform transform, AffineTransform transformToRaster, OPoint3D inputCrs, OPoint3D outputRaster, Coord3dDouble temp, Coord3dDouble result) {
        // The point is copied into temp, so the crs transform never receives the caller's point
        // object. The z value is carried through unchanged.
        temp.setX(inputCrs.getX()); temp.setY(inputCrs.getY()); temp.setZ(inputCrs.getZ());
        transform.transformTo(temp,result);
        // This writes out the affine map by hand on x and y only, so no Point2D is created per
        // call. For example, scaleX 0.5, shearX 0 and translateX 10 map x 4 to rx 12.
        double rx=transformToRaster.getScaleX()*result.getX()+transformToRaster.getShearX()*result.getY()+transformToRaster.getTranslateX();
        double ry=transformToRaster.getShearY()*result.getX()+transformToRaster.getScaleY()*result.getY()+transformToRaster.getTranslateY();
        double rz=result.getZ();
        outputRaster.setX(rx); outputRaster.setY(ry); outputRaster.setZ(rz);
    }


    // GET GROUND SOLUTIONS METHODS :


    public boolean isValidHeight(double height) {
        // Both bounds are inclusive. With validMin 0, a height of 0 passes and a height of -0.5
        // fails.
        if (validMin!=null&&height<(double)validMin) return false;
        if (validMax!=null&&height>(double)validMax) return false;
        return true;
    }
    public double getMin() { return min; }
    public double getMax() { return max; }
    public double getGroundHeight() { return groundHeight; }

    /**
     * Gets the height of the DEM at a given position.
     * @param location position
     * @param heightResult output object used to store the height value
     * @param transform transform flag passed by callers of this class
     * @return true if a height value could be provided
     */

    public abstract boolean getHeightValue(CRSCoordinate location, MDouble heightResult, boolean transform);

    /**
     * Gets whether a raster height value exists for a given 2D position.
     *
     * @param x x coordinate (relative to the raster's crs)
     * @param y y coordinate (relative to the raster's crs)
     * @return false if height couldn't be provided for that position
     */

    public boolean hasHeight(double x, double y) {
        MDouble place=new MDouble(0.0);
        // The coordinate is tagged with the raster's own crs, and the transform flag is passed as
        // true.
        return getHeightValue(new CRSCoordinate(crs,new Coord2dDouble(x,y)),place,true);
    }

    /**
     * Gets the raster's height at a given 2D position.
     * @param x x coordinate (relative to the raster's crs)
     * @param y y coordinate (relative to the raster's crs)
     * @return raster's height at that 2D position
     */

    public double getHeight(double x, double y) {
        MDouble place=new MDouble(0.0);
        // The returned flag is ignored here. When no height is provided, the result is whatever
        // the holder contains, which starts at 0.0.
        getHeightValue(new CRSCoordinate(crs,new Coord2dDouble(x,y)),place,true);
        return place.get();
    }


    // GET INTERSECTIONS METHODS :


    /**
     * Gets the intersection point of a ray with the DEM.
     * @param crs coordinate reference system of line
     * @param line coordinates of line
     * @param accurate Whether to get an accurate result or a faster result
     * @return intersection point
     */

    public abstract OPoint3D getRayIntersectionPoint(String crs, OLine3D line, boolean accurate);

    /**
     * Gets the accurate intersection point of a ray with the DEM.
     * @param crs coordinate reference system of line
     * @param line coordinates of line
     * @return intersection point
     */
    public OPoint3D getRayIntersection(String crs, OLine3D line) {
        // Always asks for the accurate result. Call getRayIntersectionPoint with false to get the
        // faster one.
        return getRayIntersectionPoint(crs,line,true);
    }


    public Coord3dDouble getRayIntersection2(Coord3dDouble start, Coord3dDouble end) {
        // Start and end are taken to be in the raster's crs.
        return getRayIntersection(getCRS(),OLine3D.fromCoordinates(start,end)).getCoordinate();
    }

}
