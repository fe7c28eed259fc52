/*
 * Serves a single CSV file as a read-only dataset. openResource only records the path and
 * properties; the first readResource builds a CSVDataSet from that path plus a sibling
 * ".import.ini" configuration and caches it under a private lock. closeResource and resetResource
 * close and drop the cached dataset, so the next read rebuilds it from the files. openResource
 * must come before any read, because the read uses the stored path.
 */
package com.torvibex.orbitx.driver.csv;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.system.dataset.driver.FormatProperties;
import com.torvibex.orbit.system.dataset.driver.ResourceDriver;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;
import com.torvibex.orbit.system.dataset.driver.ResourceFormat;
import com.torvibex.orbit.system.dataset.driver.ResourcePool;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Versions;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.StatusList;

import java.util.Properties;

/**
 * CSV table dataset format.
 */

public final class CSVDriver implements ResourceDriver {

	/**
	 * The context dataset.
	 */

	private DataSet context;

	/**
	 * The resource path.
	 */

	private String resourcePath;

	/**
	 * The resource properties. May be {@code null}.
	 */

	private Properties resourceProperties;

	/**
	 * The shared lock of this driver.
	 */

	private Object lock;

	/**
	 * The CSV dataset.
	 */

	private DataSet dataSet;

	/**
	 * Creates a new CSV resource driver.
	 */

	public CSVDriver() {

		// Initialize the fields

		this.lock = new Object();
	}

	// Implementation of the ResourceDriver interface

	@Override
	public final DataSet getContext() {
		return this.context;
	}

	@Override
	public final void setContext(final DataSet context) {
		this.context = context;
	}

	public final ResourceDriverInfo getDriverInfo() throws Exception {

		Properties properties;

		// These flags describe the format to callers: exactly one model, point geometry with
		// optional Z and M values, attribute types kept, and no object or table identifiers
		// preserved.
		properties = FormatProperties.createDefaultProperties();
		FormatProperties.setBoolean(properties,
			"ALLOWS_MULTIPLE_MODELS", false);
		FormatProperties.setBoolean(properties,
			"ALLOWS_NO_MODELS", false);
		FormatProperties.setBoolean(properties,
			"ALLOWS_EMPTY_MODELS", true);
		FormatProperties.setBoolean(properties,
			"PRESERVES_MODEL_IDENTIFIERS", false);
		FormatProperties.setBoolean(properties,
			"PRESERVES_MODEL_NAMES", true);
		FormatProperties.setBoolean(properties,
			"STORES_POINT_SPATIAL_OBJECTS", true);
		FormatProperties.setBoolean(properties,
			"STORES_PATH_SPATIAL_OBJECTS", false);
		FormatProperties.setBoolean(properties,
			"STORES_IMAGE_SPATIAL_OBJECTS", false);
		FormatProperties.setBoolean(properties,
			"STORES_STRUCTURE_SPATIAL_OBJECTS", false);
		FormatProperties.setBoolean(properties,
			"DISTINCT_LINE_OR_AREA_GEOMETRY", false);
		FormatProperties.setBoolean(properties,
			"STORES_Z_COORDINATE", true);
		FormatProperties.setBoolean(properties,
			"STORES_M_COORDINATE", true);
		FormatProperties.setBoolean(properties,
			"ALLOWS_MULTIPLE_ATTRIBUTE_TABLES", false);
		FormatProperties.setBoolean(properties,
			"PRESERVES_ATTRIBUTE_TABLE_IDENTIFIERS", false);
		FormatProperties.setBoolean(properties,
			"PRESERVES_ATTRIBUTE_TABLE_NAMES", false);
		FormatProperties.setBoolean(properties,
			"PRESERVES_ATTRIBUTE_TYPES", true);
		FormatProperties.setBoolean(properties,
			"PRESERVES_OBJECT_IDENTIFIERS", false);
		FormatProperties.setBoolean(properties,
			"ALLOWS_MULTIPLE_ATTRIBUTE_ROWS", false);
		FormatProperties.setBoolean(properties,
			"ALLOWS_NO_ATTRIBUTE_ROWS", false);
		FormatProperties.setBoolean(properties,
			"STORES_REFERENCES", false);
		FormatProperties.setBoolean(properties,
			"STORES_LAYOUT_OBJECTS", false);

		float readQuality;
		float writeQuality;

		// Read and write qualities come from settings, with defaults of 1.0 and 0.0 when a setting
		// is absent.
		readQuality = Numbers.getFloat(Settings.get("driver.csv.read.quality"),
			1.0f);
		writeQuality = Numbers.getFloat(Settings.get("driver.csv.write.quality"),
			0.0f);

		return new ResourceDriverInfo(CSVDriver.class.getName(),
			"Block based CSV File Driver",
			"Example Mapping Company",
			Versions.CURRENT_VERSION,
			new ResourceFormat[] {
				new ResourceFormat("CSV", "CSV File", "1.0",
					"*.csv", readQuality, writeQuality, true, false, properties)
			});

	}

	@Override
	public final void openResource(final ResourcePool resourcePool,
		final String resourcePath, final Properties resourceProperties)
			throws Exception {

		// Only plain file paths are accepted. Nothing is read here; the dataset is built lazily by
		// openDataSet.
		if (resourcePool != null) {
			throw new RuntimeException("CSVDriver : Cannot open resource '"
				+ resourcePath + "' from a resource pool");
		}

		this.resourcePath = resourcePath;
		this.resourceProperties = resourceProperties;
	}

	@Override
	public final void closeResource() throws Exception {
		// Taking the same lock as openDataSet keeps a close from interleaving with a dataset being
		// created.
		synchronized (this.lock) {

			if (this.dataSet != null) {
				try {
					this.dataSet.close();
				}
				catch (Exception e) {
					// A failing close is only logged, so the reference is still cleared below and
					// a later read builds a fresh dataset.
					Message.printError("CSVDriver", e,
						"Error while closing dataset");
				}
			}
			this.dataSet = null;
		}
	}

	@Override
	public final void resetResource() throws Exception {
		// A reset just drops the cached dataset; the next readResource re-reads the configuration
		// and model files.
		closeResource();
	}

	/**
	 * Gets the contents of this file as a dataset.
	 *
	 * @return The dataset.
	 * @throws Exception If the resource cannot be opened.
	 */

	private DataSet openDataSet() throws Exception {
		synchronized (this.lock) {

			// The dataset is created once and reused until closeResource clears it. For example,
			// two readResource calls return the same object, but a call after resetResource
			// returns a new one.
			if (this.dataSet == null) {
				DataKey configuration;
				// The configuration sits beside the data file, so "roads.csv" is read with
				// "roads.csv.import.ini".
				configuration = DataKeyStore.readFile2(this.resourcePath
					+ ".import.ini");
				this.dataSet = new CSVDataSet(this.resourcePath, configuration);
			}
		}

		return this.dataSet;
	}

	public final boolean hasDynamicReading() {
		return true;
	}

	@Override
	public final boolean canReadResource() throws Exception {
		return true;
	}

	@Override
	public final DataSet readResource(final boolean makeConnection)
		throws Exception {
		// The makeConnection flag does not change the result; every call returns the shared cached
		// dataset.
		return openDataSet();
	}

	@Override
	public final boolean canWriteResource() throws Exception {
		return false;
	}

	@Override
	public final void writeResource(final DataSet dataSetContent,
		final boolean connect, final StatusList statusList)
			throws Exception {
		// canWriteResource reports false, so callers that check it first never reach this
		// exception.
		throw new RuntimeException(
			"CSVDriver : This resource driver does not support writing");
	}

}
