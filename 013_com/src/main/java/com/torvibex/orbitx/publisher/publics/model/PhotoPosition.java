/*
 * Result record pairing a photo id and resource id, as text, with an SDK coordinate.
 */
package com.torvibex.orbitx.publisher.publics.model;

import dalratra.mapping3d.sdk.viewer.Coordinate;

/**
 * The position of a photo as the SDK returns it. The type is "planar" or "spherical", or null
 * when the camera is of neither kind.
 */
public class PhotoPosition {
    public String photoId;
    public Coordinate position;
    public String resourceId;
    /**
     * Not set by the constructor; it stays null until assigned.
     */
    public String type = null;

    public PhotoPosition(String photoId, Coordinate position, String resourceId) {
        this.photoId = photoId;
        this.position = position;
        this.resourceId = resourceId;
    }
}
