package com.torvibex.app.ext.panorama.service.rest;

import com.torvibex.app.ext.mapping.model.MappingUser;
import com.torvibex.app.ext.panorama.service.ServerProject;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * An exported photo position.
 */
public class PhotoPosition {
    /**
     * Id of the photo: project name, slash, photo id, then @ model id : object id
     */
    public String photoId;
    /**
     * Timestamp of the position
     */
    public String timestamp;
    /**
     * Ground level offset
     */
    public String groundLevelOffset;
    /**
     * Position coordinates.
     * The map key is the CRS code of the returned coordinates.
     */
    public Map<String, Coordinate> coordinates = new HashMap<String, Coordinate>();
    /**
     * The photo's original CRS
     */
    public String originalCRS;
    /**
     * Source project, user and object of this position; findClosest uses them to recompute the
     * coordinates in the original CRS after sorting by distance.
     */
    public ServerProject project;
    public MappingUser projectUser;
    public ObjectWrapper object;
}
