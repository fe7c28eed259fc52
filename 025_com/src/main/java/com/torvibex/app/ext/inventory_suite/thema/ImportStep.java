package com.torvibex.app.ext.inventory_suite.thema;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.client.I_InventoryItemWizard;
import com.torvibex.app.ext.inventory_suite.file_formats.FileFormatsParameters;
import com.torvibex.app.ext.mapping.license_restrictions.StandardDataLicenseTypeRestrictions;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.crschooser.CRSChooser;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Components;
import com.torvibex.tool.Files;
import com.torvibex.tool.Strings;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.DropTextField;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

/**
 * In this step select a file to import in an theme.<br>
 * You can select some options.
 */
public final class ImportStep extends AbstractWizardStep implements DropTextField.TargetListener,
                                                              ActionListener, MouseListener {

    /**
     * The outline color to be used for geometries.
     */
    private Color outlineColor = new Color(204, 204, 0, 255);

    /**
     * The fill color to be used for geometries.
     */
    private Color fillColor = new Color(204, 204, 0, 255);

    /**
     * The inventory client.
     */
    private InventorySuiteClient inventoryClient;

    /**
     * The current wizard.
     */
    private I_InventoryItemWizard wizard;

    /**
     * Panel.
     */
    private JPanel panel;

    /**
     * The dialog to select the model.
     */
    private JDialog modelDialog;

    /**
     * The list of available models in the loaded resource file.
     */
    private JList modelList;

    /**
     * The model identifier.
     */
    private long modelId;

    /**
     * The legend file associated with loaded resource file.
     */
    private String legendFileName;

    /**
     * The ord file associated with specified resource file.
     */
    private String ordFileName;

    /**
     * The model of the dataset to be imported.
     */
    private Model model;

    /**
     * The model definition of the dataset to be imported.
     */
    private ModelDefinition modelDefinition;

    /**
     * The spatial type of the dataset to be imported.
     */
    private int spatialType;

    /**
     * The opened dataset for the specified resource.
     */
    private I_DataSet dataSet;

    /**
     * The text-field to set the path of the resource file.
     */
    private JTextField resourceFileField;

    /**
     * The button to select the path of the resource file.
     */
    private JButton resourceFileButton;

    /**
     * The text-field to enter the name of the theme.<br>
     * If the field is empty the name of the imported dataset will be taken.
     */
    private JTextField themeNameField;

    /**
     * The text-field to set the CRS of the specified resource.
     */
    private JTextField resourceCRSField;

    /**
     * The text-field to set the CRS of the imported theme.
     */
    private JTextField themeCRSField;

    /**
     * The button to select the CRS of the specified resource.
     */
    private JButton resourceCRSButton;

    /**
     * The button to select the CRS of the imported theme.
     */
    private JButton themeCRSButton;

    /**
     * Create a new import step.
     * @param inventoryClient The inventory client.
     * @param wizard The current wizard.
     * @param title The title of the step.
     * @param description The description of the step.
     */
    public ImportStep(InventorySuiteClient inventoryClient, I_InventoryItemWizard wizard,
                      String title, String description) {
        // Builds a three-column table: each row is a label, a spacer label and the input
        // component, so every row must add exactly three cells.
        super(wizard, title, description);
        this.inventoryClient = inventoryClient;
        this.wizard = wizard;
        panel = WizardStyle.stepPanel();
        String text1 = Settings.getLanguage("inventarisatie_suite.step.import.to.theme.text1",
                "Enter the name of a theme. If you fill anything, the name of the dataset selected.");
        WizardStyle.text(panel, text1, 5);
        JPanel contentPanel = OrbitComponents.createPanel(new TableLayout(3));
        JLabel resourceFileLabel = OrbitComponents.createLabel(Settings.getLanguage("inventarisatie_suite.step.import.resource.file", "Resource File :"));
        contentPanel.add(resourceFileLabel);
        contentPanel.add(OrbitComponents.createLabel(" "));
        resourceFileField = OrbitComponents.createTextField(14);
        new DropTextField(resourceFileField, this);
        resourceFileButton = OrbitLookAndFeel.getFileSelectionButton();
        resourceFileButton.setActionCommand("select_file");
        resourceFileButton.addActionListener(this);
        JPanel fileSelectionPanel = OrbitLookAndFeel.getFileSelectionPanel(resourceFileField, resourceFileButton);
        contentPanel.add(fileSelectionPanel);
        JLabel resourceCRSLabel = OrbitComponents.createLabel(Settings.getLanguage("inventarisatie_suite.step.import.resource.crs", "Resource CRS :"));
        contentPanel.add(resourceCRSLabel);
        contentPanel.add(OrbitComponents.createLabel(" "));
        resourceCRSField = OrbitLookAndFeel.getCRSSelectionTextField();
        resourceCRSButton = OrbitLookAndFeel.getCRSSelectionButton();
        resourceCRSButton.addActionListener(this);
        resourceCRSButton.setActionCommand("select_crs_resource");
        JPanel crsSelectionPanel = OrbitLookAndFeel.getCRSSelectionPanel(resourceCRSField, resourceCRSButton);
        contentPanel.add(crsSelectionPanel);
        // An empty row of three blank cells separates the resource fields from the theme fields.
        JLabel l2 = OrbitComponents.createLabel("  ");
        contentPanel.add(l2);
        contentPanel.add(OrbitComponents.createLabel("  "));
        contentPanel.add(OrbitComponents.createLabel("  "));
        JLabel themeNameLabel = OrbitComponents.createLabel(Settings.getLanguage("inventarisatie_suite.step.import.theme.name", "Theme name :"));
        contentPanel.add(themeNameLabel);
        contentPanel.add(OrbitComponents.createLabel("  "));
        themeNameField = OrbitComponents.createTextField(16);
        contentPanel.add(themeNameField);
        JLabel themeCRSLabel = OrbitComponents.createLabel(Settings.getLanguage("inventarisatie_suite.step.import.theme.crs2", "Theme CRS :"));
        contentPanel.add(themeCRSLabel);
        contentPanel.add(OrbitComponents.createLabel(" "));
        themeCRSField = OrbitLookAndFeel.getCRSSelectionTextField();
        // Must run after themeCRSField is created, since setThemeCRS writes into it; it fills the
        // theme CRS from the current viewport.
        resetThemeCRS();
        themeCRSButton = OrbitLookAndFeel.getCRSSelectionButton();
        themeCRSButton.addActionListener(this);
        themeCRSButton.setActionCommand("select_crs_theme");
        JPanel crsSelectionPanel2 = OrbitLookAndFeel.getCRSSelectionPanel(themeCRSField, themeCRSButton);
        contentPanel.add(crsSelectionPanel2);
        WizardStyle.components(panel, new JComponent[]{contentPanel}, 5);
        JPanel basicContentPanel = generateBasicComponent();
        WizardStyle.component(basicContentPanel, panel);
        setComponent(basicContentPanel);
    }

    private void resetThemeCRS() {
        // Goes through the client manager to the viewport's view definition; a failure anywhere in
        // that chain throws before the field is touched.
        setThemeCRS(inventoryClient.getClientManager().getViewport().getViewDefinition().getCRS());
    }

    private void setThemeCRS(String crs) {
        // The field is cleared first, so a null or unrecognised code leaves it empty.
        themeCRSField.setText(null);
        if( null == crs ) {
            return;
        }
        CRS themeCRS = CRSFactory.findCRS(crs);
        if( null == themeCRS ) {
            return;
        }
        // A compound CRS is shown as the encoded form of its string code, not the code that was
        // passed in.
        if( themeCRS.isCompound() ) {
            themeCRSField.setText(CRS.encodeCRSCode(themeCRS.getStringCode()));
            return;
        }
        // A dynamic CRS is never shown; the fixed code "3395" takes its place.
        if( CRSFactory.isDynamicCRS(themeCRS.getCode()) ) {
            themeCRSField.setText("3395");
            return;
        }
        // Any other recognised code is kept exactly as given, not normalised.
        themeCRSField.setText(crs);
    }

    private void setResourceCRS(String crs) {
        // Follows the same rules as setThemeCRS: cleared first, compound CRS encoded, dynamic CRS
        // replaced by "3395", anything else kept as given.
        resourceCRSField.setText(null);
        if( null == crs ) {
            return;
        }
        CRS resourceCRS = CRSFactory.findCRS(crs);
        if( null == resourceCRS ) {
            return;
        }
        if( resourceCRS.isCompound() ) {
            resourceCRSField.setText(CRS.encodeCRSCode(resourceCRS.getStringCode()));
            return;
        }
        if( CRSFactory.isDynamicCRS(resourceCRS.getCode()) ) {
            resourceCRSField.setText("3395");
            return;
        }
        resourceCRSField.setText(crs);
    }

    /**
     * Set the path of the new resource-file.
     * @param filename The file-name.
     * @return Set to true if the file was accepted else false.
     */
    public final boolean setNewResourceFile(String filename) {
        return loadResourceFile(filename);
    }

    /**
     * Clear the current step.<br>
     * Reset all fields.
     */
    public final void clear() {
        // Fields are reset in order. If resetThemeCRS fails, the earlier fields are already
        // cleared, the theme CRS keeps its old value, and the error is only logged.
        try {
            themeNameField.setText("");
            resourceFileField.setText("");
            setResourceCRS(null);
            resetThemeCRS();
        } catch (Exception e) {
            Message.printError("ImportStep", e, "Error while clear import step");
        }
    }

    /**
     * Return the path of the opened resource file.
     * @return the path of the opened resource file.
     */
    public final String getResourceFile() {
        return resourceFileField.getText();
    }

    /**
     * Return the name of the theme to be imported.
     * @return the name of the theme to be imported.
     */
    public final String getNameTheme() {
        return themeNameField.getText();
    }

    /**
     * Return the CRS of the dataset to be imported.
     * @return the CRS of the dataset to be imported.
     */
    public final String getCurrentCRS() {
        return resourceCRSField.getText();
    }

    /**
     * Return the CRS in which the theme will be imported.
     * @return the CRS in which the theme will be imported.
     */
    public final String getImportCRS() {
        return themeCRSField.getText();
    }

    /**
     * Return the opened input dataset. 
     * @return the opened input dataset. 
     */
    public final I_DataSet getDataSet() {
        return dataSet;
    }

    /**
     * Return the model of the input dataset.
     * @return The model of the input dataset.
     */
    public final Model getModel() {
        return model;
    }

    /**
     * Return the definition of the model.
     * @return The definition of the model.
     */
    public final ModelDefinition getModelDefinition() {
        return modelDefinition;
    }

    /**
     * Return the spatial type of the model.
     * @return the spatial type of the model.
     */
    public final int getSpatialType() {
        return spatialType;
    }

    /**
     * Return the name of the legend-file.
     * @return The name of the legend-file.
     */
    public final String getLegendFileName() {
        return legendFileName;
    }

    /**
     * Return the description of the opened dataset.
     * @return The description of the opened dataset.
     * @see DataSetDescription
     */
    public final DataSetDescription getDataSetDescription() {
        // Returns a copy, so callers can edit it without changing the open dataset's description.
        // Before any dataset is loaded, dataSet is null; the exception is caught and logged, and
        // null is returned.
        try {
            if( null == dataSet.getDataSetDescription() ) {
                return null;
            }
            return dataSet.getDataSetDescription().copy();
        } catch (Exception e) {
            Message.printError("ImportStep", e, "Error while get dataset description.");
        }
        return null;
    }

    /**
     * Return the outline-color of available geometries as string.
     * @return String format of the outline-color.
     */
    public final String getOutlineColor() {
        return Colors.toString(outlineColor);
    }

    /**
     * Return the fill-color of available geometries as string.
     * @return String format of the fill-color.
     */
    public final String getFillColor() {
        return Colors.toString(fillColor);
    }

    /**
     * Fill the model-list in the model-dialog.
     * @param items The items.
     */
    private void fillModelList(ItemHolder[] items) {
        // The list model must be the DefaultListModel created in loadResourceFile, or this cast
        // fails. Existing entries are replaced, not appended to.
        DefaultListModel model = (DefaultListModel) modelList.getModel();
        model.removeAllElements();
        for( int i = 0; i < items.length; i++ ) {
            model.addElement(items[i]);
        }
    }

    /**
     * Load the resource file.
     * @param filename The file-name.
     * @return Set to true if the resource file was successfully loaded.
     */
    private boolean loadResourceFile(String filename) {
        // Returns false without side effects for a null name, a missing file or an unsupported
        // extension. The extension is checked before any client is opened.
        if( null == filename ) {
            return false;
        }
        try {
            File file = new File(filename);
            if( !file.exists() ) {
                return false;
            }

            Message.print("ImportStep", "Set new resource file : "+file.getAbsolutePath());

            // Check extension.
            boolean ext = FileFormatsParameters.checkExtension(FileFormatsParameters.getSourceFormats(), file);
            if( !ext ) {
                Message.printWarning("ImportStep", "Wrong extension!");
                return false;
            }
            
            I_OrbitClient orbitClient = OrbitClientFactory.create();
            orbitClient.open();
            
            // Get the dataset.
            dataSet = orbitClient.openDataSet(file.getPath());
            if( dataSet == null ) {
                Message.printWarning("ImportStep", "Can't open dataset!");
                // The client is closed when the dataset cannot be opened.
                orbitClient.close();
                String title = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
                String msg = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.no.selected.dataset", "No dataset selected!");
                MessageDialog.showWarningDialog(getComponent(), msg, title);
                return false;
            }
            
            // Check models.
            ModelDefinition[] definitions = dataSet.getModelDefinitions();
            Message.print("ImportStep", "Number of models : "+definitions.length);
            if( definitions.length == 0 ) {
                Message.printWarning("ImportStep", "No models!");
                return false;
            } else if( definitions.length > 1 ) {
                // 0 marks "no model chosen yet"; only a double click in the list sets a real id.
                modelId = 0;
                JLabel l = OrbitComponents.createLabel(Settings.getLanguage("inventarisatie_suite.step.import.theme.text", "Double click to choose a model")+" : ");
                l.setBorder(new EmptyBorder(5, 5, 5, 5));

                modelList = OrbitComponents.createList(new DefaultListModel());
                modelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                modelList.addMouseListener(this);
                JScrollPane scroll = OrbitComponents.createScrollPane(modelList);
                scroll.setBorder(new EmptyBorder(5, 5, 5, 5));

                JPanel lPanel = OrbitComponents.createPanel(new BorderLayout());
                lPanel.add(BorderLayout.NORTH, l);
                lPanel.add(BorderLayout.CENTER, scroll);

                // The dialog is modal, so setVisible(true) below blocks until mousePressed hides
                // it or the user closes it. The dialog and the list are rebuilt for every file.
                modelDialog = OrbitComponents.createDialog(MessageDialog.getDefaultFrame(),
                                                                 Settings.getLanguage("inventarisatie_suite.step.import.theme.models", "Models"), true);
                modelDialog.getContentPane().add(lPanel);
                modelDialog.setSize(220, 200);
                Components.centerOn(MessageDialog.getDefaultFrame(), modelDialog);

                ItemHolder[] items = new ItemHolder[definitions.length];
                for( int i = 0; i < definitions.length; i++ ) {
                    ModelDefinition definition = definitions[i];
                    // Entries are labelled as name plus user name, e.g. "roads (admin)".
                    String name = definition.getName()+" ("+definition.getUserName()+")";
                    items[i] = new ItemHolder(definition, name);
                }

                fillModelList(items);
                modelDialog.setVisible(true);

                // Closing the dialog without a double click leaves modelId at 0, and the file is
                // rejected.
                if( modelId == 0 ) {
                    Message.printWarning("ImportStep", "Wrong model ID!");
                    return false;
                }
            } else {
                modelId = definitions[0].getId();
            }
            Message.print("ImportStep", "The model id is : "+modelId);
            model = dataSet.getModel(modelId);
            
            modelDefinition = model.getDefinition();
            Message.print("ImportStep", "The model definition is : "+modelDefinition);
            
            spatialType = modelDefinition.getSpatialObjectType();
            Message.print("ImportStep", "The spatial type is : "+spatialType);
            
            // Set the CRS.
            String crsCode = dataSet.getDataSetDescription().getCRS();
            if( crsCode == null ) {
                Message.printWarning("ImportStep", "No dataset CRS!");
                ViewDefinition vd = inventoryClient.getClientManager().getViewport().getViewDefinition();
                if( vd != null ) {
                    crsCode = vd.getCRS();
                }
            }
            setResourceCRS(crsCode);
            setThemeCRS(crsCode);
            
            // Check if we can use a ord file.
            ordFileName = Files.replaceExtension(file.getPath(), "ord");
            boolean ordFile = new File(ordFileName).exists();
            Message.print("ImportStep", "Do we have a ord-file ? "+ordFile);
            if( !ordFile ) {
                ordFileName = null;
            }
            
            // Check if we can use a legend file.
            legendFileName = Files.replaceExtension(file.getPath(), "olg");
            boolean legendFile = new File(legendFileName).exists();
            Message.print("ImportStep", "Do we have a olg-file ? "+legendFile);
            if( !legendFile ) {
                legendFileName = null;
            }

            // The path field is written only after every check has passed, shown as an absolute
            // path.
            resourceFileField.setText(file.getAbsolutePath());

            // Enter name of the theme.
            String name = file.getName();
            // The theme name is the part before the first dot, e.g. "roads.v2.shp" gives "roads".
            if( name.contains(".") ) {
                name = Strings.split(name, ".")[0];
            }
            themeNameField.setText(name);

            return true;
        } catch (Exception e) {
            Message.printError("ImportStep", e, "Error while set resource file");
        }
        return false;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        // Each command is tested separately. The selection call can return null, which
        // loadResourceFile rejects.
        if( ae.getActionCommand().equals("select_file") ) {
            try {
                String currentFileField = resourceFileField.getText();
                String filename = StandardDataLicenseTypeRestrictions.selectReadDataset(null, inventoryClient.getContainer(),
                        currentFileField, InventorySuiteClient.getImporList(), null);
                loadResourceFile(filename);
            } catch (Exception e) {
                Message.printError("ImportStep", e, "Error while select resource-file");
            }
        }
        if( ae.getActionCommand().equals("select_crs_resource") ) {
            String crs = resourceCRSField.getText();
            java.awt.Component viewPort = this.inventoryClient.getClientManager().getViewportComponent().getComponent();
            crs = CRSChooser.editCRS(this.inventoryClient.getDesktop(), viewPort, crs);
            // The chooser's result goes through the same rules as a loaded CRS; a null result
            // clears the field.
            setResourceCRS(crs);
        }
        if( ae.getActionCommand().equals("select_crs_theme") ) {
            String crs = themeCRSField.getText();
            java.awt.Component viewPort = this.inventoryClient.getClientManager().getViewportComponent().getComponent();
            crs = CRSChooser.editCRS(this.inventoryClient.getDesktop(), viewPort, crs);
            setThemeCRS(crs);
        }
    }

    @Override
    public final void mouseClicked(MouseEvent me) {
        
    }

    @Override
    public final void mouseEntered(MouseEvent me) {
        
    }

    @Override
    public final void mouseExited(MouseEvent me) {
        
    }

    @Override
    public final void mousePressed(MouseEvent me) {
        // The double click is detected on press. With nothing selected, the null item throws; this
        // is caught and logged, and the dialog stays open.
        if( me.getComponent() == modelList ) {
            if( me.getClickCount() == 2 ) {
                try {
                    ItemHolder selectedItem = (ItemHolder) modelList.getSelectedValue();
                    modelId = ((ModelDefinition) selectedItem.getObject()).getId();
                    modelDialog.setVisible(false);
                } catch (Exception e) {
                    Message.printError("ImportStep", e, "Error bij het uitvoeren van een mouse-event");
                }
            }
        }
    }

    @Override
    public final void mouseReleased(MouseEvent me) {
        
    }

    @Override
    public final boolean dropText(JTextField field) {
        // Drops are refused while the field is disabled, and only drops on the resource field are
        // handled.
        if( !resourceFileField.isEnabled() ) {
            return false;
        }
        if( resourceFileField == field ) {
            return setNewResourceFile(field.getText());
        }
        return false;
    }

}
