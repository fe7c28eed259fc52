/*
 * Wraps a PlanarPyramidDisplayLayer whose supplier reads the view's nearby photos on every draw,
 * so the outlines follow that list whenever it is replaced.
 */
package com.torvibex.orbitx.publisher.mobile;

import java.util.List;

/**
 * The ground coverage of the nearby planar photos of an aerial photo view.
 */
public class PlanarPyramidAerialLayer {

    private PlanarPyramidDisplayLayer displayLayer;

    public PlanarPyramidAerialLayer(MobileResourceView resourceView) {
        this.displayLayer = new PlanarPyramidDisplayLayer(resourceView, () -> (List<PhotoObject>) resourceView.getView().getNearbyPhotos());
    }

    public PlanarPyramidDisplayLayer getDisplayLayer() {
        return displayLayer;
    }
}
