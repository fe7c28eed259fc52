/*
 * Runs the blur and erase tool inside the application. createExtension builds the BlurringManager
 * and the ControlCenter, adds the ControlCenter's panel to the workspace side bar and listens to
 * the side bar. openExtension then subscribes to project and viewer events of the default panorama
 * viewer. Those events, and side bar changes, keep the manager's configuration, its viewers and
 * the panel's enabled state in step. Region counts per photo are stored in a properties file in
 * the project directory. Every write reads the whole file, changes the affected photo entries and
 * stores it again.
 */
package com.torvibex.app.ext.blurring;

import com.torvibex.app.ext.blurring.control.ControlCenter;
import com.torvibex.app.ext.blurring.manager.BlurringManager;
import com.torvibex.app.ext.blurring.objects.BlurViewer;
import com.torvibex.app.ext.panorama.PanoramaExtensionUtils;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.publics.IPhotoViewer;
import com.torvibex.app.ext.panorama.publics.IProjectListener;
import com.torvibex.app.ext.panorama.publics.IViewerListener;
import com.torvibex.app.ext.panorama.util.ImageDirManager;
import com.torvibex.app.ext.panorama.util.blurring.AnnotateImageObject;
import com.torvibex.app.ext.panorama.util.blurring.BlurManager;
import com.torvibex.app.ext.panorama.util.blurring.EraseManager;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.SideBarArea;
import com.torvibex.app.framework.workspace.SideBarAreaListener;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.progress.ProgressMonitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The blur and erase extension: a side bar panel (ControlCenter) to draw blur and erase regions in
 * the photo viewers of the panorama viewer and deliver the blurred imagery. The blur descriptions
 * of a project (per photo id, its number of blur and erase regions) are kept in
 * blur_descriptions.txt in the project directory.
 */
public final class BlurringExtension extends AbstractExtension implements IViewerListener, IProjectListener, SideBarAreaListener {

    /**
     * Each entry maps a photo id to "blur;erase", for example P7=3;0 for three blur regions and no
     * erase regions.
     */
    public static final String BLUR_DESCRIPTIONS_FILE = "blur_descriptions.txt";

    /**
     * Set once in createExtension; the panorama viewer lookup and the project both depend on it.
     */
    private Application application;
    private String extensionName;
    private BlurringManager blurringManager;
    private ControlCenter controlCenter;
    private SideBarArea sideBarArea;
    private PluginPanel pluginPanel;
    /**
     * Cached by getPanoramaViewer once a default viewer is found.
     */
    private IPanoramaViewer panoramaViewer;

    /**
     * This extension keeps nothing in the workspace; both saveToWorkspace and loadFromWorkspace do
     * nothing.
     */
    @Override
    public final void saveToWorkspace(String path, DataKey dataKey) {}

    @Override
    public final void loadFromWorkspace(String path, DataKey dataKey) {}

    @Override
    public final Object getComponent(String name) {
        return null;
    }

    @Override
    public final void activateWizard(String wizardName) {}

    /**
     * No actions are handled; every call returns null.
     */
    @Override
    public final Object doAction(String action, Object... parameters) throws Exception {
        return null;
    }

    /**
     * The application must be stored before the ControlCenter is built, because its constructor
     * calls enabledComponents, which asks the extension for the project through the application.
     * The manager is built before the ControlCenter so that its first region counts come from a
     * real manager. The ControlCenter must exist before its component is wrapped in the side bar
     * panel.
     */
    @Override
    public final void createExtension(Application application, I_Service service, String extensionName, String extensionDescription,
            int versionStamp, DataKey dataKey, Properties parameters) throws Exception {
        this.application = application;
        this.extensionName = extensionName;
        Message.print("BlurringExtension", "The properties of the 'blur and erase' extension are:");
        if (dataKey != null) dataKey.print();
        blurringManager = new BlurringManager(this);
        controlCenter = new ControlCenter(this);
        // The application's workspace must supply a side bar area; this extension both listens to
        // it and adds its panel to it.
        sideBarArea = application.getWorkspace().getSidebarArea();
        sideBarArea.addListener(this);
        pluginPanel = new PluginPanel(this, controlCenter.getComponent()).setLabel(ControlCenter.BLURRING_NAME);
        sideBarArea.addPanel(pluginPanel);
    }

    @Override
    public final void openExtension() throws Exception {
        // With no default panorama viewer yet, no listeners are added here; the panel is still
        // refreshed.
        IPanoramaViewer viewer = getPanoramaViewer();
        if (viewer != null) {
            viewer.addProjectListener(this);
            viewer.addViewerListener(this);
        }
        controlCenter.enabledComponents();
    }

    @Override
    public final void closeExtension() throws Exception {
        // Closing turns off drawing of blur regions in the viewers.
        blurringManager.deactivatedBlurFunction();
    }

    public final String getExtensionName() {
        return extensionName;
    }

    public final Application getApplication() {
        return application;
    }

    public final ControlCenter getControlCenter() {
        return controlCenter;
    }

    public final BlurringManager getBlurringManager() {
        return blurringManager;
    }

    /**
     * While no default viewer is found, every call repeats the lookup. Once one is found, it is
     * kept for the life of the extension.
     */
    public final IPanoramaViewer getPanoramaViewer() {
        if (panoramaViewer == null) {
            panoramaViewer = PanoramaExtensionUtils.getDefaultPanoramaViewer(application);
        }
        return panoramaViewer;
    }

    /** @return the project (run) open in the panorama viewer, or null */
    public final Project getProject() {
        IPanoramaViewer viewer = getPanoramaViewer();
        return viewer == null ? null : viewer.getProject();
    }

    public final String getMappingProjectName() {
        Project project = getProject();
        return project == null ? null : project.getName();
    }

    /** The panel of this extension is the one shown in the side bar. */
    public final boolean isVisiblePanel() {
        // Compares the shown panel to this extension's own panel by identity; without a side bar
        // area the answer is false.
        return sideBarArea != null && sideBarArea.getVisiblePanel() == pluginPanel;
    }

    /** Blur and erase can be used where the photos of the project have a blur.ini or erase.ini beside them. */
    public final void setConfiguration() {
        try {
            Project project = getProject();
            I_DataSet dataSet = project == null ? null : ImageDirManager.getPhotoDataSet(project);
            String fileName = dataSet == null ? null : dataSet.getDataSetName();
            blurringManager.setBlurConfiguration(fileName != null && BlurManager.getBlurTypes(fileName) != null);
            blurringManager.setEraseConfiguration(fileName != null && EraseManager.getEraseTypes(fileName) != null);
        } catch (Exception exception) {
            Message.printError("BlurringExtension", exception, "Error while reading the blur and erase configuration");
        }
    }

    // ----- Blur descriptions -----

    private File getBlurDescriptionsFile() {
        // A null result means there is no project, and the callers then skip reading or writing.
        Project project = getProject();
        return project == null ? null : new File(project.getProjectDirectory(), BLUR_DESCRIPTIONS_FILE);
    }

    /**
     * With no project or no file yet, this returns empty properties, so the first write starts a
     * new file.
     */
    private Properties readBlurDescriptions() throws Exception {
        Properties descriptions = new Properties();
        File file = getBlurDescriptionsFile();
        if (file != null && file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                descriptions.load(in);
            }
        }
        return descriptions;
    }

    /**
     * Without a project nothing is written. Otherwise the file is rewritten in full from the given
     * properties.
     */
    private void saveBlurDescriptions(Properties descriptions) throws Exception {
        File file = getBlurDescriptionsFile();
        if (file == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            descriptions.store(out, "Blur descriptions: photo id = blur regions;erase regions");
        }
    }

    /**
     * A null photo id is ignored. A count of zero for both types removes the entry, so the file
     * lists only photos that have regions; blur 3 and erase 0 is stored as "3;0".
     */
    private static void setDescription(Properties descriptions, String photoId, int blur, int erase) {
        if (photoId == null) {
            return;
        }
        if (blur == 0 && erase == 0) {
            descriptions.remove(photoId);
        } else {
            descriptions.setProperty(photoId, blur + ";" + erase);
        }
    }

    /** Writes the descriptions of the photos shown in the blur viewers. */
    public final void writeBlurDescriptions(ArrayList<BlurViewer> blurViewers) {
        try {
            Properties descriptions = readBlurDescriptions();
            for (BlurViewer blurViewer : blurViewers) {
                IPhotoViewer photoViewer = blurViewer.getPhotoViewer();
                if (photoViewer != null) {
                    setDescription(descriptions, photoViewer.getPhotoId(), blurViewer.sizeBlurRegions(BlurringManager.TYPE_BLUR),
                            blurViewer.sizeBlurRegions(BlurringManager.TYPE_ERASE));
                }
            }
            saveBlurDescriptions(descriptions);
        } catch (Exception exception) {
            Message.printError("BlurringExtension", exception, "Error while writing the blur descriptions");
        }
    }

    /** Writes the descriptions of the blur viewers that show one of the photos (the image viewer steps over them). */
    public final void writeBlurDescriptionsWithPhotoWrappers(ArrayList<ObjectWrapper> photos) {
        try {
            ArrayList<BlurViewer> shown = new ArrayList<>();
            IPanoramaViewer viewer = getPanoramaViewer();
            for (int i = 0; viewer != null && i < viewer.getPhotoViewerCount(); i++) {
                IPhotoViewer photoViewer = viewer.getPhotoViewer(i);
                BlurViewer blurViewer = blurringManager.hasBlurViewer(photoViewer.getSpatialViewer());
                if (blurViewer != null && photos.contains(photoViewer.getMapObject())) {
                    shown.add(blurViewer);
                }
            }
            writeBlurDescriptions(shown);
        } catch (Exception exception) {
            Message.printError("BlurringExtension", exception, "Error while writing the blur descriptions");
        }
    }

    /**
     * Removes the entries of the given photos, telling the monitor each index before it is
     * handled. Unlike the writers, failures go to the caller. A panorama viewer must be available
     * here.
     */
    public final void deleteObjectsInBlurDescriptionDataSet(ArrayList<ObjectWrapper> photos, ProgressMonitor monitor) throws Exception {
        Properties descriptions = readBlurDescriptions();
        for (int i = 0; i < photos.size(); i++) {
            if (monitor != null) monitor.position(i);
            descriptions.remove(getPanoramaViewer().getPhotoId(photos.get(i)));
        }
        saveBlurDescriptions(descriptions);
    }

    /** Writes the descriptions of imported annotations: their zones are the blur and erase regions of their photos. */
    public final void writeBlurDescriptionWithBlurAnnotationObjects(ArrayList<AnnotateImageObject> objects, ProgressMonitor monitor) throws Exception {
        Properties descriptions = readBlurDescriptions();
        for (int i = 0; i < objects.size(); i++) {
            if (monitor != null) monitor.position(i);
            AnnotateImageObject object = objects.get(i);
            setDescription(descriptions, getPanoramaViewer().getPhotoId(object.getPhotoWrapper()),
                    object.getBlurZones() == null ? 0 : object.getBlurZones().size(),
                    object.getEraseZones() == null ? 0 : object.getEraseZones().size());
        }
        saveBlurDescriptions(descriptions);
    }

    /**
     * Refreshing does the same as writing, because the counts of each photo are always replaced in
     * full.
     */
    public final void refreshBlurDescriptionWithBlurAnnotationObjects(ArrayList<AnnotateImageObject> objects, ProgressMonitor monitor) throws Exception {
        writeBlurDescriptionWithBlurAnnotationObjects(objects, monitor);
    }

    // ----- Listeners -----

    @Override
    public final void changedViewers(IPanoramaViewer viewer) {
        blurringManager.changedViewers(viewer, false);
    }

    @Override
    public final void changedViewerMode(IPanoramaViewer viewer, IPhotoViewer photoViewer) {
    }

    @Override
    public final void changedProject(IPanoramaViewer viewer) {
        // The configuration is read first, so the manager and the enabled state that follow see
        // the flags of the new project.
        setConfiguration();
        blurringManager.changedViewers(viewer, true);
        controlCenter.enabledComponents();
    }

    @Override
    public final void changedVisiblePanel(SideBarArea area, PluginPanel panel, boolean open) {
        // Blurring stops when another panel is shown in the side bar
        if (panel != pluginPanel) {
            blurringManager.deactivatedBlurFunction();
        }
    }
}
