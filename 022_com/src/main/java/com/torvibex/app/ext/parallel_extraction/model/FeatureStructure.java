package com.torvibex.app.ext.parallel_extraction.model;

import com.torvibex.app.ext.parallel_extraction.manager.GroupManager;
import com.torvibex.app.ext.parallel_extraction.manager.SliceManager;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.render.ViewClip;

import java.util.ArrayList;

/**
 * This class manages all the feature point chains, and the metric lines.
 * This class creates, updates and deletes feature points & slices.
 * This class creates, updates and deletes line chain features.
 */
public class FeatureStructure {

    /**
     * Several methods replace this list with a new one. A list obtained earlier from
     * getFeatureLines therefore stops tracking the structure after a refresh or clear.
     */
    private ArrayList<FeatureLine> featureLines;
    private SliceManager sliceManager;
    private GroupManager groupManager;

    public FeatureStructure() {
        featureLines = new ArrayList<>();
        sliceManager = new SliceManager();
        groupManager = new GroupManager();
    }

    /**
     * Remove the feature line with the corresponding id from the list and return a copy of it.
     *
     * @param lineId the id of the feature line to look for.
     * @return the stopped FeatureLine
     */
    public FeatureLine getStoppedFeatureLine(int lineId) {
        // Removes only the first line with the id and returns null, changing nothing, when none
        // matches. The returned copy holds the removed line's points in a list of its own.
        for (int i = 0; i < featureLines.size(); i++) {
            FeatureLine featureLine = featureLines.get(i);
            if (featureLine.getId() == lineId) {
                featureLines.remove(i);
                return featureLine.copy();
            }
        }
        return null;
    }

    /**
     * Create slice object.
     *
     * @param sliceId     Slice number.
     * @param metricLine Corresponding metric line.
     */
    public void createSliceObject(int sliceId, OLine3D metricLine) {
        sliceManager.createSliceObject( sliceId, metricLine );
    }

    /**
     * Update slice object.
     *
     * @param sliceId             is the slice's number that we are going to update the coordinate.
     * @param metricLine Is the new coordinate of the slice that we are going to update.
     */
    public void updateSliceObject(int sliceId, OLine3D metricLine) {
        sliceManager.updateSliceObject( sliceId, metricLine );
    }

    /**
     * Update the view clip of the slice.
     *
     * @param sliceId     the slice id of which the view clip need to update.
     * @param viewClip the view clip object.
     */
    public void updateViewClip(int sliceId, ViewClip viewClip) {
        sliceManager.updateViewClip( sliceId, viewClip );
    }

    /**
     * Change the slice save status to true if it is saved, to false if it is unsaved.
     *
     * @param sliceId is the slice number.
     * @param isSaved      Indicates that the slice is saved (true), or if not (false).
     */
    public void saveSliceObject(int sliceId, boolean isSaved) {
        sliceManager.saveSliceObject( sliceId, isSaved );
    }

    /**
     * Return a slice object with slice id.
     *
     * @param sliceId     Slice id.
     * @return Slice object.
     */
    public SliceObject getSliceObject(int sliceId) {
        return sliceManager.getSliceObject( sliceId );
    }

    /**
     * Delete slice object with slice id. This method removes the corresponding slice from the list, according to the slice id.
     *
     * @param sliceId is the number of slice we are going to remove from list.
     */
    public void deleteSliceObject(int sliceId) {
        sliceManager.deleteSliceObject( sliceId );
    }

    /**
     * Refresh the slice ids of the slice objects.
     */
    public void refreshSliceIds() {
        sliceManager.refreshSliceIds();
    }

    /**
     * Return a metric line with slice id.
     *
     * @param sliceId     Slice id.
     * @return The metric line.
     */
    public OLine3D getMetricLineWithSliceId(int sliceId) {
        return sliceManager.getMetricLineWithSliceId( sliceId );
    }

    /**
     * Return a ViewClip such as corresponding slice Id.
     *
     * @param sliceId Slice Id.
     * @return View clip.
     */
    public ViewClip getViewClipWithSliceId(int sliceId) {
        return sliceManager.getViewClipWithSliceId(sliceId);
    }

    /**
     * The accessor that indicates the slice objects list.
     *
     * @return the slice objects list.
     */
    public ArrayList<SliceObject> getSliceObjects() {
        return sliceManager.getSliceObjects();
    }

    /**
     * Clear the list of slice objects.
     */
    public void clearSliceObjects() {
        sliceManager.clearSliceObjects();
    }

    /**
     * Set group id.
     *
     * @param point the FeatureCoordinate.
     */
    public void setGroup(FeatureCoordinate point) {
        if(point == null){
            return;
        }
        // The lookup returns null when no line has the point's line id, and that null is passed on
        // to the group manager as is.
        FeatureLine candidateLine = getFeatureLineWithFeatureLineId(point.getLineId());
        groupManager.setGroup(candidateLine, featureLines);
    }

    /**
     * Set group id.
     *
     * @param point the FeaturePoint.
     */
    public void setGroup(FeaturePoint point) {
        if(point == null){
            return;
        }
        FeatureLine candidateLine = getFeatureLineWithFeatureLineId(point.getLineId());
        groupManager.setGroup(candidateLine, featureLines);
    }

    /**
     * Make the group of feature point to ungrouped.
     *
     * @param point Feature point to select.
     */
    public void setUngroup(FeatureCoordinate point) {
        if(point == null){
            return;
        }
        FeatureLine candidateLine = getFeatureLineWithFeatureLineId(point.getLineId());
        groupManager.setUngroup(candidateLine, featureLines);
    }

    /**
     * Clear the group id.
     */
    public void clearGroup() {
        groupManager.clearGroup();
    }

    /**
     * Create a feature Line with line id.
     *
     * @param lineId is the id of the feature line we are going to add.
     * @param direction is the direction of the line. If true, the line direction is the order of the first point to the last point.
     *                  If false, the line direction is the reverse order.
     */
    public void createFeatureLine(int lineId, boolean direction) {
        // There is no check for an existing id. With a duplicate, every lookup by id finds only
        // the first line in list order.
        FeatureLine aLine = new FeatureLine(lineId);
        aLine.setDirection(direction);
        featureLines.add(aLine);
    }

    /**
     * Create or refresh line chains.
     * This method inserts a new empty line before the line ( lineId ) and renumbers all lines.
     * If no line has this id, a new empty line is appended.
     *
     * @param lineId is the id of the line before which a new line is inserted.
     */
    public void refreshFeatureLines(int lineId) {

        // Example: lines 1, 2, 3 with lineId 2 become 1 (old 1), 2 (new, empty), 3 (old 2), 4 (old
        // 3). With lineId 9 they stay 1, 2, 3 and an empty line 4 is appended.
        ArrayList<FeatureLine> nFeatureLines = new ArrayList<>();
        int flagId = 1; // flag for new feature line id.
        boolean isCurrentLine = false;

        //loop : for all feature lines

        for (int i = 0; i < featureLines.size(); i++) {

            FeatureLine aLine = featureLines.get(i);

            if (aLine.getId() == lineId) {                 //We found the one we're looking for
                isCurrentLine = true;

                //Create the first new line
                FeatureLine line1 = new FeatureLine(flagId);
                // The inserted line is empty and keeps the defaults: not interrupted, group 0,
                // direction false.
                nFeatureLines.add(line1);
                flagId++;

                //Create the second new line and add each feature point to this one
                FeatureLine line2 = new FeatureLine(flagId);
                line2.setInterrupt(aLine.isInterrupt());
                line2.setGroupId(aLine.getGroupId());
                line2.setDirection(aLine.isDirection());

                // Point lists move to the new lines without copying, and each point's line id is
                // rewritten in place to match.
                ArrayList<FeaturePoint> aFeaturePointList = aLine.getFeaturePoints();
                for (int j = 0; j < aFeaturePointList.size(); j++) {
                    FeaturePoint aPoint = aFeaturePointList.get(j);
                    aPoint.setLineId(flagId);
                }
                line2.setFeaturePoints(aFeaturePointList);

                nFeatureLines.add(line2);
                flagId++;

            } else {                                      //This is not the line we are looking for, simply refresh the line id
                FeatureLine aFc = new FeatureLine(flagId);
                aFc.setInterrupt(aLine.isInterrupt());
                aFc.setGroupId(aLine.getGroupId());
                aFc.setDirection(aLine.isDirection());

                ArrayList<FeaturePoint> aFeaturePointList = aLine.getFeaturePoints();
                for (int j = 0; j < aFeaturePointList.size(); j++) {
                    FeaturePoint aPoint = aFeaturePointList.get(j);
                    aPoint.setLineId(flagId);
                }
                aFc.setFeaturePoints(aFeaturePointList);
                nFeatureLines.add(aFc);
                flagId++;
            }
        }
        // With no match, the empty line is appended with the next free id.
        if (!isCurrentLine) {
            FeatureLine f = new FeatureLine(flagId);
            nFeatureLines.add(f);
        }
        featureLines = nFeatureLines;
    }

    /**
     * Renumber all lines ( feature points stay on them ).
     * Lines without feature points are removed.
     */
    public void refreshFeatureLines() {
        // Example: lines 1 (empty), 2, 3 become 1 (old 2) and 2 (old 3). Interrupt, group and
        // direction carry over, and points are relabelled in place.
        ArrayList<FeatureLine> tmpFeatureLines = new ArrayList<>();
        int flagId = 1;
        for (int i = 0; i < featureLines.size(); i++) {
            FeatureLine aLine = featureLines.get(i);
            ArrayList<FeaturePoint> curFpList = aLine.getFeaturePoints();
            if (curFpList.size() != 0) {
                //Feature line is not empty, add this line to the list of feature lines, refreshing it's id
                FeatureLine nLine = new FeatureLine(flagId);
                nLine.setInterrupt(aLine.isInterrupt());
                nLine.setGroupId(aLine.getGroupId());
                nLine.setDirection(aLine.isDirection());
                for (FeaturePoint point : curFpList) {
                    point.setLineId(flagId);
                }
                nLine.setFeaturePoints(curFpList);
                tmpFeatureLines.add(nLine);
                flagId++;
            }
        }
        featureLines = tmpFeatureLines;
    }

    /**
     * Set the direction of the first line to true.
     * */
    public void setDirectionOfOtherLine() {
        if(featureLines.size() == 0){
            return;
        }
        // Only the first line is changed; the other lines keep their direction.
        FeatureLine line = featureLines.get(0);
        // the defaults direction of the first line is true.
        line.setDirection(true);
    }

    /**
     * Delete the Feature points with the same Slice id.
     *
     * @param sliceId     Slice id.
     */
    public void deleteFeaturePointsWithSliceId(int sliceId) {
        for(int i = 0; i < featureLines.size(); i++){
            FeatureLine line = featureLines.get(i);
            ArrayList<FeaturePoint> FeaturePoints = line.getFeaturePoints();
            for(int j = 0; j < FeaturePoints.size(); j++){
                FeaturePoint aFeaturePoint = FeaturePoints.get(j);
                // At most one point per line is removed. Breaking right after the removal also
                // means no element is skipped by the index shift that remove causes.
                if(aFeaturePoint.getSliceId() == sliceId){
                    FeaturePoints.remove(aFeaturePoint);
                    break;
                }
            }
        }
    }

    /**
     * Delete the feature line.
     *
     * @param lineId is the line id.
     */
    public void deleteFeatureLine(int lineId) {
        for (int i = 0; i < featureLines.size(); i++) {
            FeatureLine aLine = featureLines.get(i);
            if (aLine.getId() == lineId) {
                // Only the first line with the id is removed. The remaining lines keep their ids
                // until a refresh renumbers them.
                featureLines.remove(aLine);
                break;
            }
        }
    }

    /**
     * Decrement the slice id of the feature points whose slice id is greater than the given one.
     *
     * @param sliceId     Slice id.
     */
    public void refreshSliceIdsOfFeaturePoints(int sliceId) {

        // Example: after slice 2 is deleted, points on slices 3 and 4 move to 2 and 3. Points on
        // slice 2 or lower are unchanged, so delete slice 2's points first, or they will share id
        // 2 with the points moved down from slice 3.
        for (int i = 0; i < featureLines.size(); i++) {
            FeatureLine line = featureLines.get(i);
            ArrayList<FeaturePoint> featurePoints = line.getFeaturePoints();
            for (int j = 0; j < featurePoints.size(); j++) {
                FeaturePoint aFeaturePoint = featurePoints.get(j);
                int k = aFeaturePoint.getSliceId();
                if (sliceId < k) {
                    aFeaturePoint.setSliceId(k - 1);
                }
            }
        }
    }

    /**
     * Add feature point to the list of feature lines.
     *
     * @param lineId          is the id of the feature line.
     * @param pointId         is the number of the point which is the intersection point between the slice and the current feature.
     * @param sliceId         is the number of the slice.
     * @param metricCoordinate is the coordinate  ( XYZ ) -> the intersection between the slice and the current feature line.
     */
    public void addFeaturePoint(int lineId, int pointId, int sliceId, Coordinate metricCoordinate) {
        for (int i = 0; i < featureLines.size(); i++) {
            FeatureLine aLine = featureLines.get(i);
            if (aLine.getId() == lineId) {
                // The point takes the line's current interrupt flag; later changes to the line do
                // not reach it.
                boolean isInterruptedLine = aLine.isInterrupt();
                FeaturePoint feature = new FeaturePoint(lineId, pointId, sliceId, metricCoordinate, isInterruptedLine);
                aLine.addPoint(feature);
                if(sliceId == 0){
                    //Points on slice 0 are always saved
                    feature.setSave( true );
                }
                // Only the first line with the id receives the point. An unknown id adds nothing
                // and reports nothing.
                break;
            }
        }
    }

    /**
     * Return a list of metric coordinates such as corresponding slice id.
     *
     * @param sliceId     is the number of the slice.
     * @return metric Coordinates : intersections with the slices.
     */
    public ArrayList<Coordinate> getMetricCoordinatesWithSliceId(int sliceId) {
        // Collects the stored coordinate references in line order, then point order.
        ArrayList<Coordinate> metricCoordinates = new ArrayList<>();
        for (int i = 0; i < featureLines.size(); i++) {
            FeatureLine line = featureLines.get(i);
            ArrayList<FeaturePoint> fcList = line.getFeaturePoints();
            for (int j = 0; j < fcList.size(); j++) {
                FeaturePoint fc = fcList.get(j);
                if (fc.getSliceId() == sliceId) {
                    metricCoordinates.add(fc.getMetricCoordinate());
                }
            }
        }
        return metricCoordinates;
    }

    /**
     * Return the feature point that has the same id.
     *
     * @param pointId is the point number.
     * @return the corresponding point.
     */
    public FeaturePoint getFeaturePointWithFeaturePointId(int pointId) {
        // Searches lines in list order and returns the first match, or null when no point has the
        // id.
        for (int i = 0; i < featureLines.size(); i++) {
            FeatureLine line = featureLines.get(i);
            ArrayList<FeaturePoint> featurePoints = line.getFeaturePoints();
            for (int j = 0; j < featurePoints.size(); j++) {
                FeaturePoint aFeaturePoint = featurePoints.get(j);
                if (aFeaturePoint.getPointId() == pointId) {
                    return aFeaturePoint;
                }
            }
        }
        return null;
    }

    /**
     * Return all the feature points with the same slice id.
     *
     * @param sliceId     is the number of the slice.
     * @return Feature points list such as it's slice id equals to sliceId.
     */
    public ArrayList<FeaturePoint> getFeaturePointsWithSliceId(int sliceId) {
        ArrayList<FeaturePoint> result = new ArrayList<>();
        for (int i = 0; i < featureLines.size(); i++) {
            FeatureLine line = featureLines.get(i);
            ArrayList<FeaturePoint> featurePoints = line.getFeaturePoints();
            for (int j = 0; j < featurePoints.size(); j++) {
                FeaturePoint aFeaturePoint = featurePoints.get(j);
                if (aFeaturePoint.getSliceId() == sliceId) {
                    result.add(aFeaturePoint);
                }
            }
        }
        return result;
    }

    /**
     * Return all the feature points with the same slice id and the same group id.
     *
     * @param groupId  Group id to filter.
     * @param sliceId  Slice id to filter.
     * @return Feature points list of the lines in the group, with the given slice id.
     */
    public ArrayList<FeaturePoint> getFeaturePointsWithGroupIdAndSliceId(int groupId, int sliceId) {
        ArrayList<FeaturePoint> result = new ArrayList<>();
        for (int i = 0; i < featureLines.size(); i++) {
            FeatureLine line = featureLines.get(i);
            if (line.getGroupId() == groupId) {
                ArrayList<FeaturePoint> featurePoints = line.getFeaturePoints();
                for (int j = 0; j < featurePoints.size(); j++) {
                    FeaturePoint aFeaturePoint = featurePoints.get(j);
                    if (aFeaturePoint.getSliceId() == sliceId) {
                        result.add(aFeaturePoint);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Return the feature point with the same slice id and the same feature line id.
     *
     * @param featureLineId is the id of the feature line we are looking for.
     * @param sliceId   is the number of the slice.
     * @return the first matching feature point, or null.
     */
    public FeaturePoint getFeaturePointsWithLineIdAndSliceId(int featureLineId, int sliceId) {
        // Returns the first point on the slice in the line's list, so any later point on the same
        // slice is not found.
        for (int i = 0; i < featureLines.size(); i++) {
            FeatureLine line = featureLines.get(i);
            if (line.getId() == featureLineId) {
                ArrayList<FeaturePoint> featurePoints = line.getFeaturePoints();
                for (int j = 0; j < featurePoints.size(); j++) {
                    FeaturePoint aFeaturePoint = featurePoints.get(j);
                    if (aFeaturePoint.getSliceId() == sliceId) {
                        return aFeaturePoint;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Return the feature point with the same slice id on a line whose direction is true.
     *
     * @param sliceId   is the number of the slice.
     * @return the first matching feature point, or null.
     */
    public FeaturePoint getFeaturePointsWithSliceIdAndDirection(int sliceId) {
        for (int i = 0; i < featureLines.size(); i++) {
            FeatureLine line = featureLines.get(i);
            // Only lines whose direction is true are searched.
            if (line.isDirection()) {
                ArrayList<FeaturePoint> featurePoints = line.getFeaturePoints();
                for (int j = 0; j < featurePoints.size(); j++) {
                    FeaturePoint aFeaturePoint = featurePoints.get(j);
                    if (aFeaturePoint.getSliceId() == sliceId) {
                        return aFeaturePoint;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Get the feature line with feature line id.
     *
     * @param lineId the feature line id.
     * @return the finding feature line.
     */
    public FeatureLine getFeatureLineWithFeatureLineId(int lineId) {
        for (int i = 0; i < featureLines.size(); i++) {
            FeatureLine line = featureLines.get(i);
            if (line.getId() == lineId) {
                return line;
            }
        }
        return null;
    }

    /**
     * Get the feature point list with feature line id.
     *
     * @param lineId the feature line id.
     * @return the feature point list.
     */
    public ArrayList<FeaturePoint> getFeaturePointsWithFeatureLineId(int lineId) {
        // A new list is returned, but it holds the live point objects. Every line with the id
        // contributes its points.
        ArrayList<FeaturePoint> result = new ArrayList<>();// list to return.
        for (int i = 0; i < featureLines.size(); i++) {
            FeatureLine line = featureLines.get(i);
            // if the id of the line is equal to the featureLineId. add all feature point to result.
            if (line.getId() == lineId) {
                ArrayList<FeaturePoint> featurePoints = line.getFeaturePoints();
                for (int j = 0; j < featurePoints.size(); j++) {
                    result.add(featurePoints.get(j));
                }
            }
        }
        return result;
    }

    /**
     * Check if a coordinate exists given a line id and a slice id.
     *
     * @param lineId  Line id.
     * @param sliceId Slice id.
     * @return true if a coordinate exists on the given line with the given slice id.
     */
    public boolean hasFeatureCoordinate(int lineId, int sliceId) {
        for (int i = 0; i < featureLines.size(); i++) {
            FeatureLine line = featureLines.get(i);
            if (line.getId() == lineId) {
                ArrayList<FeaturePoint> featurePoints = line.getFeaturePoints();
                for (int j = 0; j < featurePoints.size(); j++) {
                    FeaturePoint aFeaturePoint = featurePoints.get(j);
                    if (aFeaturePoint.getSliceId() == sliceId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Return the feature line list.
     *
     * @return feature line list.
     */
    public ArrayList<FeatureLine> getFeatureLines() {
        // Returns the live list. Both refreshFeatureLines methods and clearFeatureLines replace
        // this field, so a held reference no longer reflects the structure after them.
        return featureLines;
    }

    /**
     * Clear the feature line list.
     */
    public void clearFeatureLines() {
        // Slice objects and groups are left as they are.
        featureLines = new ArrayList<>();
    }

}
