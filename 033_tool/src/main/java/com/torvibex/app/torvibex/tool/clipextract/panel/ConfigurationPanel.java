package com.torvibex.app.torvibex.tool.clipextract.panel;

import com.torvibex.app.torvibex.tool.clipextract.panel.ext.I_AreaListener;
import com.torvibex.orbitx.uif.dataseteditor.UIManager;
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
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This represent the first Step : configuration of the extraction
 */


public class ConfigurationPanel implements I_AreaListener , ToolAction.Listener ,I_WizardStep{

    /** UserName */
    private String userName = Settings.getLanguage(
            "extract.area.wizard.configpanel.username","Settings");
    /** Description */
    private String description = Settings.getLanguage(
            "extract.area.wizard.configpanel.description","Settings");

    /**
     * Always true from construction; only completed changes, and only through changedArea.
     */
    private boolean enabled;
    private boolean completed;
    private I_Wizard wizard;
    /**
     * Created lazily on the first addListener; null means nobody has registered yet.
     */
    private List<Listener> listeners;
    // panel
    private JPanel panel;
    // actions
    private ToolAction makeAreaAction;
    private ToolAction cutObjectsAction;
    // components
    private JCheckBox cutObjectsCheckBox;
    private UIManager uiManager;
    private String toolBarName;

    /**
     * Constructor
     * @param wizard
     * @param uiManager
     * @param toolBarName
     */
    public ConfigurationPanel(I_Wizard wizard,
                              UIManager uiManager,
                              String toolBarName){
        this.wizard = wizard;
        this.uiManager = uiManager;
        this.toolBarName = toolBarName;
        this.completed = false;
        this.enabled = true;
    }

    /**
     * Create Actions
     */
    public void createActions() {
        // Both actions report back to this panel, and actionPerformed tells them apart by
        // identity.
        makeAreaAction = ToolActionFactory.create(
                "make_area",
                "extract.area.wizard.configpanel.make.area.button",
                "Fence Editor ..." ,
                "Define area by a fence",
                this);
        cutObjectsAction = ToolActionFactory.create(
                "is_cut_objects",
                "extract.area.wizard.configpanel.isCutted.objects",
                "Cut Objects at Fence" ,
                "Specify if objects must be limited by the Fence area",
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

        // make area fence
        JLabel toCreateALabel = OrbitComponents.createLabel(
                Settings.getLanguage(
                        "extract.area.wizard.configpanel.make.area.label",
                        "1. Define Extraction Area by Fence")
        );
        WizardStyle.component(panel , toCreateALabel , 15);

        // Area Fence button
        JButton areaFenceButton = makeAreaAction.createButton(
                true,
                false,
                true);
        WizardStyle.component(panel , areaFenceButton  , 8, 0.3f);

        // is cutted objects or not
        JLabel cuttedLabel = OrbitComponents.createLabel(
                Settings.getLanguage(
                        "extract.area.wizard.configpanel.isCutted.number.label",
                        "2. ")
        );
        // The checkbox starts unchecked. Its state is what informListeners sends, and listeners
        // are told only after a toggle.
        cutObjectsCheckBox = cutObjectsAction.createCheckBox(false);
        JPanel subPanelCutted = WizardStyle.getFlowPanel(0,0);
        subPanelCutted.add(cuttedLabel);
        subPanelCutted.add(OrbitComponents.createLabel(" "));
        subPanelCutted.add(cutObjectsCheckBox);
        WizardStyle.component(panel , subPanelCutted , 11);
    }


    public void activatedStep() {
    }

    /**
     * Get the Component on which the step is represented
     * @return Used Component
     */
    public JComponent getComponent() {
        // Actions are created before components because the button and checkbox are built from
        // them. Both run once, on the first request.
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
        return completed;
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
    public void actionPerformed(ToolAction toolAction1 ) {
        if (makeAreaAction == toolAction1 ) {
            // The fence editor is the toolbar named by toolBarName, shown through the UI manager.
            uiManager.showToolBar( true, toolBarName );
        } else if ( cutObjectsAction == toolAction1 ) {
            // Inform the extractor that the cutting object property has changed
            informListeners();
        }
    }

    /**
     * Add a listener.
     * @param listener Listener to be added
     */
    public void addListener(Listener listener) {
        // A null listener is logged and ignored.
        if ( listener == null ) {
            Message.print("ConfigurationPanel" , "The listener to add is NULL");
            return;
        }
        if ( listeners == null ) {
            listeners = new ArrayList<Listener>();
        }
        // Duplicates are not filtered, so a listener added twice is notified twice.
        listeners.add(listener);
    }

    /**
     * Remove a listener
     * @param listener  Listener to remove
     */
    public void removeListener(Listener listener) {
        if ( listener == null ) {
            Message.print("ConfigurationPanel" ,
                    "WARNING : Thee listener to remove is NULL");
            return;
        }
        if ( listeners == null ) {
            Message.print("ConfigurationPanel" ,
                    "WARNING : " +
                    "Can't remove listener, because the list of listeners is NULL");
            return;
        }
        // Removes one occurrence only.
        listeners.remove(listener);
    }

    /**
     * If there's a change in the actions, inform listeners
     */
    public void informListeners() {
        // With no listeners, the wizard is not told of a step change either.
        if ( listeners == null ) {
            return;
        }
        Object[] objs = new Object[1];
        // values[0] is the checkbox state as a Boolean; receivers read the cut flag from that
        // index.
        objs[0] = cutObjectsCheckBox.isSelected();
        for ( Listener listener : listeners ) {
            listener.changedConfigurationPanel(objs);
        }
        // Say that we have a stepChange, so update the label on the wizard
        wizard.getEventManager().fireStepStatesChange();
    }

    /**
     * There's a change on area
     * @param areaEmpty Does the area is empty
     */
    @Override
    public void changedArea(boolean areaEmpty) {
        // The step counts as completed exactly when the area is not empty. Unlike ExtractorPanel,
        // this fires no step-state change itself.
        if ( areaEmpty ) {
            completed = false;
        } else {
            completed = true;
        }
    }

    /**
     * Listener of the ConfigurationPanel
     */
    public static interface Listener {

        /**
         * An action in the components was made.
         * @param values List of values
         */
        void changedConfigurationPanel( Object[] values );
    }

}
