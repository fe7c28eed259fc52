/*
 * Holds mutable viewer settings: an inverse-zoom flag, false by default, and a Properties
 * configuration that starts empty and is returned and replaced by reference, so edits are shared.
 */
package com.torvibex.orbitx.uif.viewer;

import java.util.Properties;

public class BasicViewerPreferences implements ViewerPreferences {

    private boolean inverseZoom = false;    
    private Properties configuration = new Properties();

    public BasicViewerPreferences() {
        
    }

    public boolean isInverseZoom() {
        return inverseZoom;
    }

    public void setInverseZoom(boolean inverse) {
        this.inverseZoom = inverse;
    }

    public Properties getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Properties configuration) {
        this.configuration = configuration;
    }

}
