/*
 * Runs InsightService.convert on an xml file holding one labelled 3D box in a local ENU frame,
 * then opens the resulting .ovf through an Orbit client. It checks that the data type is the box
 * feature type and the CRS is "32631". It also checks that the box keeps its label as CLASS_LABEL,
 * keeps its height of 1.5, and lies at x values typical of projected coordinates. Start.init must
 * run before the client is created.
 */
package com.torvibex.detection.insight.service;

import com.torvibex.detection.DetectorManager;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A CC Insight xml file (version 1) with one 3D box in a local ENU system is converted to an .ovf
 * box dataset in UTM, the way InsightService's command line does it.
 */
class InsightServiceTest {

	@TempDir
	static File directory;

	@BeforeAll
	static void init() {
		// Runs once for the class. JUnit sets the static @TempDir before @BeforeAll, so its path
		// can serve as the system path here.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
	}

	@Test
	void convertsInsightXmlToOvf() throws Exception {
		File xmlFile = new File(directory, "insight.xml");
		// The box spans 10 to 14 in x, 20 to 22 in y and 0 to 1.5 in z, relative to the ENU origin
		// given in the SRS definition.
		Files.write(xmlFile.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<ContextInsights><Learning>"
			+ "<SRS><Definition>ENU:48.85,2.35</Definition></SRS>"
			+ "<Objects3D><Object3D id=\"7\"><Label>car</Label><Confidence>0.9</Confidence>"
			+ "<Box3D><xmin>10</xmin><ymin>20</ymin><zmin>0</zmin><xmax>14</xmax><ymax>22</ymax><zmax>1.5</zmax></Box3D>"
			+ "</Object3D></Objects3D></Learning></ContextInsights>").getBytes(StandardCharsets.UTF_8));

		String ovfPath = FileSystem.replaceExtension(xmlFile.getPath(), ".ovf");
		InsightService.convert(xmlFile.getPath(), ovfPath, true, null);

		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		I_DataSet dataSet = client.openDataSet(ovfPath);
		assertEquals(DetectorManager.FEATURETYPE_BOX, dataSet.getDataSetDescription().getDataType());
		assertEquals("32631", dataSet.getDataSetDescription().getCRS());
		// The converted boxes are read from model 1.
		Model model = dataSet.getModel(1L);
		assertEquals(1, model.getObjectCount());
		SpatialInformationObject box = model.getObject(0);
		assertEquals("car", box.getAttribute(model.getDefinition(), "Attributes", "CLASS_LABEL"));
		SpatialBounds bounds = box.getSpatialObject().getPath().addBounds(new SpatialBounds());
		// The height survives the conversion: zmax 1.5 minus zmin 0, with a tolerance of 0.01.
		assertEquals(1.5, bounds.getMaxZ() - bounds.getMinZ(), 0.01);
		// An x between 400000 and 500000 shows that the box was moved from local offsets into the
		// projected system. The local x values of 10 to 14 would fail this check.
		assertTrue(bounds.getMinX() > 400000 && bounds.getMaxX() < 500000);
		client.close();
	}
}
