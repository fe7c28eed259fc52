/*
 * Holds one detected 2D box on an image: the image path, the corners minX, minY, maxX, maxY, a
 * label name and a confidence kept as text. The pixel helpers scale x by the image width and y by
 * its height, which fits corners stored as fractions of the image; with a null dimension the
 * corners pass through unchanged. Both rectangle methods take the scaled corners and derive width
 * and height as max minus min, one in doubles and one in truncated ints.
 */
package com.torvibex.detection.insight.model;

import com.torvibex.tool.message.Message;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

public final class Insight2DBox {

    private String imagePath;

    private double minX;
    private double minY;
    private double maxX;
    private double maxY;

    private String labelName;
    private String confidence;

    public Insight2DBox(String imagePath, double minX, double minY, double maxX, double maxY, String labelName, String confidence) {
        this.imagePath = imagePath;
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        this.labelName = labelName;
        this.confidence = confidence;
    }

    public final String getImagePath() {
        // Turns every backslash into a forward slash on read; the stored field, and print, keep
        // the original. Example: "img\a.jpg" becomes "img/a.jpg".
        return this.imagePath.replaceAll("\\\\", "/");
    }

    public final String getLabelName() {
        return this.labelName;
    }

    public final String getConfidence() {
        return this.confidence;
    }

    /**
     * Null dimension means no scaling, so the result is in whatever units the corner was stored
     * in.
     */
    private double minXPixel(Dimension imageDimension) {
        if (imageDimension == null) {
            return this.minX;
        }

        double width = imageDimension.getWidth();

        return this.minX * width;
    }

    private double maxXPixel(Dimension imageDimension) {
        if (imageDimension == null) {
            return this.maxX;
        }

        double width = imageDimension.getWidth();

        return this.maxX * width;
    }

    private double minYPixel(Dimension imageDimension) {
        if (imageDimension == null) {
            return this.minY;
        }

        double height = imageDimension.getHeight();

        return this.minY * height;
    }

    private double maxYPixel(Dimension imageDimension) {
        if (imageDimension == null) {
            return this.maxY;
        }

        double height = imageDimension.getHeight();

        return this.maxY * height;
    }

    /**
     * Example: minX 0.1 and maxX 0.5 on a width of 1000 give x 100 and width 400.
     */
    public final Rectangle2D.Double getPixelRectangleDouble(Dimension imageDimension) {
        double minX = minXPixel(imageDimension);
        double minY = minYPixel(imageDimension);
        double maxX = maxXPixel(imageDimension);
        double maxY = maxYPixel(imageDimension);

        return new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * Each corner is truncated toward zero on its own before subtracting, so the int width can
     * differ from the double one: 0.1234 and 0.5678 on width 1000 give 123 and 567, width 444,
     * where the double width is 444.4. A max below its min yields a negative size, which is not
     * rejected.
     */
    public final Rectangle getPixelRectangle(Dimension imageDimension) {
        int minX = (int) minXPixel(imageDimension);
        int minY = (int) minYPixel(imageDimension);
        int maxX = (int) maxXPixel(imageDimension);
        int maxY = (int) maxYPixel(imageDimension);

        return new Rectangle(minX, minY, maxX - minX, maxY - minY);
    }

    public final void print() {
        Message.print("Insight2DBox", "Image Path = " + this.imagePath);
        Message.print("Insight2DBox", "Min X = " + this.minX);
        Message.print("Insight2DBox", "Min Y = " + this.minY);
        Message.print("Insight2DBox", "Max X = " + this.maxX);
        Message.print("Insight2DBox", "Max Y = " + this.maxY);
        Message.print("Insight2DBox", "Label Name = " + this.labelName);
        Message.print("Insight2DBox", "Confidence = " + this.confidence);
    }

}
