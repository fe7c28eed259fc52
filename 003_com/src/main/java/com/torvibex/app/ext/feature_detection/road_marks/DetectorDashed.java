package com.torvibex.app.ext.feature_detection.road_marks;

import com.torvibex.app.ext.feature_detection.math_tools.Equation2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.app.ext.feature_detection.math_tools.Rotations;
import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of a detector of dashed road marks.
 */
public class DetectorDashed {

    /**
     * Road marking
     */
    private RoadMark roadMark;

    /**
     * Detector
     */
    private Detector detector;

    /**
     * Segment road marking
     */
    private List<List<CloudPoint>> segments;

    /**
     * Middle points of the detected segments
     */
    private List<Coord3dDouble> intermediateSegments;

    /**
     * Current scanning direction
     */
    private Direction direction;

    private boolean finished = false;

    /**
     * Create a detector of dashed road marks
     *
     * @param detector Detector
     */
    public DetectorDashed(Detector detector) throws Exception {
        this.detector = detector;
    }

    /**
     * Detect a dashed road mark
     *
     * @return Road mark
     */
    public RoadMark detect() throws Exception {

        // Get pointcloud, prev. location and destination
        Coord3dDouble[] initialDirection = detector.getStartPoints();

        // Set up a new direction
        direction = new Direction(initialDirection[0], initialDirection[2]);

        // Auxiliar variables for weak marks
        Double totalAvgIntensity = null;
        // Starting width is the midpoint of the allowed mark widths. Min 0.1 and max 0.3 give 0.2.
        double avgWidth = 0.5 * (detector.detector.params._minWidthMark + detector.detector.params._maxWidthMark);
        Boolean overNeightbourAvailable = null;
        Double start_neighbour_length = null;
        Double end_neighbour_length = null;

        int it = 0;
        while (true) {

            // Generate the segment we'll examine
            Coord3dDouble[] segmentBounds;
            // The first segment keeps the bounds without lateral margin. Later segments widen them
            // by the maximum mark width.
            if (it == 0) {
                segmentBounds = detector.getBoundsSegment(direction.getPrevDestination(), direction.getDestination(), 0.0);
            } else {
                segmentBounds = detector.getBoundsSegment(direction.getPrevDestination(), direction.getDestination(), detector.detector.params._maxWidthMark);
            }
            Equation2D segment_equation = new Equation2D(direction.getPrevDestination(), direction.getDestination());
            double segment_angle = segment_equation.getAngleToY();

            // Get the filtered subset of points containing the segment
            List<CloudPoint> segmentPoints = detector.getPoints(SpatialBounds.fromCoordinateList(segmentBounds), 0.5);

            // Rotate the points to align the segment to the Y axis
            Coord3dDouble prevPoint = direction.getPrevDestination();
            // Coarse slices are two mini-segments long and are used only for the Z tracking below.
            double sliceLength = 2 * detector.detector.params._miniSegmentLength;
            double segmentAngle = segment_angle;

            // Slice points. Start from first point
            List<List<CloudPoint>> slices = Points2D.getFixedSlicesY(Rotations.rotate(segmentPoints, segmentAngle), sliceLength);
            Coord3dDouble prevPointRotated = Rotations.rotateCoordinates3D(prevPoint, segmentAngle);
            segmentBounds = Rotations.rotateCoordinates3D(segmentBounds, segmentAngle);
            SpatialBounds segment_rotated_bounds = SpatialBounds.fromCoordinateList(segmentBounds);

            // Slices are ordered starting nearest the previous location, so Z tracking starts from
            // a height known to be on the road.
            if (Points2D.distance(prevPointRotated, slices.get(0)) > Points2D.distance(prevPointRotated, slices.get(slices.size() - 1))) {
                Collections.reverse(slices);
            }

            List<CloudPoint> selectedSlices = new ArrayList<>();
            List<CloudPoint> aux = new ArrayList<>();
            // Limits in the Z axis, starting around the previous location
            double[] slicePrevBound = {prevPoint.getZ() - 0.5 * segment_rotated_bounds.getSizeZ(),
                    prevPoint.getZ() + 0.5 * segment_rotated_bounds.getSizeZ()};
            for (int j = 0; j < slices.size(); j++) {
                List<CloudPoint> sliceAux = new ArrayList<>(slices.get(j));

                // 1. Discard far points
                aux.clear();
                for (CloudPoint point : sliceAux) {
                    // The Z window is inclusive at both ends. The negated comparisons also let a
                    // NaN Z pass.
                    if (!(point.getZ() < slicePrevBound[0]) && !(point.getZ() > slicePrevBound[1])) {
                        // Stay in the middle
                        if (segment_rotated_bounds.contains2D(point.getCoordinate())) {
                            aux.add(point);
                        }
                    }
                }
                // If no points are left, skip the slice
                if (aux.size() == 0) {
                    continue;
                }

                // 2. Set limits in the Z axis for the next slice
                double center = 0;
                for (CloudPoint point : aux) {
                    center += point.getZ();
                }
                center = center / aux.size();
                // The Z window follows the mean height of the last non-empty slice, which lets the
                // scan follow slopes. Empty slices leave the window where it was.
                slicePrevBound[0] = center - 0.5 * segment_rotated_bounds.getSizeZ();
                slicePrevBound[1] = center + 0.5 * segment_rotated_bounds.getSizeZ();

                // Add slice to all slices
                selectedSlices.addAll(Rotations.rotateBack((aux), segmentAngle));
            }
            // Stops when no slice had points inside the Z window and the lateral bounds.
            if (selectedSlices.size() == 0) {
                break;
            }
            // Check inside the small segment for the mark
            segmentPoints = Rotations.rotate(selectedSlices, segment_angle);

            Coord3dDouble prevRotated = Rotations.rotateCoordinates3D(direction.getPrevDestination(), segment_angle);
            Coord3dDouble destRotated = Rotations.rotateCoordinates3D(direction.getDestination(), segment_angle);

            // Slice points in small slices to find intensity peaks inside the segment
            slices = Points2D.getFixedSlicesY(segmentPoints, detector.detector.params._miniSegmentLength);

            if (Points3D.distance(prevRotated, slices.get(0)) > Points3D.distance(prevRotated, slices.get(slices.size() - 1))) {
                Collections.reverse(slices);
            }

            // Remove points too high (if we select them we will grow the segment
            // with structures which are too high
            for (List<CloudPoint> slice : slices) {
                List<CloudPoint> sliceAux = slice;
                removeHighPoints(sliceAux, detector.detector.params._miniSegmentGroundMargin);
            }

            // Grow the selected small segments to get line segments
            List<List<CloudPoint>> rawSliceSegments = collectSegments(segmentPoints, prevRotated, totalAvgIntensity, overNeightbourAvailable, start_neighbour_length, avgWidth);

            List<CloudPoint> finalSegment;
            // Select final segment (remove slices away from the line)
            if (it == 0) {
                rawSliceSegments = selectSegmentsTowards(rawSliceSegments, prevRotated, Rotations.rotateCoordinates3D(initialDirection[1], segment_angle));
                // On the first pass collectSegments receives a null border flag and so never
                // returns null. finalSegment can only be null on later passes, when the slices
                // were too dim.
                finalSegment = flatten(rawSliceSegments);
                // On the first pass this decides which of the initial neighbours is the dash and
                // which is the gap. start_neighbour_length becomes the expected gap to the
                // previous location and end_neighbour_length the expected dash length, taken from
                // distances between the three start points.
                if (Points2D.distance(prevRotated, finalSegment) < Points2D.distance(destRotated, finalSegment)) {
                    overNeightbourAvailable = true;
                    end_neighbour_length = Points2D.distance(initialDirection[0], initialDirection[1]);
                    start_neighbour_length = Points2D.distance(initialDirection[1], initialDirection[2]);
                } else {
                    overNeightbourAvailable = false;
                    start_neighbour_length = Points2D.distance(initialDirection[0], initialDirection[1]);
                    end_neighbour_length = Points2D.distance(initialDirection[1], initialDirection[2]);
                }
            } else {
                finalSegment = flatten(rawSliceSegments);
            }
            if (finalSegment == null) {
                break;
            }

            // Both lengths are assigned on the first pass and only reassigned from doubles
            // afterwards, so unboxing them here never meets null.
            cleanSlice(finalSegment, end_neighbour_length, prevRotated, start_neighbour_length, totalAvgIntensity);

            // Remove non acceptable points (possible return arc)
            removeDimPoints(finalSegment, detector.detector.params._percent_max_intensity);

            if (end_neighbour_length != null) {
                refineSegment(finalSegment, prevRotated, end_neighbour_length, start_neighbour_length, detector.detector.params._miniSegmentLength);
            }

            if (it == 0) {
                // Update the average mark width
                if (rawSliceSegments.size() > 0) {
                    double newAvgWidth = 0;
                    int count = 0;
                    // Only segments whose X extent lies within the allowed mark widths contribute
                    // to the new average width.
                    for(List<CloudPoint> finalSegment_ : rawSliceSegments) {
                        SpatialBounds finalSegmentBounds = boundsOf(finalSegment_);
                        // Check segment bounds
                        if (finalSegmentBounds.isValid()
                                && finalSegmentBounds.getSizeX() >= detector.detector.params._minWidthMark
                                && finalSegmentBounds.getSizeX() <= detector.detector.params._maxWidthMark) {
                            newAvgWidth += finalSegmentBounds.getSizeX();
                            count++;
                        }
                    }
                    if (count > 0) {
                        avgWidth = newAvgWidth / (1.0 * count);
                    }
                }
            }
            // Check final line and some preconditions
            SpatialBounds finalSegmentBounds = boundsOf(finalSegment);
            if (finalSegmentBounds.isInvalid())
            {
                break;
            }
            double segmentHeight = finalSegmentBounds.getSizeY();

            double segmentDistance;
            if (it == 0) {
                if (overNeightbourAvailable) {
                    segmentDistance = Points2D.distance(initialDirection[1], initialDirection[2]);
                } else {
                    segmentDistance = Points2D.distance(initialDirection[0], initialDirection[1]);
                }
            } else {
                // finalSegment is still in the rotated frame here, and prevRotated may already
                // hold the X set by collectSegments.
                segmentDistance = Points2D.distance(prevRotated, finalSegment);
            }

            // Check width (stop at road borders)
            if (segmentHeight < 0.5 * end_neighbour_length) {
                break;
            }

            // Check distance between line and previous
            double minSegmentDistance = (1+detector.detector.params._maxNulls) * detector.detector.params._miniSegmentLength;
            if (0.5 * start_neighbour_length > minSegmentDistance) {
                minSegmentDistance = 0.5 * start_neighbour_length;
            }
            double maxSegmentDistance = 2 * start_neighbour_length;
            if (minSegmentDistance * 2.0 > maxSegmentDistance) {
                maxSegmentDistance = minSegmentDistance * 2.0;
            }
            if (segmentDistance < minSegmentDistance || segmentDistance > maxSegmentDistance) {
                // Add the line as the end of previous lines
                if (it > 0 && segmentDistance < minSegmentDistance) {
                    if (segments != null && segments.size() >= 2) {

                        List<CloudPoint> lastSegment = segments.get(segments.size() - 1);
                        List<CloudPoint> prevSegment = segments.get(segments.size() - 2);

                        CloudPoint iniPoint, endPoint;
                        List<CloudPoint> prolongation = new ArrayList<>();
                        Coord3dDouble[] initialDirection_ = SegmentAux.getSegmentEnds(lastSegment);

                        // A segment found too close after the first pass is merged into the dash
                        // before it. The last saved segment is replaced by a single point:
                        // whichever of its ends lies nearer the segment before it.
                        if (Points3D.distance(initialDirection_[0], prevSegment) < Points3D.distance(initialDirection_[1], prevSegment)) {
                            // The origin is closer to the last segment
                            iniPoint = new CloudPoint();
                            iniPoint.setX(initialDirection_[0].getX());
                            iniPoint.setY(initialDirection_[0].getY());
                            iniPoint.setZ(initialDirection_[0].getZ());
                            prolongation.add(iniPoint);
                        } else {
                            // The end is closer to the last segment
                            endPoint = new CloudPoint();
                            endPoint.setX(initialDirection_[1].getX());
                            endPoint.setY(initialDirection_[1].getY());
                            endPoint.setZ(initialDirection_[1].getZ());
                            prolongation.add(endPoint);
                        }
                        segments.remove(lastSegment);
                        segments.add(prolongation);
                    }
                }

                // No changes in the current location
                break;
            }

            // Save the distance for the next step
            if (it != 0) {
                start_neighbour_length = segmentDistance;
                end_neighbour_length = segmentHeight;
            }

            // Update destination
            finalSegment = Rotations.rotateBack(finalSegment, segment_angle);
            Equation2D eq = Equation2D.get(finalSegment);
            Coordinate closer = eq.getCloserOnLine(direction.getDestination());
            // Get closer extreme creating line
            CloudPoint[] extremes = Points3D.getEndsLine(finalSegment);
            if (extremes == null) {
                break;
            }
            // Z is taken from the extreme nearer the current destination.
            double Z = extremes[0].getZ();
            if (CoordinateUtils.distance3D(
                    extremes[0].getCoordinate(), direction.getDestination())
                    > CoordinateUtils.distance3D(extremes[1].getCoordinate(), direction.getDestination())) {
                Z = extremes[1].getZ();
            }
            // The destination moves onto the fitted line only when it is more than half the
            // maximum mark width away from it. Smaller offsets keep its XY and update only Z.
            if (Points2D.distance(closer, direction.getDestination()) > 0.5 * detector.detector.params._maxWidthMark) {
                // Full displacement
                direction.updateDestination(new Coord3dDouble(closer.getX(), closer.getY(), Z));
            } else {
                direction.updateDestination(new Coord3dDouble(direction.getDestination().getX(), direction.getDestination().getY(), Z));
            }

            // The next search reaches one dash length plus 1.5 gaps beyond the far end. A height
            // of 3 and a gap of 9 give 16.5.
            double activeZone = segmentHeight + segmentDistance * 1.5;

            Coord3dDouble[] destinations = computeSegmentEnds(finalSegment, activeZone);
            // First destination is the closer one
            Coord3dDouble destination = destinations[1];
            closer = eq.getCloserOnLine(destination);
            destination.setX(closer.getX());
            destination.setY(closer.getY());

            // Add the new destination found
            direction.updateDestination(destinations[0]);
            direction.addNewDestination(destination);

            // Update avgIntensity (to control possible intensity drops)
            double newValue = 0.0;
            int c = 0;
            for(List<CloudPoint> finalSegment_ : rawSliceSegments) {
                // The running intensity is the mean of each raw segment's top-20% intensity. Empty
                // segments are skipped, and the previous value is kept when all of them are empty.
                Double avgIntensityAux = averageTopIntensity(finalSegment_, 0.2);
                if (avgIntensityAux != null) {
                    c++;
                    newValue += avgIntensityAux;
                }
            }
            if (c != 0) {
                newValue = newValue / c;
                totalAvgIntensity = newValue;
            }

            // Save the segment path building the dashed mark
            if (segments == null) {
                segments = new ArrayList<>();
                // The start point is considered only once, when the first segment is saved, and
                // only when the direction log holds exactly three entries.
                if (direction.getSizeLog() == 3 && SegmentAux.startShouldBeAdded(direction.getStart(), finalSegment, detector.detector.params._miniSegmentLength)) {
                    // Add starting point
                    segments.add(Arrays.asList(Points3D.convertToCloudPoints(direction.getStart())));
                }
            }

            if (intermediateSegments == null) {
                intermediateSegments = new ArrayList<>();
            }
            segments.add(finalSegment);
            if (finalSegment.size() >= 2) {
                Coord3dDouble[] initialDirection_ = SegmentAux.getSegmentEnds(finalSegment);
                // If the middle point cannot be built, the segment stays saved without a middle
                // point.
                try {
                    // Get middle point
                    Coord3dDouble middlePoint = new Coord3dDouble(0.5 * (initialDirection_[0].getX() + initialDirection_[1].getX()),
                            0.5 * (initialDirection_[0].getY() + initialDirection_[1].getY()),
                            0.5 * (initialDirection_[0].getZ() + initialDirection_[1].getZ()));
                    intermediateSegments.add(middlePoint);
                } catch (Exception e) {
                }
            }
            it++;
        }
        // null means no dash was accepted.
        if (segments == null) {
            return null;
        }
        roadMark = new RoadMark(segments, RoadMark.LINE_TYPE_DASHED, false);

        return roadMark;
    }

    /**
     * Grow every slice of the cloud around the previous location to get the
     * mark segments
     *
     * @param pointCloud Rotated pointcloud
     * @param prevRotated Previous location (rotated); its X is moved to the center of the intense zones
     * @param avgIntensity Average intensity of the previous segments
     * @param startBorderAvailable {@code null} in the first step
     * @param end_neighbour_length Expected distance to the previous location
     * @param avgWidth Average mark width
     * @return Selected slices or {@code null} if they are too dim
     */
    private List<List<CloudPoint>> collectSegments(List<CloudPoint> pointCloud,
            Coord3dDouble prevRotated,
            Double avgIntensity,
            Boolean startBorderAvailable,
            Double end_neighbour_length,
            double avgWidth) {

        // A copy is used so that slice ordering, growth and distance checks keep the original
        // location while prevRotated's X is updated below.
        Coord3dDouble prev = new Coord3dDouble(prevRotated.getX(), prevRotated.getY(), prevRotated.getZ());

        List<List<CloudPoint>> slices = Points2D.getFixedSlicesY(pointCloud, detector.detector.params._miniSegmentLength);

        // If the first slice is the one away from  the previous location inverse them
        if (Points3D.distance(prev, slices.get(0)) > Points3D.distance(prev, slices.get(slices.size() - 1))) {
            Collections.reverse(slices);
        }

        for (List<CloudPoint> slice : slices) {
            // Remove points too high (if we select them we will grow the segment
            // with structures which are too high
            List<CloudPoint> sliceAux = slice;
            removeHighPoints(sliceAux, detector.detector.params._miniSegmentGroundMargin);
        }
        List<List<CloudPoint>> selectedSlices = new ArrayList<>();
        List<CloudPoint> slice = new ArrayList<>();
        for (int i = 0; i < slices.size(); i++) {
            slice.clear();
            // Select part of the cloud to be growed
            growSegment(slices.get(i), prev, detector.detector.params._horizStep, detector.detector.params._percent_max_intensity, avgIntensity, avgWidth, slice);
            try {
                // Change actual position (center)
                if (Utils.getAvgTopIntensity(slice, 0.2) > detector.detector.params._percent_max_intensity * Utils.getAvgTopIntensity(slices.get(i), 0.3)) {
                    prevRotated.setX(boundsOf(slice).getCenterX());
                }
            } catch (Exception e) {
            }
            // slice is a reused buffer cleared on every iteration, so a copy must be stored.
            selectedSlices.add(new ArrayList<>(slice));
        }

        // On the first pass no intensity filter or side selection is applied, and every grown
        // slice is returned.
        if (startBorderAvailable == null) {
            return selectedSlices;
        }

        Double maxIntensity = null;

        for (List<CloudPoint> finalSegment : selectedSlices) {
            if (finalSegment == null || finalSegment.size() == 0) {
                continue;
            }
            // end_neighbour_length here holds the caller's expected gap. Slices closer than half
            // of it to the previous location are left out of the brightness check.
            if (end_neighbour_length != null && Points2D.distance(prev, finalSegment) < 0.5 * end_neighbour_length) {
                continue;
            }

            Double finalSegmentInt = Utils.getAvgTopIntensity(finalSegment, 0.2);
            if (finalSegmentInt == null) {
                continue;
            }
            if (maxIntensity == null || finalSegmentInt > maxIntensity) {
                maxIntensity = finalSegmentInt;
            }
        }
        // The whole step is rejected when even the brightest remaining slice falls below
        // _percent_max_intensity times the running average intensity.
        if (maxIntensity != null && maxIntensity < detector.detector.params._percent_max_intensity * avgIntensity) {
            return null;
        }

        // Check if over or below is better
        boolean over_is_ok = true;
        // Slices are ordered nearest-first, so if the first slice lies above the last one the far
        // side is below prev. removeSegmentsPastY then keeps only slices lying entirely on the far
        // side of prev's Y.
        if (boundsOf(slices.get(0)).getCenter2D().getY()
                > boundsOf(slices.get(slices.size() - 1)).getCenter2D().getY()) {
            over_is_ok = false;
        }

        // Remove far way segments
        removeSegmentsPastY(selectedSlices, prev.getY(), over_is_ok);

        return selectedSlices;
    }

    /**
     * Grow a zone of the slice sideways from the previous location while the
     * intensity holds and store it in {@code selectedZone}.
     *
     * @param pointCloud Slice points
     * @param prevPointRotated Previous location (rotated)
     * @param zoneGap Lateral step
     * @param maxPercentIntensity Intensity factor
     * @param avgIntensity Average intensity of the previous segments
     * @param avgWidth Average mark width
     * @param selectedZone Output with the selected points
     */
    private static void growSegment(List<CloudPoint> pointCloud,
            Coord3dDouble prevPointRotated,
            double zoneGap,
            double maxPercentIntensity,
            Double avgIntensity,
            double avgWidth,
            List<CloudPoint> selectedZone) {

        // Is first point center for the new zone
        final Coord3dDouble lastCenter = prevPointRotated;

        if (pointCloud.size() == 0) {
            return;
        }
        SpatialBounds clusterBounds = boundsOf(pointCloud);

        // Includes the first zone
        int endMaxIndex = 0, endMinIndex = 0;
        double[] bounds = new double[2];
        bounds[0] = lastCenter.getX();
        bounds[1] = lastCenter.getX();

        List<CloudPoint> zone = new ArrayList<>();
        Double minIntensity = avgIntensity;

        Double centerAvg = Utils.getAvgTopIntensity(pointCloud, 0.2);
        Double zoneIntensity;
        Integer under_avg = 0;
        // Strips are taken from the current edge to each step while the step stays below the
        // cluster's maxX. With center 0, step 0.1 and maxX 0.35, points between 0.3 and 0.35 are
        // never reached.
        for (double totStep = zoneGap; lastCenter.getX() + totStep < clusterBounds.getMaxX(); totStep += zoneGap) {

            // Set bounds for the new zone to add it to the final segment (lateral up)
            zone = pointsInXRange(pointCloud, bounds[1], lastCenter.getX() + totStep);

            if (zone.size() > 0) {
                // Check it is not a new mark
                zoneIntensity = Utils.getAvgTopIntensity(zone, 0.2);

                under_avg = 0;
                if (minIntensity != null) {
                    try {
                        if (zoneIntensity < maxPercentIntensity * minIntensity) {
                            under_avg++;
                        }
                    } catch (Exception e) {
                    }
                }
                if (under_avg >= 2) {
                    if (endMaxIndex != 0) {
                        break;
                    }
                    endMaxIndex = 1;
                } else {
                    // Update intensities
                    try {
                        if (minIntensity == null || zoneIntensity > minIntensity) {
                            minIntensity = zoneIntensity;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    bounds[1] = lastCenter.getX() + totStep;
                }
            }
        }
        int under_avg_mode = 0;
        Double min_intensity_mode = avgIntensity;
        for (double totStep = zoneGap; clusterBounds.getMinX() < lastCenter.getX() - totStep; totStep += zoneGap) {
            // Set bounds for the new zone to add it to the final segment (lateral down)
            zone = pointsInXRange(pointCloud, lastCenter.getX() - totStep, bounds[0]);
            if (zone.size() == 0) {
                continue;
            }
            // Check it is not a new mark
            Double zoneIntensity_mode = Utils.getAvgTopIntensity(zone, 0.2);

            under_avg_mode = 0;
            if (min_intensity_mode != null) {
                try {
                    if (zoneIntensity_mode < maxPercentIntensity * min_intensity_mode) {
                        under_avg_mode++;
                    }
                } catch (Exception e) {
                }
            }
            if (under_avg_mode >= 2) {
                if (endMinIndex != 0) {
                    break;
                }
                endMinIndex = 1;
            } else {
                // Update intensities
                try {
                    if (min_intensity_mode == null || zoneIntensity_mode > min_intensity_mode) {
                        min_intensity_mode = zoneIntensity_mode;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bounds[0] = lastCenter.getX() - totStep;
            }
        }
        double segmentWidth = bounds[1] - bounds[0];
        // With no running average and no points found left of the center, nothing is selected.
        if (min_intensity_mode == null) {
            return;
        }

        // A zero width means neither side grew. If the slice as a whole is still bright, the X
        // extent of its bright points is used instead.
        if (segmentWidth == 0 && centerAvg > maxPercentIntensity * min_intensity_mode) {
            // Much more intense, it could be near other mark
            List<CloudPoint> limitPoints = SegmentAux.getHighIntensityPoints(
                    pointCloud, maxPercentIntensity * min_intensity_mode);
            SpatialBounds limitZone = boundsOf(limitPoints);
            if (limitZone != null && limitZone.isValid()) {
                bounds[0] = limitZone.getMinX();
                bounds[1] = limitZone.getMaxX();
            }
            segmentWidth = bounds[1] - bounds[0];
        }

        // A width outside [avgWidth, 1.3 × avgWidth] is replaced by the avgWidth window with the
        // highest mean intensity relative to the rest of the slice. When the width is below
        // avgWidth the loop does not run, so the bounds stay. With bounds 0–0.5, avgWidth 0.2 and
        // step 0.1, windows start at 0, 0.1 and 0.2.
        if (segmentWidth > avgWidth * 1.3 || segmentWidth < avgWidth) {
            // Divide in parts and check intensity
            double step = zoneGap;
            double[] bestPart = null;
            Double best_intensity_value = null;

            for (double pos = bounds[0]; pos + avgWidth < bounds[1]; pos += step) {
                zone = pointsInXRange(pointCloud, pos, pos + avgWidth);
                if (zone.size() == 0) {
                    continue;
                }

                List<CloudPoint> outs = new ArrayList<>(pointCloud);
                outs.removeAll(zone);

                double diff = Utils.getAvgTopIntensity(zone, 1.0) - Utils.getAvgTopIntensity(outs, 1.0);

                if (best_intensity_value == null || diff > best_intensity_value) {
                    best_intensity_value = diff;
                    bestPart = new double[2];
                    bestPart[0] = pos;
                    bestPart[1] = pos + avgWidth;
                }
            }
            if (bestPart != null) {
                bounds = bestPart.clone();
            }
        }

        selectedZone.addAll(pointsInXRange(pointCloud, bounds[0], bounds[1]));

        // Computes the new average intensities
        Double zoneIntensity_x = Utils.getAvgTopIntensity(selectedZone, 0.2);
        List<CloudPoint> others = new ArrayList<>(pointCloud);
        others.removeAll(selectedZone);

        int underAvgRight = 0;
        if (avgIntensity != null && zoneIntensity_x != null) {
            try {
                if (zoneIntensity_x < maxPercentIntensity * 0.5 * avgIntensity) {
                    underAvgRight = underAvgRight + 1;
                }
            } catch (Exception e) {
            }
            if (underAvgRight >= 2) {
                selectedZone.clear();
                return;
            }
        }
    }

    /**
     * Choose between more than one segment using the intensity
     *
     * @param rawSegments Segments
     * @param prevRotated Previous location for the actual segment
     * @param currentRotated New possible segment destination
     * @return Final list of rotated slices representing the segment
     */
    private static List<List<CloudPoint>> selectSegmentsTowards(List<List<CloudPoint>> rawSegments,
            Coord3dDouble prevRotated,
            Coord3dDouble currentRotated) {

        // Check bottom-over segmentation
        double first_over_intensity = 0;
        int f_o_i_count = 0;
        double first_below_intensity = 0;
        int f_b_i_count = 0;
        boolean first_over = true;
        Integer div_index = null;
        for (int i = 0; i < rawSegments.size(); i++) {
            if (rawSegments.get(i) == null || rawSegments.get(i).size() == 0) {
                continue;
            }
            // Don't compare with empty slices
            SpatialBounds slice_bounds = boundsOf(rawSegments.get(i));
            if (slice_bounds.isInvalid()) {
                continue;
            }
            // Check if the bottom space has lower intensity
            if ((first_over && prevRotated.getY() < currentRotated.getY()
                    && slice_bounds.getMaxY() > currentRotated.getY())
                    || (first_over && prevRotated.getY() > currentRotated.getY()
                    && slice_bounds.getMinY() < currentRotated.getY())) {
                first_over = false;
                div_index = i;
            }
            if (first_over) {
                first_below_intensity += Utils.getAvgTopIntensity(rawSegments.get(i), 1.0);
                f_b_i_count++;
            } else {
                first_over_intensity += Utils.getAvgTopIntensity(rawSegments.get(i), 1.0);
                f_o_i_count++;
            }
        }

        // Normalize intensities
        first_below_intensity = first_below_intensity / f_b_i_count;
        first_over_intensity = first_over_intensity / f_o_i_count;

        List<List<CloudPoint>> selected = new ArrayList<>();
        for (int i = 0; i < rawSegments.size(); i++) {

            // The slice at div_index goes to whichever group wins. When no slice reaches past
            // currentRotated, the over group is empty and its mean is 0/0 = NaN, so both tests
            // fail, div_index is never unboxed and an empty list is returned. Equal means also
            // select nothing.
            if ((first_below_intensity > first_over_intensity && i <= div_index)
                    || (first_below_intensity < first_over_intensity && i >= div_index)) {
                List<CloudPoint> sliceAux = rawSegments.get(i);
                selected.add(sliceAux);
            }
        }
        return selected;
    }

    /**
     * Keep only segments in one side of Y
     *
     * @param slices Linear slices
     * @param Y Center of reference
     * @param over Side considered as the good one
     */
    private static void removeSegmentsPastY(List<List<CloudPoint>> slices, double Y,
            boolean over) {
        List<List<CloudPoint>> to_remove = new ArrayList<>();
        for (int i = 0; i < slices.size(); i++) {

            if (slices.size() == 0) {
                to_remove.add(slices.get(i));
                continue;
            }

            SpatialBounds slice_bounds = boundsOf(slices.get(i));
            if (slice_bounds.isInvalid()) {
                to_remove.add(slices.get(i));
                continue;
            }

            // Get if it is below the threshold Y
            if (over && slice_bounds.getMinY() < Y) {
                to_remove.add(slices.get(i));
                continue;
            }
            if (!over && slice_bounds.getMaxY() > Y) {
                to_remove.add(slices.get(i));
                continue;
            }
        }
        slices.removeAll(to_remove);
    }

    /**
     * Build a list of points in an X range
     *
     * @param input Input pointcloud
     * @param initialX Minimum X
     * @param finalX Maximum X
     * @return Points with X between inputs
     */
    private static List<CloudPoint> pointsInXRange(
            List<CloudPoint> input, double initialX, double finalX) {
        List<CloudPoint> outList = new ArrayList<>();
        for (CloudPoint point : input) {
            // Both ends are inclusive, so a point lying exactly on a shared edge belongs to both
            // neighbouring strips.
            if (point.getX() >= initialX && point.getX() <= finalX) {
                outList.add(point);
            }
        }
        return outList;
    }

    /**
     * Flat a list of slices to a single list
     *
     * @param slices List of lists (slices)
     * @return Single list of points
     */
    private static List<CloudPoint> flatten(
            List<List<CloudPoint>> slices) {
        if (slices == null) {
            return null;
        }
        List<CloudPoint> outList = new ArrayList<>();
        for (List<CloudPoint> slice : slices) {
            if (slice != null) {
                outList.addAll(slice);
            }
        }
        return outList;
    }

    /**
     * Compute the far end of the segment and a new destination displaced from
     * it along the segment line
     *
     * @param points Cloud
     * @param zoneGap Displacement of the new destination
     * @return Segment end and new destination, the one closer to the previous destination first
     */
    private Coord3dDouble[] computeSegmentEnds(
            List<CloudPoint> points,
            double zoneGap) {
        // Create equation for the line
        Equation2D eq = Equation2D.get(points);
        final double angleZERO = eq.getAngleToY();
        // Get extremes line and move them to the line
        CloudPoint[] extremes = Points3D.getEndsLine(points);

        for (CloudPoint point : extremes) {
            Coordinate closer = eq.getCloserOnLine(point.getCoordinate());
            point.setX(closer.getX());
            point.setY(closer.getY());
        }
        Coord3dDouble prevLocationRotated = direction.getPrevDestination();

        Coord3dDouble closer, farther;
        // Extremes are compared with the unrotated previous destination in the original frame.
        // Only then are they rotated so the fitted line runs along Y and the displacement can be
        // applied to Y.
        if (Points2D.distance(extremes[0].getCoordinate(), prevLocationRotated)
                > Points2D.distance(extremes[1].getCoordinate(), prevLocationRotated)) {
            closer =
                    Rotations.rotate(extremes[1], angleZERO).getCoordinate();
            farther =
                    Rotations.rotate(extremes[0], angleZERO).getCoordinate();
        } else {
            closer
                    = Rotations.rotate(extremes[0], angleZERO).getCoordinate();
            farther
                    = Rotations.rotate(extremes[1], angleZERO).getCoordinate();
        }
        // Z is extrapolated linearly past the far end. A closer Z of 10.0 and a farther Z of 10.2
        // give 10.4.
        double Z = farther.getZ() + (farther.getZ() - closer.getZ());
        Coord3dDouble outDestination;
        // The new destination is pushed along Y away from the closer end, so it always lies beyond
        // the far end.
        if (closer.getY() < farther.getY()) {
            outDestination
                    = new Coord3dDouble(farther.getX(), farther.getY() + zoneGap, Z);
        } else {
            outDestination
                    = new Coord3dDouble(farther.getX(), farther.getY() - zoneGap, Z);
        }

        Coord3dDouble startRotatedBack
                = Rotations.rotateBackCoordinates3D(farther, angleZERO);

        Coord3dDouble endRotatedBack
                = Rotations.rotateBackCoordinates3D(outDestination, angleZERO);

        // The two points are returned ordered by distance to the previous destination, nearest
        // first.
        if (Points2D.distance(direction.getPrevDestination(), startRotatedBack)
                < Points2D.distance(direction.getPrevDestination(), endRotatedBack)) {
            return new Coord3dDouble[]{startRotatedBack, endRotatedBack};
        } else {
            return new Coord3dDouble[]{endRotatedBack, startRotatedBack};
        }
    }

    /**
     * Remove very high point from the pointcloud (the ones out of a road mark)
     *
     * @param rawSlice Target pointcloud
     * @param margin Margin of the possible road mark range
     */
    private static void removeHighPoints(List<CloudPoint> rawSlice, double margin) {

        // Check preconditions
        if (rawSlice == null || rawSlice.size() == 0) {
            return;
        }

        // Compute minimum, in this way we have a reference
        double igndtz = Points3D.getMinZValue(Points3D.convertToCoordinates(rawSlice));

        // Get tallest points
        List<CloudPoint> topZone = new ArrayList<>();
        for (CloudPoint point : rawSlice) {
            if (point.getZ() > igndtz + margin) {
                topZone.add(point);
            }
        }
        // Remove tallest points
        rawSlice.removeAll(topZone);
    }

    /**
     * Compute the bounds of a cloud
     *
     * @param list Cloud
     * @return Bounds, empty bounds for a {@code null} or empty cloud
     */
    private static SpatialBounds boundsOf(List<CloudPoint> list) {
        // Empty or null input gives default bounds, which callers test with isValid or isInvalid
        // before using sizes.
        if (list != null && !list.isEmpty()) {
            return SpatialBounds.fromCoordinateList(Points3D.convertToCoordinates(list)
                    .toArray(new Coord3dDouble[list.size()]));
        }
        return new SpatialBounds();
    }

    /**
     * Stays null until the first segment is saved and returns the live list.
     */
    protected List<Coord3dDouble> getIntermediateSegments() {
        return intermediateSegments;
    }

    /**
     * Net intense zone for the lines creation
     *
     * @param cloudPoints Linear slide
     * @param end_neighbour_length Expected segment length
     * @param prevRotated Previous location (rotated)
     * @param start_neighbour_length Expected distance to the previous location
     * @param totalAvgIntensity Average intensity of the previous segments
     */
    private void cleanSlice(
            List<CloudPoint> cloudPoints, double end_neighbour_length, Coord3dDouble prevRotated,
            double start_neighbour_length, Double totalAvgIntensity) {
        // Check preconditions
        if (cloudPoints == null || cloudPoints.size() == 0) {
            // Steps run in order: the intensity cut, length and distance checks, trimming sparse
            // slices, dropping narrow groups, keeping the best group and cutting off-center
            // points. Each step works on what the previous one left.
            return;
        }

        // Compute the intense zone
        double avgIntensity = averageTopIntensity(cloudPoints, 1.0);

        // Get low intensity points
        List<CloudPoint> lowIntensity = new ArrayList<>();
        for (CloudPoint point : cloudPoints) {
            // averageTopIntensity with 1.0 is the plain mean, so points below 70% of the mean
            // intensity are dropped.
            if (point.getIntensity() < avgIntensity * 0.7) {
                lowIntensity.add(point);
            }
        }
        // Remove low intensity points
        cloudPoints.removeAll(lowIntensity);

        // Check the segment size is line-like
        filterByWidth(cloudPoints, prevRotated, detector.detector.params._miniSegmentLength,
                end_neighbour_length, start_neighbour_length, totalAvgIntensity);

        // Check that all the slices have a certain width
        trimSlices(cloudPoints, prevRotated, detector.detector.params._miniSegmentLength, end_neighbour_length);

        // Remove small parts of the slice
        removeNarrowGroups(cloudPoints, detector.detector.params._miniSegmentLength, end_neighbour_length,
                new double[]{detector.detector.params._minWidthMark, detector.detector.params._maxWidthMark});

        // Keep the best group of slices
        removeSpacedSlices(cloudPoints, prevRotated, detector.detector.params._miniSegmentLength,
                end_neighbour_length, start_neighbour_length);

        // Remove extremal points in slice
        removeOffCenterPoints(cloudPoints, detector.detector.params._miniSegmentLength, detector.detector.params._minWidthMark, detector.detector.params._maxWidthMark);
    }

    /**
     * Compute the average value of the n% most intense points
     *
     * @param list List of points
     * @param topPercent Proportion of the input list to study
     * @return Average intensity or {@code null} if there are no readings
     */
    private static Double averageTopIntensity(List<CloudPoint> list,
            double topPercent) {
        if ((list == null) || (list.size() == 0)) {
            return null;
        }

        // The count is rounded up, so any non-empty list yields at least one point for a positive
        // percent. Seven points at 0.2 keep 2.
        int topSize = (int) Math.ceil(list.size() * topPercent);
        List<CloudPoint> topValues = new ArrayList<>();
        List<CloudPoint> tmpList = new ArrayList<>(list);
        CloudPoint aux;
        for (int i = 0; i < topSize; i++) {
            aux = brightestPoint(tmpList);
            if (aux == null) {
                break;
            }
            topValues.add(aux);
            tmpList.remove(aux);
        }
        // Reached only when topPercent is zero or negative. It falls back to the mean of all
        // points.
        if (topValues.size() == 0) {
            return averageTopIntensity(list, 1.0);
        }

        int[] aux2 = new int[topValues.size()];
        for (int i = 0; i < topValues.size(); i++) {
            aux2[i] = topValues.get(i).getIntensity();
        }
        return Statistics.getAverage(aux2);
    }

    /**
     * Get brightest point in a list of points
     *
     * @param list List of points
     * @return Brightest point
     */
    private static CloudPoint brightestPoint(
            List<CloudPoint> list) {
        if (list.size() == 0) {
            return null;
        }
        CloudPoint max = null;
        for (CloudPoint point : list) {
            if (max == null || point.getIntensity() > max.getIntensity()) {
                max = point;
            }
        }
        return max;
    }

    /**
     * Check if the cloud is linear
     *
     * @param cloudPoints Input cloud
     * @param prevLocation Previous object location
     * @param gap Distance between slices
     * @param minRelWidth Expected segment length
     * @param maxRelWidth Expected distance to the previous location
     * @param totAvgIntensity Average intensity of the previous segments
     */
    private static void filterByWidth(
            List<CloudPoint> cloudPoints,
            Coord3dDouble prevLocation,
            double gap,
            double minRelWidth,
            double maxRelWidth,
            Double totAvgIntensity) {
        if (cloudPoints.size() == 0) {
            return;
        }

        List<List<CloudPoint>> slices = Points2D.getFixedSlicesY(cloudPoints, gap);

        // cloudPoints is non-empty here, so averageTopIntensity returns a value and the unboxing
        // is safe.
        double threshold = averageTopIntensity(cloudPoints, 0.3);
        Double[] slicesIntensities = new Double[slices.size()];
        Arrays.fill(slicesIntensities, null);
        for (int i = 0; i < slices.size(); i++) {
            slicesIntensities[i] = averageTopIntensity(slices.get(i), 0.3);
        }

        SpatialBounds cloudSlicesBounds = boundsOf(cloudPoints);
        double belowZoneSize = cloudSlicesBounds.getSizeY();
        double x_distance = Points2D.distance(prevLocation, cloudPoints);

        // minRelWidth is the expected segment length. The Y extent must lie strictly between 0.5×
        // and 1.5× of it, so 3.0 accepts (1.5, 4.5). distance_is_ok uses the same band around the
        // expected gap.
        boolean size_is_ok
                = (belowZoneSize < minRelWidth * 1.5)
                && (belowZoneSize > minRelWidth * 0.5);
        boolean distance_is_ok
                = (x_distance < maxRelWidth * 1.5)
                && (x_distance > maxRelWidth * 0.5);

        List<Integer> toRemove = new ArrayList<>();
        List<CloudPoint> newCloudPoints = null;
        List<Integer> keptSlices = new ArrayList<>();

        // Only runs while either check fails. The intensity cut starts at 0.9 × threshold and
        // drops by 0.1 while it is above 0.5, so each pass discards fewer slices. It stops as soon
        // as length and distance both fit.
        for (double maxPercent = 0.9; (distance_is_ok == false || size_is_ok == false) && maxPercent > 0.5; maxPercent -= 0.1) {

            toRemove.clear();
            keptSlices.clear();

            // Get worst slices
            for (int i = 0; i < slices.size(); i++) {
                if (slicesIntensities[i] == null) {
                    toRemove.add(i);
                    continue;
                }

                // The negated comparison keeps slices at or above maxPercent × threshold. Empty
                // slices got a null intensity and were removed above.
                if (!(slicesIntensities[i] < maxPercent * threshold)) {
                    keptSlices.add(i);
                } else {
                    toRemove.add(i);
                }
            }
            if (toRemove.size() <= 0) {
                continue;
            }

            // Keep only slices with good intensity
            newCloudPoints = new ArrayList<>();
            for (int keptSlice : keptSlices) {
                newCloudPoints.addAll(slices.get(keptSlice));
            }

            cloudSlicesBounds = boundsOf(newCloudPoints);
            belowZoneSize = cloudSlicesBounds.getSizeY();
            x_distance = Points2D.distance(prevLocation, newCloudPoints);

            size_is_ok
                    = (belowZoneSize < minRelWidth * 1.5)
                    && (belowZoneSize > minRelWidth * 0.5);
            distance_is_ok
                    = (x_distance < maxRelWidth * 1.5)
                    && (x_distance > maxRelWidth * 0.5);
        }
        // One passing check is enough to accept the last intensity-filtered cloud. If no pass
        // removed anything, newCloudPoints stays null and the cloud is kept as it is.
        if (distance_is_ok || size_is_ok) {
            if (newCloudPoints != null) {
                // Return the clear cloud
                cloudPoints.clear();
                cloudPoints.addAll(newCloudPoints);
            }
        } else {
            // First check the average of average intensities of each slice
            List<Integer> removed_indexes = new ArrayList<>();

            double[] sliceIntensities_2 = new double[slices.size()];
            Arrays.fill(sliceIntensities_2, 0.0);
            for (int i = 0; i < slices.size(); i++) {
                if (slices.get(i) == null || slices.get(i).size() == 0) {
                    removed_indexes.add(i);
                    continue;
                }
                sliceIntensities_2[i] = averageTopIntensity(slices.get(i), 1.0);
            }
            for (int i = 0; i < slices.size(); i++) {
                if (!removed_indexes.contains(i)) {
                    // This check runs only when a running average exists.
                    // Slices whose mean intensity is below 80% of that average are flagged.
                    if (totAvgIntensity != null && sliceIntensities_2[i] < 0.8 * totAvgIntensity) {
                        removed_indexes.add(i);
                    }
                }
            }
            // Remove outlier slices
            // Avoid to remove all cloud (this can be a problem)
            if (removed_indexes.size() < 0.9 * slices.size()) {
                for (Integer i : removed_indexes) {
                    cloudPoints.removeAll(slices.get(i));
                }
            }
        }
    }

    /**
     * Remove the slices with less than half the average number of points
     *
     * @param cloudPoints All the pointcloud
     * @param previousRotated Current segment previous location
     * @param segmentGap Gap between slices
     * @param maxPercentIntensity Expected segment length
     */
    private static void trimSlices(
            List<CloudPoint> cloudPoints,
            Coord3dDouble previousRotated,
            double segmentGap,
            double maxPercentIntensity) {

        // Check if it is needed to trim the segment
        List<List<CloudPoint>> slices = Points2D.getFixedSlicesY(cloudPoints, segmentGap);
        if (Points2D.distance(previousRotated, slices.get(0))
                > Points2D.distance(previousRotated, slices.get(slices.size() - 1))) {
            Collections.reverse(slices);
        }

        SpatialBounds clusterBounds = boundsOf(cloudPoints);
        // Trimming is skipped unless the cluster's Y extent exceeds the expected length by more
        // than one gap. A length of 3.0 with a gap of 0.25 trims only above 3.25.
        if (clusterBounds.isInvalid()
                || clusterBounds.getSizeY() - maxPercentIntensity <= segmentGap) {
            // Do nothing
            return;
        }
        // Compute average point number and min/max number
        Integer maxSliceSize = null;
        Integer minSliceSize = null;
        Integer pointNumber;
        int cuentaA = 0;
        double avgSliceSize = 0;
        for (int i = 0; i < slices.size(); i++) {
            pointNumber = slices.get(i).size();
            if (pointNumber > 0) {
                avgSliceSize += pointNumber;
                cuentaA++;
            }
            if (minSliceSize == null || pointNumber < minSliceSize) {
                minSliceSize = pointNumber;
            }
            if (maxSliceSize == null || pointNumber > maxSliceSize) {
                maxSliceSize = pointNumber;
            }
        }
        avgSliceSize = avgSliceSize / (double) cuentaA;

        List<CloudPoint> toRemove = new ArrayList<>();
        List<List<CloudPoint>> listAux = new ArrayList<>();
        removeEmptySlices(slices);
        for (int i = 0; i < slices.size(); i++) {
            // The threshold is half the mean count of non-empty slices. Counts 20, 18, 4 and 22
            // give a mean of 16, so the slice with 4 points goes.
            if (slices.get(i).size() < (avgSliceSize * 0.5)) {
                toRemove.addAll(slices.get(i));
                listAux.add(slices.get(i));
            }
        }
        slices.removeAll(listAux);

        cloudPoints.removeAll(toRemove);
    }

    /**
     * Remove empty slices inside a list of slices
     *
     * @param slices All slides of a cloud
     */
    private static void removeEmptySlices(List<List<CloudPoint>> slices) {
        List<List<CloudPoint>> emptySlices = new ArrayList<>();
        for (List<CloudPoint> list : slices) {
            if (list.isEmpty()) {
                emptySlices.add(list);
            }
        }
        slices.removeAll(emptySlices);
    }

    /**
     * Remove small groups of slices from a cloud.
     *
     * @param cloudPoints All pointcloud
     * @param segmentGap Gap with which we slice the input
     * @param prevRotated Expected segment length
     * @param widthBounds Min/max width of our mark
     */
    private static void removeNarrowGroups(
            List<CloudPoint> cloudPoints,
            double segmentGap,
            double prevRotated,
            double[] widthBounds) {
        SpatialBounds clusterBounds = boundsOf(cloudPoints);
        if (clusterBounds == null || clusterBounds.isInvalid()) {
            return;
        }
        // Separar en trozos
        List<List<CloudPoint>> slices = Points2D.getFixedSlicesY(cloudPoints, segmentGap);
        removeEmptySlices(slices);

        // Compute average width for segmentation
        double minWidth = 0;
        double maxWidth = 0;
        double avgSliceSize = 0;
        double[] slicePositions = new double[slices.size()];
        for (int i = 0; i < slices.size(); i++) {
            SpatialBounds sliceBounds = boundsOf(slices.get(i));
            minWidth += sliceBounds.getSizeX();
            avgSliceSize += slices.get(i).size();
            slicePositions[i] = sliceBounds.getCenterX();
        }
        minWidth = minWidth / (1.0 * slices.size());
        avgSliceSize = avgSliceSize / (1.0 * slices.size());
        // The mean slice width is clamped to the mark width bounds and doubled for sparse slices
        // with fewer than 10 points on average. A jump of slice centers in X larger than this
        // starts a new group.
        if (minWidth < widthBounds[0]) {
            minWidth = widthBounds[0];
        } else if (minWidth > widthBounds[1]) {
            minWidth = widthBounds[1];
        }
        if (avgSliceSize < 10) {
            minWidth = minWidth * 2.0;
        }
        maxWidth = minWidth;

        // Segment
        List<int[]> selected_sections = new ArrayList<>();
        double slicePositionDistance;
        int seg_low_index = 0;
        for (int j = 1; j < slices.size(); j++) {
            slicePositionDistance = Math.abs(slicePositions[j - 1] - slicePositions[j]);
            if (slicePositionDistance > maxWidth) {
                int[] aux = new int[2];
                aux[0] = seg_low_index;
                aux[1] = j - 1;
                selected_sections.add(aux);
                seg_low_index = j;
            }
            if (j == slices.size() - 1) {
                int[] aux = new int[2];
                aux[0] = seg_low_index;
                aux[1] = j;
                selected_sections.add(aux);
            }
        }
        List<CloudPoint> inner_cloud = new ArrayList<>();
        List<CloudPoint> removed_elements = new ArrayList<>();
        for (int[] sect : selected_sections) {
            inner_cloud.clear();
            for (int i = sect[0]; i <= sect[1]; i++) {
                inner_cloud.addAll(slices.get(i));
            }
            // Check bounds Y
            SpatialBounds sectionBounds = boundsOf(inner_cloud);
            double segLength = sectionBounds.getSizeY();
            // prevRotated here is the expected segment length. Groups shorter than half of it in Y
            // are removed.
            if (segLength < prevRotated * 0.5) {
                removed_elements.addAll(new ArrayList<CloudPoint>(inner_cloud));
            }
        }

        cloudPoints.removeAll(removed_elements);
    }

    /**
     * Keep the group of slices closest to the expected length and distance
     *
     * @param pointCloud Target pointcloud
     * @param prevRotated Previous segmentation location
     * @param segmentGap Gap between slices
     * @param right_distance Expected segment length
     * @param left_distance Expected distance to the previous location
     */
    private static void removeSpacedSlices(
            List<CloudPoint> pointCloud,
            Coord3dDouble prevRotated,
            double segmentGap,
            double right_distance,
            double left_distance) {

        List<List<CloudPoint>> slices = Points2D.getFixedSlicesY(pointCloud, segmentGap);
        removeEmptySlices(slices);

        if (slices.size() == 0) {
            return;
        }
        // Search for the empty spaces between slices
        Double[] cloudGaps = new Double[slices.size() - 1];
        Arrays.fill(cloudGaps, null);
        for (int i = 0; i < slices.size() - 1; i++) {
            try {
                List<CloudPoint> sectionA = slices.get(i);
                List<CloudPoint> sectionB = slices.get(i + 1);
                SpatialBounds boundsA = boundsOf(sectionA);
                SpatialBounds boundsB = boundsOf(sectionB);
                if (boundsA.isInvalid() || boundsB.isInvalid()) {
                    cloudGaps[i] = 0.0;
                    continue;
                }
                if (boundsA.getCenterY() < boundsB.getCenterY()) {
                    cloudGaps[i] = boundsB.getMinY() - boundsA.getMaxY();
                } else {
                    cloudGaps[i] = boundsA.getMinY() - boundsB.getMaxY();
                }
            } catch (Exception e) {

            }
        }
        // Average gap
        double cloudGapAv = 0;
        int not_null = 0;
        for (int i = 0; i < cloudGaps.length; i++) {
            if (cloudGaps[i] == null) {
                continue;
            }
            cloudGapAv += cloudGaps[i];
            not_null++;
        }
        cloudGapAv = cloudGapAv / (1.0 * not_null);
        // A mean gap below half a slice length, including a negative one from overlapping slices,
        // is replaced by one slice length. Only gaps over twice this mean split groups.
        if (cloudGapAv < segmentGap * 0.5) {
            //Very low or negative means null
            cloudGapAv = segmentGap;
        }
        List<int[]> sectionsList = new ArrayList<>();
        int sectionBegin = 0;
        for (int j = 0; j < cloudGaps.length; j++) {
            if (cloudGaps[j] != null && cloudGaps[j] > cloudGapAv * 2.0) {
                if (sectionBegin != j) {
                    int[] tuple = new int[2];
                    tuple[0] = sectionBegin;
                    tuple[1] = j;
                    sectionsList.add(tuple);
                } else {
                    // A single-index entry marks a group made of only slice j.
                    int[] tuple = new int[1];
                    tuple[0] = j;
                    sectionsList.add(tuple);
                }
                sectionBegin = j + 1;
            }
        }

        int[] tuple = new int[2];
        tuple[0] = sectionBegin;
        tuple[1] = slices.size() - 1;
        sectionsList.add(tuple);

        // From the sets found select the one closest to the expected length and distance
        List<CloudPoint> finalSlice = null;
        double bestPoints = 0;
        List<CloudPoint> sliceAux = null;
        for (int[] sub : sectionsList) {
            sliceAux = new ArrayList<>();
            if (sub.length == 2) {
                for (int i = sub[0]; i <= sub[1]; i++) {
                    sliceAux.addAll(slices.get(i));
                }
            } else {
                sliceAux.addAll(slices.get(sub[0]));
            }
            // Check length
            Double slicedHeigh = boundsOf(sliceAux).getSizeY();
            Double sliceDistance = Points2D.distance(prevRotated, sliceAux);
            if (slicedHeigh < right_distance * 0.5 || sliceDistance > 2.0 * left_distance) {
                continue;
            }

            // Distance to the previous location weighs more than length. With length 3 and gap 9,
            // height 2.8 and distance 9.5 score 0.06 + 0.35 = 0.41.
            double value = 0.3 * Math.abs(slicedHeigh - right_distance)
                    + 0.7 * Math.abs(Points2D.distance(prevRotated, sliceAux) - left_distance);

            if (finalSlice == null || value < bestPoints) {
                finalSlice = new ArrayList<>(sliceAux);
                bestPoints = value;
            }
        }
        // If no group qualifies the cloud is left unchanged.
        if (finalSlice != null && finalSlice.size() > 0) {
            pointCloud.clear();
            pointCloud.addAll(finalSlice);
        }
    }

    /**
     * Remove points too far from the center of the slices
     *
     * @param selected_elements Target pointcloud
     * @param segmentGap Gap from where to retrieve slices
     * @param right_distance Minimum mark width
     * @param left_distance Maximum mark width
     */
    private static void removeOffCenterPoints(
            List<CloudPoint> selected_elements,
            double segmentGap,
            double right_distance,
            double left_distance) {

        // Check section and borders
        SpatialBounds clusterBounds = boundsOf(selected_elements);
        // Nothing is done when the overall X extent already lies strictly between the minimum and
        // maximum mark widths.
        if (clusterBounds.isInvalid() || (clusterBounds.getSizeX() > right_distance
                && clusterBounds.getSizeX() < left_distance)) {
            // The cluster width is already within the range
            return;
        }

        // Create slices and remove empty ones
        List<List<CloudPoint>> slices = Points2D.getFixedSlicesY(selected_elements, segmentGap);
        removeEmptySlices(slices);

        // Compute center of the cloud and width
        double cloudCenter = 0;
        double cloudWidth = 0;
        int countWidth = 0;
        for (List<CloudPoint> slice : slices) {
            SpatialBounds sliceBounds = boundsOf(slice);
            if (sliceBounds.isInvalid()) {
                continue;
            }
            cloudCenter += sliceBounds.getCenterX();
            cloudWidth += sliceBounds.getSizeX();
            countWidth++;
        }
        if (countWidth == 0) {
            return;
        }
        cloudCenter = cloudCenter / countWidth;
        cloudWidth = cloudWidth / countWidth;

        // Remove slices outside the central zone
        // First case => from left
        List<CloudPoint> outliers = new ArrayList<>();
        SpatialBounds bounds_aux;
        boolean tooLeft;
        boolean tooRight;
        for (List<CloudPoint> slice : slices) {
            bounds_aux = boundsOf(slice);
            if (bounds_aux.isInvalid()) {
                continue;
            }
            tooLeft = false;
            tooRight = false;
            // Both sides use the mean slice center and the mean slice width. A slice is checked if
            // it crosses center ± 0.5 × width, but on the right only points beyond 0.7 × width are
            // cut. Center 0 and width 0.2 cut left of −0.1 and right of 0.14.
            if (bounds_aux.getMinX() < cloudCenter - cloudWidth * 0.5) {
                tooLeft = true;
            }
            // Now check right matches
            if (bounds_aux.getMaxX() > cloudCenter + cloudWidth * 0.5) {
                tooRight = true;
            }
            if (!tooLeft && !tooRight) {
                continue;
            }
            for (CloudPoint point : slice) {
                if (tooLeft && point.getX() < cloudCenter - cloudWidth * 0.5) {
                    outliers.add(point);
                }
                //Second case => from right
                if (tooRight && point.getX() > cloudCenter + cloudWidth * 0.7) {
                    outliers.add(point);
                }
            }
        }
        selected_elements.removeAll(outliers);
    }

    /**
     * Delete most remarkable dimmed points from the pointcloud
     *
     * @param target_elements Target pointcloud
     * @param percentDimmed Factor to select dimmed points zone
     */
    private static void removeDimPoints(
            List<CloudPoint> target_elements,
            double percentDimmed) {
        // Check preconditions
        if (target_elements == null || target_elements.size() == 0) {
            return;
        }

        // Get top brightest average
        double topAvg = percentDimmed * averageTopIntensity(target_elements, 0.2);

        // Search for the lowest points
        List<CloudPoint> toRemove = new ArrayList<>();
        for (CloudPoint point : target_elements) {
            if (point.getIntensity() < topAvg) {
                toRemove.add(point);
            }
        }
        target_elements.removeAll(toRemove);
    }

    /**
     * Remove alone points in segments
     *
     * @param target_elements Target pointcloud
     * @param rotated_prev Previous location (rotated)
     * @param h Expected segment length
     * @param w Expected distance to the previous location
     * @param miniSegmentLength Part of the segment
     */
    private static void refineSegment(List<CloudPoint> target_elements, Coord3dDouble rotated_prev, double h,
            double w, double miniSegmentLength) {
        if (target_elements.size() == 0) {
            return;
        }

        double borderPointForce = miniSegmentLength * 0.5;

        SpatialBounds segmentBounds = boundsOf(target_elements);
        double segHeigth = segmentBounds.getSizeY();

        // h is the expected length and w the expected gap. Segments already shorter than 90% of h
        // are left as they are.
        if (segHeigth < h * 0.9) {
            // Can never be segmented
            return;
        }

        // First step: split the segment in groups of slices separated by gaps
        List<List<CloudPoint>> groups;
        if (target_elements.size() < 2) {
            groups = null;
        } else {
            List<List<CloudPoint>> slices = Points2D.getFixedSlicesY(target_elements, miniSegmentLength * 0.5);
            Integer groupStart = null;
            Integer lastNonEmpty = null;
            List<List<CloudPoint>> found = new ArrayList<>();
            for (int i = 0; i < slices.size(); i++) {
                if (slices.get(i).size() != 0) {
                    if (groupStart == null) {
                        groupStart = i;
                    } else if (Points3D.distance(slices.get(i), slices.get(lastNonEmpty)) > miniSegmentLength) {
                        found.add(flatten(slices.subList(groupStart, lastNonEmpty + 1)));
                        groupStart = i;
                    }
                    lastNonEmpty = i;
                }
            }
            if (groupStart != null) {
                found.add(flatten(slices.subList(groupStart, lastNonEmpty + 1)));
            }
            // With at most one group found, no regrouping takes place and only the density filter
            // below applies.
            if (found.size() <= 1) {
                groups = null;
            } else {
                List<List<CloudPoint>> shortGroups = new ArrayList<>();
                for (List<CloudPoint> group : found) {
                    if (boundsOf(group).getSizeY() < h * 0.5) {
                        shortGroups.add(group);
                    }
                }
                found.removeAll(shortGroups);
                groups = found;
            }
        }

        // Keep the group closest to the expected length and distance
        if (groups != null) {
            List<CloudPoint> finalCloud = null;
            double finalScore = 0.0;
            for (List<CloudPoint> group : groups) {
                double groupHeight = boundsOf(group).getSizeY();
                double groupDistance = Points2D.distance(rotated_prev, group);
                // Groups closer than half the expected gap or shorter than half the expected
                // length are skipped. On equal scores the first group is kept.
                if (!(groupDistance < w * 0.5) && !(groupHeight < h * 0.5)) {
                    double score = Math.abs(groupHeight - h) + Math.abs(groupDistance - w);
                    if (finalCloud != null && !(score < finalScore)) {
                        continue;
                    }
                    finalCloud = group;
                    finalScore = score;
                }
            }
            if (finalCloud != null) {
                target_elements.clear();
                target_elements.addAll(finalCloud);
            }
        }

        // Study the neighbourhood density of the points
        double top_avg_neigh = averageNeighbourCount(target_elements, 0.2, borderPointForce);
        double center_avg_neigh = averageNeighbourCount(target_elements, 0.5, borderPointForce);
        double bottom_avg_neigh = averageNeighbourCount(target_elements, -0.5, borderPointForce);
        // The reference density is the mean of the densest half and the sparsest half of the
        // points. It is compared with the densest fifth to set how far the threshold loop may go.
        double middle_avg_neigh = 0.5 * (center_avg_neigh + bottom_avg_neigh);

        List<CloudPoint> mejorList = new ArrayList<>(target_elements);
        List<CloudPoint> center_region;
        double mejorDifHeigth = Math.abs(segHeigth - h);
        double diff_sze;
        // Raises the neighbour threshold in steps of 0.1 × top_avg_neigh and keeps points with
        // more neighbours than it, stopping at the first region whose Y extent is further from h
        // than the best so far. With top 10 and middle 4, thresholds 0, 1, 2 and 3 are tried.
        for (double i = 0; i * top_avg_neigh < middle_avg_neigh; i += 0.1) {
            center_region = new ArrayList<>();
            for (CloudPoint point : target_elements) {
                List<CloudPoint> points_aux = Points3D.getClose(point, target_elements, borderPointForce);
                points_aux.remove(point);

                if (points_aux.size() > i * top_avg_neigh) {
                    center_region.add(point);
                }
            }
            if (center_region.size() > 2) {
                diff_sze = Math.abs(h - boundsOf(center_region).getSizeY());
                if (!(diff_sze <= mejorDifHeigth)) {
                    break;
                }
                mejorList = new ArrayList<>(center_region);
                mejorDifHeigth = diff_sze;
            }
        }

        // The target is replaced only when the density filter actually dropped points.
        if (mejorList.size() != target_elements.size()) {
            target_elements.clear();
            target_elements.addAll(mejorList);
        }
    }

    /**
     * Get the average number of neighbours in a cloud
     *
     * @param cloudPoints Target cloud
     * @param proporcion Neighbours magnitude relative to pointcloud size
     * @param searchRadius Neighbouring radius
     * @return Average of neighbours by point
     */
    private static double averageNeighbourCount(List<CloudPoint> cloudPoints,
            double proporcion, double searchRadius) {
        int topSize;
        if (proporcion > 0) {
            // A positive proporcion keeps the largest neighbour counts and a negative one keeps
            // the smallest. The size is truncated: 25 points with 0.2 keep the 5 densest.
            topSize = (int) (cloudPoints.size() * proporcion);
        } else {
            topSize = (int) (-cloudPoints.size() * proporcion);
        }
        Integer[] topValues = new Integer[topSize];
        Arrays.fill(topValues, null);

        List<CloudPoint> points;
        Integer pointsSize;
        for (CloudPoint point : cloudPoints) {

            points = Points3D.getClose(point, cloudPoints, searchRadius);
            points.remove(point);
            pointsSize = points.size();
            // Store in array (sorted)
            for (int j = 0; j < topSize; j++) {
                // topValues is kept sorted by insertion, descending for positive proporcion and
                // ascending for negative. Shifting from the end drops the last entry once the
                // array is full.
                if ((proporcion > 0 && (topValues[j] == null || pointsSize > topValues[j]))
                        || (proporcion < 0 && (topValues[j] == null || pointsSize < topValues[j]))) {
                    for (int k = topSize - 1; k > j; k--) {
                        topValues[k] = topValues[k - 1];
                    }
                    topValues[j] = pointsSize;
                    break;
                }
            }
        }
        int aux = 0;
        for (Integer topValue : topValues) {
            if (topValue == null) {
                aux++;
            }
        }
        int[] slicedValues = new int[topValues.length - aux];
        int cont2 = 0;
        for (Integer topValue : topValues) {
            if (topValue != null) {
                slicedValues[cont2] = topValue;
                cont2++;
            }
        }
        return Statistics.getAverage(slicedValues);
    }

}
