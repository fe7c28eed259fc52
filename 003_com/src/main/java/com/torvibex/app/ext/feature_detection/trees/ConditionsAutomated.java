package com.torvibex.app.ext.feature_detection.trees;

import com.torvibex.app.ext.feature_detection.detection.SeedPoint;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions used to discard false positive trees in automated tree detection mode.
 * Most conditions are skipped when tree validation is disabled.
 */
public class ConditionsAutomated {

    private TreeDetector detector;
    private List<String> messages;

    public ConditionsAutomated(TreeDetector detector, List<String> messages){
        this.detector = detector;
        this.messages = messages;
    }

    /**
     * Always applied; a count equal to the minimum passes.
     */
    protected boolean checkMinCellPoints(int size){
        final int _grid_cell_pts_min = detector.params._grid_cell_pts_min;
        if (size < detector.params._grid_cell_pts_min){
            TestingMessages.notEnoughPtsCell(messages,size,_grid_cell_pts_min);
            return false;
        }
        return true;
    }

    //checks that trunk height is greater than minimum trunkHeight
    protected boolean checkTrunkHeight(List<Coord3dDouble> detectedTrunk){
        if (!isValidationEnabled()){
            return true;
        }
        final double _ground_scan_min = detector.params._ground_scan_min;
        final double _trunk_height_min = detector.params._trunk_height_min;
        final SpatialBounds bb = PointsUtils.getBounds(detectedTrunk);

        // Cell cut the trunk points at ground + _ground_scan_min, so that height is added back.
        // Example: a z size of 1.2 plus 0.3 gives 1.5, which passes a 1.3 minimum.
        boolean checkTrunkHeight = bb.getSizeZ()+_ground_scan_min >= _trunk_height_min;
        if (!checkTrunkHeight){
            TestingMessages.trunkHeightMin(messages,bb.getSizeZ()+_ground_scan_min, _trunk_height_min);
        }
        return checkTrunkHeight;
    }

    //checks that trunk height is greater than minimum trunkHeight
    protected boolean checkTrunkHeight(Tree t, boolean isCandidate, Coord3dDouble trunkfuturePos, SeedPoint futureSeedPoint){

        if (!isValidationEnabled()){
            return true;
        }

        final double _trunk_height_min = detector.params._trunk_height_min;

        boolean checkTrunkHeight = t.getTrunkHeight() >= _trunk_height_min;
        if (!checkTrunkHeight){
            TestingMessages.trunkHeightMin(messages,t.getTrunkHeight(), _trunk_height_min);
            Message.print(TreeDetector.logTag, "Tree discarded because of trunk height too small.");

            // On failure, a candidate keeps the reason; otherwise a failed tree is stored at the
            // future trunk position. The other Tree checks follow the same pattern.
            if (isCandidate)
                detector.addCandidate(new TreeCandidate(t,TreeCandidate.FAILED_TRUNK_HEIGHT,detector.DETECTOR_CRS));
            else
                detector.addTree(Tree.createFailedTree(trunkfuturePos, TreeCandidate.FAILED_TRUNK_HEIGHT, futureSeedPoint));
        }
        return checkTrunkHeight;
    }


    //checks that the trunk bottom is not too far above the ground
    protected boolean checkTrunkOffsetFromGround(List<Coord3dDouble> detectedTrunk, double groundZ){
        if (!isValidationEnabled()){
            return true;
        }

        final double _trunk_offset_from_ground_max = detector.params._trunk_offset_from_ground_max;
        final double _trunkProxDist = detector.params._trunkProxDist;
        final double _trunkSliceThickness = detector.params._trunkSliceThickness;

        //Get min z of trunk
        final SpatialBounds bb = PointsUtils.getBounds(detectedTrunk);
        // An invalid bounds from the trunk points fails the check without a message.
        if (bb.isInvalid()){

            return false;
        }
        double minZTrunk = bb.getMinZ();

        //trunk starts below the ground level
        if (groundZ > minZTrunk){
            return true;
        }





        //Check z distance between trunk and ground
        final double minHeight = minZTrunk-groundZ;
        // An offset within the limit needs no further search. Otherwise, look for points that fill
        // the gap down to the ground.
        if (minHeight <= _trunk_offset_from_ground_max){
            return true;
        }

        //look for points between the ground and the trunk bottom

        //Find all points less than dist up and down
        bb.extendMargin(_trunkProxDist, true);


        // The query box is the trunk bounds widened by _trunkProxDist.
        final List<Coord3dDouble> ptsCoordinates2D = detector.getCoordinates2D(bb);
        final List<Coord3dDouble> neighbours = new ArrayList<>();

        for (Coord3dDouble pt : ptsCoordinates2D){

            if (detector.monitorStopOrCancel())
                break;

            // Only points strictly below the trunk bottom and at or above ground can fill the gap.
            if (pt.getZ()>=minZTrunk){
                continue;
            }
            if (pt.getZ()<groundZ){
                continue;
            }

            for (Coord3dDouble ptNeigh : detectedTrunk) {
                if (CoordinateUtils.distance2D(pt, ptNeigh) <= _trunkProxDist) {
                    neighbours.add(pt);
                    break;
                }
            }
        }

        //Check z distance between neigh and ground
        SpatialBounds bbNeigh = PointsUtils.getBounds(neighbours);

        // Accept when the gap points reach within one slice thickness of the trunk bottom and
        // start within the allowed offset from ground. They are then appended to the caller's
        // trunk list. Example: ground 100.0, trunk bottom 100.9, offset max 0.5, slice 0.2;
        // neighbours from 100.3 to 100.8 pass, since 0.1 < 0.2 and 0.3 <= 0.5.
        if (bbNeigh.isValid() && minZTrunk-bbNeigh.getMaxZ()<_trunkSliceThickness && bbNeigh.getMinZ()-groundZ <= _trunk_offset_from_ground_max){
            detectedTrunk.addAll(neighbours);
            return true;
        }




        // The message reports the gap between the original trunk bottom and the ground.
        TestingMessages.treeOffsetFromGround(messages,minZTrunk-groundZ, _trunk_offset_from_ground_max);
        return false;
    }

    //checks that the trunk bottom is not too far above the ground
    protected boolean checkTrunkOffsetFromGround(Tree t, double groundZ, boolean isCandidate, Coord3dDouble trunkfuturePos, SeedPoint futureSeedPoint){
        if (!isValidationEnabled()){
            return true;
        }
        final double _trunk_offset_from_ground_max = detector.params._trunk_offset_from_ground_max;

        //Get min z of trunk
        double minZTrunk = t.getBottomCoordinate().getZ();
        //trunk starts below the ground level
        if (groundZ > minZTrunk){
            return true;
        }
        //Check z distance between trunk and ground
        final double minHeight = minZTrunk-groundZ;
        if (minHeight <= _trunk_offset_from_ground_max){
            return true;
        }

        TestingMessages.treeOffsetFromGround(messages,minZTrunk-groundZ, _trunk_offset_from_ground_max);
        Message.print(TreeDetector.logTag, "Tree discarded because of trunk distance to ground.");
        if (isCandidate)
            detector.addCandidate(new TreeCandidate(t,TreeCandidate.FAILED_GROUND_OFFSET,detector.DETECTOR_CRS));
        else
            detector.addTree(Tree.createFailedTree(trunkfuturePos, TreeCandidate.FAILED_GROUND_OFFSET,futureSeedPoint));

        return false;
    }

    //checks if at least 50% of the slices for a tree has at least one element
    protected boolean checkTrunkConsistency(Tree t,  boolean isCandidate, Coord3dDouble trunkfuturePos, SeedPoint futureSeedPoint){
        if (!isValidationEnabled()){
            return true;
        }
        final double _trunkSliceThickness = detector.params._trunkSliceThickness;

        //COND:We should then make sure that at least 50% of the slices that the program forms contain at least one point of the cloud.

        //Find a bounding box of at minimum 0.1m of diameter to analyse trees below this diameter.
        //The range extended in both X and Y is the maximum of (0.1, 1*diameter).

        //check that there is an element in at least the half slices
        final double halfTreeSliceThickness = 0.5 * _trunkSliceThickness;

        //find a bounding box of at minimum 0.1m
        final double zMin = t.getZMin();
        final double zMax = zMin+t.getTrunkHeight();

        double createdBoxDiam = t.getTrunkDiameter();
        // Thin trunks are raised to 0.1 so the box still holds points.
        if (createdBoxDiam<0.1){
            createdBoxDiam = 0.1;
        }

        final SpatialBounds brect = SpatialBounds.fromCoordinate(t.getRepresentation(), createdBoxDiam, createdBoxDiam, 0.0);

        final List<Coord3dDouble> brectPts = detector.getCoordinates2D(brect);

        int nullCount=0;
        int totalCount=0;
        List<Coord3dDouble> slice;
        // Slices are half the slice thickness high and step by that much. A 1.0 m trunk with a 0.2
        // thickness gives about ten slices.
        for (double currentHeight = zMin; currentHeight < zMax; currentHeight+=halfTreeSliceThickness) {
            if (detector.monitorStopOrCancel())
                break;

            ++totalCount;
            slice = Utils.getSliceFromMinMax(brectPts, currentHeight, currentHeight + halfTreeSliceThickness);
            if (slice.isEmpty()) {
                ++nullCount;
            }

        }
        // With zero trunk height no slice is counted. 0.0/0.0 is then NaN, the comparison below is
        // false, and the tree passes.
        final double nullNubmerPercentSlices = (1.0*nullCount)/(1.0*totalCount);
        if (nullNubmerPercentSlices >= 0.5){
            TestingMessages.trunkNullSlicesOfPts(messages,nullNubmerPercentSlices);
            Message.print(TreeDetector.logTag, "Tree discarded because of trunk consistency. At least 50% of the trunk slices should have points.");

            if (isCandidate)
                detector.addCandidate(new TreeCandidate(t,TreeCandidate.FAILED_TRUNK_CONSISTENCY,detector.DETECTOR_CRS));
            else
                detector.addTree(Tree.createFailedTree(trunkfuturePos, TreeCandidate.FAILED_TRUNK_CONSISTENCY, futureSeedPoint));

            return false;
        }
        return true;
    }

    //checks that tree height is greater than minimum tree height
    protected boolean checkTreeHeight(Tree t, boolean isCandidate, Coord3dDouble trunkfuturePos, SeedPoint futureSeedPoint){
        if (!isValidationEnabled()){
            return true;
        }

        final double _tree_height_min = detector.params._tree_height_min;

        boolean checkTreeHeight = t.getTreeHeight() >= _tree_height_min;
        if (!checkTreeHeight){
            TestingMessages.treeHeightMin(messages,t.getTreeHeight(), _tree_height_min);
            Message.print(TreeDetector.logTag, "Tree discarded because of tree height too small.");

            if (isCandidate)
                detector.addCandidate(new TreeCandidate(t,TreeCandidate.FAILED_TREE_HEIGHT,detector.DETECTOR_CRS));
            else
                detector.addTree(Tree.createFailedTree(trunkfuturePos, TreeCandidate.FAILED_TREE_HEIGHT, futureSeedPoint));

        }
        return checkTreeHeight;
    }

    //checks that crown diameter is greater than minimum crown diameter
    protected boolean checkCrownDiameter(Tree t, boolean isCandidate, Coord3dDouble trunkfuturePos, SeedPoint futureSeedPoint){

        if (!isValidationEnabled()){
            return true;
        }

        //find crown diameter of the tree
        final double treeCrownDiameter = t.getCrownDiameter();
        final double _crown_diam_min = detector.params._crown_diam_min;

        boolean checkFoliageWidth = treeCrownDiameter >= _crown_diam_min;

        if (!checkFoliageWidth){
            TestingMessages.crownDiameterMin(messages,treeCrownDiameter, _crown_diam_min);
            Message.print(TreeDetector.logTag, "Tree discarded because of crown diameter too small.");

            if (isCandidate)
                detector.addCandidate(new TreeCandidate(t,TreeCandidate.FAILED_CROWN_DIAMETER,detector.DETECTOR_CRS));
            else
                detector.addTree(Tree.createFailedTree(trunkfuturePos, TreeCandidate.FAILED_CROWN_DIAMETER, futureSeedPoint));

        }

        return checkFoliageWidth;
    }

    private boolean isValidationEnabled(){
        return detector.params._validate_trees;
    }

    /**
     * Unlike the tree checks above, this check and checkMinCellPoints do not depend on
     * _validate_trees. A failure here records no candidate.
     */
    protected boolean checkTrunkNeighbourhood(List<Coord3dDouble> detectedTrunk){
        //CRITERIA:We analyse the point cloud for slices around the bounding box of the tree.
        // A slice is clean when the points outside the bounding box are fewer than half of the points inside it.
        // The share of clean slices must reach the configured percentage.

        final double _trunkSliceThickness = detector.params._trunkSliceThickness;
        final double _trunk_clean_neigh_percent = detector.params._trunk_clean_neigh_percent;

        //find a bounding box
        final SpatialBounds bb = PointsUtils.getBounds(detectedTrunk);
        if (bb.isInvalid()){
            return false;
        }

        //extend by the slice thickness
        bb.extendMargin(_trunkSliceThickness, false);

        //extend on x and y in order to see pts around
        double diff = bb.getSizeX();
        if (bb.getSizeY()>diff)
            diff = bb.getSizeY();

        SpatialBounds wideBB = bb.copy();
        // The wide box grows by the larger of the two sizes to take in points around the trunk,
        // e.g. by 0.4 for a 0.3 by 0.4 box.
        wideBB.extendMargin(diff, false);

        final List<Coord3dDouble> ptsCoordinates2D = detector.getCoordinates2D(wideBB);
        final List<Coord3dDouble> ptsInsideBB = new ArrayList<>();
        final List<Coord3dDouble> ptsOutsideBB = new ArrayList<>();

        int dirtyCount=0;
        int totalCount=0;
        // The <= includes a slice that starts exactly at the top, so the loop runs at least once.
        for (double currentHeight = bb.getMinZ(); currentHeight <= bb.getMaxZ(); currentHeight+=_trunkSliceThickness) {
            if (detector.monitorStopOrCancel())
                break;
            ++totalCount;

            final List<Coord3dDouble> slice = new ArrayList<>();
            final List<Coord3dDouble> ptsSliceOutside = new ArrayList<>();
            for (Coord3dDouble pt : ptsCoordinates2D) {
                if (detector.monitorStopOrCancel())
                    break;
                if (pt.getZ() >= currentHeight && pt.getZ() <= currentHeight + _trunkSliceThickness)
                    slice.add(pt);
            }

            //remove slice from all pts on z
            Utils.removeAll(ptsCoordinates2D, slice, detector);

            int pointsInside = 0;
            int pointsOutside = 0;
            for (Coord3dDouble pt : slice){
                if (detector.monitorStopOrCancel())
                    break;
                if (bb.contains2D(pt)) {
                    ++pointsInside;
                    ptsInsideBB.add(pt);
                }
                else{
                    ++pointsOutside;
                    ptsSliceOutside.add(pt);
                    ptsOutsideBB.add(pt);
                }
            }
            //the trunk is clean enough in this slice
            if (pointsOutside < 0.5*pointsInside){
                ++dirtyCount;
            }
        }
        double dirtyPercent = (1.0*dirtyCount)/(1.0*totalCount);

        // The check passes when the share of clean slices reaches _trunk_clean_neigh_percent,
        // taken as a fraction. Example: 7 clean of 10 slices gives 0.7, which passes a 0.6
        // threshold.
        boolean check = dirtyPercent >= _trunk_clean_neigh_percent;
        if (!check){
            TestingMessages.trunkNeighborhood(messages,dirtyPercent,_trunk_clean_neigh_percent);
            Message.print(TreeDetector.logTag, "Trunk neighborhood is not clean enough.");
        }
        return check;
    }
}
