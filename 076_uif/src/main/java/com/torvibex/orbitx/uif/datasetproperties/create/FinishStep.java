package com.torvibex.orbitx.uif.datasetproperties.create;

import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This is the last wizard step. It has no required input, so it counts as completed as soon as it
 * becomes accessible, and it only holds the open-properties option.
 */
public class FinishStep implements I_WizardStep {

    /**
     * the wizard step name
     */
    private final String name = "FinishStep";

    /**
     * is this step accessible
     */
    private boolean accessible;

    /**
     * Is this step is completed.
     */
    private boolean completed;

    /**
     * the user name for this step.
     */
    private String userName = Settings.getLanguage("uif.createwizard.finish.username", "Save");

    /**
     * The title used in the wizard to describe this step
     */
    private String title = Settings.getLanguage("uif.createwizard.finish.title", "Save & Resource Properties");

    /**
     * The description used in the wizard to describe this step
     */
    private String description = Settings.getLanguage("uif.createwizard.finish.description", "Finishing notes");

    /**
     * The step panel
     */
    private JPanel panel;

    /**
     * open properties in a separate window checkbox
     */
    private JCheckBox openPropertiesBox;

    /**
     * the wizard containing this step
     */
    private I_Wizard wizard;

    /**
     * pending state flag
     */
    private boolean pending = false;

    /**
     * open properties action
     */
    private ToolAction openPropertiesAction;

    /**
     * FinishStep default constructor.
     *
     * @param wizard the wizard container for this step.
     * @param openPropertiesAction the open properties action to perform
     */
    public FinishStep(I_Wizard wizard, ToolAction openPropertiesAction) {
        // wizard must not be null, because setAccessible fires events through its event manager.
        this.wizard = wizard;
        this.openPropertiesAction = openPropertiesAction;
    }

    /**
     * This step has been made accessible.
     *
     * @param accessible is this step accessible
     */
    public void setAccessible(boolean accessible) {
        this.accessible = accessible;
        // completed mirrors accessible, so the wizard can finish as soon as the dataset step is
        // complete.
        this.completed = accessible;
        // Firing the state change lets the wizard panel redraw the enabled and completed marks of
        // its steps.
        wizard.getEventManager().fireStepStatesChange();
    }

    /**
     * Called by wizard when the wizard starts up
     */
    public void clearStep() {
        // openPropertiesBox exists only after getComponent has run. Calling this earlier throws
        // NullPointerException.
        this.openPropertiesBox.setSelected(false);
    }

    /**
     * Returns the action to open the properties dialog
     *
     * @return the action to open the properties dialog
     */
    public ToolAction getOpenPropertiesAction() {
        return openPropertiesAction;
    }

    /**
     * Is open dataset in properties window checked?
     *
     * @return false if checkbox is not checked, true otherwise
     */
    public boolean isOpenPropertiesChecked() {
        // Before the panel is built there is no check box, so the answer is false.
        if (this.openPropertiesBox == null) {
            return false;
        }
        return this.openPropertiesBox.isSelected();
    }

    /**
     * Return the user name of this step.
     *
     * @return the user name.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Return the description of this step.
     *
     * @return the description of this step.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Return the step component.
     *
     * @return the step component.
     */
    public JComponent getComponent() {
        // The panel is built once and reused. The check box keeps its state between runs until
        // clearStep resets it.
        if (panel == null) {
            // panel components
            panel = WizardStyle.getPanel();
            WizardStyle.setOuterBorder(panel);
            // title
            WizardStyle.stepTitle(panel, title);
            // description
            WizardStyle.text(panel, description, 8);
            // space
            WizardStyle.space(panel, 5);

            // Sub title for the structure section
            String caption = Settings.getLanguage("uif.createwizard.finishstep.subtitle.structure", "Dataset Properties");
            WizardStyle.subTitle(panel, caption);

            // description
            String note = Settings.getLanguage("uif.createwizard.finishstep.structure.text1",
                    "Use the Dataset Properties window to review and modify dataset naming, structure and legend.")
                    + Settings.getLanguage("uif.createwizard.finishstep.structure.text2",
                    "Structural changes can be made under the contents tab.");
            WizardStyle.text(panel, note, 2);


            final int indent = 1;
            JPanel finishPanel = WizardStyle.getPanel(0, 0.0f);
            WizardStyle.addIndentation(finishPanel, indent);

            // Create the open properties check box
            openPropertiesBox = OrbitComponents.createCheckBox(Settings.getLanguage("uif.createwizard.finishstep.checkbox.open.properties", "Open Dataset Properties Window after saving"));
            // The check box starts unchecked, so properties open only when the user asks for it.
            openPropertiesBox.setSelected(false);
            finishPanel.add(openPropertiesBox);

            WizardStyle.component(panel, finishPanel);
        }
        return panel;
    }

    /**
     * Return the help component for this step.
     *
     * @return the help component or null if there is no help panel for this
     * step.
     */
    public JComponent getHelpComponent() {
        return null;
    }

    /**
     * Set to false to hide step in wizard panel
     *
     * @return true if step is to be show in wizard panel
     */
    public boolean isEnabled() {
        // The step is shown only while accessible, which follows the completion state of the
        // dataset step.
        return accessible;
    }

    /**
     * Set to true if this step is completed
     *
     * @return completed state
     */
    public boolean isCompleted() {
        return completed;
    }

    /**
     * Called on activation
     */
    public void activatedStep() {
        // Finishing is allowed as soon as this step is reached, because it requires no input.
        this.wizard.getEventManager().fireCanFinish(true);
    }
}
