/*
 * Reads KML and KMZ files into an in-memory data set and writes a data set out through Write.
 * openResource only stores the file name; the first readResource loads the file and caches the
 * data set until closeResource or resetResource drops it. Reading walks the feature tree
 * recursively: folders are descended, and each placemark's geometry, with multi-geometries
 * flattened, is split into points, line parts and area rings. Each non-empty kind becomes one
 * object, with the four placemark values, in the points, lines or areas model; models that get no
 * object are left out.
 */
package com.torvibex.orbitx.driver.kml;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelMerger;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.driver.FormatProperties;
import com.torvibex.orbit.system.dataset.driver.ResourceDriver;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;
import com.torvibex.orbit.system.dataset.driver.ResourceFormat;
import com.torvibex.orbit.system.dataset.driver.ResourcePool;
import com.torvibex.orbitx.kml.KMLFile;
import com.torvibex.orbitx.kml.KMLStorage;
import com.torvibex.orbitx.kml.feature.Feature;
import com.torvibex.orbitx.kml.feature.Folder;
import com.torvibex.orbitx.kml.feature.Placemark;
import com.torvibex.orbitx.kml.geometry.Geometry;
import com.torvibex.orbitx.kml.geometry.LineString;
import com.torvibex.orbitx.kml.geometry.LinearRing;
import com.torvibex.orbitx.kml.geometry.MultiGeometry;
import com.torvibex.orbitx.kml.geometry.Point;
import com.torvibex.orbitx.kml.geometry.Polygon;
import com.torvibex.tool.Versions;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.status.StatusList;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Resource driver of KML and KMZ files, whose coordinates are longitude, latitude and altitude
 * on WGS84 (CRS 4326). Reading gives a model of the points, one of the lines and one of the areas
 * of the placemarks, with the attributes kml_id, kml_name, kml_description and kml_snippet that
 * {@link Write} exports again; writing exports the models of a data set with its legend as
 * styles.
 */
public final class KMLDriver implements ResourceDriver {

	/** The attributes of a placemark, in the attribute set "Attributes". */
	private static final String[] ATTRIBUTES = { "kml_id", "kml_name", "kml_description", "kml_snippet" };

	private DataSet context;
	/**
	 * Set by openResource; the file read by readResource and also the file writeResource writes
	 * to.
	 */
	private String resourceName;
	/**
	 * Cached result of readResource; null means the next read loads the file.
	 */
	private DataSet dataSet;

	public DataSet getContext() {
		return context;
	}

	public void setContext(DataSet context) {
		this.context = context;
	}

	public ResourceDriverInfo getDriverInfo() throws Exception {
		return new ResourceDriverInfo(KMLDriver.class.getName(), "KML Driver", "Orbit GeoSpatial Technologies",
			Versions.CURRENT_VERSION, new ResourceFormat[] {
				new ResourceFormat("KML", "Keyhole Markup Language", "2.2", "*.kml", 1.0f, 1.0f, true, false,
					FormatProperties.createDefaultProperties()),
				new ResourceFormat("KMZ", "Keyhole Markup Language (zipped)", "2.2", "*.kmz", 1.0f, 1.0f, true, false,
					FormatProperties.createDefaultProperties()) });
	}

	/**
	 * Only records the file; it is read on the first readResource.
	 */
	public void openResource(ResourcePool resourcePool, String resourceName, Properties properties) throws Exception {
		// Only a plain file name can be read, never a resource from a pool.
		if (resourcePool != null)
			throw new RuntimeException("KMLDriver : Cannot open resource '" + resourceName + "' from a resource pool");
		this.resourceName = resourceName;
	}

	public void closeResource() throws Exception {
		dataSet = null;
	}

	public void resetResource() throws Exception {
		closeResource();
	}

	public boolean hasDynamicReading() {
		return false;
	}

	public boolean canReadResource() throws Exception {
		return true;
	}

	public DataSet readResource(boolean makeConnection) throws Exception {
		// Later calls return the same data set until closeResource sets it to null.
		if (dataSet == null) {
			dataSet = createDataSet(resourceName);
		}
		return dataSet;
	}

	public boolean canWriteResource() throws Exception {
		return true;
	}

	/**
	 * Exports the models of the data set, transformed from its CRS to 4326.
	 */
	public void writeResource(DataSet data, boolean abort, StatusList statusList) throws Exception {
		// On abort nothing is written and the cache is kept.
		if (abort) return;
		// Drops the cache, so a later read loads the written file instead of returning the old
		// data set.
		resetResource();
		Legend legend = data.getLegend();
		// A data set without a legend is written with an empty one; the data set's CRS goes along
		// for the transform to 4326.
		Write.writeModels(data, resourceName, (legend != null) ? legend : Legend.create(), ModelMerger.createModels(data),
			data.getDataSetDescription().getCRS());
	}

	/**
	 * Reads a KML or KMZ file into a data set in CRS 4326.
	 */
	public static DataSet createDataSet(String fileName) throws Exception {
		// A null result, or a file with no feature, gives a data set with no models.
		KMLFile kml = KMLStorage.load(fileName);
		// The index of each model in this array is the one addFeature uses: 0 points, 1 lines, 2
		// areas.
		ModelDefinition[] definitions = {
			createDefinition(1, "Points", SpatialPoint.TYPE, 0),
			createDefinition(2, "Lines", SpatialLine.TYPE, 1),
			createDefinition(3, "Areas", SpatialArea.TYPE, 2) };
		Model[] models = new Model[definitions.length];
		for (int i = 0; i < models.length; i++) {
			models[i] = Model.create(definitions[i]);
		}
		if (kml != null && kml.getFeature() != null) {
			addFeature(kml.getFeature(), models);
		}
		// A file with only points yields a data set with just the points model.
		ArrayList<Model> used = new ArrayList<Model>();
		for (Model model : models) {
			if (model.getObjectCount() > 0) {
				used.add(model);
			}
		}
		Message.print("KMLDriver", "Read " + used.size() + " models from '" + fileName + "'");
		DataSetDescription description = new DataSetDescription(fileName);
		// The file's longitude, latitude and altitude are copied unchanged, so the data set is
		// marked 4326.
		description.setCRS("4326");
		return new MemoryDataSet(description, DataSetPermissions.FULL_EDITING, used.toArray(new Model[0]), null,
			fileName, null, null);
	}

	/**
	 * Every model gets an attribute set named "Attributes" with the four ATTRIBUTES in their
	 * order, all of the same type, and CM_3D coordinates so altitudes are kept.
	 */
	private static ModelDefinition createDefinition(long id, String name, int geometryType, int position) {
		AttributeSetDefinition attributes = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
		for (String attribute : ATTRIBUTES) {
			attributes.add(new AttributeDefinition(attribute, null, 8, null));
		}
		ModelDefinition definition = new ModelDefinition(id, name, CoordinateModel.CM_3D, geometryType, position);
		definition.addAttributeSet(attributes);
		return definition;
	}

	/* Adds the placemarks of a feature and of the features it contains */
	private static void addFeature(Feature feature, Model[] models) throws Exception {
		if (feature instanceof Folder) {
			for (Feature child : ((Folder) feature).getFeatures()) {
				addFeature(child, models);
			}
		} else if (feature instanceof Placemark) {
			// Fresh collections per placemark, so a placemark gives at most one object in each
			// model: all its points in one SpatialPoint, all its line parts in one line and all
			// its rings in one area.
			List<Coordinate> points = new ArrayList<Coordinate>();
			SPath lines = new SPath(CoordinateModel.CM_3D);
			SPath areas = new SPath(CoordinateModel.CM_3D);
			addGeometry(((Placemark) feature).getGeometry(), points, lines, areas);
			// In ATTRIBUTES order, which addObject relies on when it sets them by index; missing
			// values are set as they are.
			String[] values = { feature.getId(), feature.getName(), feature.getDescription(), feature.getSnippet() };
			if (!points.isEmpty()) {
				addObject(models[0], new SpatialPoint(CoordinateModel.CM_3D, points.toArray(new Coordinate[0])), values);
			}
			if (lines.getPartCount() > 0) {
				addObject(models[1], new SpatialLine(lines), values);
			}
			if (areas.getPartCount() > 0) {
				addObject(models[2], new SpatialArea(areas), values);
			}
		}
	}

	/* The points, line parts and area rings of a geometry (the members of a multi-geometry together) */
	private static void addGeometry(Geometry geometry, List<Coordinate> points, SPath lines, SPath areas) {
		// A point without a coordinate adds nothing; geometry types not handled here are ignored.
		if (geometry instanceof Point && ((Point) geometry).getCoordinate() != null) {
			points.add(create3D(((Point) geometry).getCoordinate()));
		} else if (geometry instanceof LineString) {
			addPart(lines, ((LineString) geometry).getCoordinates(), false);
		} else if (geometry instanceof LinearRing) {
			// A standalone ring goes to the lines as a closed part, not to the areas.
			addPart(lines, ((LinearRing) geometry).getCoordinates(), true);
		} else if (geometry instanceof Polygon) {
			LinearRing outer = ((Polygon) geometry).getOuterBoundary();
			LinearRing inner = ((Polygon) geometry).getInnerBoundary();
			// The outer and the inner boundary become rings of the same area path, outer first.
			if (outer != null) {
				addPart(areas, outer.getCoordinates(), true);
			}
			if (inner != null) {
				addPart(areas, inner.getCoordinates(), true);
			}
		} else if (geometry instanceof MultiGeometry) {
			for (Geometry member : ((MultiGeometry) geometry).getGeometries()) {
				addGeometry(member, points, lines, areas);
			}
		}
	}

	/* Adds a part through the coordinates; a ring is closed (a repeated first coordinate is left out) */
	private static void addPart(SPath path, Coordinate[] coordinates, boolean ring) {
		// For a ring of 5 coordinates whose last equals the first, count becomes 4: a move, three
		// lines and a close.
		int count = coordinates.length;
		if (ring && count > 1 && coordinates[0].isEqual(coordinates[count - 1])) {
			count--;
		}
		// A part needs 2 points; a line with one coordinate, or a ring of two equal ones, is
		// skipped.
		if (count < 2) {
			return;
		}
		SPart part = new SPart(CoordinateModel.CM_3D);
		part.moveTo(create3D(coordinates[0]));
		for (int i = 1; i < count; i++) {
			part.lineTo(create3D(coordinates[i]));
		}
		if (ring) {
			part.close();
		}
		path.addPart(part);
	}

	private static Coordinate create3D(Coordinate coordinate) {
		// Copies x, y and z into a CM_3D coordinate, matching the CM_3D paths and models.
		return CoordinateModel.CM_3D.createXYZ(coordinate.getX(), coordinate.getY(), coordinate.getZ());
	}

	private static void addObject(Model model, SpatialObject spatialObject, String[] values) throws Exception {
		// Set 0 is the "Attributes" set built by createDefinition.
		AttributeSetDefinition definition = model.getDefinition().getAttributeSet(0);
		AttributeSet attributes = AttributeSet.createDefault(definition, 0L);
		for (int i = 0; i < values.length; i++) {
			attributes.setObject(definition, i, values[i]);
		}
		// Ids run 1, 2, 3 in the order objects are added to each model.
		model.addObject(new SpatialInformationObject(model.getObjectCount() + 1, spatialObject,
			new AttributeSet[] { attributes }), true);
	}
}
