/*
 * Applies the edit when the button is pressed: it updates the theme through the client, then
 * rewrites its data and legend, and shows the outcome in a status label. It reads the theme and
 * dataset name from the selection step, the attribute list from the attribute step and the symbol
 * or colours from the data step, so those steps must be filled in before the button is used. After
 * a success the button is locked and the wizard may finish. Activating the step unlocks the button
 * again.
 */
package com.torvibex.app.ext.inventory_suite.thema;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.client.ThemeEditWizard;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.Colors;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Last step of the edit theme wizard: updates the theme selected in the first step with the
 * attributes of the attribute step (client.updateTheme) and sets the symbol or colours of the
 * data step in the legend of its dataset.
 */
public final class EditeerStap extends AbstractWizardStep implements I_WizardStep, ActionListener {

    /**
     * Kept for its event manager, through which a successful update allows the wizard to finish.
     */
    private ThemeEditWizard wizard;
    private InventorySuiteClient client;
    private SelecteerThemaEditeerStap selectStep;
    private EditeerDataStap dataStep;
    private EditeerThemaStap attributeStep;
    private JButton button;
    private JLabel statusLabel;

    public EditeerStap(InventorySuiteClient client, ThemeEditWizard wizard, String name, String description, SelecteerThemaEditeerStap selectStep, EditeerDataStap dataStep, EditeerThemaStap attributeStep) {
        super(wizard, name, description);
        this.client = client;
        this.wizard = wizard;
        this.selectStep = selectStep;
        this.dataStep = dataStep;
        this.attributeStep = attributeStep;

        JPanel panel = WizardStyle.stepPanel();
        WizardStyle.text(panel, Settings.getLanguage("inventarisatie_suite.procedure.theme.edit.step.update.text", "Press the button below to update the theme"), 8);
        button = OrbitComponents.createButton(Settings.getLanguage("inventarisatie_suite.procedure.theme.edit.step.update.button", "Update"));
        button.addActionListener(this);
        WizardStyle.button(panel, button, 8);
        statusLabel = OrbitComponents.createLabel("");
        WizardStyle.components(panel, new JComponent[]{statusLabel}, 8);

        JPanel panel1 = super.generateBasicComponent();
        WizardStyle.component(panel1, panel, VerticalLayout.place(5, true, true));
        super.setComponent(panel1);
    }

    /**
     * Re-enables updating each time the step is shown and clears any old status.
     */
    public void activatedStep() {
        button.setEnabled(true);
        statusLabel.setText("");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() != button) {
            return;
        }
        boolean updated = false;
        try {
            // Two dataset names are used. datasetName, as given by the selection step, goes to
            // updateTheme. dataSetName, which the client looks up from the theme, picks the table,
            // the data update and the legend.
            String theme = selectStep.getTheme();
            String datasetName = selectStep.getNameDataset();
            String dataSetName = client.getDataSetNameByTheme(theme);
            String tableName = client.getTableNameByDataSetName(dataSetName);
            ArrayList<ThemaAttribuut> attributes = attributeStep.getAttributen();
            Message.print("EditeerStap", "Update theme '" + theme + "' (dataset '" + datasetName + "', table '" + tableName + "') with " + attributes.size() + " attributes");
            // updateData and the legend are touched only when updateTheme reports success, so a
            // refused update leaves the data and the legend as they were.
            updated = client.updateTheme(theme, datasetName, tableName, attributes, client.getPathFiles(tableName));
            if (updated) {
                client.updateData(dataSetName, attributes);
                updateLegend(dataSetName);
            }
        } catch (Exception ex) {
            Message.printError("EditeerStap", ex, "Error while updating the theme.");
        }
        Message.print("EditeerStap", "Theme is updated ? " + updated);
        statusLabel.setText(updated
                ? Settings.getLanguage("inventarisatie_suite.step.success.label", "Successful operation")
                : Settings.getLanguage("inventarisatie_suite.step.not.success.label", "Operation not successful"));
        if (updated) {
            // Disabled after success, as in AddStap; finishing is allowed from then on.
            button.setEnabled(false);
            wizard.getEventManager().fireCanFinish(true);
            // The map is repainted only after a success, so the new legend becomes visible.
            client.repaintMap();
        }
    }

    /**
     * Points get the symbol of the data step, lines and areas the colours that were chosen there.
     */
    private void updateLegend(String dataSetName) throws Exception {
        I_DataSet dataSet = client.getOrbitClient().findDataSet(dataSetName);
        // An unknown dataset name skips the legend without a message; the theme update itself is
        // still reported as done.
        if (dataSet == null) {
            return;
        }
        // The type is compared as an exact string, so anything other than "POINT" takes the colour
        // branch.
        if ("POINT".equals(dataStep.getType())) {
            // The library is set before the symbol name. Both come from the trimmed text fields
            // and are set even when empty.
            dataSet.runOperation(new LegendOperation(dataSetName, "Symbol.Library", dataStep.getNameLibrary()));
            dataSet.runOperation(new LegendOperation(dataSetName, "Symbol.Name", dataStep.getSymbolName()));
            return;
        }
        Color outline = dataStep.getOutlineColor();
        // Each colour is written only if it was picked in the data step, so a colour that was not
        // picked leaves the legend's current value alone.
        if (outline != null) {
            dataSet.runOperation(new LegendOperation(dataSetName, "Outline.Color", Colors.toString(outline)));
        }
        Color fill = dataStep.getFillColor();
        if (fill != null) {
            dataSet.runOperation(new LegendOperation(dataSetName, "Fill.Color", Colors.toString(fill)));
        }
    }
}
