/*
 * Last wizard step: a panel of finishing notes and a checkbox asking whether to open the Dataset
 * Properties window after saving. Activating it tells the wizard that finishing is allowed.
 * Afterwards the caller reads isOpenPropertiesChecked and getOpenPropertiesAction to decide
 * whether to run the supplied action. The panel and checkbox are built lazily in getComponent.
 * clearStep expects that to have happened, while isOpenPropertiesChecked tolerates the checkbox
 * not existing yet.
 */
package com.torvibex.app.torvibex.tool.create.web_connection;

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
 * The creation tool wizard finish component.
 *
 */
public class FinishStep implements I_WizardStep {
    private final String stepTag = "FinishStep";

    private String title = Settings.getLanguage("uif.webresource.wizard.finish.title", "Save & Resource Properties");
    private String description = Settings.getLanguage("uif.webresource.wizard.finish.description", "Finishing notes");
    private String userName = Settings.getLanguage("uif.webresource.wizard.finish.username", "Save");

    private boolean enabled;
    /**
     * Like enabled, only changed by setAccessible, to the same value.
     */
    private boolean completed;
    private I_Wizard wizard;

    private boolean openPropertiesFlag = false;
    /**
     * Supplied by the constructor and only handed back through the getter; this class never runs
     * it.
     */
    private ToolAction openPropertiesAction;

    private JPanel panel;
    private JCheckBox openPropertiesCheckBox;


    public FinishStep(I_Wizard wizard, ToolAction openPropertiesAction) {
        this.wizard = wizard;
        this.openPropertiesAction = openPropertiesAction;
    }

    @Override
    public void clearStep() {
        // Needs getComponent to have created the checkbox first; resets the choice to unchecked.
        openPropertiesCheckBox.setSelected(false);
    }


    @Override
    public void setAccessible(boolean isSelected) {
        // An accessible finish step counts as completed at once, since it has no required input.
        this.enabled = isSelected;
        this.completed = isSelected;
        // Wizard is notified so its step states reflect the new flags.
        wizard.getEventManager().fireStepStatesChange();
    }

    /**
     * This method return the openPropertiesAction.
     */
    public ToolAction getOpenPropertiesAction(){
        // The caller pairs this with isOpenPropertiesChecked to decide whether to run the action
        // after saving.
        return openPropertiesAction;
    }

    /**
     * This method return the openPropertiesCheckBox value.
     */
    public boolean isOpenPropertiesChecked(){
        // Before the panel is built there is no checkbox, so the answer is false and no properties
        // window is requested.
        if(openPropertiesCheckBox==null){
            return false;
        }
        else{
            return openPropertiesCheckBox.isSelected();
        }

    }


    @Override
    public String getUserName(){ return userName; }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public JComponent getComponent() {
        // Built once; repeated calls reuse the panel and keep the checkbox state.
        if(panel == null) {
            this.panel = WizardStyle.getPanel();
            WizardStyle.setOuterBorder(panel);

            WizardStyle.stepTitle(panel, title);
            WizardStyle.text(panel, description, 8);

            WizardStyle.space(panel, 5);

            WizardStyle.subTitle(panel, Settings.getLanguage("uif.webresource.wizard.finish.subtitle.structure", "Dataset Properties"));

            // Two language strings are joined into one paragraph; each can be translated
            // separately.
            WizardStyle.text(panel, Settings.getLanguage("uif.webresource.wizard.finish.structure.text1", "Use the Dataset Properties window to review and modify dataset naming, structure and legend.") +
                    Settings.getLanguage("uif.webresource.wizard.finish.structure.text2", "Structural changes can be made under the contents tab."),2);

            // The checkbox gets its own indented panel so it sits under the explanatory text.
            JPanel checkBoxPanel = WizardStyle.getPanel(0, 0.0F);
            WizardStyle.addIndentation(checkBoxPanel, 1);
            openPropertiesCheckBox= OrbitComponents.createCheckBox(Settings.getLanguage("uif.webresource.wizard.finish.checkbox.open.properties", "Open Dataset Properties Window after saving"));
            // Starts unchecked, the same state clearStep restores.
            openPropertiesCheckBox.setSelected(false);
            checkBoxPanel.add(openPropertiesCheckBox);
            WizardStyle.component(panel, checkBoxPanel);
        }
        return this.panel;
    }

    @Override
    public JComponent getHelpComponent() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public boolean isCompleted() {
        return this.completed;
    }

    @Override
    public void activatedStep() {
        // Entering this step enables finishing; nothing in this class later sends false.
        wizard.getEventManager().fireCanFinish(true);
    }
}
