package com.torvibex.app.ext.inventory_suite.thema;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.client.ThemeDeleteWizard;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * SelecteerThemaVerwijderStap dient om een bestaand thema te verwijderen.
 */
public final class SelecteerThemaVerwijderStap extends AbstractWizardStep implements I_WizardStep, ActionListener, ItemListener {

    /**
     * Wizard
     */
    private ThemeDeleteWizard wizard;

    /**
     * Inventory Client
     */
    private InventorySuiteClient client;

    /**
     * Thema combobox
     */
    private JComboBox themeComboBox;

    /**
     * Lijst met mogelijke thema's
     */
    private ArrayList<String> descriptions;

    /**
     * Geselecteerde thema
     */
    private String theme;

    /**
     * Knop "Verwijder"
     */
    private JButton removeButton;

    /**
     * Status-label
     */
    private JLabel statusLabel;

    /**
     * Constructor
     *
     * @param client
     * @param wizard
     * @param name
     * @param description
     */
    public SelecteerThemaVerwijderStap(InventorySuiteClient client, ThemeDeleteWizard wizard, String name, String description) {
        // Listeners are registered before the initial selection further down, so selecting the
        // active dataset's theme goes through itemStateChanged and gets saved there.
        super(wizard, name, description);

        this.client = client;
        this.wizard = wizard;

        JPanel panelste = WizardStyle.stepPanel();

        // Hoofding
        WizardStyle.text(panelste, Settings.getLanguage("inventarisatie_suite.procedure.theme.remove.step.select.text",
                "Select a theme for removing"), 8);

        // ComboBox
        this.descriptions = this.client.getListDescriptions();
        // The combo model is built from this list, so model index = list index + 1 (slot 0 is
        // CHOOSE_THEME).
        String[] descriptions_array = this.descriptions.toArray(new String[0]);
        this.themeComboBox = OrbitComponents.createComboBox();
        themeComboBox.setModel(createComboModel(descriptions_array));
        // Start from the placeholder so that, with no active dataset, the else branch below saves
        // CHOOSE_THEME.
        this.theme = InventorySuiteClient.CHOOSE_THEME;
        // Added after setModel, so building the initial model never reaches itemStateChanged.
        themeComboBox.addItemListener(this);
        WizardStyle.components(panelste, new JComponent[]{themeComboBox}, 10);

        // Verwijder-label
        WizardStyle.text(panelste, Settings.getLanguage("inventarisatie_suite.procedure.theme.remove.step.remove.text",
                "Press the button below to remove a theme."), 8);

        // Verwijder-knop (Remove)
        this.removeButton = OrbitComponents.createButton
                (Settings.getLanguage("inventarisatie_suite.procedure.theme.remove.step.remove.button", "Remove"));
        removeButton.addActionListener(this);
        // Stays disabled until a real theme is selected; itemStateChanged is the only place in
        // this class that enables it.
        this.removeButton.setEnabled(false);
        WizardStyle.button(panelste, removeButton, 8);

        // Status-label "Successful operation" of "Operation not successful"
        this.statusLabel = OrbitComponents.createLabel("");
        WizardStyle.components(panelste, new JComponent[]{statusLabel}, 8);

        // component
        JPanel component = super.generateBasicComponent();
        WizardStyle.component(component, panelste, VerticalLayout.place(5, true, true));
        super.setComponent(component);

        // Beschrijving van de actieve dataset, indien aanwezig
        String dataSetName = this.client.getClientManager().getActiveDataSetName();
        com.torvibex.tool.message.Message.print("SelecteerThemaVerwijderStap", "Actieve dataset is "
                + dataSetName);
        String dataSetDescription = null;
        if (dataSetName != null) {
            dataSetDescription = this.client.getDescriptionByDataSetName(dataSetName);
        }

        // Zo ja, toon die inventarisatie in de juiste combobox
        if (dataSetDescription != null) {
            // If the description matches no item, nothing is selected or saved and the placeholder
            // remains.
            int count = themeComboBox.getItemCount();
            for (int i = 0; i < count; i++) {
                String s = (String) themeComboBox.getItemAt(i);
                if (s.equals(dataSetDescription)) {
                    // Fires itemStateChanged, which resolves and saves the theme and enables the
                    // Remove button.
                    themeComboBox.setSelectedIndex(i);
                    return;
                }
            }
        } // Zo nee, activeer de default thema
        else {
            // Only reached when there is no active dataset or it has no description.
            this.saveTheme(this.theme);
        }
    }

    /**
     * Maak een comboboxmodel met vooraan de keuze "kies thema", gevolgd door de items
     *
     * @param items Items voor combobox
     * @return nieuwe comboboxmodel
     */
    private static DefaultComboBoxModel createComboModel(String[] items) {
        // Slot 0 always holds CHOOSE_THEME, so item i ends up at model index i + 1; an empty array
        // yields a model with only the placeholder.
        final DefaultComboBoxModel model = new DefaultComboBoxModel();
        model.addElement(InventorySuiteClient.CHOOSE_THEME);
        for (int i = 0; i < items.length; i++) {
            model.addElement(items[i]);
        }
        return model;
    }

    @Override
    public final void activatedStep() {
        // Werk de combobox indien nodig bij
        this.descriptions = this.client.getListDescriptions();
        String[] descriptions_array = this.descriptions.toArray(new String[0]);
        DefaultComboBoxModel model = createComboModel(descriptions_array);
        themeComboBox.setModel(model);
        // Toon de huidige inventarisatie in de juiste combobox
        String description = this.client.getDescriptionByTheme(this.theme);
        if (this.descriptions.contains(description)) {
            // Taken from the model rather than the list, because the model is shifted by one for
            // the placeholder.
            int index = model.getIndexOf(description);
            // Selecting re-enters itemStateChanged, which derives the theme from the description
            // again and saves it.
            themeComboBox.setSelectedIndex(index);
            return;
        }
        themeComboBox.setSelectedIndex(0);
        this.theme = InventorySuiteClient.CHOOSE_THEME;
    }

    /**
     * Thema getter
     *
     * @return theme
     */
    public final String getTheme() {
        return this.theme;
    }

    /**
     * Dataset name getter
     *
     * @return dataSet name
     */
    public final String getNameDataset() {
        // Without file formats the name is lower-cased with spaces turned into underscores, e.g.
        // "Street Lights" becomes "street_lights"; with file formats it is returned unchanged.
        if (!client.getUseFileFormats()) {
            return this.theme.toLowerCase().replaceAll(" ", "_");
        }
        return this.theme;
    }

    /**
     * Tabelnaam getter
     *
     * @return table name
     */
    public final String getNameTable() {
        // Same derivation as getNameDataset, so dataset and table name are always equal.
        if (!client.getUseFileFormats()) {
            return this.theme.toLowerCase().replaceAll(" ", "_");
        }
        return this.theme;
    }

    /**
     * Sla een geselecteerd thema op
     *
     * @param theme
     */
    private void saveTheme(String theme) {
        this.client.setObjectTheme(theme);
        this.client.setDataSetList(theme, this.descriptions);
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        // Only listen for item selection (not deselection)
        if (e.getStateChange() == ItemEvent.DESELECTED) {
            // A selection change also fires a DESELECTED event for the previous item, which must
            // not overwrite the theme.
            return;
        }
        if (e.getSource() == themeComboBox) {
            String descr = e.getItem().toString();
            this.theme = this.client.getThemeByDescription(descr);
            // Placeholder or unknown description: Remove is disabled and nothing is saved.
            if (this.theme == null || this.theme.equals(InventorySuiteClient.CHOOSE_THEME)) {
                this.removeButton.setEnabled(false);
                return;
            }
            this.removeButton.setEnabled(true);
            this.saveTheme(this.theme);
            // Any other code than 0 or 1 clears a previous success or failure message.
            this.updateStatus(2);
        }
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Verwijder-knop
        if (e.getSource() == removeButton) {
            try {

                if (this.theme == null) {
                    return;
                }

                // Debug-info message
                com.torvibex.tool.message.Message.print("SelecteerThemaVerwijderStap", "Name theme : " + this.theme);

                // Vraag bevestiging aan gebruiker Remove Theme; Inventarisatie moet afgesloten worden
                // Toon ook gemakkelijk herkenbare beschrijving
                String descr = this.client.getDescriptionByTheme(this.theme);
                // Only a result of -1 aborts; every other answer proceeds with the removal.
                int result = MessageDialog.showQuestionDialog(
                        null,
                        Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.question.remove.theme", "Do you want to remove the selected theme")
                                + " '" + descr + "' ?",
                        Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning"),
                        2);
                if (result == -1) {
                    return;
                }

                // A) Sluit inventarisatie af indien nodig
                client.setInventarisatie(null, null, false);

                // B) Bepaal de datasetnaam
                String q = this.getNameDataset();
                if (q == null) {
                    return;
                }
                // Debug-info message
                com.torvibex.tool.message.Message.print("SelecteerThemaVerwijderStap", "Name dataset : " + q);

                // C) Bepaal de tabelnaam
                String r = this.getNameTable();
                if (r == null) {
                    return;
                }

                // Debug-info message
                com.torvibex.tool.message.Message.print("SelecteerThemaVerwijderStap", "Name table : " + r);

                // D) Verwijder alle objecten van deze thema
                client.removeAllDataTheme(this.theme, q);
                // E) Verwijder het thema
                boolean removed = client.removeTheme(this.theme, q, r);

                // Debug-info message
                com.torvibex.tool.message.Message.print("SelecteerThemaVerwijderStap", "Theme is removed ? " + removed);

                // On failure only the status changes; the button stays enabled and the combobox
                // keeps its selection so the user can retry.
                if (removed) {
                    this.updateStatus(0);
                    this.removeButton.setEnabled(false);
                    // F) Stel eerste themanaam in als default
                    client.getInventarisatiePanel().getZoekPanel().setDefaultTheme();
                    // G) Verwijder dataset van datapanel
                    client.removeDataSet(q);
                    // H) Werk de thema's bij
                    client.setThemes();
                    // I) Verwijder de datafolder van dit thema
                    client.removeDataFolder(this.theme);
                    // J) Werk de combobox bij
                    this.descriptions = this.client.getListDescriptions();
                    String[] descriptions_array = this.descriptions.toArray(new String[0]);
                    DefaultComboBoxModel model = createComboModel(descriptions_array);
                    // The new model starts on the placeholder, and no selection event is handled
                    // here, so theme is reset explicitly below.
                    themeComboBox.setModel(model);
                    // K) Verwijder de mogelijke selectie in de combobox: maak vooraan een ChooseTheme bij
                    this.theme = InventorySuiteClient.CHOOSE_THEME;
                    // L) Activeer Finish-knop
                    this.wizard.getEventManager().fireCanFinish(true);
                    // After a deletion the wizard can only be finished, not cancelled.
                    this.wizard.getEventManager().fireCanCancel(false);
                    this.wizard.getEventManager().fireStepIndexChange();
                    // M) Leeg de lijst met query-objecten
                    this.client.getDesktop().getQueryObjectList().clear();

                    // (Tot) slot: een repaint van de map
                    this.client.repaintMap();
                } else {
                    this.updateStatus(1);
                }

            } catch (Exception ex) {
                // Errors are only logged; the status label is left as it was.
                com.torvibex.tool.message.Message.printError("SelecteerThemaVerwijderStap", ex, "Error bij het verwijderen van een thema.");
            }
        }
    }

    /**
     * Update het uitvoer-label
     *
     * @param i
     */
    private void updateStatus(int i) {
        // 0 = success, 1 = failure, any other value clears the label.
        if (i == 0) {
            this.statusLabel.setText(Settings.getLanguage("inventarisatie_suite.step.success.label", "Successful operation"));
        } else if (i == 1) {
            this.statusLabel.setText(Settings.getLanguage("inventarisatie_suite.step.not.success.label", "Operation not successful"));
        } else {
            this.statusLabel.setText("");
        }
    }
}
