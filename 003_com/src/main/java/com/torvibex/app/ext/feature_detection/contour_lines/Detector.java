/*
 * Turns a point cloud into contour line features and writes them as a project dataset with a
 * legend. createContourLines collects areas, either read from the areas file and moved into the
 * detector CRS or one rectangle around the point cloud bounds. It then calls contoursFor on each
 * area, which loads points, triangulates them and maps each height to its contour paths.
 * writeResults merges these maps into a model in the target CRS. The owning detector must already
 * have its point cloud and CRS set, and the dataPoints field holds the last area's data for the
 * legend.
 */
package com.torvibex.app.ext.feature_detection.contour_lines;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.detection.DetectedProject;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.detection.multiset.publics.MultisetReadSimplified;
import com.torvibex.detection.multiset.publics.MultisetWriteSimplified;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Detector {

    /**
     * Source of params, point cloud, CRS names and the progress monitor.
     */
    protected ContourLinesDetector detector;

    /**
     * Replaced on each contoursFor call, so after the loop it holds the data of the last area
     * processed, which the legend is built from.
     */
    private ContourLinesDataType2 dataPoints;

    private List<SpatialPoint> intermediatePoints;

    public Detector(ContourLinesDetector detector) {
        this.detector = detector;
    }

    protected void createContourLines() throws Exception {
        String areasPath = this.detector.params._areasPath;
        Message.print(ContourLinesDetector.MODULE, "Start creation of contour lines...");

        // Get areas for execution.
        List<SpatialArea> areas = new ArrayList<SpatialArea>();
        if(areasPath != null && !areasPath.isEmpty()) {
            Message.print(ContourLinesDetector.MODULE, "Getting areas of interest from: " + areasPath);
            List objects = FileUtils.getAreas(ContourLinesDetector.MODULE, areasPath);

            //Get crs of areas
            String areasCRS = DataSetCRS.getResourceCRS(areasPath);

            //Transform all areas to detector crs (is tranformed to init pc crs later before its read from!).
            for(SpatialArea so : (List<SpatialArea>) objects) {
                // Areas are moved into the detector CRS so every area and the points read for it
                // share one coordinate system.
                SpatialObject areaTransf = so.transformCRS(areasCRS, this.detector.DETECTOR_CRS);
                areas.add((SpatialArea)areaTransf);
            }
        }

        // Without usable areas the whole point cloud extent becomes a single area, so the loop
        // below always has at least one entry.
        if(areas.isEmpty()) {
            //Transforming bounds from pc crs to detector crs to create contour lines in this crs.
            SpatialBounds bounds =  this.detector.pointCloud.getPointBounds();
            bounds.transformCRS(this.detector.POINTCLOUD_CRS, this.detector.DETECTOR_CRS);
            Coord2dDouble[] coordinates = new Coord2dDouble[]{
                    new Coord2dDouble(bounds.getMinX(), bounds.getMinY()),
                    new Coord2dDouble(bounds.getMaxX(), bounds.getMinY()),
                    new Coord2dDouble(bounds.getMaxX(), bounds.getMaxY()),
                    new Coord2dDouble(bounds.getMinX(), bounds.getMaxY())
            };

            SPart part = SPart.fromCoordinates(coordinates, true);
            SPath path = SPath.fromPart(part);
            SpatialArea area = new SpatialArea(path);
            areas.add(area);
        } else {
            Message.print(ContourLinesDetector.MODULE, "Number of areas received: " + areas.size());
        }

        // Each area gets an equal share of progress: with 4 areas the monitor is set to 0, 0.25,
        // 0.5 and 0.75 before each one.
        double progressSegation = 1.0 / (1.0 * areas.size());

        List<HashMap<Double, SPath[]>> contiguousContours = new ArrayList<HashMap<Double, SPath[]>>();
        for(int i=0;i<areas.size();i++) {
            // A cancel breaks out but still writes what was collected so far.
            if(this.detector.monitorStopOrCancel()) {
                break;
            }

            this.detector.updateMonitorTo(i * progressSegation);
            SpatialArea area = areas.get(i);

            HashMap<Double, SPath[]> ctrArea = this.contoursFor(area);

            // Areas that return null are skipped, so list positions, and the area ids derived from
            // them later, count only areas that produced contours.
            if(ctrArea != null) {
                contiguousContours.add(ctrArea);
            }
        }


        //Build feature file with contour elements
        writeResults(contiguousContours);
    }

    /**
     * Returns null when the area has no points, when triangulation gives nothing, when contour
     * calculation fails, or on cancel. Otherwise each height maps to its paths.
     */
    private HashMap<Double, SPath[]> contoursFor(SpatialArea area) {
        this.dataPoints = new ContourLinesDataType2(area, this);
        ArrayList<OPoint3D> points = this.dataPoints.getPointList();

        if(points.size() == 0) {
            Message.print(ContourLinesDetector.MODULE, "No 3D-points available");
            return null;
        }

        Message.print(ContourLinesDetector.MODULE, "Contours generation started with " + points.size() + " points");
        this.detector.startNewIndeterminateTaskMonitor("Calculate heights");

        HashMap<Double, SPath[]> contours = new HashMap<Double, SPath[]>();
        Double[] heights = this.dataPoints.getCalculatedHeights();
        Message.print(ContourLinesDetector.MODULE, "Heights calculated : "+heights.length);

        if(detector.monitorStopOrCancel())
            return null;

        Message.print(ContourLinesDetector.MODULE, "Triangulate started");
        Triangulator.Result res = Triangulator.get(null).triangulate(points, true, this.detector.getProgressMonitor());

        if(res == null) {
            Message.print(ContourLinesDetector.MODULE, "No results");
            return null;
        }

        if(detector.monitorStopOrCancel())
            return null;

        Message.print(ContourLinesDetector.MODULE, "Triangulate has result");
        ContourGenerator cg = new ContourGenerator(res);
        Message.print(ContourLinesDetector.MODULE, "Contours generator created");

        if(detector.monitorStopOrCancel())
            return null;

        this.detector.startNewIndeterminateTaskMonitor("Calculate contours");


        // calculateContours returns false on failure; the cancel check runs first, so a cancel
        // returns null before the error is reported.
        boolean error = !cg.calculateContours(heights, this.detector.getProgressMonitor());

        if(detector.monitorStopOrCancel())
            return null;

        Message.print(ContourLinesDetector.MODULE, "Contours generator started");
        if(error) {
            Message.print(ContourLinesDetector.MODULE, "Create contours failed");
            return null;
        }

        for (Double d : heights) {
            SPath[] paths = cg.getPathsFor(d, CoordinateModel.CM_3D);
            contours.put(d, paths);
        }

        this.detector.startNewIndeterminateTaskMonitor("Create files");

        return contours;
    }

    private static Model buildModel(List<HashMap<Double, SPath[]>> contourContiguous, String crsS, String crsT) {

        // Area ids are only written when more than one area produced contours; a single area
        // yields height-only attributes.
        boolean hasAreaInfo = contourContiguous.size() > 1;

        // Model definition
        AttributeSetDefinition attDef = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        if(hasAreaInfo) {
            attDef.add(FeatureAttributes.AREA_ID_ATTRIBUTE);
        }

        attDef.add(FeatureAttributes.HEIGHT_ATTRIBUTE);

        ModelDefinition modDef = new ModelDefinition(1L, "Model", CoordinateModel.CM_3D, 5, 1);
        modDef.setPrimaryAttributeSet("Attributes");

        if(hasAreaInfo) {
            modDef.setPrimaryAttribute(FeatureAttributes.AREA_ID_USERNAME);
        }

        modDef.setPrimaryAttribute(FeatureAttributes.HEIGHT_USERNAME);
        modDef.setMapTipAttributeSet("Attributes");

        if(hasAreaInfo) {
            modDef.setMapTipAttribute(FeatureAttributes.AREA_ID_USERNAME);
        }
        modDef.setMapTipAttribute(FeatureAttributes.HEIGHT_USERNAME);
        modDef.addAttributeSet(attDef);

        Model model = Model.create(modDef);

        //Add all contour objects
        int objId = 1;
        // Each height of each area becomes one object; 2 areas with 3 heights give 6 objects with
        // ids 1 to 6.
        for (int i=0;i<contourContiguous.size(); i++) {
            HashMap<Double, SPath[]> contour = contourContiguous.get(i);
            for (double h : contour.keySet()) {
                SPath contoursH = new SPath(CoordinateModel.CM_3D);
                // All paths for one height are merged into a single multi-part line.
                for (SPath p : contour.get(h)) {
                    for (int j = 0; j < p.getPartCount(); j++) {
                        contoursH.addPart(p.getPart(j));
                    }
                }

                Object[] atts = null;
                if(hasAreaInfo) {
                    // Attribute order must match the order of attDef.add above: area id first when
                    // present, then height.
                    atts = new Object[]{i + 1, h};
                } else {
                    atts = new Object[]{h};
                }
                AttributeSet aSet = AttributeSet.create(attDef, 1L, atts, true);

                SpatialLine line = new SpatialLine(contoursH);
                SpatialLine lineT = (SpatialLine)line.transformCRS(crsS, crsT);
                model.addObject(new SpatialInformationObject(objId++, lineT, new AttributeSet[]{aSet}), true);
            }
        }

        return model;
    }

    /**
     * Write the resulting contour lines to a scanline (model) file within a detected project.
     * It also writes a accompanying legend file (.olg).
     *
     * @param contoursContiguous The list of all created contour lines.
     */
    private void writeResults(List<HashMap<Double, SPath[]>> contoursContiguous) {
        String dataTypeIn = ContourLinesDetector.FEATURE_TYPE;
        String targetDirPath = this.detector.params._targetDirPath;
        String targetCRS = this.detector.params._targetCRS;
        String extDir = this.detector.params._extensionDir;

        File targetDir = new File(targetDirPath);
        if(!targetDir.exists()) {
            targetDir.mkdirs();
        }

        String targetCRSTool = targetCRS;
        // Without a configured target CRS, results are written in the point cloud CRS.
        if(targetCRSTool == null) {
            targetCRSTool = this.detector.POINTCLOUD_CRS;
        }

        // Build model.
        Model model = buildModel(contoursContiguous, this.detector.DETECTOR_CRS, targetCRSTool);

        DetectedProject detectionProject = new DetectedProject(model.getDefinition(), targetCRSTool);
        detectionProject.setExtensionDirectory(extDir);
        for(int i=0;i<model.getObjectCount();i++) {
            detectionProject.addObject(model.getObject(i));
        }

        //Create dataset containing one project per detection result for feature type
        MultisetWriteSimplified.addResultsToProjectDataSet(dataTypeIn, targetDir, detectionProject);

        //Create legend
        File mainFile = MultisetReadSimplified.getProjectMainFile(dataTypeIn, targetDir);
        // The legend is written beside the project main file, with the extension replaced by .olg,
        // using the heights held in dataPoints.
        if(mainFile.exists()) { //Check if project layer was created (otherwise shall not be able to call .olg)
            String olgFilePath = Files.replaceExtension(mainFile.getPath(), ".olg");
            ContourLegend.create(dataPoints, new File(olgFilePath), FeatureAttributes.HEIGHT_USERNAME);
        }
    }

    /**
     * Does not add any intermediate results.
     *
     * @param results
     */
    protected void getIntermediateResults(List<SpatialPoint> results) {
    }

    /**
     * Add two intermediate points.
     *
     * @param coordLowPt The first point.
     * @param coordHighPt The second point
     */
    protected void addIntermediatePointss(Coordinate coordLowPt, Coordinate coordHighPt) {
        // The list is created on first use, so it stays null until points are added.
        if(this.intermediatePoints == null) {
            this.intermediatePoints = new ArrayList<SpatialPoint>();
        }

        this.intermediatePoints.add(SpatialPoint.create(CoordinateModel.CM_3D, coordLowPt));
        this.intermediatePoints.add(SpatialPoint.create(CoordinateModel.CM_3D, coordHighPt));
    }

    /**
     * Add intermediate points to the list of intermediate results.
     *
     * @param pts The new intermediate points.
     */
    protected void addIntermediatePoints(List<OPoint3D> pts) {
        if(this.intermediatePoints == null) {
            this.intermediatePoints = new ArrayList<SpatialPoint>();
        }
        for(OPoint3D p : pts) {
            this.intermediatePoints.add(SpatialPoint.create(CoordinateModel.CM_3D, p.getCoordinate()));
        }
    }

}
