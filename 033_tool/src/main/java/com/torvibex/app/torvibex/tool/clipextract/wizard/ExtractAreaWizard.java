package com.torvibex.app.torvibex.tool.clipextract.wizard;

import com.torvibex.app.torvibex.tool.clipextract.AreaExtractor;
import com.torvibex.app.torvibex.tool.clipextract.panel.ConfigurationPanel;
import com.torvibex.app.torvibex.tool.clipextract.panel.ExtractorPanel;
import com.torvibex.app.torvibex.tool.clipextract.panel.ext.I_ListenerList;
import com.torvibex.orbitx.uif.dataseteditor.UIManager;
import com.torvibex.orbitx.uif.util.ChildWindow;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.WizardEventManager;
import com.torvibex.tool.wizard2.WizardStepList;
import com.torvibex.tool.wizard2.WizardStyle;
import com.torvibex.tool.wizard2.container.NavigationComponent;
import com.torvibex.tool.wizard2.container.OverviewComponent;

import javax.swing.JComponent;

/**
 * Wizard to configure the extraction of the content in a fence
 */
public class ExtractAreaWizard implements ConfigurationPanel.Listener, ExtractorPanel.Listener, I_Wizard {
    /**
     * The internal name of the current wizard
     */
    private String internalName = "ExtractAreaWizard";
    /**
     * A component to move in the wizard
     */
    private NavigationComponent navigationComponent;
    /**
     * A component that will allow to see the step
     */
    private OverviewComponent overviewComponent;
    /**
     * Event generator for the current wizard
     */
    private WizardEventManager eventManager;
    /**
     * The list of the step of the current wizard
     */
    private WizardStepList stepList;

    /**
     * The main component for the wizard
     */
    private JComponent wizardPanel;

    /**
     * The help component for the current wizard
     */
    private JComponent helpComponent;

    /**
     * The internal name of the wizard
     */
    private static String INTERNAL_NAME = "ExtractAreaWizard";

    /**
     * The user name of the wizard
     */
    private String userName = Settings.getLanguage("extract.area.username", "Extract Objects within an area.");


    private ConfigurationPanel configurationPanel;
    private ExtractorPanel extractorPanel;
    private ChildWindow childWindow;
    private UIManager uiManager;
    private String sourceName;
    private AreaExtractor areaExtractor;
    private I_ListenerList listenerList;

    /**
     * Main constructor of the wizard.
     * @param childWindow The frame where inserting the wizard.
     * @param buttonOnTop passed to the wizard panel style
     * @param uiManager The ui manager connected to this wizard.
     * @param sourceName The sourceName (the layer used for the selection of the area)
     * @param areaExtractor The areaExtractor (executor of the wizard parameter)
     * @param listenerList The list the wizard panels are registered in as area listeners.
     */
    public ExtractAreaWizard(ChildWindow childWindow,boolean buttonOnTop, UIManager uiManager, String sourceName,AreaExtractor areaExtractor, I_ListenerList listenerList) {
        this.childWindow = childWindow;
        this.uiManager = uiManager;
        this.sourceName = sourceName;
        this.areaExtractor= areaExtractor;
        this.listenerList = listenerList;
        eventManager = new WizardEventManager();
        stepList = new WizardStepList(this);

        //The panels
        configurationPanel = new ConfigurationPanel(this, uiManager,sourceName);
        // The panel reports its settings back through changedConfigurationPanel. Registering it
        // with listenerList lets fence changes reach it through changedArea. A null list leaves
        // both panels without area events.
        configurationPanel.addListener(this);
        if(this.listenerList!=null){
            this.listenerList.addListener(configurationPanel);
        }

        extractorPanel = new ExtractorPanel(this);
        extractorPanel.addListener(this);
        if(this.listenerList!=null){
            this.listenerList.addListener(extractorPanel);
        }

        //The list of step

        stepList.clear();
        stepList.add(configurationPanel);
        stepList.add(extractorPanel);

        //Main interface.
        navigationComponent = new NavigationComponent(this);
        overviewComponent = new OverviewComponent(this);
        wizardPanel = WizardStyle.wizardPanel(this, buttonOnTop);
    }


    /**
     * Only hides the window, without disposing it. The panels stay registered in listenerList.
     */
    @Override
    public void cancel() {
        if(childWindow!=null){
            childWindow.setVisible(false);
        }
    }

    /**
     * Finishing does the same as cancelling. Extraction runs only through doExtract.
     */
    @Override
    public void finish() {
        cancel();
    }

    @Override
    public String getInternalName() {
        return INTERNAL_NAME;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public WizardStepList getStepList() {
        return stepList;
    }

    @Override
    public JComponent getComponent() {
        return wizardPanel;
    }

    @Override
    public JComponent getHelpComponent() {
        // Created on first request and then reused, so every call returns the same panel.
        if (helpComponent == null) {
            helpComponent = OrbitComponents.createPanel();
        }
        return helpComponent;
    }

    @Override
    public void start() {
        // Listeners first learn the step configuration and that cancelling is allowed. Only then
        // is the first step selected.
        getEventManager().fireStepConfigurationChange();
        eventManager.fireCanCancel(true);
        stepList.setStepIndex(0);
    }

    /**
     * @see I_Wizard
     * @return WizardEventManager
     */
    @Override
    public WizardEventManager getEventManager() {
        return eventManager;
    }

    @Override
    public void changedConfigurationPanel(Object[] args) {
        // An empty array is ignored. args[0] must be a Boolean: a null element throws
        // NullPointerException on unboxing, and any other type throws ClassCastException. Later
        // elements are ignored.
        if(args.length<=0){
            return;
        }
        boolean cutObject = (Boolean)args[0];
        areaExtractor.setCutObjects(cutObject);
    }

    @Override
    public void doExtract() {
        // Uses whatever cut-objects setting the configuration panel last reported, or the
        // extractor's own setting if none was reported.
        areaExtractor.doExtract();
    }
}
