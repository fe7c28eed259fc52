/*
 * Collects RailSegment pieces of one rail, turns them into a smoothed polyline and exports that
 * line as a single detected feature. The constructor and add append segments and gather each
 * segment's intermediate points. finalizeRail must then run before getExtendStartCoordinates or
 * getFeature, because both read the line it builds. When more segments are added later,
 * finalizeRail has to be called again, and it rebuilds the line from all segments. The id set
 * through setFeatureID serves both as the legend value and as the id of the exported object.
 */
package com.torvibex.app.ext.feature_detection.rails;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * A single rail, measured when only one rail of the track was given: one line through the centres
 * of its head, built from RailSegment pieces that hold only their left rail.
 */
public class SingleRail implements DetectionFeature.I_DetectionFeature {
    /**
     * Segments in the order they were added; finalizeRail walks them first to last.
     */
    private List<RailSegment> segments = new ArrayList<>();
    /**
     * Null until finalizeRail runs, and replaced as a whole on every call.
     */
    private List<Coord3dDouble> line;
    /**
     * Intermediate points of every added segment, appended in the same order as segments.
     */
    private List<SpatialPoint> intermediatePoints = new ArrayList<>();
    private int featureId;

    public SingleRail(RailSegment railSegment) {
        add(railSegment);
    }

    /**
     * Only appends. The line goes stale until finalizeRail is called again.
     */
    public void add(RailSegment railSegment) {
        segments.add(railSegment);
        intermediatePoints.addAll(railSegment.getIntermediateResults());
    }

    /**
     * Builds and smooths the line from the segments: the start of the first, the middle of the
     * others and the end of the last one, as for a Rail
     */
    public void finalizeRail(double PRECISION, double NEIGHBOURHOOD_SIZE) {
        line = new ArrayList<>();
        // Only left-rail centre points are read. For three segments the corners are: segment 0 at
        // position 0, segments 1 and 2 at 0.5, and segment 2 at 1. That makes four points, and the
        // middle of segment 0 is not used.
        line.add(segments.get(0).getLeftTrackRepresentationPoint(0, ParamsDefinition.SELECTION_TRACK_POINT_CENTER));
        // Needs at least one segment; the constructor guarantees that.
        for (int i = 1; i < segments.size(); i++)
            line.add(segments.get(i).getLeftTrackRepresentationPoint(0.5, ParamsDefinition.SELECTION_TRACK_POINT_CENTER));
        line.add(segments.get(segments.size() - 1).getLeftTrackRepresentationPoint(1, ParamsDefinition.SELECTION_TRACK_POINT_CENTER));
        // The corners are resampled PRECISION apart and then smoothed over NEIGHBOURHOOD_SIZE, so
        // the stored line is the smoothed one, not the corners.
        line = LineUtils.linearSmoothing(Utils.generatePointsLine(line, PRECISION), PRECISION, NEIGHBOURHOOD_SIZE);
    }

    /**
     * Points to extend the rail into another point cloud: its last point and the point distance
     * further in the direction of the last segment
     */
    public Coord3dDouble[] getExtendStartCoordinates(double distance) {
        // The direction comes from the last segment, while the start is the last point of the
        // smoothed line, so an extension continues from where the exported line ends.
        OLine3D last = segments.get(segments.size() - 1).getDirection();
        OPoint3D direction = last.getDirection();
        double f = distance / last.getLength();
        Coord3dDouble start = line.get(line.size() - 1);
        Coord3dDouble end = new Coord3dDouble(start.getX() + direction.getX() * f, start.getY() + direction.getY() * f, start.getZ() + direction.getZ() * f);
        return new Coord3dDouble[]{start, end};
    }

    @Override
    public void getIntermediateResults(ArrayList<DetectedFeature> specificResults, ArrayList<SpatialInformationObject> selectionPointsList,
                                       ArrayList<SpatialPoint> fittedPointsList, ArrayList<SpatialLine> fittedLinesList, ArrayList<SpatialArea> fittedAreasList) {
        // Only the fitted points list is filled; the other lists are left untouched.
        fittedPointsList.addAll(intermediatePoints);
    }

    @Override
    public void setFeatureID(int featureID) {
        this.featureId = featureID;
    }

    @Override
    public int getFeatureID() {
        return featureId;
    }

    @Override
    public Object[] getModelLegend(String forcedModelType) {
        // A detector model type gets a generic legend with no values; any other type gets the
        // feature id as its only legend value.
        if (DetectionFeature.modelTypeDetector(forcedModelType))
            return new Object[]{DetectionFeature.createFeatureLegend(null, null)};
        return new Object[]{featureId};
    }

    @Override
    public Object[] getModelLegend(String forcedModelType, int y) {
        return null;
    }

    @Override
    public DetectedFeature getFeature(String sourceProj, String destinationSRS, String forcedModelType) {
        Model model = Rail.getModel(forcedModelType);
        // Attributes come from the first attribute set of the rail model, filled with the legend
        // values for the same forced model type.
        AttributeSet attributeSet = AttributeSet.create(model.getDefinition().getAttributeSet(0), 0, getModelLegend(forcedModelType), true);
        TreeMap<String, Object> arguments = new TreeMap<>();
        // Flags the exported line as not being a central line.
        arguments.put("raildetector.is_central_line", false);
        SpatialObject spatialObject = new SpatialLine(SPath.fromPart(SPart.fromCoordinates(line.toArray(new Coord3dDouble[line.size()]), false)));
        // The line is built in sourceProj coordinates and converted before export, so the feature
        // is declared in destinationSRS.
        SpatialObject transformedSpatialObject = spatialObject.transformCRS(sourceProj, destinationSRS);
        SpatialInformationObject spatialInformationObject = SpatialInformationObject.create(featureId, transformedSpatialObject, attributeSet);
        return new DetectedFeature(model.getDefinition(), destinationSRS, spatialInformationObject, arguments, 100);
    }

    @Override
    public DetectedFeature[] getFeatures(String sourceProj, String destinationSRS, String forcedModelType) {
        return new DetectedFeature[]{getFeature(sourceProj, destinationSRS, forcedModelType)};
    }
}
