/*
 * Decides whether a detected pole is really a tree trunk by looking for a crown of points attached
 * high on it. filter slices the surrounding point cloud by height, grows a cluster from the pole's
 * points in each slice, and keeps the clusters wider than a pole may be. Those points are cleaned
 * and grouped into attachments. The one chosen as crown must be tall enough, wide in both
 * measures, elongated past a ratio, and reach near the pole top. expand and removePolePoints are
 * helpers that SignFilter also calls.
 */
package com.torvibex.app.ext.feature_detection.poles;

import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;
import java.util.List;

public class TreeFilter {

    private PoleDetector detector;

    public TreeFilter(PoleDetector detector) {
        this.detector = detector;
    }

    public boolean filter(Pole p, List<String> problems, boolean justShow) {

        // Horizontal reach used when growing each slice cluster in expand.
        double maxPplaneDist = detector.params._treeProxDist;

        Utils.debugprint(false," [tree detector] start, hello buddy");

        Coord3dDouble axisCoord = p.getBottomCoordinate(0d);
        // The query box is twice the neighborhood size; the 2D trim below then narrows the set
        // using _poleNeighborhood around the axis base.
        SpatialBounds localBounds = SpatialBounds.fromCoordinate(
                axisCoord, 2 * detector.params._poleNeighborhood, 2 * detector.params._poleNeighborhood, 0.0d);
        
         Utils.debugprint(false," [tree detector] ver ter a neighborhood ");
        List<Coord3dDouble> neighborhood = detector.getPointsBounds(localBounds);
        Utils.debugprint(false," [tree detector] tenho a neighborhood");

        SpatialBounds boundsAxis = Utils.getBounds(p.getCoordinates());

        // Same height window as the sign check: from _groundMargin up to _poleMaxZRange above the
        // pole base.
        neighborhood = Utils.trimCoordinatesZ(neighborhood,
                boundsAxis.getMinZ() + detector.params._groundMargin,
                boundsAxis.getMinZ() + detector.params._poleMaxZRange);
        neighborhood = Utils.trimCoordinates2D(neighborhood, axisCoord, detector.params._poleNeighborhood);

        SpatialBounds boundsNeighborhood = Utils.getBounds(neighborhood);
        if(boundsNeighborhood.isInvalid()){
            return false;
        }

        List<Coord3dDouble> treeCrownPoints = new ArrayList<Coord3dDouble>();
        List<Coord3dDouble> treeRootPoints = new ArrayList<Coord3dDouble>();

        // Sums of the two widths over measured slices; they reach foundTree as sums, not averages.
        double ave1 = 0d;
        double ave2 = 0d;
        List<Double> ratios = new ArrayList<Double>();

        int slices = 0;
        for (double minZ = boundsNeighborhood.getMinZ(); minZ <= boundsNeighborhood.getMaxZ(); minZ += detector.params._treeSlice) {
            List<Coord3dDouble> slice = Utils.getHorizontalSlice(neighborhood, minZ, minZ + detector.params._treeSlice);

            if (slice.isEmpty()) {
                continue;
            }

            List<Coord3dDouble> filteredSlice = new ArrayList<Coord3dDouble>();

            // tentar expandir o slice

            if(boundsAxis.getMaxZ() >= minZ){
                filteredSlice.addAll(Utils.getHorizontalSlice(p.getCoordinates(), minZ, minZ + detector.params._treeSlice));
            }

            if(filteredSlice.isEmpty()){
                filteredSlice.add(axisCoord);
            }
            expand(filteredSlice, slice, maxPplaneDist);
            removePolePoints(filteredSlice, p.getCoordinates());

            if (filteredSlice.isEmpty()) {
                continue;
            }

            // Wider-than-pole clusters also go to treeRootPoints, which feeds the attachment
            // search below.
            treeCrownPoints.addAll(filteredSlice);

            OLine2D diam = Utils.getDiam(new ArrayList<Coord3dDouble>(filteredSlice));
            if (diam == null) {
                continue;
            }
            
            double maxDiam1 = diam.getLength();
            double maxDiam2 = Utils.getMaxRadius(diam, new ArrayList<Coord3dDouble>(filteredSlice));

            ave1 += maxDiam1;
            ave2 += maxDiam2;

            // A slice counts toward the crown when either measure exceeds the largest diameter
            // allowed for a pole.
            if ((maxDiam1 > detector.params._poleMaxDiam) || (maxDiam2 > detector.params._poleMaxDiam)) {
                treeRootPoints.addAll(filteredSlice);
            }

            ratios.add(maxDiam2 / maxDiam1);
        }
        Utils.debugprint(false, " [tree detector] crown size 0 = " + treeCrownPoints.size());

        removePolePoints(treeRootPoints, p.getCoordinates());
        FenceFilter.cleanCrownForNoise(treeRootPoints, p, detector.params._treeSlice);
        
        // Coleta os poles attachments
        List<PoleAttachment> pas = PoleAttachment.createPoleAttachments(treeRootPoints, detector.params._treeSlice);
        Utils.debugprint(false, " [tree detector]  pole attachments = " + pas.size());
        
        PoleAttachment crown = PoleAttachment.selectPoleAttachmentToBeTreeCrown(pas, p);
        if (crown == null) {
            Utils.debugprint(false, " [tree filter] return false, crown attachment is null");
            return false;
        }

        // The crown's vertical extent must be at least 20% of the pole's; e.g. a 1.0 crown on a
        // 6.0 pole gives 0.167 and is rejected.
        double percentageSize = crown.getBounds().getSizeZ() / boundsAxis.getSizeZ();
        if (percentageSize < 0.2) {
            Utils.debugprint(false, " [tree filter] return false, the crown is too small");
            return false;
        }

        double ave_1 = 0d;
        double ave_2 = 0d;
        double ave_3 = 0d;
       
        List<List<Coord3dDouble>> slicesCrown = crown.getSlices(detector.params._groundMargin);

        for (List<Coord3dDouble> slice : slicesCrown) {

            OLine2D diam = Utils.getDiam(new ArrayList<Coord3dDouble>(slice));
            if (diam == null) {
                continue;
            }
            
            double maxDiam1 = diam.getLength();
            double maxDiam2 = Utils.getMaxRadius(diam, new ArrayList<Coord3dDouble>(slice));

            // ave_1 accumulates the ratio of the long span to the second measure, while ave_2 and
            // ave_3 accumulate the two measures themselves.
            ave_1 += maxDiam1 / maxDiam2;
            ave_2 += maxDiam1;
            ave_3 += maxDiam2;
        }

        // Divides by the count of all crown slices, including those skipped for a null line, so
        // skipped slices lower the averages.
        slices = slicesCrown.size();
        ave_2 = ave_2 / slices;
        ave_3 = ave_3 / slices;
        ave_1 = ave_1 / slices;

        // The average ratio must reach _treeMinRatioDiam; e.g. measures of 2.0 and 1.0 give a
        // ratio of 2.0.
        if( ave_1 < detector.params._treeMinRatioDiam ){
            Utils.debugprint(false, " [tree filter] return false, nao passou no avg diam");
            return false;
        }

        // Verifica se o tamanho da copa
        if ((ave_2 <= 0.5 * detector.params._poleMaxDiam) || (ave_3 <= 0.5 * detector.params._poleMaxDiam)) {
            Utils.debugprint(false, " [tree detector] return false, nao passou nos 2 diameters");
            return false;
        }

        double maxZCrown = crown.getBounds().getMaxZ();
        double minZ = boundsAxis.getMinZ();
        double sizeZAxis = boundsAxis.getSizeZ();

        // The crown top must reach at least 70% of the pole's height above its base; e.g. base
        // 10.0, pole size 8.0 and crown top 15.0 give 0.625, which is rejected.
        double percentAtt = (maxZCrown - minZ) / sizeZAxis;

        Utils.debugprint(false, " percent att = "+percentAtt + "  should be higher that 70%");
        if (percentAtt < 0.7) {
            Utils.debugprint(false, " [tree detector]  return false, attachment is too low");
            return false;
        }
        
        Utils.debugprint(false, " [tree detector] return true, passou em todos ");
        if (problems != null) {
            ErrorMessages.foundTree(ave1, ave2, detector.params._poleMaxDiam, problems, justShow);
        }

        // The candidate is recorded whether or not problems is null.
        detector.candidatesToDeliver.addCandidate(ErrorMessages.CANDIDATE_FOUNDTREE, p);

        return true;
    }

    /**
     * Region-grows result: each pass adds every slice point whose 2D Points3D.distance to result
     * is below maxPplaneDist, and passes repeat until one adds nothing. Because result is copied
     * afresh for each point, points added earlier in a pass already count for later points of that
     * pass. Both lists are modified.
     */
    protected static void expand(List<Coord3dDouble> result,
            List<Coord3dDouble> slice, double maxPplaneDist) {

        boolean changed = true;

        List<Coord3dDouble> travels = new ArrayList<Coord3dDouble>();

        while (changed) {
            changed = false;

            travels.clear();

            for (Coord3dDouble o : slice) {
                double expDistance = Points3D.distance(o,
                        new ArrayList<Coordinate>(result), CoordinateModel.CM_2D);

                if (expDistance < maxPplaneDist) {

                    changed = true;
                    result.add(o);
                    travels.add(o);

                }
            }

            // Absorbed points leave slice so the next pass does not find and add them again;
            // without this the loop would keep reporting changes.
            slice.removeAll(travels);
        }

    }

    /**
     * Removes from pointZ each point that equals some point of points in 3D; points itself is left
     * unchanged.
     */
    protected static void removePolePoints(List<Coord3dDouble> pointZ, List<Coord3dDouble> points) {
        List<Coord3dDouble> toRemove = new ArrayList<Coord3dDouble>();

        for (Coord3dDouble point : pointZ) {
            for (Coord3dDouble coord : points) {
                if (coord.isEqual3D(point)) {
                    toRemove.add(point);
                    break;
                }
            }
        }

        pointZ.removeAll(toRemove);
    }
}
