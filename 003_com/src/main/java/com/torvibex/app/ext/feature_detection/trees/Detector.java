/*
 * Detects single trees in a point cloud from seed coordinates and measures each tree's trunk,
 * crown and inclination. The batch entry point takes seeds from one test coordinate, from a
 * points-of-interest path, or from coordinate pointers converted into the detector CRS, and runs
 * the per-seed detection on each seed. For each seed, points come from a vertical cylinder around
 * the seed, and a circle fitted to a horizontal trunk slice creates the Tree. The crown extent and
 * diameter, then the trunk height and diameter, then the inclinations are measured in that order,
 * because each step reads values the previous one stored on the Tree. Results go back to the
 * owning TreeDetector as trees, failed trees or candidates, and the scanning loops poll its
 * monitor so that a stop or cancel ends the work early.
 */
package com.torvibex.app.ext.feature_detection.trees;

import com.torvibex.app.ext.feature_detection.detection.SeedPoint;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.LineFinder;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawUtil;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Keeps no state besides the TreeDetector it works for; parameters, point queries, the task
 * monitor and the result lists are all reached through that detector.
 */
public class Detector {

    /**
     * Owning detector: supplies params, point-cloud queries and monitor control, and receives
     * trees and candidates.
     */
    protected TreeDetector detector;

    public Detector(TreeDetector detector){
        this.detector = detector;
    }

    /**
     * Batch entry point. A non-null test coordinate takes priority: it runs one monitored,
     * non-candidate detection and returns before any seed processing. Each message is printed and
     * stored as a response parameter keyed by MESSAGETYPE plus "_" and its index.
     */
    protected void detectTreeCharacteristics() {
        String pointsOfInterestPath = detector.params._pointsOfInterestPath;
        SeedPointPointer[] seedPointPointers =
                detector.params._seedPointPointers;

        Coord3dDouble testCoord;
        if((testCoord = detector.getTestCoordinate())!=null){
            // Test mode is switched on before the detection call so that the call runs with those
            // settings.
            detector.params.setTestCase();
            List<String> testMessages = new ArrayList<String>();
            detectTreeCharacteristics(testCoord, null, null,
                    false, testMessages,null, true, null);

            for(int i = 0; i<testMessages.size(); i++){
                Message.print(TestingMessages.MODULE, testMessages.get(i));
                detector.addToResponseParameters(TestingMessages.MESSAGETYPE+"_"+i, testMessages.get(i));
            }

            // An empty message list only prints a note and the current number of detected trees.
            if(testMessages.isEmpty()) {
                Message.print(TreeDetector.MODULE, "No testing message to show.");
                Message.print(TreeDetector.MODULE, "Number of trees detected: "+ detector.detectedTrees.size()+".");
            }
            return;
        }

        List<SeedPoint> seedPoints = new ArrayList<SeedPoint>();
        // A points-of-interest path wins over pointer seeds; with neither set, the list stays
        // empty and the loop below does nothing.
        if (pointsOfInterestPath != null) {
            Message.print(TreeDetector.MODULE, "Getting seed points from "+pointsOfInterestPath);

            // Fills seedPoints as a side effect and returns a model, which is handed to the
            // detector separately.
            Model seedPointsModel = SeedPoint.getSeedPoints(pointsOfInterestPath, detector.DETECTOR_CRS, seedPoints);
            detector.addSeedPointsModel(seedPointsModel);
        } else if (seedPointPointers != null) {
            for (SeedPointPointer seedPointPointer : seedPointPointers) {
                Coord3dDouble coord = seedPointPointer.getCoordinate();
                String crsCode = seedPointPointer.getCoordinateCRS();

                // Each pointer carries its own CRS code, so its coordinate is converted into
                // DETECTOR_CRS, the same frame the cloud queries use.
                Coord3dDouble transCoord = CRSTransform.transformCoordinate(coord, crsCode, detector.DETECTOR_CRS);
                seedPoints.add(new SeedPoint(transCoord, seedPointPointer));

            }
        }

        Message.print(TreeDetector.MODULE, "Number of seed points received: "+ seedPoints.size());

        // Only batch runs disable filtering; the test path has already returned by this point.
        detector.params.disableFiltering();

        detector.startNewTaskMonitor("Scanning seed points");
        // Progress share per seed: with 4 seeds the step is 0.25, giving monitor values 0, 0.25,
        // 0.5 and 0.75, then 1 after the loop. With no seeds the division gives infinity, but the
        // loop never runs.
        double step = (double)1/ (1.0*seedPoints.size());

        // Each seed runs as a non-candidate, with no test messages, no per-tree monitor and its
        // index; a stop or cancel ends the batch before the next seed.
        for(int i = 0; i<seedPoints.size() && !detector.monitorStopOrCancel(); i++) {
            detector.updateMonitorTo(i * step);
            detectTreeCharacteristics(seedPoints.get(i).getCoordinate(), seedPoints.get(i), null,
                    false,null, i, false, null);
        }

        detector.updateMonitorTo(1);
    }

    /**
     * Detects and measures one tree at coord and returns true when all checks pass. On the early
     * no-points exit it records a TreeCandidate with the failure code when candidate is true, and
     * a failed Tree otherwise; when a point-cloud selection is configured and a response map
     * exists, a flag in that map replaces both. A non-null localMinimumZ is used as ground height
     * by measureTrunk instead of the lowest local point.
     */
    protected boolean detectTreeCharacteristics(Coord3dDouble coord, SeedPoint seedPoint, Double localMinimumZ, boolean candidate,
                                                List<String> testMessages, Integer treeIndex, boolean showMonitor, Map<String, Object> responseParameters){
        /** variable used to get the point cloud selection.*/
        String pointCloudSelection = detector.params._pointCloudSelection;

        if(showMonitor) {
            if (treeIndex == null)
                detector.startNewTaskMonitor("Scanning tree");
            else
                detector.startNewTaskMonitor("Scanning tree " + treeIndex);
        }
        Message.print(TreeDetector.MODULE, "Start detection of tree characteristics.");

        /** variable used to restrict the area where the tree will be detected.*/
        double max_tree_range = detector.params._searchRadius;

        // With a seed point, its own selection field decides the active subset of the cloud;
        // without one, as on the test path, the current selection stays as it is.
        if(seedPoint != null) {
            String pointCloudActivationField = seedPoint.getSelection();
            if (pointCloudActivationField != null) {
                detector.clipToSelection(pointCloudActivationField);
            } else {
                detector.clearSelection();
            }
        }

        // A box query around coord first; the loop below then keeps only points within
        // searchRadius in XY.
        SpatialBounds treeBounds = SpatialBounds.fromCoordinate(coord,
                max_tree_range, max_tree_range, max_tree_range);

        List<Coord3dDouble> treePoints = detector.getCoordinates2D(treeBounds);
        if(treePoints == null || treePoints.isEmpty()) {
            Message.print(TreeDetector.MODULE, "No coordinates found at the location.");
            TestingMessages.noCoordinatesFound(testMessages);

            // With a selection limit configured and a response map present, the caller is asked to
            // adjust the selection instead of a failure being recorded.
            if(pointCloudSelection != null && responseParameters != null){
                responseParameters.put("limit_point_cloud_selection", true);
            }
            else if(candidate)
                detector.addCandidate(new TreeCandidate(coord, TreeCandidate.TRUNK_NOT_FOUND, detector.DETECTOR_CRS));
            else
                detector.addTree(Tree.createFailedTree(coord, TreeCandidate.TRUNK_NOT_FOUND, seedPoint));

            return false;
        }

        List<Coord3dDouble> cloudPointsOfTree = new ArrayList<Coord3dDouble>();

        // filter the points within the required radius from the point of interest.
        for(Coord3dDouble p : treePoints){
            //measure the distance in the XY plane only.
            double distance = CoordinateUtils.distance2D(p, coord);
            // The radius check is inclusive: a point exactly searchRadius away in XY is kept.
            if(distance <= max_tree_range){
                cloudPointsOfTree.add(p);
            }
        }
        if(showMonitor)
            detector.updateMonitorTo(0.1);

        //Measure trunk.
        Tree tree = null;
        double scan_z_delta = detector.params._trunkSliceThickness;
        double trunk_prox_dist = detector.params._trunkProxDist;

        // Invalid bounds, meaning no point survived the XY filter, count as no trunk.
        SpatialBounds bounds = SpatialBounds.fromCoordinateList(
                cloudPointsOfTree.toArray(new Coord3dDouble[cloudPointsOfTree.size()]));
        if (bounds.isInvalid())
            tree = null;
        else {
            // Trunk slice: points in a slab of trunkSliceThickness centred at the seed Z,
            // clustered in 2D around the seed within trunkProxDist and fitted with a circle. The
            // circle's area and the seed height define the new Tree.
            List<Coord3dDouble> slicePoints = Utils.getSliceFromCenter(cloudPointsOfTree, coord.getZ(), scan_z_delta, detector);
            SpatialArea area = fitTrunkCircle(Utils.getCluster2D(slicePoints, coord, trunk_prox_dist, detector),
                    testMessages);
            if(area == null)
                tree = null;
            else {
                tree = new Tree(area, coord.getZ());
            }
        }

        // Unlike the no-points case, a missing trunk here is recorded as a failed Tree whatever
        // the candidate flag is.
        if (tree == null) {
            detector.addTree(Tree.createFailedTree(coord, TreeCandidate.TRUNK_NOT_FOUND, seedPoint));
            return false;
        } else {
            tree.setSeedPointInfo(seedPoint);
        }

        if(showMonitor)
            detector.updateMonitorTo(0.15);
        //Measure crown.
        boolean foundCrown = measureCrown(tree, coord, 0.85, showMonitor);

        // Trunk and inclination are measured only after a crown was found; inclination can mark
        // the tree failed, and that result is folded back into foundCrown.
        if (foundCrown) {
            //Measure trunk height and diameter.
            measureTrunk(tree, coord, localMinimumZ);
        }
        //Measure inclination.
        if (foundCrown) {
            measureInclination(tree);
            foundCrown = !tree.isFailed();
        }

        if (!foundCrown) {
            TestingMessages.errorGettingTreeCrown(testMessages);
            Message.print(TreeDetector.MODULE, "Error getting tree crown.");

            if(candidate)
                detector.addCandidate(new TreeCandidate(coord, TreeCandidate.CROWN_NOT_FOUND, detector.DETECTOR_CRS));
            else
                detector.addTree(Tree.createFailedTree(coord, TreeCandidate.CROWN_NOT_FOUND, seedPoint));

            return false;
        }
        else {

            //testing conditions
            ConditionsAutomated condition = new ConditionsAutomated(detector, testMessages);

            //from here  we will keep testing the conditions until we are sure that the detected tree is
            // meets all our conditions.

            //test the trunk height
            if(!condition.checkTrunkHeight(tree, candidate, coord, seedPoint))
                return false;

            //test the offset from the ground
            double max_delta_trunk_ground_range = detector.params._searchRadius;

            double trunk_z_min;

            // Ground level below the trunk is the lowest Z among points returned for a box at the
            // trunk bottom, with searchRadius in X and Y and 0 in Z. When nothing is found, the
            // bottom's own Z is used as ground.
            SpatialBounds trunk_bounds = PointsUtils.getBounds(detector.getCoordinates2D(
                    SpatialBounds.fromCoordinate(tree.getBottomCoordinate(),
                            max_delta_trunk_ground_range, max_delta_trunk_ground_range, 0)));

            trunk_z_min = trunk_bounds.isInvalid()?tree.getBottomCoordinate().getZ():trunk_bounds.getMinZ();

            if(!condition.checkTrunkOffsetFromGround(tree, trunk_z_min, candidate, coord, seedPoint))
                return false;

            //check agains the maximum tree height.
            if(!condition.checkTreeHeight(tree, candidate, coord, seedPoint))
                return false;

            //check trunk consistency
            if(!condition.checkTrunkConsistency(tree, candidate, coord, seedPoint))
                return false;

            //check crown diameter
            if(!condition.checkCrownDiameter(tree, candidate, coord, seedPoint))
                return false;


            //If this point is reached all conditions to consider the tree have been met.
            if(detector.monitorStopOrCancel())
                return true;



            // Conditions above run in a fixed order, and the first failing one returns false
            // without adding the tree. A stop or cancel just before this line returns true without
            // adding the tree or finishing the monitor. tree cannot be null here, so reaching this
            // line adds it.
            if(tree != null){
                TestingMessages.treeDetected(testMessages);
                detector.addTree(tree);
            }

            if(showMonitor)
                detector.finishTaskMonitor();
            return true;
        }
    }


    /**
     * Finds the tree's vertical extent and its crown diameter around the tree's representation
     * coordinate. Returns false for a null tree, no points, or a stop or cancel. When showMonitor
     * is set and portion is non-null, portion scales the monitor increments by 0.1, 0.2 and 0.5;
     * for example, 0.85 gives 0.085, 0.17 and 0.425.
     */
    private boolean measureCrown(Tree tree, Coord3dDouble coord, Double portion, boolean showMonitor) {
        if (tree == null)
            return false;

        //variable used to restrict the area where the tree will be detected.
        double max_tree_range = 2*detector.params._searchRadius;

        //parameters for crown detection.
        double max_crown_range = detector.params._crownMaxRadius;
        //variable to set the z height of the slice.
        double crown_z_delta = detector.params._crownSliceThickness;

        Coord3dDouble representation = tree.getRepresentation();

        //if the monitor was stopped, we return false.
        if(detector.monitorStopOrCancel())
            return false;
        // Search cylinder of twice searchRadius, wider than the one used for the trunk.
        List<Coord3dDouble> cloudPointsOfBoundingBox = getCoordinatesWithinRadius(representation, max_tree_range);

        SpatialBounds bboxPoints = PointsUtils.getBounds(cloudPointsOfBoundingBox);
        List<Coord3dDouble> selectedPoints = new ArrayList<Coord3dDouble>();
        if (!bboxPoints.isInvalid()) {
            // Grows the extent downward from the seed Z one crown slice at a time and stops at the
            // first empty slice or the cloud's minimum Z, so an empty slice cuts off points below.
            // Example: seed Z 10 with thickness 0.5 collects [9.5,10], then [9,9.5], and so on
            // until a slice is empty.
            for (double z = coord.getZ(); z > bboxPoints.getMinZ(); z -= crown_z_delta) {
                if(detector.monitorStopOrCancel())
                    break;
                List<Coord3dDouble> slice = Utils.getSliceFromMinMax(cloudPointsOfBoundingBox, z-crown_z_delta, z);
                if (!slice.isEmpty()) {
                    selectedPoints.addAll(slice);
                } else {
                    break;
                }
            }
            // The same walk upward, from the seed Z to the first empty slice or the cloud's
            // maximum Z.
            for (double z = coord.getZ(); z < bboxPoints.getMaxZ(); z += crown_z_delta) {
                if(detector.monitorStopOrCancel())
                    break;
                List<Coord3dDouble> slice = Utils.getSliceFromMinMax(cloudPointsOfBoundingBox, z, z+crown_z_delta);
                if (!slice.isEmpty()) {
                    selectedPoints.addAll(slice);
                } else {
                    break;
                }
            }
            // If both walks stopped at once, the whole cylinder is used so the extent is still
            // defined.
            if(selectedPoints.isEmpty())
                selectedPoints = cloudPointsOfBoundingBox;
        }

        // Still empty only when the cylinder bounds were invalid.
        if(selectedPoints.isEmpty())
            return false;
        if(detector.monitorStopOrCancel())
            return false;


        if(showMonitor && portion != null) {
            detector.updateMonitorBy(0.1*portion);
        }
        // The Z extent of the connected points becomes zMin, zMax and zRange; measureTrunk depends
        // on zMin.
        bboxPoints = PointsUtils.getBounds(selectedPoints);
        tree.setZMin(bboxPoints.getMinZ());
        tree.setZMax(bboxPoints.getMaxZ());
        tree.setZRange(bboxPoints.getSizeZ());

        if(detector.monitorStopOrCancel())
            return false;

        // Crown points lie within crownMaxRadius in XY and between the seed Z and the tree top,
        // both ends included.
        List<Coord3dDouble> restrictedCrownPointCloud = getCoordinatesWithinRadius(representation, max_crown_range);
        List<Coord3dDouble> crownCloudPoints = getPointsInHeightRange(restrictedCrownPointCloud, coord.getZ(),
                tree.getZMax(), detector);

        if(showMonitor && portion != null)
            detector.updateMonitorBy(0.2*portion);

        if(detector.monitorStopOrCancel())
            return false;


        Double portionCrownDiameter = null;
        if(showMonitor && portion != null) portionCrownDiameter = 0.5*portion;
        double[] diamVertHeight =
                estimateCrownDiameter(crownCloudPoints, representation, crown_z_delta, portionCrownDiameter);

        if(detector.monitorStopOrCancel())
            return false;

        // A null result from estimateCrownDiameter (invalid bounds or cancel) throws when indexed;
        // the empty catch then skips setting the crown diameter, and the method still returns
        // true.
        try {
            tree.setCrownDiameter(diamVertHeight[0], diamVertHeight[1], detector.params._crownDiameterCalculation);
        } catch (Exception e) {
        }
        return true;
    }



    /**
     * Width and height of the trunk.
     */
    private void measureTrunk(Tree tree, Coord3dDouble coord, Double localGroundHeight) {
        // Refines the trunk circle just above the tree's lowest point, then scans upward from the
        // ground to find where the trunk ends. Returns early on a null tree, an undeterminable
        // ground height, a missing zMin, or a cancel.
        if (tree == null)
            return;

        double trunk_scan_z_delta = detector.params._trunkSliceThickness;
        double trunk_prox_dist = detector.params._trunkProxDist;
        double trunk_min_z_delta = detector.params._offsetFromGround;

        double relative_trunk_range_max = detector.params._relTrunkMax;
        double relative_trunk_range_min = detector.params._relTrunkMin;

        double trunk_range = detector.params._searchRadius;

        // Below, these two parameters are only used through their mean, so which name holds which
        // value does not change the result.
        double ground_range_max = detector.params._ground_scan_min;
        double ground_range_min = detector.params._ground_scan_max;

        Coord3dDouble representation = tree.getTrunkCenter();

        // Cylinder of radius searchRadius around the trunk centre as read here; every slice below
        // is cut from it.
        List<Coord3dDouble> cloudPointsOfBoundingBox = getCoordinatesWithinRadius(representation, trunk_range);

        //check if bounds is invalid.
        if(localGroundHeight == null) {
            // Without a ground height from the caller, the lowest point in the cylinder is taken
            // as ground; no points means no trunk measurement.
            SpatialBounds bboxPoints = PointsUtils.getBounds(cloudPointsOfBoundingBox);
            if (!bboxPoints.isInvalid()) {
                localGroundHeight = bboxPoints.getMinZ();
            } else {
                return;
            }
        }

        if(detector.monitorStopOrCancel())
            return;


        if(tree.getZMin() == null)
            return;

        // Reference height is offsetFromGround above the tree's lowest Z. Example: zMin 102.0 with
        // offset 1.3 centres the slice at 103.3.
        double minZDelta = tree.getZMin() + trunk_min_z_delta;
        List<Coord3dDouble> initTrunkSlice = Utils.getSliceFromCenter(cloudPointsOfBoundingBox, minZDelta,
                trunk_scan_z_delta, detector);

        // Keeps points of that slice within trunkProxDist of the seed in XY; fewer than 3 points
        // trigger one retry with double the distance.
        List<Coord3dDouble> initTrunkCluster = Utils.getCluster2DNEW(initTrunkSlice, coord, trunk_prox_dist,
                detector.getProgressMonitor());

        if(initTrunkCluster.size() < 3)
            initTrunkCluster = Utils.getCluster2DNEW(initTrunkSlice, coord, 2*trunk_prox_dist,
                    detector.getProgressMonitor());

            // This check is outside the retry's if and runs in every case.
            if(detector.monitorStopOrCancel())
                return;


        // Fits the circle without test messages. On success, the circle centre at the reference
        // height and its diameter become the trunk representation; otherwise only the offset is
        // passed.
        SpatialArea area =  fitTrunkCircle(initTrunkCluster, null);

        if (area != null) {
            OPoint2D centerAreaPt = Utils.getCircleCenter(area);
            double diameter = Utils.getDiameterCircle(area);

            tree.setTrunkRepresentation(
                    new Coord3dDouble(centerAreaPt.getX(), centerAreaPt.getY(), minZDelta),
                    diameter);
        } else {
            tree.setTrunkRepresentation(trunk_min_z_delta);
        }

        if(detector.monitorStopOrCancel())
            return;

        Double refDiameterTrunk = null;

        List<Coord3dDouble> allTrunkCloudPoints = new ArrayList<Coord3dDouble>();

        // The upward scan starts at ground plus the mean of the two ground scan parameters and
        // steps by trunkSliceThickness. It has no loop condition, so it ends only through the
        // break or the returns inside.
        double newZ = localGroundHeight+0.5*(ground_range_max+ground_range_min);
        for (;; newZ += trunk_scan_z_delta) {

            if(detector.monitorStopOrCancel())
                return;

            List<Coord3dDouble> newSlicePoints = Utils.getSliceFromMinMax(cloudPointsOfBoundingBox, newZ,
                    newZ + trunk_scan_z_delta);
            // Clusters around the trunk centre read at the start of this method, not around the
            // refined circle centre.
            List<Coord3dDouble> newTrunkSlice =
                    Utils.getCluster2DNEW(newSlicePoints, representation, trunk_prox_dist, detector.getProgressMonitor());

            if (newTrunkSlice == null || newTrunkSlice.isEmpty()) {
                break;
            }

            allTrunkCloudPoints.addAll(newTrunkSlice);
            SpatialBounds bboxSlice = PointsUtils.getBounds(newTrunkSlice);

            // The XY bounding-box diagonal of the cluster stands in for the slice diameter; the
            // first non-empty slice sets the reference that later slices are compared with.
            double area_diameter = Utils.getDiagonal2D(bboxSlice);

            if(refDiameterTrunk == null){
                refDiameterTrunk = area_diameter;
            }
            // Invalid bounds end the scan, with this slice's bottom as the trunk height.
            if(bboxSlice.isInvalid()){
                tree.setTrunkHeight(newZ);
                return;
            }else if(area_diameter > relative_trunk_range_max * refDiameterTrunk ||
                    area_diameter < relative_trunk_range_min * refDiameterTrunk){

                // A diameter outside relTrunkMin to relTrunkMax times the reference ends the trunk
                // at this slice's top. Example: reference 0.40 with relMax 1.5 and relMin 0.5
                // means a diagonal above 0.60 or below 0.20 stops the scan.
                double localTrunkHeight = newZ + trunk_scan_z_delta;
                tree.setTrunkHeight(localTrunkHeight);
                if(area_diameter > relative_trunk_range_max * refDiameterTrunk)
                    Message.print(TreeDetector.MODULE, "Define trunk height at "+tree.getTrunkHeight()+" because diameter at that height is" +
                            " more than "+ relative_trunk_range_max +" the reference diameter at the user coordinate" +".\n " +
                            "Trunk diam at maximum height: "+area_diameter+"; trunk diameter at reference: "+
                            refDiameterTrunk+"." );
                else
                    Message.print(TreeDetector.MODULE, "Define trunk height at "+tree.getTrunkHeight()+" because diameter at that height is" +
                            " less than "+ relative_trunk_range_min +" the reference diameter at the user coordinate" +
                            ".\n " +
                            "Trunk diam at maximum height: "+area_diameter+"; trunk diameter at reference: "+
                            refDiameterTrunk+"." );
                return;
            }
        }

        // Reached after an empty cluster: the trunk height is the bottom of that first empty
        // slice.
        tree.setTrunkHeight(newZ);
    }

    /**
     * The inclination of the trunk is obtained by calculating the regression line using the
     * center point of each slice and then get the angle between the Z axis and the regression line.
     */
    private void measureInclination(Tree tree){
        // Returns with no change for a null tree or a missing bottom coordinate. Otherwise it sets
        // the trunk and tree inclinations, and marks the tree failed when fewer than two slice
        // centres are found.
        if(tree == null)
            return;

        double searchRadius = detector.params._searchRadius;
        double trunkSliceThickness = detector.params._trunkSliceThickness;
        double crownSliceThickness = detector.params._crownSliceThickness;

        Coord3dDouble representation = tree.getTrunkCenter();
        List<Coord3dDouble> cloudPointsOfBoundingBox = getCoordinatesWithinRadius(representation, searchRadius);

        if(tree.getBottomCoordinate() == null)
            return;

        //Get trunk points.
        double trunkMin = tree.getBottomCoordinate().getZ();
        // Trunk height and tree height are added to the bottom Z, so both are used as heights
        // above the bottom.
        double trunkMax = trunkMin + tree.getTrunkHeight();
        double treeMax = trunkMin + tree.getTreeHeight();

        // The trunk diameter serves as the starting search radius; a value of 0 is replaced by
        // searchRadius.
        double trunkRadius = tree.getTrunkDiameter();
        if(trunkRadius == 0.0)
            trunkRadius = searchRadius;

        List<Coord3dDouble> trunkPoints = new ArrayList<Coord3dDouble>();
        // Slices of trunkSliceThickness from the bottom Z up to and including a slice that starts
        // at trunkMax.
        for(double z = trunkMin; z<=trunkMax ; z+=trunkSliceThickness){
            if(detector.monitorStopOrCancel())
                break;
            List<Coord3dDouble> slicePoints = Utils.getSliceFromMinMax(cloudPointsOfBoundingBox, z,
                    z+trunkSliceThickness);
            //Filter point within range of trunk as we are only interested on trunks.
            List<Coord3dDouble> cluster = new ArrayList<Coord3dDouble>();

            // widen the search radius step by step until points are found
            for(int i = 1; cluster.isEmpty() && !slicePoints.isEmpty()
                    &&
                    !detector.monitorStopOrCancel(); i++){
                // The radius grows as 1, 2, 3 and so on times trunkRadius until the slice yields
                // points; an empty slice skips this loop and leaves cluster empty.
                cluster = Utils.filterDistanceToCenter(slicePoints, representation, i*trunkRadius);
            }


            // Only slice centres whose three components are all numbers, not NaN, are kept.
            Coord3dDouble avgSliceCoord = Utils.getCenterCoordinate(cluster);
            if(!Double.isNaN(avgSliceCoord.getX()) && !Double.isNaN(avgSliceCoord.getY()) &&
                    !Double.isNaN(avgSliceCoord.getZ()))
                trunkPoints.add(avgSliceCoord);
        }

        //Get crown points.
        List<Coord3dDouble> crownPoints = new ArrayList<Coord3dDouble>();
        // Crown slices step by trunkSliceThickness but span crownSliceThickness each, so they
        // overlap when the crown thickness is larger. Only points within 0.75 times the crown
        // diameter of the trunk centre are averaged.
        for(double z = trunkMax; z<=treeMax ; z+= trunkSliceThickness){
            if(detector.monitorStopOrCancel())
                break;
            List<Coord3dDouble> allSlice = Utils.getSliceFromMinMax(cloudPointsOfBoundingBox, z, z+crownSliceThickness);
            //Reduce slice to only points within crown region, as we are only interested in the tree.
            List<Coord3dDouble> crownSlice = Utils.filterDistanceToCenter(allSlice, representation, 0.75*tree.getCrownDiameter());
            Coord3dDouble avgCrownSliceCoord = Utils.getCenterCoordinate(crownSlice);
            if(!Double.isNaN(avgCrownSliceCoord.getX()) && !Double.isNaN(avgCrownSliceCoord.getY()) &&
                    !Double.isNaN(avgCrownSliceCoord.getZ()))
                crownPoints.add(avgCrownSliceCoord);
        }

        //Calculte inclination of the trunk.
        if(trunkPoints.size() < 2){
            // Fewer than two centres give no line, so the trunk inclination is cleared and the
            // tree marked failed; this also skips the tree inclination below.
            Message.print(TreeDetector.MODULE, "Could not get trunk inclination. Not enough points for regression line.");
            tree.setInclinationTrunk(null, 0);
            tree.setFailed();
        }
        else {
            OLine3D pathTrunk;

            //Get trunk inclination.

            OLine3D regressionLine = LineFinder.getLine(PointsUtils.toOPoints3D(trunkPoints));
            // Projecting the first and last slice centres onto the fitted line clips it to a
            // segment from the trunk bottom to the trunk top.
            OPoint3D bottom = regressionLine.getProjectionPoint(OPoint3D.fromCoordinate(trunkPoints.get(0), true));
            OPoint3D top = regressionLine.getProjectionPoint(OPoint3D.fromCoordinate(
                    trunkPoints.get(trunkPoints.size()-1), true));

            pathTrunk = new OLine3D(bottom, top, true);

            // A vertical unit segment from the segment start is the reference, so the angle is the
            // tilt from vertical, for example 0 for an upright trunk. A null angle becomes 0;
            // otherwise the angle is converted to degrees.
            OPoint3D p1 = pathTrunk.getPoint0();
            OPoint3D p2 = new OPoint3D(p1.getX(), p1.getY(), p1.getZ() + 1, true);

            OLine3D third = new OLine3D(p1, p2, true);

            Double angle = pathTrunk.getAngle(third);
            if(angle == null)angle = 0.0;
            else
                angle = Math.toDegrees(angle);

            tree.setInclinationTrunk(pathTrunk, angle);
        }

        //Get inclination of the tree.
        if(crownPoints.size() < 2){
            // Too few crown centres mark the tree failed and return with the tree inclination
            // cleared.
            Message.print(TreeDetector.MODULE, "Could not get tree inclination. Not enough points for regression line.");
            tree.setInclinationTree(null, 0);
            tree.setFailed();
            return;
        }

        // Runs only if the trunk fit did not fail. Fits one line through the trunk and crown
        // centres together and clips it to the tree's bottom and top coordinates.
        if(!tree.isFailed()) {

            List<Coord3dDouble> treePoints = new ArrayList<Coord3dDouble>();
            treePoints.addAll(trunkPoints);
            treePoints.addAll(crownPoints);
            OLine3D pathTree;


            OLine3D regressionLine = LineFinder.getLine(PointsUtils.toOPoints3D(treePoints));
            OPoint3D bottom = regressionLine.getProjectionPoint(OPoint3D.fromCoordinate(tree.getBottomCoordinate(), true));
            OPoint3D top = regressionLine.getProjectionPoint(OPoint3D.fromCoordinate(tree.getTopCoordinate(), true));

            pathTree = new OLine3D(bottom, top, true);


            OPoint3D p1 = pathTree.getPoint0();
            OPoint3D p2 = new OPoint3D(p1.getX(), p1.getY(), p1.getZ() + 1, true);
            OLine3D third = new OLine3D(p1, p2, true);

            // Uses the same vertical reference and degree conversion as the trunk.
            Double angle = pathTree.getAngle(third);
            if(angle == null){
                angle = 0.0;
                tree.setInclinationTree(pathTree, angle);
            }
            else {
                angle = Math.toDegrees(angle);
                tree.setInclinationTree(pathTree, angle);
            }
        }
    }

    /**
     * Fits a trunk circle to a 2D cluster. Returns null when there are no points or their bounds
     * are invalid, and adds a testing message in both cases.
     */
    private SpatialArea fitTrunkCircle(List<Coord3dDouble> coords, List<String> testMessages){
        if (coords == null || coords.isEmpty()) {

            TestingMessages.circleNoPoints(testMessages);
            return null;
        }

//		Calculate the possible circle diameters, with around 8 surrounding points.
        SpatialArea circle = null;
        double trunk_prox_dist = detector.params._trunkProxDist;

        // Reference points are picked around the cluster average using trunkProxDist; entries can
        // be null and are skipped below.
        OPoint2D avg = Utils.getAverage2D(coords);
        OPoint2D[] possible_points = Utils.getRef8Coords2D(coords, avg, trunk_prox_dist);

        int intersections = 0;
        SpatialArea maxIntersectedCircle = null;
        // i runs from 0 to half the number of reference points, inclusive; with 8 points that is 0
        // to 4. Each i fits up to three circles through points i, i+2 and one of i+4, i+5 or i+6,
        // wrapped by one subtraction. Example: i=3 with 8 points uses 3,5,7, then 3,5,0, then
        // 3,5,1.
        for (int i = 0; i <= 0.5*possible_points.length; i++) {
            if(detector.monitorStopOrCancel()){
                break;
            }
            int j = i+2;
            int k = i+4;
            if (j >= possible_points.length)
                j -= possible_points.length;
            if (k >= possible_points.length)
                k -= possible_points.length;

            OPoint2D p1 = possible_points[i];
            OPoint2D p2 = possible_points[j];
            OPoint2D p3 = possible_points[k];

            // p1 and p2 are part of every circle for this i, so a missing one skips all three.
            if(p1 == null || p2 == null)
                continue;

            if(p3 != null) {

                OPoint3D centerCircle = DrawUtil.getCircleCenterXYZ(
                        p1.to3D(0), p2.to3D(0), p3.to3D(0));

                circle = DrawUtil.createCircleArea(centerCircle, p1.to3D(0), p2.to3D(0));

                // A circle counts only if its X extent exceeds trunkProxDist. It wins when it
                // holds more cluster points, within a trunkProxDist tolerance, than the best so
                // far; ties keep the earlier circle.
                if(circle != null && circle.getBounds().getSizeX() > 1*trunk_prox_dist) {
                    int inCircle = Utils.countAreaCoords(circle, coords, trunk_prox_dist);
                    if (maxIntersectedCircle == null || inCircle > intersections) {
                        maxIntersectedCircle = circle;
                        intersections = inCircle;
                    }
                }
            }

            int l = i+5;

            if (l >= possible_points.length)
                l -= possible_points.length;
            p3 = possible_points[l];

            if(p3 != null) {

                OPoint3D centerCircle = DrawUtil.getCircleCenterXYZ(
                        p1.to3D(0), p2.to3D(0), p3.to3D(0));

                circle = DrawUtil.createCircleArea(centerCircle, p1.to3D(0), p2.to3D(0));

                if(circle != null && circle.getBounds().getSizeX() > 1*trunk_prox_dist) {
                    int inCircle = Utils.countAreaCoords(circle, coords, trunk_prox_dist);
                    if (maxIntersectedCircle == null || inCircle > intersections) {
                        maxIntersectedCircle = circle;
                        intersections = inCircle;
                    }
                }
            }

            l = i+6;

            if (l >= possible_points.length)
                l -= possible_points.length;
            p3 = possible_points[l];

            if(p3 != null) {
                OPoint3D centerCircle = DrawUtil.getCircleCenterXYZ(
                        p1.to3D(0), p2.to3D(0), p3.to3D(0));



                circle = DrawUtil.createCircleArea(centerCircle, p1.to3D(0), p2.to3D(0));


                // The third combination requires a wider circle, over three times trunkProxDist.
                if(circle != null && circle.getBounds().getSizeX() > 3*trunk_prox_dist) {
                    int inCircle = Utils.countAreaCoords(circle, coords, trunk_prox_dist);
                    if (maxIntersectedCircle == null || inCircle > intersections) {
                        maxIntersectedCircle = circle;
                        intersections = inCircle;
                    }
                }
            }
        }
        circle = maxIntersectedCircle;

        // A best circle narrower than 80% of the widest spread of reference points is replaced by
        // a horizontal circle at their centre, built with half of that 80%. Example: spread 0.50
        // and fitted diameter 0.30 < 0.40, so the circle is rebuilt with 0.20.
        if(circle != null){
            double diameter = Utils.getDiameterCircle(circle);
            double maxDist2Pts = Utils.getMaxDist2Pts(possible_points);
            //compare to the max of the diameter of the circle against 80% of the max distance from the possible pts
            if(diameter < 0.8*maxDist2Pts){
                Message.print(TreeDetector.MODULE, "Could not fit circle to points, return a circle with a diameter which is 80% of the maximum distance between the points of the trunk. New diameter: "+0.5*maxDist2Pts+".");
                OPoint3D pt3d = Utils.getCenterPoint(possible_points);
                circle = DrawUtil.createCircleAreaHorizontal(pt3d, 0.5*(0.8*maxDist2Pts), 0);
            }
        }
        else {

            // With no acceptable circle, a horizontal circle at the centre of the cluster bounds
            // is built with half the widest reference-point spread.
            SpatialBounds bounds = PointsUtils.getBounds(coords);
            if(bounds.isInvalid()){
                TestingMessages.circleNotEnoughPoints(testMessages);
                return null;
            }
            else{
                Message.print(TreeDetector.MODULE, "Return default circle for trunk diameter.");
                double diameter = 0.5*Utils.getMaxDist2Pts(possible_points);
                OPoint3D pt3d = bounds.getCenterPoint3D();
                circle =  DrawUtil.createCircleAreaHorizontal(pt3d, diameter, 0);
            }
        }
        return circle;
    }

    /**
     * Box query around coord, keeping only points within maxTreeRange of it in XY, boundary
     * included.
     */
    private List<Coord3dDouble> getCoordinatesWithinRadius(Coord3dDouble coord, double maxTreeRange) {
        SpatialBounds treeBounds = SpatialBounds.fromCoordinate(coord,
                maxTreeRange, maxTreeRange, maxTreeRange);

        List<Coord3dDouble> cloudPoints = detector.getCoordinates2D(treeBounds);
        List<Coord3dDouble> cloudPointsOfBoundingBox = new ArrayList<Coord3dDouble>();
        //filter the points within the required radius from the point of interest.
        for(Coord3dDouble p : cloudPoints){
            //measure the distance in the XY plane only.
            double distance = CoordinateUtils.distance2D(p, coord);
            if(distance <= maxTreeRange){
                cloudPointsOfBoundingBox.add(p);
            }
        }
        return cloudPointsOfBoundingBox;
    }

    /**
     * Keeps points with zMin <= Z <= zMax in input order; a stop or cancel returns only the points
     * checked up to then.
     */
    private static List<Coord3dDouble> getPointsInHeightRange(List<Coord3dDouble> coords,
                                                                      double zMin, double zMax, TreeDetector detector){
        List<Coord3dDouble> ret = new ArrayList<Coord3dDouble>();
        for(Coord3dDouble coord : coords){
            if(detector.monitorStopOrCancel())
                break;
            if(coord.getZ()>=zMin && coord.getZ()<=zMax)
                ret.add(coord);
        }
        return ret;
    }

    /**
     * Scans the crown top-down in overlapping slices and returns the largest diameter and the
     * height where it was found. Returns null for invalid bounds or a cancel. A non-null portion
     * drives a monitor update on each slice.
     */
    private double[] estimateCrownDiameter(List<Coord3dDouble> coords, Coord3dDouble coord, double
            crownSliceThickness, Double portion) {
        double crownDiameter = 0;

        double crownProxDist = detector.params._crownProxDist;
        double crownMaxGap = detector.params._crownMaxGap;
        double crownStep = detector.params._crownStep;


        SpatialBounds bounds = PointsUtils.getBounds(coords);
        if(bounds.isInvalid())
            return null;

        double zMax = bounds.getMaxZ();
        double zMin = bounds.getMinZ();

        // Four lines through coord in XY: along X, along Y and along the two diagonals; each gives
        // two one-sided extents.
        OLine2D[] straightLines = new OLine2D[]{
                OLine2D.fromCoordinates(coord, new Coord2dDouble(coord.getX()+1, coord.getY())),
                OLine2D.fromCoordinates(coord, new Coord2dDouble(coord.getX(), coord.getY()+1)),

                OLine2D.fromCoordinates(coord, new Coord2dDouble(coord.getX()+1, coord.getY()+1)),
                OLine2D.fromCoordinates(coord, new Coord2dDouble(coord.getX()-1, coord.getY()+1))
        };


        crownDiameter = 0;
        double zVertHeight = 0;

        // Slices of crownSliceThickness step down by half a thickness, so most points fall in two
        // slices; the scan stops above zMin plus one thickness.
        for(double z = zMax; z > zMin+crownSliceThickness &&
                !detector.monitorStopOrCancel(); z-=crownSliceThickness*0.5){

            if(portion != null) {
                // Each slice adds portion times z divided by the Z span of the crown points.
                detector.updateMonitorBy(portion * (z / bounds.getSizeZ()));
            }
            List<Coord3dDouble> slicePoints = Utils.getSliceFromMinMax(coords, z-crownSliceThickness, z);


            // Slots 2i and 2i+1 hold the furthest positive and negative projection along line i; 0
            // means no point on that side.
            double[] diameters = new double[4*2];
            List<Double> crownDiameters = Arrays.asList((double)0);
            List<Coord3dDouble> selectedCoordinates = new ArrayList<Coord3dDouble>();

            for(int i = 0; i<straightLines.length; i++){
                // Gap and step are converted into the line's projection units, so the walks below
                // compare like with like.
                double maxCrownDistance = LineUtils.convertToLineDistance(straightLines[i], crownMaxGap);
                double step = LineUtils.convertToLineDistance(straightLines[i], crownStep);
                double maxDistX = 0;
                double maxDistY = 0;

                // Points of this slice within crownProxDist of the line.
                List<Coord3dDouble> allLineCoords = Utils.getCoordinatesLine(
                        straightLines[i],
                        crownProxDist, slicePoints);

                // move the limits outwards until a gap wider than the maximum gap is found
                boolean isSliceProjected;
                // Walks the lower limit outward from 0 one step at a time. t counts consecutive
                // empty bins and resets on a hit, so the walk stops after crownMaxGap's worth of
                // empty bins. Example: step 0.1 and gap 0.5 stop after five empty bins in a row,
                // leaving maxDistX about 0.5 past the last point found.
                for(int t = 0; t*step<maxCrownDistance &&
                        !detector.monitorStopOrCancel(); ){
                    isSliceProjected = false;
                    for(Coord3dDouble p : allLineCoords){
                        double distance = straightLines[i].getProjection(OPoint2D.fromCoordinate(p, true));
                        if(distance < maxDistX && distance >= (maxDistX - step)){
                            isSliceProjected = true;
                            break;
                        }
                    }
                    if(isSliceProjected){
                        t = 0;
                    } else {
                        t++;
                    }
                    maxDistX -= step;
                }

                // The same walk on the positive side, raising maxDistY.
                for(int t = 0; t*step<maxCrownDistance &&
                        !detector.monitorStopOrCancel(); ){
                    isSliceProjected = false;
                    for(Coord3dDouble p : allLineCoords){
                        double distance = straightLines[i].getProjection(OPoint2D.fromCoordinate(p, true));
                        if(distance > maxDistY && distance <= (maxDistY+step)){
                            isSliceProjected = true;
                            break;
                        }
                    }
                    if(isSliceProjected){
                        t = 0;
                    } else {
                        t++;
                    }
                    maxDistY +=step;
                }


                // Only points between the two limits count, which drops crown points cut off from
                // the centre by a wider gap.
                for(Coord3dDouble p : allLineCoords){
                    if(detector.monitorStopOrCancel()) {
                        break;
                    }
                    double distance = straightLines[i].getProjection(OPoint2D.fromCoordinate(p, true));
                    if(distance < maxDistX || distance > maxDistY)
                        continue;

                    selectedCoordinates.add(p);
                    //Measure for the X.
                    if(distance>diameters[2*i]) {
                        diameters[2*i] = distance;
                    }
                    else if(distance<diameters[2*i+1]) {
                        diameters[2*i+1] = distance;
                    }
                }

            }


            double localDiameter = 0;

            // Extents are half-widths measured from coord, so the chosen statistic is doubled; an
            // unrecognised mode leaves the slice diameter at 0.
            if(Strings.equals(detector.params._crownDiameterCalculation, ParamsDefinition.CROWN_DIAMETER_MEDIAN)) {
                localDiameter = 2*computeMedianDiameter(diameters, straightLines);
            }else if(Strings.equals(detector.params._crownDiameterCalculation, ParamsDefinition.CROWN_DIAMETER_AVERAGE)) {
                localDiameter = 2*computeAverageDiameter(diameters, straightLines);
            }else if(Strings.equals(detector.params._crownDiameterCalculation, ParamsDefinition.CROWN_DIAMETER_MAX)){
                localDiameter = 2*computeMaxDiameter(diameters, straightLines);
            }

            // Keeps the widest slice so far and records its z plus half a thickness as the height.
            if(localDiameter > crownDiameter){
                crownDiameter = localDiameter;
                zVertHeight = z+crownSliceThickness*0.5;
            }
            double localCrownDiameter = localDiameter;
            // A slice narrower than half the widest so far ends the crown. Example: widest 6.0 and
            // this slice 2.8 stop the scan.
            if(localCrownDiameter < 0.5 * crownDiameter){
                break;
            }
        }
        if(detector.monitorStopOrCancel())
            return null;


        return new double[]{crownDiameter, zVertHeight};
    }

    /**
     * Converts each non-zero extent back from line units with its own line (two slots per line,
     * hence i/2). Sorts the magnitudes descending and returns their median, or 0 when every side
     * was empty.
     */
    private static double computeMedianDiameter(double[] max, OLine2D[] lines){
        List<Double> list = new ArrayList<Double>();
        for(int i = 0; i<max.length; i++){
            if(max[i] == 0)
                continue;
            list.add(LineUtils.convertFromLineDistance(lines[(i/2)], Math.abs(max[i])));
        }

        if(list.isEmpty())
            return 0;

        double[] input = new double[list.size()];

        for(int i = 0; i<list.size(); i++){
            input[i] = Math.abs(list.get(i));
        }

        double[] sortedDesc = Utils.orderDescending(input);
        return Statistics.getMedian(sortedDesc);
    }

    /**
     * Same conversion as the median variant, returning the mean of the magnitudes.
     */
    private static double computeAverageDiameter(double[] max, OLine2D[] lines){
        List<Double> list = new ArrayList<Double>();
        for(int i = 0; i<max.length; i++){
            if(max[i] == 0)
                continue;
            list.add(LineUtils.convertFromLineDistance(lines[(i/2)], Math.abs(max[i])));
        }

        if(list.isEmpty())
            return 0;

        double[] input = new double[list.size()];

        for(int i = 0; i<list.size(); i++){
            input[i] = Math.abs(list.get(i));
        }

        return Statistics.getAverage(input);
    }

    /**
     * Same conversion, returning the largest magnitude, which is the furthest crown edge in any of
     * the eight directions.
     */
    private static double computeMaxDiameter(double[] max, OLine2D[] lines){
        List<Double> list = new ArrayList<Double>();
        for(int i = 0; i<max.length; i++){
            if(max[i] == 0)
                continue;
            list.add(LineUtils.convertFromLineDistance(lines[(i/2)], Math.abs(max[i])));
        }

        if(list.isEmpty())
            return 0;

        double[] input = new double[list.size()];

        for(int i = 0; i<list.size(); i++){
            input[i] = Math.abs(list.get(i));
        }

        return Statistics.getMax(input);
    }
}
