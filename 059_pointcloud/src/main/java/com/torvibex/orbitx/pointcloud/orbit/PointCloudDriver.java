/*
 * Exposes point cloud files as read-only data sets through the resource driver interface.
 * getDriverInfo advertises four file formats that share one set of model capability flags.
 * openResource only records the resource name and properties; the data set is built lazily on the
 * first readResource call and cached until closeResource or resetResource discards it. A private
 * lock guards creation and disposal of that cached data set, and writing always fails.
 */
package com.torvibex.orbitx.pointcloud.orbit;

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
 * The PointCloudDriver class implements a resource driver supporting the native point cloud (OPC) format.
 * 
 */

public final class PointCloudDriver implements ResourceDriver
{
    private DataSet context;              // the implementing data set (nil for the base driver)
    private String resourceName;          // the local resource name
    private Properties properties;        // the format properties
    
    /**
     * Guards the dataSet field so that lazy creation in obtainDataSet and disposal in
     * closeResource never interleave.
     */
    private Object lock;                  // the object used to synchronize access
    /**
     * Created on demand by obtainDataSet; null before the first read and after each close.
     */
    private DataSet dataSet;              // the file resource data model
    
//-- Construction  ---------------------------------------------------------------

    public PointCloudDriver()
    {
        this.lock = new Object();
    }
    
//-- Operational methods  ---------------------------------------------------------------

    public final DataSet getContext()
    {
        return context;
    }
    
    public final void setContext(DataSet context)
    {
        this.context = context;
    }
    
    /**
     * Builds a fresh description on every call; nothing here depends on the opened resource, so it
     * can be queried before openResource.
     */
    public final ResourceDriverInfo getDriverInfo() throws Exception
    {
        Properties properties;
        ResourceFormat formats[];
        ResourceFormat opcFormat;
        ResourceFormat lasFormat;
        ResourceFormat lazFormat;
        ResourceFormat ocpFormat;
        
        // Create format properties
        // 
        properties = FormatProperties.createDefaultProperties();
        // The flags describe the exposed data model: multiple models and no models are both
        // disallowed but an empty model is allowed, objects are points with Z and no M coordinate,
        // and multiple attribute tables or rows are not allowed.
        FormatProperties.setBoolean(properties, "ALLOWS_MULTIPLE_MODELS", false);
        FormatProperties.setBoolean(properties, "ALLOWS_NO_MODELS", false);
        FormatProperties.setBoolean(properties, "ALLOWS_EMPTY_MODELS", true);
        FormatProperties.setBoolean(properties, "PRESERVES_MODEL_IDENTIFIERS", false);
        FormatProperties.setBoolean(properties, "PRESERVES_MODEL_NAMES", false);
        FormatProperties.setBoolean(properties, "STORES_POINT_SPATIAL_OBJECTS", true);
        FormatProperties.setBoolean(properties, "STORES_PATH_SPATIAL_OBJECTS", false);
        FormatProperties.setBoolean(properties, "STORES_IMAGE_SPATIAL_OBJECTS", false);
        FormatProperties.setBoolean(properties, "STORES_STRUCTURE_SPATIAL_OBJECTS", false);
        FormatProperties.setBoolean(properties, "DISTINCT_LINE_OR_AREA_GEOMETRY", false);
        FormatProperties.setBoolean(properties, "STORES_Z_COORDINATE", true);
        FormatProperties.setBoolean(properties, "STORES_M_COORDINATE", false);
        FormatProperties.setBoolean(properties, "ALLOWS_MULTIPLE_ATTRIBUTE_TABLES", false);
        FormatProperties.setBoolean(properties, "PRESERVES_ATTRIBUTE_TABLE_IDENTIFIERS", false);
        FormatProperties.setBoolean(properties, "PRESERVES_ATTRIBUTE_TABLE_NAMES", false);
        FormatProperties.setBoolean(properties, "PRESERVES_ATTRIBUTE_TYPES", false);
        FormatProperties.setBoolean(properties, "PRESERVES_OBJECT_IDENTIFIERS", false);
        FormatProperties.setBoolean(properties, "ALLOWS_MULTIPLE_ATTRIBUTE_ROWS", false);
        FormatProperties.setBoolean(properties, "ALLOWS_NO_ATTRIBUTE_ROWS", false);
        FormatProperties.setBoolean(properties, "STORES_REFERENCES", false);
        FormatProperties.setBoolean(properties, "STORES_LAYOUT_OBJECTS", false);
         
        // Define the supported formats
        // 
        opcFormat = new ResourceFormat("OPC", "Orbit PointCloud", "1.0", "*.opc", 1.0F, 1.0F, true, false, properties);
        // All four formats share the same properties object, so changing a flag above affects each
        // of them; they differ only in name, description, file pattern and the sixth argument.
        lasFormat = new ResourceFormat("LAS", "LIDAR Point Data", "1.0", "*.las", 1.0F, 0.0F, true, false, properties);
        lazFormat = new ResourceFormat("LAZ", "LIDAR Point Data (Compressed)", "1.0", "*.laz", 1.0F, 0.0F, true, false, properties);
        ocpFormat = new ResourceFormat("OCP", "Orbit Composite PointCloud", "1.0", "*.ocp", 1.0F, 0.0F, true, false, properties);
        formats = new ResourceFormat[]{opcFormat, lasFormat,lazFormat, ocpFormat};
         
        // Define the standard properties - Properties for PointCloudDriver
        // 
        properties = new Properties();
        properties.setProperty("SupportsAutoRead","true");
        // 
        return new ResourceDriverInfo
            (
            PointCloudDriver.class.getName(),
            "PointCloud Driver",
            "Orbit GeoSpatial Technologies",
            Versions.CURRENT_VERSION,
            formats
            );
    }
    
    /**
     * Must precede readResource, since obtainDataSet builds the data set from the name and
     * properties stored here; no file is touched yet.
     */
    public final void openResource(ResourcePool resourcePool, String resourceName, Properties properties) throws Exception
    {
        // This driver does not support resource pools
        // 
        if (resourcePool != null)
        {
            // Thrown before any field is assigned, so a rejected call leaves the previous name and
            // properties in place.
            throw new RuntimeException("PointCloudDriver : Cannot open resource '" + resourceName + "' from a resource pool");
        }
        this.resourceName = resourceName;
        this.properties = properties;
    }
    
    public final void closeResource() throws Exception
    {
        synchronized (lock)
        {
            if (dataSet != null)
            {
                // A failing close is only logged, so callers of closeResource and resetResource
                // never see that exception.
                try
                {
                    dataSet.close();
                }
                catch (Exception exception)
                {
                    Message.printError("PointCloudDriver", exception, "Error while closing dataset");
                }
            }
            // Cleared even when close failed, so the next readResource builds a new data set
            // instead of returning the old one.
            dataSet = null;
        }
    }
    
    /**
     * Same effect as closeResource; the stored name and properties survive, so a later
     * readResource reopens the same resource.
     */
    public final void resetResource() throws Exception
    {
        // Close the resource
        // 
        closeResource();
    }
    
    private DataSet obtainDataSet() throws Exception
    {
        synchronized (lock)
        {
            // Checked and assigned under the lock so that concurrent first reads create only one
            // PointCloudDataSet.
            if (dataSet == null)
            {
                dataSet = new PointCloudDataSet(resourceName, properties);
            }
        }
        return dataSet;
    }
    
    public final boolean hasDynamicReading()
    {
        return true;
    }

    public final boolean canReadResource() throws Exception
    {
        return true;
    }
    
    /**
     * The dynamic flag is ignored; every call returns the cached data set, creating it on the
     * first call after open or close.
     */
    public final DataSet readResource(boolean dynamic) throws Exception
    {
        return obtainDataSet();
    }

    public final boolean canWriteResource() throws Exception
    {
        return false;
    }
    
    public final void writeResource(DataSet dataSet, boolean dynamic, StatusList resultStatusList) throws Exception
    {
        // canWriteResource reports false, and this method throws on every call.
        throw new RuntimeException("PointCloudDriver : This resource driver does not support writing");
    }
}
