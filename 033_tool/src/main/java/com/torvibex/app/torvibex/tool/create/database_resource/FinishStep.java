/*
 * Builds the wizard's last page, which shows notes about the Dataset Properties window and a
 * checkbox to open it after saving. On each activation the page asks the wizard whether any user
 * attribute clashes with a required attribute, and enables Finish only when none does. The wizard
 * reads the checkbox and the stored tool action at the end of finish. The wizard also switches the
 * step on and off through setAccessible, together with the configuration step.
 */
package com.torvibex.app.torvibex.tool.create.database_resource;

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
 * Finish step.
 */
public class FinishStep implements I_WizardStep {

    private final String logTag = "FinishStep";

    private boolean enabled;
    private boolean completed;

    private String userName = Settings.getLanguage(
            "uif.databaseresource.wizard.finish.username", "Save");
    private String title = Settings.getLanguage(
            "uif.databaseresource.wizard.finish.title",
            "Save & Resource Properties");
    private String description = Settings.getLanguage(
            "uif.databaseresource.wizard.finish.description", "Finishing notes");
    /**
     * The concrete wizard is needed here for checkExistingRequiredAttributes, which the generic
     * wizard interface does not offer.
     */
    private DatabaseResourceWizard resourceWizard;
    private I_Wizard wizard;
    /**
     * This action is run by the wizard after a successful finish when the checkbox is ticked.
     */
    private ToolAction propertiesAction;
    private boolean openPropertiesFlag = false;

    private JPanel contentPanel;
    private JCheckBox openPropertiesCheckBox;

    public FinishStep(DatabaseResourceWizard resourceWizard, I_Wizard wizard, ToolAction toolAction) {
        this.resourceWizard = resourceWizard;
        this.wizard = wizard;
        this.propertiesAction = toolAction;
    }

    /**
     * Reset the user interface.
     */
    public void clearStep() {
        // The checkbox exists only after getComponent has run, so the page must be built before
        // the wizard's start calls this.
        openPropertiesCheckBox.setSelected(false);
    }

    /**
     * Set the step accessible or not.
     *
     * @param isAccessible Make the step accessible if true.
     */
    public void setAccessible(boolean isAccessible) {
        // Enabled and completed always move together, as in the configuration step.
        this.enabled = isAccessible;
        this.completed = isAccessible;
        wizard.getEventManager().fireStepStatesChange();
    }

    /**
     * Get the ToolAction instance that opens the DatasetProperties window.
     * @return The properties action.
     */
    public ToolAction getOpenPropertiesAction() {
        return propertiesAction;
    }

    /**
     * Return whether we need to open the DatasetProperties window.
     * @return True if the checkbox is selected.
     */
    public boolean isOpenPropertiesChecked() {
        // Before the page is built there is no checkbox, and the answer is false.
        if(openPropertiesCheckBox == null){
            return false;
        }
        return openPropertiesCheckBox.isSelected();
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public JComponent getComponent() {
        // Built once. Later calls return the same panel, so the checkbox keeps its state across
        // visits within one run.
        if (contentPanel == null) {
            contentPanel = WizardStyle.getPanel();
            WizardStyle.setOuterBorder(contentPanel);

            WizardStyle.stepTitle(contentPanel, title);
            WizardStyle.text(contentPanel, description, 8);
            WizardStyle.space(contentPanel, 5);

            WizardStyle
                    .subTitle(
                            contentPanel,
                            Settings.getLanguage(
                                    "uif.databaseresource.wizard.finish.subtitle.structure",
                                    "Dataset Properties"));
            WizardStyle
                    .text(contentPanel,
                            Settings.getLanguage(
                                    "uif.databaseresource.wizard.finish.structure.text1",
                                    "Use the Dataset Properties window to review and modify dataset naming, structure and legend.")
                                    + Settings.getLanguage(
                                            "uif.databaseresource.wizard.finish.structure.text2",
                                            "Structural changes can be made under the contents tab."),
                            2);

            JPanel openPropertiesPanel = WizardStyle.getPanel(0, 0.0F);
            WizardStyle.addIndentation(openPropertiesPanel, 1);
            openPropertiesCheckBox = OrbitComponents
                    .createCheckBox(Settings
                            .getLanguage(
                                    "uif.databaseresource.wizard.finish.checkbox.open.properties",
                                    "Open Dataset Properties Window after saving"));
            // Starts unticked, so the properties window opens only when the user asks for it.
            openPropertiesCheckBox.setSelected(false);
            openPropertiesPanel.add(openPropertiesCheckBox);
            WizardStyle.component(contentPanel, openPropertiesPanel);

        }
        return contentPanel;
    }

    @Override
    public JComponent getHelpComponent() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public void activatedStep() {
        /*
         * Check if there exists any attributes whose name matches the required
         * attributes.
         */
        boolean canFinish = false;
        // Runs on every entry to the page, so renamed or removed attributes are re-checked each
        // time the user returns to it.
        boolean existing = resourceWizard.checkExistingRequiredAttributes();
        Message.print(logTag, "Existing required attribute? " + existing);
        if (!existing) {
            canFinish = true;
        }
        // Finish is offered only when no clash was found. It is fired even when false, so an
        // earlier true is withdrawn.
        wizard.getEventManager().fireCanFinish(canFinish);
    }
}
