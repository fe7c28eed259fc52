package com.torvibex.app.ext.panorama.publics;

import com.torvibex.app.ext.panorama.project.online.orbit.OrbitPublicationProject;

/**
 * Interface used to announce a successful connection to a publication (both Run and Run Group).
 */
public interface IConnectPublicationListener {

    /**
     * This method is called when a Run or Run Group has been connected to the main panel viewer.
     * @param opp The OrbitPublication Project that has been connected.
     */
    void connectToPublication(OrbitPublicationProject opp);
}
