package com.torvibex.orbitx.interactive.path3D.points;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbitx.interactive.path3D.range.RangeOfInterest;
import com.torvibex.orbitx.interactive.path3D.range.RangeOfInterestComponent;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.Files;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Button bar for managing points of interest. Storage and checks go through the points handler;
 * the static helpers read, copy and delete the point dataset files, which are the ovf file and its
 * ord and olg files beside it.
 */
public class PointsOfInterest implements ActionListener {

    // Desktop
    private UIFDesktop desktop;

    // Range component
    private RangeOfInterestComponent rangeComponent;

    // Points handler
    private IPointsOfInterest pointsHandler;

    // Dialog title
    private String dialogTitle;

    // Manipulation buttons of points
    private JPanel panel;
    private boolean enabled;
    private JButton addSelectionButton;
    private JButton addDatasetButton;
    private JButton importButton;
    private JButton clearButton;

    // Import allowed
    private boolean importAllowed;


    /**
     * Init
     * @param desktop desktop
     * @param rangeComponent range component
     * @param pointsHandler points handler
     * @param dialogTitle dialog title
     * @param importAllowed import allowed
     */
    public PointsOfInterest(UIFDesktop desktop, RangeOfInterestComponent rangeComponent, IPointsOfInterest pointsHandler,
                            String dialogTitle, boolean importAllowed) {

        // Fields
        this.desktop = desktop;
        this.rangeComponent = rangeComponent;
        this.pointsHandler = pointsHandler;
        this.dialogTitle = dialogTitle;
        this.importAllowed = importAllowed;
        this.enabled = false;

        // Add selection button
        if (rangeComponent == null) {
            // With no range component both add buttons are shown, so this one needs the longer
            // label to tell it apart from the dataset button.
            addSelectionButton = OrbitComponents.createButton(OrbitNaming.getTextAddSelection());
        } else {
            // With a range component at most one add button is shown, so the plain label is
            // enough.
            addSelectionButton = OrbitComponents.createButton(OrbitNaming.getTextAdd());
        }
        addSelectionButton.setToolTipText(Settings.getLanguage(
                "interactive.path3d.button.add_selection.point.tooltip",
                "Add selected objects from point dataset"));
        addSelectionButton.addActionListener(this);

        // Add dataset button
        addDatasetButton = OrbitComponents.createButton(OrbitNaming.getTextAdd());
        addDatasetButton.setToolTipText(Settings.getLanguage(
                "interactive.path3d.button.add_dataset.point.tooltip",
                "Add all objects from selected point dataset in Dataset List"));
        addDatasetButton.addActionListener(this);

        // Import button
        importButton = OrbitComponents.createButton(OrbitNaming.getTextImport());
        importButton.setToolTipText(Settings.getLanguage(
                "interactive.path3d.button.import.point.tooltip",
                "Import points from file on disk"));
        importButton.addActionListener(this);

        // Clear button
        clearButton = OrbitComponents.createButton(OrbitNaming.getTextClear());
        clearButton.setToolTipText(Settings.getLanguage(
                "interactive.path3d.button.clear.point.tooltip",
                "Clear the list with points"));
        clearButton.addActionListener(this);

        // Create panel
        panel = OrbitComponents.createPanel(new HorizontalLayout());

        // Create component
        updateComponent();
    }


    /**
     * Get component
     * @return component
     */
    public JPanel getComponent() {
        return panel;
    }


    /**
     * Update component
     */
    public void updateComponent() {

        // Remove all components
        panel.removeAll();

        // Range option
        if (rangeComponent == null) {
            // Without a range component both add buttons are offered. With one, the reference
            // option picks a single add button. If neither option matches, no add button is shown
            // at all.
            panel.add(addSelectionButton, HorizontalLayout.place(0));
            panel.add(addDatasetButton, HorizontalLayout.place(5));
        } else if (RangeOfInterest.isReferenceOptionAddSelection(rangeComponent.getReferenceOption())) {
            panel.add(addSelectionButton, HorizontalLayout.place(0));
        } else if (RangeOfInterest.isReferenceOptionAddActive(rangeComponent.getReferenceOption())) {
            panel.add(addDatasetButton, HorizontalLayout.place(5));
        }

        // Import button
        if (importAllowed) {
            // Import is left out of the layout when not allowed, but enabledComponents still
            // enables it; being hidden is what keeps it unusable.
            panel.add(importButton, HorizontalLayout.place(5));
        }

        // Clear button
        panel.add(clearButton, HorizontalLayout.place(5));

        // Reset
        panel.revalidate();
        // The panel's children change here, so it must be revalidated and repainted or the old
        // layout stays on screen.
        panel.repaint();
    }


    /**
     * Enabled components
     * @param enabled enabled
     */
    public void enabledComponents(boolean enabled) {

        // Enabled
        this.enabled = enabled;
        if (!this.enabled) {
            addSelectionButton.setEnabled(false);
            addDatasetButton.setEnabled(false);
            importButton.setEnabled(false);
            clearButton.setEnabled(false);
        } else {
            addSelectionButton.setEnabled(true);
            addDatasetButton.setEnabled(true);
            importButton.setEnabled(true);
            // Clear is enabled only when the handler already holds points. This is checked only
            // when enabling, not after later adds or clears.
            clearButton.setEnabled(pointsHandler.hasListPointsOfInterest());
        }
    }


    /**
     * Action performed
     * @param e event
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        // Add selection button
        if (e.getSource() == addSelectionButton) {
            // Every action first asks the handler this question and does nothing, without a
            // message, when the answer is false.
            if (!pointsHandler.hasDataTypeWhenPointsOfInterestUsed()) {
                return;
            }

            // Get selected object list
            ObjectList objectList = desktop.getSelectedObjectList();
            // A null or empty selection is reported both in the log and in a warning dialog.
            if (objectList == null || objectList.size() == 0) {
                String message = Settings.getLanguage("interactive.path3d.message.add_selection.point",
                        "First select objects in one point dataset!");
                Message.printWarning("PointsOfInterest", message);
                MessageDialog.showWarningDialog(null, message, dialogTitle);
                return;
            }

            // Set points of interest
            String error = pointsHandler.addPointsOfInterest(objectList);
            // An error is shown, but the refresh below still runs, so the view reflects whatever
            // the handler kept.
            if (error != null) {
                Message.printError("PointsOfInterest", error);
                MessageDialog.showErrorDialog(null, error, dialogTitle);
            }

            // Refresh points of interest
            pointsHandler.refreshPointsOfInterest();
        }

        // Add dataset button
        else if (e.getSource() == addDatasetButton) {
            if (!pointsHandler.hasDataTypeWhenPointsOfInterestUsed()) {
                return;
            }

            // Get selected dataSet
            DataSetListItem selectedDataSet = desktop.getDataSetList().getSelected();
            if (selectedDataSet == null) {
                String message = Settings.getLanguage("interactive.path3d.message.add_dataset.point",
                        "First select one point dataset in Dataset List!");
                Message.printWarning("PointsOfInterest", message);
                MessageDialog.showWarningDialog(null, message, dialogTitle);
                return;
            }

            // Set points of interest
            String dataSetName = selectedDataSet.getDataSetName();
            // The name of the selected dataset is passed on as a file path for the file-based add.
            String error = pointsHandler.addPointsOfInterest(new File(dataSetName));
            if (error != null) {
                Message.printError("PointsOfInterest", error);
                MessageDialog.showErrorDialog(null, error, dialogTitle);
            }

            // Refresh points of interest
            pointsHandler.refreshPointsOfInterest();
        }

        // Import button
        else if (e.getSource() == importButton) {
            if (!pointsHandler.hasDataTypeWhenPointsOfInterestUsed()) {
                return;
            }

            // Ask file
            String[] extensions = new String[] {"ovf"};
            String[] descriptions = new String[] {"Orbit Vector File"};
            String filePath = FileSelection.selectReadFile(dialogTitle, null, null,
                    extensions, descriptions);
            if (filePath == null) {
                return;
            }

            // Set points of interest
            String error = pointsHandler.addPointsOfInterest(new File(filePath));
            if (error != null) {
                Message.printError("PointsOfInterest", error);
                MessageDialog.showErrorDialog(null, error, dialogTitle);
            }

            // Refresh points of interest
            pointsHandler.refreshPointsOfInterest();
        }

        // Clear button
        else if (e.getSource() == clearButton) {
            if (!pointsHandler.hasDataTypeWhenPointsOfInterestUsed()) {
                return;
            }

            // Remove points of interest
            pointsHandler.removePointsOfInterest();

            // Refresh points of interest
            pointsHandler.refreshPointsOfInterest();
        }
    }


    /**
     * Get points of interest file
     * @param pathDirectory path directory
     * @return points of interest file
     */
    public static File getPointsOfInterestFile(File pathDirectory) {
        return new File(pathDirectory, "points_of_interest.ovf");
    }


    /**
     * Get points directory
     * @param pathDirectory path directory
     * @return points directory
     */
    public static File getPointsDirectory(File pathDirectory) {
        return new File(pathDirectory, "points");
    }


    /**
     * Has points directory
     * @param pointDirectory point directory
     * @return true / false
     */
    public static boolean hasPointsDirectory(File pointDirectory) {
        // A missing directory is logged as an error and reported as false.
        if (!pointDirectory.exists()) {
            Message.printError("PointsOfInterest", "Can't find the 'points' directory.");
            return false;
        }
        return true;
    }


    /**
     * Has point file
     * @param pointFile point file
     * @return true / false
     */
    public static boolean hasPointFile(File pointFile) {
        // A null file is treated the same as a missing one.
        if (pointFile == null || !pointFile.exists()) {
            Message.printError("PointsOfInterest", "Can't find the 'point' file.");
           return false;
        }
        return true;
    }


    /**
     * Can open point dataSet
     * @param pointDataSet point dataSet
     * @return true / false
     * @throws Exception Exception
     */
    public static boolean canOpenPointDataSet(I_DataSet pointDataSet) throws Exception {

        // DataSet point
        if (pointDataSet == null) {
            // Checks run in a fixed order (dataset present, then CRS, then vector type), and only
            // the first failure is logged.
            Message.printError("PointsOfInterest", "Can't open the 'point' dataset.");
            return false;
        }

        // Point CRS
        if (pointDataSet.getDataSetDescription().getCRS() == null) {
            Message.printError("PointsOfInterest", "No CRS for 'point' dataset.");
            return false;
        }

        // Is vector DataSet
        if (!ResourceUtils.isVectorDataSet(pointDataSet)) {
            Message.printError("PointsOfInterest", "No vector point dataset available.");
            return false;
        }

        // Ok
        return true;
    }


    /**
     * Check points of interest file source
     * @param orbitClient orbit client
     * @param ovfSource OVF source file
     * @return error message or null if ok
     */
    public static String checkPointsOfInterest(I_OrbitClient orbitClient, File ovfSource) {
        // Any exception gives a generic error message instead of being thrown. Each early return
        // after the open closes the dataset first.
        try {

            // ORD file
            File ordSource = new File(Files.replaceExtension(ovfSource.getAbsolutePath(), "ord"));
            // The ord file beside the ovf must exist before the dataset is opened.
            if (!ordSource.exists()) {
                return "No ord file found : " + ordSource.getAbsolutePath();
            }

            // DataSet point
            I_DataSet pointDataSet = orbitClient.openDataSet(ovfSource.getAbsolutePath());

            // Is vector DataSet
            if (!ResourceUtils.isVectorDataSet(pointDataSet)) {
                orbitClient.closeDataSet(ovfSource.getAbsolutePath());
                return "No vector point dataset available!";
            }

            // Point CRS
            String crs = pointDataSet.getDataSetDescription().getCRS();
            if (crs == null) {
                orbitClient.closeDataSet(ovfSource.getAbsolutePath());
                return "No CRS found!";
            }

            // Model definition
            ModelDefinition modelDefinition;
            // Only model id 1 is checked; other models in the dataset are ignored.
            if((modelDefinition = pointDataSet.getModelDefinition(1L)) == null) {
                orbitClient.closeDataSet(ovfSource.getAbsolutePath());
                return "No model found with id : 1";
            }

            // Spatial type
            if (modelDefinition.getSpatialGeometry() != 0) {
                orbitClient.closeDataSet(ovfSource.getAbsolutePath());
                return "First model has no points!";
            }

            // Close dataSet
            orbitClient.closeDataSet(ovfSource.getAbsolutePath());

            // Ok
            return null;

        } catch (Exception e) {
            Message.printError("PointsOfInterest", e, "Error while check source file (points of interest).");
            return "Error while check source file (points of interest).";
        }
    }


    /**
     * Check points of interest object list
     * @param objectList object list
     * @return error message or null if ok
     */
    public static String checkPointsOfInterest(ObjectList objectList) {
        // Only the first object's dataset is checked; the other objects are not looked at. Nothing
        // is opened here, so there is nothing to close.
        try {

            // Object list
            if (objectList == null || objectList.size() == 0) {
                return "No objects in list!";
            }

            // Selected object
            ObjectWrapper object = objectList.get(0);
            I_DataSet pointDataSet = object.getDataSet();

            // Is vector DataSet
            if (!ResourceUtils.isVectorDataSet(pointDataSet)) {
                 return "No vector point dataset available!";
            }

            // Point CRS
            String crs = pointDataSet.getDataSetDescription().getCRS();
            if (crs == null) {
                return "No CRS found!";
            }

            // Model definition
            ModelDefinition modelDefinition;
            if((modelDefinition = pointDataSet.getModelDefinition(1L)) == null) {
                return "No model found with id : 1";
            }

            // Spatial type
            int spatialType = modelDefinition.getSpatialGeometry();
            // Same rule as the file check: only a spatial geometry of 0 passes.
            if (spatialType == 0) {
                return null;
            } else {
                return "First model has no points!";
            }

        } catch (Exception e) {
            Message.printError("PointsOfInterest", e, "Error while check object list (points of interest).");
            return "Error while check object list (points of interest).";
        }
    }


    /**
     * Set points of interest
     * @param orbitClient orbit client
     * @param ovfSource OVF source file
     * @param points points
     */
    public static void setPointsOfInterest(I_OrbitClient orbitClient, File ovfSource, ArrayList<CRSSpatialObject> points) {
        // The list is cleared first, so a missing file, a failed open or an exception leaves it
        // empty or partly filled. Failures are only logged.
        try {

            // Clear list
            points.clear();

            // If no source file, stop
            if (!ovfSource.exists()) {
                return;
            }

            // DataSet point
            I_DataSet pointDataSet = orbitClient.openDataSet(ovfSource.getAbsolutePath());
            if (pointDataSet == null) {
                return;
            }

            // Get CRS
            String pointCRS = pointDataSet.getDataSetDescription().getCRS();

            // Set points
            Model model = pointDataSet.getModel(1L);
            for (int i = 0; i < model.getObjectCount(); i++) {
                SpatialInformationObject object = model.getObject(i);
                // Every object of model 1 is cast to a point. A non-point object throws, and the
                // exception is logged, leaving the points added before it in the list.
                SpatialPoint pointObject = (SpatialPoint)object.getSpatialObject();
                points.add(new CRSSpatialObject(pointCRS, pointObject));
            }

            // Close dataSet
            orbitClient.closeDataSet(ovfSource.getAbsolutePath());

        } catch (Exception e) {
            Message.printError("PointsOfInterest", e, "Error while set points of interest.");
        }
    }


    /**
     * Remove points of interest
     * @param ovfSource OVF source file
     * @param points points
     */
    public static void removePointsOfInterest(File ovfSource, ArrayList<CRSSpatialObject> points) {

        // Delete OVF file
        if (ovfSource.exists()) {
            // The ovf, ord and olg files are each deleted only if present. The list is cleared
            // even when no file existed.
            Files.deleteFile(ovfSource, false);
        }

        // Delete ORD file
        File ordSource = new File(Files.replaceExtension(ovfSource.getAbsolutePath(), "ord"));
        if (ordSource.exists()) {
            Files.deleteFile(ordSource, false);
        }

        // Delete OLG file
        File olgSource = new File(Files.replaceExtension(ovfSource.getAbsolutePath(), "olg"));
        if (olgSource.exists()) {
            Files.deleteFile(olgSource, false);
        }

        // Clear points
        points.clear();
    }


    /**
     * Add points of interest
     * @param orbitClient orbit client
     * @param ovfTarget OVF target file
     * @param ovfSource OVF source file
     * @param points points
     * @return error or null if ok
     */
    public static String addPointsOfInterest(I_OrbitClient orbitClient, File ovfTarget, File ovfSource,
                                             ArrayList<CRSSpatialObject> points) {
        // Points are appended to the list, not replacing it, and they take the source dataset's
        // CRS. Any failure returns a generic message.
        try {

            // ORD source file
            File ordSource = new File(Files.replaceExtension(ovfSource.getAbsolutePath(), "ord"));

            // DataSet source
            I_DataSet pointDataSet = orbitClient.openDataSet(ovfSource.getAbsolutePath());

            // Get CRS
            String pointCRS = pointDataSet.getDataSetDescription().getCRS();

            // Copy OVF file
            Files.copyFile(ovfSource, ovfTarget, null);

            // Copy ORD file
            File ordTarget = new File(Files.replaceExtension(ovfTarget.getAbsolutePath(), "ord"));
            // The ord file is copied without an existence check. A missing one raises an
            // exception, which becomes the generic error. The olg file below is optional.
            Files.copyFile(ordSource, ordTarget, null);

            // Copy OLG file
            File olgSource = new File(Files.replaceExtension(ovfSource.getAbsolutePath(), "olg"));
            if (olgSource.exists()) {
                File olgTarget = new File(Files.replaceExtension(ovfTarget.getAbsolutePath(), "olg"));
                Files.copyFile(olgSource, olgTarget, null);
            }

            // Set points
            Model model = pointDataSet.getModel(1L);
            // Reads model 1 of the source; as in setPointsOfInterest, every object must be a
            // point.
            for (int i = 0; i < model.getObjectCount(); i++) {
                SpatialInformationObject object = model.getObject(i);
                SpatialPoint pointObject = (SpatialPoint)object.getSpatialObject();
                points.add(new CRSSpatialObject(pointCRS, pointObject));
            }

            // Close dataSet
            orbitClient.closeDataSet(ovfSource.getAbsolutePath());

            // Ok
            return null;

        } catch (Exception e) {
            Message.printError("PointsOfInterest", e, "Error while add points of interest with source file.");
            return "Error while add points of interest with source file.";
        }
    }


    /**
     * Add points of interest
     * @param orbitClient orbit client
     * @param ovfTarget OVF target file
     * @param objectList object list
     * @param points points
     * @return error or null if ok
     */
    public static String addPointsOfInterest(I_OrbitClient orbitClient, File ovfTarget, ObjectList objectList,
                                             ArrayList<CRSSpatialObject> points) {
        // The dataset of the first object supplies the CRS and model definition (id 1) for the
        // whole target, so the list must hold at least one object.
        try {

            // First object
            ObjectWrapper firstObject = objectList.get(0);
            I_DataSet pointDataSet = firstObject.getDataSet();

            // Get CRS and model definition
            String pointCRS = pointDataSet.getDataSetDescription().getCRS();
            // The new model is built from this definition, and every object added to it must match
            // it.
            ModelDefinition modelDefinition = pointDataSet.getModelDefinition(1L);

            // Open target dataSet
            I_DataSet targetDataSet = orbitClient.openDataSet(ovfTarget.getAbsolutePath());

            // Set points
            Model model = Model.create(modelDefinition);
            for (int i = 0; i < objectList.size(); i++) {
                ObjectWrapper objectWrapper = objectList.get(i);

                // Check model definition
                if (modelDefinition.toString().equals(objectWrapper.getModelDefinition().toString())) {
                    // Objects are copied before being added, so the target model does not share
                    // them with the selected dataset.
                    SpatialInformationObject object = objectWrapper.getObject().copy(true);
                    model.addNewObject(object, false);
                    SpatialPoint pointObject = (SpatialPoint)object.getSpatialObject();
                    // Points are appended to the list, not replacing it, all tagged with the first
                    // object's CRS.
                    points.add(new CRSSpatialObject(pointCRS, pointObject));
                }
            }

            // Set target models
            Model[] models = new Model[] {model};
            // The target receives exactly one model, built from the matching objects.
            targetDataSet.setModels(models, true);

            // Set CRS
            DataSetDescription targetDescription = targetDataSet.getDataSetDescription();
            // The target takes the CRS of the first object's dataset. The description with that
            // CRS is then written to the ord file beside the target.
            targetDescription.setCRS(pointCRS);

            // Save target dataSet
            String ordTarget = Files.replaceExtension(ovfTarget.getAbsolutePath(), "ord");
            ResourceDescriptor.writeFile(ordTarget, targetDescription, targetDataSet.getModelDefinitions());

            // Close dataSet
            orbitClient.closeDataSet(ovfTarget.getAbsolutePath());

            // Ok
            return null;

        } catch (Exception e) {
            Message.printError("PointsOfInterest", e, "Error while add points of interest with object list.");
            return "Error while add points of interest with object list.";
        }
    }


    /**
     * Get bounds points of interest
     * @param orbitClient orbit client
     * @param ovfSource OVF source file
     * @return CRS spatial bounds
     */
    public static CRSSpatialBounds getBoundsPointsOfInterest(I_OrbitClient orbitClient, File ovfSource) {
        // Returns null when the file is missing, the dataset cannot be opened or any exception
        // occurs, so callers must handle null.
        try {

            // If no source file, stop
            if (!ovfSource.exists()) {
                return null;
            }

            // DataSet point
            I_DataSet pointDataSet = orbitClient.openDataSet(ovfSource.getAbsolutePath());
            if (pointDataSet == null) {
                return null;
            }

            // Get CRS
            String pointCRS = pointDataSet.getDataSetDescription().getCRS();

            // CRS spatial bounds
            Model model = pointDataSet.getModel(1L);
            // Bounds come from model 1 only, in the dataset's own CRS.
            CRSSpatialBounds crsBounds = new CRSSpatialBounds(pointCRS, model.getBounds());

            // Close dataSet
            orbitClient.closeDataSet(ovfSource.getAbsolutePath());

            // Ok
            return crsBounds;

        } catch (Exception e) {
            Message.printError("PointsOfInterest", e, "Error while get bounds points of interest.");
            return null;
        }
    }
}
