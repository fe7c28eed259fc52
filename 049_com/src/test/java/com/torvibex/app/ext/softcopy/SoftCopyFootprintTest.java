/*
 * Runs the soft copy extension end to end. The tool start and the extension registry are set up in
 * a temporary system path, a one-photo run is written to disk and opened as a project, and the
 * extension is built on a proxy application whose only answer is a desktop holding a 2D map
 * viewport. Pressing Start on the control panel must then yield exactly one soft copy object,
 * whose centre and ground width are checked against the camera geometry.
 */
package com.torvibex.app.ext.softcopy;

import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.softcopy.control.ControlPanel;
import com.torvibex.app.ext.softcopy.model.SoftCopyObject;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.app.framework.Application;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.photo.photo.PlanarCamera;
import com.torvibex.orbitx.photo.project.PhotoAttributes;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.AbstractButton;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The softcopy extension registered from the module's extensions.ini and opened in an application
 * (the desktop program's part handed in by a proxy); its control panel, given an aerial run with a
 * planar photo looking straight down, makes the photo's ground footprint when Start is pressed.
 */
class SoftCopyFootprintTest {

	/**
	 * Static, so JUnit creates one directory for the class; Start.init points the system path at
	 * it and the run is written beneath it.
	 */
	@TempDir
	static File directory;

	@Test
	void makesTheGroundFootprintsOfARun() throws Exception {
		// Start.init must come before ExtensionManager.initialize, which registers the module's
		// extensions, so that the soft copy class name can then be checked in AppExtensionManager.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(SoftCopyExtension.class.getName()));

		// The run: one planar photo 100 m above (500, 600), 1000 x 1000 pixels of 10 µm, focal 50 mm
		File run = new File(directory, "run");
		File camera = new File(run, "planar1");
		camera.mkdirs();
		// The project file names configuration.ini, which openProject later reads from the run
		// folder; the photo's height of 100 above the reference.z of 0 is what the 20 m footprint
		// at the end follows from.
		Files.writeString(MoMaNames.getNewOmrFile(run).toPath(), "project.type=uas\nproject.file=configuration.ini\nreference.z=0\n");
		Model model = Model.create(PhotoProject.createModelDefinition());
		AttributeDefinition[] attributes = model.getDefinition().getAttributeSet(0).list();
		Object[] values = new Object[attributes.length];
		// The camera fills the attribute values first, and the photo id, file name and orientation
		// then overwrite their slots, found by name through PhotoAttributes.indexOf, so the order
		// of attributes in the definition does not matter.
		new PlanarCamera("cam", 1000, 1000, 0.5, 0.5, 0.05, 0.00001).setObjectAttributes(attributes, values);
		values[PhotoAttributes.indexOf(attributes, PhotoAttributes.PHOTO_ID)] = "P1";
		values[PhotoAttributes.indexOf(attributes, PhotoAttributes.FILE_NAME)] = "img_1";
		values[PhotoAttributes.indexOf(attributes, PhotoAttributes.ORIENTATION_PAN)] = 0.0;
		// Tilt -90 with pan and roll 0 points the camera straight down, so the footprint is
		// centred on the photo position (500, 600).
		values[PhotoAttributes.indexOf(attributes, PhotoAttributes.ORIENTATION_TILT)] = -90.0;
		values[PhotoAttributes.indexOf(attributes, PhotoAttributes.ORIENTATION_ROLL)] = 0.0;
		model.addObject(new SpatialInformationObject(1, SpatialPoint.create(CoordinateModel.CM_3D, CoordinateModel.CM_3D.createXYZ(500, 600, 100)),
			new AttributeSet[] { new AttributeSet(model.getDefinition().getAttributeSet(0).getId(), 0, values) }), true);
		DataSetDescription description = new DataSetDescription("locations");
		description.setCRS("32631");
		// The locations file goes into the camera folder under the name MoMaNames gives, carrying
		// the CRS that the assertions below ask for.
		new MemoryDataSet(description, DataSetPermissions.FULL_EDITING, new Model[] { model }, null)
			.saveFile(new File(camera, MoMaNames.LOCATIONS_OVF_FILENAME).getPath(), true, false);
		MoMaDataType dataType = MoMaDataType.openProject(new File(run, "configuration.ini").getPath(), null, null, "uas", null, null);

		// The extension and its control panel, the run set and Start pressed
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		UIFDesktop desktop = new UIFDesktop();
		// The desktop gets a 2D viewport component over a client map viewport; the desktop is the
		// only application part the proxy hands out.
		desktop.setViewportComponent2D(new ViewportComponent(client.openViewport("map", new ViewDefinition(200, 100, 0, 1000)), true, true));
		// Every Application method other than getDesktop answers null.
		Application application = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.class },
			(proxy, method, args) -> method.getName().equals("getDesktop") ? desktop : null);
		// The extension is created from its registered class name through the no-argument
		// constructor, then given the application, the name and empty properties before the panel
		// is built on it.
		AppExtension extension = (AppExtension) Class.forName(SoftCopyExtension.class.getName()).getDeclaredConstructor().newInstance();
		extension.createExtension(application, null, "softcopy", "", 0, null, new Properties());
		ControlPanel panel = new ControlPanel((SoftCopyExtension) extension);
		// setRun takes the PhotoProject held by the opened data type; the results are read from
		// the panel right after the click.
		panel.setRun(dataType.getProject());
		findButton(panel.getComponent(), "Start").doClick();

		// The footprint: 20 m x 20 m on the ground around the photo's nadir
		ArrayList<SoftCopyObject> objects = panel.getSoftCopyObjects();
		assertEquals(1, objects.size());
		assertEquals("P1", objects.get(0).getPhotoId());
		OPoint3D center = objects.get(0).getCenterPoint3D("32631");
		assertEquals(500.0, center.getX(), 0.01);
		assertEquals(600.0, center.getY(), 0.01);
		// Worked numbers: the sensor is 1000 × 0.00001 = 0.01 m wide and the scale is 100 / 0.05 =
		// 2000, so the ground width is 0.01 × 2000 = 20 m, checked to 1 cm.
		assertEquals(20.0, objects.get(0).getArea("32631").getBounds2D().getWidth(), 0.01);
		// Closes the data type opened above once the checks pass; a failed assertion skips this
		// call.
		dataType.closeGroup();
	}

	/**
	 * Searches the component tree for the first button whose text equals the given text, and
	 * returns null when none matches.
	 */
	private static AbstractButton findButton(Container container, String text) {
		for (Component component : container.getComponents()) {
			if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
				return (AbstractButton) component;
			}
			// Nested containers are searched before the remaining siblings, so the first match in
			// depth-first order wins.
			AbstractButton button = component instanceof Container ? findButton((Container) component, text) : null;
			if (button != null) {
				return button;
			}
		}
		return null;
	}
}
