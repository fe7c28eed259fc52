/*
 * Records one per-class selection result: the segmentation config it came from, the class index,
 * the file it was written to, and a merged flag. The flag starts false and can only be switched
 * on, and deleteFile removes the file while the object keeps its path.
 */
package com.torvibex.app.ext.feature_detection.pointcloud_from_segmentation2D;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.detection.detector.model.SegmentationConfigObject;

public class Selection {

    private SegmentationConfigObject segmentationConfigObject;
    private int segmentationClass;
    private String filePath;
    private boolean merged;

    public Selection(SegmentationConfigObject segmentationConfigObject, int segmentationClass, String filePath) {

        this.segmentationConfigObject = segmentationConfigObject;
        this.segmentationClass = segmentationClass;
        this.filePath = filePath;
        this.merged = false;

        return;
    }

    /**
     * One-way: nothing in this class sets the flag back to false.
     */
    protected void setMerged() {
        this.merged = true;

        return;
    }

    protected boolean isMerged() {
        return merged;
    }

    protected String getFilePath() {
        return filePath;
    }

    protected int getSegmentationClass() {
        return segmentationClass;
    }

    /**
     * Any exception from the lookup, including one from a null config object, yields an empty
     * label instead of propagating.
     */
    protected String getSegmentationClassLabel() {
        try {
            return segmentationConfigObject.getLabel(segmentationClass);
        } catch (Exception e) {
            return "";
        }
    }

    protected void deleteFile() {
        // Only the file is removed; filePath still returns the old path afterwards.
        FileUtils.deleteFile(filePath);

        return;
    }

    protected SegmentationConfigObject getSegmentationConfigObject() {
        return segmentationConfigObject;
    }
}
