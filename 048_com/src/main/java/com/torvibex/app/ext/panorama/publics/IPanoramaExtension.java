package com.torvibex.app.ext.panorama.publics;

/**
 * Used to communicate to other extensions.
 */
public interface IPanoramaExtension {
    
    /**
     * This method provides the panoramic viewer extension.
     * 
     * @return The extension providing the panoramic viewer.
     */
    IPanoramaViewer getPanoramaViewer();
    
    /**
     * This method provides the unique name of the PanoramaViewer.
     * 
     * @return The Panorama Extension name.
     */
    String getExtensionName();
    
}
