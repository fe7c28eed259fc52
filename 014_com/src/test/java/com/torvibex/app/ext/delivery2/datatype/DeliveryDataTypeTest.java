/*
 * Builds a delivery in a JUnit temporary directory, writes its settings and process values, then
 * reads them back through the static readers that take only the xml file. This checks that a saved
 * task can be rebuilt from the file alone.
 */
package com.torvibex.app.ext.delivery2.datatype;

import com.torvibex.app.ext.delivery2.control.ControlCenter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A delivery created in the delivery directory keeps its settings in its xml-file, from which a
 * saved delivery task is processed (option, source, runs, new run directory and the consolidation
 * properties).
 */
class DeliveryDataTypeTest {

	@Test
	void deliveryFileHoldsTheTaskSettings(@TempDir File directory) throws Exception {
		DeliveryDataType dataType = new DeliveryDataType(null);
		// Fails the test at once if the project cannot be created in the empty directory.
		assertTrue(dataType.createNewProject(directory));
		// The later assertions rely on this call: "shp", "move", the optimize flag "true", the
		// quality 80, the run path and the polygon fence.
		dataType.setValuesInXMLFile("shp", true, "POLYGON ((0 0, 1 0, 1 1, 0 0))", "4326", new String[] { "/runs/a/a.omr" }, new String[0], null,
				"omi", "true", "move", "true", "copy", "false", "opc", "process",
				null, null, null, null, false, null, false, null, true,
				75, 80, "average", 24, "180", null, true, false, true, 0, 0.5, true);
		dataType.setProcessValues(directory.getPath(), "NewRun", "", "", "OrbitRun", "true", "false");

		File xmlFile = dataType.getXMLFile();
		// The first delivery in an empty directory is numbered 1.
		assertEquals("Delivery_1", dataType.getName());
		assertEquals("OrbitRun", DeliveryDataType.getOptionType(xmlFile));
		// No segment source was set, so the stored source type is "CatalogList".
		assertEquals("CatalogList", DeliveryDataType.getSourceType(xmlFile));
		assertArrayEquals(new String[] { "/runs/a/a.omr" }, DeliveryDataType.getRunFiles(xmlFile));
		Properties properties = ControlCenter.getProperties(xmlFile);
		assertEquals("shp", properties.getProperty("VECTOR_FORMAT"));
		assertEquals("move", properties.getProperty("IMAGE_ORIGINAL_TYPE"));
		assertEquals("true", properties.getProperty("IMAGE_OPTIMIZE"));
		assertEquals(new File(directory, "NewRun"), DeliveryDataType.getTargetDirectory(xmlFile));
		assertEquals("80", ControlCenter.getImageProperties(xmlFile).getProperty("quality"));
		// Only its presence is checked, not its geometry.
		assertNotNull(ControlCenter.getFenceArea(xmlFile));
	}
}
