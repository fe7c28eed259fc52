package com.torvibex.orbit.core.rendergl.geomodel;

import com.torvibex.orbit.core.rendergl.layer.DataSetGL;
import com.torvibex.orbit.core.rendergl.layer.DataSetViewGL;
import com.torvibex.orbit.core.rendergl.layer.DriverFactoryGL;
import com.torvibex.orbit.core.rendergl.layer.DriverGL;
import com.torvibex.orbit.system.viewer.IMapViewer;
import com.torvibex.tool.extension.Extension;

/**
 * @class GeometryModelDriver
 * <p>
 * <p/>
 * A driver to manage the opening and visualization of geometry model objects.
 * <p/>
 *
 */
public final class GeometryModelDriver implements DriverGL, Extension {

    /**
     * Public constructor
     */
    public GeometryModelDriver()
    {

    }

    /**
     * @inheritDoc
     */
    public final String getDescription()
    {
        return "Driver for opening textured geometry model resources";
    }

    /**
     * Registers this extension
     *
     * @throws java.lang.Exception
     */
    public final void register()
            throws Exception
    {
        // Adds this driver to DriverFactoryGL so that files accepted by GeometryModelLayer.canOpen
        // can be opened as GL layers.
        DriverFactoryGL.addDriver(this);
    }

    /**
     * Unregisters this extension
     *
     * @throws java.lang.Exception
     */
    public final void unregister()
            throws Exception
    {
    }

    /**
     * Returns true if the driver can open a data set from the given reference.
     *
     * @param ref Reference file or resource
     * @return True if driver can open data set
     */
    public final boolean acceptsFile(String ref)
    {
        if (GeometryModelLayer.canOpen(ref)) {
            return true;
        }
        return false;
    }

    /**
     * Create a new GL view of the data set.
     *
     * @param dataSet        The dataset to open
     * @param mapViewer     Host map viewer for the layer
     * @return The layer view (NULL if the driver is not able to open the data set)
     * @throws java.lang.Exception
     */
    public final DataSetViewGL createView(DataSetGL dataSet, IMapViewer mapViewer)
            throws Exception
    {
        // The file name is checked here too, so an unsupported data set returns null instead of
        // being opened.
        if (GeometryModelLayer.canOpen(dataSet.getFileName())) {
            return DataSetViewGL.wrapLayer(dataSet, mapViewer, GeometryModelLayer.openFile(mapViewer, dataSet.getFileName()));
        }
        return null;
    }
}
