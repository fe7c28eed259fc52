package com.torvibex.app.ext.feature_detection.pole_attachments;

import com.torvibex.app.ext.feature_detection.cables.Cable;
import com.torvibex.app.ext.feature_detection.cables.CableDetector;
import com.torvibex.app.ext.feature_detection.math_tools.Clustering;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectorManager;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Detector {
    private String logTag = AttachmentsDetector.logTag;
    protected AttachmentsDetector detector;

    private SpatialLine poleSpatialLine;
    private List<SpatialPoint> clusterPoints;

    protected CableDetector cableDetector;


    public Detector(AttachmentsDetector detector){
        this.detector = detector;
    }


    protected void detectAttachments(Coord3dDouble testPoleCoordinate, Map<String, Object> testPoleAttributes){
        boolean applyCableDetector = detector.params._applyCableDetector;
        boolean getAttachments = detector.params._getAttachments;
        String targetDirPath = detector.params._targetDirPath;
        String attachmentsPerPoleDirPath = detector.params._attachmentsPerPoleDirPath;

        cableDetector = null;
        if(applyCableDetector){
            try {
                cableDetector = (CableDetector) DetectorManager.findDetector(DetectorManager.FEATURETYPE_CABLE, "semi_automated");
            } catch (Exception e) {e.printStackTrace();}
        }
        else {
            // With cable detection off, TYPE_UNKNOWN attachments must be enabled, or
            // filterAttachmentsByType keeps nothing. If the lookup at the line above throws
            // instead, cableDetector stays null without this flag being set.
            detector.params._getOtherAttachments = true;
        }

        // Each call starts a new pole list, replacing the previous results.
        detector.receivedPoles = new ArrayList<>();

        //If we are testing for a single pole
        if(testPoleCoordinate != null) {
            detector.startNewTaskMonitor("Scan pole");
            Message.print(logTag, "Detect pole attachments of test pole.");
            PoleObject pole = new PoleObject(testPoleCoordinate, 1);
            //Get pole metadata
            pole.getPoleAttributes(detector, testPoleAttributes);

            //mark pole as detected
            pole.setDetected();
            //get the pole inclination -- post process step
            pole.getInclination(this);
            //add pole to list of detected
            detector.receivedPoles.add(pole);
            //detect the attachments of the pole if requested
            if(getAttachments){
                String targetDirPathRun = targetDirPath + "/" + attachmentsPerPoleDirPath;
                detectPoleAttachments(pole, cableDetector, 1.0);
            }
        }
    }


    /*
        Detect any attachment features associated to this pole.
     */
    private void detectPoleAttachments(PoleObject pole, CableDetector cableFinder, double iRingWidth){
        //parameters
        double ringWidth = detector.params._ringWidth;
        double searchRadius = detector.params._searchRadius;
        double groundMargin = detector.params._groundMargin;
        double topMargin = detector.params._topMargin;
        //sanity check
        if(!pole.isDetected()){ return; }

        //get relevant coordinates
        Coord3dDouble centerCoordinate = pole.getCenterCoordinate();
        Coord3dDouble bottomCoordinate = pole.getBottomCoordinate(detector.DETECTOR_CRS);
        Coord3dDouble topCoordinate = pole.getTopCoordinate(detector.DETECTOR_CRS);

        // Adjustment to top and bottom coordinate
        double bottomZ = centerCoordinate.getZ();
        double topZ = centerCoordinate.getZ();
        try { bottomZ = bottomCoordinate.getZ(); } catch (Exception e){}
        try { topZ = topCoordinate.getZ(); } catch (Exception e){}

        double groundLimit = bottomZ + groundMargin;
        double topLimit = topZ + topMargin;

        OLine3D poleLine = pole.getPoleLine();
        Coord3dDouble[] polePoints = new Coord3dDouble[]{
                poleLine.getPoint0().getCoordinate(), poleLine.getPoint1().getCoordinate()};
        SPart poleLineSPart = SPart.fromCoordinates(polePoints, false);
        SPath poleLineSPath = SPath.fromPart(poleLineSPart);
        this.poleSpatialLine = new SpatialLine(poleLineSPath);

        //retrieve all search coordinates + extra ringwidth for overlap
        List<Coord3dDouble> searchCoordinates = detector.getSearchCoordinates(centerCoordinate, searchRadius + ringWidth);
        if(searchCoordinates == null || searchCoordinates.isEmpty()){ return; }

        //filter for vertical coordinates on top and bottom -> remove ground and any points above pole top
        searchCoordinates = Utils.filterGround(searchCoordinates, groundLimit);
        searchCoordinates = Utils.filterTop(searchCoordinates, topLimit);

        //filter coordinates to only allow points close to the pole (within the searchRadius and ringwidth)
        List<Coord3dDouble> ringCoordinates = filterByRadius(searchCoordinates, centerCoordinate, searchRadius, ringWidth);
        detector.updateMonitorTo(0.1);
        if(detector.monitorStopOrCancel()){ return; }
        // This is null only if a filter returned null. An empty ring continues and produces zero
        // clusters.
        if(ringCoordinates == null) {
            Message.print(logTag, "No pointcloud coordinates found aroud the pole.");
            // Stores null attachments so the pole still receives a result when no point cloud data
            // surrounds it.
            pole.setAttachments(null, this);
            return;
        }

        //TARGET POLE ONLY INCLUDE CENTRAL RING + SEARCH + ABOVE POLE TOP AND OFFGROUND
        //NOTE: do not use the "bottom" of the pole as we have already filtered out ground coordinates and only want non-ground coords.
        List<Coord3dDouble> targetPoleCoordinates =
                Utils.filterGround(ringCoordinates, groundLimit + groundMargin);
        detector.updateMonitorTo(0.2);
        if(detector.monitorStopOrCancel()){ return; }

        //Perform clustering of the search coordinates.
        List<Coord3dDouble> clusteredCoords = clusterCoordinates(targetPoleCoordinates);
        Message.print(logTag, "Found " + clusteredCoords.size() + " candidate attachments.");
        if(detector.monitorStopOrCancel()){ return; }

        //granular filtering of cluster points
        //true if index i of clusteredCoords is a cable
        boolean[] isCableAttachment = new boolean[clusteredCoords.size()];
        Arrays.fill(isCableAttachment, false);

        // progressShare is the share of the progress bar each loop consumes. With a cable finder, two
        // loops of 0.3 move progress from 0.2 to 0.8. Without one, only the second loop runs and
        // takes 0.6. Progress is then set to 0.9 in either case.
        double progressShare = 0.3;
        if(cableFinder == null) { progressShare = 0.6; }
        List<Cable> cables = new ArrayList<>();
        if(cableFinder != null) {
            cableFinder.prepare(detector.pointCloud, detector.POINTCLOUD_CRS, detector.DETECTOR_CRS, detector.requestParameters, detector.getProgressMonitor());
            for(int i = 0; i < clusteredCoords.size(); i += 1) {
                if(detector.monitorStopOrCancel()) { break; }
                detector.updateMonitorBy(progressShare / (1.0 * clusteredCoords.size())); //todo: address variability

                Coord3dDouble attachmentCoord = clusteredCoords.get(i);
                Cable cable = cableFinder.detectCable(attachmentCoord);
                // Cables with a NaN length, or a 2D length shorter than searchRadius, are
                // rejected. Their clusters then go through the ordinary attachment path.
                if(cable != null && !Double.isNaN(cable.getLength2D()) &&
                        !(cable.getLength2D() < searchRadius) //cuts out stubs?
                ) {
                    cables.add(cable);
                    isCableAttachment[i] = true;
                }
            }
            //trim cables to their optimal distance from the pole.
            cables = trimCablesToPole(cables, centerCoordinate);
        }

        // Creating empty buckets
        List<Attachment> detectedAttachments = new ArrayList<>();

        // We loop over all the coordinates obtained from the clustering
        int numOfCables = 0;
        for(int i = 0; i < clusteredCoords.size(); i += 1){
            if(detector.monitorStopOrCancel()){ break; }
            //Update the user interface.
            detector.updateMonitorBy(progressShare / (1.0 * clusteredCoords.size() ));
            if(isCableAttachment[i]) {
                numOfCables += 1;

                // If it is cable, create an attachment for it and add to list
                Attachment newAttachment = new Attachment(cables.get(numOfCables - 1));
                // IDs count from 1 in list order. A cluster merged into an existing attachment
                // does not use up an ID.
                newAttachment.setFeatureID(detectedAttachments.size() + 1);
                detectedAttachments.add(newAttachment);
            } else {
                // If we have a normal attachment, we will first collect all related coordinates close by
                List<Coord3dDouble> attachmentCoordinates = collectConnectedCoordinates(clusteredCoords.get(i), searchCoordinates, pole); //todo: make sure this search radius is good
                boolean merged = mergeIntoExistingAttachment(attachmentCoordinates, detectedAttachments);
                if(!merged) {
                    Attachment newAttachment = new Attachment(attachmentCoordinates);
                    newAttachment.setFeatureID(detectedAttachments.size() + 1);
                    detectedAttachments.add(newAttachment);
                }
            }
        }

        // list of attachments near the pole
        List<Attachment> nearPoleAttachments = filterNearPoleAttachments(detectedAttachments, centerCoordinate);
        detector.updateMonitorTo(0.9);

        int numOfSupport = 0;
        for (Attachment attachment: nearPoleAttachments) {
            if(attachment.isType(Cable.getFeatureType())) {
                numOfSupport += 1;
            }
        }
        Message.print(logTag, "Number of attachments detected: " + nearPoleAttachments.size());
        Message.print(logTag, "Number of cable attachments detected: " + numOfSupport);

        // filtering attachments by type
        List<Attachment> targetPoleAttachments = filterAttachmentsByType(nearPoleAttachments);


        //setting vertical clearance for attachments
        setAttachmentClearances(targetPoleAttachments, centerCoordinate, groundLimit);
        if(detector.monitorCancel()) {return; }
        detector.updateMonitorTo(0.95);

        //send attachments to the pole and add to the detector list so it can be accessed/edited elsewhere.
        pole.setAttachments(targetPoleAttachments.toArray(new Attachment[targetPoleAttachments.size()]), this);
        detector.addAttachmentsDetected(targetPoleAttachments);
        if(targetPoleAttachments.isEmpty()) {
            return;
        }
    }


    /**
     * A null input returns null. Both radius bounds are inclusive.
     */
    private static List<Coord3dDouble> filterByRadius(List<Coord3dDouble> coordinates, Coord3dDouble centerCoordinate, double innerRadius, double borderSize){
        if(coordinates == null){ return null; }
        double outerRadius = innerRadius + borderSize;
        List<Coord3dDouble> keep = new ArrayList<>();
        for(Coord3dDouble coord : coordinates){
            double dist = CoordinateUtils.distance2D(coord, centerCoordinate);
            if(dist < innerRadius) { continue; }
            if(dist > outerRadius) { continue; }
            keep.add(coord);
        }
        return keep;
    }


    /**
     * Returns one center per cluster, in cluster order. Non-null centers are also appended to
     * clusterPoints, which is never cleared and so accumulates across calls on the same instance.
     */
    private List<Coord3dDouble> clusterCoordinates(List<Coord3dDouble> coordinates){
        //group into clusters
        List<List<Coord3dDouble>> coordClusters = Clustering.getClusters3D(
                coordinates, detector.params._proxDist, detector.params._numpts, null);
        List<Coord3dDouble> clusteredCoordinates = new ArrayList<>();
        // for each of the point cloud coordinates in the cluster, find the center coordinate
        // and add it alone in the clusteredCoordinate array
        for(List<Coord3dDouble> coordCluster : coordClusters){
            Coord3dDouble center = Utils.getCenter(coordCluster);
            clusteredCoordinates.add(center);
            if(center != null){
                if(clusterPoints == null) { clusterPoints = new ArrayList<>(); }
                clusterPoints.add(
                        new SpatialPoint(CoordinateModel.CM_3D, new Coord3dDouble[]{ center }));
            }
        }
        return clusteredCoordinates;
    }

    /**
     * An attachment is kept if it is TYPE_CABLE with cable output enabled, or TYPE_UNKNOWN with
     * other output enabled. Every other type is dropped.
     */
    private List<Attachment> filterAttachmentsByType(List<Attachment> attachments){
        /*
            Quick approach to removing false positive detections.
         */
        List<Attachment> keepAttachments = new ArrayList<>();
        for(Attachment att : attachments) {
            String attachmentType = att.getType();
            if(detector.params._getCableAttachments) {
                if(Strings.equals(attachmentType, AttachmentDefinitions.TYPE_CABLE)) {
                    keepAttachments.add(att);
                }
            }
            if(detector.params._getOtherAttachments) {
                if(Strings.equals(attachmentType, AttachmentDefinitions.TYPE_UNKNOWN)) {
                    keepAttachments.add(att);
                }
            }
        }
        return keepAttachments;
    }

    /**
     * Given a target coordinate, we retrieve all connected coordinates to it.
     * This uses a chaining approach to check for coordinates within an area.
     */
    private List<Coord3dDouble> collectConnectedCoordinates(Coord3dDouble coordinate, List<Coord3dDouble> searchedCoordinates, PoleObject pole) {
        /*
            CoordinateList set: complete collection of coordinates.
            Searched coordinateList set: list of coordinates already in another chain and don't need to be considered.
            targetCoordinateList left: coordinates not already added (e.g. based on both set sizes).

            Part 1: collect all coordinates in a chain based on a set margin distance
         */

        double margin2d = detector.params._proxDist;
        //coordinates not in the current vector and not associated with an attachment, possible to add.
        List<Coord3dDouble> targetCoordinateList = new ArrayList<>(searchedCoordinates);
        //The SP of the end coordinates.
        List<Coord3dDouble> connectedCoordinateList = new ArrayList<>();

        SpatialBounds connectedBounds = null;
        SpatialBounds targetAreaBounds =
                SpatialBounds.fromCoordinate(pole.getCenterCoordinate(), margin2d, margin2d, margin2d);

        // For an inclined pole, the pole area is centered on the seed's projection onto the pole
        // line instead of the pole center, with zero vertical margin.
        OLine3D poleInclination = pole.getPoleInclination();
        if(poleInclination != null){
            OPoint3D pole2dPoint =
                    poleInclination.getProjectionPoint(OPoint3D.fromCoordinate(coordinate, true));
            targetAreaBounds =
                    SpatialBounds.fromCoordinate(pole2dPoint.getCoordinate(), margin2d, margin2d, 0);
        }

        //initialize the current area bounds around the target coordinate.
        SpatialBounds currentBounds =
                SpatialBounds.fromCoordinate(coordinate, margin2d, margin2d, margin2d);
        //loop until all found
        boolean hasExtended = true;
        while(hasExtended){
            hasExtended = false;
            boolean inPoleArea = false;
            List<Coord3dDouble> currentContainedCoordinates = new ArrayList<>();

            //if first run
            if(connectedCoordinateList.isEmpty()){
                for(Coord3dDouble otherCoord : targetCoordinateList){
                    if(currentBounds.contains3D(otherCoord)){
                        currentContainedCoordinates.add(otherCoord);
                    }
                }
            }
            else {
                connectedBounds = PointsUtils.getBounds(connectedCoordinateList);
                connectedBounds.extendMargin(margin2d,true);
                boolean targetAreaOverlap = connectedBounds.hasOverlap2D(targetAreaBounds);
                inPoleArea = targetAreaOverlap;
                for (Coord3dDouble otherCoord : targetCoordinateList) {
                    //FORBID going outside of target vertical area and connecting where the pole is located.
                    if(targetAreaOverlap &&
                            targetAreaBounds.contains2D(otherCoord) &&
                            CoordinateUtils.distance2D(pole.getCenterCoordinate(), otherCoord) < margin2d){
                        continue;
                    }
                    //Check based on full 3D in case the discovered coordinate is much lower
                    if (connectedBounds.contains3D(otherCoord)) {
                        //test if within margin of selected connected coordinates
                        SpatialBounds otherCoordBounds =
                                SpatialBounds.fromCoordinate(otherCoord, margin2d, margin2d, margin2d);
                        for (Coord3dDouble selectedCoord : connectedCoordinateList) {
                            if (otherCoordBounds.contains3D(selectedCoord)) {
                                currentContainedCoordinates.add(otherCoord);
                                break;
                            }
                        }
                    }
                }
            }
            // matching point -> add to the chain, set that we expanded.
            if(!currentContainedCoordinates.isEmpty()) {

                //add to cc, remove from left
                targetCoordinateList.removeAll(currentContainedCoordinates);
                connectedCoordinateList.addAll(currentContainedCoordinates);

                hasExtended = true;
                // inPoleArea reflects the bounds from before this pass. After a pass that touched
                // the pole area, growth stops even if more points could be added.
                if(inPoleArea) { break; }
            }
        }

        return connectedCoordinateList;
    }

    /**
     * Trims each cable in place and sets its feature ID to its list index, counting from 0. The
     * list is returned without reordering or removal, which keeps the index pairing with
     * isCableAttachment valid.
     */
    private static List<Cable> trimCablesToPole(List<Cable> cables, Coord3dDouble centerCoordinate){
        for(int i = 0; i < cables.size(); i++){
            if(cables.get(i) == null) { continue; }
            cables.get(i).setFeatureID(i);
            cables.get(i).trimToPole(centerCoordinate);
        }
        return cables;
    }


    private static void setAttachmentClearances(
            List<Attachment> attachments, Coord3dDouble refCoordinate, double groundLimit){
        if(attachments == null || attachments.isEmpty()){ return; }
        for(Attachment attachment : attachments){
            attachment.setClearance(refCoordinate, groundLimit);
        }
        return;
    }

    /**
     * Merges into the first non-cable attachment whose bounds overlap and hold at least half of
     * the new coordinates. Only the coordinates outside its bounds are appended. If every
     * coordinate is already inside, it returns true and adds nothing.
     */
    private static boolean mergeIntoExistingAttachment(List<Coord3dDouble> coordinates, List<Attachment> attachments){
        if(attachments.isEmpty()) { return false; }
        SpatialBounds coordsBounds = PointsUtils.getBounds(coordinates);
        for(Attachment attachment : attachments){
            //cables are never merged with
            if(attachment.isType(AttachmentDefinitions.TYPE_CABLE)){
                continue;
            }
            SpatialBounds bounds = attachment.getBounds();
            if(!coordsBounds.hasOverlap3D(bounds)){
                continue;
            }
            //trim to external coordinates
            List<Coord3dDouble> outsideCoordinates = new ArrayList<>();
            for(Coord3dDouble coord : coordinates) {
                if (!bounds.contains3D(coord)) { outsideCoordinates.add(coord); }
            }
            // if all overlapping, simple merge.
            if(outsideCoordinates.isEmpty()) { return true; }

            //compare the ratio of intersecting coordinates to all coordinates
            double intersectRatio = 1.0 * (coordinates.size() - outsideCoordinates.size()) / (1.0 * coordinates.size());
            if(intersectRatio < 0.5) { continue; }
            //if enough overlap, merge them.
            attachment.addCoordinates(outsideCoordinates);
            return true;
        }
        return false;
    }


    /**
     * Cables are always kept. Other attachments are kept only when Utils.distance2D is under three
     * times proxDist; for example, proxDist 0.2 requires a distance under 0.6.
     */
    private List<Attachment> filterNearPoleAttachments(List<Attachment> attachments, Coord3dDouble centerCoordinate) {
        List<Attachment> nearPoleAttachments = new ArrayList<>();
        List<Coord3dDouble> tooFarCoordinates = new ArrayList<>();

        for(Attachment attachment : attachments) {
            if(attachment.isType(AttachmentDefinitions.TYPE_CABLE)){
                nearPoleAttachments.add(attachment);
                continue;
            }

            List<Coord3dDouble> coords = attachment.getCoordinates();

            double dist2d = Utils.distance2D(centerCoordinate, coords);

            if(dist2d < detector.params._proxDist * 3) {
                nearPoleAttachments.add(attachment);
                continue;
            }
            tooFarCoordinates.addAll(coords);
        }

        return nearPoleAttachments;
    }


    /**
     * Appends to the caller's lists without clearing them. Nothing is added for a field that has
     * not been set yet.
     */
    protected void getIntermediateResults(
            ArrayList<DetectedFeature> detectedFeatures,
            ArrayList<SpatialInformationObject> results,
            ArrayList<SpatialPoint> spatialPoints,
            ArrayList<SpatialLine> spatialLines,
            ArrayList<SpatialArea> spatialAreas) {

        if (poleSpatialLine != null) {
            spatialLines.add(poleSpatialLine);
        }
        if (clusterPoints != null) {
            spatialPoints.addAll(clusterPoints);
        }
    }

}
