/*
 * Serves Wavefront OBJ files as read-only datasets. getDriverInfo advertises a single OBJ format
 * whose read and write qualities come from settings. openResource only records its arguments, and
 * readResource later uses the stored resource name as the file path. Under a shared lock,
 * readResource parses the file once into a non-editable in-memory dataset and caches it, and
 * closeResource or resetResource close and drop that cache. Writing is refused outright.
 */
package com.torvibex.orbitx.driver.obj;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.system.dataset.driver.FormatProperties;
import com.torvibex.orbit.system.dataset.driver.ResourceDriver;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;
import com.torvibex.orbit.system.dataset.driver.ResourceFormat;
import com.torvibex.orbit.system.dataset.driver.ResourcePool;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Versions;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.StatusList;

import java.util.Properties;

/**
 * ResourceDriver for WaveFront OBJ textual files.
 */
public final class OBJDriver implements ResourceDriver {

    /**
     * Held only so getContext can return it; reading does not consult it.
     */
    private DataSet context;
    /**
     * Set by openResource; readResource uses resourceName as the path of the file to parse.
     */
    private ResourcePool resourcePool;
    private String resourceName;
    private Properties properties;
    /**
     * Guards dataset so readResource and closeResource never build and clear the cache at the same
     * time.
     */
    private Object lock = new Object();
    /**
     * Cached result of readResource; null until the first read and again after closeResource.
     */
    private DataSet dataset;

    /**
     * {@inheritDoc}
     */
    @Override
    public final DataSet getContext() {
        return context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setContext(final DataSet dataSet) {
        context = dataSet;
    }

    /**
     * {@inheritDoc}
     */
    public final ResourceDriverInfo getDriverInfo() throws Exception {
        Properties properties;

        // Starts from the default capabilities, then overrides the flags that describe what an OBJ
        // dataset holds: one model, possibly empty, with point and path objects, Z and M
        // coordinates, and a single attribute table.
        properties = FormatProperties.createDefaultProperties();
        FormatProperties.setBoolean(properties, "ALLOWS_MULTIPLE_MODELS", false);
        FormatProperties.setBoolean(properties, "ALLOWS_NO_MODELS", false);
        FormatProperties.setBoolean(properties, "ALLOWS_EMPTY_MODELS", true);
        FormatProperties.setBoolean(properties, "PRESERVES_MODEL_IDENTIFIERS", false);
        FormatProperties.setBoolean(properties, "PRESERVES_MODEL_NAMES", false);
        FormatProperties.setBoolean(properties, "STORES_POINT_SPATIAL_OBJECTS", true);
        FormatProperties.setBoolean(properties, "STORES_PATH_SPATIAL_OBJECTS", true);
        FormatProperties.setBoolean(properties, "STORES_IMAGE_SPATIAL_OBJECTS", false);
        FormatProperties.setBoolean(properties, "STORES_STRUCTURE_SPATIAL_OBJECTS", false);
        FormatProperties.setBoolean(properties, "DISTINCT_LINE_OR_AREA_GEOMETRY", true);
        FormatProperties.setBoolean(properties, "STORES_Z_COORDINATE", true);
        FormatProperties.setBoolean(properties, "STORES_M_COORDINATE", true);
        FormatProperties.setBoolean(properties, "ALLOWS_MULTIPLE_ATTRIBUTE_TABLES", false);
        FormatProperties.setBoolean(properties, "PRESERVES_ATTRIBUTE_TABLE_IDENTIFIERS", false);
        FormatProperties.setBoolean(properties, "PRESERVES_ATTRIBUTE_TABLE_NAMES", false);
        FormatProperties.setBoolean(properties, "PRESERVES_ATTRIBUTE_TYPES", false);
        FormatProperties.setBoolean(properties, "PRESERVES_OBJECT_IDENTIFIERS", false);
        FormatProperties.setBoolean(properties, "ALLOWS_MULTIPLE_ATTRIBUTE_ROWS", false);
        FormatProperties.setBoolean(properties, "ALLOWS_NO_ATTRIBUTE_ROWS", false);
        FormatProperties.setBoolean(properties, "STORES_REFERENCES", false);
        FormatProperties.setBoolean(properties, "STORES_LAYOUT_OBJECTS", false);

        float readFormatQuality;
        float writeFormatQuality;

        // Settings can tune how strongly this driver is preferred; without them, reading gets 1.0
        // and writing 0.0, which matches canWriteResource returning false.
        readFormatQuality = Numbers.getFloat(Settings.get("driver.obj.read.quality"), 1.0f);
        writeFormatQuality = Numbers.getFloat(Settings.get("driver.obj.write.quality"), 0.0f);

        ResourceFormat resourceFormat;
        ResourceFormat[] resourceFormats;

        // Declares the format id, display name, version string, the "*.obj" file pattern, the two
        // qualities, two flags and the capability properties built above.
        resourceFormat = new ResourceFormat("OBJ", "Wavefront OBJ", "1.0", "*.obj", readFormatQuality, writeFormatQuality, true, false, properties);
        resourceFormats = new ResourceFormat[]{resourceFormat};
        return new ResourceDriverInfo(OBJDriver.class.getName(), "Wavefront OBJ Driver", "Orbit GeoSpatial Technologies", Versions.CURRENT_VERSION, resourceFormats);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void openResource(final ResourcePool pool, final String resourceId, final Properties openProperties) throws Exception {
        // No file access happens here, so a missing or unreadable file only shows up when
        // readResource runs.
        resourcePool = pool;
        resourceName = resourceId;
        properties = openProperties;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void closeResource() throws Exception {
        // Closing inside the lock stops a concurrent readResource from handing out a dataset that
        // is being closed.
        synchronized (lock) {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (Exception e) {
                    Message.printError("OBJDriver", e, "Error while closing dataset");
                }
            }
            dataset = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void resetResource() throws Exception {
        // Resetting is the same as closing: the next readResource parses the file again.
        closeResource();
    }

    /**
     * {@inheritDoc}
     */
    public final boolean hasDynamicReading() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean canReadResource() throws Exception {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final DataSet readResource(final boolean asynchronousBuffering) throws Exception {
        synchronized (lock) {
            // Cache hit: callers get the same instance until closeResource clears it.
            if (dataset != null) {
                return dataset;
            }

            String path;

            path = resourceName;

            MemoryDataSet memoryDataSet;
            DataSetDescription datasetDescription;
            ObjectReader reader;
            Model[] models;

            Message.print("OBJDriver", "Creating content buffer of '" + path + "'");

            // A path that does not exist yields a dataset with zero models instead of an
            // exception.
            models = new Model[0];
            if (FileSystem.exists(path)) {
                reader = new ObjectReader(path);
                models = reader.getObjectList();
            }

            datasetDescription = new DataSetDescription(path);
            // The new dataset is stored in the cache field and returned, and NO_EDITING keeps
            // callers from changing it.
            dataset = memoryDataSet = new MemoryDataSet(datasetDescription, DataSetPermissions.NO_EDITING, models, null, path, null, null);

            return memoryDataSet;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean canWriteResource() throws Exception {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void writeResource(final DataSet dataSet, final boolean complete, final StatusList status) throws Exception {
        // Always throws, consistent with canWriteResource returning false.
        throw new RuntimeException("OBJDriver : Cannot write an OBJ file");
    }
}
