/*
 * Keeps the control-point table, the chosen transform type and the last successful calculation in
 * step. PointManager reports each placed point through pointMeasured, which drops the calculator,
 * so Apply stays disabled until Calculate succeeds again. The panel is built lazily by
 * initiateWindow, and every refresh method returns early until it exists, so the setters may be
 * called before anything is shown. Apply works from the stored calculator and the open file name,
 * and picks its writer from the mode and from whether the module has a project file.
 */
package com.torvibex.app.torvibex.tool.georeferencing.core;

import com.torvibex.app.ext.mapping.util.CreateGeoreferenceFile;
import com.torvibex.orbit.core.geom.Transforms;
import com.torvibex.orbit.core.geom.Transforms3D;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The calculation panel of a georeferencing module: the table of control points, measured in the
 * reference view and in the view of the new data, the transform type, the calculation of the
 * transform with its mean square error, and applying it to the open data: a world file for an
 * image, a transformed data set for vector data, and for a point cloud the georeference file of its
 * project or a transformed copy. In the tab UI the panel lives in the side bar; otherwise it is
 * shown in a dialog.
 */
public class GeoreferenceWindow implements ActionListener {

    /**
     * When 2, the 3D transform methods and 3D point lists are used, otherwise the 2D ones; apply
     * also treats 0 as a case of its own.
     */
    private int mode;
    private GeoreferenceModule module;
    private PointManager pointMgr;
    private String currentOpenFileName;
    /**
     * The last calculation that found a transform; null until Calculate succeeds and again after
     * any point change or reset, which is what keeps Apply disabled.
     */
    private GeoreferenceCalculator calculator;

    private JPanel panel;
    private JDialog dialog;
    private GeoreferenceTable table;
    private JComboBox<String> typeComboBox;
    private JButton addButton, removeButton, calculateButton, applyButton;
    private JLabel errorLabel, fileLabel;

    public GeoreferenceWindow(int mode, GeoreferenceModule module) {
        this.mode = mode;
        this.module = module;
    }

    /** Builds the panel the first time. */
    public void initiateWindow() {
        // Guards against building a second panel and table, which would leave the listeners on
        // components that are not shown.
        if (panel != null) {
            return;
        }
        table = new GeoreferenceTable(this);
        // Selection changes enable or disable Remove Point.
        table.getTable().getSelectionModel().addListSelectionListener(e -> enabledComponents());
        // The selected string is passed unchanged to GeoreferenceCalculator.calculate, so mode 2
        // lists the 3D methods and other modes the 2D ones.
        String[] types = (mode == 2)
                ? new String[] { Transforms3D.METHOD_GENERIC, Transforms3D.METHOD_ORTHONORMAL_XY, Transforms3D.METHOD_ORTHOGONAL_XY,
                        Transforms3D.METHOD_TRANSLATE_XYZ, Transforms3D.METHOD_TRANSLATE_XY, Transforms3D.METHOD_TRANSLATE_Z }
                : new String[] { Transforms.METHOD_AFFINE, Transforms.METHOD_ORTHOGONAL, Transforms.METHOD_SCALE, Transforms.METHOD_TRANSLATE };
        typeComboBox = OrbitComponents.createComboBox(types);
        // Changing the type only re-evaluates how many pairs Calculate needs; it does not clear
        // the last calculation.
        typeComboBox.addActionListener(this);
        addButton = button("torvibex_tools.georeference.window.add", "Add Point");
        removeButton = button("torvibex_tools.georeference.window.remove", "Remove Point");
        calculateButton = button("torvibex_tools.georeference.window.calculate", "Calculate");
        applyButton = button("torvibex_tools.georeference.window.apply", "Apply");
        errorLabel = OrbitComponents.createLabel("");
        fileLabel = OrbitComponents.createLabel("");

        JPanel rowButtons = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT));
        rowButtons.add(addButton);
        rowButtons.add(removeButton);
        JPanel calculation = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT));
        calculation.add(OrbitComponents.createLabel(Settings.getLanguage("torvibex_tools.georeference.window.type", "Transform") + " : "));
        calculation.add(typeComboBox);
        calculation.add(calculateButton);
        JPanel finalPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT));
        finalPanel.add(applyButton);
        finalPanel.add(fileLabel);

        panel = OrbitComponents.createPanel(new VerticalLayout(5, 0f));
        panel.add(OrbitComponents.createScrollPane(table.getTable()), VerticalLayout.place(0, true));
        panel.add(rowButtons, VerticalLayout.place(0, true));
        panel.add(calculation, VerticalLayout.place(5, true));
        panel.add(errorLabel, VerticalLayout.place(0, true));
        panel.add(finalPanel, VerticalLayout.place(5, true));
        // Sets the first button states; with no points yet, Calculate and Apply start disabled.
        enabledComponents();
        updateFinalPanel();
    }

    private JButton button(String key, String text) {
        JButton button = OrbitComponents.createButton(Settings.getLanguage(key, text));
        button.addActionListener(this);
        return button;
    }

    public JPanel getPanel() {
        initiateWindow();
        return panel;
    }

    /** Shows the panel: in a dialog of its own unless it lives in the side bar. */
    public void showWindow() {
        initiateWindow();
        // In the tab UI no dialog is created; the panel is only built here.
        if (module.isTabUI()) {
            return;
        }
        // The dialog is created once and reused on later calls.
        if (dialog == null) {
            JPanel content = OrbitComponents.createPanel(new BorderLayout());
            content.add(panel, BorderLayout.CENTER);
            dialog = MessageDialog.createDialog(module, Settings.getLanguage("torvibex_tools.georeference.window.title",
                    "Georeference Calculation"), false, content);
        }
        dialog.setVisible(true);
    }

    public void hideWindow(boolean hide) {
        // Does nothing in the tab UI or before the first showWindow, since no dialog exists then.
        if (dialog != null) {
            dialog.setVisible(!hide);
        }
    }

    public void setPointMgr(PointManager pointMgr) {
        this.pointMgr = pointMgr;
        // Links both ways, so PointManager can read the selected point and report measurements
        // back.
        pointMgr.setWindow(this);
    }

    public PointManager getPointMgr() {
        return pointMgr;
    }

    public void setCurrentOpenFileName(String currentOpenFileName) {
        this.currentOpenFileName = currentOpenFileName;
    }

    public String getCurrentOpenFileName() {
        return currentOpenFileName;
    }

    /** The point selected in the table, or null. */
    String getSelectedPointName() {
        return (table == null) ? null : table.getPointName();
    }

    /** Removes all points and the calculated transform. */
    public void resetMeasurements() {
        if (pointMgr != null) {
            pointMgr.reset();
        }
        calculator = null;
        // The UI parts are touched only once the panel is built; before that, clearing the points
        // and the calculator is enough.
        if (table != null) {
            table.reinitiateDataTable();
            errorLabel.setText("");
            enabledComponents();
            updateFinalPanel();
        }
    }

    /** Starts a new table for newly opened data. */
    public void setGeoTable() {
        // Builds the panel first so that the reset below also clears the table.
        initiateWindow();
        resetMeasurements();
    }

    /** Shows which data the transform applies to, and whether it can be applied. */
    public void updateFinalPanel() {
        if (panel == null) {
            return;
        }
        // Shows only the name part of the path; for example, a path ending in /data/map.tif shows
        // map.tif.
        fileLabel.setText(currentOpenFileName == null ? "" : new File(currentOpenFileName).getName());
        // Apply needs both a calculated transform and a file to apply it to.
        applyButton.setEnabled(calculator != null && currentOpenFileName != null);
    }

    /** Enables the buttons that apply to the state of the table and the points. */
    public void enabledComponents() {
        if (panel == null) {
            return;
        }
        removeButton.setEnabled(table.getPointName() != null);
        // A translation needs one pair and every other type needs three; with two pairs measured,
        // Calculate is enabled only when the translate type is selected.
        int needed = Transforms.METHOD_TRANSLATE.equals(typeComboBox.getSelectedItem()) ? 1 : 3;
        calculateButton.setEnabled(pointMgr != null && pointMgr.getPairCount() >= needed);
    }

    /** A point was measured: the table shows it and the transform must be calculated again. */
    void pointMeasured() {
        // Any change to the points makes the old transform stale, so the transform and the
        // per-point errors are dropped.
        calculator = null;
        table.resetMeanfaults();
        table.refreshTable();
        errorLabel.setText("");
        enabledComponents();
        updateFinalPanel();
    }

    private void calculate() {
        String type = (String) typeComboBox.getSelectedItem();
        // A new calculator each time; it replaces the stored one only if a transform is found, so
        // a failed attempt keeps whatever was stored before.
        GeoreferenceCalculator calc = new GeoreferenceCalculator(mode);
        // The new-data points go first and the reference points second; both lists come from the
        // same sorted pair names, so index i of one matches index i of the other.
        double error = (mode == 2) ? calc.calculate(type, pointMgr.getPoints3D(false), pointMgr.getPoints3D(true))
                : calc.calculate(type, pointMgr.getPoints2D(false), pointMgr.getPoints2D(true));
        if ((mode == 2) ? calc.getTransform3D() == null : calc.getTransform2D() == null) {
            errorLabel.setText(Settings.getLanguage("torvibex_tools.georeference.window.failed", "No transform found"));
            return;
        }
        calculator = calc;
        table.resetMeanfaults();
        // Shows each point's error from this calculation in the table.
        table.setMeanfaults(mode, calc);
        errorLabel.setText(Settings.getLanguage("torvibex_tools.georeference.window.error", "Mean square error") + " : " + error);
        updateFinalPanel();
    }

    private void apply() {
        try {
            String file = currentOpenFileName;
            // Mode 0 writes the georeference info for the file and then reopens the file in the
            // data set list.
            if (mode == 0) {
                new GeoreferenceInfoWriter(file, GeoreferenceInfoWriter.openDatabase(file), file, calculator);
                ManageProjectUtils.openTargetResultInDataSetList(module.getDesktop(), file, true);
            } else if (mode == 2 && module.getActions().hasProjectFile()) {
                File projectFile = module.getActions().getProjectFile();
                calculator.writeGeoreferenceFile(CreateGeoreferenceFile.getGeoreferenceFile(projectFile),
                        module.getSourceCRS(), module.getTargetCRS());
                CreateGeoreferenceFile.fireGeoreferenceMappingListeners(projectFile);
            } else {
                // Otherwise the data set itself is transformed, and a change event lets its views
                // update.
                I_DataSet dataSet = (mode == 2) ? calculator.transformPointCloudDataSet(module.getDesktop().getOrbitClient(), file)
                        : calculator.transformDataSet(module.getDesktop().getOrbitClient(), file);
                dataSet.fireChangeEvent();
            }
            Message.print("GeoreferenceWindow", "Georeference applied to '" + file + "'");
        } catch (Exception e) {
            Message.printError("GeoreferenceWindow", e, "Error while applying the georeference");
            MessageDialog.showErrorDialog(null, "" + e.getMessage(), Settings.getLanguage("torvibex_tools.georeference.title", "Georeferencing Tool"));
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == addButton) {
            table.addRow();
            table.doRowSelection();
        } else if (source == removeButton) {
            table.removeRow();
            // After the row goes, pointMeasured drops the transform and refreshes the table and
            // the buttons.
            pointMeasured();
        } else if (source == calculateButton) {
            calculate();
        } else if (source == applyButton) {
            apply();
        } else if (source == typeComboBox) {
            enabledComponents();
        }
    }
}
