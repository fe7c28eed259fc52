/*
 * Pairs a simplified path with the id, as text, of the resource it belongs to.
 */
package com.torvibex.orbitx.publisher.publics.model;

import dalratra.mapping3d.sdk.viewer.CoordinatePath;

/**
 * A simplified trajectory of a mobile resource as the SDK returns it.
 */
public class SimplifiedTrajectory {
    public CoordinatePath path;
    public String resourceId;

    public SimplifiedTrajectory(CoordinatePath path, String resourceId) {
        this.path = path;
        this.resourceId = resourceId;
    }
}
