/*
 * Single-touch counterpart of the click gesture: it accepts a press only over a street level
 * marker, and on the click it opens the photo through NearbyStreetlevelPhotoClick.openPhoto. Both
 * steps look up the photo from the first changed touch of the event.
 */
package com.torvibex.orbitx.publisher.mobile;

import com.torvibex.tool.mouse.HandClick;
import com.torvibex.tool.mouse.touch.FTouch;
import com.torvibex.tool.mouse.touch.FTouchEvent;

/**
 * A tap on the marker of a nearby photo opens that photo in the view.
 */
public class NearbyStreetlevelPhotoTap extends HandClick {

    private MobileResourceView resourceView;
    private NearbyStreetlevelPhotoLayer layer;

    public NearbyStreetlevelPhotoTap(MobileResourceView resourceView, NearbyStreetlevelPhotoLayer layer) {
        this.resourceView = resourceView;
        this.layer = layer;
    }

    @Override
    public String getName() {
        return "NearbyStreetlevelPhotoTap";
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public int getTouchCount() {
        return 1;
    }

    /**
     * A tap keeps no state between press and click, so there is nothing to abort.
     */
    @Override
    public void abort() {
    }

    @Override
    public boolean acceptsPress(FTouchEvent event) {
        return findPhoto(event) != null;
    }

    @Override
    public void surfaceClicked(FTouchEvent event) {
        NearbyStreetlevelPhotoClick.openPhoto(resourceView, findPhoto(event));
    }

    private PhotoObject findPhoto(FTouchEvent event) {
        // An event with no changed touches finds no photo, so the press is declined and the click
        // opens nothing.
        if (event.getChangedTouches().size() == 0)
            return null;
        FTouch touch = event.getChangedTouches().get(0);
        // Touch coordinates go to the same pixel hit test that mouse positions use.
        return layer.findPhoto(touch.getX(), touch.getY());
    }
}
