/*
 * Holds one planar photo as a navigation choice: its id, the wrapped photo object and its 3D
 * position. All three are set once in the constructor and only read back through the getters.
 */
package com.torvibex.app.ext.panorama.util;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;

/**
 * No argument is checked, so any of the three values may be null, and the matching getter then
 * returns null.
 */
public final class NavigationPlanarOption {

    //**************************************************************************
    //** Immutables
    //**************************************************************************

    private String photoId;
    private ObjectWrapper photo;
    private OPoint3D photoPosition;

    //**************************************************************************
    //** Constructor
    //**************************************************************************

    public NavigationPlanarOption(String photoId, ObjectWrapper photo,
            OPoint3D photoPosition) {
        // The fields are not final, yet no method assigns them after construction.
        this.photoId=photoId;
        this.photo=photo;
        this.photoPosition=photoPosition;
    }

    //**************************************************************************
    //** Public methods
    //**************************************************************************

    public final String getPhotoId() { return this.photoId; }
    public final ObjectWrapper getPhoto() { return this.photo; }
    public final OPoint3D getPhotoPosition() { return this.photoPosition;}
}
