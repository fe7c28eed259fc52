/*
 * Pairs an image path with the path of its segmentation result; both are returned exactly as
 * given, with none of the slash conversion Insight2DBox applies, and print writes both.
 */
package com.torvibex.detection.insight.model;

import com.torvibex.tool.message.Message;

public final class Insight2DSegmentation {

    private String imagePath;

    private String segmentationPath;

    public Insight2DSegmentation(String imagePath, String segmentationPath) {
        this.imagePath = imagePath;
        this.segmentationPath = segmentationPath;
    }

    public final String getImagePath() {
        return this.imagePath;
    }

    public final String getSegmentationPath() {
        return this.segmentationPath;
    }

    public final void print() {
        Message.print("Insight2DSegmentation", "Image Path = " + this.imagePath);
        Message.print("Insight2DSegmentation", "Segmentation Path = " + this.segmentationPath);
    }

}
