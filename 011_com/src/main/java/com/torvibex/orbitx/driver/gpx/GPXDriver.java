package com.torvibex.orbitx.driver.gpx;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelMerger;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.dataset.driver.FormatProperties;
import com.torvibex.orbit.system.dataset.driver.ResourceDriver;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;
import com.torvibex.orbit.system.dataset.driver.ResourceFormat;
import com.torvibex.orbit.system.dataset.driver.ResourcePool;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Versions;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.itemio.ItemInputStream;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.StatusList;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.util.Properties;

/**
 * Resource driver for GPX (GPS Exchange Format) files. A GPX file has a fixed content: waypoints,
 * routes and tracks in WGS 84 (EPSG:4326) longitude, latitude and elevation, each kept in its own
 * model. Like the OXF driver it reads the whole file into one in-memory dataset, kept until the
 * resource is closed or reset; a file that does not exist yet reads as the empty models.
 */
public final class GPXDriver implements ResourceDriver {

	/** Model identifiers of the waypoints, routes and tracks. */
	public static final long WAYPOINTS = 1L;
	public static final long ROUTES = 2L;
	public static final long TRACKS = 3L;

	/** The CRS of every GPX file. */
	public static final String CRS = "4326";

	/** The attributes of each model: name and description, with the time for waypoints. */
	private static ModelDefinition createDefinition(long id, String name, int spatialType, int geometryType, boolean time) {
		AttributeSetDefinition attributes = new AttributeSetDefinition(1, "Attributes");
		attributes.add(new AttributeDefinition("name", null, 8, null));
		attributes.add(new AttributeDefinition("desc", null, 8, null));
		if (time) {
			attributes.add(new AttributeDefinition("time", null, 8, null));
		}
		ModelDefinition definition = new ModelDefinition(id, name, CoordinateModel.CM_3D, spatialType, geometryType);
		definition.addAttributeSet(attributes);
		return definition;
	}

	/**
	 * The empty models of a GPX file: waypoints (points), routes and tracks (lines).
	 */
	public static Model[] getModels() {
		return new Model[] {
			Model.create(createDefinition(WAYPOINTS, "Waypoints", SpatialPoint.TYPE, 0, true)),
			Model.create(createDefinition(ROUTES, "Routes", SpatialLine.TYPE, 1, false)),
			Model.create(createDefinition(TRACKS, "Tracks", SpatialLine.TYPE, 1, false))
		};
	}

	/**
	 * The default legend of a GPX file: one default setup per model.
	 */
	public static Legend getLegend() {
		Legend legend = new Legend(Legend.DEFAULT_LEGEND_NAME, false, new LegendSetup[0]);
		for (Model model : getModels()) {
			legend.add(LegendSetup.createDefault(null, model.getDefinition()));
		}
		return legend;
	}

	private DataSet context; // The working context
	private DataSet buffer; // The shared buffer
	private final Object lock = new Object(); // The shared buffer lock
	private ResourcePool pool; // The parent pool, null when accessing local system file
	private String resourceName; // The resource name

	@Override
	public final DataSet getContext() {
		return context;
	}

	@Override
	public final void setContext(DataSet context) {
		this.context = context;
	}

	public final ResourceDriverInfo getDriverInfo() throws Exception {
		Properties fmtProp = FormatProperties.createDefaultProperties();
		FormatProperties.setBoolean(fmtProp, "ALLOWS_MULTIPLE_MODELS", true);
		FormatProperties.setBoolean(fmtProp, "ALLOWS_EMPTY_MODELS", true);
		FormatProperties.setBoolean(fmtProp, "STORES_POINT_SPATIAL_OBJECTS", true);
		FormatProperties.setBoolean(fmtProp, "STORES_PATH_SPATIAL_OBJECTS", true);
		FormatProperties.setBoolean(fmtProp, "STORES_IMAGE_SPATIAL_OBJECTS", false);
		FormatProperties.setBoolean(fmtProp, "STORES_Z_COORDINATE", true);
		FormatProperties.setBoolean(fmtProp, "STORES_M_COORDINATE", false);
		float readQ = Numbers.getFloat(Settings.get("driver.gpx.read.quality"), 1.0F);
		float writeQ = Numbers.getFloat(Settings.get("driver.gpx.write.quality"), 1.0F);
		ResourceFormat format = new ResourceFormat("GPX", "GPS Exchange Format", "1.1",
				"*.gpx", readQ, writeQ, true, false, fmtProp);
		return new ResourceDriverInfo(GPXDriver.class.getName(), "GPX Driver", "Orbit GeoSpatial Technologies",
				Versions.CURRENT_VERSION, new ResourceFormat[] {format});
	}

	@Override
	public final void openResource(ResourcePool pool, String resource, Properties properties) throws Exception {
		this.pool = pool;
		this.resourceName = resource;
	}

	@Override
	public final void closeResource() throws Exception {
		synchronized (lock) {
			if (buffer != null) {
				try { buffer.close(); }
				catch (Exception e) {
					Message.printError(GPXDriver.class.getSimpleName(), e, "Error while closing dataset");
				}
			}
			buffer = null;
		}
	}

	@Override
	public final void resetResource() throws Exception {
		closeResource();
	}

	public final boolean hasDynamicReading() {
		return false;
	}

	@Override
	public final boolean canReadResource() throws Exception {
		return true;
	}

	@Override
	public final DataSet readResource(boolean local) throws Exception {
		synchronized (lock) {
			if (buffer != null) {
				return buffer;
			}
			Message.print(GPXDriver.class.getSimpleName(), "Creating content buffer of '" + resourceName + "'");
			Model[] models = getModels();
			if (pool != null) {
				ItemInput input = pool.readResource(resourceName);
				models = GPXReader.read(XMLDocuments.readDocument(new ItemInputStream(input)).getDocumentElement());
				pool.closeRead(input);
			}
			else if (FileSystem.fileExists(resourceName)) {
				models = GPXReader.read(XMLDocuments.readDocument(resourceName).getDocumentElement());
			}
			DataSetDescription description = new DataSetDescription(resourceName);
			description.setCRS(CRS);
			buffer = new MemoryDataSet(description, DataSetPermissions.FULL_EDITING, models, null, resourceName, null, null);
			return buffer;
		}
	}

	@Override
	public final boolean canWriteResource() throws Exception {
		return true;
	}

	@Override
	public final void writeResource(DataSet data, boolean forced, StatusList status) throws Exception {
		// As the OXF driver, a forced write writes nothing.
		if (forced) {
			return;
		}
		// The models are built before the cached buffer is dropped, as data may be that buffer.
		Model[] models = ModelMerger.createModels(data);
		resetResource();
		BufferedWriter bOut = new BufferedWriter(new OutputStreamWriter(
				FileSystem.openOutputStream(resourceName), "utf-8"), 64*1024);
		GPXWriter.write(models, bOut);
		bOut.close();
	}
}
