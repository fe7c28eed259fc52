package com.torvibex.app.ext.inventory_suite.thema;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.client.ThemeEditWizard;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class SelecteerThemaEditeerStap extends AbstractWizardStep implements I_WizardStep, ItemListener {

    /** The current client. */
    private InventorySuiteClient client;

    /** The current wizard that this step is part of. */
    private ThemeEditWizard wizard;

    private ArrayList<String> descriptions;
    private JComboBox themeSelector;

    private String selectedTheme;

    /**
     * Creates the step of the edit theme procedure that lets the user select an existing theme.
     *
     * @param client   the current inventory suite client.
     * @param wizard   the wizard this thema select step is a part of.
     * @param stepName the name of this step.
     * @param stepText the text of this step.
     */
    public SelecteerThemaEditeerStap(InventorySuiteClient client, ThemeEditWizard wizard, String stepName, String stepText) {
        super(wizard, stepName, stepText);
        this.client = client;
        this.wizard = wizard;

        SelecteerThemaEditeerStap stap = this;
        JPanel component = WizardStyle.stepPanel();

        WizardStyle.text(component,
                Settings.getLanguage("inventarisatie_suite.procedure.theme.edit.step.select.text",
                        "Select a theme that we wish to update. You can make attributes editable and searchable and you can update the usernames of the attributes."), 8);

        // Create theme combobox
        stap.descriptions = stap.client.getListDescriptions();
        // The client must return at least one description, since the first entry is read to set
        // the initial theme.
        String[] comboboxlist = stap.descriptions.toArray(new String[]{});
        stap.themeSelector = OrbitComponents.createComboBox();
        stap.themeSelector.setModel(createModel(comboboxlist));

        // Get the theme that matches the first item in the combobox and store it
        String firstItem = comboboxlist[0];
        stap.selectedTheme = stap.client.getThemeByDescription(firstItem);

        // Add item listener
        stap.themeSelector.addItemListener(stap);

        WizardStyle.components(component, new JComponent[]{stap.themeSelector}, 10);

        JPanel basicComponent = super.generateBasicComponent();
        WizardStyle.component(basicComponent, component, VerticalLayout.place(5, true, true));

        super.setComponent(basicComponent);

        String activeDataSet = client.getClientManager().getActiveDataSetName();
        Message.print("SelecteerThemaEditeerStap", "Actieve dataset is " + activeDataSet);
        String matchingTheme = null;

        if (activeDataSet != null) {
            matchingTheme = this.client.getDescriptionByDataSetName(activeDataSet);
        }

        // If the match is the already-selected first item, setSelectedIndex fires no item event,
        // so no theme is applied here; activatedStep applies it when the step is shown.
        if (matchingTheme != null) {
            for (int i = 0, j = themeSelector.getItemCount(); i<j; i++) {
                String type = (String) themeSelector.getItemAt(i);
                if (type.equals(matchingTheme)){
                    themeSelector.setSelectedIndex(i);
                    break;
                }
            }
        } else {
            // Without a matching theme no selection event occurs, so the first item's theme is
            // applied directly.
            applyTheme(selectedTheme);
        }


    }

    /**
     * Return a {@link DefaultComboBoxModel} containing
     * the elements in the given list.
     *
     * @param elements List of elements to put into the model.
     * @return the created {@link DefaultComboBoxModel} that can be used for combobox instances.
     */
    private static DefaultComboBoxModel createModel(String[] elements) {
        DefaultComboBoxModel cmodel = new DefaultComboBoxModel();
        for (int i = 0; i < elements.length; i++) {
            cmodel.addElement(elements[i]);
        }
        return cmodel;
    }

    @Override
    public final void activatedStep() {
        // Reapplies the current selection each time this step is shown, so the client holds this
        // step's theme again.
        if (selectedTheme != null) {
            applyTheme(selectedTheme);
        }
    }

    public final String getTheme() {
        return selectedTheme;
    }

    public final String getNameDataset() {
        // Requires a selected theme; for example "Water Mains" becomes "water_mains". Only spaces
        // are replaced, other characters stay as they are.
        String lowerCase = selectedTheme.toLowerCase();
        return lowerCase.replaceAll(" ", "_");

    }

    public final String getCRS() {
        String dataset = client.getDataSetNameByTheme(selectedTheme);
        return client.getCRSDataSetByDataSetName(dataset);
    }

    public final Object getDefaultParameterValue(String attributeName) {
        // Look up the default value for the dataset of the selected theme
        String dataset = client.getDataSetNameByTheme(selectedTheme);

        Object value = client.getDefaultParameterValue(dataset, attributeName);

        return value;


    }


    public final String getType() {
        int spatialObjectType = client.getSpatialObjectType();
        // Codes 1, 6 and 5 map to POINT, AREA and LINE; any other code throws
        // IllegalArgumentException.
        if (spatialObjectType == SpatialPoint.TYPE) {
            return "POINT";
        } else if (spatialObjectType == SpatialArea.TYPE) {
            return "AREA";
        } else if (spatialObjectType == SpatialLine.TYPE) {
            return "LINE";
        } else {
            throw new IllegalArgumentException("Spatial type is not LINE, AREA or POINT! : Type is " + spatialObjectType);
        }

    }

    private void applyTheme(String theme) {
        client.setObjectTheme(theme);
        // Called after setObjectTheme, passing the full description list loaded in the
        // constructor.
        client.setDataSetList(theme, descriptions);

    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        // A selection change fires DESELECTED for the old item and SELECTED for the new one;
        // handling only the latter keeps the old theme from being applied last.
        if (e.getStateChange() == ItemEvent.DESELECTED) return;
        if (e.getSource() == themeSelector) {
            String selecteditem = e.getItem().toString();

            selectedTheme = client.getThemeByDescription(selecteditem);
            applyTheme(selectedTheme);
        }

    }
}
