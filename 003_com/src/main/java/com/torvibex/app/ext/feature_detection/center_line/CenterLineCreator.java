/*
 * Builds a center line between two polylines as a feature detector. detectFeatures reads its
 * options from the first map and hands the two-line array to computeCenterLine. It then wraps the
 * returned line as one DetectedFeature, optionally re-projected. computeCenterLine moves both
 * lines into a local plane and samples each line at a fixed spacing. Each sample is paired with
 * the nearest point on the other line and the midpoint is kept. The longer midpoint list is
 * trimmed with clipCoordinates. Options live in instance fields that reset() restores at the start
 * of each run, so every run starts from the defaults.
 */
package com.torvibex.app.ext.feature_detection.center_line;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CenterLineCreator extends StandardDetector implements FeatureDetector {

    private static String logTag = "CenterLineCreator";

    protected static String FEATURE_TYPE = DetectorManager.FEATURETYPE_CENTERLINE;

    protected static String DETECTION_METHOD = "semi_automated";

    private String resultCrsName ;
    /**
     * Spacing between samples along each input line, in the units of the local plane (labelled
     * metres in the property list); reset() sets 1, and a value of 0 makes computeCenterLine use
     * the shortest non-zero segment of the two lines instead.
     */
    private double lineDistance;

    private static String RESULT_CRS_KEY = "detector.results_target_crs";
    /**
     * Option keys looked up in the first options map passed to detectFeatures.
     */
    private static String LINE_DIST_KEY = "detector.line_dist_points";

    public CenterLineCreator() {
        reset();
    }
    /**
     * Called by the constructor and again at the start of detectFeatures, so a spacing derived or
     * read in one run never leaks into the next.
     */
    private void reset(){
        resultCrsName = null;
        lineDistance = 1;
    }
    /**
     * Accepts only a SpatialLine[] holding exactly two lines; any other object fails the cast, the
     * exception is swallowed, and the error branch returns null.
     */
    private SpatialLine centerLineFromArray(Object input, String srs){
        SpatialLine[] splines = null;
        try {
            splines = (SpatialLine[]) input;
        } catch ( Exception ignored) {
        }
        if(splines != null && splines.length == 2){
            return computeCenterLine(splines[0],splines[1],srs);
        } else {
            Message.print(logTag, "Error: Expected 2 lines.");
        }
        return null;
    }
    /**
     * The result is in srs; null is returned when either line has no coordinates, when the run is
     * cancelled, or when either sampling pass yields no midpoint.
     */
    private SpatialLine computeCenterLine(SpatialLine sl1, SpatialLine sl2, String srs){
        if(sl1.listCoordinates().length != 0 && sl2.listCoordinates().length != 0){
            // The local plane is anchored at the first vertex of the first line and kept in the
            // inherited DETECTOR_CRS, which the final transform back to srs also reads.
            DETECTOR_CRS = LocalGeoGraphicPlane.getLocalCRS(srs, sl1.listCoordinates()[0]);
            sl1 = (SpatialLine)sl1.transformCRS(srs, DETECTOR_CRS);
            sl2 = (SpatialLine)sl2.transformCRS(srs, DETECTOR_CRS);
            Coordinate[] csl1 = sl1.listCoordinates();
            Coordinate[] csl2 = sl2.listCoordinates();
            // A zero spacing is replaced by the shortest non-zero distance between consecutive
            // vertices of either line; for segments of 3, 0 and 2 on one line and 5 on the other,
            // the spacing becomes 2.
            if(lineDistance == 0) {
                lineDistance = Double.MAX_VALUE;
                for (int i = 0; i < csl1.length - 1; i++) {
                    double d;
                    if ((d = CoordinateUtils.distance3D(csl1[i], csl1[i + 1])) != 0 && d < lineDistance) {
                        lineDistance = d;
                    }
                }
                for (int i = 0; i < csl2.length - 1; i++) {
                    double d;
                    if ((d = CoordinateUtils.distance3D(csl2[i], csl2[i + 1])) != 0 && d < lineDistance) {
                        lineDistance = d;
                    }
                }
            }
            // First pass walks line one, sampling every lineDistance along it and carrying the
            // leftover distance across vertices so the spacing stays even along the whole
            // polyline.
            List<Coordinate> clip1 = new ArrayList<>();
            double lastProjSegment = 0;
            // The loop ends early when the monitor reports stop or cancel; midpoints gathered so
            // far are kept.
            for(int i = 0; i < csl1.length-1 && !monitorStopOrCancel(); i++) {
                OLine3D segment = null;
                try {
                    // Segments that OLine3D cannot build are skipped, and the carried offset is
                    // left unchanged for the next one.
                    segment = OLine3D.fromCoordinates(csl1[i], csl1[i + 1]);
                } catch (Exception ignored) {
                }
                if (segment != null) {
                    // proj is the spacing expressed in the segment parameter, where 0 and 1 are
                    // its end vertices, and the first sample is pulled back by the carried
                    // leftover; a step of 0.4 starting at 0.4 samples 0.4 and 0.8, then 1.2 ends
                    // the loop.
                    double proj = LineUtils.convertToLineDistance(segment, lineDistance);
                    double projSegment = proj - LineUtils.convertToLineDistance(segment, lastProjSegment);
                    // Starts at the position just before the first sample, so the remainder below
                    // is still correct when the loop body never runs.
                    double projLine = projSegment - proj;

                    while (projSegment <= 1) {
                        projLine = projSegment;
                        OPoint3D lpoint3D = segment.getPoint(projSegment);
                        // Samples that get no partner on line two are dropped, so clip1 can hold
                        // fewer points than there were samples.
                        OPoint3D rpoint3D = nearestPointOnLine(lpoint3D, sl2);
                        if (rpoint3D != null) {
                            OLine3D clip = new OLine3D(lpoint3D, rpoint3D, true);
                            // The center point is the midpoint between the sample and its nearest
                            // partner on the other line.
                            clip1.add(clip.getPoint(.5).getCoordinate());
                        }
                        projSegment += proj;
                    }
                    // The part of this segment after the last sample, converted back to a
                    // distance, becomes the offset for the next segment. If no sample fell on this
                    // segment, projLine stays at the previous sample's position before this
                    // segment, so the whole segment length is added to the carried remainder.
                    lastProjSegment = LineUtils.convertFromLineDistance(segment, 1 - projLine);
                }
            }

            // Second pass mirrors the first with the lines swapped, so each line contributes
            // midpoints from its own sampling.
            List<Coordinate> clip2 = new ArrayList<>();
            lastProjSegment = 0;
            for(int i = 0; i < csl2.length-1 && !monitorStopOrCancel(); i++){
                OLine3D segment = null;
                try{
                    segment = OLine3D.fromCoordinates(csl2[i], csl2[i+1]);
                } catch ( Exception ignored){
                }
                if(segment != null) {
                    double proj = LineUtils.convertToLineDistance(segment, lineDistance);
                    double projSegment = proj - LineUtils.convertToLineDistance(segment, lastProjSegment);
                    double projLine = projSegment - proj;

                    while(projSegment <= 1){
                        projLine = projSegment;
                        OPoint3D rpoint3D = segment.getPoint(projSegment);
                        OPoint3D lpoint3D = nearestPointOnLine(rpoint3D, sl1);
                        if(lpoint3D != null){
                            OLine3D clip = new OLine3D(lpoint3D,rpoint3D,true);
                            clip2.add(clip.getPoint(.5).getCoordinate());
                        }
                        projSegment += proj;
                    }
                    lastProjSegment = LineUtils.convertFromLineDistance(segment, 1 - projLine);

                }
            }
            // A stop only ends the sampling loops and the partial result is still built, while a
            // cancel discards it.
            if (monitorCancel()){
                return null;
            }
            if (clip1.isEmpty() || clip2.isEmpty()){
                Message.print(logTag, "No center line points found.");
                return null;
            }
            List<Coordinate> pol;
            // The longer list becomes the output and the shorter one only marks where to trim it;
            // on equal sizes clip2 is the one kept.
            if (clip1.size() > clip2.size()){
                pol = clipCoordinates(clip1, clip2);
            } else {
                pol = clipCoordinates(clip2, clip1);
            }
            // Wraps the trimmed midpoints as a single-part path and converts the line back from
            // the local plane to srs.
            SPart part = SPart.fromCoordinates(pol.toArray(new Coordinate[pol.size()]), false);
            SPath path = SPath.fromPart(part);
            SpatialLine sl = new SpatialLine(path);
            return  (SpatialLine)sl.transformCRS(DETECTOR_CRS, srs);
        } else{
            Message.print(logTag, "Line coordinates is empty.");
            return null;
        }
    }
    /**
     * Returns the run of cs between its points nearest to the two ends of ref, so the output does
     * not reach past where the other list ends. Both lists must be non-empty.
     */
    private static List<Coordinate> clipCoordinates(List<Coordinate> cs, List<Coordinate> ref){
        Coordinate fc = cs.get(0);
        Coordinate fref = ref.get(0);
        Coordinate lref = ref.get(ref.size()-1);
        // Orients ref so fref is the end closer to the start of cs; for a reversed ref, the first
        // and last points swap roles.
        if(CoordinateUtils.distance2D(fc,fref) > CoordinateUtils.distance2D(fc,lref)){
            fref = ref.get(ref.size()-1);
            lref = ref.get(0);
        }
        int indexFirstCoord = 0;
        double d = Double.MAX_VALUE;
        // The strict comparison keeps the earliest index when several points are equally near.
        for(int i = 0; i < cs.size(); i++){
            double d1 = CoordinateUtils.distance2D(cs.get(i), fref);
            if(d1 < d){
                indexFirstCoord = i;
                d = d1;
            }
        }
        int indexLastCoord = 0;
        d = Double.MAX_VALUE;
        for(int i = 0; i < cs.size(); i++){
            double d1 = CoordinateUtils.distance2D(cs.get(i), lref);
            if(d1 < d){
                indexLastCoord = i;
                d = d1;
            }
        }

        List<Coordinate> clip = new ArrayList<>();
        // If the index nearest the end comes before the one nearest the start, the loop runs zero
        // times and an empty list is returned.
        for(int i = indexFirstCoord; i <= indexLastCoord; i++){
            clip.add(cs.get(i));
        }
        return clip;
    }
    /**
     * Finds the vertex of sl closest in 3D to the point, then projects onto the segment or
     * segments touching that vertex. The line needs at least two coordinates.
     */
    private static OPoint3D nearestPointOnLine(OPoint3D point3D, SpatialLine sl){
        Coordinate[] line = sl.listCoordinates();
        double d = Double.MAX_VALUE;
        int indexFirstCoord = -1;
        for(int i = 0; i < line.length; i++){
            double d1 = CoordinateUtils.distance3D(line[i], point3D.getCoordinate());
            if(d1 < d){
                d = d1;
                indexFirstCoord = i;
            }
        }
        // At an end vertex only one adjacent segment exists, and its projection point is returned
        // directly.
        if(indexFirstCoord == 0){
            OLine3D line3D = OLine3D.fromCoordinates(line[0], line[1]);
            return line3D.getProjectionPoint(point3D);
        } else if(indexFirstCoord == line.length-1){
            OLine3D line3D = OLine3D.fromCoordinates(line[line.length-2], line[line.length-1]);
            return line3D.getProjectionPoint(point3D);
        } else{
            // Project onto both segments adjacent to the nearest vertex and pick the better one
            OLine3D line3D_1 = OLine3D.fromCoordinates(line[indexFirstCoord-1], line[indexFirstCoord]);
            OLine3D line3D_2 = OLine3D.fromCoordinates(line[indexFirstCoord], line[indexFirstCoord+1]);
            double proj1 = line3D_1.getProjection(point3D);
            double proj2 = line3D_2.getProjection(point3D);
            // A projection inside 0..1 on exactly one segment wins; for proj1 1.3 and proj2 0.4,
            // the point at 0.4 on the second segment is returned. When both or neither fall
            // inside, the nearer of the two points is chosen.
            if((proj1 < 0 || proj1 > 1) && (proj2 >= 0 && proj2 <= 1)){
                return line3D_2.getPoint(proj2);
            } else if((proj2 < 0 || proj2 > 1) && (proj1 >= 0 && proj1 <= 1)){
                return line3D_1.getPoint(proj1);
            } else{
                OPoint3D rp1 = line3D_1.getPoint(proj1);
                OPoint3D rp2 = line3D_2.getPoint(proj2);
                if(rp1.getDistance(point3D) < rp2.getDistance(point3D)){
                    return rp1;
                } else{
                    return rp2;
                }
            }
        }
    }
    /**
     * Display texts come from the language settings, with the given English text as fallback.
     */
    @Override
    public String getName() {
        return Settings.getLanguage("feature_detection.center_line.name", "Center Line Creator");
    }

    @Override
    public String getFeatureName() {
        return Settings.getLanguage("feature_detection.center_line.name", "Center Line");
    }

    @Override
    public String getFeaturesName() {
        return Settings.getLanguage("feature_detection.center_line.names", "Center Lines");
    }

    @Override
    public String getFeatureType() {
        return FEATURE_TYPE;
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
        return null;
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        List<DetectionPropertyDefinition> props = new ArrayList<>();
        // Offers the current lineDistance, in metres, as the value of the spacing option under
        // LINE_DIST_KEY for the semi_automated method.
        props.add(new DetectionPropertyDefinition(DETECTION_METHOD, "algorithm", LINE_DIST_KEY, "7",lineDistance,"m", true));
        return props.toArray(new DetectionPropertyDefinition[props.size()]);
    }

    @Override
    public AttributeDefinition[] getAttributeDefinitionList(int i) {
        // No attributes are defined, whatever index is asked for.
        return new AttributeDefinition[0];
    }

    /**
     * Builds a 3D model definition whose single default attribute set stays empty, because
     * getAttributeDefinitionList supplies no entries.
     */
    private ModelDefinition createModelDefinition(){
        AttributeSetDefinition asd = new AttributeSetDefinition(
                AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,"Attributes");
        for(AttributeDefinition ad : getAttributeDefinitionList(5)){
            asd.add(ad);
        }
        return Model.create(ModelDefinition.create(1L,"Model", CoordinateModel.CM_3D,
                5, 1, new AttributeSetDefinition[]{asd})).getDefinition();
    }

    @Override
    public boolean canDetectFeatures(String s, String s1) {
        // Only the center line feature type combined with the semi_automated method is accepted.
        if(Strings.equals(s,FEATURE_TYPE) && Strings.equals(s1, DETECTION_METHOD))
            return true;
        return false;
    }

    /**
     * Expects o to be a SpatialLine[] of two lines in srs and returns at most one feature. The
     * data set list and the second options map are not read.
     */
    @Override
    public ArrayList<DetectedFeature> detectFeatures(String s, String s1, ArrayList<I_DataSet> arrayList, Object o, String srs, Map<String, Object> map, Map<String, Object> map1, ProgressMonitor progressMonitor) throws Exception {
        Message.print(logTag, "Starting creation of center line.");
        reset();
        setProgressMonitor(progressMonitor);

        //set Target Crs for result
        try {
            // A missing key throws inside toString and is ignored, leaving null; an empty value is
            // also treated as no target CRS.
            resultCrsName = map.get(RESULT_CRS_KEY).toString();
            if(resultCrsName.isEmpty())
                resultCrsName = null;
        } catch ( Exception ignored){
        }

        try {
            // A missing or unparsable spacing leaves the default 1 set by reset().
            lineDistance = Numbers.getDouble(map.get(LINE_DIST_KEY).toString());
        } catch (Exception ignored) {
        }

        SpatialLine sl = centerLineFromArray(o, srs);
        ArrayList<DetectedFeature> dfl = new ArrayList<>();
        // A failure in any earlier step yields an empty list rather than an exception.
        if(sl == null){
            return dfl;
        }

        String crsResult = srs;
        // Re-projects only when a target CRS was given; crsResult records which CRS the returned
        // geometry is in.
        if(resultCrsName != null && resultCrsName != srs){
            crsResult = resultCrsName;
            sl = (SpatialLine)sl.transformCRS(srs, crsResult);
        }

        AttributeSet[] attributeSets = new AttributeSet[0];
        // The single result object carries id 1 and no attribute sets.
        SpatialInformationObject queenSpatialLine = new SpatialInformationObject((long)1, sl, attributeSets);

        TreeMap<String, Object> userAttributes = new TreeMap<>();
        DetectedFeature detectedFeature = new DetectedFeature(createModelDefinition(),crsResult,queenSpatialLine,userAttributes,100);
        dfl.add(detectedFeature);

        // Marks the progress task finished only on the path where a line was produced.
        finishTaskMonitorFinal();
        return dfl;
    }

    /**
     * No intermediate results or attachments are produced; these methods return null.
     */
    @Override
    public String getIntermediateResults(ArrayList<DetectedFeature> arrayList, ArrayList<SpatialInformationObject> arrayList1, ArrayList<SpatialPoint> arrayList2, ArrayList<SpatialLine> arrayList3, ArrayList<SpatialArea> arrayList4) {
        return null;
    }

    @Override
    public boolean displayProgressbar() {
        return true;
    }

    @Override
    public ArrayList<AttachmentObject> getAttachments(File file) {
        return null;
    }

    @Override
    public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> arrayList) {
        return null;
    }

    /**
     * Object detection, selection files and ground clearing are not supported, and each reports
     * false.
     */
    @Override
    public boolean detectObjects(String s, String s1, ArrayList<I_DataSet> arrayList, Map<String, Object> map, Map<String, Object> map1, ProgressMonitor progressMonitor) throws Exception {
        return false;
    }

    @Override
    public boolean createSelectionFile(I_DataSet i_dataSet, File file, SpatialBox spatialBox, ViewDefinition viewDefinition, Map<String, Object> map, ProgressMonitor progressMonitor) throws Exception {
        return false;
    }

    @Override
    public boolean clearGround(File file, File file1, ViewDefinition viewDefinition, Map<String, Object> map, ProgressMonitor progressMonitor) throws Exception {
        return false;
    }

    /**
     * Manual test entry: loads lines from a fixed file and runs detectFeatures with empty option
     * maps so the defaults apply. It passes no progress monitor, writes the result under the same
     * folder and prints the elapsed seconds.
     */
    public static void main(String[] args) {
        try {
            int returncode = 0;
            Start.init(new Arguments(args));
            long t1 = System.currentTimeMillis();
            String drivingFolder = "D:\\DEV\\60 center line\\1.1\\";
            String inXbim = drivingFolder + "test0.ovf";
            String resourceSRS = DataSetCRS.getResourceCRS(inXbim);

            List<SpatialLine> slList = FileUtils.getLines("*****", inXbim);
            System.out.println(" **** number of lines received: " + slList.size());
            // The file must yield at least two lines; only the first two are used.
            SpatialLine sl1 = slList.get(0);
            SpatialLine sl2 = slList.get(1);

            Map<String, Object> maps = new HashMap<>();
            Map<String, Object> mape = new HashMap<>();
            CenterLineCreator cc = new CenterLineCreator();
            ArrayList<DetectedFeature> dfl = cc.detectFeatures(FEATURE_TYPE, DETECTION_METHOD, null, new SpatialLine[]{sl1,sl2}, resourceSRS, maps, mape, null);
            FileUtils.printFeatures(dfl, drivingFolder + "tes0\\result.ovf", resourceSRS, null);


            // Milliseconds are divided by 1000 to print seconds.
            System.out.println(" *** Execution time: " + ((double) (System.currentTimeMillis() - t1) / 1000d));
            Start.exit(returncode);

        } catch (Exception e) {
            e.printStackTrace();
            Start.exit(1);
        }}
}
