/*
 * Runs a template extraction on a project whose template directory "door" is never created. The
 * test checks that the run reports zero detections and still records the template name in the
 * project file. It then writes a results file by hand into the data type's results directory and
 * reloads it, checking that the point comes back as a detection of "door". The points helper
 * writes a one-model point dataset with the CRS code "32631", and that same code is used
 * throughout the test.
 */
package com.torvibex.app.ext.template_extraction;

import com.torvibex.app.ext.template_extraction.control.ControlPanel;
import com.torvibex.app.ext.template_extraction.datatype.TemplateExtractionDataType;
import com.torvibex.app.ext.template_extraction.extract.ExtractTemplate;
import com.torvibex.app.ext.template_extraction.model.TemplateDataSet;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.orbitx.uif.util.BasicProgressMonitor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A template extraction run on a project: the project file is saved, the semi-automated detector
 * is asked for (none is registered here) and the template is kept; the points of a results file
 * written where the detector writes it are read back as detected points.
 */
class TemplateExtractionTest {

	@TempDir
	static File directory;

	/**
	 * Takes a flat x, y, z list, so its length must be a multiple of 3; otherwise xyz[i + 2] runs
	 * past the end. Object ids are i / 3 + 1, so six values give ids 1 and 2.
	 */
	private static void points(File file, double... xyz) throws Exception {
		Model model = Model.create(new ModelDefinition(1, "Points", CoordinateModel.CM_3D, SpatialPoint.TYPE, 0));
		for (int i = 0; i < xyz.length; i += 3) {
			model.addObject(SpatialInformationObject.create(i / 3 + 1, new SpatialPoint(CoordinateModel.CM_3D,
				new Coordinate[] { CoordinateModel.CM_3D.createXYZ(xyz[i], xyz[i + 1], xyz[i + 2]) }), null), true);
		}
		DataSetDescription description = new DataSetDescription(file.getName());
		description.setCRS("32631");
		new MemoryDataSet(description, DataSetPermissions.FULL_EDITING, new Model[] { model }, null).saveFile(file.getPath(), true, false);
	}

	@Test
	void extractsAtTheUserPoints() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		File cloud = new File(directory, "cloud.oxf");
		// Two cloud points, 1 m apart on each axis; the user point below coincides with the first.
		points(cloud, 500000, 5700000, 10, 500001, 5700001, 11);
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		I_DataSet pointCloud = client.openDataSet(cloud.getPath());
		File project = new File(directory, "door.ote");
		TemplateExtractionDataType dataType = new TemplateExtractionDataType(project, directory, pointCloud, "template3D",
			new CRSCoordinate[] { new CRSCoordinate("32631", CoordinateModel.CM_3D.createXYZ(500000, 5700000, 10)) });
		// Nothing is ever written under "door", so the extraction has no template shape to match.
		TemplateDataSet template = new TemplateDataSet(new File(directory, "door"), null);
		ControlPanel panel = new ControlPanel(dataType, template);

		JLabel task = OrbitComponents.createLabel("");
		ExtractTemplate extraction = new ExtractTemplate(panel);
		extraction.setParameters(dataType, template, new BasicProgressMonitor(new JProgressBar(), task));
		extraction.run();
		// The run still completes and reports its count through the progress label.
		assertEquals("0 detected point(s)", task.getText());
		// The project file is read back as a DataKeyStore, and its "Template" child holds the
		// template directory's name.
		assertEquals("door", DataKeyStore.readFile2(project.getPath()).getChildValue("Template", null));

		// The points of a results file are read back as detected points of the template
		dataType.getResultsDirectory().mkdirs();
		points(new File(dataType.getResultsDirectory(), TemplateExtractionDataType.getResultsFileName()), 500000.5, 5700000.5, 10.5);
		// The data type is refilled from the results file first, and only then is the panel
		// refreshed from it.
		dataType.fillDetectedPoints();
		panel.setDetectedPoints();
		assertEquals(1, dataType.getDetectedPoints().size());
		assertEquals("door", dataType.getDetectedPoints().get(0).getMatch());
		// The point was written and read in the same CRS, so it must return unchanged within 1e-6.
		assertEquals(500000.5, dataType.getDetectedPoints().get(0).getCoordinate("32631").getX(), 1e-6);
	}
}
