/*
 * Provides the shapefile resource driver: it advertises the formats it handles, opens one
 * ShapeDataSet on demand for the path given to openResource, and writes a single-model dataset
 * through ShapeFileWriter. openResource must run first, because it stores the path and properties
 * that every later read and write uses. readResource hands out a cached dataset until
 * closeResource or resetResource drops it. writeResource drops that cache before writing, so the
 * next read opens the file again and sees the new content.
 */
package com.torvibex.orbitx.driver.shape;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.StreamDataSet;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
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
 * The shape driver reads and writes files of ESRI's 'shapefile' format.
 * <p>
 * The read and write quality can be set through Orbit settings. By default files with the '.shp2' extension
 * are handled; optionally files with the '.shp' extension are handled as well.
 */
public final class ShapeDriver implements ResourceDriver {
  /**
   * Context dataset that the framework sets and gets; reading and writing never consult it.
   */
  private DataSet dataSet;
  /**
   * Stored by openResource and null until then; both the lazy open and writeResource use it.
   */
  private String resourcePath;
  /**
   * Open properties passed unchanged to ShapeDataSet and to ShapeFileWriter.
   */
  private Properties openProperties;

  /**
   * Guards cachedDataSet, which openDataSet and closeResource share.
   */
  private Object lock = new Object();
  /**
   * At most one open dataset per driver; null before the first read and after every close.
   */
  private DataSet cachedDataSet;


  @Override
  public final DataSet getContext() {
    return dataSet;
  }

  @Override
  public final void setContext(DataSet dataSet) {
    this.dataSet = dataSet;
  }

  /**
   * Returns the SHP driver info.
   * @see ResourceDriverInfo
   * @return The general resource driver information
   * @throws Exception Unable to get the driver information
   */
  public final ResourceDriverInfo getDriverInfo()
      throws Exception {
    // Starts from the framework defaults; the calls below override only what differs for
    // single-model shapefiles.
    Properties driverProperties = FormatProperties.createDefaultProperties();

    // Override the default format properties
    FormatProperties.setBoolean(driverProperties, "ALLOWS_MULTIPLE_MODELS", false);
    FormatProperties.setBoolean(driverProperties, "ALLOWS_NO_MODELS", false);
    FormatProperties.setBoolean(driverProperties, "ALLOWS_EMPTY_MODELS", true);
    FormatProperties.setBoolean(driverProperties, "PRESERVES_MODEL_IDENTIFIERS", false);
    FormatProperties.setBoolean(driverProperties, "PRESERVES_MODEL_NAMES", false);
    FormatProperties.setBoolean(driverProperties, "STORES_POINT_SPATIAL_OBJECTS", true);
    FormatProperties.setBoolean(driverProperties, "STORES_PATH_SPATIAL_OBJECTS", true);
    FormatProperties.setBoolean(driverProperties, "STORES_IMAGE_SPATIAL_OBJECTS", false);
    FormatProperties.setBoolean(driverProperties, "STORES_STRUCTURE_SPATIAL_OBJECTS", false);
    FormatProperties.setBoolean(driverProperties, "DISTINCT_LINE_OR_AREA_GEOMETRY", true);
    FormatProperties.setBoolean(driverProperties, "STORES_Z_COORDINATE", true);
    FormatProperties.setBoolean(driverProperties, "STORES_M_COORDINATE", true);
    FormatProperties.setBoolean(driverProperties, "ALLOWS_MULTIPLE_ATTRIBUTE_TABLES", false);
    FormatProperties.setBoolean(driverProperties, "PRESERVES_ATTRIBUTE_TABLE_IDENTIFIERS", false);
    FormatProperties.setBoolean(driverProperties, "PRESERVES_ATTRIBUTE_TABLE_NAMES", false);
    FormatProperties.setBoolean(driverProperties, "PRESERVES_ATTRIBUTE_TYPES", false);
    FormatProperties.setBoolean(driverProperties, "PRESERVES_OBJECT_IDENTIFIERS", false);
    FormatProperties.setBoolean(driverProperties, "ALLOWS_MULTIPLE_ATTRIBUTE_ROWS", false);
    FormatProperties.setBoolean(driverProperties, "ALLOWS_NO_ATTRIBUTE_ROWS", false);
    FormatProperties.setBoolean(driverProperties, "STORES_REFERENCES", false);
    FormatProperties.setBoolean(driverProperties, "STORES_LAYOUT_OBJECTS", false);

    // Get the quality settings set in Orbit
    float qualityRead = Numbers.getFloat(Settings.get("driver.shape.read.quality"), 1.0f);
    float qualityWrite = Numbers.getFloat(Settings.get("driver.shape.write.quality"), 1.0f);

    // By default, only support the block-based (with 2) file
    ResourceFormat[] formats = new ResourceFormat[] {
        new ResourceFormat("SHP", "ESRI Shape", "1.0", "*.shp2",
                           qualityRead, qualityWrite, true, false, driverProperties)
    };
    // When true, the shp extension is supported as well
    if (Settings.get("shp.driver.only.autoread", "false").equalsIgnoreCase("true")) {
      ResourceFormat shp = new ResourceFormat("SHP", "ESRI Shape", "1.0", "*.shp",
                                              qualityRead, qualityWrite, true, false, driverProperties);
      // The array is rebuilt so the *.shp2 format stays first.
      formats = new ResourceFormat[] {formats[0], shp};
    }
    // Supports automatic reading
    Properties properties = new Properties();
    properties.setProperty("SupportsAutoRead", "true");
    return new ResourceDriverInfo(ShapeDriver.class.getName(),
                                  "Block based ShapeFile Driver", "Orbit GeoSpatial Technologies", Versions.CURRENT_VERSION,
                                  formats);
  }

  @Override
  public final void openResource(ResourcePool resourcePool, String resourcePath, Properties properties)
      throws Exception {
    // Only plain paths are supported; any non-null pool fails at once.
    if (resourcePool != null) {
      throw new RuntimeException("ShapeDriver : Cannot open resource '" + resourcePath +
                                 "' from a resource pool");
    }

    // Nothing is opened yet; the file is first touched by readResource.
    this.resourcePath = resourcePath;
    this.openProperties = properties;
  }

  @Override
  public final void closeResource()
      throws Exception {
    // Closing runs under the same lock as openDataSet, so a dataset cannot be created halfway
    // through the clear.
    synchronized (lock) {
      if (cachedDataSet != null) {
        try {
          // Close failures are reported and swallowed, so cachedDataSet is still set to null
          // below.
          cachedDataSet.close();
        } catch (Exception exception) {
          Message.printError("ShapeDriver", exception, "Error while closing dataset");
        }
      }

      cachedDataSet = null;
    }
  }

  @Override
  public final void resetResource()
      throws Exception {
    // Resetting just drops the cached dataset; the next readResource builds a fresh ShapeDataSet
    // from the file.
    closeResource();
  }

  private DataSet openDataSet()
      throws Exception {
    synchronized (lock) {
      // The first call creates the dataset; later calls get the same instance until closeResource
      // clears it.
      if (cachedDataSet == null) {
        cachedDataSet = new ShapeDataSet(resourcePath, openProperties);
      }
    }
    return cachedDataSet;
  }

  public final boolean hasDynamicReading() {
    return true;
  }

  @Override
  public final boolean canReadResource()
      throws Exception {
    return true;
  }

  @Override
  public final DataSet readResource(boolean autoLoad)
      throws Exception {
    // autoLoad is ignored; the result is always the cached or newly opened dataset.
    return openDataSet();
  }

  @Override
  public final boolean canWriteResource()
      throws Exception {
    return true;
  }

  @Override
  public final void writeResource(DataSet dataSet, boolean empty, StatusList status)
      throws Exception {
    // A dataset that is not a StreamDataSet fails here with a ClassCastException.
    StreamDataSet streamDataSet = (StreamDataSet)dataSet;

    ModelDefinition[] modelDefinitions = streamDataSet.getModelDefinitions();
    // Exactly one model is accepted; zero or two models both throw.
    if (modelDefinitions.length != 1) {
      throw new RuntimeException("ShapeDriver : The shape driver only saves a single model, not " +
                                 modelDefinitions.length);
    }
    ModelDefinition modelDefinition = modelDefinitions[0];
    // An empty write only runs the model-count check above and leaves the file untouched.
    if (empty)
      return;

    // Reset our input source to always read the current data
    resetResource();

    // Write the shapefile
    Message.print("ShapeDriver", "Writing shapefile '" + resourcePath + "'");
    // The content comes from the dataSet argument, not from the cache, and it goes to the path
    // stored by openResource.
    ShapeFileWriter.write(resourcePath, dataSet, modelDefinition, openProperties);
  }
}
