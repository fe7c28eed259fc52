/*
 * Builds a dialog of detector parameters grouped into algorithm, filtering and output sections,
 * backed by a DetectorObject that wraps the given detector and a PreferenceDetector bound to the
 * preference manager. The constructor builds the parameter list, marks the editable ones, derives
 * the parameters file from the detector object, and then either writes the current values to a new
 * file or loads the saved values into the components. The dialog is packed but not shown: show()
 * places it next to the anchor and makes it visible. This window is passed to setEditModes as the
 * IParameterListener, and change() writes each changed parameter to the file; when notifyUpdates
 * is set, it also fires a change event keyed by feature type.
 */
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

public final class DetectorWindow2  implements IParameterListener {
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
     * Create an instance of DetectorWindow2
     */
    public DetectorWindow2(PreferenceManager manager, JFrame aFrame, FeatureDetector detector,
                          String featureType, ArrayList<String> editList, JComponent anchorInWindow,
                          boolean notifyUpdates, String suffix) {
        // A null detector is rejected before any field is set, so no half-built window exists.
        if(detector==null) {
            throw new RuntimeException("DetectorWindow2 : Feature detector can't be null");
        }
        this.anchor = anchorInWindow;
        this.notifyUpdates = notifyUpdates;
        // Creating the modeled object
        PreferenceDetector prefDetector = new PreferenceDetector(manager);
        // The list must be built from the detector for the feature type first, because
        // setEditModes and sortList both work on that list.
        detectorObject = new DetectorObject(detector, prefDetector);
        detectorObject.createParameterListFromDetector(featureType);
        detectorObject.setEditModes(this, editList);
        detectorObject.sortList();

        // The file location comes from the detector object, so it can only be resolved after the
        // parameter list is built.
        parametersFile = PropertiesUtils.getDetectorFile(detectorObject);

        // Create the panel window with panel viewer
        JPanel mainPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0.5f));
        mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        // With an empty edit list, only a label is shown, but the parameters file is still created
        // or read below.
        if (editList.size()==0){
            JLabel labelNothingToShow = OrbitComponents.createLabel(OrbitNaming.getTextNoAdvancedParameters());
            mainPanel.add(labelNothingToShow, VerticalLayout.place(0));
        } else {
            JPanel p1 = null;
            JPanel p2 = null;
            JPanel p3 = null;

            JPanel algorithmTable = detectorObject.getTablePanel("algorithm");
            // A section gets a titled panel only when its table holds at least one component, so
            // empty groups leave no empty bordered box.
            if(algorithmTable.getComponentCount()>0){
                p1 = OrbitComponents.createPanel(new VerticalLayout(5, 0.0f));
                // The cast requires createTitledBorder to return a RoundLineBorder; any other
                // border type would throw ClassCastException here.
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

            // Sections are added in a fixed order (algorithm, filtering, output), and missing ones
            // are simply skipped.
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
        // Load and save parameters
        if(!parametersFile.exists()) {
            //create
            PropertiesUtils.createAndWritePropertiesFile(parametersFile.getPath(), detectorObject.getParameters());
        } else {
            //read
            detectorObject.setParametersAndComponents(PropertiesUtils.getSavedParameters(this.parametersFile.getPath()));            
        }

        // Creating dialog
        dialog = OrbitComponents.createDialog(OrbitComponents.DialogStyle.Plain, aFrame);
        // A null suffix leaves the title as the plain advanced-parameters text; otherwise a space
        // and the suffix are appended.
        String title=OrbitNaming.getTextAdvancedParameters();
        if (suffix!=null){
            title+=" "+suffix;
        }
        dialog.setTitle(title);
        dialog.getContentPane().add(mainPanel);
        // The dialog is packed after its content is added, so its fixed, non-resizable size fits
        // the panels.
        dialog.setResizable(false);
        dialog.pack();
    }

    /** Close dialog */
    public final void close(){
        // This only hides the dialog, so show() can display the same instance again.
        dialog.setVisible(false);
    }

    /** Open dialog */
    public final void show(){
        // Place the dialog to the left of the anchor, kept inside the parent's height
        if(anchor != null){
            // getLocationOnScreen throws IllegalComponentStateException if the anchor is not
            // showing on screen.
            Point p1 = anchor.getLocationOnScreen();
            Dimension dialogDimension = dialog.getSize();
            // The dialog's right edge lines up with the anchor's left edge.
            int x1 = p1.x - dialogDimension.width;
            int y1 = p1.y;
            if(dialog.getParent() != null){
                Point p2 = dialog.getParent().getLocationOnScreen();
                // From here on, y1 is relative to the parent until it is turned back into a screen
                // coordinate below.
                y1 = p1.y - p2.y;
                int h2 = dialog.getParent().getSize().height;
                int h1 = dialogDimension.height;
                if(h2 > h1){
                    // The value is the room left below the anchor inside the parent. Example:
                    // parent at y=100 with height 600, anchor at y=300 and dialog height 500 give
                    // y1=200 and dy=600-200-500=-100, so y1 becomes 100 and then 200 on screen,
                    // which puts the dialog's bottom on the parent's bottom at 700.
                    int dy = h2 - y1;
                    dy = dy - h1;
                    if(dy < 0){
                        y1 = y1 + dy;
                    }
                    y1 = p2.y + y1;
                }
                else{
                    // A dialog as tall as the parent or taller is aligned to the parent's top.
                    y1 = p2.y;
                }
            }
            dialog.setLocation(x1, y1);
        }
        dialog.setVisible(true);
    }

    /** Return true if this dialog is visible on screen */
    public final boolean isVisible(){
        return dialog.isVisible();
    }

    /**
     * Enabled the (tableau-des-parameters) components in this window
     * @param name Name - of parameter
     */
    public final void enabledParameterComponents(String name) {
        if (detectorObject == null) {
            return;
        }
        // The name is kept so that later dependency updates from
        // enabledComponentsWithDependentParameterNames use it; it is null until this runs.
        selectedName = name;
        detectorObject.enabledComponents(selectedName, null);
    }

    /** Disabled the (tableau-des-parameters) components in this window */
    public final void disabledParameterComponents() {
        if (detectorObject == null) {
            return;
        }
        detectorObject.disabledComponents();
    }

    /** Return edit-parameters stored in the modeled object */
    public final TreeMap<String,Object> getEditParameters(){
        // An empty map is returned instead of null, so callers can iterate without checking.
        if (detectorObject == null) {
            return new TreeMap<String,Object>();
        }
        return detectorObject.getEditParameters();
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
        // The whole current parameter map is passed together with the changed name, so the file is
        // updated right away on each change.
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
        // The selected name recorded by enabledParameterComponents goes along with the changed
        // name; it stays null if that method has not been called.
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
