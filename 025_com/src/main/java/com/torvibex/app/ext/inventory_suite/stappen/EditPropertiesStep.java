package com.torvibex.app.ext.inventory_suite.stappen;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.client.I_InventoryItemWizard;
import com.torvibex.app.ext.inventory_suite.panels.DetailPanel;
import com.torvibex.app.ext.panorama.PanoramaExtensionUtils;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureControlPanel;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Step to edit the properties of an existing object.
 *
 */
public final class EditPropertiesStep extends AbstractWizardStep implements ToolAction.Listener, I_WizardStep2 {

    /**
     * Reference to inventory suite.
     */
    private InventorySuiteClient client;

    /**
     * References to the wizard.
     */
    private I_InventoryItemWizard wizard;

    /**
     * The action to activate the measure attribute.
     */
    private ToolAction measureAction;

    /**
     * The button for the measure action.
     */
    private JButton measureButton;

    /**
     * Indicates that we are in the attribute measuring state.
     */
    private boolean attributeMeasureOpen;

    /**
     * Generate the Edit properties step.
     *
     *
     * @param client   the inventory suite client.
     * @param wizard   reference to the wizard.
     * @param key      the wizard step key.
     */
    public EditPropertiesStep(InventorySuiteClient client, I_InventoryItemWizard wizard, String key, String key2) {
        super(wizard, key, key2);

        // Set local variables.
        this.client = client;
        this.wizard = wizard;

        // Create measure action.
        this.measureAction =
                ToolActionFactory.create("", "inventory_suite.action.measure_attribute", "Measure Attribute", "", this);

        // Generate the step panel
        JPanel stepPanel = WizardStyle.getPanel();

        // Generate the important items
        // -- Properties 1 : Text --
        String stepText = Settings.getLanguage("inventarisatie_suite.step.data.text", "Vul de inventarisatie gegevens in van het bestaand object.");
        WizardStyle.text(stepPanel, stepText, 5);

        // -- Properties 2 : Options --
        this.measureButton = this.measureAction.createButton(true, false, false);
        // The flag starts false, so the first click on the measure button enters the measuring
        // state.
        this.attributeMeasureOpen = false;
        WizardStyle.buttons(stepPanel, new JButton[] {this.measureButton}, 8);

        JPanel panel = MeasureControlPanel.getPanelMeasurePreferences(this.client.getDesktop());
        WizardStyle.components(stepPanel, new JComponent[] {panel}, 5);

        // Generate the step for the next object button
        Insets i = new Insets(0, 0, 10,  10);

        JButton done = this.wizard.getNextObjectAction().createButton();

        JPanel buttonPanel = Components.assembleColumn(i, 1f, true,
                Components.assembleRow(null, 1f, true, done)
                );

        stepPanel.add(buttonPanel, VerticalLayout.place(5, true, true));


        // Add the step panel into the basics
        JPanel pan = this.generateBasicComponent();
        WizardStyle.component(pan, stepPanel, VerticalLayout.place(5, true, true));
        this.setComponent(pan);
    }

    @Override
    public void activatedStep() {
        // Enable the finish button
        this.wizard.getEventManager().fireCanFinish(true);
        this.wizard.getEventManager().fireStepIndexChange();

        // Changed into the select tool
        this.client.activatedSelectFunction();

        // Ensure that the detail panel is shown
        DetailPanel detailPanel = this.client.getDetailPanel();

        // The detail tab is selected last, after the select tool is activated.
        this.client.getInventarisatiePanel().setSelectedTab(detailPanel.getComponent());
    }

    // ############################################
    // I_WizardStep2

    @Override
    public void processEvent(String event, Object parameters) {
        // When the wizard step is activated
        if (event.equals("activatedStep")) {
            //////////////////////////////
            // Event handling
            this.wizard.getGeometryStep().removePanoramaStep();
            // The panorama state is refreshed after the panorama step is removed. The measure
            // action is then registered with the keyboard manager.
            this.client.getPanoramaIntegration().updateState();

            // Add the action
            this.client.addActionToKeyboardManager(this.measureAction);
       }

        // When the wizard step is deactivated
        if (event.equals("deactivatedStep")) {
            //////////////////////////////
            // Event handling

            // Reset
            resetToDetailView();

            // The keyboard action registered on activation is removed on deactivation, cancel and
            // stop. Each of these also calls resetToDetailView first.
            this.client.removeActionFromKeyboardManager(this.measureAction);
       }

        // When the wizard is canceled
        if (event.equals("cancelledWizard")) {
            //////////////////////////////
            // Event handling

            // Reset
            resetToDetailView();

            this.client.removeActionFromKeyboardManager(this.measureAction);
       }

        // When the wizard is stopped
        if (event.equals("stoppedWizard")) {
            //////////////////////////////
            // Event handling

            // Reset
            resetToDetailView();

            this.client.removeActionFromKeyboardManager(this.measureAction);
       }
    }

    @Override
    public boolean canProceed() {
        return true;
    }

    // ############################################
    //

    public boolean isAttributeMeasurePano() {
        // This returns the same flag that the measure button toggles.
        return this.attributeMeasureOpen;
    }

    // ############################################
    // ToolAction.Listener

    /**
     * Reset to detail view.
     */
    private void resetToDetailView() {
        // This method is used for the second button click and for every exit event, so leaving the
        // step always ends the measuring state. The flag is cleared first and the panorama state
        // is refreshed last.
        this.attributeMeasureOpen = false;
        this.measureButton.setText(Settings.getLanguage("inventory_suite.step.data.button.measure.open", "Measure Attribute"));

        this.client.resetMeasureManager();

        this.client.getInventarisatiePanel().getDetailPanel().setWizardAssistantPanel(true);
        this.client.getInventarisatiePanel().setSelectedTab(this.client.getInventarisatiePanel().getDetailPanel().getComponent());

        this.client.getPanoramaIntegration().updateState();
    }

    @Override
    public void actionPerformed(ToolAction action) {
        if (action == this.measureAction) {
            // The measure action toggles. The first click enters measuring and the next click
            // calls resetToDetailView.
            if (this.attributeMeasureOpen == false) {
                // The flag is set before the panels change, and updateState runs last, after the
                // mapping tab is brought to front.
                this.attributeMeasureOpen = true;

                // Update text
                this.measureButton.setText(Settings.getLanguage("inventory_suite.step.data.button.measure.close", "Return to Object Information"));

                // Stop the measure manager
                this.client.getMeasureManager().stop();

                // Show the panel
                this.client.showMeasureSidebar();

                // Disable "Wizard Assistant Panel"
                this.client.getInventarisatiePanel().getDetailPanel().setWizardAssistantPanel(false);

                // Terugschakelen
                PanoramaExtensionUtils.mappingTabToFront(this.client.getApplication());

                // EventManager
                this.client.getPanoramaIntegration().updateState();

                return;
            } else {
                // Reset
                resetToDetailView();

                return;
            }
        }
    }
}
