package com.torvibex.app.ext.panorama.util.oblique;

import com.torvibex.orbit.core.render.display.DisplayHotspotHandler;
import com.torvibex.orbit.core.render.display.DisplayHotspotRectangle;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * This class handles the image for the oblique view of images and contains the
 * direction-id of the hotspot, the position on the picture and the angle of
 * rotation.
 *
 */
public class ImageObliqueButton {

    /**
     * The direction-id.
     */
    private String directionId;

    /**
     * The image which will represent the hotspot button used.
     */
    private BufferedImage image;

    /**
     * The x position of the image on the displayed picture.
     */
    private int x;

    /**
     * The y position of the image on the displayed picture.
     */
    private int y;

    /**
     * The angle for the drawn image.
     */
    private double angle;

    /**
     * Constructor of ImageObliqueButton.
     *
     * @param directionId The direction-id of the hotspot.
     * @param image The image which will represent the button of the hotspot.
     * @param x The x position of the image on the displayed picture.
     * @param y The y position of the image on the displayed picture.
     * @param angle The angle of the drawn image.
     */
    public ImageObliqueButton(final String directionId, final BufferedImage image,
            final int x, final int y, final double angle) {
        this.directionId = directionId;
        this.image = image;
        this.x = x;
        this.y = y;
        this.angle = angle;
    }

    /**
     * Get the hotspot element. This hotspot is of type DisplayHotspotRectangle.
     *
     * @param sphereDisplay The DisplayHotspotHandler used to get the
     * directionIdentifier.
     * @return The hotspot drawn as a DisplayHotspotRectangle, null if the
     * direction-id is null.
     */
    public DisplayHotspotRectangle getHotspot(final DisplayHotspotHandler sphereDisplay) {
        // Without a direction-id the button can still be drawn but gives no hotspot, so it cannot
        // be clicked.
        if (this.directionId == null) {
            return null;
        }
        // The rectangle covers the unrotated image bounds at x, y, so a rotated image and its
        // clickable area do not line up.
        return new DisplayHotspotRectangle(sphereDisplay, ObliqueManager.getDirectionIdentifier(directionId),
                0.0, null, this.x, this.y, this.image.getWidth(), this.image.getHeight());
    }

    /**
     * Draw the hotspot of the oblique name.
     *
     * @param g The graphics which will be used to draw on the picture.
     */
    public void draw(final Graphics2D g) {
        AffineTransform old = g.getTransform();
        AffineTransform translate = new AffineTransform();
        translate.translate(this.x, this.y);
        // The angle is in degrees, and rotate is applied after translate, so the pivot is the
        // image centre in page coordinates. Example: x=100, y=50 and a 40x20 image give a pivot at
        // (120, 60). Odd sizes round down, so a width of 33 gives 16.
        translate.rotate(Math.toRadians(this.angle), this.image.getWidth() / 2, this.image.getHeight() / 2);
        g.drawImage(image, translate, null);
        // The transform saved above is put back, so g leaves with the transform it came in with.
        g.setTransform(old);
    }

}
