/*
 * Lets the user pick a theme and a mapping project, then asks the automated snapshot detector, on
 * a background thread, for snapshots of every object of that theme and stores each one as a photo
 * of its object. activatedStep refills the theme list whenever the step is shown. actionPerformed
 * handles both the browse button and the run button, and keeps the run button disabled until the
 * work ends. takeSnapshots builds one snapshot pointer per object that has an id and a geometry,
 * and passes the pointers with the project location to the detector. It then walks the snapshots
 * the detector left on each pointer, hands image and position to the client and deletes the
 * temporary files. The resulting count returns to the Swing thread for the status label.
 */
package com.torvibex.app.ext.inventory_suite.process_data;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.client.ProcessDataWizard;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.detector.model.SnapshotPointer;
import com.torvibex.detection.detector.model.SnapshotResponse;
import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The step of the process data wizard: for every object of a theme the automated snapshot
 * detector takes snapshots from the photos of a mapping project (with the snapshot settings of the
 * mapping preferences), and each snapshot is added to the photos of its object.
 */
public final class SnapshotsStep extends AbstractWizardStep implements I_WizardStep, ActionListener {

    private ProcessDataWizard wizard;
    private JComboBox themeCombo;
    private JTextField projectField;
    private JButton browseButton;
    private JButton button;
    private JLabel statusLabel;

    public SnapshotsStep(ProcessDataWizard wizard) {
        super(wizard, Settings.getLanguage("inventory_suite.process_data.snapshots.name", "Snapshots"),
                Settings.getLanguage("inventory_suite.process_data.snapshots.tooltip", "Take snapshots of the objects of a theme"));
        this.wizard = wizard;
        themeCombo = OrbitComponents.createComboBox();
        projectField = OrbitComponents.createTextField("");
        browseButton = OrbitComponents.createButton("...");
        // The browse and run buttons share this listener; actionPerformed tells them apart by
        // event source.
        browseButton.addActionListener(this);

        JPanel panel1 = OrbitComponents.createPanel(new TableLayout(3));
        panel1.add(OrbitComponents.createLabel(Settings.getLanguage("inventory_suite.process_data.snapshots.theme", "Theme") + " : "));
        panel1.add(themeCombo);
        panel1.add(OrbitComponents.createLabel(""));
        panel1.add(OrbitComponents.createLabel(Settings.getLanguage("inventory_suite.process_data.snapshots.project", "Mapping project") + " : "));
        panel1.add(projectField);
        panel1.add(browseButton);

        JPanel panel = WizardStyle.stepPanel();
        WizardStyle.component(panel, panel1, 8);
        button = OrbitComponents.createButton(Settings.getLanguage("inventory_suite.process_data.snapshots.button", "Take snapshots"));
        button.addActionListener(this);
        WizardStyle.button(panel, button, 8);
        statusLabel = OrbitComponents.createLabel("");
        WizardStyle.components(panel, new JComponent[]{statusLabel}, 8);

        JPanel basic = super.generateBasicComponent();
        WizardStyle.component(basic, panel, VerticalLayout.place(5, true, true));
        super.setComponent(basic);
    }

    /**
     * Fills the themes each time the step is shown.
     */
    public void activatedStep() {
        // Cleared first so showing the step again does not list the themes twice.
        themeCombo.removeAllItems();
        for (String theme : wizard.getClient().getThemes()) {
            themeCombo.addItem(theme);
        }
        // The button is re-enabled and the status cleared in case a previous run left them
        // changed.
        button.setEnabled(true);
        statusLabel.setText("");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == browseButton) {
            // The chooser opens at the path already typed in the field.
            JFileChooser chooser = new JFileChooser(projectField.getText());
            if (chooser.showOpenDialog(getComponent()) == JFileChooser.APPROVE_OPTION) {
                projectField.setText(chooser.getSelectedFile().getPath());
            }
            return;
        }
        // Nothing runs without a selected theme.
        if (e.getSource() != button || themeCombo.getSelectedItem() == null) {
            return;
        }
        // Theme and project are read on the Swing thread before the worker starts, so the worker
        // never reads the components.
        final String theme = (String) themeCombo.getSelectedItem();
        final String project = projectField.getText().trim();
        // Disabled so a second run cannot start while this one is busy; the worker re-enables it
        // when it finishes, whatever the result.
        button.setEnabled(false);
        statusLabel.setText(Settings.getLanguage("inventory_suite.process_data.snapshots.busy", "Taking snapshots..."));
        new Thread(new Runnable() {
            public void run() {
                final int count = takeSnapshots(theme, project);
                // The label and button are updated through invokeLater because Swing components
                // belong to the event dispatch thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        button.setEnabled(true);
                        // A negative count shows the failure text; otherwise, with the default
                        // texts, a count of 4 shows "4 snapshots added".
                        statusLabel.setText(count < 0
                                ? Settings.getLanguage("inventarisatie_suite.step.not.success.label", "Operation not successful")
                                : count + " " + Settings.getLanguage("inventory_suite.process_data.snapshots.done", "snapshots added"));
                    }
                });
            }
        }, "SnapshotsStep").start();
    }

    /**
     * @return the number of snapshots added, or -1 when the snapshots could not be taken
     */
    private int takeSnapshots(String theme, String projectPath) {
        InventorySuiteClient client = wizard.getClient();
        try {
            // Without an automated snapshot detector, the method returns -1 before anything is
            // changed.
            FeatureDetector detector = DetectorManager.findDetector(DetectorManager.FEATURETYPE_SNAPSHOT, "automated");
            if (detector == null) {
                Message.printError("SnapshotsStep", "No automated snapshot detector");
                return -1;
            }
            // The theme becomes the current one, so the snapshots go to its object directories.
            client.setObjectTheme(theme);
            String dataSetName = client.getDataSetNameByTheme(theme);
            I_DataSet dataSet = client.getOrbitClient().findDataSet(dataSetName);
            // Object positions are in the dataset's CRS, which is attached to each pointer's
            // coordinate.
            String crs = dataSet.getDataSetDescription().getCRS();
            Model model = dataSet.getModel(InventorySuiteClient.MODEL_ID);
            ModelDefinition modelDefinition = model.getDefinition();
            // The detector writes the images into this temporary directory; each file is deleted
            // once it is stored.
            File targetDirectory = Files.createTempDirectory("snapshots").toFile();

            ArrayList<SnapshotPointer> pointers = new ArrayList<SnapshotPointer>();
            for (SpatialInformationObject object : model.getObjects()) {
                Object id = InventorySuiteClient.getOG_OBJ_ID(modelDefinition, object);
                // Objects without an id or without geometry get no pointer and so no snapshots.
                if (id == null || object.getSpatialObject() == null) {
                    continue;
                }
                // The snapshot target is the 3D centre of the object's bounding box.
                CRSCoordinate position = new CRSCoordinate(crs, object.getSpatialObject().getBounds().getCenter3D());
                pointers.add(new SnapshotPointer(position, id.toString(), targetDirectory, true));
            }
            Message.print("SnapshotsStep", "Snapshots of " + pointers.size() + " objects of theme '" + theme + "' from '" + projectPath + "'");

            // The default request parameters for snapshots are read first; only the project
            // location and the pointers are set on top.
            Map<String, Object> parameters = PropertiesUtils.getRequestParameters(DetectorManager.FEATURETYPE_SNAPSHOT);
            parameters.put("detector.project_location", projectPath);
            parameters.put("detector.snapshot_pointers", pointers.toArray(new SnapshotPointer[0]));
            // The loop below reads getCreatedSnapshots after this call, so it relies on the
            // detector having filled the pointers by the time the call returns.
            detector.detectObjects(DetectorManager.FEATURETYPE_SNAPSHOT, "automated", null, parameters, null, null);

            int count = 0;
            for (SnapshotPointer pointer : pointers) {
                for (SnapshotResponse snapshot : pointer.getCreatedSnapshots()) {
                    File file = snapshot.getImageFile();
                    CRSCoordinate photoPosition = snapshot.getPhotoPosition();
                    // The photo position is converted to WGS from its own CRS, which need not be
                    // the dataset's.
                    client.setCycloUitsnede(theme, pointer.getObjectId(), file.getName(), true, snapshot.getOrientation(), snapshot.getFOV(),
                            snapshot.getCreatedDate(), InventorySuiteClient.coordToWGS(photoPosition.getCRS(), photoPosition.getCoordinate()),
                            file.getPath(), ImageIO.read(file), false);
                    // The image was already read by ImageIO in the call above; deleting first
                    // would leave nothing to read.
                    file.delete();
                    count++;
                }
            }
            // File.delete removes a directory only when it is empty, so the directory stays if any
            // file remains in it.
            targetDirectory.delete();
            client.repaintMap();
            return count;
        } catch (Exception ex) {
            Message.printError("SnapshotsStep", ex, "Error while taking snapshots of theme '" + theme + "'");
            return -1;
        }
    }
}
