/*
 * Grows cable features through a point cloud from a seed coordinate, then optionally extends them
 * past gaps and searches for parallel cables. startDetection calls detectCable on the seed.
 * detectCable calls detectPPCable, which grows one span window by window along a Direction, then
 * refines the span and fits a curve to it; detectCable may then call extendCable to chain more
 * spans beyond each end. Accepted spans and cables are registered with the shared CableDetector,
 * whose params supply every threshold. currentCable is the span under construction; every
 * detectPPCable call overwrites it, including the nested calls made while extending.
 */
package com.torvibex.app.ext.feature_detection.cables;

import com.torvibex.app.ext.feature_detection.math_tools.Cluster;
import com.torvibex.app.ext.feature_detection.math_tools.Equation2D;
import com.torvibex.app.ext.feature_detection.math_tools.Equation3D;
import com.torvibex.app.ext.feature_detection.math_tools.PlaneUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Points2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.app.ext.feature_detection.math_tools.Rotations;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.LineFinder;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Most steps check cableDetector.monitorStopOrCancel() first and return null or leave their loop
 * when it is set, so results already added to the detector stay in place after a cancellation.
 */
public class Detector {

    /**
     * Shared source of point queries, the params thresholds, the stop flag and the intermediary,
     * final and detected cable lists that this class reads and fills.
     */
    private CableDetector cableDetector;
    /**
     * Set by each detectPPCable call, including nested calls from extendInDirection, so
     * getIntermediaryPoints reports whichever span was started last.
     */
    protected PPCable currentCable;

    public Detector(CableDetector cableDetector) {
        this.cableDetector = cableDetector;
    }

    /**
     * Detects the cable through startingPoint and registers it. When _detectParallelCables is set,
     * it then grows parallel cables breadth-first from anchor points found in a slice across the
     * first span. Each accepted parallel cable produces new anchors from the same slice, centred
     * on that cable's anchor. Anchors close to already detected cables are filtered out, so the
     * loop ends once a pass yields no fresh anchors or on cancellation.
     */
    protected void startDetection(Coord3dDouble startingPoint, Map<String, Object> parameters) throws Exception {
        if (cableDetector.monitorStopOrCancel()) {
            return;
        }
        //detection of the initial cable open fragment
        Cable cable1 = detectCable(startingPoint, null, true, parameters);
        // A null result means nothing usable was found at the seed, so no parallel search is
        // attempted.
        if(cable1 == null){
            //no cable has been detected in starting point
            return;
        }
        if(cableDetector.params._detectParallelCables){
            Message.print("DetectorCables", "Starting detection of parallel cables.");
            //detection of other parallel cables if any
            //First, find anchor starting points
            double lenghtRef = Utils.calculate2DLength(cable1.getFirstPPCable());
            // The slice is built once from the first span's ends and the seed, and is reused for
            // every later anchor lookup.
            Slice slice = new Slice(Points3D.convertToCoordinates(cable1.getFirstPPCable().getCableEnds()),
                    startingPoint, cableDetector.params._radiusSlice_parallel, cableDetector.params._widthSlice_parallel,cableDetector.params._dbscanNumPts);
            Coord3dDouble[] anchors = slice.getNewAnchors2(cableDetector,startingPoint);
            // filterAnchors drops anchors within 2 × _maxDistancePoints of any cable in
            // detectedCables.
            List<Coord3dDouble> newAnchors = filterAnchors(Arrays.asList(anchors));
            Message.print("DetectorCables", "Number of anchor points found: "+newAnchors.size());
            while(!newAnchors.isEmpty() && !cableDetector.monitorStopOrCancel()){
                List<Coord3dDouble> newAnchorsLoop = new ArrayList<Coord3dDouble>();
                for(Coord3dDouble c : newAnchors){
                    // Candidates are built with add=false, so they reach the detector's lists only
                    // after passing the shape and direction checks below. parameters is null, so
                    // an empty first window here never sets the selection-limit flag.
                    Cable cable = detectCable(c, lenghtRef, false, null);
                    if(cable != null && cable.isWellFormed() && cable.isDirectionOk(cable1,
                            cableDetector.params._angleMax_parallel)){
                        // Both the whole cable and each of its spans are registered, in that
                        // order.
                        cableDetector.addFinalCable(cable);
                        for(PPCable c2 : cable.ppcables){
                            cableDetector.addCableToIntermediary(c2);
                        }
                        // New anchors come from the same slice, centred on the anchor that
                        // produced this accepted cable.
                        List<Coord3dDouble> newAnchors2 = Arrays.asList(slice.getNewAnchors2(cableDetector,c));
                        newAnchors2 = filterAnchors(newAnchors2);
                        newAnchorsLoop.addAll(newAnchors2);
                    }
                }
                // The whole batch is filtered again before the next pass, so anchors that are now
                // near a cable in detectedCables are not tried twice.
                newAnchors = filterAnchors(newAnchorsLoop);
            }
        }
    }

    /**
     * returns the cable object detected starting by a particular initial point in it
     * @param initialPoint Point where is located an initial segment.
     * @return The cable object with segments along all the detected PPCables.
     */
    protected Cable detectCable(Coord3dDouble initialPoint, Double lenghtRef, boolean add, Map<String, Object> parameters) throws Exception {
        if (cableDetector.monitorStopOrCancel()) {
            return null;
        }
        // lenghtRef null skips the length test. add decides whether the span and the resulting
        // Cable are registered here or left to the caller. parameters is only passed on to
        // detectPPCable.
        PPCable cable = detectPPCable(initialPoint, parameters);
        if(cable != null && cable.isWellFormed()){
            //Add cable to intermediary list
            if(add)
                cableDetector.addCableToIntermediary(cable);
            double lenghtCable2D = 0.0;
            // Example: with lenghtRef 40, a span shorter than 20 or longer than 80 in 2D is
            // rejected. lenghtCable2D is only computed when the two tests before it pass.
            if(cableDetector.params._matchLength_parallel && lenghtRef != null &&
                    ((lenghtCable2D = Utils.calculate2DLength(cable)) < 0.5*lenghtRef
            || lenghtCable2D > 2.0*lenghtRef)){
                //cable is discarded, its length differs too much from the reference length
                Message.print("DetectorCables", "Parallel cable not added, lenght is different from first cable's length.");
                return null;
            } else {
                List<List<PPCable>> extensions = null;
                // extendCable returns null only on cancellation; otherwise it returns two lists,
                // which may be empty.
                if(cableDetector.params._extendBeyondPoles) {
                    Message.print("DetectorCables", "Extending cable after poles...");
                    extensions = extendCable(cable);
                }
                Cable cable3 = new Cable(cable);
                // The start extensions are inserted one by one at index 0, in the order they were
                // found moving away from the span. The end extensions are passed with a null
                // index.
                if(extensions != null && !extensions.isEmpty()){
                    // When the outer list is non-null it always holds exactly two entries, start
                    // then end, so get(1) is in range.
                    List<PPCable> start = extensions.get(0);
                    List<PPCable> end = extensions.get(1);
                    if(start != null && !start.isEmpty()){
                        for(PPCable c : start){
                            cable3.addPPCable(0, c);
                        }
                    }
                    if(end != null && !end.isEmpty()){
                        for(PPCable c : end){
                            cable3.addPPCable(null, c);
                        }
                    }
                    // Whether or not there are extensions, the cable is registered as final only
                    // when add is true.
                    if(add){
                        cableDetector.addFinalCable(cable3);
                    }
                    return cable3;
                }
                if(add)
                    cableDetector.addFinalCable(cable3);
                return cable3;
            }

        }
        return null;
    }

    /**
     * returns the PPCable detected starting by a particular initial point in it
     * @param initialPoint Point where is located an initial segment.
     * @return The PPCable detected, or null if no cable could be detected.
     */
    private PPCable detectPPCable(Coord3dDouble initialPoint, Map<String, Object> parameters) throws Exception {
        // A non-null point cloud selection, together with a non-null parameters map, decides
        // whether an empty first window is reported to the caller through the
        // limit_point_cloud_selection flag.
        String orbitx_selection = cableDetector.params._pointCloudSelection;
        if (cableDetector.monitorStopOrCancel()) {
            return null;
        }
        Message.print("DetectorCables", "Starting detection of cable feature with " + initialPoint.toString() + ".");


        //First, initialize clusters and seed points
        SpatialBounds bounds = SpatialBounds.fromCoordinate(initialPoint,
                0.5*cableDetector.params._segmentLenght,
                0.5*cableDetector.params._segmentLenght,
                0.5*cableDetector.params._segmentLenght);
        // The first window is built around the seed, with half of _segmentLenght given for each of
        // the three axes.
        List<CloudPoint> pointsInBounds = cableDetector.getPoints(bounds);
        if (pointsInBounds == null || pointsInBounds.size() == 0) {
            Message.print("DetectorCables", "No points found on the vicinity of starting point.");

            if(orbitx_selection != null && parameters != null){
                parameters.put("limit_point_cloud_selection", true);
            }
            return null;
        }
        // Clusters the window points using _dbscanNumPts and _dbscanDistPts. The clusters are then
        // taken in the order returned by getClustersBySize.
        DBSCAN dbscan = new DBSCAN();
        dbscan.cluster(pointsInBounds, cableDetector.params._dbscanNumPts, cableDetector.params._dbscanDistPts);
        Coord3dDouble point = initialPoint;
        // The first cluster, in that order, that holds a point exactly equal in 3D to the seed is
        // chosen; otherwise the fallback below picks the cluster nearest to the seed.
        List<Cluster> allclusters = dbscan.getClustersBySize(cableDetector);
        Cluster cluster = null;
        //We check if there's a cluster assigned to the initial point
        for(Cluster c : allclusters){
            boolean found = false;
            for(CloudPoint aPointsInBounds : c.getPoints()){
                if(aPointsInBounds.getCoordinate().isEqual3D(point)){
                    found = true;
                    break;
                }
            }
            if(found){
                //we add the points
                cluster = c;
                break;
            }
        }
        //else, we assign it to the closest cluster
        if(cluster == null){
            // dist starts at 0, but the cluster == null test makes the first cluster the initial
            // pick. After that only a strictly smaller distance replaces it, so on ties the
            // earlier cluster is kept.
            double dist = 0.0;
            for(Cluster c : allclusters){
                double d = Points3D.distance(point, c.getPoints());
                if(cluster == null || d<dist){
                    dist = d;
                    cluster = c;
                }
            }
        }
        List<CloudPoint> segPointsInBounds = null;
        if(cluster != null){
            segPointsInBounds = cluster.getPoints();
        }
        // Null only when DBSCAN produced no clusters at all.
        if(segPointsInBounds == null){
            //Start is no longer a feature, stop detection
            Message.print("DetectorCables", "No cable segment detected in the vicinity of starting point.");

            return null;
        }
        // Example: with _maxDistancePoints 0.1, a starting cluster wider than 0.3 is rejected as
        // too wide for a cable.
        if(PPCable.calculateCableWidth(segPointsInBounds) > 3.0 * cableDetector.params._maxDistancePoints){
            //Start is no longer a cable feature
            Message.print("DetectorCables", "First segment found is too large for a cable.");

            return null;
        }

        //start of the PPCable
        currentCable = new PPCable(cableDetector.getDetectorCRS());
        currentCable.addPoints(segPointsInBounds);
        CloudPoint[] ends = currentCable.getCableEnds();
        Direction direction = new Direction(ends[0].getCoordinate(), ends[1].getCoordinate());
        // once allows exactly one reversal. At the first end condition, growth restarts from the
        // initial cluster's ends in the opposite order (ends[1] toward ends[0]). The second end
        // condition leaves the loop.
        boolean once = true;
        while (direction != null && !cableDetector.monitorStopOrCancel()) {

            //detection of the next window, and make the points of this window be part of the cable
            Coord3dDouble[] markers = direction.getNextWindow(cableDetector.params._segmentLenght);
            // Each step looks one _segmentLenght ahead. findSegment picks, from the window's
            // points, the segment to add relative to the current destination.
            List<CloudPoint> newPoints = getPointsInWindow(markers);
            List<CloudPoint> segment = currentCable.findSegment(newPoints, direction.getDestination());
            // A window twice as long lets growth continue across a stretch where the shorter
            // window found no matching points.
            if (segment.size() == 0) {
                //we look in a larger window
                markers = direction.getNextWindow(2.0*cableDetector.params._segmentLenght);
                newPoints = getPointsInWindow(markers);
                segment = currentCable.findSegment(newPoints, direction.getDestination());
                if (segment.size() == 0) {
                    //It seems it has arrived to a point where the cable has ended
                    currentCable.markEnd(Points3D.convertToCloudPoints(Arrays.asList(direction.getDestination())));

                    Message.print("DetectorCables", "Identified end of cable with lack of points.");

                    if(once){
                        direction = new Direction(ends[1].getCoordinate(), ends[0].getCoordinate());
                        once = false;
                    } else {
                        break;
                    }
                    continue;
                }
            }
            // Example: with _segmentLenght 10, a segment shorter than 5 ends growth on this side,
            // but its points are still added to the span.
            if(cableDetector.params._cableEndsSmallSegment &&
                    Utils.getSegmentLength(segment) < 0.5 * cableDetector.params._segmentLenght){
                //it seems it has arrived to a point where the cable has ended,
                //since the detected segment is much smaller than the segments detected so far.
                Message.print("DetectorCables", "Identified end of cable: new segment too small.");
                currentCable.addPoints(segment);
                if(once){
                    direction = new Direction(ends[1].getCoordinate(), ends[0].getCoordinate());
                    once = false;
                } else {
                    break;
                }
                continue;
            }
            // checkNoise fails when too large a share of the segment lies off the line through its
            // ends. The segment is still added before turning around.
            if(cableDetector.params._cableEndsNoise && !checkNoise(segment)){
                //it seems it has arrived to a point where the cable has ended,
                // since there is too much noise in the detected points.
                Message.print("DetectorCables", "Identified end of cable with noise of points.");

                //Last tested segment is added anyway
                currentCable.addPoints(segment);
                if(once){
                    direction = new Direction(ends[1].getCoordinate(), ends[0].getCoordinate());
                    once = false;
                } else {
                    break;
                }
                continue;
            }

            // Fits a line to z against index over up to five logged destinations that skip the
            // newest two; index 0 is the most recent of those. When the slope is below -0.01, the
            // newest entry must also be lower than each of the three entries before it. Example:
            // with 10 entries, d is 2 and entries 7 down to 3 are fitted, then entry 9 is compared
            // with entries 8, 7 and 6. With 7 or fewer entries d becomes 0, and decreasing is
            // never set.
            if(cableDetector.params._cableEndsHeight){
                //if the segments present have decreasing masl
                Direction previous = direction;
                List<Coord3dDouble> log = direction.getLog();
                int max = 5;
                if(!(log.size() > max)){
                    max = log.size() -1;
                }
                Coord3dDouble[] logs = new Coord3dDouble[max];
                int d = 2;
                if((log.size() -1 - d) < logs.length){
                    d= 0;
                }
                for(int i =0; i<logs.length; i++){
                    logs[i] = log.get(log.size()-1-d-i);
                }
                Coordinate[] coords = new Coordinate[logs.length];
                for(int i = 0; i< coords.length; i++){
                    coords[i] = new Coord3dDouble(i,logs[i].getZ(),0.0);
                }
                Equation2D eq = new Equation2D(Arrays.asList(coords));
                boolean decreasing = false;
                if(eq.getM() < -0.01){
                    int n = 0;
                    for(int i=0; i<=d; i++){
                        if(log.get(log.size()-1).getZ() < log.get(log.size()-2-i).getZ()){
                            n++;
                        }
                    }
                    if(n > d && d!=0){
                        decreasing = true;
                    }
                }

                // Falling height ends this side: the segment is added, then trimCableEnd cuts the
                // span back from near the highest recent logged point.
                if(decreasing){
                    Message.print("DetectorCables", "Identified end of cable with height of points.");

                    //Last tested segment is added anyway
                    currentCable.addPoints(segment);
                    //Segments up to pole will be cut
                    trimCableEnd(currentCable, previous);

                    if(once){
                        direction = new Direction(ends[1].getCoordinate(), ends[0].getCoordinate());
                        once = false;
                    } else {
                        break;
                    }
                    continue;
                }


            }


            currentCable.addPoints(segment);
            //new destination must be determined by the intersection point of the
            //cable that has been found and the Direction
            if(segment.size() == 1){
                direction.addNewDestination(segment.get(0).getCoordinate());
            } else {
                //we get the two ends of the segment, projected


                Coord3dDouble[] coords = getProjectedEnds(segment);
                Coord3dDouble dest = direction.getDestination();

                if(Points2D.distance(dest, coords[0]) >
                        Points2D.distance(dest, coords[1])){
                    direction.addNewDestination(coords[0]);
                } else {
                    direction.addNewDestination(coords[1]);
                }

            }
            // A backward step is handled like the other end conditions: reverse once, stop the
            // second time.
            if(direction.wentBack()){
                //maybe we have reached one extreme already
                Message.print("DetectorCables", "Direction of detection went backwards.");

                if(once){
                    direction = new Direction(ends[1].getCoordinate(), ends[0].getCoordinate());
                    once = false;
                } else {
                    break;
                }
            }
        }

        //Post-processing of the cable is done
        refineCable(currentCable, cableDetector.params._maxDistancePoints,cableDetector.params._segmentLenght);
        //Creation of the Orbit line
        try {
            // refineCable is given _segmentLenght as its spacing. A span that cannot be turned
            // into a line at twice _spacing is dropped by returning null.
            currentCable.convertToLine(2.0*cableDetector.params._spacing);
        } catch (Exception ex) {
            //cable will it be discarded
            return null;
        }
        // The catenary fit, called with argument 5, is tried only when _fitCatenary is set.
        // fitLine2D runs when it is disabled or when it fails.
        boolean fitted = false;
        if(cableDetector.params._fitCatenary){
            fitted = currentCable.fitCatenary(5);
            if(fitted){
                Message.print("DetectorCables", "Catenary curve fitting succeeded.");

            } else {
                Message.print("DetectorCables", "Catenary curve fitting failed.");

            }
        }
        if(!fitted){
            Message.print("DetectorCables", "Polynomial curve fitting.");
            currentCable.fitLine2D(cableDetector.params._spacing, cableDetector);
        }
        return currentCable;
    }

    /**
     * Builds one Direction per end of the span, the second being the reverse of the first, and
     * extends in each. The start side runs first and may replace ppCable1's content through
     * updateTo before the end side is tried.
     */
    private List<List<PPCable>> extendCable(PPCable ppCable1) throws Exception {
        if (cableDetector.monitorStopOrCancel()) {
            return null;
        }
        //There are two windows, one at each end of the cable
        CloudPoint[] ends = ppCable1.getCableEnds();
        Direction directionStart = new Direction(ends[0].getCoordinate(), ends[1].getCoordinate());
        Direction directionEnd = new Direction(ends[1].getCoordinate(), ends[0].getCoordinate());
        List<PPCable> extensionsStart = extendInDirection(directionStart, ppCable1);
        List<PPCable> extensionsEnd = extendInDirection(directionEnd, ppCable1);
        List<List<PPCable>> ppcBuffer = new ArrayList<List<PPCable>>();
        ppcBuffer.add(extensionsStart);
        ppcBuffer.add(extensionsEnd);

        return ppcBuffer;
    }

    /**
     * Chains spans beyond one end of ppCable1. Each round finds candidate anchors near the last
     * accepted span and grows a span from each one. It keeps the candidate aligned with ppCable1
     * that is transversally closest to the last span, may swap it for a span grown from its lowest
     * point, and accepts it only if it fits the overlap, length, gap and transverse-distance
     * limits. Accepted spans are returned in the order found and are also added to the
     * intermediary list.
     */
    private List<PPCable> extendInDirection(Direction direction, PPCable ppCable1) throws Exception {
        if(ppCable1 == null){
            return null;
        }
        // The original span's 2D length is the fixed reference for _matchLength_extended in every
        // round.
        double lenght = Utils.getLength2D(ppCable1);
        List<PPCable> extensions = new ArrayList<PPCable>();
        PPCable ppCable = ppCable1;
        // Counts rounds; the overlap substitution below is allowed only when count is 1.
        int count = 0;
        while (!cableDetector.monitorStopOrCancel()) {
            //Detection of a new cable
            count++;
            Coord3dDouble[] window1 = direction.getNextWindow(cableDetector.params._segmentLenght);
            List<CloudPoint> newPoints = cableDetector.getPoints(SpatialBounds.fromCoordinateList(window1));
            // These points only test whether the window is empty; anchors come from
            // Utils.getCandidateAnchorPoints.
            if (newPoints.isEmpty()) {
                //no points in the window, stop detection
                break;
            }
            Coord3dDouble[] potentialAnchors = Utils.getCandidateAnchorPoints(cableDetector, ppCable, direction,
                    cableDetector.params._distanceSearchNextCable,
                    cableDetector.params._radiusSlice_extended,
                    cableDetector.params._widthSlice_extended);
            if(potentialAnchors == null || potentialAnchors.length == 0){
                //no points in the vicinity, extension ends
                Message.print("DetectorCables", "Number of anchor points found: 0");
                break;
            }
            Message.print("DetectorCables", "Number of anchor points found: " + potentialAnchors.length);
            PPCable[] tested_ppcables = new PPCable[potentialAnchors.length];
            PPCable ppCable2 = null;
            double bestDist = 0.0;
            // A candidate whose growth throws or returns null is skipped. Its slot in
            // tested_ppcables stays null.
            for(int a=0; a<tested_ppcables.length && !cableDetector.monitorStopOrCancel(); a++){
                try {
                    tested_ppcables[a] = detectPPCable(potentialAnchors[a], null);
                } catch(Exception ex){
                    continue;
                }
                if(tested_ppcables[a] == null){
                    continue;
                }

                //direction is compared with the original cable
                if(ppCable1.isDirectionOk(tested_ppcables[a], cableDetector.params._angleMax_extended)){
                    double tdist = Utils.getTransverseDistance(ppCable, tested_ppcables[a]);
                    if(ppCable2 == null || tdist < bestDist){
                        ppCable2 = tested_ppcables[a];
                        bestDist = tdist;
                    }
                }
            }
            if(ppCable2 == null){
                //all cables detected have a different direction
                break;
            }
            //We verify if the nearest cable that follows in that direction is not another lower cable overlapping
            PPCable ppCable3 = null;
            // Grows a span from the lowest point of the chosen candidate. Any exception leaves
            // ppCable3 null, and the chosen candidate is then kept.
            try {
                CloudPoint[] p = ppCable2.getLowestPoints(1);
                ppCable3 = detectPPCable(p[0].getCoordinate(), null);
            } catch(Exception ex){
            }
            // The lower span competes only if it does not overlap the last span. If the chosen
            // candidate overlaps, the lower span replaces it. Otherwise, with a limit of 1.5 × the
            // last length (for example, last 20 gives 30): a lower span of 25 replaces a candidate
            // of 35; both above 30 keeps the candidate; only the lower span above 30 also keeps
            // it; and when both are at most 30, a strictly longer lower span wins.
            if(ppCable3 != null && !Utils.cablesOverlap(ppCable, ppCable3,
                    cableDetector.params._overlapFactor_p)){
                //The cable is different and it does not overlap, we verify
                //which of them would be better as next cable
                if(Utils.cablesOverlap(ppCable, ppCable2,
                        cableDetector.params._overlapFactor_p)){
                    ppCable2 = ppCable3;
                } else {
                    double lenLast = Utils.getLength2D(ppCable);
                    double lenPCab2 = Utils.getLength2D(ppCable2);
                    double lenPCab3 = Utils.getLength2D(ppCable3);
                    if(lenPCab3 > lenLast * 1.5 || lenPCab2 > lenLast * 1.5){
                        if(lenPCab3 > lenLast * 1.5  && lenPCab2 > lenLast * 1.5){
                            //nothing
                        } else if(lenPCab2 > lenLast * 1.5 && lenPCab3 < lenLast * 1.5){
                            ppCable2 = ppCable3;
                        }
                    } else if(lenPCab3 > lenPCab2){
                        ppCable2 = ppCable3;
                    }

                }
            }

            //Found next cable
            //new destination must be determined by the intersection point of the
            //window and the next cable
            direction.addNewDestination(Utils.getFarthestEnd(ppCable, ppCable2));

            //New destination is added to the log
            if(direction.wentBack()){
                //maybe we have reached one extreme already
                if(Utils.getLength2D(ppCable2) > 1.5 * Utils.getLength2D(ppCable)){
                    // The message is logged only when the candidate is more than 1.5 times as long
                    // as the last span. The loop stops on any backward step.
                    Message.print("DetectorCables", "Cable detection after pole stopped because new cable detected is too large and it appears direction went back.");
                }

                break;
            }

            boolean overlap = Utils.cablesOverlap(ppCable, ppCable2,
                    cableDetector.params._overlapFactor_p);
            if(overlap){
                // Only in the first round, an overlapping candidate closer than half of
                // _maxTransDistanceNewCable replaces the span in the intermediary list, ppCable1
                // is updated to it, and the search restarts from it. Because count keeps rising,
                // this can happen at most once.
                if(count == 1 && Utils.getTransverseDistance(ppCable, ppCable2) < cableDetector.params._maxTransDistanceNewCable * 0.5){
                    //If no cables were added, the last one is substituided with the current
                    cableDetector.removeCableFromIntermediary(ppCable);
                    cableDetector.addCableToIntermediary(ppCable2);
                    ppCable = ppCable2;
                    ppCable1.updateTo(ppCable2);
                    continue;
                }
                //cable detected overlaps, extension ends
                break;
            } else {
                //We check significant difference in length with the original cable extended, it means cable is different,
                // or that a new detected cable is much shorter
                double len = Utils.getLength2D(ppCable2);
                // The gap between the two spans' ends must not exceed half of
                // _distanceSearchNextCable.
                double dist = Utils.distanceCableEnds(ppCable2, ppCable);

                // Example: with an original length of 40 and _matchLength_extended set, only
                // candidates from 20 to 80 in 2D length pass. The gap test applies regardless of
                // that flag.
                if((cableDetector.params._matchLength_extended &&
                        (len < 0.5 * lenght || len > 2 * lenght)) || dist > 0.5*cableDetector.params._distanceSearchNextCable){
                    //lenght is significantly different, extension ends
                    break;
                }
                double tdist = Utils.getTransverseDistance(ppCable, ppCable2);
                if(tdist > cableDetector.params._maxTransDistanceNewCable){
                    //cable detected is different, extension ends
                    break;
                }

                //Cables are smoothly connected for better visualisation
                Utils.smoothConnection(ppCable, ppCable2);

                // The accepted span becomes the reference for the next round's anchor search,
                // transverse distance and overlap tests.
                ppCable = ppCable2;
                extensions.add(ppCable2);
                cableDetector.addCableToIntermediary(ppCable2);
                continue;
            }
        }

        return extensions;
    }


    /**
     * Cuts the span back near the top of the last three logged destinations. It finds cable points
     * close to the highest of them, then rotates the points within 2 × _segmentLenght of the
     * highest such point by the log's angle to the y axis and slices them at fixed 0.1 steps. The
     * slice centre with the largest point spread marks the cut, unless it lies farther than
     * _maxDistancePoints in 2D from that high point; then the nearest slice centre is used. Points
     * past the cut toward the destination are removed.
     */
    private void trimCableEnd(PPCable cable, Direction direction) {
        double maxDistance = cableDetector.params._maxDistancePoints;
        double segmentLenght = cableDetector.params._segmentLenght;

        //The slope of the last points of the log is determined
        Coord3dDouble[] coords = direction.getEndLog(3);
        Equation2D eq = Equation2D.getFromCoord3dDouble(Arrays.asList(coords));
        double rotation = eq.getAngleToY();
        //point of highest masl
        Coord3dDouble highest = highestPoint(coords);
        //Points of the cable close to the highest point
        double tolSearch = 0.2;
        List<CloudPoint> above = Points3D.getClose(Points3D.convertToCloudPoints(highest), cable.getPoints(),
                tolSearch);
        // The search radius grows by 0.2 per try (0.2, 0.4, 0.6, …) until some point is found. The
        // loop also ends if the span has no points or on cancellation.
        while(above.size() == 0 && cable.getPoints().size() != 0 && !cableDetector.monitorStopOrCancel()){
            tolSearch+=0.2;
            above = Points3D.getClose(Points3D.convertToCloudPoints(highest),
                    cable.getPoints(),
                    tolSearch);
        }

        // Reached with no nearby points when the span is empty or the search was cancelled; the
        // span is then left untouched.
        if(above.size() == 0){
            return;
        }
        Coord3dDouble closeHighest = highestPoint(Points3D.convertToCoordinates(above).toArray(new Coord3dDouble[above.size()]));
        List<CloudPoint> above2 = Points3D.getClose(Points3D.convertToCloudPoints(closeHighest),
                cable.getPoints(),
                2*segmentLenght);
        above2 = Rotations.rotate(above2,rotation);
        List<List<CloudPoint>> slides = Points2D.getFixedSlicesY(above2, 0.1);
        double thickness = 0.0;
        CloudPoint f = null;
        // Slices are scanned from the last down to index 1, so the first slice never takes part.
        // Spread is the largest pairwise distance within a slice, and a slice with one point
        // counts as 0. On ties, the slice with the higher index is kept.
        for(int i=slides.size()-1; i>0; i--){
            double thickness2;
            if (slides.get(i).size() <= 1) {
                thickness2 = 0.0;
            } else {
                double maxThick = 0.0;
                for(CloudPoint c : slides.get(i)){
                    for(CloudPoint c2 : slides.get(i)){
                        if(c == c2){
                            continue;
                        }
                        double d = c.getDistance(c2);
                        if(d>maxThick){
                            maxThick = d;
                        }

                    }
                }
                thickness2 = maxThick;
            }
            if(thickness2 > thickness){
                thickness = thickness2;
                f = Points3D.getAverage(slides.get(i));
            }
        }
        CloudPoint coord = Rotations.rotateBack(f, rotation);
        // The distance is measured in 2D against the highest nearby cable point, not the highest
        // logged destination.
        if(CoordinateUtils.distance2D(coord.getCoordinate(), closeHighest) > maxDistance){
            //thickest point is too far from the highest point, the trimming is done
            //at the slice closest to the highest point
            CloudPoint closest = null;
            double distClosest = Double.MAX_VALUE;
            for(int i=0; i<slides.size(); i++){
                if(slides.get(i) == null || slides.get(i).isEmpty()){
                    continue;
                }
                CloudPoint c = Points3D.getAverage(slides.get(i));
                CloudPoint c2 = Rotations.rotateBack(c, rotation);
                double d = CoordinateUtils.distance2D(c2.getCoordinate(), closeHighest);
                if(d<distClosest){
                    distClosest = d;
                    closest = c2;
                }
            }
            coord = closest;
        }
        //cable is trimmed from that point
        cable.removePointsAfter(coord.getCoordinate(), direction.getDestination());
    }

    /**
     * Returns the coordinate with the largest z, the earliest one on ties, or null for an empty
     * array.
     */
    private static Coord3dDouble highestPoint(Coord3dDouble[] coordinates) {
        Coord3dDouble highest = null;
        for(Coord3dDouble c : coordinates){
            if(highest == null){
                highest = c;
                continue;
            }
            if(c.getZ() > highest.getZ()){
                highest = c;
            }
        }
        return highest;
    }


    /**
     * Fits a 3D line through all span points and cleans each end in turn. For each end it takes
     * points whose 2D position falls in a box of size spacing around the line's extreme
     * projection, and cuts their projection range into five equal slices. It averages each slice
     * whose spread, mapped onto plane top, is under 2 × maxDistance, fits a line through those
     * averages, and removes end points farther than maxDistance from it. Plane top is built at the
     * first end and reused for the second.
     */
    private static void refineCable(PPCable cable, double maxDistance, double spacing) {
        ArrayList<OPoint3D> points = new ArrayList<OPoint3D>();
        for(CloudPoint c : cable.points){
            points.add(OPoint3D.fromCoordinate(c.getCoordinate(), true));
        }
        OLine3D line = LineFinder.getLine(points);
        if(line == null){
            return;
        }

        // Minimum and maximum projections of the points onto the fitted line; these locate the two
        // ends.
        double[] limits = new double[2];
        limits[0] = Double.MAX_VALUE;
        limits[1] = -Double.MAX_VALUE;
        for(OPoint3D point : points){
            double proj = line.getProjection(point);
            if(proj < limits[0]){
                limits[0] = proj;
            }
            if(proj > limits[1]){
                limits[1] = proj;
            }
        }
        List<CloudPoint> selectedPoints = new ArrayList<CloudPoint>();
        SpatialBounds bounds = SpatialBounds.fromCoordinate(line.getPoint(limits[0]).getCoordinate(),
                spacing, spacing, 0.0);
        for(CloudPoint p : cable.points){
            if(bounds.contains2D(p.getCoordinate())){
                selectedPoints.add(p);
            }
        }
        OPlane3D top = OPlane3D.create(line.getPoint(limits[0]), line.getDirection());
        top = PlaneUtils.normalizePlane(top);

        double[] limits2 = new double[2];
        limits2[0] = Double.MAX_VALUE;
        limits2[1] = -Double.MAX_VALUE;
        for(CloudPoint p : selectedPoints){
            double proj = line.getProjection(OPoint3D.fromCoordinate(p.getCoordinate(), true));
            if(proj < limits2[0]){
                limits2[0] = proj;
            }
            if(proj > limits2[1]){
                limits2[1] = proj;
            }
        }

        // Example: projections from 0 to 2 give spacing2 0.4 and slices [0, 0.4], [0.4, 0.8] and
        // so on. Shared bounds mean a point exactly on a boundary lands in two slices. With no
        // selected points, or all of them at one projection, the loop does not run.
        double spacing2 = (limits2[1] - limits2[0]) / 5.0;
        ArrayList<OPoint3D> intermediateTop = new ArrayList<OPoint3D>();
        for(double coord = limits2[0]; coord < limits2[1]; coord += spacing2){
            List<OPoint3D> slide = new ArrayList<OPoint3D>();
            for(CloudPoint c : selectedPoints){
                OPoint3D p = OPoint3D.fromCoordinate(c.getCoordinate(), true);
                double proj = line.getProjection(p);

                if(proj >= coord && proj <= coord + spacing2){
                    slide.add(p);
                }
            }

            if(!slide.isEmpty()){
                List slide2 = new ArrayList();
                for(OPoint3D p : slide){
                    slide2.add(PlaneUtils.convertToPlanePoint(top, p));
                }
                double dist = Utils.getMaxDist2D(slide2);
                // A negative spread from Utils.getMaxDist2D is skipped, so that slice adds
                // nothing.
                if(dist < 0.0){
                    continue;
                }
                if(dist < maxDistance * 2.0){
                    //allowed range of surface horizontal error of location
                    intermediateTop.add(Utils.getAverage(slide));
                }
            }
        }

        OLine3D topLine = null;
        // Fewer usable averages, or a failed fit, leave topLine null, and then no points are
        // removed at this end.
        try {
            topLine = LineFinder.getLine(intermediateTop);
        } catch(Exception ex){
        }
        if(topLine != null){
            List<CloudPoint> removedPoints = new ArrayList<CloudPoint>();
            for(CloudPoint c : selectedPoints){
                OPoint3D p = OPoint3D.fromCoordinate(c.getCoordinate(), true);
                double distanceTo = topLine.getDistance(p);
                if(distanceTo > maxDistance){
                    removedPoints.add(c);
                }
            }
            if(!removedPoints.isEmpty()){
                cable.removePoints(removedPoints);
            }
        }



        // The same selection, slicing and removal is repeated at the other end. Points removed at
        // the first end are already gone from cable.points.
        selectedPoints = new ArrayList<CloudPoint>();
        bounds = SpatialBounds.fromCoordinate(line.getPoint(limits[1]).getCoordinate(), spacing, spacing, 0.0);
        for(CloudPoint p : cable.points){
            if(bounds.contains2D(p.getCoordinate())){
                selectedPoints.add(p);
            }
        }


        limits2 = new double[2];
        limits2[0] = Double.MAX_VALUE;
        limits2[1] = -Double.MAX_VALUE;
        for(CloudPoint p : selectedPoints){
            double proj = line.getProjection(OPoint3D.fromCoordinate(p.getCoordinate(), true));
            if(proj < limits2[0]){
                limits2[0] = proj;
            }
            if(proj > limits2[1]){
                limits2[1] = proj;
            }
        }

        spacing2 = (limits2[1] - limits2[0]) / 5.0;
        intermediateTop = new ArrayList<OPoint3D>();
        for(double coord = limits2[0]; coord < limits2[1]; coord += spacing2){
            List<OPoint3D> slide = new ArrayList<OPoint3D>();
            for(CloudPoint c : selectedPoints){
                OPoint3D p = OPoint3D.fromCoordinate(c.getCoordinate(), true);
                double proj = line.getProjection(p);

                if(proj >= coord && proj <= coord + spacing2){
                    slide.add(p);
                }
            }

            if(!slide.isEmpty()){
                List slide2 = new ArrayList();
                for(OPoint3D p : slide){
                    slide2.add(PlaneUtils.convertToPlanePoint(top, p));
                }
                double dist = Utils.getMaxDist2D(slide2);
                if(dist < 0.0){
                    continue;
                }
                if(dist < maxDistance * 2.0){
                    //allowed range of surface horizontal error of location
                    intermediateTop.add(Utils.getAverage(slide));
                }
            }
        }

        topLine = null;
        try {
            topLine = LineFinder.getLine(intermediateTop);
        } catch(Exception ex){
        }
        if(topLine != null){
            List<CloudPoint> removedPoints = new ArrayList<CloudPoint>();
            for(CloudPoint c : selectedPoints){
                OPoint3D p = OPoint3D.fromCoordinate(c.getCoordinate(), true);
                double distanceTo = topLine.getDistance(p);
                if(distanceTo > maxDistance){
                    removedPoints.add(c);
                }
            }
            if(!removedPoints.isEmpty()){
                cable.removePoints(removedPoints);
            }
        }

    }



    /**
     * Takes the two end coordinates from Points3D.getEndsLineCoordinates and moves each onto the
     * 3D line fitted to all segment points, changing those coordinate objects in place.
     */
    private static Coord3dDouble[] getProjectedEnds(List<CloudPoint> newPoints) {
        Coord3dDouble[] coords = Points3D.getEndsLineCoordinates(Points3D.convertToCoordinates(newPoints));
        Equation3D eq = new Equation3D(Points3D.convertToCoordinates(newPoints));
        for(Coord3dDouble c : coords){
            Coord3dDouble proj = eq.getClosestOnLine(c);
            c.setX(proj.getX());
            c.setY(proj.getY());
            c.setZ(proj.getZ());
        }
        return coords;
    }




    /**
     * The query box is the bounds spanning all window markers, as built by
     * SpatialBounds.fromCoordinateList.
     */
    private List<CloudPoint> getPointsInWindow(Coord3dDouble[] markers) throws Exception {
        SpatialBounds bounds = SpatialBounds.fromCoordinateList(markers);
        List<CloudPoint> pointsInBounds = cableDetector.getPoints(bounds);
        return pointsInBounds;
    }


    /**
     * Returns false when the share of points farther than _maxDistancePoints from the line through
     * the segment's two end points exceeds _maxPercentageNoise_p. Example: 3 of 20 points off the
     * line gives 0.15, which fails a limit of 0.1. A segment with no ends passes.
     */
    public boolean checkNoise(List<CloudPoint> newPoints) {
        CloudPoint[] ends = Points3D.getEndsLine(newPoints);
        if(ends == null){
            return true;
        }
        Equation3D eq = new Equation3D(ends[0].getCoordinate(), ends[1].getCoordinate());
        int count = 0;
        for(CloudPoint p : newPoints){
            double dist = eq.getDistanceTo(p.getCoordinate());
            if(dist > cableDetector.params._maxDistancePoints){
                count++;
            }
        }
        double percent = (1.0 * count) / (1.0 * newPoints.size());
        if(percent > cableDetector.params._maxPercentageNoise_p){
            return false;
        }
        return true;
    }


    /**
     * Null until the first span has been started.
     */
    protected List<SpatialPoint> getIntermediaryPoints() {
        if(currentCable == null){
            return null;
        }
        return currentCable.getIntermediaryPoints();
    }



    /**
     * Rotates both the points and the region corners by the same angle, keeps the points inside
     * the bounds spanning the rotated corners, then rotates the kept points back to their original
     * frame.
     */
    protected static List<CloudPoint> getPointsRotatedBounds(Coord2dDouble[] coords, List<CloudPoint> pointsInBounds, double rotation) {
        List<CloudPoint> pointsInZone = Rotations.rotate(pointsInBounds, rotation);
        coords = Rotations.rotateCoordinates2D(coords, rotation);
        SpatialBounds bounds = SpatialBounds.fromCoordinateList(coords);
        pointsInZone = Points3D.getCloudPointsInBounds(bounds,
                pointsInZone);
        pointsInZone = Rotations.rotateBack(pointsInZone, rotation);

        return pointsInZone;
    }

    /**
     * Returns the input list itself when no cable has been detected yet. Otherwise each anchor
     * within minDist of any detected cable is dropped; for example, with _maxDistancePoints 0.1,
     * anchors within 0.2 are removed.
     */
    private List<Coord3dDouble> filterAnchors(List<Coord3dDouble> newAnchors) {
        double minDist = 2.0 * cableDetector.params._maxDistancePoints;
        if(cableDetector.detectedCables.isEmpty()){
            return newAnchors;
        }
        List<Coord3dDouble> finalList = new ArrayList<Coord3dDouble>();
        for(Coord3dDouble c : newAnchors){
            OPoint3D c2 = OPoint3D.fromCoordinate(c, true);
            boolean add = true;
            for(Cable ca : cableDetector.detectedCables){
                boolean isClose = ca.isCloseTo(c2, minDist);
                if(isClose){
                    add = false;
                    break;
                }
            }
            if(add){
                finalList.add(c);
            }
        }


        return finalList;
    }

}
