/*
 * Splits a pole's points into groups ordered by height and picks one of those groups.
 * sliceHorizontally cuts the points into fixed-height layers from the lowest Z to the highest.
 * createPoleAttachments joins runs of consecutive non-empty layers into PoleAttachment groups, and
 * an empty layer ends a group. It then folds each group into the next one above when the vertical
 * gap between them is under three steps. selectPoleAttachmentToBeTreeCrown then chooses among the
 * groups by comparing their top heights with the pole's top height.
 */
package com.torvibex.app.ext.feature_detection.poles;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Class use to faceliate aggregation of similar points in similar heigh segments.
 *
 */
public class PoleAttachment {

    /**
     * The list passed to the constructor is stored as is, so merge also grows the caller's list.
     */
    private List<Coord3dDouble> coordinates;

    public PoleAttachment(List<Coord3dDouble> coordinates) {
        this.coordinates=coordinates;
    }

    protected SpatialBounds getBounds(){
        // Bounds are recomputed from the current coordinates on each call, so they include points
        // added by merge.
        return Utils.getBounds(coordinates);
    }

    protected List<Coord3dDouble> getCoordinates() {
        return coordinates;
    }

    protected List<List<Coord3dDouble>> getSlices(double step){
        return sliceHorizontally(coordinates,step);
    }

    protected void merge(PoleAttachment shape){
        coordinates.addAll(shape.getCoordinates());
    }

    /**
     * Groups consecutive non-empty slices with no merge step afterwards. An empty slice closes the
     * running group, and an empty slice with no running group is skipped.
     */
    protected static List<PoleAttachment> createPoleAttachmentsSAVE(List<Coord3dDouble> coordinates, double step){
        List<List<Coord3dDouble>> slices = sliceHorizontally(coordinates, step);
        List<PoleAttachment> out = new ArrayList<>();
        List<Coord3dDouble> coordinatesOfShape = new ArrayList<>();
        for(int i=0; i<slices.size(); i++){
            if(slices.get(i).isEmpty()){
                if(!coordinatesOfShape.isEmpty()) {
                    out.add(new PoleAttachment(coordinatesOfShape));
                    coordinatesOfShape=new ArrayList<>();
                }else{
                    //wait for next loop
                }
            }else{
                coordinatesOfShape.addAll(slices.get(i));
            }

        }

        if(!coordinatesOfShape.isEmpty()){
            out.add(new PoleAttachment(coordinatesOfShape));
        }
        return out;
    }

    protected static List<PoleAttachment> createPoleAttachments(List<Coord3dDouble> coordinates, double step){
        List<List<Coord3dDouble>> slices = sliceHorizontally(coordinates, step);
        List<PoleAttachment> out = new ArrayList<>();
        List<Coord3dDouble> coordinatesOfShape = new ArrayList<>();
        for(int i=0; i<slices.size(); i++){
            if(slices.get(i).isEmpty()){
                if(!coordinatesOfShape.isEmpty()) {
                    out.add(new PoleAttachment(coordinatesOfShape));
                    coordinatesOfShape=new ArrayList<>();
                }else{
                    //wait for next loop
                }
            }else{
                coordinatesOfShape.addAll(slices.get(i));
            }

        }

        if(!coordinatesOfShape.isEmpty()){
            out.add(new PoleAttachment(coordinatesOfShape));
        }

        if(out.size()<=1){
            return out;
        }else {
            List<PoleAttachment> removePoleParts=new ArrayList<>();
            // Groups are ordered bottom to top because the slices are, so i+1 is always the group
            // just above i.
            for (int i = 0; i < out.size() - 1; i++) {
                SpatialBounds b1 = out.get(i).getBounds();
                SpatialBounds b2 = out.get(i + 1).getBounds();

                double center1 = b1.getCenterZ();
                double center2 = b2.getCenterZ();

                int s = center1 > center2 ? 1 : (center1 == center2 ? 0 : -1);
                double dz = b2.getMinZ() - b1.getMaxZ();
                // Example: with step 0.1, group i spans Z 0.0 to 0.5 and group i+1 spans Z 0.7 to
                // 1.0. That gives dz 0.2 < 0.3, so i+1 absorbs i. Because i+1 keeps its merged
                // bounds for the next comparison, a chain of close groups collapses into the
                // topmost one.
                if (dz < step * 3) {
                    out.get(i + 1).merge(out.get(i));
                    removePoleParts.add(out.get(i));
                }

            }
            // Absorbed groups are removed only after the loop, so indices stay fixed while pairs
            // are compared.
            out.removeAll(removePoleParts);
        }
        return out;
    }

    private static List<List<Coord3dDouble>> sliceHorizontally(List<Coord3dDouble> coordinates, double step){
        List<List<Coord3dDouble>> out=new ArrayList<>();
        // Works on a copy, so removing the points a slice claims leaves the caller's list
        // unchanged.
        List<Coord3dDouble> input= new ArrayList<>(coordinates);
        SpatialBounds b = Utils.getBounds(input);
        if(b.isInvalid()){
            return out;
        }
        // Makes one slice per step, starting at min Z while the start is below max Z. With min 0,
        // max 1 and step 0.3, the starts are 0, 0.3, 0.6 and 0.9, which gives four slices. The
        // loop advances only by adding step. Empty slices are kept because they mark the gaps that
        // grouping splits on.
        for(double i=b.getMinZ(); i<b.getMaxZ(); i+=step){
            List<Coord3dDouble> slice = Utils.getHorizontalSlice(input,i,i+step);
            // Removing each slice's points keeps a point already placed in a lower slice from
            // being placed again.
            input.removeAll(slice);
            out.add(slice);
        }
        return out;

    }

    /**
     * Returns the attachment whose top Z is nearest the pole's top Z. On a tie the earlier
     * attachment wins because the comparison is strict. A single attachment is returned without
     * computing any bounds, and an empty list gives null.
     */
    protected static PoleAttachment selectPoleAttachmentToBeTreeCrown(List<PoleAttachment> attachments, Pole pole){
        PoleAttachment out=null;
        if(attachments.size()==1){
            return attachments.get(0);
        }else {
            SpatialBounds bound = pole.getBounds();
            double lastDist = 0;
            for (PoleAttachment attachement : attachments) {
                SpatialBounds b2 = attachement.getBounds();
                double currentDist = Math.abs(b2.getMaxZ() - bound.getMaxZ());
                if (out == null || currentDist < lastDist) {
                    lastDist = currentDist;
                    out = attachement;
                }
            }

        }
        return out;
    }
}
