package com.torvibex.app.torvibex.tool.clipextract.panel;

import com.torvibex.app.torvibex.tool.clipextract.panel.ext.I_AreaListener;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This is the last step of the wizard.
 * It starts the extraction.
 */



public class ExtractorPanel implements I_AreaListener , ToolAction.Listener,I_WizardStep {

    /** UserName */
    private String userName = Settings.getLanguage("extract.area.wizard.extractorpanel.username","Extract");
    /** Description */
    private String description = Settings.getLanguage("extract.area.wizard.extractorpanel.description","Extract and Export");

    /**
     * Starts false and follows changedArea, so extraction stays unavailable until a non-empty area
     * is reported.
     */
    private boolean enabled;
    private boolean completed;
    private I_Wizard wizard;
    private List<Listener> listeners;
    // panel
    private JPanel panel;
    // actions
    private ToolAction extractAction;

    /**
     * Constructor
     */
    public ExtractorPanel(I_Wizard wizard){
        this.wizard = wizard;
        this.completed = false;
        this.enabled = false;
    }

    /**
     * Create Actions
     */
    public void createActions() {
        // The identity of this action is how actionPerformed recognises the Extract button.
        extractAction = ToolActionFactory.create(
                "extract_area" ,
                "extract.area.wizard.extractor.panel.extract.button",
                "Extract...",
                "Specify output file and execute extraction",
                this);
    }

    /**
     * Create graphic components
     */
    public void createComponents() {
        // TabPanel
        panel = WizardStyle.getPanel();
        WizardStyle.setOuterBorder(panel);
        // stepTitle
        WizardStyle.stepTitle(panel, description);
        JLabel mess = OrbitComponents.createLabel(
                Settings.getLanguage(
                        "extract.area.wizard.extractor.panel.label",
                        "Ready. Click button to execute.")
        );
        WizardStyle.component(panel , mess , 15);
        JButton extractButton = extractAction.createButton(true, false, true);
        WizardStyle.component(panel, extractButton, 12, 0.3f);
    }

    public void activatedStep() {
    }

    /**
     * Get the Component on which the step is represented
     * @return Used Component
     */
    public JComponent getComponent() {
        // Actions must exist before components, since the Extract button is built from
        // extractAction. Both run once, on the first request.
        if( panel == null ) {
            createActions();
            createComponents();
        }
        return panel;
    }

    /**
     * Get the Description of the step
     * @return Step Description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get help component for a step
     * @return help component
     */
    public JComponent getHelpComponent() {
        return null;
    }

    /**
     * Get the used name for the step
     * @return User Name
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Does this pane is completed.
     * @return Is completed
     */
    public boolean isCompleted() {
        // Always false: this last step is never marked completed, whatever the extraction result.
        return false;
    }

    /**
     * Is the step enabled.
     * @return Is enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Actions on Components
     * @param toolAction1 ToolAction which made the order.
     */
    public void actionPerformed(ToolAction toolAction1) {
        // Any other action routed to this panel is ignored.
        if ( toolAction1 == extractAction ) {
            Message.print("ExtractorPanel" , "Do the extraction of the area");
            informListeners();
        }
    }

    /**
     * Add a listener.
     * @param listener Listener to be added
     */
    public void addListener(Listener listener) {
        if ( listener == null ) {
            Message.print("ExtractorPanel", "The listener to add is NULL");
            return;
        }
        if ( listeners == null ) {
            listeners = new ArrayList<Listener>();
        }
        // Duplicates are allowed, so a listener added twice runs doExtract twice per click.
        listeners.add(listener);
    }

    /**
     * Remove a listener
     * @param listener  Listener to remove
     */
    public void removeListener(Listener listener) {

        if ( listener == null ) {
            Message.print("ExtractorPanel",
                    "WARNING : Thee listener to remove is NULL");
            return;
        }
        if ( listeners == null ) {
            Message.print("ExtractorPanel" ,
                          "WARNING : Can't remove listener," +
                          " because the list of listeners is NULL");
            return;
        }
        // Removes one occurrence only.
        listeners.remove(listener);
    }

    /**
     * Extract Listeners
     */
    public void informListeners() {
        // With no listeners nothing is extracted and no step change is fired.
        if ( listeners == null ) {
            return;
        }
        for ( Listener listener : listeners ) {
            // Extractions run synchronously in registration order; an exception from one skips the
            // rest and the step-state event below.
            listener.doExtract();
        }
        // Say that we have a stepChange, so update the label on the wizard
        wizard.getEventManager().fireStepStatesChange();
    }

    /**
     * There's a change on area ...
     * @param areaEmpty Does the area is empty
     */
    @Override
    public void changedArea(boolean areaEmpty) {
        // Extract Allowed only if not empty
        enabled = !areaEmpty;
        // Fired so the wizard re-reads isEnabled and updates this step as soon as the area
        // changes.
        wizard.getEventManager().fireStepStatesChange();
    }


    /**
     * Listeners of this Pane
     */
    public static interface Listener {

        /**
         * Execute the extraction
         */
        void doExtract();
    }

}
