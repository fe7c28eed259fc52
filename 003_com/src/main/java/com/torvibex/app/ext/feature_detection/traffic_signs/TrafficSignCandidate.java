/*
 * Groups cloud points into one traffic sign candidate, keeping their bounding box and the
 * confidences and messages gathered from each detection that fed it. A candidate starts from one
 * point list through a constructor. overlaps decides whether another list belongs to it, after
 * which mergeWith adds the new points, recomputes the bounds and appends that detection's
 * confidence and message. selectErrorMessage picks the most frequent message to report through
 * getLegend and getError, and getModel builds the matching one-attribute model for output.
 */
package com.torvibex.app.ext.feature_detection.traffic_signs;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A {@link TrafficSignCandidate} is a set of {@link CloudPoint}
 * <p>
 * A {@link TrafficSignCandidate} have an error message which will briefly explain why the detection has failed or not.
 *
 */
public class TrafficSignCandidate {

    private List<CloudPoint> points;
    private SpatialBounds bounds;
    private List<Double> confidences;
    private List<String> messages;
    private TrafficSignSeedPoint seedPoint;

    // ERROR ATTRIBUTE
    private static final String ERROR="ERROR";
    static {
        new AttributeDefinition(ERROR,"Detection Error",8,null);
    }


    /**
     * Create a new {@link TrafficSignCandidate} with the given {@link List} of {@link CloudPoint} and an error message.
     *
     * @param list {@link List} of {@link CloudPoint} to create the {@link TrafficSignCandidate}
     * @param message
     */
    public TrafficSignCandidate(List<CloudPoint> list, Double confidence, String message){
        // Copies the list, so later merges do not change the caller's list. confidences stays null
        // when no confidence is given, and mergeWith creates it on demand.
        points = new ArrayList<>(list);
        bounds = Utils.getBounds(list);
        if(confidence != null)
            confidences = new ArrayList<>(Arrays.asList(confidence));
        messages = new ArrayList<>(Arrays.asList(message));
    }

    public TrafficSignCandidate(List<CloudPoint> list, List<Double> confidence, List<String> message){
        // Keeps the given lists themselves rather than copies, so mergeWith appends to the
        // caller's point and message lists.
        points = list;
        bounds = Utils.getBounds(list);
        confidences = confidence;
        messages = message;
    }

    /**
     * Check if two candidates overlaps.
     * They overlaps if their bounds overlap or if at least one point is nearer than a threshold
     */
    protected boolean overlaps(List<CloudPoint> other, double threshold) {
        SpatialBounds bounds2 = Utils.getBounds(other);
        // When the other list's bounds are invalid, the lists are treated as not overlapping.
        if(!bounds2.isInvalid()) {
            if (bounds.hasOverlap3D(bounds2)) return true;
            else {
                // With disjoint bounds, pairs of points are tested until one pair is strictly
                // closer than threshold. The breaks in both loops stop at the first such pair, so
                // at most points.size() times other.size() distances are computed.
                boolean overlap = false;
                for (CloudPoint p1 : points) {
                    for (CloudPoint p2 : other) {
                        if (CoordinateUtils.distance3D(p1.getCoordinate(), p2.getCoordinate()) < threshold){
                            overlap = true;
                            break;
                        }
                    }
                    if (overlap) break;
                }
                return overlap;
            }
        }
        return false;
    }

    /**
     * Return the Bounds of the current Candidate
     */
    protected SpatialBounds getBounds(){
        return bounds;
    }

    protected void mergeWith(List<CloudPoint> other, Double confidence, String newMessage) {
        List<CloudPoint> toAdd = new ArrayList<>();
        for(CloudPoint p2 : other){
            // A point outside the current bounds is added without checking. A point inside them is
            // skipped if a point with an equal 3D coordinate is already held. Duplicates within
            // other itself are not filtered.
            if(bounds.contains3D(p2.getCoordinate())){
                boolean add = true;
                for(CloudPoint p1 : points){
                    if(p1.getCoordinate().isEqual3D(p2.getCoordinate())){
                        add = false;
                    }
                }
                if(add) toAdd.add(p2);
            }else{
                toAdd.add(p2);
            }
        }
        points.addAll(toAdd);
        // Bounds are rebuilt from all points, so later overlaps and contains3D tests see the grown
        // candidate.
        bounds = Utils.getBounds(points);
        if(confidence != null) {
            if(confidences == null) confidences = new ArrayList<>();
            confidences.add(confidence);
        }
        // The message is appended even when null, so messages gets one entry per merged detection,
        // while confidences only gets non-null values.
        messages.add(newMessage);
    }

    protected Coord3dDouble getCenter(){
        double x=0,y=0,z=0;
        for(CloudPoint point : points){
            x+=point.getX();
            y+=point.getY();
            z+=point.getZ();
        }
        // Arithmetic mean of the coordinates. With no points, each sum is 0 divided by 0.0, giving
        // NaN.
        x = x/(1d*points.size());
        y = y/(1d*points.size());
        z = z/(1d*points.size());
        return new Coord3dDouble(x,y,z);
    }



    protected static Model getModel() {
        //detection error attribute
        AttributeDefinition errorAdef = new AttributeDefinition(ERROR, "Detection Error", 8, null);
        errorAdef.setUserName("Detection Error");
        //Attribute set
        AttributeSetDefinition asd = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        asd.add(errorAdef);

        //Model
        ModelDefinition md = ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[]{asd});
        return Model.create(md);
    }

    protected Object[] getLegend() {
        //set the legend
        String err = selectErrorMessage();
        return new Object[] {err};
    }

    /**
     * Returns the TestMessages text of the most frequent message, counted ignoring case, or null
     * when there are none. For example, messages "a", "B", "b" give er = [a, B, null] and count =
     * [1, 2, 0], so max is 1 and "B" is looked up. On a tie the first message seen wins, because
     * only a strictly larger count moves max.
     */
    protected String selectErrorMessage(){
        if(messages == null || messages.isEmpty()) return null;
        if(messages.size() == 1){
            return TestMessages.getMessage(messages.get(0));
        }else{
            String[] er = new String[messages.size()];
            Arrays.fill(er, null);
            int[] count = new int[messages.size()];
            Arrays.fill(count, 0);
            for(String m : messages){
                boolean found = false;
                for(int i= 0 ; i<er.length;i++){
                    // Each message fills the first free slot or increments the slot whose text
                    // matches it ignoring case. er has one slot per message, so there is always
                    // room.
                    if(er[i] == null) {
                        er[i] = m;
                        count[i] = 1;
                        found = true;
                        break;
                    }else{
                        if(er[i].equalsIgnoreCase(m)) {
                            count[i] ++;
                            found = true;
                            break;
                        }
                    }
                }
                if(!found){
                    for(int i= 0 ; i<er.length;i++) {
                        if (er[i] == null) {
                            er[i] = m;
                            count[i] = 1;
                        }
                    }
                }
            }

            int max = 0;
            for(int i= 1 ; i<count.length;i++) {
                if (count[i] > count[max]) max = i;
            }
            return TestMessages.getMessage(er[max]);
        }
    }

    protected String getError(){
        return selectErrorMessage();
    }

    protected void addSeedPoint(TrafficSignSeedPoint seedPoint) {
        this.seedPoint  = seedPoint;
    }

}
