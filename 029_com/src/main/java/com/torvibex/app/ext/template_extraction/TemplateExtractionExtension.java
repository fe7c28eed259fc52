/*
 * Adds a sidebar panel with a "New" button that builds a template extraction project around the
 * point cloud selected in the data set list. The user picks a template folder and a vector file of
 * points. Every shape file in the folder is opened, the points are read in their data set's CRS,
 * and a project file is placed beside the point cloud. The project's ControlPanel then takes the
 * centre of the sidebar panel, replacing the one made before. createExtension must run before
 * openExtension, which must run before newProject, since each uses fields the one before sets.
 */
package com.torvibex.app.ext.template_extraction;

import com.torvibex.app.ext.template_extraction.control.ControlPanel;
import com.torvibex.app.ext.template_extraction.datatype.TemplateExtractionDataType;
import com.torvibex.app.ext.template_extraction.model.TemplateDataSet;
import com.torvibex.app.ext.template_extraction.model.TemplateUtils;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.detection.DetectorManager;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.tool.Files;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.formats.ProjectFormats;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The template extraction side bar: "New" makes a project on the point cloud active in the data
 * set list (its file beside the point cloud), with a template folder and the points of a data set
 * where the template is looked for; the project's control panel then extracts it.
 */
public final class TemplateExtractionExtension extends AbstractExtension {

    /**
     * The text is looked up once, when the class loads, with "Template Extraction" as the default.
     */
    public static final String NAME = Settings.getLanguage("template_extraction.name", "Template Extraction");

    /**
     * Set by createExtension; openDataSet reaches the Orbit client through it.
     */
    private Application application;
    private String extensionName;
    private File extensionDirectory;
    /**
     * Set by openExtension; it holds the button at index 0 and, once a project is made, its
     * control panel at index 1.
     */
    private JPanel panel;
    /**
     * Stays null until openExtension runs, which closeExtension checks.
     */
    private PluginPanel pluginPanel;

    @Override
    public final void createExtension(Application application, I_Service service, String extensionName,
                                      String extensionDirectory, int userLevel, DataKey properties,
                                      Properties localizationProperties) throws Exception {
        this.application = application;
        this.extensionName = extensionName;
        // Kept as a File and handed to each project's data type.
        this.extensionDirectory = new File(extensionDirectory);
    }

    @Override
    public final void openExtension() throws Exception {
        JButton newButton = OrbitComponents.createButton(Settings.getLanguage("template_extraction.button.new", "New"));
        // The listener runs newProject, which reads the panel fields set on the next lines; clicks
        // can only come after openExtension has finished.
        newButton.addActionListener(e -> newProject());
        panel = OrbitComponents.createPanel(new BorderLayout());
        panel.add(newButton, BorderLayout.NORTH);
        pluginPanel = new PluginPanel(this, panel).setLabel(NAME);
        getWorkspace().getSidebarArea().addPanel(pluginPanel);
    }

    @Override
    public final void closeExtension() throws Exception {
        // Guards a close that comes without an earlier open.
        if (pluginPanel != null) {
            getWorkspace().getSidebarArea().removePanel(pluginPanel);
        }
    }

    /**
     * Makes a project of the active point cloud, a template folder and the points of a data set,
     * and shows its control panel.
     */
    private void newProject() {
        try {
            DataSetListItem item = getDesktop().getDataSetList().getSelected();
            // With nothing selected this is null, and the check below gets the null as it is.
            I_DataSet pointCloud = item == null ? null : item.getDataSet();
            if (!ResourceUtils.isPointCloudDataSet(pointCloud)) {
                MessageDialog.showWarningDialog(null, Settings.getLanguage("template_extraction.message.no_pointcloud",
                    "First activate a point cloud in the Dataset List!"), NAME);
                return;
            }
            String folder = FileSelection.selectReadDirectory(Settings.getLanguage("template_extraction.title.template", "Template folder"), panel, null);
            // A null folder means the dialog was cancelled, and nothing is made.
            if (folder == null) {
                return;
            }
            // The points dialog starts in the template folder.
            String pointsFile = FileSelection.selectReadVectorFile(Settings.getLanguage("template_extraction.title.points", "Points"), panel, folder);
            if (pointsFile == null) {
                return;
            }
            I_DataSet shape = null;
            // listFiles gives null when the path cannot be listed, which the loop condition allows
            // for.
            File[] files = new File(folder).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (TemplateUtils.isShapeFile(files[i])) {
                    // When the folder holds several shape files, the last one in listing order is
                    // kept; with none, shape stays null.
                    shape = openDataSet(files[i].getPath());
                }
            }
            // The project file is beside the point cloud, with its name
            File project = new File(Files.trimExtension(new File(pointCloud.getDataSetName()).getAbsolutePath()) + ProjectFormats.OTE);
            TemplateExtractionDataType dataType = new TemplateExtractionDataType(project, extensionDirectory, pointCloud,
                DetectorManager.FEATURETYPE_TEMPLATE_3D, readPoints(pointsFile));
            ControlPanel controlPanel = new ControlPanel(dataType, new TemplateDataSet(new File(folder), shape));
            // Index 1 holds the control panel of an earlier project, and it is replaced rather
            // than stacked.
            if (panel.getComponentCount() > 1) {
                panel.remove(1);
            }
            panel.add(controlPanel.getComponent(), BorderLayout.CENTER);
            // The panel may already be shown, so its layout and painting are refreshed after its
            // children change.
            panel.revalidate();
            panel.repaint();
        } catch (Exception e) {
            // Errors are printed and not rethrown, since this runs from a button's action
            // listener.
            Message.printError("TemplateExtractionExtension", e, "Error while making the project");
        }
    }

    /**
     * @return The data set of the file, opened in the data set list unless it is there already
     */
    private I_DataSet openDataSet(String path) throws Exception {
        // A data set already in the list is reused rather than opened a second time.
        I_DataSet dataSet = application.getOrbitClient().findDataSet(path);
        return dataSet != null ? dataSet : application.getOrbitClient().openDataSet(path);
    }

    /**
     * @return The points of the data set, in its CRS
     */
    private CRSCoordinate[] readPoints(String path) throws Exception {
        ArrayList<CRSCoordinate> points = new ArrayList<CRSCoordinate>();
        I_DataSet dataSet = openDataSet(path);
        String crs = dataSet.getDataSetDescription().getCRS();
        for (Model model : dataSet.getModels()) {
            for (int i = 0; i < model.getObjectCount(); i++) {
                if (model.getObject(i).getSpatialObject() instanceof SpatialPoint) {
                    points.add(new CRSCoordinate(crs, ((SpatialPoint) model.getObject(i).getSpatialObject()).getCoordinate(0)));
                }
            }
        }
        return points.toArray(new CRSCoordinate[0]);
    }

    @Override
    public final String getExtensionName() {
        return extensionName;
    }

    /**
     * Nothing is saved to or loaded from the workspace.
     */
    @Override
    public final void saveToWorkspace(String path, DataKey setting) {
    }

    @Override
    public final void loadFromWorkspace(String path, DataKey setting) {
    }

    @Override
    public final Object getComponent(String key) {
        // No named component is offered.
        return null;
    }

    @Override
    public final void activateWizard(String id) {
    }

    @Override
    public final Application getApplication() {
        return application;
    }
}
