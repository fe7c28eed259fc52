/*
 * Scans one rectangular cell of the point cloud for tree trunks and hands each one it finds to a
 * ground Detector. scan takes the cell's points and keeps only those inside the current zone when
 * that zone does not cover all four corners. It trims them to a height band above a ground level
 * and builds a histogram whose peaks are grouped with DBSCAN2D and merged. Each group is then
 * tested for width, for a Gaussian profile and against the ConditionsAutomated rules. With a test
 * coordinate, only groups within one histogram cell of it are examined, and the nearest group is
 * used if none qualifies.
 */
package com.torvibex.app.ext.feature_detection.trees;

import com.torvibex.app.ext.feature_detection.math_tools.ClusterNew;
import com.torvibex.app.ext.feature_detection.math_tools.DBSCAN2D;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a cell in the plot where the algorithm will be performed.
 */
public class Cell {
    /**
     * Only the x and y extent matters here; it selects the cell's points and answers contains.
     */
    private SpatialBounds bounds;

    public Cell(SpatialBounds bounds){
        this.bounds = bounds;
    }

    protected SpatialBounds getBounds2D(){
        return bounds;
    }

    /**
     * Containment ignores z, so a point at any height above or below the cell counts as inside.
     */
    protected boolean contains(Coordinate coord){
        return bounds.contains2D(coord);
    }

    /**
     * Nothing is returned: accepted trunks go to detectTreeCharacteristics and every rejection
     * reason is appended to messages. The scan ends early, with no trees passed on, when there are
     * no points, the height band is empty, there are too few points or a stop or cancel is
     * signalled inside the main cluster loop.
     */
    protected void scan(SpatialArea currentZone, Coord3dDouble traj_pos, Coord3dDouble testCoord, List<String> messages,
                        DetectorAutomated detector) {

        //Parameters from interface
        final double _trunkMaxDiam = detector.detector.params._trunkMaxDiam;
        final double _ground_scan_min = detector.detector.params._ground_scan_min;
        final double _ground_scan_max = detector.detector.params._ground_scan_max;
        final double _histogramCell = detector.detector.params._histogramCell;
        final int _grid_cell_pts_min = detector.detector.params._grid_cell_pts_min;
        final double _ground_from_trajectory = detector.detector.params._ground_from_trajectory;


        //Get pts in terms of object coordinates
        final List<Coord3dDouble> pts = detector.detector.getCoordinates2D(bounds);


        // The four corners of the cell are used to test whether the zone covers the whole cell.
        Coord2dDouble[] vertices = new Coord2dDouble[4];
        vertices[0] = new Coord2dDouble(bounds.getMinX(), bounds.getMinY());
        vertices[1] = new Coord2dDouble(bounds.getMinX(), bounds.getMaxY());
        vertices[2] = new Coord2dDouble(bounds.getMaxX(), bounds.getMinY());
        vertices[3] = new Coord2dDouble(bounds.getMaxX(), bounds.getMaxY());

        //Check if the scanned zone fully contains the cell
        boolean fullyIntersect = true;
        // With a null zone fullyIntersect stays true, so filterCoordinatesInArea is only ever
        // reached with a non-null zone.
        if (currentZone!=null){
            for (Coord2dDouble coord : vertices){
                // Each corner is wrapped as a single-point bounds, and one uncovered corner is
                // enough to switch to per-point filtering.
                if (!currentZone.hasOverlap(SpatialBounds.fromCoordinateList(new Coord2dDouble[]{coord})) ){
                    fullyIntersect = false;
                    break;
                }
            }
        }

        //If not and there is a zone, use pts inside zone
        final List<Coord3dDouble> ptsScanned = fullyIntersect ? pts : filterCoordinatesInArea(currentZone, pts);


        final SpatialBounds b;

        // Bounds that are invalid for the selected points abandon the cell. When valid, b also
        // supplies the lowest z used as ground when there is no trajectory position.
        if ((b=PointsUtils.getBounds(ptsScanned)).isInvalid()){
            TestingMessages.noCoordinatesFound(messages);
            return;
        }

        //perform filter on z dimension wrt trajectory_pos position
        final double groundLevel = traj_pos!=null ? traj_pos.getZ()+_ground_from_trajectory : b.getMinZ();
        final List<Coord3dDouble> ptsZFiltered = Utils.trimCoordinatesZ(ptsScanned,
                groundLevel+_ground_scan_min,
                groundLevel+_ground_scan_min+_ground_scan_max);

        if (ptsZFiltered.isEmpty()){
            TestingMessages.noCoordinatesFound(messages);
            return;
        }

        // One ConditionsAutomated is shared by every cluster below, so all its messages land in
        // the same list.
        final ConditionsAutomated conditions = new ConditionsAutomated(detector.detector, messages);
        if (!conditions.checkMinCellPoints(ptsZFiltered.size())) {
            return;
        }

        //Get histogram
        final Histo histo = new Histo(ptsZFiltered, _histogramCell, _grid_cell_pts_min);
        // Peaks are histogram grid indices, not ground coordinates; they are cast to int and
        // converted through histo.getX and getY further down.
        final List<Coord2dDouble> potentialCenters = histo.getPeaks();

        //Merge peaks
        DBSCAN2D dbscan2D = new DBSCAN2D(CoordinateModel.CM_2D);
        // Clustering runs on grid indices, so these distances are measured in histogram cells.
        dbscan2D.cluster(Utils.toCoordinates(potentialCenters), 1, 2);

        List<ClusterNew> clusters = dbscan2D.getClusters();

        clusters = Utils.mergeClusters(clusters, 2);//Clusters that are too close are merged to form a bigger one

        //to store detected trunks to add to the tree list
        List<List<Coord3dDouble>> trunksDetected = new ArrayList<>();


        //Flag to know if the testCoord found a cluster
        boolean closeToAClustFound = false;
        for (int i=0; i<clusters.size(); ++i) {

            // A stop here returns from scan, discarding trunks already accepted in earlier
            // iterations of this loop.
            if (detector.detector.monitorStopOrCancel())
                return;

            //For each cluster, convert pts to ground frame coordinates and find cluster diameter
            final List<Coord2dDouble> ptsCoordinatesClust = new ArrayList<>();
            for (Coordinate pt : clusters.get(i).getCoordinates()) {
                if (detector.detector.monitorStopOrCancel())
                    return;
                // Each grid index of the cluster becomes a ground-frame x,y through the histogram.
                ptsCoordinatesClust.add(new Coord2dDouble(
                        histo.getX((int) pt.getX(), (int) pt.getY()),
                        histo.getY((int) pt.getX(), (int) pt.getY()))
                );
            }


            //Verify if cluster close to test coord
            if (testCoord != null ){

                boolean anyClustFound = false;
                for (Coord2dDouble coord : ptsCoordinatesClust){
                    Coord2dDouble coordFromHistoPicked = coord;
                    double d = CoordinateUtils.distance2D(coordFromHistoPicked,testCoord);
                    // A cluster matches the test coordinate when any of its points lies within one
                    // histogram cell size of it. Setting closeToAClustFound prevents the
                    // nearest-cluster fallback below.
                    if (d < _histogramCell){
                        anyClustFound = true;
                        closeToAClustFound = true;
                        break;
                    }
                }

                //If the clust don't match with the test coord, try the next one
                if (!anyClustFound){
                    continue;
                }
            }



            //Find diam and check condition later

            ArrayList<Coord2dDouble> clList = new ArrayList<Coord2dDouble>(ptsCoordinatesClust) ;

            OLine2D latDiam = Utils.getDiam(clList,detector.detector);



            // When getDiam returns null, diam stays 0 and the width test below cannot reject the
            // cluster. With a line of 0.3 and a maximum radius of 0.4, diam is 0.8, which exceeds
            // a _trunkMaxDiam of 0.6 and skips the cluster.
            double diam = 0;

            if (latDiam!=null ) {
                double radius = Utils.getMaxRadius(latDiam,new ArrayList<>(ptsCoordinatesClust));
                diam = 2*radius;
            }
            //at least one peak exceed treeMaxdiam ==> skip cluster
            if ((latDiam!=null && latDiam.getLength() > _trunkMaxDiam) || (diam > _trunkMaxDiam)) {
                TestingMessages.histogramPeakTooLarge(messages);
                continue;
            }

            // The cluster's ground points select a 3D trunk from the height-filtered points; null
            // means no Gaussian peak was found.
            final List<Coord3dDouble> detectedTrunk = Utils.checkGaussian(ptsCoordinatesClust, ptsZFiltered, _trunkMaxDiam, detector.detector);
            if (detectedTrunk == null) {//Gaussian not found in cluster.
                TestingMessages.gaussianPeakNotFound(messages);
            } else {
                //Add created (x,y,z) coordinate to the list of create coordinates
                if (conditions.checkTrunkHeight(detectedTrunk)
                        && conditions.checkTrunkOffsetFromGround(detectedTrunk, groundLevel)
                        && conditions.checkTrunkNeighbourhood(detectedTrunk)) {
                    // The && chain stops at the first failed check. checkTrunkOffsetFromGround may
                    // append bridging points to detectedTrunk, so the neighbourhood check sees the
                    // extended trunk.
                    trunksDetected.add(detectedTrunk);
                }
            }
        }

        //If test coord but cluster not found, use the closest point
        if (testCoord!=null && !closeToAClustFound){
            // Runs when no cluster came within one histogram cell of the test coordinate,
            // including when there are no clusters at all.
            Message.print(TreeDetector.logTag,"Cluster not found for test coordinate. Getting closest cluster.");
            double d;
            ArrayList<Coord2dDouble> chosenList = null;
            double distMin = Double.MAX_VALUE;
            for (int i=0; i<clusters.size() ;++i){
                // Here a stop only breaks the loop, so the steps after it still run on whatever
                // was gathered.
                if (detector.detector.monitorStopOrCancel())
                    break;


                //For each cluster, convert pts to ground frame coordinates and find cluster diameter
                final List<Coord2dDouble> ptsCoordinatesClust = new ArrayList<>();
                for (Coordinate pt : clusters.get(i).getCoordinates()) {
                    if (detector.detector.monitorStopOrCancel())
                        break;
                    ptsCoordinatesClust.add(new Coord2dDouble(
                            histo.getX((int) pt.getX(), (int) pt.getY()),
                            histo.getY((int) pt.getX(), (int) pt.getY()))
                    );
                }

                // A cluster with no converted points keeps MAX_VALUE and can never be chosen,
                // because the comparison below is strict.
                double minTemp = Double.MAX_VALUE;
                for (Coord2dDouble pt : ptsCoordinatesClust){
                    if (detector.detector.monitorStopOrCancel())
                        break;
                    if ((d = CoordinateUtils.distance2D(pt, testCoord))<minTemp){
                        minTemp = d;
                    }
                }
                if (minTemp < distMin){
                    distMin = minTemp;
                    // The cast holds because ptsCoordinatesClust is always created as an
                    // ArrayList.
                    chosenList = (ArrayList)ptsCoordinatesClust;
                }
            }
            //found closest cluster
            if (chosenList!=null){

                OLine2D latDiam = Utils.getDiam(new ArrayList<>(chosenList),detector.detector);


                double diam = 0;
                if (latDiam!=null ) {
                    double radius = Utils.getMaxRadius(latDiam,new ArrayList<>(chosenList));
                    diam = 2*radius;
                }
                //at least one peak exceed treeMaxdiam ==> skip cluster
                if ((latDiam!=null && latDiam.getLength() > _trunkMaxDiam) || (diam > _trunkMaxDiam)) {
                    TestingMessages.histogramPeakTooLarge(messages);
                }
                else {

                    final List<Coord3dDouble> detectedTrunk = Utils.checkGaussian(chosenList, ptsZFiltered, _trunkMaxDiam, detector.detector);
                    if (detectedTrunk == null) {//Gaussian not found in cluster.
                        //SKIP THIS CLUSTER
                        TestingMessages.gaussianPeakNotFound(messages);
                    } else {
                        //Add created (x,y,z) coordinate to the list of create coordinates
                        //All conditions are evaluated here
                        boolean checkTrunkHeight = conditions.checkTrunkHeight(detectedTrunk);
                        // Unlike the main loop, all three checks run, so every failure is recorded
                        // in messages. The neighbourhood check still sees points added by the
                        // offset check.
                        boolean checkTrunkOffsetFromGround = conditions.checkTrunkOffsetFromGround(detectedTrunk, groundLevel);
                        boolean checkTrunkNeighbourhood = conditions.checkTrunkNeighbourhood(detectedTrunk);
                        if (checkTrunkHeight
                                && checkTrunkOffsetFromGround
                                && checkTrunkNeighbourhood) {
                            trunksDetected.add(detectedTrunk);
                        }
                    }
                }
            }
            else {
                // Reached when no cluster gave a finite distance, for example when clustering
                // produced no clusters.
                TestingMessages.noClusterFound(messages);
            }
        }



        //Add detected trees to result list
        Detector GroundDetector = new Detector(detector.detector);
        // One Detector wraps the TreeDetector for every trunk found in this cell.
        for (List<Coord3dDouble> filteredTrunk : trunksDetected) {

            if (detector.detector.monitorStopOrCancel())
                break;

            //Find the bottom point of the bounding box as trunk point
            final Coord3dDouble trunkCoord = Utils.getBottomPoint(filteredTrunk);
            // The bottom point is compared with the middle of trees already detected successfully;
            // trunks too close to one are skipped.
            if (!isNearDetectedTree(trunkCoord, detector.detector)) {
                // The ground level that drove the height band is passed on, so tree measurement
                // uses the same ground as the filtering.
                GroundDetector.detectTreeCharacteristics(trunkCoord, null, groundLevel, true, messages, null, false, null);
            }
        }
    }



    /**
     * Each point is turned into zero-size bounds and kept when the area overlaps it; the input
     * order is preserved.
     */
    private static List<Coord3dDouble> filterCoordinatesInArea(SpatialArea area,  List<Coord3dDouble> pts){
        final List<Coord3dDouble> res = new ArrayList<>();
        for (Coord3dDouble coord : pts){
            SpatialBounds b = SpatialBounds.fromCoordinate(coord, 0.0, 0.0, 0.0);
            if (area.hasOverlap(b)){
                res.add(coord);
            }
        }
        return res;
    }

    /**
     * Only successful detections count, and a null or empty list means nothing is near. With
     * _distBetweenTrunksMin 1.0 and a tree middle 0.7 away in x,y, the result is true; z is
     * ignored.
     */
    private static boolean isNearDetectedTree(Coord3dDouble cd, TreeDetector detector){
        final double distCandidatesMin = detector.params._distBetweenTrunksMin;
        List<Tree> currTrees = detector.detectedTrees ;
        if (currTrees==null || currTrees.isEmpty()){
            return false;
        }

        Tree currTree;
        for (Tree t : currTrees){
            currTree = t;
            if (currTree.successfulDetection()){

                if (CoordinateUtils.distance2D(cd, currTree.getMiddleCoordinate())<distCandidatesMin){
                    return true;
                }
            }

        }
        return false;
    }
}
