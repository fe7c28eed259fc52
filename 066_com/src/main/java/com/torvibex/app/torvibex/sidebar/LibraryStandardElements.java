/*
 * Creates one GPSPhotography for the application when constructed and exposes both that object and
 * its user interface component, which getPanelGPSPhotography fetches from it on each call.
 */
package com.torvibex.app.torvibex.sidebar;

import com.torvibex.app.framework.Application;
import com.torvibex.app.gps_photography.GPSPhotography;

import javax.swing.JComponent;

public class LibraryStandardElements {

    private Application application;

    private GPSPhotography gpsPhotography;

    public LibraryStandardElements(Application application) {
        this.application = application;
        gpsPhotography = new GPSPhotography(this.application);
    }

    public JComponent getPanelGPSPhotography() {
        return gpsPhotography.getComponent();
    }

    public GPSPhotography getGPSPhotography() {
        return gpsPhotography;
    }
}
