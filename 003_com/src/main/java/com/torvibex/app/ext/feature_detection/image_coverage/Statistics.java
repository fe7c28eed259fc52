/*
 * Collects a histogram of per-voxel distances to the closest photo and writes it out as a text
 * report. Distances come in through either add overload. They count as not visible when null or
 * equal to invalidValue, and otherwise fall into five bands cut at 20, 40, 60 and 80 percent of
 * maxDistance. makeAverages must run after all adds and before saveStatisticsFile, because the
 * report prints the ratio fields, which stay 0 until then.
 */
package com.torvibex.app.ext.feature_detection.image_coverage;

import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;

import java.io.File;

public class Statistics{
    private double invalidValue; //INVALID DATA
    private double maxDistance;

    private int totalVoxels;
    private int notVisibleVoxels;
    private int visibleUpTo20Count;
    private int visible20To40Count;
    private int visible40To60Count;
    private int visible60To80Count;
    private int visibleOver80Count;

    /**
     * Band upper bounds, each inclusive; for a maxDistance of 50 they are 10, 20, 30 and 40.
     */
    private double limit20;
    private double limit40;
    private double limit60;
    private double limit80;

    /**
     * These are fractions of totalVoxels, not of visible voxels, so the six ratios add up to 1.
     */
    private double ratioUpTo20;
    private double ratio20To40;
    private double ratio40To60;
    private double ratio60To80;
    private double ratioOver80;
    private double ratioNotVisible;

    public Statistics(double maxDistance, double invalidValue){
        this.maxDistance = maxDistance;
        this.invalidValue = invalidValue;

        totalVoxels = 0;
        notVisibleVoxels = 0;

        limit20 = maxDistance * 0.2;
        visibleUpTo20Count = 0;
        limit40 = maxDistance * 0.4;
        visible20To40Count = 0;
        limit60 = maxDistance * 0.6;
        visible40To60Count = 0;
        limit80 = maxDistance * 0.8;
        visible60To80Count = 0;
        visibleOver80Count = 0;
    }

    /**
     * A null grid adds nothing; otherwise every voxel counts towards totalVoxels, including voxels
     * with no distance.
     */
    protected void add(VoxelGrid grid){
        if(grid == null){
            return;
        }

        for(VoxelGrid.Voxel voxel: grid.getVoxels()){
            totalVoxels++;

            Double dist = voxel.getDistanceClosteImage();
            // A Double compared with a double is unboxed, so this is a numeric comparison with
            // invalidValue; the null check comes first so that null is never unboxed.
            if(dist == null || dist == invalidValue){
                notVisibleVoxels++;
                continue;
            }

            // Bands are tested from the lowest up and the first match wins, so a distance exactly
            // on a limit goes to the lower band. With maxDistance 50, 20.0 counts as 20 to 40
            // percent and 20.1 as 40 to 60, and anything above 40, including distances beyond
            // maxDistance, lands in the last band.
            if(dist <= limit20){
                visibleUpTo20Count++;
                continue;
            }
            if(dist <= limit40){
                visible20To40Count++;
                continue;
            }
            if(dist <= limit60){
                visible40To60Count++;
                continue;
            }
            if(dist <= limit80){
                visible60To80Count++;
                continue;
            }

            visibleOver80Count++;
        }
    }

    /**
     * Applies the same rules as add(VoxelGrid), one distance at a time, for callers that do not
     * hold a grid.
     */
    protected void add(Double dist){
        totalVoxels++;

        if(dist == null || dist == invalidValue){
            notVisibleVoxels++;
            return;
        }

        if(dist <= limit20){
            visibleUpTo20Count++;
            return;
        }
        if(dist <= limit40){
            visible20To40Count++;
            return;
        }
        if(dist <= limit60){
            visible40To60Count++;
            return;
        }
        if(dist <= limit80){
            visible60To80Count++;
            return;
        }

        visibleOver80Count++;
        return;
    }

    protected void makeAverages(){
        // The 1.0 factors force floating-point division; for example, 3 of 12 voxels gives 0.25.
        ratioUpTo20 = 1.0 * visibleUpTo20Count / (1.0 * totalVoxels);
        ratio20To40 = 1.0 * visible20To40Count / (1.0 * totalVoxels);
        ratio40To60 = 1.0 * visible40To60Count / (1.0 * totalVoxels);
        ratio60To80 = 1.0 * visible60To80Count / (1.0 * totalVoxels);
        ratioOver80 = 1.0 * visibleOver80Count / (1.0 * totalVoxels);

        ratioNotVisible = 1.0 * notVisibleVoxels / (1.0 * totalVoxels);
    }

    /**
     * Ratios are printed as percentages, and the parameters are read through
     * detector.detector.params. Any exception, including a write failure, is reported through
     * Message.printError instead of being thrown.
     */
    protected void saveStatisticsFile(String filePath, double totalTimeSec, Detector detector){
        String nl = "\n";

        try{
            String str = "";
            str += "Maximum distance to photos: " + maxDistance + nl;
            str += "Percentage of voxels not visible: " + 100.0 * ratioNotVisible + nl;
            str += "Percentage of voxels visible up to 20% of max distance: " + 100.0 * ratioUpTo20 + nl;
            str += "Percentage of voxels visible from 20 to 40% of max distance: " + 100.0 * ratio20To40 + nl;
            str += "Percentage of voxels visible from 40 to 60% of max distance: " + 100.0 * ratio40To60 + nl;
            str += "Percentage of voxels visible from 60 to 80% of max distance: " + 100.0 * ratio60To80 + nl;
            str += "Percentage of voxels visible at more than 80% of max distance: " + 100.0 * ratioOver80 + nl;
            str += "Total number voxels: " + totalVoxels + nl;
            str += nl;
            str += "Processing time: " + totalTimeSec + " sec" + nl;
            str += "Detection parameters: " + nl;
            str += "  - " + ParamsDefinition.SECTION_SIZE + " - " + detector.detector.params._sectionSize + nl;
            str += "  - " + ParamsDefinition.VOXEL_SIZE + " - " + detector.detector.params._voxelSize + nl;
            str += "  - " + ParamsDefinition.DIST_PHOTOS_MAX + " - " + detector.detector.params._maxDistPhotos + nl;
            str += "  - " + ParamsDefinition.PHOTOS_NUM_TO_USE + " - " + detector.detector.params._numberPhotosToUse + nl;
            str += "  - " + ParamsDefinition.INVALID_VALUE + " - " + detector.detector.params._invalidValue + nl;
            str += "  - " + ParamsDefinition.CONTEXT_DISTANCE + " - " + detector.detector.params._contextDistance + nl;
            str += "  - " + ParamsDefinition.POINTCLOUD_PIXEL_SIZE + " - " + detector.detector.params._pointcloudPixelSize + nl;
            str += "  - " + ParamsDefinition.LINE_DISTANCE + " - " + detector.detector.params._lineDistance + nl;

            Files.writeText(new File(filePath), str);
        }catch(Exception ex){
            Message.printError(ImageCoverageDetector.MODULE, ex, "Error while write statistics file." );
        }
    }
}
