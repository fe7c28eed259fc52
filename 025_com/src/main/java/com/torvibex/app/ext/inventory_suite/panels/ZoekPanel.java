package com.torvibex.app.ext.inventory_suite.panels;

import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.orbitx.uif.datasetlist.AbstractDataSetListListener;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Deze klasse bevat de panel voor het tabblad "zoekfunctie" en beheert de
 * themaselectie. Hiermee wordt het juiste tabelmodel opgehaald voor de
 * attribuutweergave.
 */
public class ZoekPanel implements ItemListener {
    
	private InventorySuiteClient client = null;
	private JPanel mainPanel = null;
    private InventarisatieZoekPanel zoekPanel = null;
    private JComboBox themeComboBox = null;
    private String selectedTheme = null;
    
    // Boolean om tijdelijk het veranderen van de data-laag-groep uit te zetten.
    private boolean ignoreRefresh = false;
    // Boolean om tijdelijk automatische reacties op wijzigingen in de combobox uit te zetten.
    private boolean ignoreItemChanges = false;
    
    /**
     * The DataSetList listener added at the end calls setModelThemes on every change there. That
     * rebuilds the themes and resets the combobox; ignoreRefresh suppresses it.
     */
    public ZoekPanel(InventorySuiteClient client) {
        this.client = client;
	    
        // Maak een nieuwe panel.
	    mainPanel = OrbitComponents.createPanel(new BorderLayout());
	    
	    // Maak de themacombobox
        DefaultComboBoxModel model = client.getDefaultComboBoxModel();
        themeComboBox = OrbitComponents.createComboBox();
        themeComboBox.setModel(model);
        themeComboBox.addItemListener(this);
        
        // Toon het themalabel en de themacombobox.
        JPanel temPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        
        JLabel addLabel = OrbitComponents.createLabel(
                Settings.getLanguage("inventarisatie_suite.tab.find.label", "Thema") + " : ");
        temPanel.add(addLabel);
        temPanel.add(themeComboBox);
        // Lege rand rondom het paneel.
        temPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        
        // Stays null until a theme is picked, so refreshZoekPanel does nothing before then.
        selectedTheme = null;
        
        // Initialiseer de panel voor tabblad "zoekfunctie".
        zoekPanel = new InventarisatieZoekPanel(this, client, temPanel);
        // Voeg de panel met de attribuut-viewers toe aan het tabblad "zoekfunctie".
        mainPanel.add(zoekPanel.getComponent(), BorderLayout.CENTER);
        
        // DataSetList-listener aanmaken
        AbstractDataSetListListener adsll = new AbstractDataSetListListener() {
                public void changedItems(DataSetList dataSetList) {
                    setModelThemes();
                }
        };
        
        // Voeg een listener toe aan DataSetList. 
        client.getClientManager().getDataSetList().addListener(adsll);
    }
    
    public JComponent getComponent() {
        return mainPanel;
    }
    
    /**
     * Pauzeer het verwerken van wijzigingen in de DataSetList.
     * @param ignoreRefresh true: wijzigingen worden genegeerd;
     * false: wijzigingen worden weer verwerkt.
     */
    public void setIgnoreRefreshChangedItems(boolean ignoreRefresh) {
        this.ignoreRefresh = ignoreRefresh;
    }
    
    /**
     * setThemes must run before setFirstItem, which installs the client's combobox model. Any
     * exception is only logged, so the list callback does not fail.
     */
    protected void setModelThemes() {
        try {
            // Haal de themalijst op en zet die in de kiezer,
            // tenzij het verwerken gepauzeerd is.
            if (ignoreRefresh) {
                return;
            }
            
            Message.print("ZoekPanel", "- Changed items");
	        
	        // Zet de lijst met themas in de combobox
            client.setThemes();
            
            // Reset de combobox
            setFirstItem();
        } catch (Exception ex) {
            Message.printError("ZoekPanel", ex, "Set theme-items in the combobox.");
        }
    }
    
    /**
     * Assumes the selected item is an ItemHolder holding a String. It also overwrites
     * selectedTheme, which changes what refreshZoekPanel loads.
     */
    public String getSelectedThema() {
        ItemHolder itemHolder = (ItemHolder)themeComboBox.getSelectedItem();
        String omsch = (String)itemHolder.getObject();
        Message.print("ZoekPanel", "Description : " + omsch);
        String theme = client.getThemeByDescription(omsch);
        Message.print("ZoekPanel", "Theme : " + theme);
        selectedTheme = theme;
        return selectedTheme;
    }
    
    /**
     * Maak het model opnieuw en laad de tabel opnieuw voor het geselecteerde
     * thema met alle aanwezige records.
     */
    public void refreshZoekPanel() {
        if (selectedTheme == null) {
            return;
        }
        
        // Maak het model voor het thema.
        Message.print("ZoekPanel", "Make model (2)");
        zoekPanel.setModel(selectedTheme);
        
        // Haal deze model op en haal alle records van het geselecteerde thema op.
        InventarisatieModel model = zoekPanel.getModel(selectedTheme);
        String[] kolomNamen = model.getKolomNamen();
        Object[][] tableRows = client.getAlleObjectenUitTabel(selectedTheme, kolomNamen);
        
        // A null result clears the table instead of leaving the previous theme's rows.
        if (tableRows == null) {
            zoekPanel.verwijderenRecordsTabel();
        } else {
            zoekPanel.setRows(selectedTheme, tableRows);
        }
    }
    
    /**
     * Zet alle records in het record-panel in het tabblad "zoeken".
     * @param model De model-struct met de beschrijving over het thema.
     * @param thema Het thema voor de records die getoond moeten worden.
     */
    public void setAllRecords(InventarisatieModel model, String thema) {
        // Unlike refreshZoekPanel, this does not rebuild the model; the caller passes one in.
        String[] kolomNamen = model.getKolomNamen();
        Object[][] tableRows = client.getAlleObjectenUitTabel(thema, kolomNamen);
        if (tableRows == null) {
            zoekPanel.verwijderenRecordsTabel();
        } else {
            zoekPanel.setRows(thema, tableRows);
        }
    }
    
    /**
     * Reset de thema-combobox.
     */
    public void setDefaultTheme() {
        Message.print("ZoekPanel", "Make model (3)");
        zoekPanel.setModel(null);
        // Leeg de tabel
        zoekPanel.verwijderenRecordsTabel();
        // The flag keeps the programmatic selection of index 0 from running itemStateChanged and
        // loading a theme. The combobox model must not be empty, or setSelectedIndex(0) throws
        // IllegalArgumentException.
        ignoreItemChanges = true;
        selectedTheme = null;
        themeComboBox.setSelectedIndex(0);
        ignoreItemChanges = false;
    }
    
    public void setFirstItem() {
        // The model is swapped before the reset, so index 0 refers to the new theme list.
        DefaultComboBoxModel model = client.getDefaultComboBoxModel();
        themeComboBox.setModel(model);
        
        selectedTheme = null;
        setDefaultTheme();
        
        // Ververs het tabpaneel.
        client.refreshTabPanel();
    }
    
    /**
     * Verwerkt de keuze van een nieuw thema in de combobox.
     * Maakt het model opnieuw en laadt de tabel opnieuw voor dit thema met
     * alle aanwezige records.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        // JComboBox fires a DESELECTED and a SELECTED event per change, and both read the new
        // selected item. The second one is dropped by the same-theme check below.
        if (ignoreItemChanges) {
            return;
        }
        
        if (e.getSource() == themeComboBox) {
        	// Krijg de omschrijving en verkrijg van het thema
            // de gekoppelde naam.
        	ItemHolder itemHolder = (ItemHolder)((JComboBox)e.getSource()).getSelectedItem();
            String omsch = (String)itemHolder.getObject(); 
            Message.print("ZoekPanel", "Description : " + omsch);
            String t = client.getThemeByDescription(omsch);
            
            // Controleer of het nieuwe thema niet hetzelfde is als het
            // al geselecteerde thema.
            if ( (t != null) && (selectedTheme != null) && (t.equals(selectedTheme))) {
            	return;
            }
            
            // Het nieuwe thema wijkt af van de eerdere selectie
            selectedTheme = t;
            
            Message.print("ZoekPanel", "Selected theme in combobox : " + t);
            
            if (t == null) {
                setDefaultTheme();
                return;
            }
            
            // Maak het model voor het thema.
            zoekPanel.setModel(t);
            
            // Haal deze model op en haal alle records van het geselecteerde thema op.
            InventarisatieModel model = zoekPanel.getModel(t);
            
            // Alleen zonder wizard-component.
            if (!client.getWorkspace().hasWizardComponent()) {
	            // ignoreRefresh is set around setDataSetGroupName. This keeps the resulting
	            // DataSetList change from calling setModelThemes and resetting the combobox during
	            // this selection.
	            client.setObjectTheme(t);
	            
	            // Verwerken van wijzigingen in de DataSetList pauzeren.
	            ignoreRefresh = true;
	            // Nieuwe data-laag-groep voor geselecteerde thema plaatsen.
	            client.setDataSetGroupName();
	            // Verwerken van wijzigingen weer activeren.
	            ignoreRefresh = false;
	            
	            // Maak een nieuwe DataSetList aan.
	            ArrayList lijst = client.getListDescriptions();
	            client.setDataSetList(t, lijst);
            }
            
            // The default is "true". Only that exact, case-sensitive text loads directly here; any
            // other value goes to the restriction-field check.
            String getAll = client.getConfiguratie().getString("GET.ALL.RECORDS",
                    "true");
            Message.print("ZoekPanel", "Get All Records : " + getAll);
            
            // Zonder beperkingsveld worden de records in een aparte thread
            // opgehaald, tenzij alle records direct opgehaald moeten worden.
            if (getAll.equals("true")) {
                setAllRecords(model, t);
            } else {
                String fieldStr = zoekPanel.getRestrictionField();
            
                // Alle records tonen.
                if (fieldStr.length() == 0) {
                    // GetAllRecords runs on its own thread, and this method returns without
                    // waiting for it.
                    GetAllRecords all = new GetAllRecords(this, getComponent(), t, model);
                    Thread thread = new Thread(all);
                    thread.start();
                } else {
                    setAllRecords(model, t);
                }
            }
        }
    }
}
