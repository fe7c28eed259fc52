/*
 * Holds the criteria for a photo position search, built either from spatial bounds with the CRS
 * code they are expressed in or from a photo id string; each factory leaves the fields of the
 * other kind null.
 */
package com.torvibex.app.ext.panorama.service.rest;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;

/**
 * Helper class used to specify the photo position search filter
 */
public class PhotoPositionFilter {
    public SpatialBounds searchBounds;
    public String searchCRS;
    public String searchPhotoId;

    public static PhotoPositionFilter createSpatial(SpatialBounds searchBounds, String searchCRS) {
        PhotoPositionFilter f = new PhotoPositionFilter();
        f.searchBounds = searchBounds;
        f.searchCRS = searchCRS;
        return f;
    }

    public static PhotoPositionFilter createPhotoId(String searchPhotoId) {
        PhotoPositionFilter f = new PhotoPositionFilter();
        f.searchPhotoId = searchPhotoId;
        return f;
    }
}
