/*
 * A wizard step where the user builds the attribute list for a new dataset, using an
 * AttributeEditor2 placed inside the step panel and set up from the choices made in the
 * DataSetStep. The constructor builds the panel once. The wizard calls activatedStep, which
 * rebuilds the editor area only when the previous step index is 0, so coming back from a later
 * step keeps the edits. setAccessible changes the enabled and completed states together and tells
 * the wizard. The list, window and clear calls are passed on to the editor.
 */
package com.torvibex.orbitx.uif.datasetproperties.create;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class MakeAttributeListStep implements I_WizardStep {
    private final String className = "MakeAttributeListStep";
    private boolean accessible;
    private boolean completed;

    /**
     * Each label is looked up by its language key, and the second argument is used when the key
     * has no translation.
     */
    private String userName = Settings.getLanguage("uif.createwizard.makeattributelist.username", "Attributes");
    private String title = Settings.getLanguage("uif.createwizard.makeattributelist.title", "Create Attributes");
    private String description = Settings.getLanguage("uif.createwizard.makeattributelist.description", "Create the attributes");
    private AttributeEditor2 attributeEditor;

    private JTextArea descriptionText;
    private JPanel stepPanel;
    private JPanel attributePanel;

    private I_Wizard wizard;
    private DataSetStep dataSetStep;

    /**
     * Create a Make Attribute List Step.
     * @param wizard
     * @param dataSetStep
     */
    public MakeAttributeListStep(I_Wizard wizard, DataSetStep dataSetStep){
        this.wizard = wizard;
        this.dataSetStep = dataSetStep;

        stepPanel = WizardStyle.getPanel();
        WizardStyle.setOuterBorder(stepPanel);
        WizardStyle.stepTitle(stepPanel, title);
        descriptionText = WizardStyle.text(stepPanel, description, 8);

        // A single editor serves the whole life of the step; clearStep empties it instead of
        // replacing it.
        attributeEditor = new AttributeEditor2(false);
        // This holder panel stays in the step layout, while activatedStep swaps its content
        // between the editor and nothing.
        attributePanel = OrbitComponents.createPanel();
        WizardStyle.component(stepPanel, attributePanel);

    }
    /**
     * Return a list of the attribute.
     * @return
     */
    public ArrayList <AttributeDefinition> getAttributeList(){
        return attributeEditor.getAttributeList();
    }
    /**
     * Create the window of the attribute editor.
     * @param parentWindow
     */
    public void createWindow(Window parentWindow){
        attributeEditor.createWindow(parentWindow);
    }
    /**
     * Clear the step for the next access.
     */
    public void clearStep(){
        attributeEditor.clearEditor();

    }
    /**
     * Set if this step can be accesible.
     * @param flag
     */
    public void setAccessible(boolean flag){
        // Completed always follows accessible, so turning the step on also marks it as done for
        // the wizard.
        this.accessible = flag;
        this.completed = flag;
        // The event lets the wizard redraw step states after either flag changes.
        wizard.getEventManager().fireStepStatesChange();
    }
    ////////////////////////////////////////////////////
    ////I_WizardStep's methods:
    ///////////////////////////////////////////////////

    public String getUserName() {
        return userName;
    }

    public String getDescription() {
        return description;
    }

    public JComponent getComponent() {
        return stepPanel;
    }

    public JComponent getHelpComponent() {
        return null;
    }

    public boolean isEnabled() {
        return accessible;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void activatedStep() {
        // Finish stays disabled while this step is shown.
        wizard.getEventManager().fireCanFinish(false);

        int previousIndex = wizard.getStepList().getPreviousStepIndex();
        // The editor is rebuilt and reconfigured only when arriving from step 0, so coming back
        // from a later step leaves the user's attributes as they were.
        if (previousIndex == 0){
            attributePanel.removeAll();
            // A GPX dataset shows a message instead of the editor, because its attributes are
            // fixed.
            if (dataSetStep.isGPXDataSetSelected()){
                String gpxMessage = Settings.getLanguage("uif.createwizard.makeattributelist.gpx_no_attributes.description", "Fix set of attributes are required for GPX dataset.");
                descriptionText.setText(gpxMessage);
            }else{
                descriptionText.setText(description);
                attributePanel.add(attributeEditor.getComponent());
            }
            // Swing needs revalidate and repaint after removeAll/add for the new content to be
            // laid out and drawn.
            attributePanel.revalidate();
            attributePanel.repaint();
            
            int type = dataSetStep.getSpatialType();
            boolean symbolsDataSet = dataSetStep.isSymbolsDataSetSelected();

            // The editor is configured even in the GPX case, although it is not shown then.
            attributeEditor.setEditor(symbolsDataSet, dataSetStep.isBoxesDataSetSelected(), dataSetStep.getSelectedFeatureDetector(), type);
        }

    }

}
