/*
 * Wraps a PlanarPyramidDisplayLayer that draws the planar group cached on the resource view's
 * current photo, or nothing when no photo is shown. Because the display layer recomputes only when
 * the list object changes, clearLastView is passed through so callers can force a rebuild for the
 * same list.
 */
package com.torvibex.orbitx.publisher.mobile;

import java.util.List;

/**
 * The ground coverage of all planar photos of the group of the shown photo.
 */
public class PlanarPyramidStreetlevelLayer {

    private PlanarPyramidDisplayLayer displayLayer;

    public PlanarPyramidStreetlevelLayer(MobileResourceView resourceView) {
        this.displayLayer = new PlanarPyramidDisplayLayer(resourceView,
            () -> (resourceView.getPhotoObject() == null) ? null : (List<PhotoObject>) resourceView.getPhotoObject().getPlanarPhotos());
    }

    public PlanarPyramidDisplayLayer getDisplayLayer() {
        return displayLayer;
    }

    /**
     * Forgets the coverages drawn last, so they are computed again.
     */
    public void clearLastView() {
        displayLayer.clearLastView();
    }
}
