package com.torvibex.orbitx.driver.ogc;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.system.dataset.driver.FormatProperties;
import com.torvibex.orbit.system.dataset.driver.ResourceDriver;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;
import com.torvibex.orbit.system.dataset.driver.ResourceFormat;
import com.torvibex.orbit.system.dataset.driver.ResourcePool;
import com.torvibex.tool.Versions;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.status.StatusList;

import java.util.Properties;

/**
 * This class is used as a read-only resource driver for OGC (WFS, WMS, WMTS) files.
 */
public final class OGCDriver implements ResourceDriver {
    /**
     * Supported resource formats
     */
    private static final ResourceFormat wfsFormat = new ResourceFormat(
            "WFS",
            "OpenGIS Web Feature Service", "1.0",
            "*.owfs",
            1.0f, 0.0f,
            true, false, FormatProperties.createDefaultProperties());

    private static final ResourceFormat wmsFormat = new ResourceFormat(
            "WMS",
            "OpenGIS Web Mapping Service", "1.0",
            "*.owms",
            1.0f, 0.0f,
            true, false, FormatProperties.createDefaultProperties());

    private static final ResourceFormat wmtsFormat = new ResourceFormat(
            "WMS",
            "OpenGIS Web Mapping Tile Service", "1.0",
            "*.owmts",
            1.0f, 0.0f,
            true, false, FormatProperties.createDefaultProperties());

    /**
     * Context.
     */
    private DataSet context;

    /**
     * Resource.
     */
    private String resourceName;

    /**
     * Properties.
     */
    private Properties properties;

    /**
     * Lock.
     */
    private Object lock = new Object();

    /**
     * Current dataSet.
     */
    private OGCDataSet ogcDataSet;

    /**
     * Gets the data set that use the resource.
     *
     * @return The owner.
     */
    @Override
    public final DataSet getContext() {
        return this.context;
    }

    /**
     * Sets the data set that use the resource.
     *
     * @param context The data set.
     */
    @Override
    public final void setContext(DataSet context) {
        this.context = context;
    }

    /**
     * Gets the driver info.
     *
     * @return The info.
     */
    @Override
    public final ResourceDriverInfo getDriverInfo() throws Exception {
        // Advertises the three formats, matched by the file patterns *.owfs, *.owms and *.owmts.
        return new ResourceDriverInfo(OGCDriver.class.getName(), "OGC Driver", "Example Mapping Works", Versions.CURRENT_VERSION, new ResourceFormat[]{wfsFormat, wmsFormat, wmtsFormat});
    }

    /**
     * Opens a resource.
     *
     * @param resourcePool The external resource pool; must be null.
     * @param resourceName The name of the self driver resource.
     * @param properties   Optional open properties.
     * @throws Exception If a resource pool is given.
     */
    public final void openResource(ResourcePool resourcePool, String resourceName, Properties properties) throws Exception {
        // Only self-opened resources are supported. Opening only records the name and properties;
        // the server connection is made on the first read.
        if (resourcePool != null)
            throw new RuntimeException("OGCDriver : Cannot open resource '" + resourceName + "' from a resource pool");
        this.resourceName = resourceName;
        this.properties = properties;
    }


    /**
     * Closes the current resource.
     *
     * @throws Exception If the close operation fails.
     */
    @Override
    public final void closeResource() throws Exception {
        // Shares the lock with getOrOpenDataSet, so a close cannot run in the middle of a lazy
        // open. After a close, the next read reconnects.
        synchronized (lock) {
            if (ogcDataSet != null)
                try {
                    ogcDataSet.close();
                } catch (Exception e) {
                    Message.printError("OGCDriver", e, "Error while closing dataset");
                }
            this.ogcDataSet = null;
        }
    }

    /**
     * Resets the internal values. The driver is ready to call open().
     *
     * @throws Exception If the close operation fails.
     */
    @Override
    public final void resetResource() throws Exception {
        // A reset is just a close. The resource name is kept, so the next read reopens the same
        // file.
        this.closeResource();
    }

    /**
     * Returns or opens the dataSet.
     *
     * @return The dataSet.
     * @throws Exception If the dataSet cannot be opened.
     */
    private DataSet getOrOpenDataSet() throws Exception {
        synchronized (lock) {
            // Opens at most once between closes; later calls reuse the same OGCDataSet.
            if (ogcDataSet == null) {
                // The external name is the context dataset's name when there is one, otherwise the
                // resource file name.
                String externalName = null;
                if (context != null)
                    externalName = context.getDataSetName();
                if (externalName == null)
                    externalName = resourceName;
                // If the constructor throws, ogcDataSet stays null and the next call tries again.
                ogcDataSet = new OGCDataSet(resourceName, externalName);
            }
        }
        return ogcDataSet.getDataSet();
    }

    /**
     * Determines if the content of the file is changed according to method readResource arguments.
     *
     * @return True if the resource driver supports dynamic types.
     */
    @Override
    public final boolean hasDynamicReading() {
        return true;
    }

    /**
     * Determines if the resource can be read.
     *
     * @return True if the resource is a readable resource.
     */
    @Override
    public final boolean canReadResource() throws Exception {
        return true;
    }

    /**
     * Grabs a data set from the opened resource.
     *
     * @param forEditing If true, this method must grab a fork or a non-static version of the resource.
     * @return The output data set.
     * @throws Exception If the grab operation fails.
     */
    @Override
    public final DataSet readResource(boolean forEditing) throws Exception {
        // forEditing is ignored. Every call returns the same shared dataset until the resource is
        // closed.
        return this.getOrOpenDataSet();
    }

    /**
     * Determines if the resource can be saved to the file.
     *
     * @return True if the resource is a writable resource.
     */
    @Override
    public final boolean canWriteResource() throws Exception {
        // The driver is read-only; writeResource always throws.
        return false;
    }

    /**
     * Writes a data set to the file.
     *
     * @param dataSet      The data set to write.
     * @param saveIfLoaded True is the data set has not been edited.
     * @param statusList   Status list to store process information.
     * @throws Exception Always, writing is not supported.
     */
    @Override
    public final void writeResource(DataSet dataSet, boolean saveIfLoaded, StatusList statusList) throws Exception {
        throw new RuntimeException("OGCDriver : This resource driver does not support writing");
    }
}
