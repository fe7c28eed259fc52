package com.torvibex.orbit.core.rendergl.layer;

import com.torvibex.orbit.system.viewer.IMapViewer;

import java.util.ArrayList;

/**
 * Registry of drivers producing a data-set view adapted to a layer render view
 */
public final class DriverFactoryGL {
    /** List of active drivers */
    private static ArrayList<DriverGL> drivers = new ArrayList<DriverGL>();

    /** Private constructor (not allowed) */
    private DriverFactoryGL() {
    }

    /** Add a driver */
    static public void addDriver(DriverGL driver) {
        // Registration order is lookup order, so earlier drivers win when several accept a file.
        // The list is static and shared by all data-sets.
        drivers.add(driver);
    }

    /** Remove a driver */
    static public void removeDriver(DriverGL driver) {
        drivers.remove(driver);
    }

    /** List available drivers */
    static public DriverGL[] listDriver() {
        // Returns a copy; changing the array does not change the registry.
        return drivers.toArray(new DriverGL[0]);
    }

    /** Return true if this file is accepted by a driver */
    static public boolean acceptsFile(String fileName) {
        for(DriverGL d : drivers) {
            if(d.acceptsFile(fileName))
                return true;
        }
        return false;
    }

    /** Create a view for a viewer based on a driver, null if not accepted */
    static public DataSetViewGL createView(DataSetGL dataSet, IMapViewer viewer) throws Exception {
        for(DriverGL d : drivers) {
            // Only the first accepting driver is asked; if it returns null, later drivers are not
            // tried.
            if(d.acceptsFile(dataSet.getFileName()))
                return d.createView(dataSet, viewer);
        }
        return null;
    }
}
