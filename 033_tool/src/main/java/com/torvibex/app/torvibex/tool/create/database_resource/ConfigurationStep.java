/*
 * Holds the wizard's second page, where the user defines the attributes of the new dataset through
 * an attribute editor. The page's Swing panel and the editor are built on the first call to
 * getComponent, so getAttributeList, createWindow, clearStep and activatedStep all depend on that
 * call having run first. When the page is entered from the resource step, activatedStep rebuilds
 * the content from the resource step's current choices. The wizard switches the page on and off
 * through setAccessible as the resource step becomes complete or incomplete.
 */
package com.torvibex.app.torvibex.tool.create.database_resource;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbitx.uif.datasetproperties.create.AttributeEditor2;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Configuration step.
 */
public class ConfigurationStep implements I_WizardStep {

        private final String logTag = "ConfigurationStep";

        private boolean enabled;
        private boolean completed;

        private String userName = Settings.getLanguage(
                "uif.databaseresource.wizard.configuration.username",
                "Attributes");
        private String title = Settings.getLanguage(
                "uif.databaseresource.wizard.configuration.title",
                "Attribute Component");
        private String description = Settings.getLanguage(
                "uif.databaseresource.wizard.configuration.description",
                "Add attributes and attribute rules");
        private I_Wizard wizard;
        /**
         * The resource step is shared with the wizard and read each time this page is activated.
         */
        private ResourceStep resourceStep;

        private JPanel panel;
        /**
         * Stays null until getComponent runs. Every method that forwards to the editor relies on
         * getComponent having been called first.
         */
        private AttributeEditor2 attributeEditor;

        private JTextArea descriptionArea;
        private JPanel contentPanel;

        public ConfigurationStep(I_Wizard wizard,
                                 ResourceStep resourceStep) {
            this.wizard = wizard;
            this.resourceStep = resourceStep;
        }

        /**
         * Get the list of attributes.
         *
         * @return Attributes.
         */
        public ArrayList<AttributeDefinition> getAttributeList() {
            // The wizard reads this list both to check for clashes with required attributes and to
            // build the table columns in finish.
            return attributeEditor.getAttributeList();
        }

        /**
         * Create the sub-window.
         *
         * @param parent The parent window.
         */
        public void createWindow(Window parent) {
            // Forwards the wizard's parent window so the editor can open its own sub-windows.
            attributeEditor.createWindow(parent);
        }

        /**
         * Reset the step.
         */
        public void clearStep() {
            attributeEditor.clearEditor();
        }

        /**
         * Set the step accessible or not.
         *
         * @param isAccessible Make the step accessible if true.
         */
        public void setAccessible(boolean isAccessible) {
            // Enabled and completed always take the same value, so the step counts as done as soon
            // as it can be reached.
            this.enabled = isAccessible;
            this.completed = isAccessible;
            // Notifies the wizard's event manager so the wizard can react to the changed step
            // states.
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
            // The panel is built only once, and later calls return the same instance.
            if (panel == null) {
                panel = WizardStyle.getPanel();
                WizardStyle.setOuterBorder(panel);

                WizardStyle.stepTitle(panel, title);
                // The text area is kept so that activatedStep can swap the description for the GPX
                // notice.
                descriptionArea = WizardStyle.text(panel, description, 8);
                // The editor is created here but not added to the panel. activatedStep adds it
                // only for datasets that are not GPX.
                attributeEditor = new AttributeEditor2(true);

                contentPanel = OrbitComponents.createPanel();

                WizardStyle.component(panel, contentPanel);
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
            int previous = wizard.getStepList().getPreviousStepIndex();
            // Index 0 is the resource step in the wizard's step list, so the page is rebuilt only
            // when coming forward from it. Returning from the finish step keeps the user's edits.
            if (previous == 0) {
                // The content is emptied first so that repeated visits do not stack a second
                // editor component.
                contentPanel.removeAll();
                if (resourceStep.isGPXDataSetSelected()) {
                    descriptionArea
                            .setText(Settings
                                    .getLanguage(
                                            "uif.databaseresource.wizard.configuration.gpx_no_attributes.description",
                                            "Fix set of attributes are required for GPX dataset."));
                } else {
                    descriptionArea.setText(description);
                    contentPanel.add(attributeEditor.getComponent());
                }

                // Swing needs revalidate and repaint after children are added or removed, or the
                // old layout stays on screen.
                contentPanel.revalidate();
                contentPanel.repaint();

                /*
                 * Initialize the attribute editor from the resource step's
                 * selections.
                 */
                int spatialType = resourceStep.getSpatialType();
                // The editor is configured even in the GPX case, where it is not displayed.
                attributeEditor.setEditor(
                        resourceStep.isSymbolsDataSetSelected(),
                        resourceStep.isBoxesDataSetSelected(),
                        resourceStep.getSelectedFeatureDetector(), spatialType);
            }
        }
    }
