/*
 * Fits a voxel template onto a set of 3D coordinates. It first shifts the template's last level by
 * an offset. alignProjection then centres those voxels in XY slice by slice, sweeps rotations and
 * runs a small translation grid, scoring every candidate with computeCoverage, and stores the
 * winning offset, angle, pivot, voxels and score in a Projection. The adjustProjectionWithDetail
 * methods later rebuild each template level from that stored offset, angle and pivot. They refine
 * it with the translation and angle found level by level and leave the best voxels and ratios in
 * fields. overlaps and getBounds test the projection's positive voxels against other bounds, and
 * getBounds caches its box on first use.
 */
package com.torvibex.app.ext.feature_detection.object;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to do a projection of a template to a certain object.
 */
public class Projection {

    /**
     * Translation applied to template voxels to place them on the object; the adjust methods move
     * every level by it before rotating.
     */
    private OPoint3D offset;
    /**
     * Pivot for every rotation of this projection's voxels; alignProjection sets it to the shifted
     * template centre plus the winning grid translation.
     */
    private Coord3dDouble center;
    /**
     * Winning rotation from alignProjection's sweep from 0 up to but not including 360; the adjust
     * methods reapply it to each level about center.
     */
    private double angle;

    /**
     * Voxels of the fitted last level after centring, rotation and translation; overlaps and
     * getBounds read only this list.
     */
    List<Template.Voxel> voxels;
    /**
     * Best voxels of the level at which an adjust method stopped; rewritten on every level it
     * processes.
     */
    List<Template.Voxel> adjustedVoxels;
    /**
     * Voxel size of the level held in adjustedVoxels, written by the adjust methods alongside it.
     */
    private double voxelSize;

    /**
     * Lazily built box around the voxel centres; null until getBounds first runs.
     */
    private SpatialBounds bounds;

    /**
     * Coverage score of the winning rotation and translation found by alignProjection.
     */
    private double matchPercentageLastLevel;

    /**
     * Sweep step for the first fit: 30 gives 12 angles, 0, 30, ..., 330.
     */
    private static double initialRotationStep = 30.0;
    /**
     * Step for the local angle search in the adjust methods; with three steps each way it spans
     * -30 to +30.
     */
    private static double rotationStep = 10.0;
    /**
     * Finer step used only when refining level 0.
     */
    private static double fineRotationStep = 3.0;

    /**
     * Keeps references to the given objects as they are, with no copying; the voxel list becomes
     * the list read by overlaps and getBounds.
     */
    public Projection(OPoint3D offset,
                double angle,
                List<Template.Voxel> voxels,
                Coord3dDouble center,
                double cellSize,
                double matchPercentageLastLevel){
        this.offset = offset;
        this.angle = angle;
        this.voxels = voxels;
        this.center = center;
        this.matchPercentageLastLevel = matchPercentageLastLevel;
    }

    /**
     * Statistical projection of a template; always returns null.
     */
    protected static Projection projectTemplateAVE(
            List<Coord3dDouble> coords,
            SpatialBounds bounds,
            Template template,
            OPoint3D initialOffset){
        return null;
    }
            

    /**
     * Projects the last template level onto the coordinates by aligning the voxels
     * slice by slice and then searching the best rotation and translation.
     */
    protected static Projection projectTemplateLastLevel(
            List<Coord3dDouble> coords,
            SpatialBounds bounds,
            Template template,
            OPoint3D offset,
            ObjectDetector detector){                          
                    
         // Minimum number of coordinates a voxel cube must contain to count as occupied in every
         // scoring method below.
         int minPts = detector.params._voxelPtsMin;
         List<Template.Voxel> templateVoxels = template.getLastLevel();
         double voxelSize = template.getLastLevelVoxelSize();
         Coord3dDouble templateCenter = template.getCenter();
         Projection bestProjection;
        
        // Shifts the template centre by the same offset as the voxels so the rotation pivot stays
        // with them.
        Coord3dDouble c = new Coord3dDouble(templateCenter.getX() + offset.getX(), templateCenter.getY() + offset.getY(), templateCenter.getZ() + offset.getZ());
        templateVoxels = Utils.moveVoxels(templateVoxels, offset);
        
        // Passes the 30 degree initial step, so the sweep inside alignProjection tests 12 angles.
        bestProjection = alignProjection(c, templateVoxels, offset, coords, bounds, voxelSize, minPts, initialRotationStep);

        return bestProjection;
    }
    
    
    private static Projection alignProjection(
            Coord3dDouble center,
            List<Template.Voxel> voxels,
            OPoint3D offset,
            List<Coord3dDouble> coords,
            SpatialBounds bounds,
            double voxelSize,
            int minPts,
            double rotationStep
            )
    {
        // Slices are one voxel high so each slice holds roughly one layer of template voxels.
        double side = voxelSize;
                      
        SpatialBounds bref = bounds;
                      
        // One box per horizontal slice, spanning the full XY extent of the bounds.
        List<SpatialBounds> zbounds = new ArrayList<>();
            
        Coord2dDouble ref = bref.getCenter2D();
            
        // The box factory is given half extents, the same way a voxel of size s is built from s *
        // 0.5 further down.
        double xside = bref.getSizeX() * 0.5;
        double yside = bref.getSizeY() * 0.5;
        double zside = side * 0.5;
            
        // Horizontal slices of the bounds, one voxel high
        for(double hini = bref.getMinZ(); hini < bref.getMaxZ(); hini += side){
            // Example: bounds from z 0 to 2.5 with side 1 give slices starting at 0, 1 and 2,
            // centred at 0.5, 1.5 and 2.5; the top slice reaches past maxZ.
            double center_h = hini + zside;
                
            SpatialBounds b = SpatialBounds.fromCoordinate(
                        new Coord3dDouble(ref.getX(), ref.getY(), center_h), 
                        xside, 
                        yside, 
                        zside);

            zbounds.add(b);
        }
            
        // Each coordinate lands in at most one slice, so a point on a shared face is not counted
        // twice; list index z matches zbounds index z.
        List<List<Coord3dDouble>> innerCoordinatesPerZBand = partitionByBounds(coords, zbounds);
            
        // Independent copy of the pivot so the arithmetic below builds new centres without
        // touching the caller's object.
        Coord3dDouble voxelCenter = (Coord3dDouble)center.copy();
                
        List<OPoint2D> translationsAdjusts = new ArrayList<>();
            
        Utils.print(false, "*** slices z size = " + zbounds.size());
            
        // For every slice holding both template voxels and coordinates, records the XY vector from
        // the voxels' centre to the coordinates' barycentre.
        for(int z=0; z < zbounds.size(); z++){
            SpatialBounds zcell = zbounds.get(z);
            List<Template.Voxel> voxelsZ = new ArrayList<>();
            for(Template.Voxel voxel : voxels){
                if(zcell.contains3D(voxel.getCenter())){
                    voxelsZ.add(voxel);
                }
            }
            
            // Slices without template voxels or without coordinates add no vector, so they do not
            // pull the average.
            if(voxelsZ.isEmpty()){
                continue;
            }
            
            List<Coord3dDouble> coordsZ =  innerCoordinatesPerZBand.get(z);
            if(coordsZ.isEmpty()){
                continue;
            }
            
            Coord2dDouble voxelsZcenter = Utils.getCenterVoxels(voxelsZ);
            
            Coord2dDouble coordsBarycenterXY = Utils.getCenterCoordinates(coordsZ);
            
            OPoint2D translationAdjust_XY = new OPoint2D(
                        coordsBarycenterXY.getX() - voxelsZcenter.getX(),
                        coordsBarycenterXY.getY() - voxelsZcenter.getY(), true);
            
             translationsAdjusts.add(translationAdjust_XY);
            
        }
        
        // Averages the per-slice shifts; for example vectors (2, 0) and (0, 2) give (1, 1).
        OPoint2D translationAdjust_XY = Utils.getAverageVector(translationsAdjusts);
        
        // Shifts only in X and Y; height is left for the grid search to adjust.
        List<Template.Voxel> initialVoxels = Utils.moveVoxels(voxels, new OPoint3D(
                    translationAdjust_XY.getX(),
                    translationAdjust_XY.getY(),
                    0.0, true));
        
        Coord3dDouble adjustedVoxelCenter = new Coord3dDouble(
                    voxelCenter.getX() + translationAdjust_XY.getX(),
                    voxelCenter.getY() + translationAdjust_XY.getY(),
                    0);

            
        // Smallest positive double, so any candidate with coverage above zero replaces it.
        double percent = Double.MIN_VALUE;
        double bestAngle = 0.0;
        OPoint3D bestTranslation = new OPoint3D(0.0, 0.0, 0.0, true);
           
        // Each angle is scored twice, untranslated and with its best grid translation. Comparisons
        // are strict, so on ties the earlier angle wins.
        for(double angle=0.0; angle < 360.0; angle += rotationStep){
            List<Template.Voxel> rvoxels = Utils.rotateBy(adjustedVoxelCenter, initialVoxels, angle);
                
            Utils.printVoxels(rvoxels, "D:\\DEV\\42 object detection\\2.0\\jatkco2\\debug\\first_rotation_" + angle + ".ovf", "32639");
                
            double rpercent = computeCoverage(coords, rvoxels, voxelSize, minPts);
            
            if(rpercent > percent){
                percent = rpercent;
                bestAngle = angle;
                // Resets the translation so an angle that wins untranslated does not inherit the
                // previous winner's shift.
                bestTranslation = new OPoint3D(0.0, 0.0, 0.0, true);
            }

            OPoint3D translation = OPoint3D.create();
            // translation is an out parameter that findBestTranslation fills with its best shift.
            double ctpercent = findBestTranslation(rvoxels, coords, voxelSize, minPts, translation);
            
            Utils.print(true, " ***** first rotation " + angle + " percent = " + ctpercent);
            
            // The grid search starts from the untranslated coverage, so ctpercent is never below
            // rpercent and only a real gain from translating replaces it here.
            if(ctpercent > percent){
                percent = ctpercent;
                bestAngle = angle;
                bestTranslation = translation.copy(true);
            }
        }
          
        // The loop keeps only the winning angle and shift, so the best voxels are rebuilt here by
        // reapplying them in the same order, rotate then translate.
        List<Template.Voxel> initialVoxelsRotate = Utils.rotateBy(adjustedVoxelCenter, initialVoxels, bestAngle);
                
        List<Template.Voxel> adjustedvoxels = Utils.moveVoxels(initialVoxelsRotate, bestTranslation);
        
        // The total offset is the caller's offset plus the XY centring shift plus the grid shift;
        // rotation is stored separately in the angle.
        OPoint3D finalOffset = new OPoint3D(
                    offset.getX() + translationAdjust_XY.getX() + bestTranslation.getX(),
                    offset.getY() + translationAdjust_XY.getY() + bestTranslation.getY(),
                    offset.getZ() +                           0 + bestTranslation.getZ(), true);
        
        // The pivot follows the grid shift so later rotations in the adjust methods turn the
        // voxels about the point they were fitted around.
        Coord3dDouble finalCenter = new Coord3dDouble(
                    adjustedVoxelCenter.getX() + bestTranslation.getX(),
                    adjustedVoxelCenter.getY() + bestTranslation.getY(),
                    adjustedVoxelCenter.getZ() + bestTranslation.getZ());
        
        return new Projection(
                    finalOffset, 
                    bestAngle, 
                    adjustedvoxels, 
                    finalCenter, 
                    voxelSize,
                    percent);
        
    }
    
    /**
     * Searches a translation grid around the voxels; the best translation is written
     * into bestTranslation and its coverage is returned.
     */
    private static double findBestTranslation(
            List<Template.Voxel> rvoxels,
            List<Coord3dDouble> coords,
            double voxelSize,
            int minPts,
            OPoint3D bestTranslation
            )
    {
        // Half-voxel steps over plus and minus two voxels give 9 values per axis, -2, -1.5, ..., 2
        // voxels, so 729 shifts are scored.
        double step = voxelSize * 0.5;
        double translation_max = voxelSize * 2.0;
        
        // Baseline is the unshifted coverage; a shift is kept only if strictly better, so the zero
        // vector is reported when none improves.
        double percent = computeCoverage(coords, rvoxels, voxelSize, minPts);
        OPoint3D bestTranslationVector = new OPoint3D(0.0, 0.0, 0.0, true);
        // A single mutable vector is reused for every candidate, which is why the winner is saved
        // as a copy below.
        OPoint3D t = OPoint3D.create();
        
        for(double tx = -1 * translation_max; tx <= translation_max; tx += step){
            for(double ty = -1 * translation_max; ty <= translation_max; ty += step){
                for(double tz = -1 * translation_max; tz <= translation_max; tz += step){
                    t.setX(tx);
                    t.setY(ty);
                    t.setZ(tz);
                    List<Template.Voxel> ctvoxels = Utils.moveVoxels(rvoxels, t);
                    
                    double ctpercent = computeCoverage(coords, ctvoxels, voxelSize, minPts);
                    if(ctpercent > percent){
                        percent = ctpercent;
                        bestTranslationVector = t.copy(true);
                    }
                }
            }
        }
        
        // Writes the components into the caller's object because reassigning the parameter would
        // not be seen by the caller.
        bestTranslation.setX(bestTranslationVector.getX());
        bestTranslation.setY(bestTranslationVector.getY());
        bestTranslation.setZ(bestTranslationVector.getZ());
        
        return percent;
    }
    
    
    /**
     * Share of voxels whose occupancy (at least minPoints coordinates inside) agrees
     * with the voxel's own hasPoints flag.
     */
    private static double computeCoverage(
            List<Coord3dDouble> coords,
            List<Template.Voxel> voxels,
            double voxelSize,
            int minPoints)
    {
        // Counts voxels whose observed occupancy agrees with the template, empty voxels included,
        // so the result lies between 0 and 1.
        double inTotal = 0;
        
        for(Template.Voxel voxel : voxels){
            int inCount = 0;
            // Cube of side voxelSize centred on the voxel.
            SpatialBounds vb = SpatialBounds.fromCoordinate(voxel.getCenter(), voxelSize * 0.5, voxelSize * 0.5, voxelSize * 0.5);

            for(Coord3dDouble coord : coords){
                if(vb.contains3D(coord)){
                    inCount++;
                
                    // Once minPoints coordinates are found the voxel counts as occupied, so
                    // scanning further cannot change the result.
                    if(inCount == minPoints){
                        break;
                    }
                }
            }
            
            if(voxel.hasPoints()){
                if(inCount >= minPoints){
                    inTotal++;
                }
            }
            else{
                if(inCount < minPoints){
                    inTotal++;
                }
            }
        }
        
        // Example: 3 occupied template voxels and 1 empty one with minPoints 2; if two occupied
        // ones hold 2 or more coordinates and the empty one holds 1, the result is 3 / 4 = 0.75.
        // An empty voxel list gives 0.0 / 0.0, which is NaN.
        return 1.0 * inTotal / (1.0 * voxels.size());
    }
    
    
    /**
     * Share of template voxels marked as having points that also hold at least minPoints
     * coordinates; empty template voxels are ignored.
     */
    private static double computePositiveRatio(
            List<Coord3dDouble> coords,
            List<Template.Voxel> voxels,
            double voxelSize,
            int minPoints)
    {
        double inPositiveRatio = 0;
        double positives = 0.0;
        
        for(Template.Voxel voxel : voxels){
            // Only voxels marked as having points enter the count, so 5 such voxels with 4
            // occupied give 0.8.
            if(voxel.hasPoints()){
                positives++;
                
                int inCount = 0;
            
                SpatialBounds vb = SpatialBounds.fromCoordinate(voxel.getCenter(), voxelSize * 0.5, voxelSize * 0.5, voxelSize * 0.5);

                for(Coord3dDouble coord : coords){
                    if(vb.contains3D(coord)){
                        inCount++;

                        if(inCount == minPoints){
                            break;
                        }
                    }
                }
            
                if(voxel.hasPoints()){
                    if(inCount >= minPoints){
                        inPositiveRatio++;
                    }
                }
                else{
                    if(inCount < minPoints){
                        inPositiveRatio++;
                    }
                }
            }
        }
        
        // With no positive voxels the division is 0.0 / 0.0 and the result is NaN, which fails
        // every comparison in the callers.
        return 1.0 * inPositiveRatio / (1.0 * positives);
    }
    
    /**
     * Share of empty template voxels that also hold fewer than minPoints coordinates.
     */
    private static double computeNegativeRatio(
            List<Coord3dDouble> coords,
            List<Template.Voxel> voxels,
            double voxelSize,
            int minPoints)
    {
        double inNegativeRatio = 0;
        double negatives = 0.0;
        
        for(Template.Voxel voxel : voxels){
            if(! voxel.hasPoints()){
                negatives++;
                
                int inCount = 0;
            
                SpatialBounds vb = SpatialBounds.fromCoordinate(voxel.getCenter(), voxelSize * 0.5, voxelSize * 0.5, voxelSize * 0.5);

                for(Coord3dDouble coord : coords){
                    if(vb.contains3D(coord)){
                        inCount++;

                        if(inCount == minPoints){
                            break;
                        }
                    }
                }
            
                // Example: 10 empty template voxels, 9 of them with fewer than minPoints
                // coordinates, give 0.9; with no empty voxels the result is NaN.
                if(inCount < minPoints){
                    inNegativeRatio++;
                }
            }
        }
        
        return 1.0 * inNegativeRatio / (1.0 * negatives);
    }
    
    
    /**
     * Splits the coordinates by bounds; each coordinate goes to the first bounds containing it.
     */
    private static List<List<Coord3dDouble>> partitionByBounds(
            List<Coord3dDouble> coords,
            List<SpatialBounds> boundsList
            )
    {
        // Works on a copy so the caller's list is untouched and claimed coordinates can be removed
        // as the loop goes.
        List<Coord3dDouble> all = new ArrayList<>(coords);
        List<List<Coord3dDouble>> result = new ArrayList<>();
        
        for(SpatialBounds bounds : boundsList){
            List<Coord3dDouble> inputs = new ArrayList<>();
            
            for(Coord3dDouble coord : all){
                if(bounds.contains3D(coord)){
                    inputs.add(coord);
                }
            }
            // One list per bounds, in the same order, even when empty; coordinates outside every
            // bounds are dropped.
            result.add(inputs);
            
            // removeAll matches by equals, so coordinates equal to one already claimed also leave
            // the pool; all of them lay inside this bounds anyway.
            all.removeAll(inputs);
        }
        
        return result;
    }
    

    protected double getMatchPercentageLastLevel(){
        return this.matchPercentageLastLevel;
    }



    /**
     * Tells whether the share of positive voxels lying inside the given bounds exceeds p.
     */
    protected boolean overlaps(SpatialBounds bounds, double p, boolean debug){
        SpatialBounds projBounds = this.getBounds();
        // Quick reject on the bounding boxes before counting voxels.
        if (!projBounds.hasOverlap3D(bounds))
            return false;

        int in = 0;
        int total = 0;
        // Counts only positive voxels, and tests only their centres, not their full cubes.
        for (Template.Voxel v: this.voxels){
            if (!v.hasPoints())
                continue;
            total++;
            if (bounds.contains3D(v.getCenter()))
                in++;
        }
        Utils.print(debug, " [proj overlaps] in " + in + "  total " + total + "  overlap = " + ((double) in)/((double) total));
        // Strict test: 6 of 8 positive voxels inside gives 0.75, true for p 0.7. With no positive
        // voxels the ratio is NaN and the result is false.
        if(((double) in)/((double) total) > p)
            return true;
        else
            return false;
    }

    /**
     * Returns the bounding box of the projection
     */
    protected SpatialBounds getBounds() {
        // Built once from the voxel centres on first call and reused on every later call.
        if (this.bounds == null) {
            this.bounds = new SpatialBounds();
            for (Template.Voxel v: this.voxels)
                this.bounds.addCoordinate(v.getCenter());
            this.bounds.extendMargin(0.0, true);
        }
        return this.bounds;
    }
       
    /**
     * Tries to detect the template's better location inside the object by adjusting voxel by voxel
     * targetting the input subspace.
     */
    protected void adjustProjectionWithDetailSAVE(List<Coord3dDouble> coords, Template template, int minPts){        
        
        // Writes the coordinates and current voxels to debug files before the search.
        FileUtils.printCoordinates(coords, "D:\\DEV\\42 object detection\\2.0\\jatkco2\\debug_adjust_coordinates.ovf", "32639", null);
        
        Utils.printVoxels(this.voxels, "D:\\DEV\\42 object detection\\2.0\\jatkco2\\debug_adjust_voxels_last.ovf", "32639");
        
        template.getCenter();
        
        // Local translation accumulated across levels; it shadows the field offset, which is still
        // reached as this.offset.
        OPoint3D offset = new OPoint3D(0.0, 0.0, 0.0, true);
        
        // Walks levels from the second-highest index down to 0, skipping the last level already
        // fitted.
        for(int i = template.getLevelsCount() - 2; i >= 0; i--)
        {
            Utils.print(true, "**************** get level " + i);
            List<Template.Voxel> voxels = template.getLevel(i);
            double voxelSize = template.getLevelVoxelSize(i);
            // Reproduces the stored fit for this level: apply the stored offset, rotate about the
            // stored pivot, then add the shift found on earlier levels.
            List<Template.Voxel> voxels_translated = Utils.moveVoxels(voxels, this.offset);
            
            List<Template.Voxel> voxels_translated_rotated = Utils.rotateBy(this.center, voxels_translated, this.angle);
            Utils.printVoxels(voxels_translated_rotated, "D:\\DEV\\42 object detection\\2.0\\jatkco2\\debug_adjust_voxels_" + i + "_inicial.ovf", "32639");
            
            List<Template.Voxel> initialVoxels = Utils.moveVoxels(voxels_translated_rotated, offset);
            
            double percent = computeCoverage(coords, initialVoxels, voxelSize, minPts);
            
            double angle = 0.0;
            OPoint3D translation = new OPoint3D(0.0, 0.0, 0.0, true);
            
            // Grid step is half this level's voxel size, so the search narrows as levels get
            // finer.
            double step = voxelSize * 0.5;
            
            double rotationStep = Projection.rotationStep;
            
            int angleSteps = 3;
            
            if(i == 0){
                rotationStep = fineRotationStep;
                angleSteps = 10;
            }
            
            // Other levels try a from -3 to 3 at 10 degrees, -30 to +30. Level 0 tries a from -3
            // to 10 at 3 degrees, -9 to +30. Each angle is combined with 7 by 7 by 7 = 343 shifts.
            for(int a=-3; a <= angleSteps; a++){
                List<Template.Voxel> nvoxels_rotated = Utils.rotateBy(this.center, initialVoxels, a * rotationStep);
                
                for(int x=-3; x <= 3; x++){
                    for(int y=-3; y <= 3; y++){
                        for(int z=-3; z <= 3; z++){

                            OPoint3D currentTranslation = new OPoint3D(x * step, y * step, z * step, true);
                            
                            List<Template.Voxel> nvoxels = Utils.moveVoxels(nvoxels_rotated, currentTranslation);
                            
                            double p = computeCoverage(coords, nvoxels, voxelSize, minPts);
                            
                            // Strict comparison keeps the first best candidate and leaves a zero
                            // shift and zero angle when nothing beats the baseline.
                            if(p > percent){
                                percent = p;
                                translation = currentTranslation;
                                angle = a * rotationStep;
                            }
                        }
                    }
                }
            }
            
            // The rotated voxels are discarded; only the translation is applied
            Utils.rotateBy(this.center, initialVoxels, angle);
            List<Template.Voxel> voxels_adjusted = Utils.moveVoxels(initialVoxels, translation);
            
            Utils.printVoxels(voxels_adjusted, "D:\\DEV\\42 object detection\\2.0\\jatkco2\\debug_adjust_voxels_" + i + "_final.ovf", "32639");
            
            // Adds this level's shift so the next level starts from the refined position.
            offset = new OPoint3D(
                    offset.getX() + translation.getX(),
                    offset.getY() + translation.getY(),
                    offset.getZ() + translation.getZ(), true);
            
            Utils.print(true, "**************** best percent " + i + " > " + percent);
            
        }
    }
    
    protected void adjustProjectionWithDetailSAVE1(List<Coord3dDouble> coords, Template template, int minPts){        
        
        FileUtils.printCoordinates(coords, "D:\\DEV\\42 object detection\\2.0\\jatkco2\\debug\\adjust_coordinates.ovf", "32639", null);
        
        // Mean of the stored voxel centres.
        double cx = 0, cy = 0, cz = 0;
        for(Template.Voxel v : voxels){
            Coord3dDouble c = v.getCenter();
            cx += c.getX();
            cy += c.getY();
            cz += c.getZ();
        }
        
        cx = cx / (1.0 * voxels.size());
        cy = cy / (1.0 * voxels.size());
        cz = cz / (1.0 * voxels.size());
        
        new Coord3dDouble(cx, cy, cz);
        
        OPoint3D totalTranslation = new OPoint3D(0.0, 0.0, 0.0, true);
        
        Utils.print(true, " ****** ADJUST PROJECTION ");
        
        for(int i=template.getLevelsCount() - 2; i >= 0; i--)
        {
            Utils.print(true, " ****** FOR LEVEL " + i);
            List<Template.Voxel> voxelsLevel = template.getLevel(i);
            double voxelSize = template.getLevelVoxelSize(i);
            
            // The angle used on the next line is still the field, because the local angle is
            // declared only further down.
            List<Template.Voxel> initialVoxels = Utils.moveVoxels(voxelsLevel, offset);
            
            List<Template.Voxel> initialVoxelsRotate = Utils.rotateBy(center, initialVoxels, angle);
            
            // Starts from the shift accumulated on coarser levels.
            List<Template.Voxel> initialVoxelsTranslate = Utils.moveVoxels(initialVoxelsRotate, totalTranslation);
            
            double percent;
            OPoint3D translation;
            double angle = 0.0;
            
            double step = voxelSize * 0.5;
            
            double rotationStep = Projection.rotationStep;
            
            int angleSteps = 3;
            
            if(i == 0){
                rotationStep = fineRotationStep;
                angleSteps = 10;
            }
            
            percent = computeCoverage(coords, initialVoxelsTranslate, voxelSize, minPts);
            translation = new OPoint3D(0.0, 0.0, 0.0, true);
            
            for(int a=-3; a <= angleSteps; a++){
                Utils.print(true, " ****** angle a " + a);
                
                // Rotates about the stored pivot, which does not follow totalTranslation.
                List<Template.Voxel> rvoxels = Utils.rotateBy(center, initialVoxelsTranslate, a * rotationStep);

                Utils.print(true, " ****** adjust translations");
                for(int x=-3; x <= 3; x++){
                    for(int y=-3; y <= 3; y++){
                        for(int z=-3; z <= 3; z++){
                            OPoint3D tr = new OPoint3D(x * step, y * step, z * step, true);
                            List<Template.Voxel> candidateVoxels = Utils.moveVoxels(rvoxels, tr);
                            
                            double p = computeCoverage(coords, candidateVoxels, voxelSize, minPts);
                            
                            if(p > percent){
                                percent = p;
                                translation = tr;
                                angle = a * rotationStep;
                            }
                        }
                    }
                }
            }
            
            // The rotated voxels are discarded; only the translation is applied
            Utils.rotateBy(center, initialVoxelsTranslate, angle);
            
            List<Template.Voxel> finalVoxels = Utils.moveVoxels(initialVoxelsTranslate, translation);
            if(i == 0){
                Utils.printVoxels(finalVoxels, "D:\\DEV\\42 object detection\\2.0\\jatkco2\\debug\\adjust_voxels_" + i + "_final.ovf", "32639");
            }
            
            // Carries this level's shift into the next level's starting position.
            totalTranslation = new OPoint3D(
                    totalTranslation.getX() + translation.getX(),
                    totalTranslation.getY() + translation.getY(),
                    totalTranslation.getZ() + translation.getZ(), true);
            
            Utils.print(true, "**************** best percent " + i + " > " + percent);
            
        }
    }
     
    /**
     * Refines the projection level by level, searching rotations and translations that
     * maximise the share of positive template voxels matched by the object coordinates.
     * Stops when that share drops below percentHomogeneous.
     */    
    protected boolean adjustProjectionWithDetail(List<Coord3dDouble> coords, Template template, int minPts, double percentHomogeneous){        
        
        // Translation and angle accumulated over levels; each level starts from their sum.
        OPoint3D totalTranslation = new OPoint3D(0.0, 0.0, 0.0, true);
        double totalAngle = 0.0;
        
        Utils.print(true, " ****** ADJUST PROJECTION ");
        
        for(int i=template.getLevelsCount() - 2; i >= 0; i--)
        {
            Utils.print(true, " ****** FOR LEVEL " + i);
            List<Template.Voxel> voxelsLevel = template.getLevel(i);
            double voxelSize = template.getLevelVoxelSize(i);
            
            // Rebuilds the stored fit for this level: stored offset, stored angle about the stored
            // pivot, then the shift from earlier levels.
            List<Template.Voxel> initialVoxels = Utils.moveVoxels(voxelsLevel, offset);
            
            List<Template.Voxel> initialVoxelsRotate = Utils.rotateBy(center, initialVoxels, angle);
            
            List<Template.Voxel> initialVoxelsTranslate = Utils.moveVoxels(initialVoxelsRotate, totalTranslation);
            
            // Pivot moved by the accumulated shift so the extra rotation turns the voxels about
            // where they now sit.
            Coord3dDouble newCenter = new Coord3dDouble(
                    center.getX() + totalTranslation.getX(),
                    center.getY() + totalTranslation.getY(),
                    center.getZ() + totalTranslation.getZ());
            
            List<Template.Voxel> totalRotateVoxels = Utils.rotateBy(newCenter, initialVoxelsTranslate, totalAngle);
            
            // Baseline is the positive ratio of the rebuilt voxels; candidates must beat it
            // strictly.
            double percent = computePositiveRatio(coords, totalRotateVoxels, voxelSize, minPts);
            
            double angle = 0.0;
            OPoint3D translation = new OPoint3D(0.0, 0.0, 0.0, true);
            
            double step = voxelSize * 0.5;
            double rotationStep = Projection.rotationStep;
            int angleSteps = 3;
            
            if(i == 0){
                rotationStep = fineRotationStep;
                angleSteps = 10;
            }
            
            // If no candidate improves, the rebuilt voxels themselves are kept.
            List<Template.Voxel> bestVoxels = totalRotateVoxels;
           
            // Symmetric angle range: 7 angles of 10 degrees, -30 to +30, or at level 0 21 angles
            // of 3 degrees, -30 to +30. Each is tried with 343 shifts, so 2401 or 7203 candidates.
            for(int a=-1 * angleSteps; a <= angleSteps; a++){
                Utils.print(true, " ****** angle a " + a);
                
                List<Template.Voxel> rvoxels = Utils.rotateBy(newCenter, totalRotateVoxels, a * rotationStep);

                Utils.print(true, " ****** adjust translations");
                for(int x=-3; x <= 3; x++){
                    for(int y=-3; y <= 3; y++){
                        for(int z=-3; z <= 3; z++){
                            OPoint3D tr = new OPoint3D(x * step, y * step, z * step, true);
                            
                            List<Template.Voxel> candidateVoxels = Utils.moveVoxels(rvoxels, tr);

                            double p = computePositiveRatio(coords, candidateVoxels, voxelSize, minPts);

                            if(p > percent){
                                percent = p;
                                translation = tr;
                                angle = a * rotationStep;
                                bestVoxels = candidateVoxels;
                            }
                        }
                    }
                }
            }
            
            // Equals the best percent found above; coverage over all voxels is computed only for
            // the log.
            double positivePercentage = computePositiveRatio(coords, bestVoxels, voxelSize, minPts);
            
            double totalPercentage = computeCoverage(coords, bestVoxels, voxelSize, minPts);
            
            Utils.print(true, " ******* percent positives = " + positivePercentage);
            Utils.print(true, " ******* percent total = " + totalPercentage);
            
            // Fields are written before the threshold test, so after a break they describe the
            // level that failed.
            this.adjustedVoxels = bestVoxels;
            this.voxelSize = voxelSize;
            this.positives = positivePercentage;
            // Breaks before accumulating, so a failing level's shift and angle are not added.
            if(positives < percentHomogeneous){
                break;
            }
            
            totalTranslation = new OPoint3D(
                    totalTranslation.getX() + translation.getX(),
                    totalTranslation.getY() + translation.getY(),
                    totalTranslation.getZ() + translation.getZ(), true);
            
            totalAngle += angle;
        }
  
        // If no level is processed because the template has fewer than two levels, positives keeps
        // its earlier value, 0.0 on a new object.
        if(positives >= percentHomogeneous){
            return true;
        }
        
        else{
            return false;
        }
        
        
    }
    
    /**
     * Positive and negative ratios of the last level processed by an adjust method.
     */
    double positives;
    double negatives;
    /**
     * Coverage over all voxels of the last level processed by adjustProjectionWithDetail2; that
     * method's parameter of the same name hides it.
     */
    private double percentTotal;
        
    protected boolean adjustProjectionWithDetail2(List<Coord3dDouble> coords, Template template, int minPts, double percentHomogeneous, double percentTotal){        
        
        OPoint3D totalTranslation = new OPoint3D(0.0, 0.0, 0.0, true);
        double totalAngle = 0.0;
        
        Utils.print(true, " ****** ADJUST PROJECTION ");
        
        // Starts at the last level itself, unlike the other adjust methods.
        for(int i=template.getLevelsCount() - 1; i >= 0; i--)
        {
            Utils.print(true, " ****** FOR LEVEL " + i);
            List<Template.Voxel> voxelsLevel = template.getLevel(i);
            double voxelSize = template.getLevelVoxelSize(i);
            
            List<Template.Voxel> initialVoxels = Utils.moveVoxels(voxelsLevel, offset);
            
            List<Template.Voxel> initialVoxelsRotate = Utils.rotateBy(center, initialVoxels, angle);
            
            List<Template.Voxel> initialVoxelsTranslate = Utils.moveVoxels(initialVoxelsRotate, totalTranslation);
            
            Coord3dDouble newCenter = new Coord3dDouble(
                    center.getX() + totalTranslation.getX(),
                    center.getY() + totalTranslation.getY(),
                    center.getZ() + totalTranslation.getZ());
            
            List<Template.Voxel> totalRotateVoxels = Utils.rotateBy(newCenter, initialVoxelsTranslate, totalAngle);
            
            // Translation search is scored by positive ratio, while the stop test below uses
            // coverage over all voxels.
            double percent = computePositiveRatio(coords, totalRotateVoxels, voxelSize, minPts);
            
            double angle = 0.0;
            OPoint3D translation = new OPoint3D(0.0, 0.0, 0.0, true);
            
            double step = voxelSize * 0.5;
            double rotationStep = Projection.rotationStep;
            int angleSteps = 3;
            
            // Rotation is only searched on the last level
            if(i < template.getLevelsCount() - 1){
                // Only a = 0 runs, so these levels get a translation-only search of 343 shifts.
                rotationStep = 0.0;
                angleSteps = 0;
            }
            
            else if(i == 0){
                // Reached only when level 0 is also the last level, a single-level template: 11
                // angles of 3 degrees, -15 to +15. A last level with a higher index uses 10 degree
                // steps, -30 to +30.
                rotationStep = fineRotationStep;
                angleSteps = 5;
            }
            
            List<Template.Voxel> bestVoxels = totalRotateVoxels;
           
            for(int a=-1 * angleSteps; a <= angleSteps; a++){
                Utils.print(true, " ****** angle a " + a + "     = " + (a * rotationStep));
                
                List<Template.Voxel> rvoxels = Utils.rotateBy(newCenter, totalRotateVoxels, a * rotationStep);

                Utils.print(true, " ****** adjust translations");
                for(int x=-3; x <= 3; x++){
                    for(int y=-3; y <= 3; y++){
                        for(int z=-3; z <= 3; z++){
                            OPoint3D tr = new OPoint3D(x * step, y * step, z * step, true);
                            
                            List<Template.Voxel> candidateVoxels = Utils.moveVoxels(rvoxels, tr);

                            double p = computePositiveRatio(coords, candidateVoxels, voxelSize, minPts);

                            if(p > percent){
                                percent = p;
                                translation = tr;
                                angle = a * rotationStep;
                                bestVoxels = candidateVoxels;
                            }
                        }
                    }
                }
            }
            
            // Three scores of the chosen voxels: positive ratio, negative ratio and coverage over
            // all voxels.
            double positivePercentage = computePositiveRatio(coords, bestVoxels, voxelSize, minPts);
            
            double negativePercentage = computeNegativeRatio(coords, bestVoxels, voxelSize, minPts);
            
            double totalPercentage = computeCoverage(coords, bestVoxels, voxelSize, minPts);
            
            Utils.print(true, " ******* percent positives = " + positivePercentage);
            Utils.print(true, " ******* percent total = " + totalPercentage);
            
            // DEBUG
            Utils.printVoxels(bestVoxels, "D:\\DEV\\42 object detection\\2.0\\jatkco2\\debug\\voxels.ovf", "32639");
            FileUtils.printCoordinates(coords, "D:\\DEV\\42 object detection\\2.0\\jatkco2\\debug\\coordinates.ovf", "32639", null);
            
            // Written before the stop test, so after a break they hold the failing level's scores.
            this.adjustedVoxels = bestVoxels;
            this.voxelSize = voxelSize;
            this.positives = positivePercentage;
            this.negatives = negativePercentage;
            this.percentTotal = totalPercentage;
            
            // Fixed 0.7 coverage threshold; the loop stops before this level's shift and angle are
            // accumulated.
            if(totalPercentage < 0.7){
                break;
            }
            
            totalTranslation = new OPoint3D(
                    totalTranslation.getX() + translation.getX(),
                    totalTranslation.getY() + translation.getY(),
                    totalTranslation.getZ() + translation.getZ(), true);
            
            totalAngle += angle;
            
            
        }
        
        Utils.print(true, " ************** PERCENT POSITIVES = " + positives + " ******* NEGATIVES = " + negatives);
        
        // percentTotal here is the parameter, not the field. Both ratios must reach their
        // thresholds, and a NaN ratio makes the result false.
        if(positives >= percentHomogeneous && negatives >= percentTotal){
            return true;
        }
        
        else{
            return false;
        }
        
        
    }
    
}
