/*
 * Exposes a shape file format through the ResourceDriver interface by wrapping the driver of the
 * same simple name in the shape package and delegating context, opening, capability checks and
 * writing to it. readResource adds an in-memory cache guarded by one lock. A structure read keeps
 * a MemoryDataSet of empty models with object counts and bounds; a content read keeps a
 * MemoryDataSet of models built by ModelMerger. Once content is cached, it is returned for both
 * kinds of read. closeResource, resetResource and writeResource drop both caches, so the next read
 * rebuilds from the inner driver.
 */
package com.torvibex.orbitx.driver.shp;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelMerger;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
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

public final class ShapeDriver implements ResourceDriver {
    private ResourceDriver innerDriver;
    /**
     * Guards structureBuffer and contentBuffer; the inner driver's calls in close and reset are
     * made after the lock is released.
     */
    private Object lock = new Object();
    /**
     * Cached result of a structure-only read: model definitions with empty models plus their
     * object counts and bounds from the inner data set.
     */
    private DataSet structureBuffer;
    /**
     * Cached result of a content read; while it is set, every readResource call returns it,
     * whatever the content argument.
     */
    private DataSet contentBuffer;

    public ShapeDriver() {
        this.innerDriver = new com.torvibex.orbitx.driver.shape.ShapeDriver();
    }

    @Override
    public final DataSet getContext() {
        return this.innerDriver.getContext();
    }

    @Override
    public final void setContext(DataSet context) {
        this.innerDriver.setContext(context);
    }

    /**
     * Builds the advertised capabilities: a single model, point and path objects with Z and M
     * coordinates, and one attribute table whose identifiers, names and types are not preserved.
     */
    public final ResourceDriverInfo getDriverInfo() throws Exception {
        Properties properties;
        FormatProperties.setBoolean(properties = FormatProperties.createDefaultProperties(), "ALLOWS_MULTIPLE_MODELS", false);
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
        // Read and write quality come from settings, defaulting to 1.0 and 0.1 when unset or,
        // presumably, not parseable by Numbers.getFloat.
        float readQuality = Numbers.getFloat(Settings.get("driver.shape.read.quality"), 1.0F);
        float writeQuality = Numbers.getFloat(Settings.get("driver.shape.write.quality"), 0.1F);
        ResourceFormat format = new ResourceFormat("SHP", "ESRI Shape", "March 1998", "*.shp", readQuality, writeQuality, true, false, properties);
        ResourceFormat[] formats = new ResourceFormat[]{format};
        // When this setting is true, no formats are advertised, so the driver is still registered
        // but offers no format to choose.
        if (Settings.get("shp.driver.only.autoread", "false").equalsIgnoreCase("true")) {
            formats = new ResourceFormat[0];
        }

        return new ResourceDriverInfo(ShapeDriver.class.getName(), "Shape Driver", "Example Cartography Ltd", Versions.CURRENT_VERSION, formats);
    }

    @Override
    public final void openResource(ResourcePool pool, String name, Properties properties) throws Exception {
        this.innerDriver.openResource(pool, name, properties);
    }

    @Override
    public final void closeResource() throws Exception {
        // Each buffer is closed separately, and a failure is logged rather than thrown, so the
        // second buffer is still closed and both fields are still cleared.
        synchronized(this.lock) {
            if (this.contentBuffer != null) {
                try {
                    this.contentBuffer.close();
                } catch (Exception e) {
                    Message.printError("ShapeDriver", e, "Error while closing dataset");
                }
            }

            this.contentBuffer = null;
            if (this.structureBuffer != null) {
                try {
                    this.structureBuffer.close();
                } catch (Exception e) {
                    Message.printError("ShapeDriver", e, "Error while closing dataset");
                }
            }

            this.structureBuffer = null;
        }

        this.innerDriver.closeResource();
    }

    @Override
    public final void resetResource() throws Exception {
        // Performs the same cache teardown as closeResource, then resets rather than closes the
        // inner driver.
        synchronized(this.lock) {
            if (this.contentBuffer != null) {
                try {
                    this.contentBuffer.close();
                } catch (Exception e) {
                    Message.printError("ShapeDriver", e, "Error while closing dataset");
                }
            }

            this.contentBuffer = null;
            if (this.structureBuffer != null) {
                try {
                    this.structureBuffer.close();
                } catch (Exception e) {
                    Message.printError("ShapeDriver", e, "Error while closing dataset");
                }
            }

            this.structureBuffer = null;
        }

        this.innerDriver.resetResource();
    }

    public final boolean hasDynamicReading() {
        return false;
    }

    @Override
    public final boolean canReadResource() throws Exception {
        return this.innerDriver.canReadResource();
    }

    @Override
    public final DataSet readResource(boolean content) throws Exception {
        synchronized(this.lock) {
            // Checking the content buffer first means a structure request after a content read is
            // served from the full content.
            if (this.contentBuffer != null) {
                return this.contentBuffer;
            } else {
                DataSet set;
                if (!content) {
                    if (this.structureBuffer == null) {
                        ShapeDriver driver = this;
                        // The inner driver is read with content set to false; only its
                        // definitions, counts, bounds and descriptive metadata are copied.
                        set = this.innerDriver.readResource(false);
                        Message.print("ShapeDriver", "Creating structure buffer of '" + set.getDataSetName() + "'");
                        ModelDefinition[] modelDefinitions;
                        // One empty model is created per definition, in definition order, so the
                        // counts and bounds arrays below line up with the models by index.
                        Model[] models = new Model[(modelDefinitions = set.getModelDefinitions()).length];

                        for(int i = 0; i < modelDefinitions.length; ++i) {
                            models[i] = Model.create(modelDefinitions[i]);
                        }

                        MemoryDataSet buffer;
                        buffer = new MemoryDataSet(set.getDataSetDescription(), set.getDataSetPermissions(), models, set.getLegend(), set.getResourceName(), set.getResourceInfo(), set.getResourceDescriptor());
                        long[] counts = new long[modelDefinitions.length];

                        int i;
                        for(i = 0; i < modelDefinitions.length; ++i) {
                            counts[i] = set.getModelObjectCount(modelDefinitions[i].getId());
                        }

                        buffer.setObjectCounts(counts);
                        SpatialBounds[] bounds = new SpatialBounds[modelDefinitions.length];

                        for(i = 0; i < modelDefinitions.length; ++i) {
                            bounds[i] = set.getModelBounds(modelDefinitions[i].getId());
                        }

                        buffer.setBounds(bounds);
                        this.structureBuffer = buffer;
                    }

                    return this.structureBuffer;
                } else {
                    ShapeDriver driver = this;
                    // Content is read from the inner driver only when no content buffer is cached
                    // yet, so this path runs at most once until the cache is dropped.
                    set = this.innerDriver.readResource(true);
                    Message.print("ShapeDriver", "Creating content buffer of '" + set.getDataSetName() + "'");
                    Model[] models = ModelMerger.createModels(set);
                    this.contentBuffer = new MemoryDataSet(set.getDataSetDescription(), set.getDataSetPermissions(), models, set.getLegend(), set.getResourceName(), set.getResourceInfo(), set.getResourceDescriptor());
                    return this.contentBuffer;
                }
            }
        }
    }

    @Override
    public final boolean canWriteResource() throws Exception {
        return this.innerDriver.canWriteResource();
    }

    @Override
    public final void writeResource(DataSet set, boolean overwrite, StatusList list) throws Exception {
        // Dropping the caches before writing means later reads rebuild from the inner driver
        // instead of returning data cached before the write.
        this.resetResource();
        this.innerDriver.writeResource(set, overwrite, list);
    }
}
