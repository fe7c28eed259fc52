/*
 * Exposes a binary STL file as a read-only source of one 3D model through the resource driver API.
 * openResource stores the pool, path and properties and parses the header at once. readResource
 * then builds and caches either an empty structure set or a full content set. closeResource or
 * resetResource drops both caches so the next read rebuilds them, and a single lock object guards
 * the two cached sets. Writing is not supported: canWriteResource answers false and writeResource
 * always throws.
 */
package com.torvibex.orbitx.driver.stl;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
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

public final class STLDriver implements ResourceDriver {


  /**
   * Guards structureSet and contentSet across readResource and closeResource.
   */
  private Object lock = new Object();
  private ResourcePool pool;
  private String path;
  private Properties properties;
  /**
   * Parsed at open time; its triangle count is reused by every later content read, even after a
   * reset.
   */
  private STLHeader header;

  /**
   * Cached set holding one empty model, built when objects are not requested.
   */
  private DataSet structureSet;
  /**
   * Cached set holding the triangles read from the file; once built it is returned for every read
   * regardless of the flag.
   */
  private DataSet contentSet;
  private DataSet context;

  public final DataSet getContext() {
    return context;
  }

  public final void setContext(DataSet _context) {
    context = _context;
  }

  public STLDriver() {
  }

  /**
   * Describes the single STL format this driver handles; read and write quality come from
   * settings, falling back to 1.0 and 0.0 when the setting gives no value.
   */
  public final ResourceDriverInfo getDriverInfo() throws Exception {
    Properties formatProperties = FormatProperties.createDefaultProperties();
    FormatProperties.setBoolean(formatProperties, "ALLOWS_MULTIPLE_MODELS", false);
    FormatProperties.setBoolean(formatProperties, "ALLOWS_NO_MODELS", false);
    FormatProperties.setBoolean(formatProperties, "ALLOWS_EMPTY_MODELS", true);
    FormatProperties.setBoolean(formatProperties, "PRESERVES_MODEL_IDENTIFIERS", false);
    FormatProperties.setBoolean(formatProperties, "PRESERVES_MODEL_NAMES", false);
    FormatProperties.setBoolean(formatProperties, "STORES_POINT_SPATIAL_OBJECTS", true);
    FormatProperties.setBoolean(formatProperties, "STORES_PATH_SPATIAL_OBJECTS", true);
    FormatProperties.setBoolean(formatProperties, "STORES_IMAGE_SPATIAL_OBJECTS", false);
    FormatProperties.setBoolean(formatProperties, "STORES_STRUCTURE_SPATIAL_OBJECTS", false);
    FormatProperties.setBoolean(formatProperties, "DISTINCT_LINE_OR_AREA_GEOMETRY", true);
    FormatProperties.setBoolean(formatProperties, "STORES_Z_COORDINATE", true);
    FormatProperties.setBoolean(formatProperties, "STORES_M_COORDINATE", true);
    FormatProperties.setBoolean(formatProperties, "ALLOWS_MULTIPLE_ATTRIBUTE_TABLES", false);
    FormatProperties.setBoolean(formatProperties, "PRESERVES_ATTRIBUTE_TABLE_IDENTIFIERS", false);
    FormatProperties.setBoolean(formatProperties, "PRESERVES_ATTRIBUTE_TABLE_NAMES", false);
    FormatProperties.setBoolean(formatProperties, "PRESERVES_ATTRIBUTE_TYPES", false);
    FormatProperties.setBoolean(formatProperties, "PRESERVES_OBJECT_IDENTIFIERS", false);
    FormatProperties.setBoolean(formatProperties, "ALLOWS_MULTIPLE_ATTRIBUTE_ROWS", false);
    FormatProperties.setBoolean(formatProperties, "ALLOWS_NO_ATTRIBUTE_ROWS", false);
    FormatProperties.setBoolean(formatProperties, "STORES_REFERENCES", false);
    FormatProperties.setBoolean(formatProperties, "STORES_LAYOUT_OBJECTS", false);
    float readQuality = Numbers.getFloat(Settings.get("driver.stl.read.quality"), 1.0F);
    float writeQuality = Numbers.getFloat(Settings.get("driver.stl.write.quality"), 0.0F);
    ResourceFormat resourceFormat = new ResourceFormat("STL", "STereoLithography", "1.0", "*.stl", readQuality, writeQuality, true, false, formatProperties);
    return new ResourceDriverInfo(getClass().getName(), "STereoLithography Driver", "Orbit GeoSpatial Technologies", Versions.CURRENT_VERSION, new ResourceFormat[]{resourceFormat});
  }

  public final void openResource(ResourcePool _pool, String _path, Properties _properties) throws Exception {
    pool = _pool;
    path = _path;
    properties = _properties;
    // Reads the file's first 84 bytes immediately, so the header reflects the file as it is at
    // open time.
    header = new STLHeader(path);
  }

  public final void closeResource() throws Exception {
    // Each set is closed in its own try, so a failure on one still lets the other close; errors
    // are logged, not rethrown, and both fields end null.
    synchronized (lock) {
      if (contentSet != null) {
        try {
          contentSet.close();
        } catch (Exception _e) {
          Message.printError(getClass().getSimpleName(), _e, "Error while closing dataset");
        }
        contentSet = null;
      }
      if (structureSet != null) {
        try {
          structureSet.close();
        } catch (Exception _e) {
          Message.printError(getClass().getSimpleName(), _e, "Error while closing dataset");
        }
        structureSet = null;
      }
    }
  }

  public final void resetResource() throws Exception {
    // Resetting only drops the cached sets; the header parsed in openResource is kept.
    closeResource();
  }

  public final boolean hasDynamicReading() {
    return false;
  }

  public final boolean canReadResource() throws Exception {
    return true;
  }

  public final DataSet readResource(boolean _readObjects) throws Exception {
    synchronized (lock) {
      // A built content set takes priority, so asking for structure after content returns the full
      // content.
      if (contentSet != null) {
        return contentSet;
      } else if (!_readObjects) {
        if (structureSet == null) {
          Message.print(getClass().getSimpleName(), "Creating structure buffer of '" + this.path + "'");
          ModelDefinition modelDefinition = ModelReader.getModelDefinition();
          // One empty model from the same definition the content read uses, so structure and
          // content share one schema.
          Model[] models = new Model[]{Model.create(modelDefinition)};
          structureSet = new MemoryDataSet(new DataSetDescription(path), DataSetPermissions.NO_EDITING, models, null, path, null, null);
        }
        return structureSet;
      } else {
        Message.print(getClass().getSimpleName(), "Creating content buffer of '" + this.path + "'");
        Model[] models = new Model[0];
        // A missing file gives a content set with no models rather than an error.
        if (FileSystem.fileExists(path)) {
          models = new Model[]{ModelReader.readModel(this.header)};
        }
        DataSetDescription contentSetDescription = new DataSetDescription(path);
        contentSetDescription.setDataType("TIN3D");
        contentSet = new MemoryDataSet(contentSetDescription, DataSetPermissions.FULL_EDITING, models, null, this.path, null, null);
        return contentSet;
      }
    }
  }

  public final boolean canWriteResource() throws Exception {
    return false;
  }

  public final void writeResource(DataSet _content, boolean _overwrite, StatusList _statusList) throws Exception {
    throw new RuntimeException("STLDriver : Cannot write an STL file");
  }
}
