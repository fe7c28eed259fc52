package com.torvibex.detection.model;

import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.listeners.DetectorParameterExtUpdater;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;
import com.torvibex.tool.ui.border.RoundLineBorder;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Non-resizable dialog for editing a detector's parameters. It is shown as soon as it is built,
 * and every change is written to the parameters file straight away.
 */
public final class DetectorWindow implements IParameterListener {
    /** Modeled object = the detector */
    private DetectorObject detectorObject;

    /** File containing the saved feature-detector parameters */
    private File parametersFile;

    /** Name of the selected parameter */
    private String selectedName;

    /** This component allows positioning this parameter-dialog next to this component */
    private JComponent anchor;

    /** Should updates be notified? */
    private boolean notifyUpdates;

    /** Associated JDialog */
    private JDialog dialog;

    /**
     * Create an instance of DetectorWindow
     * @param manager Preference manager
     * @param parametersFile File with the feature-detector parameters
     * @param aFrame Parent frame
     * @param detector Feature-detector
     * @param featureType Feature-type
     * @param editList List - parameters that can be accessed here
     * @param anchorInWindow If not null, then this window is anchored next to this component
     * @param notifyUpdates Notify updates? (yes or no)
     * @param suffix Suffix of this window title
     */
    public DetectorWindow(PreferenceManager manager, File parametersFile,
                          JFrame aFrame, FeatureDetector detector,
                          String featureType, ArrayList<String> editList, JComponent anchorInWindow,
                          boolean notifyUpdates, String suffix) {
        // The file is required because saved values are read from it below and every later change
        // is written back to it.
        if(parametersFile==null) {
            throw new RuntimeException("DetectorWindow : Parameters-file can't be null");
        }
        if(detector==null) {
            throw new RuntimeException("DetectorWindow : Feature detector can't be null");
        }
        this.parametersFile = parametersFile;
        this.anchor = anchorInWindow;
        this.notifyUpdates = notifyUpdates;
        // Creating the modeled object
        PreferenceDetector prefDetector = new PreferenceDetector(manager);
        detectorObject = new DetectorObject(detector, prefDetector);
        // The parameter list must exist before edit modes are set and the list is sorted. The
        // tables below are built from it.
        detectorObject.createParameterListFromDetector(featureType);
        detectorObject.setEditModes(this, editList);
        detectorObject.sortList();

        // Create the panel window with panel viewer
        JPanel mainPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0.5f));
        mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        // editList must not be null. An empty list shows only a label and no parameter tables.
        if (editList.size()==0){
            JLabel labelNothingToShow = OrbitComponents.createLabel(OrbitNaming.getTextNoAdvancedParameters());
            mainPanel.add(labelNothingToShow, VerticalLayout.place(0));
        } else {
            JPanel p1 = null;
            JPanel p2 = null;
            JPanel p3 = null;

            JPanel algorithmTable = detectorObject.getTablePanel("algorithm");
            // A section is added only if its table has components, so empty sections are skipped.
            // Sections always appear in the order algorithm, filtering, output.
            if(algorithmTable.getComponentCount()>0){
                p1 = OrbitComponents.createPanel(new VerticalLayout(5, 0.0f));
                p1.setBorder((RoundLineBorder) OrbitBorders.createTitledBorder(OrbitNaming.getTextAlgorithm(), true));
                p1.add(algorithmTable, VerticalLayout.place(0));
            }
            JPanel filteringTable=detectorObject.getTablePanel("filtering");
            if(filteringTable.getComponentCount()>0){
                p2 = OrbitComponents.createPanel(new VerticalLayout(5, 0.0f));
                p2.setBorder((RoundLineBorder) OrbitBorders.createTitledBorder(OrbitNaming.getTextFiltering(), true));
                p2.add(filteringTable, VerticalLayout.place(0));
            }
            JPanel outputTable = detectorObject.getTablePanel("output");
            if(outputTable.getComponentCount()>0){
                p3 = OrbitComponents.createPanel(new VerticalLayout(5, 0.0f));
                p3.setBorder((RoundLineBorder) OrbitBorders.createTitledBorder(OrbitNaming.getTextOutput(), true));
                p3.add(outputTable, VerticalLayout.place(0));
            }

            if (p1!=null){
                mainPanel.add(p1, VerticalLayout.place(2, true, true));
            }
            if (p2!=null){
                mainPanel.add(p2, VerticalLayout.place(2, true, true));
            }
            if (p3!=null){
                mainPanel.add(p3, VerticalLayout.place(2, true, true));
            }
        }
        // Load saved parameters
        TreeMap<String,Object> parameters = PropertiesUtils.getSavedParameters(this.parametersFile.getPath());
        // Saved values are applied only after the tables have been built.
        detectorObject.setParametersAndComponents(parameters);

        // Creating dialog
        dialog = OrbitComponents.createDialog(OrbitComponents.DialogStyle.Plain, aFrame);
        String title=OrbitNaming.getTextAdvancedParameters();
        if (suffix!=null){
            title+=" "+suffix;
        }
        dialog.setTitle(title);
        dialog.getContentPane().add(mainPanel);
        dialog.setResizable(false);
        // The dialog is packed before placement because the position below uses its packed size.
        dialog.pack();

        // Place the dialog to the left of the anchor, kept inside the parent's height
        if(anchor != null){
            // getLocationOnScreen needs the anchor to be showing; Swing throws
            // IllegalComponentStateException otherwise.
            Point p1 = anchor.getLocationOnScreen();
            Dimension dialogDimension = dialog.getSize();
            // The dialog's right edge meets the anchor's left edge. For example, an anchor at
            // x=800 and a dialog 300 wide give x=500, which can go negative near the screen edge.
            int x1 = p1.x - dialogDimension.width;
            int y1 = p1.y;
            if(dialog.getParent() != null){
                Point p2 = dialog.getParent().getLocationOnScreen();
                // y1 is made relative to the parent's top. Example: parent at y=100 and 600 high,
                // anchor at y=550, dialog 200 high: y1=450, dy=600-450-200=-50, y1=400, giving
                // screen y=500 so the dialog's bottom meets the parent's bottom.
                y1 = p1.y - p2.y;
                int h2 = dialog.getParent().getSize().height;
                int h1 = dialogDimension.height;
                if(h2 > h1){
                    int dy = h2 - y1;
                    dy = dy - h1;
                    if(dy < 0){
                        y1 = y1 + dy;
                    }
                    y1 = p2.y + y1;
                }
                else{
                    // A dialog taller than its parent is aligned with the parent's top.
                    y1 = p2.y;
                }
            }
            dialog.setLocation(x1, y1);
        }
        dialog.setVisible(true);
    }

    /** Close dialog */
    public final void close(){
        dialog.setVisible(false);
    }

    /** Return true if this dialog is visible on screen */
    public final boolean isVisible(){
        return dialog.isVisible();
    }

    /**
     * Enabled the (parameter) components associated to this parameter (parameter name)
     * @param name Name of the parameter
     */
    public final void enabledParameterComponentsInThisWindow(String name) {
        if (detectorObject == null) {
            return;
        }
        // Remembered so that later dependency enabling uses the same selected parameter.
        selectedName =name;
        detectorObject.enabledEditComponents(parametersFile, selectedName, null);
    }

    /** Disabled the (parameter) components in this window */
    public final void disabledParameterComponentsInThisWindow() {
        if (detectorObject == null) {
            return;
        }
        detectorObject.disabledEditComponents();
    }

    /**
     * Detector parameter has changed.<br>
     * Save parameter changes immediately and send this change to listeners
     */
    @Override
    public final void change(String name) {
        if (detectorObject == null) {
            return;
        }
        // The whole current parameter map is passed along with the changed name. Listeners are
        // told only when notifyUpdates was set.
        PropertiesUtils.changeParameter(parametersFile, detectorObject.getParameters(), name);
        if (notifyUpdates) {
            DetectorParameterExtUpdater.fireDetectorParameterChanged(detectorObject.getFeatureType(), name);
        }
    }

    /** Enable the components whose parameters depend on this parameter */
    @Override
    public final void enabledComponentsWithDependentParameterNames(String name) {
        if (detectorObject == null) {
            return;
        }
        detectorObject.enabledComponentsWithDependentParameterNames(parametersFile, name, selectedName, null);
    }

    /**
     * Selected the right components
     * @param name Name of the parameter
     */
    @Override
    public final void selectComponentsWithDependentParameterNames(String name) {
        if (detectorObject == null) {
            return;
        }
        detectorObject.selectComponentsWithDependentParameterNames(name);
    }
}
