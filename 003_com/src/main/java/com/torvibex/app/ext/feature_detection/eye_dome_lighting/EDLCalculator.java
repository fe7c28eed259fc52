package com.torvibex.app.ext.feature_detection.eye_dome_lighting;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Eye Dome Lighting shading factor.
 *
 */
public class EDLCalculator {


    /**
     * Module name
     */
    public static String MODULE = "EyeDomeLighting";

    /**
     * Cloud point quadtree.
     */
    PointCloudReaderMR reader;
    /**
     * Source CRS of cloud point.
     */
    String sourceCRS;
    /**
     * Local CRS.
     */
    String localCRS;
    /**
     * Kernel radius.
     */
    private double kernelRadius = 0.05;
    /**
     * Dome radius.
     */
    private double domeRadius = 0.2;
    /**
     * Point of view in local CRS.
     */
    private Coord3dDouble pov;
    /**
     * Context radius. It defines the context around a point. The cloud points of the context
     * are candidates to blind a cloud point from the pov.
     */

    private double contextRadius = 1;

    /**
     * Create a calculator.
     *
     * @param reader        Reader to read the file.
     * @param sourceCRS     Source CRS of cloud point.
     * @param pov           Point of view in local CRS.
     * @param localCRS      Local CRS.
     * @param domeRadius    Dome radius.
     * @param kernelRadius  Kernel radius.
     * @param contextRadius Context radius.
     */
    public EDLCalculator(PointCloudReaderMR reader, String sourceCRS, Coord3dDouble pov, String localCRS, Double domeRadius, Double kernelRadius, Double contextRadius) {

        this.reader = reader;
        this.sourceCRS = sourceCRS;
        this.pov = pov;
        this.localCRS = localCRS;
        // A null argument keeps the default: dome 0.2, kernel 0.05, context 1, all in local CRS
        // units.
        if (domeRadius != null) {
            this.domeRadius = domeRadius;
        }
        if (kernelRadius != null) {
            this.kernelRadius = kernelRadius;
        }
        if (contextRadius != null) {
            this.contextRadius = contextRadius;
        }
    }

    /**
     * Calculate the shading factor from a point of view on each cloud point
     * inside or near the area. A *.opc output will be created at given path.
     *
     * @param path         Path of input *.las or *.opc source.
     * @param area         Area to process
     * @param crs          CRS of area.
     * @param pov          The point of view
     * @param povCRS       CRS of point of view
     * @param domeRadius   The dome radius to define EDL.
     * @param kernelRadius The kernel radius to define EDL.
     * @param contextRadius The context radius of a point.
     * @param targetPath   The path of the output *.opc file.
     * @param monitor      A monitor the check progression.
     * @throws Exception Exception while reading input file.
     *
     */
    public static void calculateSAVE(String path, SpatialArea area, String crs, Coord3dDouble pov, String povCRS, Double domeRadius, Double kernelRadius, Double contextRadius, String targetPath, ProgressMonitor monitor) throws Exception {

    }

    /**
     * Calculate the shading factor from a point of view on each cloud point
     * inside or near the area. A *.opc output will be created at given path.
     *
     * @param path         Path of input *.las or *.opc source.
     * @param area         Area to process
     * @param crs          CRS of area.
     * @param pov          The point of view
     * @param povCRS       CRS of point of view
     * @param domeRadius   The dome radius to define EDL.
     * @param kernelRadius The kernel radius to define EDL.
     * @param contextRadius The context radius of a point.
     * @param targetPath   The path of the output *.opc file.
     * @param monitor      A monitor the check progression.
     * @throws Exception Exception while reading input file.
     */
    public static void calculate(String path, SpatialArea area, String crs, Coord3dDouble pov, String povCRS, Double domeRadius, Double kernelRadius, Double contextRadius, String targetPath, ProgressMonitor monitor) throws Exception {
        // The cast requires the reader for path to be a PointCloudReaderMR; any other type fails
        // here with ClassCastException.
        PointCloudReaderMR reader = (PointCloudReaderMR) StandardReaders.getReader(path);
        String sourceCRS = DataSetCRS.getResourceCRS(path);
        // The local CRS is anchored at the 3D centre of the cloud bounds. Pov, area, tiles, dome
        // and context all work in it, so tileSize and the radii are in its units.
        String localCRS = LocalGeoGraphicPlane.getLocalCRS(sourceCRS, reader.getPointBounds().getCenter3D());
        Coord3dDouble localPov = CRSTransform.transformCoordinate(pov, povCRS, localCRS);

        SpatialArea localArea = null;
        // A null area also throws here and is swallowed like a failed transform. Both leave
        // localArea null, and the whole cloud extent is tiled instead.
        try {
            localArea = (SpatialArea) area.transformCRS(crs, localCRS);
        } catch (Exception e) {
            // Cannot transform area from its crs to localCRS.
        }
        SpatialBounds areaBounds;
        if (localArea != null) {
            areaBounds = localArea.getBounds();
        } else {
            areaBounds = reader.getPointBounds().transformToCRS(sourceCRS, localCRS);
        }
        List<SpatialBounds> boundsList = new ArrayList<>();
        // Create square tiles of tileSize by tileSize
        for (double x = areaBounds.getMinX(); x < areaBounds.getMaxX(); x += tileSize) {
            for (double y = areaBounds.getMinY(); y < areaBounds.getMaxY(); y += tileSize) {
                SpatialBounds subBounds = SpatialBounds.fromXY(x, y, x + tileSize, y + tileSize);
                boundsList.add(subBounds);
            }
        }

        // One calculator, and so one reader and one pov, serves every tile.
        EDLCalculator calculator = new EDLCalculator(reader, sourceCRS, localPov, localCRS, domeRadius, kernelRadius, contextRadius);
        // Create file for each tiles
        ArrayList<String> intermediaryPath = new ArrayList<>();
        for (int i = 0; i < boundsList.size(); i++) {
            // Example: target out.opc and tile 3 give out.3.opc.
            String xpath = Utils.getIntermediaryFilePath(targetPath, i);
            // Each tile writes its own attribute file; the classifier gives points outside the
            // tile the default value.
            EDLClassifier classifier = new EDLClassifier(localArea, boundsList.get(i), localCRS, calculator);
            OPCFile.createAttributeFile(reader.getFileName(), xpath, EDLClassifier.ATTRIBUTE, classifier, monitor);
            intermediaryPath.add(xpath);
        }
        // Closed only after all tile files are written, since the classifiers and context queries
        // read through it.
        reader.close();
        // Merge tile.
        OPCFile.mergeAttributeFilesFloat4(path, intermediaryPath, targetPath, monitor);
        // Remove temp file.
        for (String p : intermediaryPath) {
            // The result of delete is ignored; a file that cannot be removed stays next to the
            // target.
            File f = new File(p);
            f.delete();
        }
    }

    /**
     * Calculate the shading factor between calculator pov and point.
     *
     * @param point Cloud point.
     * @return Shading factor.
     */
    protected double calculateShading(CloudPoint point) {
        // Cloud points arrive in the source CRS and must be moved to the local CRS, where pov and
        // dome live.
        Coord3dDouble cloudPoint = CRSTransform.transformCoordinate(point.getCoordinate(), sourceCRS, localCRS);
        return Dome.calculateShading(pov, cloudPoint, this, domeRadius, kernelRadius);
    }

    /**
     * Return the context points (coordinate) which be candidates
     * to blind the target point.
     *
     * @param point Target point.
     * @return List context coordinates.
     */
    protected List<Coord3dDouble> getContext(Coord3dDouble point) {
        // Context points come from a sphere of contextRadius around the point, in the local CRS.
        return Utils.getCoordinates(this, point, contextRadius);
    }


    /**
     * Only main sets this; it enables Utils.print debug output.
     */
    static boolean debug = false;
    private static double tileSize = 5;


    /**
     * Command line entry reading source, target, area, pov, dome, kernel and context. A missing or
     * unparsable area, dome, kernel or context becomes null, which falls back to the whole cloud
     * or to the defaults.
     */
    public static void main(String[] args1) throws Exception {
        debug = true;
        try {
            long start = System.currentTimeMillis();
            Arguments arguments = new Arguments(args1);
            Start.init(arguments);
            // Kept in static fields so print can derive the debug file name.
            sourcePath = arguments.getValue("source");
            targetPath = arguments.getValue("target");
            Utils.print(true," point cloud = " + sourcePath);
            Utils.print(true," target = " + targetPath);
            String areaPath = arguments.getValue("area");
            String areaCRS = DataSetCRS.getResourceCRS(areaPath);
            String povPath = arguments.getValue("pov");
            String povCRS = DataSetCRS.getResourceCRS(povPath);
            SpatialArea area = null;
            try {
                area = FileUtils.getAreas(MODULE,areaPath).get(0);
            } catch (Exception e) {
                // no-op
            }
            Coord3dDouble pov = null;
            try {
                pov = FileUtils.getCoordinates3DFromFile(povPath)[0];
            } catch (Exception e) {
                // no-op
            }
            Double dome = null, kernel = null, context = null;
            try {
               dome = Double.parseDouble(arguments.getValue("dome"));
            }catch(Exception e){
                //no-op
            }
            try {
                 kernel = Double.parseDouble(arguments.getValue("kernel"));
            }catch(Exception e){
                //no-op
            }
            try {
                 context = Double.parseDouble(arguments.getValue("context"));
            }catch(Exception e){
                //no-op
            }

            // No progress monitor is passed from the command line.
            calculate(sourcePath, area, areaCRS, pov, povCRS, dome, kernel, context, targetPath, null);
            Message.print(MODULE," Execution time: "+(System.currentTimeMillis()-start)/1000.0+" sec.");
            // Exit code 0 on success, 1 after any exception.
            Start.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
            Start.exit(1);
        }
    }

    private static String sourcePath;
    private static String targetPath;

    protected void print(List<Coord3dDouble> coordinates) {
        // Example: out.opc gives out_debug.ovf. targetPath is set only by main and must contain a
        // dot, or substring throws.
        String path = targetPath.substring(0, targetPath.lastIndexOf(".")) + "_debug.ovf";
        Utils.print(this, path, coordinates);
    }


}
