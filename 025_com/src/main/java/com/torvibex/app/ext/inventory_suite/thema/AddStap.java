/*
 * Wizard step that lets the user pick a database and a workspace, then, when its button is
 * pressed, gathers the theme definition from the data and attribute steps and asks the client to
 * create the theme. The constructor fills both combo boxes before registering itself as their item
 * listener, so the starting selections are written directly by the fill methods rather than
 * through events. After that, itemStateChanged keeps selectedDatabase and selectedWorkspace in
 * step with the combos, and actionPerformed reads them. On success it saves the theme, disables
 * the button, refreshes the client's views and lets the wizard finish; otherwise it shows a
 * failure status.
 */
package com.torvibex.app.ext.inventory_suite.thema;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.client.ThemeCreateWizard;
import com.torvibex.orbit.core.render.symbol.SymbolLibrary;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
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

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class AddStap extends AbstractWizardStep implements I_WizardStep, ActionListener, ItemListener {

    /**
     * Localized title of the first workspace entry; actionPerformed compares selectedWorkspace
     * with it and passes a null workspace to addTheme when they match.
     */
    public static String DEFAULT_WORKSPACE = Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.add.deafult.workspace", "all workspaces");
    private ThemeCreateWizard wizard;
    private InventorySuiteClient client;
    private DataStap dataStep;
    private AttribuutStap attributeStep;
    private JButton button;
    private JLabel statusLabel;
    private JComboBox databaseCombo;
    /**
     * Stays null if fillDatabases throws before assigning it, which makes the add action return
     * early unless the client uses file formats.
     */
    private String selectedDatabase;
    private JComboBox workspaceCombo;
    /**
     * Holds either DEFAULT_WORKSPACE or a WorkspaceObject's getName(), even though the combo
     * displays getUsername() for those entries.
     */
    private String selectedWorkspace;

    public AddStap(InventorySuiteClient client, ThemeCreateWizard wizard, String name, String description, DataStap dataStep, AttribuutStap attributeStep) {
        super(wizard, name, description);
        this.client = client;
        this.wizard = wizard;
        this.dataStep = dataStep;
        this.attributeStep = attributeStep;
        JLabel label;
        JPanel panel, panel1;

        panel = WizardStyle.stepPanel();
        label = OrbitComponents.createLabel(Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.add.label.database", "Database") + " : ");
        this.databaseCombo = OrbitComponents.createComboBox();
        // Filling happens before the listener is attached, so adding items fires no
        // itemStateChanged here.
        this.fillDatabases();
        this.databaseCombo.addItemListener(this);

        JLabel label1 = OrbitComponents.createLabel(Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.add.label.workspace", "Workspace") + " : ");
        this.workspaceCombo = OrbitComponents.createComboBox();
        this.fillWorkspaces();
        this.workspaceCombo.addItemListener(this);

        panel1 = OrbitComponents.createPanel(new TableLayout(2));
        panel1.add(label);
        panel1.add(this.databaseCombo);
        panel1.add(label1);
        panel1.add(this.workspaceCombo);
        // The database and workspace row is shown only when file formats are not in use; the
        // combos are still created and filled either way.
        if (!client.getUseFileFormats()) {
            WizardStyle.component(panel, panel1, 8);
        }
        WizardStyle.text(panel, Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.add.text", "Press the button below to add a new theme"), 8);

        button = OrbitComponents.createButton(Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.add.button", "Add"));
        button.addActionListener(this);
        WizardStyle.button(panel, button, 8);
        statusLabel = OrbitComponents.createLabel("");
        WizardStyle.components(panel, new JComponent[]{statusLabel}, 8);

        // panel1 is reused to hold the superclass's basic component, which wraps the step panel
        // and becomes this step's component.
        panel1 = super.generateBasicComponent();
        WizardStyle.component(panel1, panel, VerticalLayout.place(5, true, true));
        super.setComponent(panel1);
    }

    private void fillDatabases(){
        try{
            String[] list = client.getListDatabases();
            String externalDatabase = client.getExternalDatabase();
            int found = -1;
            // When externalDatabase occurs more than once, the last matching index wins. Example:
            // list {"a","ext","b"} with external database "ext" gives found = 1 and combo order
            // ext, a, b.
            for(int i=0;i<list.length;i++){
                String db = list[i];
                if (db.equals(externalDatabase)){
                    found = i;
                }
            }
            if(found<0){
                // geen externe db
                for(int i=0;i<list.length;i++){
                    databaseCombo.addItem(list[i]);
                }
            }else{
                // placeer externe db eerst
                databaseCombo.addItem(list[found]);
                for(int i=0;i<list.length;i++){
                    if(found!=i){
                        databaseCombo.addItem(list[i]);
                    }
                }
            }
            // The first combo entry is taken as the starting selection, which is the external
            // database whenever it was found.
            selectedDatabase = (String)databaseCombo.getItemAt(0);
        }catch(Exception e){
            Message.printError("AddStap", e, "Error while fill combobox databases.");
        }
    }

    private void fillWorkspaces(){
        try{
            // An ItemHolder with a null object marks the default entry; itemStateChanged uses that
            // null to recognise it and store its title.
            ItemHolder wDefault = new ItemHolder(null, DEFAULT_WORKSPACE);
            workspaceCombo.addItem(wDefault);
            WorkspaceObject list[] = client.getListWorkspaces();
            for(int i=0;i<list.length;i++){
                WorkspaceObject w = list[i];
                ItemHolder item = new ItemHolder(w, w.getUsername());
                workspaceCombo.addItem(item);
            }
            // Set directly, since the default entry is added first and no listener is attached
            // yet.
            selectedWorkspace = DEFAULT_WORKSPACE;
        }catch(Exception e){
            Message.printError("AddStap", e, "Error while fill combobox workspaces.");
        }
    }

    /**
     * Re-enables the button and clears the status text (2 falls to the else branch), so entering
     * the step again allows another add after a success.
     */
    public void activatedStep() {
        button.setEnabled(true);
        setStatus(2);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == button) {
            try {
                // Runs before any input is read, so the client's inventarisatie is cleared even
                // when the add later returns early or fails.
                client.setInventarisatie(null, null, false);
                Message.print("AddStap", "Add theme");
                String themaNaam = dataStep.getNameTheme();
                Message.print("AddStap", "Name theme : " + themaNaam);
                String datasetNaam = dataStep.getNameDataset();
                Message.print("AddStap", "Name dataset : " + datasetNaam);
                String datasetGebruiker = dataStep.getDatasetUsername();
                Message.print("AddStap", "Username dataset : " + datasetGebruiker);
                String tabelNaam = dataStep.getNameTable();
                Message.print("AddStap", "Name table : " + tabelNaam);
                String typeSpatial = dataStep.getType();
                Message.print("AddStap", "Type spatial : " + typeSpatial);
                String CRSDataSet = dataStep.getCRSDataSet();
                Message.print("AddStap", "CRS dataset : " + CRSDataSet);
                String dataType = dataStep.getDataType();
                Message.print("AddStap", "Data type : " + dataType);
                String symbolNaam = dataStep.getSymbolName();
                Message.print("AddStap", "Name symbol : " + symbolNaam);
                String symbolLib = dataStep.getNameLibrary();
                Message.print("AddStap", "Name library : " + symbolLib);
                String outlineColor = dataStep.getOutlineColor();
                Message.print("AddStap", "Outline Color : " + outlineColor);
                String fillColor = dataStep.getFillColor();
                Message.print("AddStap", "Fill Color : " + fillColor);
                ArrayList attributen = attributeStep.getAttributen();
                // The list returned by the static helper replaces the attribute step's list and is
                // what gets passed to addTheme.
                attributen = InventorySuiteClient.addRequiredAttributes(attributen);
                Message.print("AddStap", "Attributes : " + attributen.size());

                Message.print("AddStap", "Database : " + selectedDatabase);
                // These early returns leave the status label unchanged; only the log line above
                // records the missing value.
                if (!client.getUseFileFormats() && selectedDatabase == null) {
                    return;
                }
                Message.print("AddStap", "Workspace : " + selectedWorkspace);
                if (selectedWorkspace == null) {
                    return;
                }
                // A null workspace stands for the default entry, any other value is the selected
                // workspace name.
                String workspace = null;
                if(!selectedWorkspace.equals(DEFAULT_WORKSPACE)){
                    workspace = selectedWorkspace;
                }

                SymbolLibrary sLib = null;
                // The SymbolLibrary object is passed to addTheme in addition to its library name
                // symbolLib.
                if ((sLib = dataStep.getSymbolLibrary()) != null) {
                    Message.print("AddStap", "Symbol library : " + sLib.getName());
                }
                boolean added = client.addTheme(themaNaam, datasetNaam,
                        datasetGebruiker, tabelNaam, typeSpatial,
                        null, CRSDataSet, dataType,
                        symbolNaam, symbolLib, fillColor, outlineColor,
                        attributen, null, selectedDatabase, workspace, sLib);

                Message.print("AddStap", "Theme is added ? " + added);
                // On success the theme is saved in the wizard, the button is disabled to stop a
                // second add, and the client's lists and map are refreshed. The wizard is told it
                // can finish before the step index change is fired.
                if (added) {
                    setStatus(0);
                    wizard.saveTheme(themaNaam);
                    button.setEnabled(false);
                    client.getInventarisatiePanel().getZoekPanel().setDefaultTheme();
                    client.addDataSet(datasetNaam);
                    client.setThemes();
                    wizard.getEventManager().fireCanFinish(true);
                    wizard.getEventManager().fireStepIndexChange();
                    client.setDataSetInDataSetList(themaNaam);
                    client.scrollToTop();
                    client.getDesktop().getQueryObjectList().clear();

                    client.repaintMap();
                } else {
                    setStatus(1);
                }
            } catch (Exception ex) {
                Message.printError("AddStap", ex, "Error bij het toevoegen van een thema.");
            }
        }
    }

    /**
     * Status codes: 0 shows the success text, 1 the failure text, any other value clears the
     * label.
     */
    private void setStatus(int id) {
        if (id == 0) {
            statusLabel.setText(Settings.getLanguage("inventarisatie_suite.step.success.label", "Successful operation"));
        } else if (id == 1) {
            statusLabel.setText(Settings.getLanguage("inventarisatie_suite.step.not.success.label", "Operation not successful"));
        } else {
            statusLabel.setText("");
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // A change of selection fires a DESELECTED event for the old item and a SELECTED event for
        // the new one; only the new item is handled.
        if (e.getStateChange() == ItemEvent.DESELECTED) {
            return;
        }
        if (e.getSource() == databaseCombo) {
            selectedDatabase = (String)e.getItem();
            Message.print("AddStap", "Database is : " + selectedDatabase);
        }
        if (e.getSource() == workspaceCombo) {
            // The workspace combo holds only ItemHolder entries, as added by fillWorkspaces.
            ItemHolder item = (ItemHolder)e.getItem();
            Object obj = item.getObject();
            // The default entry keeps its title (DEFAULT_WORKSPACE), while a real workspace stores
            // its name, so actionPerformed can tell them apart.
            if(obj==null){
                selectedWorkspace = item.getTitle();
            }else{
                selectedWorkspace = ((WorkspaceObject) obj).getName();
            }
            Message.print("AddStap", "Workspace is : " + selectedWorkspace);
        }
    }
}
