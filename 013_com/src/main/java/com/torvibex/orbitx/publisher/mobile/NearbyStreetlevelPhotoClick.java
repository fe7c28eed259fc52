/*
 * Mouse gesture that accepts a click only where the street level layer reports a marker, then
 * opens that marker's photo. openPhoto is shared with the tap gesture. It uses the view's script
 * context, passing the viewer's render mode, when the view has one, and otherwise shows the photo
 * directly in the resource view.
 */
package com.torvibex.orbitx.publisher.mobile;

import com.torvibex.orbitx.publisher.publics.M3DViewTypescriptContext;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseClick;

import java.awt.event.MouseEvent;

/**
 * A click on the marker of a nearby photo opens that photo in the view.
 */
public class NearbyStreetlevelPhotoClick extends MouseClick {

    private MobileResourceView resourceView;
    private NearbyStreetlevelPhotoLayer layer;

    public NearbyStreetlevelPhotoClick(MobileResourceView resourceView, NearbyStreetlevelPhotoLayer layer) {
        this.resourceView = resourceView;
        this.layer = layer;
    }

    @Override
    public String getName() {
        return "NearbyStreetlevelPhotoClick";
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean acceptsClick(MouseEvent event) {
        return layer.findPhoto(event.getX(), event.getY()) != null;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        // The photo is looked up again at click time; if the markers were redrawn after
        // acceptsClick, the lookup may return null, and openPhoto then does nothing.
        openPhoto(resourceView, layer.findPhoto(event.getX(), event.getY()));
    }

    /**
     * Opens the photo through the web client of the view, else directly in the view.
     */
    static void openPhoto(MobileResourceView resourceView, PhotoObject photo) {
        if (photo == null)
            return;
        M3DViewTypescriptContext context = resourceView.getView().getTypescriptContext();
        try {
            if (context != null)
                context.openPhotoObject(resourceView.getViewer().getRenderMode(), photo);
            else
                resourceView.showPhoto(photo, null, null, null, null, null);
        } catch (Exception e) {
            // The error is logged and not thrown further, so the gesture handling goes on after a
            // failed open.
            Message.printError("NearbyStreetlevelPhotoClick", e, "Error opening nearby photo '" + photo.photoId + "'");
        }
    }
}
