package com.torvibex.orbit.core.rendergl.layer;

import com.torvibex.orbit.system.viewer.IMapViewer;

/**
 * Driver producing a data-set view adapted to a layer render view
 */
public interface DriverGL {
    /** Return true if this file is accepted by the driver */
    public boolean acceptsFile(String fileName);

    /** Create a view for a viewer based on a driver */
    public DataSetViewGL createView(DataSetGL dataSet, IMapViewer pViewer) throws Exception;
}
