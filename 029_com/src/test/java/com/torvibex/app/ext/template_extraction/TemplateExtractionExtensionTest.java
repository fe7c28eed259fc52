/*
 * Checks that the template extraction extension is registered, then runs one detection end to end
 * on a synthetic scene. The test starts the tool in automated mode with a temporary system path
 * and builds a point cloud of a vertical pole standing above a flat ground grid. It writes the
 * cloud as LAS, converts it to OPC, and saves a template dataset holding one vertical 2 m line
 * with a tolerance attribute. ExtractTemplate is then run at a user point next to the pole. The
 * assertions check the progress label text, the match name (the template directory name) and the
 * pole's foot coordinate.
 */
package com.torvibex.app.ext.template_extraction;

import com.torvibex.app.ext.template_extraction.control.ControlPanel;
import com.torvibex.app.ext.template_extraction.datatype.TemplateExtractionDataType;
import com.torvibex.app.ext.template_extraction.extract.ExtractTemplate;
import com.torvibex.app.ext.template_extraction.model.TemplateDataSet;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.detection.DetectorManager;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.format.las.file.LASWriter;
import com.torvibex.orbitx.pointcloud.format.opc.LAS2OPC;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.util.CloudPointListProvider;
import com.torvibex.orbitx.uif.util.BasicProgressMonitor;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.ui.OrbitComponents;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The extension registered from the module's extensions.ini; a template of a 2 m pole, looked for
 * at a user point by the semi-automated template detector of the feature detection, is found on
 * the pole of a point cloud and read back from the results file.
 */
class TemplateExtractionExtensionTest {

	/**
	 * JUnit creates this directory once for the class because the field is static; it is the
	 * system path and the home of every file the test writes.
	 */
	@TempDir
	static File directory;

	@Test
	void extractsThePoleAtTheUserPoint() throws Exception {
		// The order matters: the tool is initialised first, then the extension manager, and only
		// then is the extension class name looked up among the registered application extensions.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(TemplateExtractionExtension.class.getName()));

		// A pole 2 m high on open ground 1 m lower
		ArrayList<CloudPoint> points = new ArrayList<CloudPoint>();
		// Builds 101 points for k = 0..100 with z = 10 + 0.02k, so the pole runs from 10.00 to
		// 12.00 and is exactly as long as the 2 m template line. Using points.size() as the id
		// gives ids 0..100.
		for (int k = 0; k <= 100; k++) {
			points.add(CloudPoint.create(points.size(), 150005, 170005, 10 + 0.02 * k, 0xff0000, 100));
		}
		// Builds a 41 x 41 grid of 1681 ground points at 0.1 m spacing, from 150003 to 150007 and
		// from 170003 to 170007, at z 9. The pole stands at the grid centre (i = j = 20), and the
		// ground ids continue from 101.
		for (int i = 0; i <= 40; i++) {
			for (int j = 0; j <= 40; j++) {
				points.add(CloudPoint.create(points.size(), 150003 + 0.1 * i, 170003 + 0.1 * j, 9, 0x00ff00, 100));
			}
		}
		String las = new File(directory, "pole.las").getPath();
		String opc = new File(directory, "pole.opc").getPath();
		// The LAS file carries colour and intensity and is written with the CRS code "31370", the
		// same code used for the OPC resource, the template and the user point.
		LASWriter.writeFile(las, "31370", new CloudPointListProvider(new PointAttribute[] { StandardAttributes.COLOR, StandardAttributes.INTENSITY }, points), null, null);
		LAS2OPC.las2opc(las, opc, "31370", null, 4.0, false);
		DataSetCRS.setResourceCRS(opc, "31370");

		// The template: one vertical line of 2 m, matched within 0.1 m
		File template = new File(directory, "pole");
		// The directory's name "pole" is what the detection reports as its match, as checked at
		// the end.
		template.mkdirs();
		AttributeSetDefinition attributes = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, AttributeSetDefinition.DEFAULT_ATTRIBUTESET_NAME);
		// This attribute set has a single FLOAT8 "Tolerance"; the value 0.1 given to the object
		// below fills it by position.
		attributes.add(new AttributeDefinition("Tolerance", null, AttributeTypes.FLOAT8, null));
		Model model = Model.create(ModelDefinition.create(1, "Template", CoordinateModel.CM_3D, SpatialLine.TYPE, 1, attributes));
		SPath line = new SPath(CoordinateModel.CM_3D);
		// The template line sits about 95 m from the pole in X and Y but is still expected to be
		// found at the pole, so only its vertical 2 m shape counts here.
		line.moveTo(new Coord3dDouble(150100, 170100, 0));
		line.lineTo(new Coord3dDouble(150100, 170100, 2));
		model.addObject(SpatialInformationObject.create(1, new SpatialLine(line), AttributeSet.create(attributes, 1, new Object[] { 0.1 }, true)), true);
		DataSetDescription description = new DataSetDescription("template_shape.ovf");
		description.setCRS("31370");
		new MemoryDataSet(description, DataSetPermissions.FULL_EDITING, new Model[] { model }, null).saveFile(new File(template, "template_shape.ovf").getPath(), true, false);

		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		// The user point is 0.05 m off the pole in X and Y, at z 11, halfway up the pole's 10 to
		// 12 m span.
		TemplateExtractionDataType dataType = new TemplateExtractionDataType(new File(directory, "pole.ote"), directory, client.openDataSet(opc),
			DetectorManager.FEATURETYPE_TEMPLATE_3D, new CRSCoordinate[] { new CRSCoordinate("31370", new Coord3dDouble(150005.05, 170005.05, 11)) });
		TemplateDataSet templateDataSet = new TemplateDataSet(template, null);
		JLabel task = OrbitComponents.createLabel("");
		ExtractTemplate extraction = new ExtractTemplate(new ControlPanel(dataType, templateDataSet));
		// setParameters must come before run, and the JLabel given to the progress monitor is
		// where the run leaves the text asserted below.
		extraction.setParameters(dataType, templateDataSet, new BasicProgressMonitor(new JProgressBar(), task));
		extraction.run();

		assertEquals("1 detected point(s)", task.getText());
		assertEquals("pole", dataType.getDetectedPoints().get(0).getMatch());
		Coordinate foot = dataType.getDetectedPoints().get(0).getCoordinate("31370");
		// The expected foot is the pole's base at z 10, not the ground at 9. The 0.15 m tolerance
		// is looser than both the template tolerance and the 0.1 m grid spacing.
		assertEquals(150005, foot.getX(), 0.15);
		assertEquals(170005, foot.getY(), 0.15);
		assertEquals(10, foot.getZ(), 0.15);
	}
}
