/*
 * Reads the points of a point cloud that fall in one area, converts them into the detector CRS,
 * thins them and derives contour heights from their Z range. All of this runs in the constructor
 * through load: it picks a provider (the whole cloud at a filter level, or a clip to the area),
 * streams each point through a CRS transform while tracking the lowest and highest Z, decimates
 * the list, then spaces heights by the step size between those extremes. Settings, point cloud,
 * CRS names and cancellation come from the owning detector.
 */
package com.torvibex.app.ext.feature_detection.contour_lines;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.util.AreaClipProvider2;
import com.torvibex.orbitx.pointcloud.util.StandardProviderMR;
import com.torvibex.tool.message.Message;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.List;

public class DataPoints {
    private static String moduleName = ContourLinesDetector.MODULE;
    private SpatialArea area;
    private Detector detector;
    private String pointCloudCrs;
    private String detectorCrs;
    private ArrayList<OPoint3D> pointList;
    /**
     * These start at opposite extremes so the first point read sets both; if no point is read they
     * keep these values.
     */
    private double minZ = Double.MAX_VALUE;
    private double maxZ = -Double.MAX_VALUE;
    private Double[] heights;
    private double stepSize;
    private int filterLevel = 0;

    public DataPoints(SpatialArea area, Detector detector) {
        this.area = area;
        this.detector = detector;

        this.pointCloudCrs = this.detector.detector.POINTCLOUD_CRS;
        this.detectorCrs = this.detector.detector.DETECTOR_CRS;

        // A failure while loading is printed and not rethrown, so after construction the point
        // list may be partial and the heights null.
        try {
            //Get pointlist, bounds, heights
            load();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void load() throws Exception {
        this.stepSize = detector.detector.params._contourStepSize;
        boolean doFilter = detector.detector.params._filterPointCloud;
        filterLevel = detector.detector.params._filterLevel;
        Message.print(moduleName, "Create point list with Point Cloud dataset from " + this.detector.detector.pointCloud.getFileName());
        Message.print(moduleName, "Contour step size: " + this.stepSize);
        // With filtering turned off the provider reads at level 0, whatever level is configured.
        if(!doFilter) {
            filterLevel = 0;
        }
        Message.print(moduleName, "Filter Point Cloud at level " + filterLevel);
        pointList = new ArrayList<OPoint3D>();

        PointCloudProvider pcp = createProvider(this.detector.detector.pointCloud, filterLevel, pointCloudCrs, area, detectorCrs);
        //Read points from pc
        if(pcp != null) {
            try {
                CloudPoint pt = null;
                while(true) {
                    // Checked before each point so a cancel stops reading at once; load then
                    // returns with the heights left unset.
                    if(detector.detector.monitorStopOrCancel())
                        return;

                    pt = pcp.nextPoint();
                    if(pt == null) {
                        pcp.close();
                        break;
                    }

                    Coord3dDouble pc = pt.getCoordinate();
                    Coord3dDouble nc = CRSTransform.transformCoordinate(pc, pointCloudCrs, detectorCrs);
                    pointList.add(OPoint3D.fromCoordinate(nc, true));

                    if(nc.getZ() < minZ) minZ = nc.getZ();
                    if(nc.getZ() > maxZ) maxZ = nc.getZ();
                }
            } catch(Exception e) {
                e.printStackTrace();
                throw e;
            }
        }

        // Decimation runs after the Z extremes are found, so the heights span every point read,
        // not only the kept ones.
        pointList = decimatePoints(pointList);
        Message.print(moduleName, "Number of all cloud points : "+pointList.size());

        if(detector.detector.monitorStopOrCancel())
            return;

        heights = computeHeights(minZ, maxZ, detector.detector.params._contourStepSize);
        Message.print(moduleName, "Number of heights : "+heights.length);
    }

    protected ArrayList<OPoint3D> getPointList() {
        return this.pointList;
    }

    /**
     * Returns null when there is no reader or building the provider throws; load then reads no
     * points.
     */
    private static PointCloudProvider createProvider(final PointCloudReader pcr, int level, String sourceCRS, SpatialArea mainRegion, String targetCRS) {
        if(pcr == null) {
            return null;
        }

        try {
            //Create provider with or without filter
             if(mainRegion == null) {
                 //case read complete pc - no region
                PointCloudReaderMR pcmr = (PointCloudReaderMR)pcr;
                Message.print(moduleName, "The OPC-level is : " + level);
                return new StandardProviderMR(pcmr, true, level, ReadRequest.getGeometry());
             } else {
                //case read pc region - with region
                SpatialObject so;
                // The area arrives in the detector CRS and is transformed back into the point
                // cloud CRS so the clip matches the stored coordinates.
                if(!sourceCRS.equals(targetCRS)) {
                    so = mainRegion.transformCRS(targetCRS, sourceCRS);
                } else {
                    so = mainRegion.copy();
                }

                Area jarea = new Area(so.getPath());
                return new AreaClipProvider2(sourceCRS, pcr, sourceCRS, jarea);
             }
        }
        catch(Exception e) {
            Message.printError(moduleName, e, "Error while get point cloud provider");
            return null;
        }
    }
    
    private static ArrayList<OPoint3D> decimatePoints(ArrayList<OPoint3D> l) {
        ArrayList<OPoint3D> liste = new ArrayList<OPoint3D>();

        int size = l.size();
        // Keeps about 100000 points at most: 250000 points give pas 3, and indices 0, 3, 6 and so
        // on give 83334 points; below 100000 points pas is 1 and all are kept.
        int pas = (size/100000)+1;

        Message.print(moduleName, "Number of 3D-positions : "+size + " (increment : "+pas+")");

        for(int i=0; i<size; i+=pas) {
            liste.add(l.get(i));
        }

        Message.print(moduleName, "New list of 3D-positions : "+liste.size());

        return liste;
    }

    private static Double[] computeHeights(double min, double max, double increment) {
        Message.print(moduleName, "Min = "+min);
        Message.print(moduleName, "Max = "+max);

        // Gives the smallest multiple of increment strictly above min: min 12.3 with step 5 gives
        // 12.3 - 2.3 + 5 = 15, and min -3.2 gives (-3.2 + 5) % 5 = 1.8, so the result is 0.
        double start = min - (((min % increment) + increment) % increment) + increment;

        List<Double> vect = new ArrayList<Double>();

        Message.print(moduleName, "Add height : "+start);
        // The start height is always added, even above max, so min 12.3 and max 14 with step 5
        // yield only [15].
        vect.add(start);
        double t = start + increment;

        if(increment != 0) {
            // The t >= start check ends the loop for a negative increment; with increment 0 the
            // loop is skipped.
            while (t <= max && t >= start) {
                Message.print(moduleName, "Add height : " + t);
                vect.add(t);
                t += increment;
            }
        }

        return vect.toArray(new Double[0]);
    }

    protected Double[] getCalculatedHeights() {
        return this.heights;
    }

    protected double[] getMinMax() {
        return new double[]{this.minZ, this.maxZ};
    }
}
