/*
 * Turns a grid of Pixel objects into one value per pixel (Z range, ground height or road
 * clearance) and, when an output directory is given, writes each array as a raster image plus an
 * ord file. Settings come from monit.params. The per-pixel loops poll monit so they can stop
 * early, and they advance its progress bar in blocks of 100 pixels. getGroundHeight stores a
 * ground Z on every pixel using the strategy named in the parameters and returns those values as
 * an array, which createZFloorOMI can gap-fill and write. Cells with no value hold the configured
 * missing sample.
 */
package com.torvibex.app.ext.feature_detection.clearance_checker;

import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.detection.multiset.publics.MultisetWriteUtil;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.tool.tin.TIN;
import com.torvibex.tool.Strings;
import com.torvibex.tool.image.images.RasterImage;
import com.torvibex.tool.message.Message;

import java.awt.geom.AffineTransform;
import java.util.List;

public class ClearanceUtils {
    /**
     * Null pixels get the missing sample, and all others get their own Z range. Gap filling and
     * writing happen only if the loop was not cancelled.
     */
    protected static void createZRangeOMI(Pixel[] pixels,
                                          int numRows,
                                          int numCols,
                                          AffineTransform trans,
                                          String omiPrintName,
                                          String printDirectory,
                                          double monitorProcessSize,
                                          RoadClearancesDetector monit) throws Exception {
        double _missingSample = monit.params._missingSample;
        String _extensionDirectory = monit.params._extensionDirectory;
        double[] zRangeArray=new double[pixels.length];
        for(int i=0;i<zRangeArray.length;i++) {
            // Stop or cancel breaks out early, and the entries not yet reached keep Java's default
            // 0.0. Only a cancel returns before writing, so a plain stop still writes the partly
            // filled array.
            if(monit.monitorStopOrCancel()) {
                break;
            }
            // Each update adds 100/length of monitorProcessSize. For 1000 pixels and a size of 50,
            // the updates happen at i = 100..900, giving nine steps of 5 and 45 in total.
            if(i%100==0 && i!=0) {
                monit.updateMonitorBy(100 * (monitorProcessSize/(double)zRangeArray.length));
            }
            if(pixels[i]==null) {
                zRangeArray[i]=_missingSample;
            }
            else {
                zRangeArray[i] = pixels[i].calculateZRange(_missingSample);
            }
        }
        if(monit.monitorCancel()) {
            return;
        }

        // Gap filling changes zRangeArray in place before it is turned into an image.
        if(monit.params._omiFillGaps) {
            ClearanceUtils.fillGaps(zRangeArray,numRows,numCols,_missingSample);
        }
        if(monit.monitorCancel()) {
            return;
        }
        // Write file
        if(printDirectory!=null) {
            // The image takes its georeferencing from trans and treats _missingSample as no data.
            RasterImage image = RasterImage.createImage(zRangeArray, numRows, numCols, _missingSample, trans);
            RasterImage.writeImage(image,printDirectory);
            MultisetWriteUtil.createOrdFile(_extensionDirectory, printDirectory,omiPrintName);
        }
    }

    /**
     * Delegates to TIN.fillGaps with a fixed 5-pixel distance limit and edits the array in place.
     * Cells equal to missingSample count as no data.
     */
    private static void fillGaps(double[] elevation, int numRows, int numCols, double missingSample) {
        // Fill missing values
        double noDataValue=missingSample;
        double distanceLimit = 5; // pixels
        int maxDistance = (int) distanceLimit;
        TIN.fillGaps(maxDistance, elevation, numRows, numCols, noDataValue);
    }

    /**
     * The strategy is picked by comparing the parameter string with the Params constants. If none
     * matches, no ground is set here, and each pixel keeps whatever ground Z it already had.
     */
    protected static double[] getGroundHeight(
            SpatialArea areaOfProcess, Pixel[] pixels, Trajectory trajectory, double monitorProcessSize, RoadClearancesDetector monit) {
        double _missingSample = monit.params._missingSample;
        if(Strings.equals(monit.params._ground_reference, Params.GROUND_REFERENCE_BY_POINTCLOUD)) {
            Message.print(RoadClearancesDetector.MODULE, "Getting ground height based on pointcloud only.");
            getZFloorFromPointcloudOnly(pixels,
                    monit.params._missingSample,
                    monit.params._sliceThickness,
                    monit.params._slicePtsMinPixel,
                    monitorProcessSize,
                    monit);
        } else if(Strings.equals(monit.params._ground_reference, Params.GROUND_REFERENCE_BY_POINTCLOUD_AND_TRAJECTORY)) {
            Message.print(RoadClearancesDetector.MODULE, "Getting ground height based on pointcloud and trajectory.");
            trajectory.getZGroundFromTrajectoryAndPointcloud(areaOfProcess, pixels, monitorProcessSize,monit);
        } else if(Strings.equals(monit.params._ground_reference, Params.GROUND_REFERENCE_BY_TRAJECTORY)) {
            Message.print(RoadClearancesDetector.MODULE, "Getting ground height based on trajectory only.");
            trajectory.getZFloorFromTrajectoryOnly(areaOfProcess, pixels, monitorProcessSize, monit);
        } else if (Strings.equals(monit.params._ground_reference, Params.GROUND_REFERENCE_BY_FIXED_HEIGHT)) {
            // The same fixed height goes to every non-null pixel, so the resulting raster is flat.
            double h= monit.params._fixedGroundHeight;
            Message.print(RoadClearancesDetector.MODULE, "Ground height is fixed at " + h + ".");
            double zGround = monit.params._fixedGroundHeight;
            for (Pixel p : pixels) {
                if (p != null) {
                    p.setGroundZ(zGround);
                }
            }
        }
        // Create an array of values to feed the OMI Creator
        double[] elevArray = new double[pixels.length];
        // A null pixel and a pixel whose ground Z is still null both become the missing sample, so
        // the array always has one entry per pixel.
        for(int i = 0;i<pixels.length;i++) {
            if(pixels[i]==null) {
                elevArray[i]=_missingSample;
                continue;
            }
            Double groundZ = pixels[i].getZGround();
            if(groundZ == null) {
                elevArray[i]=_missingSample;
            }
            else {
                elevArray[i] = groundZ;
            }
        }
        return elevArray;
    }

    // Ground of each pixel is the median Z of the lowest horizontal slice holding enough points
    private static void getZFloorFromPointcloudOnly(Pixel[] pixels,
                                                    double missingSample,
                                                    double sliceThickness,
                                                    int slicePtsMinPixel,
                                                    double monitorProcessSize,
                                                    RoadClearancesDetector monit) {
        // Unlike the other loops, this one checks for stop or cancel only every 100 pixels.
        for(int i=0;i<pixels.length;i++) {
            if(i%100==0 && monit.monitorStopOrCancel()) {
                break;
            }
            if(i%100==0 && i!=0) {
                monit.updateMonitorBy(100 * (monitorProcessSize/(double)pixels.length));
            }
            if(pixels[i]==null) {
                continue;
            }
            List coordinates = pixels[i].getCoordinates();
            SpatialBounds bounds = PointsUtils.getBounds(coordinates);
            // A pixel whose point bounds are invalid cannot be sliced and is marked missing.
            if(bounds.isInvalid()) {
                pixels[i].setGroundZ(missingSample);
                continue;
            }
            boolean found = false;
            // Slices climb from the lowest point, and the first one holding at least
            // slicePtsMinPixel points wins. With minZ 10.0, maxZ 10.7 and thickness 0.25, the
            // slices start at 10.0, 10.25 and 10.5, and the loop ends because 10.75 is not below
            // 10.7.
            for(double z = bounds.getMinZ(); z < bounds.getMaxZ(); z += sliceThickness) {
                List slice = Utils.getHorizontalSlice(coordinates, z, z + sliceThickness);
                if(slice.size() >= slicePtsMinPixel) {
                    pixels[i].setGroundCoordinates(slice);
                    pixels[i].setGroundZ(Utils.getMedianZ(slice));
                    found = true;
                    break;
                }
            }
            // No slice was dense enough. This also happens when minZ equals maxZ, because the loop
            // body then never runs.
            if(!found) {
                pixels[i].setGroundZ(missingSample);
            }
        }
    }

    /**
     * Gap-fills the caller's array in place, so the caller sees the filled values too. Unlike the
     * other writers, it has no progress or cancel checks.
     */
    protected static void createZFloorOMI(double[] elevArray,
                                          int nbRows,
                                          int nbCols,
                                          AffineTransform trans,
                                          String filePrintFloor,
                                          String printDirectory,
                                          RoadClearancesDetector monit) throws Exception {
        double _missingSample = monit.params._missingSample;
        String _extensionDirectory = monit.params._extensionDirectory;
        if(monit.params._omiFillGaps) {
            ClearanceUtils.fillGaps(elevArray, nbRows, nbCols,_missingSample);
        }
        if(printDirectory!=null) {
            RasterImage image = RasterImage.createImage(elevArray, nbRows, nbCols, _missingSample, trans);
            RasterImage.writeImage(image,printDirectory);
            MultisetWriteUtil.createOrdFile(_extensionDirectory, printDirectory,filePrintFloor);
        }
    }

    /**
     * Builds clearance values the same way as the Z-range raster, but it writes only when both
     * _printRasterFiles is set and printDirectory is non-null.
     */
    protected static void createZRoadClearanceOMI(Pixel[] pixels,
                                                  int numRows,
                                                  int numCols,
                                                  AffineTransform trans,
                                                  String omiPrintName,
                                                  String printDirectory,
                                                  double monitorProcessSize,
                                                  RoadClearancesDetector monit
                                                  ) throws Exception {
        double _missingSample = monit.params._missingSample;
        String _extensionDirectory = monit.params._extensionDirectory;
        int _slicePtsMinPixel = monit.params._slicePtsMinPixel;
        double[] zRoadClearanceArray = new double[pixels.length];
        for(int i=0;i<pixels.length;i++) {
            // This loop checks for stop or cancel on every pixel.
            if(monit.monitorStopOrCancel()) {
                break;
            }
            if(i%100==0 && i!=0) {
                monit.updateMonitorBy(100 * (monitorProcessSize/(double)pixels.length));
            }
            if(pixels[i]!=null) {
                // The pixel computes its own clearance, using the detector and the minimum slice
                // point count.
                zRoadClearanceArray[i] = pixels[i].calculateZRoadClearance(monit, _slicePtsMinPixel);
            }
            else {
                zRoadClearanceArray[i] = _missingSample;
            }
        }
        if(monit.monitorCancel()) {
            return;
        }
        if(monit.params._printRasterFiles) {
            if(printDirectory!=null) {
                RasterImage image = RasterImage.createImage(zRoadClearanceArray, numRows, numCols, _missingSample, trans);
                RasterImage.writeImage(image, printDirectory);
                MultisetWriteUtil.createOrdFile(_extensionDirectory, printDirectory, omiPrintName);
            }
        }
    }
}
