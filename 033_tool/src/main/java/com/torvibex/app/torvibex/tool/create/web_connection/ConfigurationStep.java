/*
 * Shows the configuration definitions for the web format chosen in ResourceStep, inside a panel
 * built by WebResourceUtils. getComponent builds the step's panel once, with an empty configPanel
 * slot. activatedStep reads the current format from the resource step and fills that slot. It
 * rebuilds only when there is no WebResourceUtils yet or the format has changed, so definitions
 * the user entered survive moving back and forth. clearStep drops the utils to force a rebuild,
 * and getComponent must run before activatedStep because configPanel is created there.
 */
package com.torvibex.app.torvibex.tool.create.web_connection;

import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Wizard step that shows the configuration definitions for the format selected in the
 * {@link ResourceStep}.
 */
public class ConfigurationStep implements I_WizardStep{

    private final String stepTag = "ConfigurationStep";
    /**
     * enabled and completed are only ever set together by setAccessible; the step has no input
     * check of its own.
     */
    private boolean enabled;
    private boolean completed;
    private I_Wizard wizard;

    private String title = Settings.getLanguage("uif.webresource.wizard.configuration.title", "Configuration Component");
    private String userName = Settings.getLanguage("uif.webresource.wizard.configuration.username", "Configuration");
    private String description = Settings.getLanguage("uif.webresource.wizard.configuration.description", "Add the configuration");

    private JPanel panel;
    private JPanel configPanel;
    private ResourceStep resourceStep;
    private WebResourceUtils webResourceUtils;


    /**
     * The resource step is kept so the format can be read again on every activation instead of
     * once at construction.
     */
    public ConfigurationStep(I_Wizard wizard, ResourceStep resourceStep){
        this.wizard = wizard;
        this.resourceStep = resourceStep;
    }


    @Override
    public void clearStep() {
        // The WebResource utils will be regenerated when activatedStep() is triggered.
        this.webResourceUtils = null;
    }

    /**
     * Returns the current configuration definitions, or null if none have been created yet.
     */
    public String[] getDefinitions(){
        // Null until activatedStep has run after construction or after the last clearStep.
        if(webResourceUtils==null){
            return null;
        }
        else{
            return webResourceUtils.getDefinitions();
        }
    }


    @Override
    public void setAccessible(boolean isSelected) {
        // Both flags follow the same value, so an accessible step also counts as completed.
        this.enabled = isSelected;
        this.completed = isSelected;
        // Tells the wizard to refresh step states after the flags change.
        wizard.getEventManager().fireStepStatesChange();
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
        // Built lazily once; later calls return the same panel, so configPanel keeps its contents
        // between calls.
        if(panel == null) {
            this.panel = WizardStyle.getPanel();
            WizardStyle.setOuterBorder(panel);

            WizardStyle.stepTitle(panel, title);
            WizardStyle.text(panel, description, 8);

            // Empty slot that activatedStep fills; BorderLayout lets the definitions panel take
            // the whole center.
            configPanel = OrbitComponents.createPanel(new BorderLayout());

            WizardStyle.component(panel, configPanel);

        }
        return panel;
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

        // Gives "WMS", "WMTS" or the selected tile map format from the resource step's combo box.
        String format = resourceStep.getFormatName();

        // If the list of configuration properties should be refreshed.
        if(this.webResourceUtils==null || !format.equals(webResourceUtils.getFormat())){

            // Old definitions are removed first so only one definitions panel is ever shown. For
            // example, switching from WMS to WMTS rebuilds, while returning with WMS still
            // selected keeps the existing panel and its values.
            configPanel.removeAll();
            webResourceUtils = new WebResourceUtils(format);
            configPanel.add(webResourceUtils.getDefinitionsPanel(), BorderLayout.CENTER);

            // Revalidate container to make changes take effect.
            configPanel.revalidate();
            // repaint follows revalidate so the area of the removed panel is redrawn as well as
            // laid out again.
            configPanel.repaint();
        }

    }

}
