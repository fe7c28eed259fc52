package com.torvibex.app.ext.panorama.publics;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.services.user.publics.IUser;

/**
 * Used to notify other extensions
 */
public interface IPanoramaServiceListener {
    
    /**
     * This method is called when a user launches a Panorama page.
     */
    void panoramaAccess(IUser user, Coordinate location, String photoId);
}
