/*
 * Decides whether a detected pole carries a traffic sign by examining the point cloud around its
 * base. filter gathers the points near the pole's bottom coordinate, trims them by height above
 * the pole's lowest point and by horizontal position, then walks upward in fixed-height slices. In
 * each slice it grows a cluster from the pole's own points with TreeFilter.expand, drops the
 * pole's points, and measures two widths of what remains. weightedAverage averages those widths
 * over well-populated slices. A sign is accepted when one average width is thin, the other wide,
 * and the wide part spans a small enough share of the pole height; a candidate is then recorded on
 * the shared detector.
 */
package com.torvibex.app.ext.feature_detection.poles;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;
import java.util.List;

public class SignFilter {

    /**
     * Supplies the parameters, the point lookup and the candidate list that TreeFilter also writes
     * to.
     */
    private PoleDetector detector;

    public SignFilter(PoleDetector detector) {
        this.detector = detector;
    }

    /**
     * Returns true when the pole is classified as a sign; problems may be null, in which case only
     * the candidate is recorded, and justShow is passed unchanged to
     * ErrorMessages.foundTrafficSign.
     */
    public boolean filter(Pole p, List<String> problems, boolean justShow) {

        Utils.debugprint(false, " cheguei babe!");
        Coord3dDouble axisCoord = p.getBottomCoordinate(0d);
        SpatialBounds localBounds = SpatialBounds.fromCoordinate(
                axisCoord, detector.params._poleNeighborhood, detector.params._poleNeighborhood, 0.0d);
        Utils.debugprint(false, " vou pegar a neighborhood");
        List<Coord3dDouble> neighborhood = detector.getPointsBounds(localBounds);
        Utils.debugprint(false, " tenho a neighborhood");

        SpatialBounds boundsAxis = Utils.getBounds(p.getCoordinates());

        // Keeps points from _groundMargin up to _poleMaxZRange above the pole's lowest point, so
        // ground returns are dropped before slicing; e.g. with the pole base at 10.0 and a margin
        // of 0.3, points below 10.3 are discarded.
        neighborhood = Utils.trimCoordinatesZ(neighborhood,
                boundsAxis.getMinZ() + detector.params._groundMargin,
                boundsAxis.getMinZ() + detector.params._poleMaxZRange);
        neighborhood = Utils.trimCoordinates2D(neighborhood, axisCoord, detector.params._poleNeighborhood);

        Utils.debugprint(false, "  neuighborhood size = " + neighborhood.size());

        SpatialBounds boundsNeighborhood = Utils.getBounds(neighborhood);
        if(boundsNeighborhood.isInvalid()){
            Utils.debugprint(false, " [signs filter] return false, bounds neighbourhood == invalid");
        }

        // When the trimmed neighborhood yields no valid bounds the slice loop below has no height
        // range, so the pole is rejected.
        if(boundsNeighborhood.isInvalid()){
            return false;
        }

        double height = 0d;

        // Collects the points of every slice whose cluster is wider than _signMinDiam; its
        // vertical extent becomes the height of the sign panel.
        List<Coord3dDouble> fenceCrownPoints = new ArrayList<Coord3dDouble>();
        int sliceCount = 0;

        List<Double> diam1, diam2;

        diam1 = new ArrayList<Double>();
        diam2 = new ArrayList<Double>();

        // Holds the point count of each measured slice; index i in diam1, diam2 and sliceSize
        // always refers to the same slice.
        List<Integer> sliceSize = new ArrayList<Integer>();

        // Slices start at the neighborhood's lowest point and step by _poleSliceZRange; e.g. from
        // z=10.3 to 12.0 with a step of 0.5 the slices start at 10.3, 10.8, 11.3 and 11.8.
        for (double minZ = boundsNeighborhood.getMinZ(); minZ <= boundsNeighborhood.getMaxZ(); minZ += detector.params._poleSliceZRange) {
            List<Coord3dDouble> slice = Utils.getHorizontalSlice(neighborhood, minZ, minZ + detector.params._poleSliceZRange);

            if (slice.isEmpty()) {
                continue;
            }

            List<Coord3dDouble> filteredSlice = new ArrayList<Coord3dDouble>();

            // tentar expandir o slice

            if (boundsAxis.getMaxZ() >= minZ) {
                // Seeds the cluster with the pole's own points at this height, but only while the
                // slice does not start above the top of the pole.
                filteredSlice.addAll(Utils.getHorizontalSlice(p.getCoordinates(), minZ, minZ + detector.params._poleSliceZRange));
            }

            // Above the pole top, or where the pole has no points at this height, the base
            // coordinate is the seed, so expand still has a point to grow from.
            if(filteredSlice.isEmpty()){
                filteredSlice.add(axisCoord);
            }
            
            // Grows the seed with slice points within 0.75 of _proximityDist in 2D; expand also
            // removes the absorbed points from slice.
            TreeFilter.expand(filteredSlice, slice, 0.75 * detector.params._proximityDist);
            // Only structure attached to the pole is measured; a slice holding nothing but pole
            // points ends up empty and is skipped.
            TreeFilter.removePolePoints(filteredSlice, p.getCoordinates());

            if (filteredSlice.isEmpty()) {
                continue;
            }

            sliceCount += 1;

            OLine2D diam = Utils.getDiam(new ArrayList<Coord3dDouble>(filteredSlice));
            // A null line skips the slice before any list entry is added, which keeps the three
            // lists aligned.
            if (diam == null) {
                continue;
            }
            
            // The first measure is the length of the line from getDiam; the second comes from
            // getMaxRadius relative to that line.
            double maxDiam1 = diam.getLength();
            double maxDiam2 = Utils.getMaxRadius(diam, new ArrayList<Coord3dDouble>(filteredSlice));

            Utils.debugprint(false, "    > slice diam 1 = " + maxDiam1 + "   diam 2 = " + maxDiam2 + "     numpts " + filteredSlice.size());

            diam1.add(maxDiam1);
            diam2.add(maxDiam2);

            sliceSize.add(filteredSlice.size());

            // One wide measure is enough to count the slice toward the sign panel height.
            if ((maxDiam1 > detector.params._signMinDiam) || (maxDiam2 > detector.params._signMinDiam)) {
                fenceCrownPoints.addAll(filteredSlice);
            }
        }

        TreeFilter.removePolePoints(fenceCrownPoints, p.getCoordinates());

        double aveDiam1 = weightedAverage(diam1, sliceSize);
        double aveDiam2 = weightedAverage(diam2, sliceSize);

        Utils.debugprint(false, " [sign detector] num slices crown = " + sliceCount + "   num points crown = " + fenceCrownPoints.size());
        Utils.debugprint(false, " [sign detector] avg diam 1 = " + aveDiam1);
        Utils.debugprint(false, " [sign detector] avg diam 2 = " + aveDiam2);
        Utils.debugprint(false, " [sign detector] sign width = " + detector.params._signMaxThick);
        Utils.debugprint(false, " [sign detector] sign min diam = " + detector.params._signMinDiam);
        
        // If computing the bounds fails, for example with no wide slice, the panel height falls
        // back to 0 and the height share becomes 0.
        try{
        
        	height = Utils.getBounds(fenceCrownPoints).getSizeZ();
        }
        catch(Exception e){
        	height = 0d;
        }

        // Pole height above the neighborhood's lowest point, used as the denominator of the height
        // share.
        double poleHeight = p.getHeightAbove(boundsNeighborhood.getMinZ());

        // counts large diameters over both checks below
        int largeDiam = 0;

        // Verify if the weighted avarage diam is lower than 2 times the pole width
        // and if some diam is larger than the diam of a pole
        if ((aveDiam1 <= 2 * detector.params._signMaxThick) && (aveDiam2 > detector.params._signMinDiam)) {
            // Entered when the diam1 widths stay thin and diam2 is wide; e.g. with _signMaxThick
            // 0.1 and _signMinDiam 0.4, averages of 0.15 and 0.6 qualify.
            for (double d : diam2) {
                if (d > detector.params._signMinDiam) {
                    largeDiam += 1;
                }
            }
            double perc = (1.0d * largeDiam) / (1.0d * diam2.size());

            Utils.debugprint(false, "  percentage large = " + perc);
            Utils.debugprint(false, "  large " + largeDiam + "  total " + diam2.size());

            // The sign panel may occupy at most _signMaxHeight_p of the pole height; e.g. a 0.8
            // panel on a 6.0 pole gives 0.133.
            double percH = height / poleHeight;
            Utils.debugprint(false, " [sign detector] height crown = " + height + "  pole = " + poleHeight);
            Utils.debugprint(false, " [sign detector] percent height = " + percH);        

            if (percH <= detector.params._signMaxHeight_p) {
                Utils.debugprint(false, " [sign detector] return true");

                if (problems != null) {
                    ErrorMessages.foundTrafficSign(problems, justShow);
                }

                detector.candidatesToDeliver.addCandidate(ErrorMessages.CANDIDATE_FOUNDTRAFFICSIGN, p);

                return true;
            }
        }

        // Mirror case with the two measures swapped; it is reached when the first case did not
        // apply or its height test failed, and here a failed height test rejects the pole
        // outright.
        if ((aveDiam2 <= 2 * detector.params._signMaxThick) && (aveDiam1 > detector.params._signMinDiam)) {
            for (double d : diam1) {
                if (d > detector.params._signMinDiam) {
                    largeDiam += 1;
                }
            }
            double perc = (1.0d * largeDiam) / (1.0d * diam1.size());
            Utils.debugprint(false, "  percentage large = " + perc);
            Utils.debugprint(false, "  large " + largeDiam + "  total " + diam1.size());
            Utils.debugprint(false, "  diams1 " + diam1.size() + "  diams2 " + diam2.size());

            double percH = height / poleHeight;
            Utils.debugprint(false, " [sign detector] height crown = " + height + "  pole = " + poleHeight);
            Utils.debugprint(false, " [sign detector] percent height = " + percH);
            Utils.debugprint(false, " [sign detector] max percent height = " + detector.params._signMaxHeight_p);          

            if (percH > detector.params._signMaxHeight_p) {
                Utils.debugprint(false, " [sign detector] return false");
                return false;
            }

            Utils.debugprint(false, " [sign detector] return true");
            
            detector.candidatesToDeliver.addCandidate(ErrorMessages.CANDIDATE_FOUNDTRAFFICSIGN, p);

            if (problems != null) {
                ErrorMessages.foundTrafficSign(problems, justShow);
            }

            return true;
        }

        Utils.debugprint(false, " [sign detector] return false");
        return false;
    }

    /**
     * Averages only the ds entries whose slice point count exceeds half the mean count, each with
     * equal weight, so counts decide inclusion rather than scaling values; e.g. counts 10, 40 and
     * 50 give a mean of 33.3 and a threshold of 16.7, so only the last two diameters are averaged.
     */
    private static double weightedAverage(List<Double> ds, List<Integer> sliceSize) {
        double ave = 0;
        for (int v : sliceSize) {
            ave += v;
        }
        ave = (ave) / (1.0d * sliceSize.size());

        double av2 = 0d;
        int size = 0;
        for (int i = 0; i < ds.size(); i++) {
            if (sliceSize.get(i) > 0.5 * ave) {
                av2 += ds.get(i);
                size += 1;
            }
        }

        av2 = av2 / (1.0d * size);
        return av2;
    }
}
