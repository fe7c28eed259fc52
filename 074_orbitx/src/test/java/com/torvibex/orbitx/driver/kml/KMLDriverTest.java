/*
 * Exports a two-model data set with a legend through the driver found for each file path, then
 * loads the file back and checks the geometry and attributes. It does this once for a .kml path
 * and once for a .kmz path. For the KMZ, it also opens the archive and checks the styled KML
 * inside.
 */
package com.torvibex.orbitx.driver.kml;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.dataset.ResourceDataSet;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.PathRenderer;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.driver.ResourceDriver;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.tool.Classes;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.status.StatusList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.zip.ZipFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Models with a legend exported to KML and KMZ files by the driver registered from extensions.ini,
 * and loaded back.
 */
class KMLDriverTest {

	/**
	 * JUnit creates the temporary directory once, because the field is static, so init and the
	 * test see the same directory.
	 */
	@TempDir
	static File directory;

	@BeforeAll
	static void init() {
		// Runs once before any test, passing the temporary directory as the system path; the
		// driver lookup in the test runs after it.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
	}

	/* A point "well" at 5, 52 and a red square "field" (model 2) in CRS 4326 */
	private static DataSet createDataSet() throws Exception {
		Model[] models = new Model[2];
		for (int m = 0; m < 2; m++) {
			AttributeSetDefinition set = new AttributeSetDefinition(1, "Attributes");
			// Both models get one attribute, kml_name, which the test reads back after loading.
			set.add(new AttributeDefinition("kml_name", null, 8, null));
			ModelDefinition definition = (m == 0) ? new ModelDefinition(1, "Wells", CoordinateModel.CM_2D, SpatialPoint.TYPE, 0)
				: new ModelDefinition(2, "Fields", CoordinateModel.CM_2D, SpatialArea.TYPE, 2);
			definition.addAttributeSet(set);
			models[m] = Model.create(definition);
			AttributeSet attributes = new AttributeSet(1, 0, new Object[] { (m == 0) ? "well" : "field" });
			CoordinateModel cm = CoordinateModel.CM_2D;
			if (m == 0) {
				models[m].addObject(SpatialInformationObject.create(1, new SpatialPoint(cm,
					new com.torvibex.orbit.core.coordinate.Coordinate[] { cm.createXY(5, 52) }), attributes), true);
			} else {
				SPath path = new SPath(cm);
				path.moveTo(cm.createXY(4, 51));
				path.lineTo(cm.createXY(4.5, 51));
				path.lineTo(cm.createXY(4.5, 51.5));
				path.close();
				models[m].addObject(SpatialInformationObject.create(1, new SpatialArea(path), attributes), true);
			}
		}
		PathRenderer renderer = new PathRenderer();
		ModifierSet modifiers = new ModifierSet();
		// The fill visibility and red fill color applied through the PathRenderer lead to the
		// PolyStyle and the "ff0000ff" color that are checked in the KMZ.
		modifiers.add(Modifier.createIntModifier(renderer.getParameterManager(), "Fill.Visibility", 1));
		modifiers.add(Modifier.createColorModifier(renderer.getParameterManager(), "Fill.Color", Color.RED));
		Legend legend = Legend.create();
		legend.add(new LegendSetup(2, renderer, modifiers));
		DataSetDescription description = new DataSetDescription("source");
		// The description gives the data set CRS 4326.
		description.setCRS("4326");
		return new MemoryDataSet(description, null, models, legend);
	}

	@Test
	void exportsAndLoadsModels() throws Exception {
		for (String name : new String[] { "a.kml", "b.kmz" }) {
			String path = new File(directory, name).getPath();
			// The write driver is chosen for each path, so the .kml and .kmz cases can go to
			// different drivers.
			ResourceDriverInfo info = ResourceDriverManager.findWriteDriver(ResourceDriverManager.getResourceDriverInfo(), path);
			ResourceDriver driver = (ResourceDriver) Class.forName(Classes.checkClassName(info.getClassName()))
				.getDeclaredConstructor().newInstance();
			// The open, write and close calls are made in that order, and the file is only read
			// after it is closed.
			driver.openResource(null, path, new Properties());
			driver.writeResource(createDataSet(), false, new StatusList());
			driver.closeResource();

			// Reading back goes through a ResourceDataSet on the same path.
			DataSet dataSet = new ResourceDataSet(new DataSetDescription(path), null, null, path, null, null, null);
			assertEquals(2, dataSet.getModelDefinitions().length);
			SpatialInformationObject well = dataSet.getObjects(1, (ObjectIdRestriction) null, null, null)[0];
			// The well's y coordinate of 52 has to survive the round trip within 1e-9.
			assertEquals(52, ((SpatialPoint) well.getSpatialObject()).getCoordinate(0).getY(), 1e-9);
			AttributeSetDefinition set = dataSet.getModelDefinition(1).getAttributeSet(0);
			assertEquals("well", well.getAttributeSetAt(0).getString(well, set, "kml_name", null));
			// The field is looked up under model id 3 in the loaded data set.
			SpatialInformationObject field = dataSet.getObjects(3, (ObjectIdRestriction) null, null, null)[0];
			// The maximum x of the field's bounds, 4.5, is its largest x.
			assertEquals(4.5, field.getSpatialObject().getBounds().getMaxX(), 1e-9);
			dataSet.close();
		}
		try (ZipFile kmz = new ZipFile(new File(directory, "b.kmz"))) {
			// The KML is read from the archive entry "doc.kml", decoded as UTF-8.
			String kml = new String(kmz.getInputStream(kmz.getEntry("doc.kml")).readAllBytes(), StandardCharsets.UTF_8);
			// ColorStyle writes Color.RED as alpha, blue, green, red bytes, which gives
			// "ff0000ff".
			assertTrue(kml.contains("<PolyStyle>") && kml.contains("<color>ff0000ff</color>") && kml.contains("<styleUrl>#Style1</styleUrl>"));
		}
	}
}
