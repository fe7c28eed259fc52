/*
 * Collects the new web resource's file name, display name, CRS code and web type, plus a format
 * when the type is Tile Map. getComponent builds the form once, and the step itself listens to
 * key, focus and action events from its controls. Most of these events recompute completion: the
 * file name must be non-empty and no data set may already exist under that name plus the web
 * extension. Each result goes to the registered Listener objects and then to the wizard.
 * ConfigurationStep reads getFormatName, so the radio and combo choice decides which definitions
 * come next.
 */
package com.torvibex.app.torvibex.tool.create.web_connection;

import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.crschooser.CRSChooser;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardStyle;
import com.torvibex.toolx.image.ext.otm.OTMFileReader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Wizard step that specifies the properties of the new web resource: file name, display name,
 * CRS and web type.
 * <br>
 * The possible web types are:
 *          <p>1.- Tile Map</p>
 *          <p>2.- WMS</p>
 *          <p>3.- WMTS</p>
 *
 */
public class ResourceStep implements I_WizardStep, ActionListener, FocusListener, KeyListener {

    /**
     * Starts enabled, and nothing in this class changes that.
     */
    private boolean enabled = true;
    /**
     * Set only by updateCompletion, from the file name check.
     */
    private boolean completed;
    private String title = Settings.getLanguage("uif.webresource.wizard.resource.title", "Resource Properties");
    private String userName = Settings.getLanguage("uif.webresource.wizard.resource.username", "Resource");
    private String description = Settings.getLanguage("uif.webresource.wizard.resource.description", "Specify the resource properties");
    private I_Wizard wizard;
    private I_OrbitClient orbitClient;
    private UIFDesktop desktop;
    private JPanel panel;

    private JLabel nameLabel;
    private JLabel displayNameLabel;
    private JLabel crsLabel;
    private JLabel webTypeLabel;
    private JLabel formatLabel;

    private JTextField nameField;
    private JTextField displayNameField;
    private JButton crsSelectionButton;
    private JTextField crsTextField;
    private JRadioButton tileMapRadio;
    private JRadioButton wmsRadio;
    private JRadioButton wmtsRadio;
    private ButtonGroup buttonGroup;

    private JComboBox<String> formatComboBox;
    private JPanel formatPanel;

    /**
     * Created by the first addListener call; updateCompletion loops over it, so a listener must be
     * added before any completion update.
     */
    private java.util.ArrayList<Listener> listeners;

    public ResourceStep(I_Wizard wizard, I_OrbitClient orbitClient, UIFDesktop desktop){
        this.wizard = wizard;
        this.orbitClient = orbitClient;
        this.desktop = desktop;
    }


    /**
     * Expects getComponent to have built the fields; restores an empty name, Tile Map and the
     * viewport's CRS.
     */
    @Override
    public void clearStep() {
        nameField.setText("");
        displayNameField.setText("");

        //Default type: TileMap
        tileMapRadio.setSelected(true);
        // setSelected does not fire an ActionEvent, so the format row visibility is updated here
        // by hand.
        updateFormatVisibility();

        // The CRS field is reset to the CRS of the desktop's current view.
        setCrsText(desktop.getViewportComponent().getViewDefinition().getCRS());
        // With the name now empty, this reports the step as not completed.
        updateCompletion();

    }

    private void setCrsText(String crs) {
        // Cleared first, so a null or unknown code leaves the field empty rather than holding the
        // previous value.
        crsTextField.setText(null);
        if (crs == null) {
            return;
        }
        // If no CRS is found for the code, the field stays empty.
        CRS c = CRSFactory.findCRS(crs);
        if (c != null) {
            if (c.isCompound()) {
                // For a compound CRS the field shows the encoded string code rather than the input
                // text.
                crsTextField.setText(CRS.encodeCRSCode( c.getStringCode()));
            } else {
                if (CRSFactory.isDynamicCRS(c.getCode())) {
                    // A dynamic CRS is replaced by code 3395.
                    crsTextField.setText("3395");
                } else {
                    // Any other known, non-dynamic CRS is shown exactly as passed in.
                    crsTextField.setText(crs);
                }
            }
        }
    }

    /**
     * For example, if a data set "roads." plus the web extension already exists, typing "roads"
     * makes isNameTaken true, name becomes null and completed is false.
     */
    private void updateCompletion() {
        String name = nameField.getText();
        if (isNameTaken(name)) {
            name = null;
        }
        completed = name != null;
        // Listeners hear the result before the wizard is told to refresh step states.
        notifyListeners(completed);
        wizard.getEventManager().fireStepStatesChange();
    }

    /**
     * This method show the format panel if the radio tileMapRadio is selected
     */
    private void updateFormatVisibility(){
        // The format row applies only to Tile Map; WMS and WMTS hide it.
        if(tileMapRadio.isSelected()){
            formatLabel.setVisible(true);
            formatPanel.setVisible(true);
        }
        else{
            formatLabel.setVisible(false);
            formatPanel.setVisible(false);
        }
    }

    /**
     * Return the name that will be used as the file name
     */
    public String getName(){
        // Raw field text, without trimming or the web extension.
        return this.nameField.getText();
    }

    public String getDisplayName(){ return this.displayNameField.getText(); }

    /**
     * This method return the CRS code entered in the CRS field.
     */
    public String getCRSDataSet(){
        // May be empty when setCrsText found no matching CRS.
        return this.crsTextField.getText();
    }

    /**
     * This method return the format of the WebServer.
     */
    public String getFormatName(){
        // WMS and WMTS give fixed strings; otherwise the combo box's current format is returned.
        // This also happens while no radio is selected yet, before clearStep picks Tile Map.
        if(wmsRadio.isSelected()){
            return "WMS";
        }
        else if(wmtsRadio.isSelected()){
            return "WMTS";
        }
        // In any other case a Tile Maps will be selected
        else{
            return (String) formatComboBox.getSelectedItem();
        }
    }

    public void addListener(Listener listener) {
        // The list is created on first use; the same listener added twice is notified twice.
        if (listeners == null) {
            listeners = new java.util.ArrayList<Listener>();
        }
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        if (listeners != null) {
            // Does nothing if no listener was ever added; otherwise removes one matching entry.
            listeners.remove(listener);
        }
    }

    private void notifyListeners(boolean dispatch) {
        // Listeners are called in the order they were added, each time completion is recomputed,
        // even if the value did not change.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).dispatchCompleted(dispatch);
        }
    }

    /**
     * Returns true if the name is empty or a data set with this name already exists.
     */
    private boolean isNameTaken(String name) {
        // An empty name counts as taken, so the step cannot complete; a name of only spaces is not
        // empty and goes on to the lookup.
        if (name.equals("")) {
            return true;
        }
        // For example, the name "roads" is looked up as "roads." followed by
        // WebConnectionWizard.WEB_EXTENSION.
        return orbitClient.findDataSet(name + "." + WebConnectionWizard.WEB_EXTENSION) != null;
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
        // The form is built once; later calls return the same panel and field values.
        if(this.panel==null) {
            this.panel = WizardStyle.getPanel();

            WizardStyle.stepTitle(panel, title);
            WizardStyle.text(panel, description, 8);

            nameLabel = OrbitComponents.createLabel(Settings.getLanguage("uif.webresource.wizard.resource.label.name", "File name") + " : ");
            displayNameLabel = OrbitComponents.createLabel(Settings.getLanguage("uif.webresource.wizard.resource.label.display_name", "Display name")+" : ");
            crsLabel = OrbitComponents.createLabel(Settings.getLanguage("uif.webresource.wizard.resource.label.crs", "CRS")+" : ");
            webTypeLabel = OrbitComponents.createLabel(Settings.getLanguage("uif.databaseresource.wizard.resource.label.web_type", "Web Type") + " : ");
            formatLabel = OrbitComponents.createLabel(Settings.getLanguage("uif.webresource.wizard.configuration.label.format","Format") + " : ");

            // Filled further down with a label followed by its control for each row, in display
            // order.
            JPanel table = OrbitComponents.createPanel(new TableLayout(2, 1));

            //////////////////
            // Name field
            //////////////////
            JPanel namePanel = OrbitComponents.createPanel(new TableLayout(1, 1));
            nameField = OrbitComponents.createTextField(18);
            // Each key release re-checks the name, so completion follows typing.
            nameField.addKeyListener(this);
            // The focus listener selects the whole name when the field gains focus.
            nameField.addFocusListener(this);
            nameField.setToolTipText(Settings.getLanguage("uif.webresource.wizard.resource.textfield.name.tooltip","Enter the name of the web resource (required)."));
            namePanel.add(nameField);


           //////////////////
            // Display Name field
            //////////////////
            JPanel displayNamePanel = OrbitComponents.createPanel(new TableLayout(1, 1));
            // Optional field with no listeners; it never affects completion.
            displayNameField = OrbitComponents.createTextField(18);
            displayNameField.setToolTipText(Settings.getLanguage("uif.webresource.wizard.resource.textfield.display_name.tooltip", "Enter a display name of the web resource (optional)."));
            displayNamePanel.add(displayNameField);


            //////////////////
            // CRS Selection field
            //////////////////
            crsSelectionButton = OrbitLookAndFeel.getCRSSelectionButton();
            // Clicks open the CRS chooser in actionPerformed.
            crsSelectionButton.addActionListener(this);
            // Its text is written only through setCrsText.
            crsTextField = OrbitLookAndFeel.getCRSSelectionTextField();
            JPanel crsPanel = OrbitLookAndFeel.getCRSSelectionPanel(crsTextField, crsSelectionButton);

            //////////////////
            // Type field
            //////////////////

            // The web type panel
            JPanel webTypePanel = OrbitComponents.createPanel(new TableLayout(3, 1));

            // Type Radio buttons

            // TileMap Radio Button
            tileMapRadio = OrbitComponents.createRadioButton(Settings.getLanguage("uif.webresource.wizard.resource.type.tilemap.radio", "Tile Map"));
            // All three radios share actionPerformed, which updates format visibility and
            // completion.
            tileMapRadio.addActionListener(this);

            // WMS Radio Button
            wmsRadio = OrbitComponents.createRadioButton(Settings.getLanguage("uif.webresource.wizard.resource.type.wms.radio", "WMS"));
            wmsRadio.addActionListener(this);

            // WMTS Radio Button
            wmtsRadio = OrbitComponents.createRadioButton(Settings.getLanguage("uif.webresource.wizard.resource.type.wmts.radio", "WMTS"));
            wmtsRadio.addActionListener(this);

            // Add to the button group.
            buttonGroup = new ButtonGroup();
            // The group keeps at most one web type selected; none is selected until clearStep
            // chooses Tile Map.
            buttonGroup.add(tileMapRadio);
            buttonGroup.add(wmsRadio);
            buttonGroup.add(wmtsRadio);
            webTypePanel.add(tileMapRadio);
            webTypePanel.add(wmsRadio);
            webTypePanel.add(wmtsRadio);


            //////////////////
            // Format field
            //////////////////

            // The format panel, only visible when the Tile Map type is selected
            formatPanel = OrbitComponents.createPanel(new TableLayout(1, 1));
            // Created empty; its model is replaced just below.
            formatComboBox = OrbitComponents.createComboBox(new String[]{});
            DefaultComboBoxModel model = new DefaultComboBoxModel();
            // The combo lists the format names from OTMFileReader in their returned order; adding
            // to an empty DefaultComboBoxModel selects the first name.
            String[] formatNames = OTMFileReader.getFormats();
            for (int i = 0; i < formatNames.length; i++) {
                model.addElement(formatNames[i]);
            }
            formatComboBox.setModel(model);
            formatPanel.add(formatComboBox);

            // Add order sets the row order: name, display name, CRS, web type, format.
            table.add(nameLabel);
            table.add(namePanel);

            table.add(displayNameLabel);
            table.add(displayNamePanel);

            table.add(crsLabel);
            table.add(crsPanel);

            table.add(webTypeLabel);
            table.add(webTypePanel);

            table.add(formatLabel);
            table.add(formatPanel);

            WizardStyle.component(panel, table);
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

    /**
     * Nothing is reset on activation, so fields keep their values when the user returns to this
     * step.
     */
    @Override
    public void activatedStep() {
    }

    @Override
    public void keyReleased(KeyEvent ke) {
        // keyReleased is used because by then the field text already includes the typed change.
        updateCompletion();
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // With a blank CRS field the chooser starts from the viewport's CRS; otherwise it starts
        // from the typed code. The chooser's result goes through setCrsText, so a null result
        // leaves the field empty.
        if (e.getSource() == crsSelectionButton) {
            String string;
            if ((string = crsTextField.getText()) == null ||
            		        string.trim().length() ==0) {
                ViewDefinition viewDefinition = desktop.getViewportComponent().getViewDefinition();
                String crs = viewDefinition.getCRS();
                setCrsText(CRSChooser.editCRS(desktop, desktop.getViewportComponent().getComponent(), crs));
            	
            } else {
                setCrsText(CRSChooser.editCRS(desktop, desktop.getViewportComponent().getComponent(), string));
            }
        } // Show or Hide what is selected. Otherwise the Tile maps
        else if (e.getSource() == tileMapRadio) {
            // Selecting Tile Map shows the format row.
            updateFormatVisibility();
        }
        else if (e.getSource() == wmsRadio) {
            // Selecting WMS hides the format row.
            updateFormatVisibility();
        }
        else if (e.getSource() == wmtsRadio) {
            // Selecting WMTS also hides the format row.
            updateFormatVisibility();
        }
        // Runs after every action, including CRS changes, although completion depends only on the
        // file name.
        updateCompletion();
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Selecting the whole name lets typing replace it instead of appending.
        nameField.selectAll();
    }

    @Override
    public void focusLost(FocusEvent e) {
    }


    /**
     * Receives the completion value each time updateCompletion runs.
     */
    public static interface Listener {
        public void dispatchCompleted(boolean completed);
    }

}
