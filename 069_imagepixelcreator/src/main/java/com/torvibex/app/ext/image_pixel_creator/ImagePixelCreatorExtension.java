/*
 * Stores what the framework passes to createExtension, then builds the control panel in
 * openExtension and adds it to the workspace sidebar. createExtension must therefore run first:
 * before it, application is null and every getter that reaches the workspace, desktop or mapping
 * extension throws NullPointerException. The colour, transparency and pixel-value preferences look
 * up the MappingExtension through the application on every call and fall back to fixed defaults
 * when it is absent. The pixel rectangle methods have no fallback. Workspace saving and loading,
 * components, wizards and closing do nothing.
 */
package com.torvibex.app.ext.image_pixel_creator;

import com.torvibex.app.ext.image_pixel_creator.control.ControlPanel;
import com.torvibex.app.ext.mapping.MappingExtension;
import com.torvibex.app.ext.panorama.PanoramaExtensionUtils;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPanoramaExtension;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.setting.Settings;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.Properties;

/**
 * The image pixel creator extension: a side bar panel to annotate the images (2D objects and
 * segmentations) of the open mapping runs. The drawing preferences (colours, rectangles) are the
 * image pixel preferences of the mapping extension.
 */
public final class ImagePixelCreatorExtension extends AbstractExtension {

	/**
	 * Null until createExtension; getWorkspace, getDesktop and the mapping lookup all go through
	 * it.
	 */
	private Application application;
	private String extensionName;
	private String extensionDirectoryPath;
	/**
	 * May be null; it is printed only when present.
	 */
	private DataKey properties;
	private ControlPanel controlPanel;

	@Override
	public String getExtensionName() {
		return extensionName;
	}

	@Override
	public File getExtensionDirectory() {
		return new File(extensionDirectoryPath);
	}

	@Override
	public void saveToWorkspace(String path, DataKey key) {
	}

	@Override
	public void loadFromWorkspace(String path, DataKey key) {
	}

	@Override
	public Object getComponent(String name) {
		// No named components are offered; every name gives null.
		return null;
	}

	@Override
	public void activateWizard(String label) {
	}

	@Override
	public void createExtension(Application application, I_Service orbitService, String name, String directoryPath,
				       int version, DataKey props, Properties prop) throws Exception {
		this.application = application;
		this.extensionName = name;
		this.extensionDirectoryPath = directoryPath;
		this.properties = props;
		Message.print("ImagePixelCreatorExtension", "The properties of the 'image pixel creator' extension are : ");
		if (properties != null) {
			properties.print();
		}
	}

	@Override
	public void openExtension() throws Exception {
		// A new panel is built on each open and replaces the field; it is constructed with this
		// extension.
		controlPanel = new ControlPanel(this);
		// The sidebar label comes from the language settings, with "Image Annotation" as the
		// default.
		PluginPanel sidebarPanel = new PluginPanel(this, controlPanel.getComponent())
				.setLabel(Settings.getLanguage("image_pixel_creator.name", "Image Annotation"));
		getWorkspace().getSidebarArea().addPanel(sidebarPanel);
	}

	@Override
	public void closeExtension() throws Exception {
	}

	@Override
	public Application getApplication() {
		return application;
	}

	@Override
	public Workspace getWorkspace() {
		return getApplication().getWorkspace();
	}

	@Override
	public UIFDesktop getDesktop() {
		return getApplication().getDesktop();
	}

	@Override
	public DataKey getProperties() {
		return properties;
	}

	/**
	 * @return The panorama extensions of the application
	 */
	public IPanoramaExtension[] getPanoramaExtensions() {
		return PanoramaExtensionUtils.getPanoramaExtensions(application);
	}

	/**
	 * The mapping run to select when the panel has none: the run open in the default panorama
	 * viewer, or, with anyViewer, in the first panorama viewer that has one.
	 *
	 * @return The file name of that run, null without one
	 */
	public String changeSourceSelectionForMappingRunBasedExtensions(boolean anyViewer) {
		// The default viewer wins whenever it has a project, even when anyViewer is true.
		IPanoramaViewer viewer = PanoramaExtensionUtils.getDefaultPanoramaViewer(application);
		if (viewer != null && viewer.getProject() != null) {
			return viewer.getProject().getProjectFileName();
		}
		// With anyViewer false, extensions stays null, the loop never runs, and the method returns
		// null once the default viewer has no project.
		IPanoramaExtension[] extensions = anyViewer ? getPanoramaExtensions() : null;
		for (int i = 0; extensions != null && i < extensions.length; i++) {
			// Extensions without a viewer, or whose viewer has no project, are skipped; the first
			// project found is returned.
			Project project = extensions[i].getPanoramaViewer() == null ? null : extensions[i].getPanoramaViewer().getProject();
			if (project != null) {
				return project.getProjectFileName();
			}
		}
		return null;
	}

	/**
	 * Makes all outputs (map views and workspace tabs) visible again.
	 */
	public void reattachWindows() {
		MappingExtension me = getMappingExtension();
		// A missing mapping extension or reattach button only skips the click; the workspace tabs
		// below are reattached either way.
		javax.swing.JButton btnReattach = me != null ? me.getReattachButton() : null;
		if (btnReattach != null) {
			// doClick fires the button's action as if the user had clicked it.
			btnReattach.doClick();
		}
		getWorkspace().getTabArea().reattachAllTabs();
	}

	private MappingExtension getMappingExtension() {
		// Looked up on every call and not cached, so each preference reflects the mapping
		// extension present at that moment.
		return application.findExtension(MappingExtension.class);
	}

	/** The image pixel preferences of the mapping extension (defaults without it). */
	public Color getImagePixelColor() {
		MappingExtension me = getMappingExtension();
		// Defaults without the mapping extension: red for pixels, blue for segmentations, 0.5
		// transparency, and pixel values hidden.
		return me == null ? Color.red : me.getImagePixelColor();
	}

	public Color getSegmentationColor() {
		MappingExtension me = getMappingExtension();
		return me == null ? Color.blue : me.getSegmentationColor();
	}

	public double getSegmentationTransparency() {
		MappingExtension me = getMappingExtension();
		return me == null ? 0.5 : me.getSegmentationTransparency();
	}

	public boolean displayPixelValues() {
		MappingExtension me = getMappingExtension();
		return me != null && me.displayPixelValues();
	}

	public Rectangle2D.Double getPixelRectangle1(Point2D.Double pT, double pixelSize) {
		// Unlike the preference getters above, the four rectangle methods use the lookup result
		// directly, so they need the mapping extension installed.
		return getMappingExtension().getPixelRectangle1(pT, pixelSize);
	}

	public Rectangle2D.Double getPixelRectangle1Ctrl(Point2D.Double pT, double pixelSize) {
		return getMappingExtension().getPixelRectangle1Ctrl(pT, pixelSize);
	}

	public Rectangle2D.Double getPixelRectangle2(Point2D.Double pT, double pixelSize) {
		return getMappingExtension().getPixelRectangle2(pT, pixelSize);
	}

	public Rectangle2D.Double getPixelRectangle2Ctrl(Point2D.Double pT, double pixelSize) {
		return getMappingExtension().getPixelRectangle2Ctrl(pT, pixelSize);
	}
}
