/*
 * Gesture that keeps the street level layer's hovered photo in step with the mouse. A move looks
 * up the marker under the cursor, leaving the view clears the highlight, and update clears it
 * after the shown photo changes. setHovered acts only when the photo changes; it then sets the
 * layer's highlight and the resource's focus photo together and repaints.
 */
package com.torvibex.orbitx.publisher.mobile;

import com.torvibex.tool.mouse.MouseMove;

import java.awt.event.MouseEvent;

/**
 * Highlights the marker of the nearby photo under the mouse and makes it the focus photo of the
 * resource.
 */
public class NearbyStreetlevelMouseMove extends MouseMove {

    private NearbyStreetlevelPhotoLayer layer;
    private MobileResourceView resourceView;

    public NearbyStreetlevelMouseMove(NearbyStreetlevelPhotoLayer layer, MobileResourceView resourceView) {
        this.layer = layer;
        this.resourceView = resourceView;
    }

    @Override
    public String getName() {
        return "NearbyStreetlevelMouseMove";
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void mouseMoved(MouseEvent event) {
        setHovered(layer.findPhoto(event.getX(), event.getY()));
    }

    @Override
    public void mouseExited(MouseEvent event) {
        setHovered(null);
    }

    /**
     * Drops the highlight after the shown photo changed (the markers moved).
     */
    public void update() {
        setHovered(null);
    }

    private void setHovered(PhotoObject photo) {
        // Skipping an unchanged photo avoids a repaint on every mouse move over the same marker or
        // over empty space.
        if (photo == layer.getHoveredPhoto())
            return;
        layer.setHoveredPhoto(photo);
        resourceView.getResource().setFocusPhoto(photo);
        resourceView.getViewer().repaint(true);
    }
}
