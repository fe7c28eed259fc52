/*
 * Finds the ground footprint of the planar photo a viewer is showing. It follows the view to its
 * active resource, then to that resource's view, then to the photo projection. Any missing link, a
 * non-mobile resource or a non-planar camera gives null. canRenderFootprint simply tests for that
 * null.
 */
package com.torvibex.orbitx.publisher.mapobject;

import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.photo.PlanarCamera;
import com.torvibex.orbitx.publisher.mobile.MobileResource;
import com.torvibex.orbitx.publisher.mobile.MobileResourceView;
import com.torvibex.orbitx.publisher.publics.M3DResource;
import com.torvibex.orbitx.publisher.publics.M3DView;
import com.torvibex.orbitx.publisher.publics.M3DWorkspace;

/**
 * The field of view of a view on the ground: the footprint of the planar photo it shows.
 */
public final class FieldOfViewGenerator {

    /**
     * Only static methods; no instances.
     */
    private FieldOfViewGenerator() {
    }

    public static boolean canRenderFootprint(M3DWorkspace workspace, M3DView view) {
        // Builds the whole footprint just to test it for null.
        return getViewerFootprintPart(workspace, view) != null;
    }

    /**
     * The ground footprint (at the viewer's ground height, else 0) of the planar photo the view
     * shows, in the CRS of the photo projection; null when it shows none.
     */
    public static SPart getViewerFootprintPart(M3DWorkspace workspace, M3DView view) {
        if (view == null)
            return null;
        M3DResource resource = view.getActiveResource();
        if (!(resource instanceof MobileResource))
            return null;
        MobileResourceView resourceView = (MobileResourceView) resource.findView(view);
        if (resourceView == null)
            return null;
        PhotoProjection projection = resourceView.getPhotoProjection();
        if (projection == null || !(projection.getCamera() instanceof PlanarCamera))
            return null;
        // With no ground height on the viewer, the footprint is taken at height 0.
        Double groundHeight = view.getMapViewer().getGroundHeight();
        return projection.getFootprintArea((groundHeight == null) ? 0.0 : groundHeight.doubleValue());
    }
}
