/*
 * Runs the obliques extension end to end inside a hand-built desktop: a generated project on disk,
 * an Orbit client with a map view, and reflection proxies for the server service, workspace,
 * preference panel, login and application. The proxies keep their state in local lists and
 * one-element arrays that the assertions read back, such as the declarations the server received
 * and the wizard last set on the workspace. The single test is one ordered scenario. Each block
 * relies on what the blocks before it opened, declared or closed, so the blocks cannot be
 * reordered or split into separate tests.
 */
package com.torvibex.app.ext.oblique;

import com.torvibex.app.ext.mapping.request.AddProjectRequest;
import com.torvibex.app.ext.mapping.request.ListProjectsReply;
import com.torvibex.app.ext.mapping.request.ListProjectsRequest;
import com.torvibex.app.ext.mapping.request.RemoveProjectRequest;
import com.torvibex.app.ext.oblique.client.manager.ObliqueViewer;
import com.torvibex.app.ext.oblique.client.manager.SettingsManager;
import com.torvibex.app.ext.oblique.project.Project;
import com.torvibex.app.ext.oblique.project.local.wizard.ProcessImageryStep;
import com.torvibex.app.ext.oblique.project.local.wizard.SetupWizard;
import com.torvibex.app.ext.oblique.project.wizard.OpenProjectWizard;
import com.torvibex.app.ext.oblique.project.wizard.RemoveProjectWizard;
import com.torvibex.app.ext.publisher.config.ProjectConfiguration;
import com.torvibex.app.ext.publisher.config.PublisherPluginConfiguration;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.app.ext.publisher.request.GetConfigurationReply;
import com.torvibex.app.ext.publisher.request.GetConfigurationRequest;
import com.torvibex.app.ext.publisher.request.SetConfigurationRequest;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.DefaultSideBarArea;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.PreferencePanel;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.photo.project.PhotoAttributes;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.login.ServerLogin;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.tree.WizardDeclaration;
import com.torvibex.tool.wizard2.tree.WizardGroup;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The obliques extension registered from the module's extensions.ini and opened in an application
 * (the desktop program's part is handed in by proxies, the mapping server by a stand-in): its
 * side bar, preferences and wizards, and an oblique project dropped on the data-set list, shown
 * per view direction and processed (run under a display: xvfb-run).
 */
class ObliqueExtensionTest {

	/**
	 * Static so the static makeProject helper can write into it; it is also the system path passed
	 * to Start.init and the parent of the extension home.
	 */
	@TempDir
	static File directory;

	/** An oblique project: four photos (three looking north, east and south near the map center,
	 * one looking north far away), their original images and an envelope. */
	private static File makeProject() throws Exception {
		File project = new File(directory, "city");
		new File(project, "planar").mkdirs();
		new File(project, "original").mkdirs();
		new File(project, "envelope").mkdirs();
		Model model = Model.create(PhotoProject.createModelDefinition());
		// Each row is an easting and a pan angle: the first three photos sit at 500000, 500010 and
		// 500020 inside the map box, facing 0, 90 and 180 degrees, while the fourth sits at
		// 501000, outside it.
		double[][] photos = { { 500000, 0 }, { 500010, 90 }, { 500020, 180 }, { 501000, 0 } };
		for (int i = 0; i < photos.length; i++) {
			Object[] values = new Object[PhotoAttributes.ALL_ATTRIBUTES.length];
			// Photo id and file name are both p0 to p3, so each original image written below as
			// original/pN.png matches its photo's file name.
			values[PhotoAttributes.indexOf(PhotoAttributes.ALL_ATTRIBUTES, PhotoAttributes.PHOTO_ID)] = "p" + i;
			values[PhotoAttributes.indexOf(PhotoAttributes.ALL_ATTRIBUTES, PhotoAttributes.FILE_NAME)] = "p" + i;
			values[PhotoAttributes.indexOf(PhotoAttributes.ALL_ATTRIBUTES, PhotoAttributes.ORIENTATION_PAN)] = photos[i][1];
			// Object ids start at 1; all photos share the northing 5600000 and height 800, so only
			// the easting separates them.
			model.addObject(SpatialInformationObject.create(i + 1, new SpatialPoint(CoordinateModel.CM_3D,
				new Coordinate[] { CoordinateModel.CM_3D.createXYZ(photos[i][0], 5600000, 800) }),
				new AttributeSet(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, 0, values)), true);
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(project, "original/p" + i + ".png"));
		}
		DataSetDescription description = new DataSetDescription("locations");
		description.setCRS("32631");
		new MemoryDataSet(description, DataSetPermissions.FULL_EDITING, new Model[] { model }, null).saveFile(new File(project, "planar/locations.ovf").getPath(), true, false);
		// The same photo model is saved twice, once as the planar locations and once as the
		// envelope data set.
		new MemoryDataSet(description, DataSetPermissions.FULL_EDITING, new Model[] { model }, null).saveFile(new File(project, "envelope/envelope.ovf").getPath(), true, false);
		Properties properties = new Properties();
		properties.setProperty(Project.PROPERTY_PROJECT_SUBTYPE, "IGI");
		// This is the file the test later drops on the data-set list and compares with the opened
		// project's file name.
		File projectFile = new File(project, "orbit_oblique.oop");
		try (FileOutputStream out = new FileOutputStream(projectFile)) {
			properties.store(out, null);
		}
		return projectFile;
	}

	/**
	 * Builds a dynamic proxy for one interface; every call goes to the handler, and a null answer
	 * for a method with a primitive return type makes the proxy throw a NullPointerException.
	 */
	private static Object proxy(Class<?> type, java.lang.reflect.InvocationHandler handler) {
		return Proxy.newProxyInstance(ObliqueExtensionTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	@Test
	void opensItsPanelsWizardsAndProjects() throws Exception {
		// Start must be initialized before the extension manager; the assertion then confirms that
		// the oblique extension's class name is among the registered extensions.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(ObliqueExtension.class.getName()));
		File projectFile = makeProject();

		// The desktop: a map of 32631 around the first three photos
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		DataSetList dataSetList = new DataSetList(client, true);
		ViewDefinition view = new ViewDefinition(200, 100, 0, 3779.5275590551178);
		view.setCRS("32631");
		// The box spans eastings 499990 to 500030 and northings 5599990 to 5600010, so its center
		// 500010, 5600000 lies among the first three photos and 990 away from the fourth.
		view.setBoxSystemArea(499990, 5599990, 500030, 5600010, 0.0);
		UIFDesktop desktop = new UIFDesktop();
		desktop.setDataSetList(dataSetList);
		desktop.setPreferenceManager(new PreferenceManager());
		desktop.setViewportComponent2D(new ViewportComponent(client.openViewport("map", view), true, true));

		// The mapping server of the extension: its project declarations and publisher configuration
		List<ProjectDeclaration> declared = new ArrayList<ProjectDeclaration>();
		// The configuration is shared with the server handler; its one project starts with another
		// user, which the drop later replaces with the login user name.
		PublisherPluginConfiguration configuration = new PublisherPluginConfiguration(new ProjectConfiguration[] {
			new ProjectConfiguration("city", new ArrayList<String>(Arrays.asList("bert"))) });
		I_Service server = (I_Service) proxy(I_Service.class, (p, method, args) -> {
			// Only requests passed to process are looked at; the list reply reflects the
			// declarations added and removed so far, and every other call yields null.
			Object request = method.getName().equals("process") ? args[0] : null;
			if (request instanceof ListProjectsRequest) return new ListProjectsReply(declared.toArray(new ProjectDeclaration[0]));
			if (request instanceof AddProjectRequest) declared.add(((AddProjectRequest) request).getProjectDeclaration());
			if (request instanceof RemoveProjectRequest) declared.removeIf(d -> Arrays.asList(((RemoveProjectRequest) request).getProjectNames()).contains(d.getName()));
			if (request instanceof GetConfigurationRequest) return new GetConfigurationReply(configuration);
			return null;
		});

		// The workspace and application of the desktop program
		List<PluginPanel> preferences = new ArrayList<PluginPanel>();
		// Each panel added to the preference panel is recorded so the test can read the
		// extension's preference label.
		PreferencePanel preferencePanel = (PreferencePanel) proxy(PreferencePanel.class,
			(p, method, args) -> method.getName().equals("addPanel") ? preferences.add((PluginPanel) args[0]) : null);
		WizardGroup main = new WizardGroup("", null, "Main");
		WizardGroup admin = new WizardGroup("", null, "Administration");
		// One-element arrays let the lambdas record and return values that change after the
		// proxies are built: the wizard last set on the workspace, and the side bar that itself
		// needs the workspace.
		I_Wizard[] wizard = new I_Wizard[1];
		DefaultSideBarArea[] sideBar = new DefaultSideBarArea[1];
		Workspace workspace = (Workspace) proxy(Workspace.class, (p, method, args) -> {
			switch (method.getName()) {
				case "getSidebarArea": return sideBar[0];
				case "getPreferencePanel": return preferencePanel;
				case "getDefaultWizardGroup": case "getPrintWizardGroup": return main;
				case "getAdministrationWizardGroup": return admin;
				case "setWizard": wizard[0] = (I_Wizard) args[0]; return null;
				case "getWizard": return wizard[0];
				// Unhandled boolean methods answer false, since a null for a primitive return type
				// would throw from the proxy.
				default: return method.getReturnType() == boolean.class ? false : null;
			}
		});
		// Filled only now because DefaultSideBarArea is built from the very workspace that returns
		// it.
		sideBar[0] = new DefaultSideBarArea(workspace);
		ServerLogin login = (ServerLogin) proxy(ServerLogin.class, (p, method, args) -> method.getName().equals("getLoginId") ? "anna@server" : null);
		Application application = (Application) proxy(Application.class, (p, method, args) -> {
			switch (method.getName()) {
				case "getWorkspace": return workspace;
				case "getDesktop": return desktop;
				case "getOrbitClient": return client;
				case "getServerLogin": return login;
				case "getUserLoginName": return "anna";
				default: return null;
			}
		});

		// Built reflectively from the class name with its no-argument constructor, then created
		// and opened through the AppExtension calls with the application, the server and a home
		// directory under the temporary directory.
		AppExtension extension = (AppExtension) Class.forName(ObliqueExtension.class.getName()).getDeclaredConstructor().newInstance();
		File home = new File(directory, "ext_oblique");
		extension.createExtension(application, server, "obliques", home.getPath(), 30, null, new Properties());
		extension.openExtension();
		ObliqueExtension oblique = (ObliqueExtension) extension;

		// Side bar, preferences and wizards; without a license no import, edit or processing
		oblique.openObliqueSideBar();
		// The control center's component must be the side bar's visible panel, which shows that
		// the side bar was opened on it.
		assertEquals(oblique.getControlCenter().getComponent(), sideBar[0].getVisiblePanel().getComponent());
		assertEquals("Oblique Mapping", preferences.get(0).getLabel());
		assertEquals(Arrays.asList("OpenProject", "CloseProject"), names((WizardGroup) main.getChildAt(0)));
		WizardGroup adminGroup = (WizardGroup) admin.getChildAt(0);
		assertEquals(Arrays.asList("OpenProject", "AddProject", "CloseProject", "RemoveProject"), names(adminGroup));
		// Index 2 of the administration group is CloseProject, disabled here and enabled once the
		// dropped project is open.
		assertFalse(((WizardDeclaration) adminGroup.getChildAt(2)).isEnabled());

		// A project file dropped on the data-set list is declared, given to its user and opened
		for (DataSetList.DropFileExtensionListener listener : dataSetList.getDropFileExtensionListener()) {
			// Every drop listener of the list is called with the project file path; afterwards the
			// server holds one declaration named city, after the project folder.
			listener.dropFile(projectFile.getPath());
		}
		assertEquals("city", declared.get(0).getName());
		assertEquals(Arrays.asList("anna"), configuration.getProjects()[0].getUsers());
		Project project = oblique.getProject();
		assertEquals(projectFile.getPath(), project.getProjectFileName());
		assertTrue(((WizardDeclaration) adminGroup.getChildAt(2)).isEnabled());
		// The extension must report the client's first data set as one it opened.
		assertTrue(oblique.hasOpenedDataSet(client.listDataSets()[0].getDataSetName()));

		// One viewer per view direction, on the photo nearest to the map center
		ObliqueViewer[] viewers = oblique.getObliqueViewInterface().getObliqueViewers();
		assertEquals(Arrays.asList("N", "E", "S"), Arrays.asList(viewers[0].getViewDirection(), viewers[1].getViewDirection(), viewers[2].getViewDirection()));
		// p0 is chosen for north because it sits 10 from the map center, while p3, also facing
		// north, sits 990 away.
		assertEquals("p0", PhotoProject.getPhotoId(viewers[0].getPhoto()));

		// The footprint colour of the current oblique is kept in the user's settings
		oblique.setColorFootprintsWhenCurrentViewingObliques(Color.MAGENTA);
		// The colour is read back from the settings file on disk, so setting it must also have
		// saved it; the first settings item holds a colour per direction, here N.
		assertEquals(Color.MAGENTA, new SettingsManager(new File(Settings.replaceMetaMappings("<USERDATAPATH>/ext_oblique/settings.xml"))).getSettingsItems()[0].getFootprintColor("N"));

		// Processing the imagery writes the images the viewers show
		assertEquals(4, ProcessImageryStep.processImagery(project));
		assertEquals(project.getImageFile(viewers[0].getPhoto()), new File(projectFile.getParentFile(), "processed/p0.jpg"));

		// The close wizard closes the project; the open wizard opens it again
		oblique.activateWizard("CloseProject");
		// Closing also removes every data set from the client.
		assertNull(oblique.getProject());
		assertFalse(client.listDataSets().length > 0);
		oblique.activateWizard("OpenProject");
		// The open wizard is read back from the workspace, which recorded it through setWizard;
		// its choose step holds the declaration list in a scroll pane at child index 1.
		SetupWizard openWizard = (SetupWizard) wizard[0];
		JComponent step = OpenProjectWizard.getChooseProjectStep(openWizard).getComponent();
		((JList<?>) ((JScrollPane) step.getComponent(1)).getViewport().getView()).setSelectedIndex(0);
		find(step, "Open").doClick();
		assertNotNull(oblique.getProject());

		// The remove wizard closes the open project and removes its declaration
		oblique.activateWizard("RemoveProject");
		step = RemoveProjectWizard.getChooseProjectStep((SetupWizard) wizard[0]).getComponent();
		// Clicking Remove must both close the open project and empty the declarations held by the
		// server handler.
		find(step, "Remove").doClick();
		assertNull(oblique.getProject());
		assertTrue(declared.isEmpty());
	}

	/**
	 * Collects the internal names of a group's children in order; every child must be a
	 * WizardDeclaration, or the cast fails.
	 */
	private static List<String> names(WizardGroup group) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			names.add(((WizardDeclaration) group.getChildAt(i)).getInternalName());
		}
		return names;
	}

	/**
	 * Searches depth-first for the first button with exactly this text and returns null when the
	 * whole tree has none.
	 */
	private static JButton find(Container container, String text) {
		for (Component c : container.getComponents()) {
			if (c instanceof JButton && text.equals(((JButton) c).getText())) return (JButton) c;
			if (c instanceof Container && find((Container) c, text) != null) return find((Container) c, text);
		}
		return null;
	}
}
