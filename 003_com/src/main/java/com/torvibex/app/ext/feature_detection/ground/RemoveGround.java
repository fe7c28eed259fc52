/*
 * Builds the elevation rasters used for ground removal from a point cloud. CreateTIN grids the
 * points into a lowest-z raster and a z-range raster, an untouched copy of the lowest-z data is
 * kept, and the valid cells of the working raster become cell-centre points. The points and the
 * raster buffer are then edited together: first by an optional ground plane test that blanks cells
 * lying too far below the plane, then by a search for the first vertical gap over 1.0 in the
 * sorted heights, above which cells are blanked. Gaps are then filled and the three rasters
 * returned in a RemoveGround holder, or null on cancel.
 */
package com.torvibex.app.ext.feature_detection.ground;

import com.torvibex.app.ext.feature_detection.math_tools.PlaneUtils;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.PlaneFinder;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.tool.tin.TIN;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Transforms;
import com.torvibex.tool.image.images.RasterImage;
import com.torvibex.tool.image.raster.DoubleRaster;
import com.torvibex.tool.message.Message;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Object for handling running the creation of the DEMs needed for ground removal.
 */
public final class RemoveGround {
    /**
     * As calculateGroundPlane assigns them, zMinDEM is the unedited lowest-z copy, rangeDEM the
     * z-range raster and groundDEM the edited, gap-filled lowest-z raster.
     */
    private RasterImage zMinDEM;
    private RasterImage rangeDEM;
    private RasterImage groundDEM;

    public RemoveGround(RasterImage zMinDEM, RasterImage rangeDEM, RasterImage groundDEM) {
        this.zMinDEM = zMinDEM;
        this.rangeDEM = rangeDEM;
        this.groundDEM = groundDEM;
    }

    /**
     * Turns each cell whose value differs from noData into a point at the cell centre. The buffer
     * is read row-major as j * width + i, and the 0.5 offset moves pixel (i, j) to its centre
     * before the geo transform maps it to x, y. For example, with width 4, cell (1, 2) is data[9]
     * and is placed at pixel coordinate (1.5, 2.5).
     */
    private static ArrayList<OPoint3D> rasterToPoints(RasterImage image,
                                                      double[] data,
                                                      double noData) {
        ArrayList<OPoint3D> list = new ArrayList<OPoint3D>();
        for (int j = 0; j < image.getHeight(); ++j) {
            for (int i = 0; i < image.getWidth(); ++i) {
                double z = data[j * image.getWidth() + i];
                if (z != noData) {
                    double x = Transforms.transformX(image.getGeoTransform(), i + 0.5, j + 0.5);
                    double y = Transforms.transformY(image.getGeoTransform(), i + 0.5, j + 0.5);
                    list.add(new OPoint3D(x, y, z, false));
                }
            }
        }
        return list;
    }

    /**
     * Sorts the points by ascending z in place, finds the first pair of neighbours whose heights
     * differ by more than 1.0, drops every point above the lower point of that pair and returns
     * its z. For heights 0.1, 0.3, 0.4, 2.0, 2.2 the gaps are 0.2, 0.1 and 1.6, so the first three
     * points stay and 0.4 is returned. A noData result means either no gap or a stop/cancel
     * request, and the caller then skips clipping; an empty or single-point list also yields
     * noData.
     */
    private static double clipAtZGap(ArrayList<OPoint3D> points,
                                     double noData,
                                     GroundDetector groundDetector) {
        Collections.sort(
                points,
                new Comparator<OPoint3D>() {
                    @Override
                    public int compare(OPoint3D o1,
                                       OPoint3D o2) {
                        double difference = o1.getZ() - o2.getZ();
                        if (difference < 0.0) {
                            return -1;
                        }
                        if (difference > 0.0) {
                            return 1;
                        }
                        return 0;
                    }
                }
        );
        // Monitor stop or cancel.
        if (groundDetector != null) {
            if (groundDetector.monitorStopOrCancel()) {
                return noData;
            }
        }
        // This pass only logs the gap between each pair of height-sorted neighbours; the list
        // stays sorted for the search below.
        for (int i = 0; i < points.size() - 1; ++i) {
            if (i % 10 == 0.0) {
                // Monitor stop or cancel.
                if (groundDetector != null) {
                    if (groundDetector.monitorStopOrCancel()) {
                        return noData;
                    }
                }
            }
            OPoint3D p0, p1;
            p0 = points.get(i);
            p1 = points.get(i + 1);
            Message.print("RemoveGround", "Z gap " + i + " = " + Numbers.doubleToString(p1.getZ() - p0.getZ(), 3));
        }

        for (int i = 0; i < points.size() - 1; ++i) {
            if (i % 10 == 0.0) {
                // Monitor stop or cancel.
                if (groundDetector != null) {
                    if (groundDetector.monitorStopOrCancel()) {
                        return noData;
                    }
                }
            }
            // The gap threshold is fixed at 1.0 z units and is not read from Params.
            double zThreshold = 1.0;
            OPoint3D p0, p1;
            p0 = points.get(i);
            p1 = points.get(i + 1);
            double diffZ = p1.getZ() - p0.getZ();
            if (diffZ > zThreshold) {
                Message.print("RemoveGround", "Found z gap " + diffZ + " at z value " + p0.getZ());
                Message.print("RemoveGround", "Point remaining " + i);
                Message.print("RemoveGround", "Point clipped " + (points.size() - i));
                // Clearing the subList view removes indices i+1 to the end from the caller's own
                // list, so afterwards it holds only points at or below the returned z.
                points.subList(i + 1, points.size()).clear();
                return p0.getZ();
            }
        }
        Message.print("RemoveGround", "Found no z gap");
        return noData;
    }

    /**
     * Fits a plane to the points and, if its tilt from vertical is under _groundInclinationMax,
     * blanks each cell whose point lies more than _groundThickness below the plane, both in the
     * raster buffer and in the list. Every false return comes before any edit, so a failed attempt
     * leaves points and data unchanged and calculateGroundPlane can retry on the same inputs.
     */
    private static boolean detectGroundPlane(ArrayList<OPoint3D> points,
                                             RasterImage image,
                                             double[] data,
                                             double noData,
                                             GroundDetector groundDetector) {
        double groundThickness = groundDetector.params._groundThickness;
        double groundInclinationMax = groundDetector.params._groundInclinationMax;

        Message.print(GroundDetector.MODULE, "Detect ground plane: Trying to get ground plane...");
        OPlane3D plane = PlaneFinder.getPlane(points);

        if (plane == null) {
            Message.print(GroundDetector.MODULE, "Detect ground plane: Ground plane not found.");
            return false;
        }
        Message.print(GroundDetector.MODULE, "Detect ground plane: Ground plane found.");

        //Test the validity of the ground plane
        double angle;
        // Only the z component of the copied normal is made non-negative, so the angle is measured
        // against upward vertical; the plane itself is not changed.
        OPoint3D norm = plane.getNormal().copy(true);
        if (norm.getZ() < 0) { //Force normal vector to point to the sky
            norm.setZ(-1 * norm.getZ());
        }
        OPoint3D point = points.get(0);
        // Both lines start at the first point, one along the normal and one a unit straight up, so
        // the angle between them is the plane's tilt: a horizontal plane gives 0.
        OLine3D planeNormalLine = new OLine3D(point, point.add(norm), true);
        OLine3D planeVerticalLine = new OLine3D(point, new OPoint3D(point.getX(), point.getY(), point.getZ() + 1, true), true);
        try {
            angle = planeNormalLine.getAngle(planeVerticalLine);
        } catch (Exception ex) {
            Message.print(GroundDetector.MODULE, "Detect ground plane: Cannot use ground plane, could not identify ground inclination.");
            return false;
        }
        // The limit is exclusive: with the 10 degree default, a plane tilted 10 degrees is
        // rejected and one at 9.9 degrees passes.
        if (angle >= groundInclinationMax) {
            Message.print(GroundDetector.MODULE, "Detect ground plane: Ground plane is not valid." +
                    " Plane inclination: " + Math.toDegrees(angle) +
                    " deg. Max inclination for ground plane: " + Math.toDegrees(groundInclinationMax) + " deg.");
            return false;
        }
        Message.print(GroundDetector.MODULE, "Detect ground plane: Ground plane is valid." +
                " Plane inclination: " + Math.toDegrees(angle) + " deg.");

        ///Ground plane is valid at this point
        List<OPoint3D> pointsToIgnore = new ArrayList<OPoint3D>();
        AffineTransform toCell = Transforms.createInverse(image.getGeoTransform());
        for (OPoint3D p : points) {
            // The point is taken into the plane's frame, its local z is set to 0 and it is mapped
            // back, which gives the comparison point on the plane.
            OPoint3D pTmp = PlaneUtils.convertToPlanePoint(plane, p);
            pTmp.setZ(0.0);
            pTmp = PlaneUtils.convertFromPlanePoint(plane, pTmp);
            // With the plane at height 5.0 here and a thickness of 0.1, a point at z 4.85 is below
            // 4.9 and is removed, while one at 4.95 stays.
            if (p.getZ() < pTmp.getZ() - groundThickness) {
                pointsToIgnore.add(p);
                //SET VALUE TO NO DATA
                int i = (int) Math.floor(Transforms.transformX(toCell, p.getX(), p.getY()));
                int j = (int) Math.floor(Transforms.transformY(toCell, p.getX(), p.getY()));
                data[j * image.getWidth() + i] = noData;
            }
        }
        Message.print(GroundDetector.MODULE, "Detect ground plane: Number of ground points to ignore: " + pointsToIgnore.size() + ".");
        // Points are collected during the loop and removed afterwards, because removing them
        // inside the for-each loop would throw ConcurrentModificationException.
        points.removeAll(pointsToIgnore);
        return true;
    }

    /**
     * Grids the whole cloud, with its bounds converted to the given CRS, and returns null if those
     * bounds are invalid or a stop/cancel is seen. A pixelSize of 0 derives the cell size from the
     * cloud extent. split, include and exclude go straight to
     * CreateTIN.createRasterZminAndZrangeSAVE. groundDetector must be non-null, since it is used
     * here without a check.
     */
    protected static RemoveGround calculateGroundPlane(PointCloudReader reader,
                                                       String azmMetrics,
                                                       String azmProjection,
                                                       double pixelSize,
                                                       double noData,
                                                       boolean split,
                                                       Integer[] include,
                                                       Integer[] exclude,
                                                       GroundDetector groundDetector) throws
            Exception {
        SpatialBounds inputBounds = reader.getPointBounds().
                transformToCRS(azmMetrics, azmProjection);
        if (inputBounds.isInvalid()) {
            return null;
        }
        double cloudSizeX = inputBounds.getSizeX();
        double cloudSizeY = inputBounds.getSizeY();
        Message.print("RemoveGround", "Cloud size is (" + cloudSizeX + "," + cloudSizeY + ")");

        double gridCellSize;
        // Automatic sizing aims at about 100 square cells: 200 by 50 gives sqrt(10000 / 100) = 10,
        // i.e. 20 by 5 cells. For a thin 1000 by 1 cloud, sqrt(10) ≈ 3.16 exceeds the short side,
        // so the size is capped at 1.
        if (pixelSize == 0.0) {
            //Set grid cell size for roughly 100 cells using a square grid
            gridCellSize = Math.sqrt((cloudSizeX * cloudSizeY) / 100.0);
            //Set grid cell size to the minimum of (sizeX,sizeY) if the calculated grid cell size is too large
            if (gridCellSize > Math.min(cloudSizeX, cloudSizeY)) {
                gridCellSize = Math.min(cloudSizeX, cloudSizeY);
            }
            Message.print("RemoveGround", "Grid cell size " + gridCellSize);
        } else {
            gridCellSize = pixelSize;
            Message.print("RemoveGround", "Grid cell size " + gridCellSize);
        }

        // Monitor stop or cancel.
        if (groundDetector.monitorStopOrCancel()) {
            return null;
        }

        // Create rasters.
        RasterImage[] rasters =
                CreateTIN.createRasterZminAndZrangeSAVE(
                        reader,
                        azmMetrics,
                        null,
                        null,
                        azmProjection,
                        gridCellSize,
                        false,
                        noData,
                        1.0,
                        false,
                        split,
                        include,
                        exclude,
                        groundDetector.getProgressMonitor());

        // Index 0 is the raster edited below; index 1 is passed through unchanged as the range
        // raster.
        RasterImage zMinImage = rasters[0];
        RasterImage zRangeImage = rasters[1];
        // zMinImageData is edited in place by the later steps, so the loop copies it first and
        // zInitialImage keeps the heights as they were gridded.
        double[] zMinImageData = ((DoubleRaster) zMinImage.getRaster()).getDoubleBuffer();
        double[] zInitialImageData = new double[zMinImageData.length];
        for (int i = 0; i < zMinImageData.length; ++i) {
            zInitialImageData[i] = zMinImageData[i];
        }
        RasterImage zInitialImage = RasterImage.createImage(zInitialImageData, zMinImage.getWidth(), zMinImage.getHeight(), noData, zMinImage.getGeoTransform());
        Message.print("RemoveGround", "Grid pixel size " + zMinImage.getWidth() + "x" + zMinImage.getHeight());

        // The list holds one point per valid cell; the plane test, the outlier filter and the gap
        // search edit the list, while blanking is written to zMinImageData.
        ArrayList<OPoint3D> pointArrayList = rasterToPoints(zMinImage, zMinImageData, noData);

        if (groundDetector.params._detectGroundPlane) {
            // On failure, outliers are filtered out of the list and the test runs once more; the
            // second result is ignored, so the run continues with or without a plane.
            if (!detectGroundPlane(pointArrayList, zMinImage, zMinImageData, noData, groundDetector)) {
                //Filter outliers
                filterOutliers(pointArrayList, 2, gridCellSize);
                detectGroundPlane(pointArrayList, zMinImage, zMinImageData, noData, groundDetector); //If no plane is found, continue
            }
        }

        // Clip pixels at z gap.
        double zLimit = clipAtZGap(pointArrayList, noData, groundDetector);
        // Blanks every cell above zLimit: with zLimit 0.4, a cell at 2.0 becomes noData while one
        // at 0.4 stays. Cancel is polled once per row.
        if (zLimit != noData) {
            int pixelsCleared = 0;
            for (int j = 0; j < zMinImage.getHeight(); ++j) {
                // Monitor stop or cancel.
                if (groundDetector.monitorStopOrCancel()) {
                    return null;
                }
                for (int i = 0; i < zMinImage.getWidth(); ++i) {
                    double z = zMinImageData[j * zMinImage.getWidth() + i];
                    if (z != noData) {
                        if (z > zLimit) {
                            zMinImageData[j * zMinImage.getWidth() + i] = noData;
                            ++pixelsCleared;
                        }
                    }
                }
            }
            Message.print("RemoveGround", "Cleared " + pixelsCleared + " grid cells with z > " + zLimit);
        }

        // TIN.fillGaps receives the edited buffer, in which noData marks both the blanked and the
        // originally empty cells; the resulting zMinImage becomes the ground DEM and the untouched
        // copy becomes the lowest-z DEM.
        TIN.fillGaps(5, zMinImageData, zMinImage.getWidth(), zMinImage.getHeight(), noData);
        return new RemoveGround(zInitialImage, zRangeImage, zMinImage);
    }

    /**
     * Runs the same pipeline as the other overload, but over the given area instead of the cloud's
     * own bounds. It reads the classification filters from Params, requests class splitting
     * whenever either filter is non-null, and grids through CreateTIN.createRasterZminAndZrange.
     */
    protected static RemoveGround calculateGroundPlane(PointCloudReader reader,
                                                       String azmMetrics,
                                                       String azmProjection,
                                                       SpatialBounds area,
                                                       double pixelSize,
                                                       double noData,
                                                       GroundDetector groundDetector) throws Exception {
        Integer[] include = groundDetector.params._classificationInclude;
        Integer[] exclude = groundDetector.params._classificationExclude;

        double cloudSizeX = area.getSizeX();
        double cloudSizeY = area.getSizeY();
        Message.print("RemoveGround", "Cloud size is (" + cloudSizeX + "," + cloudSizeY + ")");

        double gridCellSize;
        if (pixelSize == 0.0) {
            //Set grid cell size for roughly 100 cells using a square grid
            gridCellSize = Math.sqrt((cloudSizeX * cloudSizeY) / 100.0);
            //Set grid cell size to the minimum of (sizeX,sizeY) if the calculated grid cell size is too large
            if (gridCellSize > Math.min(cloudSizeX, cloudSizeY)) {
                gridCellSize = Math.min(cloudSizeX, cloudSizeY);
            }
            Message.print("RemoveGround", "Grid cell size " + gridCellSize);
        } else {
            gridCellSize = pixelSize;
            Message.print("RemoveGround", "Grid cell size " + gridCellSize);
        }

        // Monitor stop or cancel.
        if (groundDetector.monitorStopOrCancel()) {
            return null;
        }

        // Create rasters.
        RasterImage[] rasters =
                CreateTIN.createRasterZminAndZrange(
                        reader,
                        azmMetrics,
                        area,
                        null,
                        null,
                        azmProjection,
                        gridCellSize,
                        false,
                        noData,
                        1.0,
                        false,
                        (include != null || exclude != null),
                        include,
                        exclude,
                        groundDetector.getProgressMonitor());

        // The pipeline from here on matches the other overload step for step, so a change to one
        // usually needs the same change in the other.
        RasterImage zMinImage = rasters[0];
        RasterImage zRangeImage = rasters[1];
        double[] zMinImageData = ((DoubleRaster) zMinImage.getRaster()).getDoubleBuffer();
        double[] zInitialImageData = new double[zMinImageData.length];
        for (int i = 0; i < zMinImageData.length; ++i) {
            zInitialImageData[i] = zMinImageData[i];
        }
        RasterImage zInitialImage = RasterImage.createImage(zInitialImageData, zMinImage.getWidth(), zMinImage.getHeight(), noData, zMinImage.getGeoTransform());
        Message.print("RemoveGround", "Grid pixel size " + zMinImage.getWidth() + "x" + zMinImage.getHeight());

        ArrayList<OPoint3D> pointArrayList = rasterToPoints(zMinImage, zMinImageData, noData);

        if (groundDetector.params._detectGroundPlane) {
            if (!detectGroundPlane(pointArrayList, zMinImage, zMinImageData, noData, groundDetector)) {
                //Filter outliers
                filterOutliers(pointArrayList, 2, gridCellSize);
                detectGroundPlane(pointArrayList, zMinImage, zMinImageData, noData, groundDetector); //If no plane is found, continue
            }
        }

        // Clip pixels at z gap.
        double zLimit = clipAtZGap(pointArrayList, noData, groundDetector);
        if (zLimit != noData) {
            int pixelsCleared = 0;
            for (int j = 0; j < zMinImage.getHeight(); ++j) {
                // Monitor stop or cancel.
                if (groundDetector.monitorStopOrCancel()) {
                    return null;
                }
                for (int i = 0; i < zMinImage.getWidth(); ++i) {
                    double z = zMinImageData[j * zMinImage.getWidth() + i];
                    if (z != noData) {
                        if (z > zLimit) {
                            zMinImageData[j * zMinImage.getWidth() + i] = noData;
                            ++pixelsCleared;
                        }
                    }
                }
            }
            Message.print("RemoveGround", "Cleared " + pixelsCleared + " grid cells with z > " + zLimit);
        }

        TIN.fillGaps(5, zMinImageData, zMinImage.getWidth(), zMinImage.getHeight(), noData);
        return new RemoveGround(zInitialImage, zRangeImage, zMinImage);

    }

    /**
     * Returns the lowest-z raster as gridded, before the plane and gap edits.
     */
    protected final RasterImage getZMinDEM() {
        return zMinDEM;
    }

    protected final RasterImage getRangeDEM() {
        return rangeDEM;
    }

    /**
     * Returns the lowest-z raster after plane blanking, gap clipping and gap filling.
     */
    protected final RasterImage getGroundDEM() {
        return groundDEM;
    }

    /**
     * Marks a point as an outlier when fewer than numberNeighbors other points fall in the
     * SpatialBounds box built around it with extent unit on each axis; counting stops once enough
     * are found. Outliers are decided against the full list and removed afterwards, so removing
     * one never changes another's count. With numberNeighbors 2, an isolated pair of points each
     * sees only one neighbour, so both are removed. Every pair is compared, so the time grows with
     * the square of the point count.
     */
    private static void filterOutliers(ArrayList<OPoint3D> groundPoints, int numberNeighbors, double unit) {
        Message.print(GroundDetector.MODULE, "Filter ground points for outliers.");

        List<OPoint3D> outliers = new ArrayList<OPoint3D>();

        for (OPoint3D ptmp : groundPoints) {
            OPoint3D p = ptmp;
            SpatialBounds bufferBB = SpatialBounds.fromCoordinate(p.getCoordinate(), unit, unit, unit);
            int numberofInliers = 0;
            for (Object aGroundPoints : groundPoints) {
                OPoint3D point = (OPoint3D) aGroundPoints;
                // The identity check skips only the point itself; another point with equal
                // coordinates still counts as a neighbour.
                if (point != p) {
                    if (bufferBB.contains3D(point.getCoordinate())) {
                        numberofInliers++;
                    }
                    if (numberofInliers == numberNeighbors) {
                        break;
                    }
                }
            }
            if (numberofInliers < numberNeighbors) {
                outliers.add(p);
            }
        }

        Message.print(GroundDetector.MODULE, "Filtered " + outliers.size() + " points from ground points.");
        groundPoints.removeAll(outliers);

    }

}
