/*
 * Holds the outcome of a closest-photo search: the photo found and, when filled in, the photos
 * around it.
 */
package com.torvibex.orbitx.publisher.mobile;

import java.util.ArrayList;

/**
 * The closest photo found by a search, with the relevant photos around it.
 */
public class FindClosestPhotoResult {
    public PhotoObject photo;
    /**
     * Stays null unless the search fills it in.
     */
    public ArrayList<PhotoObject> relevantPhotos = null;

    public FindClosestPhotoResult(PhotoObject photo) {
        this.photo = photo;
    }
}
