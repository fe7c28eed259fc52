/*
 * Plugs OVT files into the resource driver API. openResource only records the file name and the
 * writing properties. readResource builds one data set lazily and caches it, and writeResource
 * replaces the file through DataSetWriter. The cached data set is shared under the lock;
 * closeResource and resetResource close and drop it, so the next read opens the file afresh.
 * Resource pools are not supported.
 */
package com.torvibex.orbitx.driver.ovt;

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
 * Resource driver for OVT files: read block by block through an OVTDataSet, written by
 * DataSetWriter.
 */
public final class OVTDriver implements ResourceDriver {

	/** Context data set of this driver */
	private DataSet context;
	/** The path of the file */
	private String resourceName;
	/** The writing parameters (BlockSize, SpatialSort, AttributeIndex, ObjectCount.id) */
	private Properties resourceProperties;
	/** The data set of the file, once read */
	private DataSet dataSet;
	/** Guards the data set */
	private Object lock = new Object();

	@Override
	public final DataSet getContext() {
		return context;
	}

	@Override
	public final void setContext(DataSet context) {
		this.context = context;
	}

	@Override
	public final ResourceDriverInfo getDriverInfo() throws Exception {
		// Declares what the format can hold, such as several models, z and m coordinates, and
		// preserved identifiers, names and attribute types.
		Properties formatProperties = FormatProperties.createDefaultProperties();
		FormatProperties.setBoolean(formatProperties, "ALLOWS_MULTIPLE_MODELS", true);
		FormatProperties.setBoolean(formatProperties, "ALLOWS_NO_MODELS", true);
		FormatProperties.setBoolean(formatProperties, "ALLOWS_EMPTY_MODELS", true);
		FormatProperties.setBoolean(formatProperties, "PRESERVES_MODEL_IDENTIFIERS", true);
		FormatProperties.setBoolean(formatProperties, "PRESERVES_MODEL_NAMES", true);
		FormatProperties.setBoolean(formatProperties, "STORES_POINT_SPATIAL_OBJECTS", true);
		FormatProperties.setBoolean(formatProperties, "STORES_PATH_SPATIAL_OBJECTS", true);
		FormatProperties.setBoolean(formatProperties, "DISTINCT_LINE_OR_AREA_GEOMETRY", true);
		FormatProperties.setBoolean(formatProperties, "STORES_Z_COORDINATE", true);
		FormatProperties.setBoolean(formatProperties, "STORES_M_COORDINATE", true);
		FormatProperties.setBoolean(formatProperties, "ALLOWS_MULTIPLE_ATTRIBUTE_TABLES", true);
		FormatProperties.setBoolean(formatProperties, "PRESERVES_ATTRIBUTE_TABLE_IDENTIFIERS", true);
		FormatProperties.setBoolean(formatProperties, "PRESERVES_ATTRIBUTE_TABLE_NAMES", true);
		FormatProperties.setBoolean(formatProperties, "PRESERVES_ATTRIBUTE_TYPES", true);
		FormatProperties.setBoolean(formatProperties, "PRESERVES_OBJECT_IDENTIFIERS", true);
		// Read and write qualities come from settings, with 1.0 as the fallback when a setting
		// gives no number.
		float readQuality = Numbers.getFloat(Settings.get("driver.ovt.read.quality"), 1.0f);
		float writeQuality = Numbers.getFloat(Settings.get("driver.ovt.write.quality"), 1.0f);
		ResourceFormat format = new ResourceFormat("OVT", "Orbit Vector Tiles", "3.0", "*.ovt",
				readQuality, writeQuality, true, false, formatProperties);
		return new ResourceDriverInfo(OVTDriver.class.getName(), "Orbit Vector Tiles Driver",
				"Orbit GeoSpatial Technologies", Versions.CURRENT_VERSION, new ResourceFormat[] { format });
	}

	@Override
	public final void openResource(ResourcePool pool, String name, Properties properties) throws Exception {
		// Only plain paths are handled; a non-null pool is rejected before anything is stored.
		if (pool != null) {
			throw new RuntimeException("OVTDriver : Cannot open resource '" + name + "' from a resource pool");
		}
		// Nothing is opened here; the file is first touched by readResource or writeResource.
		resourceName = name;
		resourceProperties = properties;
	}

	@Override
	public final void closeResource() throws Exception {
		synchronized (lock) {
			if (dataSet != null) {
				// A failing close is only logged, so the data set is still dropped and the
				// resource can be reopened.
				try {
					dataSet.close();
				} catch (Exception e) {
					Message.printError("OVTDriver", e, "Error while closing dataset");
				}
			}
			dataSet = null;
		}
	}

	@Override
	public final void resetResource() throws Exception {
		// Resetting just closes, so the next readResource rebuilds the data set from the file as
		// it is at that time.
		closeResource();
	}

	/** The file is read on demand, block by block. */
	@Override
	public final boolean hasDynamicReading() {
		return true;
	}

	@Override
	public final boolean canReadResource() throws Exception {
		return true;
	}

	/**
	 * Returns the data set of the file, opened on first use; a file that does not exist (yet) is
	 * an editable data set without models.
	 */
	@Override
	public final DataSet readResource(boolean getContent) throws Exception {
		synchronized (lock) {
			if (dataSet == null) {
				// The existence check runs once per cached data set, so a file created after an
				// empty MemoryDataSet was cached is not seen until the resource is closed or
				// reset. A nonexistent file becomes a fully editable data set with no models,
				// named by the path.
				dataSet = FileSystem.fileExists(resourceName) ? new OVTDataSet(resourceName) :
					new MemoryDataSet(new DataSetDescription(resourceName), DataSetPermissions.FULL_EDITING,
						new Model[0], null, resourceName, null, null);
			}
			return dataSet;
		}
	}

	@Override
	public final boolean canWriteResource() throws Exception {
		return true;
	}

	/** Writes the data set to the file; the block size comes from the "BlockSize" property. */
	@Override
	public final void writeResource(DataSet resource, boolean abort, StatusList status) throws Exception {
		// An aborted write leaves the existing file untouched.
		if (abort) return;
		// Release the file before it is replaced
		resetResource();
		// Writes with the properties given to openResource; since the cache is now empty, the next
		// readResource opens the new file.
		DataSetWriter.writeFile(resourceName, 0, resource, resourceProperties, null);
	}
}
