package com.torvibex.app.torvibex.tool.create.database_connection;

import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * FinishStep
 */
public class FinishStep implements I_WizardStep {
    /** Name of the class */
    private final String className = "FinishStep";
    /** Step enabled or not */
    private boolean enabled;
    /** Step completed or not */
    private boolean completed;
    /** Name of the finish step */
    private String userName =
            Settings.getLanguage("uif.databaseconnection.wizard.finish.username", "Save");
    /** Title for the finish step */
    private String title =
            Settings.getLanguage("uif.databaseconnection.wizard.finish.title",
                    "Save & Resource Properties");
    /** Description for the finish step */
    private String description =
            Settings.getLanguage("uif.databaseconnection.wizard.finish.description",
                    "Finishing notes");
    /** DatabaseConnectionWizard object */
    private DatabaseConnectionWizard connectionWizard;
    /** Wizard object */
    private I_Wizard wizard;
    /** Properties action */
    private ToolAction openPropertiesAction;
    /**
     * The checkbox starts unchecked the first time the panel is built.
     */
    private boolean openPropertiesDefault = false;

    private JPanel panel;
    private JCheckBox openPropertiesBox;

    /**
     * Create a FinishStep
     * Constructor
     * @param connectionWizard The database connection wizard
     * @param wizard The wizard firing the step events
     * @param openPropertiesAction Action opening the properties window
     */
    public FinishStep(DatabaseConnectionWizard connectionWizard, I_Wizard wizard, ToolAction openPropertiesAction) {
        this.connectionWizard = connectionWizard;
        this.wizard = wizard;
        this.openPropertiesAction = openPropertiesAction;
    }

    /**
     * Clear this step
     */
    public void clearStep() {
        // Resets the choice so a restarted wizard does not reopen the properties window unasked.
        openPropertiesBox.setSelected(false);
    }

    /**
     * Set step accessible
     * @param enabled True to enable and complete the step
     */
    public void setAccessible(boolean enabled) {
        // Enabled and completed always move together; this step has no input of its own that must
        // be filled in.
        this.enabled = enabled;
        this.completed=enabled;
        //Fire the update
        wizard.getEventManager().fireStepStatesChange();
    }

    /**
     * Get the openPropertiesAction
     * @return openPropertiesAction
     */
    public ToolAction getOpenPropertiesAction() {
        return openPropertiesAction;
    }
    /**
     * Return true if the open properties checkbox exists and is checked
     * @return true if the checkbox is checked
     */
    public boolean isOpenPropertiesChecked() {
        // Before getComponent builds the panel there is no checkbox, and this reports unchecked,
        // so finish() skips the properties action.
        if (openPropertiesBox==null){
            return false;
        }
        return openPropertiesBox.isSelected();
    }

    /**
     * Get the user name of this step
     * @return userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Get the description of this step
     * @return description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get the component of this step
     * @return panel
     */
    public JComponent getComponent() {
        // The panel is built once and reused, so the checkbox keeps its state between visits to
        // the step.
        if(panel==null){
            panel = WizardStyle.getPanel();
            WizardStyle.setOuterBorder(panel);

            WizardStyle.stepTitle(panel, title);
            WizardStyle.text(panel, description, 8);

            WizardStyle.space(panel, 5);

            WizardStyle.subTitle(panel, Settings.getLanguage("uif.databaseconnection.wizard.finish.subtitle.structure", "Dataset Properties"));
            WizardStyle.text(panel, Settings.getLanguage("uif.databaseconnection.wizard.finish.structure.text1",
                    "Use the Dataset Properties window to review and modify dataset naming, structure and legend.")
                    + Settings.getLanguage("uif.databaseconnection.wizard.finish.structure.text2",
                            "Structural changes can be made under the contents tab."), 2);

            //Open properties checkbox.
            JPanel checkPanel = WizardStyle.getPanel(0, 0.0F);
            WizardStyle.addIndentation(checkPanel,1);
            openPropertiesBox = OrbitComponents.createCheckBox(Settings.getLanguage("uif.databaseconnection.wizard.finish.checkbox.open.properties", "Open Dataset Properties Window after saving"));
            openPropertiesBox.setSelected(openPropertiesDefault);
            checkPanel.add(openPropertiesBox);
            //Add the checkbox panel to the step panel.
            WizardStyle.component(panel, checkPanel);
        }
        return panel;
    }

    /**
     * Get the help component of this step
     * @return null
     */
    public JComponent getHelpComponent() {
        return null;
    }

    /**
     * Return true if the step is enabled or not
     * @return enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Return true if the step is completed or not
     * @return completed
     */
    public boolean isCompleted() {
        return completed;
    }

    /**
     * Check the existing required attribute in the list and fire canFinish(false) if there is one otherwise fire canFinish(true)
     */
    public void activatedStep() {
        // Finish is enabled only when the attribute list holds no required attribute name. The
        // check is repeated on every activation of this step.
        boolean existingAttribute = connectionWizard.checkExistingRequiredAttributes();
        Message.print(className, "Existing required attribute? " + existingAttribute);
        wizard.getEventManager().fireCanFinish(!existingAttribute);
    }
}
