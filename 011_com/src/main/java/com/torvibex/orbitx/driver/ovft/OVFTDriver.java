package com.torvibex.orbitx.driver.ovft;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.system.dataset.driver.FormatProperties;
import com.torvibex.orbit.system.dataset.driver.ResourceDriver;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;
import com.torvibex.orbit.system.dataset.driver.ResourceFormat;
import com.torvibex.orbit.system.dataset.driver.ResourcePool;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Versions;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.StatusList;

import java.util.Properties;

/**
 * This class is the OVFT resource driver.
 */
public final class OVFTDriver
    implements ResourceDriver
{
    /** Lock for synchronization */
    private Object lock;

    /** Dataset (null if none) */
    private DataSet dataSet;

    /** Dataset context */
    private DataSet context;

    /** Resource name (or null if none) */
    private String resourceName;

    /** Resource properties (or null if none) */
    private Properties resourceProperties;


    /**
     * The OVFT driver constructor.
     */
    public OVFTDriver()
    {
        // A private lock object is used so that only this driver's own synchronized blocks guard
        // the dataset field, not outside code locking on the driver.
        lock = new Object();
    }

    /*----------------------------------------*\
    |*			Public Methods			*|
    \*----------------------------------------*/

    /**
     * Gets the dataset context.
     *
     * @return The dataset context (might be null)
     */
    @Override
    public final DataSet getContext()
    {
        // The context is stored and returned as given and may be null; no other shown driver code
        // reads it.
        return context;
    }

    /**
     * Sets the dataset context.
     *
     * @param context Specifies the dataset context (might be null)
     */
    @Override
    public final void setContext(DataSet context)
    {
        this.context = context;
    }

    /**
     * Gets the resource driver info describing this driver.
     *
     * @return The resource driver info
     * @exception Exception Thrown on driver error
     */
    public final ResourceDriverInfo getDriverInfo()
        throws Exception
    {
        // The list of supported resource formats
        ResourceFormat[] resourceFormats;

        // Set up for all resource formats
        Properties formatProperties = FormatProperties.createDefaultProperties();
        // These flags tell the framework what the OVFT format can hold and preserve; callers may
        // decide what they read through this driver from them.
        FormatProperties.setBoolean(formatProperties, "ALLOWS_MULTIPLE_MODELS", true);
        FormatProperties.setBoolean(formatProperties, "ALLOWS_NO_MODELS", true);
        FormatProperties.setBoolean(formatProperties, "ALLOWS_EMPTY_MODELS", true);
        FormatProperties.setBoolean(formatProperties, "PRESERVES_MODEL_IDENTIFIERS", true);
        FormatProperties.setBoolean(formatProperties, "PRESERVES_MODEL_NAMES", true);
        FormatProperties.setBoolean(formatProperties, "STORES_POINT_SPATIAL_OBJECTS", true);
        FormatProperties.setBoolean(formatProperties, "STORES_PATH_SPATIAL_OBJECTS", true);
        // Image spatial objects are the only spatial kind declared as not stored.
        FormatProperties.setBoolean(formatProperties, "STORES_IMAGE_SPATIAL_OBJECTS", false);
        FormatProperties.setBoolean(formatProperties, "STORES_STRUCTURE_SPATIAL_OBJECTS", true);
        FormatProperties.setBoolean(formatProperties, "DISTINCT_LINE_OR_AREA_GEOMETRY", true);
        FormatProperties.setBoolean(formatProperties, "STORES_Z_COORDINATE", true);
        FormatProperties.setBoolean(formatProperties, "STORES_M_COORDINATE", true);
        FormatProperties.setBoolean(formatProperties, "ALLOWS_MULTIPLE_ATTRIBUTE_TABLES", true);
        FormatProperties.setBoolean(formatProperties, "PRESERVES_ATTRIBUTE_TABLE_IDENTIFIERS", true);
        FormatProperties.setBoolean(formatProperties, "PRESERVES_ATTRIBUTE_TABLE_NAMES", true);
        FormatProperties.setBoolean(formatProperties, "PRESERVES_ATTRIBUTE_TYPES", true);
        FormatProperties.setBoolean(formatProperties, "PRESERVES_OBJECT_IDENTIFIERS", true);
        FormatProperties.setBoolean(formatProperties, "ALLOWS_MULTIPLE_ATTRIBUTE_ROWS", true);
        FormatProperties.setBoolean(formatProperties, "ALLOWS_NO_ATTRIBUTE_ROWS", true);
        FormatProperties.setBoolean(formatProperties, "STORES_REFERENCES", true);
        FormatProperties.setBoolean(formatProperties, "STORES_LAYOUT_OBJECTS", true);

        // Get the read quality
        float readQuality = Numbers.getFloat(Settings.get("driver.ovft.read.quality"), 1.0f);

        // Create the supported resource format
        ResourceFormat ovftFormat = new ResourceFormat(
            "OVFT",
            "Tiled Orbit Vector File",
            "2.0",
            "*.ovft",
            readQuality,
            0.0f,
            true,
            false,
            formatProperties);

        // Set up the list of formats
        resourceFormats= new ResourceFormat[] { ovftFormat };

        // Return the resource driver info
        return new ResourceDriverInfo(
            OVFTDriver.class.getName(),
            "Tiled Orbit Vector File Driver",
            "Example Mapping Software",
            Versions.CURRENT_VERSION,
            resourceFormats);
    }

    /**
     * Opens the specified resource.
     *
     * @param pool The resource pool (or null if none)
     * @param name The resource name
     * @param properties The resource properties (or null if none)
     * @exception Exception Thrown on I/O error
     */
    @Override
    public final void openResource(ResourcePool pool, String name, Properties properties)
        throws Exception
    {
        // Check the parameters
        if(pool != null)
            throw new RuntimeException(
                "OVFTDriver : Cannot open resource '"+
                name+"' from a resource pool");

        // Update the state
        resourceName = name;
        // Opening only records the name and properties; nothing is read until readResource. An
        // already allocated dataset stays in place until closeResource clears it.
        resourceProperties = properties;
    }

    /**
     * Closes the last opened dataset or resource.
     *
     * @exception Exception Thrown on I/O error
     */
    @Override
    public final void closeResource()
        throws Exception
    {
        // Shares the lock with openDataSet, so a dataset cannot be created and discarded at the
        // same time.
        synchronized(lock)
	{
            // Close the dataset (if any)
            if(dataSet != null)
                try {
                    // A failure while closing is logged and not rethrown, so the dataset reference
                    // is always cleared and closing never fails for this reason.
                    dataSet.close();
                } catch(Exception exception) {
                    Message.printError(
                        "OVFTDriver",
                        exception,
                        "Error while closing dataset");
                    }

            // Reset the state
            dataSet = null;
        }
    }

    /**
     * Removes all references to external resources.
     *
     * @exception Exception Thrown on I/O error
     */
    @Override
    public final void resetResource()
        throws Exception
    {
        // Close the resource
        closeResource();
    }

    /**
     * Opens (or creates) the dataset.
     *
     * @return The dataset
     * @exception Exception Thrown on I/O error
     */
    private DataSet openDataSet()
        throws Exception
    {
        // The dataset is created lazily, once per open; repeated reads return the same OVFTDataSet
        // instance until closeResource clears it.
        synchronized(lock)
	{
            // Allocate the data set
            if(dataSet == null)
                dataSet = new OVFTDataSet(resourceName);
        }

        // Return the data set
        return dataSet;
    }

    /**
     * Tests if this dataset has support for dynamic reading.
     *
     * @return True if dataset has support for dynamic reading
     */
    public final boolean hasDynamicReading()
    {
        // Dynamic reading is reported unconditionally, whatever resource was opened.
        return true;
    }

    /**
     * Tests if the current resource is readable (i.e. can be read)
     * into a dataset.
     *
     * @return True if resource can be read into a dataset
     */
    @Override
    public final boolean canReadResource()
        throws Exception
    {
        // Readability is not checked against the resource name here; problems surface when the
        // dataset is built or read.
        return true;
    }

    /**
     * Reads the current resource and returns it as a dataset.
     *
     * @param readOnly Ignored
     * @return The resulting dataset
     * @exception Exception Thrown if resource cannot be read
     */
    @Override
    public final DataSet readResource(boolean readOnly)
        throws Exception
    {
        // The readOnly flag has no effect: every read returns the same lazily created dataset.
        return openDataSet();
    }

    /**
     * Tests if the current dataset is writeable (i.e. contains data)
     * and can be written into a resource.
     *
     * @return True if dataset is writeable
     */
    @Override
    public final boolean canWriteResource()
        throws Exception
    {
        // Always false, matching writeResource, which never writes anything.
        return false;
    }

    /**
     * Writes the current resource from a dataset.
     * <p>
     * Writing is not supported: if 'completely' is true nothing is done,
     * otherwise the resource is reset and an exception is thrown.
     *
     * @param dataSet The dataset to write into the prepared resource
     * @param completely Set to true if completely written
     * @param statusList Resource driver status list (or null)
     * @exception Exception Thrown if resource cannot be written
     */
    @Override
    public final void writeResource(
        DataSet dataSet,
        boolean completely,
        StatusList statusList)
        throws Exception
    {
        // Writing not supported anymore
        if(completely) return;
        // On an incomplete write the resource is reset, closing any open dataset, before the
        // exception is thrown, so no dataset is left open after the failure.
        resetResource();
        throw new RuntimeException(
            "OVFTDriver : The OVFT format does not support writing anymore");
    }
}
