package com.torvibex.app.ext.feature_detection.poles;

import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * This class stores all the methods for the conditions.
 */
public class Conditions {

    /**
     * The instance of the {@link PoleDetector} where the {@link Conditions} are called.
     */
    private PoleDetector detector;

    /**
     * Creates a new instance of the {@link Conditions} class.
     * @param detector The {@link PoleDetector} that calls the {@link Conditions class methods}.
     */
    public Conditions(PoleDetector detector){
        // All thresholds come from detector.params, and rejected candidates are collected in
        // detector.candidatesToDeliver.
        this.detector = detector;
    }


    /**
     * Conditions to check the height of a grid.
     * @param cellBounds The bounding box.
     * @param errorMessages A list where the error messages will be stored.
     * @param setDebugLayer Passed on to the error message methods.
     * @return A boolean that will be false if the height of the grid cell is less than the minimum height for a pole.
     */
    protected boolean checkCellHeight(SpatialBounds cellBounds, List<String> errorMessages, boolean setDebugLayer){
        //If the height of the bounding box is smaller than the minimum height
        if(cellBounds.getSizeZ() < detector.params._poleMinZRange){
            //Stores the corresponding message in the error list
            if(errorMessages!=null)ErrorMessages.cellHeight(cellBounds.getSizeZ(), detector.params._poleMinZRange, errorMessages, setDebugLayer);
            // A failing cell only produces a message; no candidate is delivered.
            return false;
        }
        return true;
    }

    /**
     * Conditions to check the height of the pole.
     * @param poleCoords A list with the coordinates of the pole.
     * @param errorMessages A list where the error messages will be stored.
     * @param setDebugLayer Passed on to the error message methods.
     * @return A boolean that will be false if the bounds of the pole are invalid or its height is less than the
     * minimum height for a pole.
     */
    protected boolean checkPoleHeight(List<Coord3dDouble> poleCoords, List<String> errorMessages, boolean setDebugLayer){
        //Gets the bounds
        SpatialBounds bounds = Utils.getBounds(poleCoords);
        // Invalid bounds, for example from no coordinates, fail the check like a too-short pole.
        // The message then reports height 0, and the candidate is delivered whether or not
        // messages are collected.
        if(!bounds.isValid() || bounds.getSizeZ() < detector.params._poleMinZRange){
            if(errorMessages!=null) {
                //If the bounds are not valid, the height is set to zero
                if (bounds.isValid()) {
                    ErrorMessages.poleHeight(bounds.getSizeZ(), detector.params._poleMinZRange, errorMessages, setDebugLayer);
                } else {
                    ErrorMessages.poleHeight(0, detector.params._poleMinZRange, errorMessages, setDebugLayer);
                }
            }
            //Stores the candidate in the corresponding list
            detector.candidatesToDeliver.addCandidate(ErrorMessages.CANDIDATE_POLEHEIGHT, new Pole( new Candidate(poleCoords, detector)));
            return false;
        }
        return true;
    }

    /**
     * Checks if the number of points is at least the minimum number points in a grid cell.
     * @param numPoints The number of points in the grid cell.
     * @param errorMessages A list where the error messages will be stored.
     * @param setDebugLayer Passed on to the error message methods.
     * @return A boolean that will be false if the number of points in the grid cell is less than the minimum
     * number points in a grid cell.
     */
    protected boolean checkMinCellPoints(int numPoints, List<String> errorMessages, boolean setDebugLayer){
        //If the number of points in the list is smaller than the minimum number of points
        if(numPoints < detector.params._gridCellMinPts){
            //Stores the corresponding message in the error list
            if(errorMessages!=null)ErrorMessages.cellMinNumPts(numPoints, detector.params._gridCellMinPts, errorMessages, setDebugLayer);
            // As with the cell height, a failing cell delivers no candidate.
            return false;
        }
        return true;
    }

    /**
     * Checks if the average diameter of the slices of a candidate is between the minimum diameter for a pole and
     * the maximum diameter for a pole.
     * @param candidate The candidate to check.
     * @param errorMessages A list where the error messages will be stored.
     * @param setDebugLayer Passed on to the error message methods.
     * @return A boolean that will be false if the average diameter is outside the accepted range and the
     * candidate could not be trimmed to a valid section.
     */
    protected boolean checkDiameterNeighborhood(Candidate candidate, List<String> errorMessages, boolean setDebugLayer) {
        double slicesZRange = detector.params._poleSliceZRange;
        //Initializes the corresponding variables
        double diamSum = 0;
        int numSlices = 0;
        //Initializing the boolean []
        SpatialBounds bounds = Utils.getBounds(candidate.getCoordinates());
        // One flag per full slice of height _poleSliceZRange. For example, a 2.5 high candidate
        // with 0.5 slices gives 5 flags.
        boolean[] around_diameters = new boolean[(int) (bounds.getSizeZ()/slicesZRange)];

        //For every slice in the candidate:
        for(double i=bounds.getMinZ(); i<bounds.getMaxZ(); i=i+slicesZRange){
            //Gets the horizontal slice
            List<Coord3dDouble> horizontalSlice = Utils.getHorizontalSlice(candidate.getCoordinates(), i, i + slicesZRange);
            List<Coord3dDouble> coordsList = new ArrayList<>(horizontalSlice);
            // A slice whose diameter cannot be computed still counts in numSlices while adding
            // nothing to diamSum, which lowers the average.
            numSlices+=1;
            try {
                double currentDiam = Utils.getDiam(coordsList).getLength();
                //Adds the diameter to the diameter sum
                diamSum += currentDiam;
                // True marks a slice wider than the maximum pole diameter. trimToGap treats these
                // as breaks between usable runs.
                if(currentDiam > detector.params._poleMaxDiam){
                    around_diameters[numSlices-1]=true;
                }else{
                    around_diameters[numSlices-1]=false;
                }
            }catch (Exception e){}

        }

        //Gets the average diameter of the horizontal slices
        double avgDiam = diamSum/(1.0*numSlices);
        //If the average diameter is outside the accepted range
        if(avgDiam < detector.params._poleMinDiam || avgDiam>detector.params._poleMaxDiam){
            // Before rejecting, a contiguous stretch of acceptable slices is sought. If one is
            // found the candidate is trimmed and accepted with no error message and nothing
            // delivered.
            if(trimToGap(candidate, around_diameters)){
                return true;
            }
            //If the average is smaller than the minimum accepted diameter
            if(avgDiam < detector.params._poleMinDiam){
                //Stores the corresponding message in the error list
                ErrorMessages.neighborhoodTooThin(avgDiam, detector.params._poleMinDiam, errorMessages, setDebugLayer);
                //Stores the candidate in the corresponding list
                detector.candidatesToDeliver.addCandidate(ErrorMessages.CANDIDATE_POLETOOTHIN, new Pole(candidate));
                //If the average is greater than the maximum accepted diameter
            }else if(avgDiam > detector.params._poleMaxDiam){
                //Stores the corresponding message in the error list
                ErrorMessages.neighborhoodTooLarge(avgDiam, detector.params._poleMaxDiam, errorMessages, setDebugLayer);
                //Stores the candidate in the corresponding list
                detector.candidatesToDeliver.addCandidate(ErrorMessages.CANDIDATE_POLENEIGHBORHOODTOOLARGE, new Pole(candidate));
            }
            return false;
        }
        return true;
    }

    /**
     * Trims the candidate to the first run of slices whose diameter is not above the maximum, if that run is at
     * least as tall as the minimum pole height.
     * @param candidate The candidate to trim.
     * @param around_diameters For every slice, whether its diameter is above the maximum pole diameter.
     * @return True if the candidate was trimmed.
     */
    private boolean trimToGap(Candidate candidate, boolean[] around_diameters) {
        double slicesZRange = detector.params._poleSliceZRange;
        SpatialBounds neighborhoodBounds = Utils.getBounds(candidate.getCoordinates());
        // Index of the first slice in the current run of not-too-wide slices; null while not
        // inside a run.
        Integer initGap=null;
        for(int i=0; i<around_diameters.length; i++){
            if(!around_diameters[i]){
                if(initGap==null){
                    initGap=i;
                }else{
                    // Height of the run is the number of slices times the slice height.
                    double amplitudeGap=(i+1-initGap)*slicesZRange;
                    if(i==around_diameters.length-1)if(amplitudeGap>=detector.params._poleMinZRange) {
                        double candidateMinZ = neighborhoodBounds.getMinZ() + initGap * slicesZRange;
                        double candidateMaxZ = candidateMinZ + amplitudeGap;
                        candidate.trimCandidate(candidateMinZ, candidateMaxZ);
                        return true;
                    }
                }
            }else{
                if(initGap!=null){
                    double amplitudeGap=(i-initGap)*slicesZRange;
                    // Only the first run reaching _poleMinZRange is used. For example, with 0.5
                    // slices, a run over flags 2 to 5 closed by a wide slice at 6 is 2.0 high and
                    // trims to minZ+1.0 through minZ+3.0.
                    if(amplitudeGap>=detector.params._poleMinZRange) {
                        double candidateMinZ = neighborhoodBounds.getMinZ() + initGap * slicesZRange;
                        double candidateMaxZ = candidateMinZ + amplitudeGap;
                        candidate.trimCandidate(candidateMinZ,candidateMaxZ);
                        return true;
                    }
                    // A run too short is discarded and the search restarts at the next acceptable
                    // slice.
                    initGap=null;
                }
            }
        }
        // No qualifying run was found; the candidate is left unchanged.
        return false;
    }

    /**
     * Checks if the number points in all the slices is at least the minimum number of points for the whole
     * pole.
     * @param circles A list of {@link Circle circles} corresponding to the horizontal slices of the pole.
     * @param errorMessages A list where the error messages will be stored.
     * @param setDebugLayer Passed on to the error message methods.
     * @return A boolean that will be false if the number points in all the slices is smaller than the minimum
     * number of points for the whole pole.
     */
    protected boolean checkMinNumPts(List<Circle> circles, List<String> errorMessages, boolean setDebugLayer){
        int numCoords = 0;
        for(Circle circle : circles) numCoords += circle.getCoordinates().size();
        //If the total number of points in the circles is smaller than the minimum number of points
        if(numCoords<detector.params._poleMinPts){
            //Stores the corresponding message in the error list
            if(errorMessages!=null)ErrorMessages.minNumPointsPole(numCoords, detector.params._poleMinPts, errorMessages, setDebugLayer);
            //Stores the candidate in the corresponding list
            detector.candidatesToDeliver.addCandidate(ErrorMessages.CANDIDATE_NUMPOINTSPOLE,new Pole(Utils.getCoordinates(circles)));
            return false;
        }
        return true;
    }

    /**
     * Checks the average match percentage between consecutive overlapping horizontal slices of a list of circles.
     * @param circles The {@link Circle circles} corresponding to the horizontal slices of a candidate.
     * @param errorMessages A list where the error messages will be stored.
     * @param setDebugLayer Determines if the detection results must be displayed after detection.
     * @return A boolean that will be false if the average match percentage is below the minimum.
     */
    protected boolean checkMatchSobreposition(List<Circle> circles, List<String> errorMessages, boolean setDebugLayer){
        List<Coord3dDouble> coords = new ArrayList<>();
        for(Circle circle : circles){
            coords.addAll(circle.getCoordinates());
        }
        SpatialBounds bounds = Utils.getBounds(coords);
        // The first non-empty slice only produces a mask; match percentages start from the second.
        Mask previousMask = null;

        //Initializes the corresponding variables
        double matchPercentageSum = 0.0;
        // With no compared pair the average is NaN, which never compares below the threshold, so
        // the check passes.
        int activeSlices = 0;

        double slicesZRange = detector.params._poleSliceZRange;
        double _poleSliceOverlap_p = detector.params._poleSliceOverlap_p;
        // Windows advance by a fraction of their height so consecutive slices overlap. For
        // example, with slice 0.5 and overlap 0.25, the step is 0.375 and neighbouring windows
        // share 0.125.
        double incZ = 1.0 - _poleSliceOverlap_p;
        //For every horizontal slice in the list
        List<Integer> slices = new ArrayList<>();
        for(double i=bounds.getMinZ(); i<bounds.getMaxZ(); i+=slicesZRange*incZ){
            //Gets the horizontal slice
            List<Coord3dDouble> horizontalSlice = Utils.getHorizontalSlice(coords, i, i + slicesZRange);
            // Empty windows do not replace the previous mask, so the next non-empty slice is
            // compared with the last non-empty one.
            if(horizontalSlice.isEmpty()) continue;
            //If there is a previous slice:
            if(previousMask != null) {
                //Calculates the match percentage of the points in the current slice with the previous mask
                double matchPercentage = previousMask.getMatchPercentage(horizontalSlice);
                // Pairs whose match percentage is NaN are left out of both the sum and the count.
                if(!Double.isNaN(matchPercentage)) {
                    //Adds the percentage to the accumulative sum
                    matchPercentageSum += matchPercentage;
                    activeSlices += 1;
                }
            }
            //Creates a new mask with the points of the current slice
            previousMask = Mask.createMask(horizontalSlice, detector.params._maskCellSize);
            slices.add(previousMask.getNumPositives());
        }
        //Calculates the average match percentage
        double avgMatchPercentage = matchPercentageSum/(1.0*activeSlices);
        //If the average match percentage is below the threshold:
        if(avgMatchPercentage < detector.params._maskMinMatch_p){
            //Stores the corresponding message in the error list
            if(errorMessages!=null)ErrorMessages.similarityOfConsecutiveSlices(avgMatchPercentage, detector.params._maskMinMatch_p, errorMessages, setDebugLayer);
            //Stores the candidate in the corresponding list
            detector.candidatesToDeliver.addCandidate(ErrorMessages.CANDIDATE_SIMILARITYCONSECUTIVESLICES, new Pole(Utils.getCoordinates(circles)));
            return false;
        }
        return true;
    }

    /**
     * Checks the percentage of {@link Circle circles} that do not pass the circle check with the minimum ratio.
     * @param circles A list of {@link Circle circles} corresponding to the horizontal slices of a candidate.
     * @param errorMessages A list where the error messages will be stored.
     * @param setDebugLayer Determines if the detection results must be displayed after detection.
     * @return A boolean that will be false if the percentage of circles that fail the check is above the maximum.
     */
    protected boolean checkCirclesDiams(List<Circle> circles, List<String> errorMessages, boolean setDebugLayer){
        int numUncheckedSlices = 0;
        //For every circle in the list:
        for(int i=0; i < circles.size(); i+=1){
            Circle circle = circles.get(i);
            //If the circle does not meet the requirements
            if(!circle.checkCircle(detector.params._circlesMinRatio)) numUncheckedSlices += 1;
        }
        // Fraction of circles that fail checkCircle with _circlesMinRatio. For example, 3 of 10
        // gives 0.3. An empty list gives NaN, which never exceeds the threshold.
        double percentageUncheckedSlices = 1.0 * numUncheckedSlices/(1.0*circles.size());
        //If the percentage of failing slices is above the threshold:
        if(percentageUncheckedSlices > detector.params._maxLargeSlices_p){
            //Stores the corresponding message in the error list
            if(errorMessages!=null)ErrorMessages.percentageOfBadCircles(percentageUncheckedSlices, detector.params._maxLargeSlices_p, errorMessages, setDebugLayer);
            //Stores the candidate in the corresponding list
            detector.candidatesToDeliver.addCandidate(ErrorMessages.CANDIDATE_PERCENTBADCIRCLES, new Pole(Utils.getCoordinates(circles)));
            return false;
        }
        return true;
    }

    /**
     * Checks the percentage of {@link Circle circles} whose diameter is above the maximum accepted pole diameter.
     * @param circles A list of {@link Circle circles} corresponding to the horizontal slices of a candidate.
     * @param errorMessages A list where the error messages will be stored.
     * @param setDebugLayer Determines if the detection results must be displayed after detection.
     * @return A boolean that will be false if the percentage of circles that are too wide is above the maximum.
     */
    protected boolean checkPoleWidth(List<Circle> circles, List<String> errorMessages, boolean setDebugLayer){
        int numImpossibleSlices = 0;
        //For every circle in the list:
        for(int i=0; i < circles.size(); i+=1){
            //If the diameter of the circle is impossible
            Circle c = circles.get(i);
            if(c.getDiameter() > detector.params._poleMaxDiam) numImpossibleSlices += 1;
        }
        // Uses the same _maxLargeSlices_p threshold as checkCirclesDiams, applied to circles wider
        // than _poleMaxDiam.
        double percentageSlicesTooThick = 1.0 * numImpossibleSlices/(1.0*circles.size());
        //If the percentage of circles meeting the previous condition is over the threshold:
        if(percentageSlicesTooThick > detector.params._maxLargeSlices_p){
            //Stores the corresponding message in the error list
            if(errorMessages!=null)ErrorMessages.poleWidth(percentageSlicesTooThick, detector.params._maxLargeSlices_p, errorMessages, setDebugLayer);
            //Stores the candidate in the corresponding list
            List<Coord3dDouble> coords = new ArrayList<>();
            for(Circle circle : circles){
                coords.addAll(circle.getCoordinates());
            }
            detector.candidatesToDeliver.addCandidate(ErrorMessages.CANDIDATE_POLEWIDTH, new Pole(Utils.getCoordinates(circles)));
            return false;
        }
        return true;
    }

    /**
     * Searches points near the candidate to include in the pole and checks the diameter condition again.
     * @param neigPole The neighborhood of a pole.
     * @param errorMessages A list where the error messages will be stored.
     * @param setDebugLayer Determines if the detection results must be displayed after detection.
     * @return The result of {@link #checkDiameterNeighborhood} on the extended candidate.
     */
    protected boolean checkNeighborhood(Candidate neigPole, List<String> errorMessages, boolean setDebugLayer) {
        double maxDistanceToExtend = detector.params._proximityDist;

        //To get the bounds of the pole and a margin of the pole diameter:
        SpatialBounds poleBounds = Utils.getBounds(neigPole.getCoordinates());
        // The search box is grown by twice the candidate's largest diameter to catch nearby points
        // that belong to the pole.
        double maxDiam = 2*neigPole.getMaxDiam();
        poleBounds.extendMargin(maxDiam, false);

        //Get the points of the point cloud
        List<Coord3dDouble> cloudPts = this.detector.getPointsBounds(poleBounds);

        //Gets the bounds of the cloud points
        SpatialBounds cloudBounds = Utils.getBounds(cloudPts);
        // The floor is taken as the lowest point in the cloud around the pole, not a global ground
        // level.
        double floorZ = cloudBounds.getMinZ();
        // Limits the search to a z band starting just above the local floor and no taller than a
        // pole. For example, with floor 100, _groundMargin 0.3 and _poleMaxZRange 12, the band is
        // 100.3 to 112.3.
        List<Coord3dDouble> underfloorPts = Utils.trimCoordinatesZ(cloudPts, floorZ + detector.params._groundMargin, floorZ + detector.params._groundMargin + detector.params._poleMaxZRange);

        //Gets the underfloor points that are not in the pole candidate to the pole candidate
        List<Coord3dDouble> candCoords = neigPole.getCoordinates();
        //For every candidate coordinate, gets the number of candidate points that are in the range.
        double avgCloseCoords = 0.0;
        // Density reference is the mean number of candidate points within _proximityDist of each
        // candidate point. It is compared against cloud points in the expansion loop below.
        for(Coord3dDouble coord : candCoords){
            List<Coord3dDouble> closePts = Utils.getClosePts(coord, candCoords, maxDistanceToExtend);
            avgCloseCoords = avgCloseCoords + closePts.size();
        }
        avgCloseCoords = avgCloseCoords / (1.0*candCoords.size());

        SpatialBounds neigPoleBounds = Utils.getBounds(candCoords);
        List<Coord3dDouble> ptsToAdd = new ArrayList<>();
        //For every point in the cloud:
        for(Coord3dDouble coord : underfloorPts){
            //If any of the coordinates is in the bounds of the neighborhood (it is possible that that underGroundPts is in another cloudPts point)
            if(neigPoleBounds.contains3D(coord)){
                //Gets whether there is coincidence in the candidate points
                boolean coinidentPts = false;
                for(Coord3dDouble candCoord : candCoords){
                    //If the points are at the same position
                    if(CoordinateUtils.distance3D(candCoord, coord) == 0.0){
                        //Puts the coincident points boolean variable to true
                        coinidentPts = true;
                        break;
                    }
                }
                //If there is no coincidence:
                if(!coinidentPts){
                    ptsToAdd.add(coord);
                }
            }else{
                ptsToAdd.add(coord);
            }
        }

        List<Coord3dDouble> allPoints = new ArrayList<>(ptsToAdd);
        ArrayList<Coord3dDouble> effectiveChildren = new ArrayList<>();
        List<Coord3dDouble> notChildren = new ArrayList<>();
        // Each pass either accepts the first point whose neighbourhood is dense enough, adding
        // that neighbourhood and removing it from allPoints, or ends the scan. Points tested as
        // too sparse before that point are dropped at the end of the pass, so every point is
        // checked as a seed at most once.
        while(!allPoints.isEmpty()){
            notChildren = new ArrayList<>();
            //For every element in the list
            for(Coord3dDouble coordinate : allPoints){
                //Gets the elements near the coordinate
                List<Coord3dDouble> closePoints = Utils.getClosePts(coordinate, underfloorPts, detector.params._proximityDist);
                // A cloud point qualifies when its neighbourhood within _proximityDist holds at
                // least half the candidate's average neighbour count. For example, with an average
                // of 20, at least 10 close points are needed.
                if(closePoints.size() >= avgCloseCoords*0.5) {
                    // Neighbourhoods of different seeds can overlap, so points are added only if
                    // no exact coordinate match is already present.
                    addUniquePoints(closePoints,effectiveChildren);
                    allPoints.removeAll(closePoints);
                    break;
                }
                notChildren.add(coordinate);
            }
            allPoints.removeAll(notChildren);
        }
        //Adds the effective children to the candidate
        neigPole.extend(effectiveChildren, maxDistanceToExtend);
        neigPole.removeAttachments();

        //Check again the diameter condition
        return checkDiameterNeighborhood(neigPole, errorMessages, setDebugLayer);
    }

    /**
     * Adds unique points to the list.
     * @param newPoints The points to add.
     * @param oldPoints The points in the cloud.
     */
    private static void addUniquePoints(List<Coord3dDouble> newPoints, List<Coord3dDouble> oldPoints){
        //For every point in the group of new points
        for(Coord3dDouble newPt : newPoints){
            boolean isValid = true;
            for(Coord3dDouble oldPt : oldPoints){
                //If all coordinates match, the point is not added
                if(oldPt.getX() == newPt.getX() && oldPt.getY() == newPt.getY() && oldPt.getZ() == newPt.getZ()){
                    isValid = false;
                    break;
                }
            }
            if(isValid) oldPoints.add(newPt);
        }

    }

    /**
     * Checks if the distance between the bottom point of the candidate and the floor.
     * @param candidate The current candidate.
     * @param groundZ The floor of the area of study.
     * @param errorMessages A list where the error messages will be stored.
     * @param setDebugLayer Determines if the detection results must be displayed after detection.
     * @return A boolean that will be true if the distance between the bottom point of the candidate and the floor
     * it is in the approved range.
     */
    protected boolean checkDistanceFloor(Candidate candidate, double groundZ, List<String> errorMessages, boolean setDebugLayer){
        double groundMargin = detector.params._groundMargin;
        double groundMaxDist = detector.params._groundMaxDist;
        Coord3dDouble bottomPoint = candidate.getBottomPoint();
        // Without a bottom point the check fails with no message and no delivered candidate.
        if(bottomPoint == null) return false;
        double distance = bottomPoint.getZ() - groundZ + groundMargin;
        //If the point is higher than the approved distance:
        if(bottomPoint.getZ()>(groundZ + groundMargin + groundMaxDist)) {
            //Sets the corresponding messages in the list
            if(errorMessages!=null)ErrorMessages.distanceToTheFloor(groundMargin, groundMaxDist, distance, errorMessages, setDebugLayer);
            //Stores the candidate in the corresponding list
            detector.candidatesToDeliver.addCandidate(ErrorMessages.CANDIDATE_DISTANCETOFLOOR,new Pole(candidate));
            return false;
        }
        return true;
    }

    /**
     * Searches additional points above the pole to improve the result. The points above the candidate bounds that
     * are close to the inclination line of the pole are added if the resulting height is within the maximum.
     * @param candidate The current pole.
     * @param errorMessages The list of error messages
     * @param setDebugLayer boolean that sets to true if the errors of the detection must be shown.
     * @return A boolean that will be false if the inclination line cannot be obtained or the resulting height is
     * greater than the maximum accepted height of a pole
     */
    protected boolean checkPoleHeightAfterScanningRange(Pole candidate, List<String> errorMessages, boolean setDebugLayer){
        double maxPoleZRange = detector.params._poleMaxZRange;
        double maxPoleDiam = detector.params._poleMaxDiam;
        double slicesZRange = detector.params._poleSliceZRange;
        Integer[] pointsToInclude = detector.params.classificationInclude;
        Integer[] pointsToExclude = detector.params.classificationExclude;

        //Gets the inclination line
        OLine3D inclinationLine = candidate.getInclinationLine();
        //If the inclination line cannot be accessed:
        if(inclinationLine == null){
            if(errorMessages!=null) {
                ErrorMessages.failedToGetPoleInclination(errorMessages, setDebugLayer);
            }
            // No candidate is delivered when the inclination line is missing; only a message is
            // stored.
            return false;
        }

        //Get the upper points of the pole:
        //Gets the bounds of the candidate
        SpatialBounds candidateBounds = candidate.getBounds();
        //Creates a margin around the bounds with the size of half of the maximum accepted diameter of a pole
        candidateBounds.extendMargin(0.5*maxPoleDiam, false);
        //Gets the points within the extended bounds of the pole
        List<Coord3dDouble> pointsLAS = PointCloudUtils.getCoordinatesBounds2D(detector.pointCloud, detector.POINTCLOUD_CRS, detector.DETECTOR_CRS, candidateBounds, 0.0, pointsToInclude, pointsToExclude);
        //Creates a list for the (possible) upper points
        List<Coord3dDouble> upperPoints = new ArrayList<>();

        SpatialBounds upperBounds = new SpatialBounds();
        //For every point within the extended bounds of the candidate
        for(Coord3dDouble p : pointsLAS){
            //If the point is under the maximum height of the candidate, it is ignored
            if(p.getZ() < candidateBounds.getMaxZ()) continue;
            //If the point is too far from the inclination line, it is ignored
            if(inclinationLine.getDistance(OPoint3D.fromCoordinate(p,true)) <= maxPoleDiam*0.5) {
                //Otherwise, the point is added to the list of upper points
                upperPoints.add(p);
                upperBounds.addCoordinate(p);
            }
        }

        //If there are no upper points, the previous height is maintained
        if(upperBounds.isInvalid()) return true;

        //If there is an isolated set of points above the pole, the previous height is maintained
        if(upperBounds.getMinZ() - candidateBounds.getMaxZ() > 3.0*slicesZRange) return true;

        //If the resulting height is below the maximum accepted height of a pole:
        if((candidateBounds.getSizeZ() + upperBounds.getSizeZ()) <= maxPoleZRange){
            candidate.merge(new Pole(upperPoints), true);
            return true;
            //Otherwise, an error message is added to the list and it the pole is returned as a candidate
        }else{
            if(errorMessages!=null) ErrorMessages.poleHeightMoreThanMax(maxPoleZRange, (candidateBounds.getSizeZ() + upperBounds.getSizeZ()), errorMessages,setDebugLayer);
            //Stores the candidate in the corresponding list
            detector.candidatesToDeliver.addCandidate(ErrorMessages.CANDIDATE_POLEHEIGHTMAX,candidate);
            return false;
        }
    }

}
