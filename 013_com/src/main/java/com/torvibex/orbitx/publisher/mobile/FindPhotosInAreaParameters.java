/*
 * Plain settings object whose public fields callers set directly before an area search of photos.
 */
package com.torvibex.orbitx.publisher.mobile;

import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbitx.publisher.publics.TimePeriod;

/**
 * Settings for a search of photos inside an area.
 */
public class FindPhotosInAreaParameters {
    public CRSSpatialBounds bounds = null; // Search area
    public boolean returnObjectsInCircle = false; // Only photos inside the circle in the area
    /**
     * Both photo kinds default to false; with isSupportedCamera, no camera passes until at least
     * one kind is enabled.
     */
    public boolean returnSphericals = false;
    public boolean returnPlanars = false;
    public String cameraFilter = null; // Only photos of this camera
    public String directionFilter = null;
    public String tagFilter = null;
    public TimePeriod timeFilter = null;

    /**
     * Takes the photo kinds and filters of a closest-photo search.
     */
    public void copyFrom(FindClosestPhotoParameters parameters) {
        // Neither the bounds, the circle flag nor the camera filter is copied; the caller sets
        // them separately.
        this.returnSphericals = parameters.returnSphericals;
        this.returnPlanars = parameters.returnPlanars;
        this.directionFilter = parameters.directionFilter;
        this.tagFilter = parameters.tagFilter;
        this.timeFilter = parameters.timeFilter;
    }
}
