package com.torvibex.app.ext.kerneldensity;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The step within the kernel density Wizard that makes the user enter in
 * how they want the cell size and certain calculations to be made.
 *
 */
public class SettingStep implements I_WizardStep2, KeyListener {
    // The name of this step within the kernel density Wizard.
    private String name = "SettingStep";
    // Becomes true when this step is active.
    private boolean enabled = false;
    // Becomes true when this step has been completed.
    private boolean completed = false;
    // Specifies whether the settings have been set.
    private int setting = SETTING_NOTSET;
    // The user has not set calculations set.
    public static final int SETTING_NOTSET = 1;
    // The user has set the calculations.
    public static final int SETTING_SELECT = 2;
    // The user friendly name for this step.
    private String userName = Settings.getLanguage("kerneldensity.wizard.step2.username", "Setting");
    // Description of this step.
    private String description = Settings.getLanguage(
            "kerneldensity.wizard.step2.description", "Settings");
    // The component that represents this step.
    private JPanel panel;
    // Specifies how big each cell should be.
    private JLabel cellSizeLabel;
    // Specifies the radius to make calculations on.
    private JLabel radiusLabel;
    // The text field to specify the cell size.
    private JTextField cellSizeField;
    // The text field to specify the radius.
    private JTextField radiusField;
    // A list of listening KernelDensityWizardLogic.
    private ArrayList<Listener> listeners;
    // Ths Kernel Density Wizard to which this step belongs.
    private I_Wizard wizard;

    /**
     * The panel and text fields stay null until getComponent is called. getCellSize, getRadius,
     * setSource and canProceed all rely on that call having happened first.
     */
    public SettingStep(I_Wizard wizard) {
        this.wizard = wizard;
    }

    /**
     * Specifies how big each cell should be.
     *
     * @return The cell size.
     */
    public String getCellSize() {
        // This returns the raw text, which may be empty or non-numeric. Callers must parse it
        // themselves.
        return cellSizeField.getText();
    }

    /**
     * The radius to set the calculations on.
     *
     * @return The radius.
     */
    public String getRadius() {
        return radiusField.getText();
    }

    /**
     * Adds a KernelDensityWizardLogic to this step.
     *
     * @param listener A KernelDensityWizardLogic that implements the Listener interface.
     */
    public void addListener(Listener listener) {
        // The list is created on the first add. updateState iterates it without a null check, so a
        // listener must be added before this step is activated or given a source.
        if (listeners == null) {
            listeners = new ArrayList<Listener>();
        }
        listeners.add(listener);
    }

    /**
     * Removes the listening KernelDensityWizardLogic.
     *
     * @param listener A KernelDensityWizardLogic that implements the Listener interface.
     */
    public void removeListener(Listener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Updates the setting of the calculations.
     */
    private void updateState() {
        // The setting depends only on whether a source has been chosen, not on what is typed in
        // the fields.
        if (!enabled) {
            setting = SETTING_NOTSET;
        } else {
            setting = SETTING_SELECT;
        }
        // Listeners are told before completed is updated and before the state-change event fires.
        for (int i = 0; i < listeners.size(); i++) {
            Listener listener = listeners.get(i);
            listener.settingSet(setting);
        }

        // completed is true exactly when setting is SETTING_SELECT.
        if (setting == SETTING_NOTSET) {
            completed = false;
        } else {
            completed = true;
        }

        wizard.getEventManager().fireStepStatesChange();
    }

    /**
     * The user has set the source step.
     *
     * @param source     What kind of source type to make calculations on.
     * @param radius0    The radius to make the calculations on which depend
     *                   on the cell size.
     * @param cellSize0  How big each cell will be.
     * @param modelDef   Spatial model definition.
     */
    public void setSource(int source, double radius0, double cellSize0, ModelDefinition modelDef) {
        // Without a model definition, the fields keep their current text. With one, the double is
        // turned into text the way Double.toString does it, e.g. 2.5 gives "2.5" and 1.0E7 gives
        // "1.0E7", and parseDouble reads both back.
        if (modelDef != null) {
            radiusField.setText(radius0 + "");
            cellSizeField.setText(cellSize0 + "");
        }
        // A source of 1 means that nothing has been selected yet.
        enabled = (source != 1);
        updateState();
    }

    /**
     * Returns with a user friendly name.
     *
     * @return A user friendly name.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Returns the description around this step.
     *
     * @return The description around this step.
     */

    public String getDescription() {
        return description;
    }

    /**
     * Returns the component that represents this step.
     *
     * @return The component that represents this step.
     */
    public JComponent getComponent() {
        // The panel is built once and reused, so text typed into the fields survives moving
        // between steps.
        if (panel == null) {
            panel = WizardStyle.getPanel();
            WizardStyle.setOuterBorder(panel);

            WizardStyle.stepTitle(panel, description);

            // Search radius label and field
            radiusLabel = OrbitComponents.createLabel(
                    Settings.getLanguage("kerneldensity.wizard.step2.radius.label", "Search Radius : "));
            JPanel radiusPanel = OrbitComponents.createPanel();
            // Both fields are 17 columns wide.
            radiusField = OrbitComponents.createTextField(17);
            // The fields start at "0.0", which is numeric, so canProceed accepts them unchanged.
            radiusField.setText("0.0");
            // This step is registered as a key listener, but all its key methods are empty.
            radiusField.addKeyListener(this);
            radiusPanel.add(radiusField);

            cellSizeLabel = OrbitComponents.createLabel(
                    Settings.getLanguage("kerneldensity.wizard.step2.cellsize.label", "CellSize : "));
            JPanel cellSizePanel = OrbitComponents.createPanel();
            cellSizeField = OrbitComponents.createTextField(17);
            cellSizeField.setText("0.0");
            cellSizeField.addKeyListener(this);
            cellSizePanel.add(cellSizeField);

            WizardStyle.addIndentation(radiusPanel, 1);
            WizardStyle.addIndentation(cellSizePanel, 1);
            WizardStyle.component(panel, radiusLabel);
            WizardStyle.component(panel, radiusPanel);
            WizardStyle.component(panel, cellSizeLabel);
            WizardStyle.component(panel, cellSizePanel);
        }
        return panel;
    }

    /**
     * Returns the help component for this step. This step does not have a
     * help file.
     *
     * @return The help component for this step.
     */
    public JComponent getHelpComponent() {
        return null;
    }

    /**
     * Returns if this step has been selected by the user.
     *
     * @return True - if the step is selected, otherwise false.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns if the user has completed this step of the Wizard.
     *
     * @return True - if the user has completed this step, otherwise false.
     */
    public boolean isCompleted() {
        return completed;
    }

    /**
     * Part of the I_WizardStep interface. This method is called when this
     * step is starting.
     */
    public void activatedStep() {
        updateState();
    }

    /**
     * Returns if the user can proceed beyond this step to the next step.
     *
     * @return True - if the user can proceed, otherwise false.
     */
    public boolean canProceed() {
        // Empty fields give one warning and return false. Non-numeric text gives another warning
        // and returns false. Zero and negative numbers pass, and parseDouble ignores surrounding
        // whitespace, so " 5" is accepted.
        boolean radiusEmpty = radiusField.getText().equals("");
        boolean cellSizeEmpty = cellSizeField.getText().equals("");
        boolean textFieldEmpty = false;
        if (radiusEmpty || cellSizeEmpty) {
            textFieldEmpty = true;
        }
        if (textFieldEmpty) {
            String message = Settings.getLanguage(
                    "kerneldensity.wizard.step2.attribute.text",
                    "Not all attribute values have been entered.");
            MessageDialog.showWarningDialog(panel, message, getUserName());
        } else {
            try {
                // The parsed values are discarded; this only checks that both texts parse. The
                // logic parses them again when the kernel is created.
                Double.parseDouble(radiusField.getText());
                Double.parseDouble(cellSizeField.getText());
            } catch (Exception e) {
                String message = Settings.getLanguage(
                        "kerneldensity.wizard.step2.value.text",
                        "Only numerical values in the textfields.");
                MessageDialog.showWarningDialog(panel, message, getUserName());
                return false;
            }
        }
        // At this point both fields are either parseable or at least one is empty.
        return !textFieldEmpty;
    }

    /**
     * Part of the I_WizardStep2 interface. This does nothing.
     *
     * @param eventName Name of the event.
     * @param obj       The object that comes with the event.
     */
    public void processEvent(String eventName, Object obj) {
    }

    /**
     * Invoked when a key is pressed. This does nothing.
     *
     * @param event KeyEvent.
     */
    @Override
    public void keyPressed(KeyEvent event) {
    }

    /**
     * Invoked when a key hs been released. This does nothing.
     *
     * @param event KeyEvent.
     */
    @Override
    public void keyReleased(KeyEvent event) {
    }

    /**
     * Invoked when a key has been typed. This does nothing.
     *
     * @param event KeyEvent.
     */
    @Override
    public void keyTyped(KeyEvent event) {
    }

    /**
     * The interface that specifies that when the user selected a source,
     * meaning a cell size, and specific calculations the Listener (KernelDensityWizardLogic)
     * should take over.
     */
    public static interface Listener {

        /**
         * The setting has been set.
         *
         * @param setting0 The setting is a cell size and calculations.
         */
        public void settingSet(int setting0);
    }

}
