package com.torvibex.orbitx.driver.dxfwriter;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelMerger;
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

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * This class implements the 'DXF R12' resource driver. It writes data. It does
 * not read data.
 * 
 */
public final class DXFDriver implements ResourceDriver
{

	private DataSet context;

	private String resourceName;

	private Properties properties;

	@Override
	public DataSet getContext()
	{
		return context;
	}

	@Override
	public void setContext(DataSet context)
	{
		this.context = context;
	}

	public ResourceDriverInfo getDriverInfo() throws Exception
	{
		// Create properties which are specific to this resource format

		Properties myProperties = FormatProperties.createDefaultProperties();

		// Set properties to indicate how we are different from default
		// properties

		FormatProperties.setBoolean(myProperties,
				"ALLOWS_MULTIPLE_MODELS", true);

		FormatProperties.setBoolean(myProperties,
				"ALLOWS_NO_MODELS", true);

		FormatProperties.setBoolean(myProperties,
				"ALLOWS_EMPTY_MODELS", true);

		// Models become DXF layers named from the model names, so names are kept but model
		// identifiers are not.
		FormatProperties.setBoolean(myProperties,
				"PRESERVES_MODEL_IDENTIFIERS", false);

		FormatProperties.setBoolean(myProperties,
				"PRESERVES_MODEL_NAMES", true);

		FormatProperties.setBoolean(myProperties,
				"STORES_POINT_SPATIAL_OBJECTS", true);

		FormatProperties.setBoolean(myProperties,
				"STORES_PATH_SPATIAL_OBJECTS", true);

		FormatProperties.setBoolean(myProperties,
				"STORES_IMAGE_SPATIAL_OBJECTS", false);

		FormatProperties.setBoolean(myProperties,
				"STORES_STRUCTURE_SPATIAL_OBJECTS", false);

		FormatProperties.setBoolean(myProperties,
				"DISTINCT_LINE_OR_AREA_GEOMETRY", false);

		FormatProperties.setBoolean(myProperties,
				"STORES_Z_COORDINATE", true);

		FormatProperties.setBoolean(myProperties,
				"STORES_M_COORDINATE", false);

		FormatProperties.setBoolean(myProperties,
				"ALLOWS_MULTIPLE_ATTRIBUTE_TABLES", false);

		FormatProperties.setBoolean(myProperties,
				"PRESERVES_ATTRIBUTE_TABLE_IDENTIFIERS",
				false);

		FormatProperties.setBoolean(myProperties,
				"PRESERVES_ATTRIBUTE_TABLE_NAMES", false);

		FormatProperties.setBoolean(myProperties,
				"PRESERVES_ATTRIBUTE_TYPES", false);

		FormatProperties.setBoolean(myProperties,
				"PRESERVES_OBJECT_IDENTIFIERS", false);

		// Only one attribute row per object is written, because DXFWriteSession reads just the
		// first matching attribute set.
		FormatProperties.setBoolean(myProperties,
				"ALLOWS_MULTIPLE_ATTRIBUTE_ROWS", false);

		FormatProperties.setBoolean(myProperties,
				"ALLOWS_NO_ATTRIBUTE_ROWS", true);

		FormatProperties.setBoolean(myProperties,
				"STORES_REFERENCES", false);

		FormatProperties.setBoolean(myProperties,
				"STORES_LAYOUT_OBJECTS", false);

		// Determine reading and writing qualities from the settings
		// driver.dxfwriter.read.quality
		// driver.dxfwriter.write.quality

		float readingQuality = Numbers.getFloat(Settings.get(
				"driver.dxfwriter.read.quality"),
				0.0f);

		// These defaults apply when the setting gives no value: a read quality of 0 matches a
		// driver that cannot read.
		float writingQuality = Numbers.getFloat(Settings.get(
				"driver.dxfwriter.write.quality"),
				0.95f);

		// Create supported formats list

		ResourceFormat[] supportedFormats = new ResourceFormat[] { new ResourceFormat(
				"DXF", "AutoCAD Release 12", "3.0", "*.dxf", readingQuality,
				writingQuality, true, false, myProperties) };

		// Create the driver information object which we will return

		ResourceDriverInfo driverInfo = new ResourceDriverInfo(
				DXFDriver.class.getName(), "AutoCAD Release 12 Write Driver",
				"Orbit GeoSpatial Technologies", Versions.CURRENT_VERSION,
				supportedFormats);

		// Return

		return driverInfo;
	}

	@Override
	public void openResource(ResourcePool resourcePool, String resourceName,
			Properties properties) throws Exception
	{
		// Only plain file resources are supported, so a pool-based open fails before any state is
		// stored.
		if (resourcePool != null) throw new RuntimeException(
				"DXFDriver : Cannot open resource '" + resourceName
						+ "' from a resource pool");
		this.resourceName = resourceName;
		this.properties = properties;
	}

	/**
	 * Nothing is held open between calls, because writeFile opens and closes its own stream within
	 * one call.
	 */
	@Override
	public void closeResource() throws Exception
	{
		/* Nothing to do here */
	}

	@Override
	public void resetResource() throws Exception
	{
		/* Nothing to do here */
	}

	public boolean hasDynamicReading()
	{
		return false;
	}

	@Override
	public boolean canReadResource() throws Exception
	{
		return false;
	}

	@Override
	public DataSet readResource(boolean readingFinished) throws Exception
	{
		throw new RuntimeException(
				"DXFDriver : This resource driver does not support reading");
	}

	@Override
	public boolean canWriteResource() throws Exception
	{
		return true;
	}

	@Override
	public void writeResource(DataSet dataSet, boolean writingFinished,
			StatusList status) throws Exception
	{

		// Handle call with writingFinished == true

		if (writingFinished)
		{

			/* Nothing to do here */

		} // if
		else
		{
			// The whole file is written on the call with writingFinished false, always in ASCII
			// form; the finishing call adds nothing.
			writeFile(resourceName, false, dataSet);
		} // else
	}

	/**
	 * Writes the given dataset to a DXF-File
	 * 
	 * @param dxfFilename
	 * @param binary
	 * @param dataSet
	 * @throws Exception
	 */
	public static void writeFile(String dxfFilename, boolean binary,
			DataSet dataSet) throws Exception
	{

		// Get file-handles

		String dxfFileWritten = dxfFilename;
		// The document is written to "<name>.part" first, and an existing target is deleted only
		// after the stream is closed. A failure while writing therefore leaves the target as it
		// was.
		String dxfFile = dxfFilename + ".part";

		// Analyze the dataset, finding all models

		final Model[] models = ModelMerger.createModels(dataSet);

		// Get legend

		final Legend legend = dataSet.getLegend();

		// Write out information

		Message.print("DXFDriver", "Writing DXF R12 '" + dxfFile
				+ "' (binary is " + binary + ")");

		// Open output stream

		final OutputStream outputStream = new BufferedOutputStream(
				FileSystem.openOutputStream(dxfFile), 16384);

		// Prepare output file handler

		final DXFOut dxfOut = binary ? (DXFOut) new DXFOutFileBinary(
				outputStream) : (DXFOut) new DXFOutFile(outputStream);

		// Write out document

		DXFWriter.writeDocument(dxfOut,
				new DXFWriteSession(models, legend));

		// Close output stream

		outputStream.close();

		// Rename the temporary file to the final external file

		if (FileSystem.exists(dxfFileWritten)) FileSystem
				.deleteFile(dxfFileWritten);
		// If renaming fails, the old target is already gone and the written data remains in the
		// .part file.
		final boolean renamed = FileSystem.renameFile(dxfFile,
				dxfFileWritten);
		if (!renamed)
		{
			throw new RuntimeException("DXFDriver : Failed to rename file '"
					+ dxfFile + "' to '" + dxfFileWritten + "'");
		} // if

		Message.print("DXFDriver", "Created file '" + dxfFileWritten + "'");
	}

}
