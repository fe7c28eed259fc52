/*
 * Builds the first page of the new theme wizard and answers the wizard's questions about what the
 * user entered. The constructor lays out text fields for the theme name, CRS, symbol, symbol
 * library and colours. It adds three exclusive radio buttons for the spatial type, two check
 * boxes, and a combo of the feature detectors known to the DetectorManager. The wizard can prefill
 * the page through setTextInThemeTextField, setCRS, selectRadioButton and enabledRadioButtons. It
 * reads the page back through the getters, which trim the text fields and derive the dataset and
 * table names from the theme name.
 */
package com.torvibex.app.ext.inventory_suite.thema;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.client.ThemeCreateWizard;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.orbit.core.object.spatial.SpatialObjectUtil;
import com.torvibex.orbit.core.render.symbol.SymbolLibrary;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryManager;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryWrapper;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * First step of the new theme wizard: the name of the theme, its CRS, its spatial type with the
 * symbol or colours of its default legend, and the extra attribute groups (symbols, boxes, a
 * feature detector) that the attribute step adds.
 */
public final class DataStap extends AbstractWizardStep implements I_WizardStep {

    private InventorySuiteClient client;
    private JTextField themeField;
    private JTextField crsField;
    private JRadioButton pointButton;
    private JRadioButton lineButton;
    private JRadioButton areaButton;
    private JTextField symbolField;
    private JTextField libraryField;
    private JTextField fillField;
    private JTextField outlineField;
    private JCheckBox symbolsCheckBox;
    private JCheckBox boxesCheckBox;
    private JComboBox detectorCombo;

    public DataStap(InventorySuiteClient client, ThemeCreateWizard wizard, String name, String description) {
        super(wizard, name, description);
        this.client = client;
        themeField = OrbitComponents.createTextField(20);
        crsField = OrbitComponents.createTextField(20);
        // Point starts selected, so getType has an answer before the user chooses.
        pointButton = new JRadioButton(Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.data.point", "Point"), true);
        lineButton = new JRadioButton(Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.data.line", "Line"));
        areaButton = new JRadioButton(Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.data.area", "Area"));
        // The group makes the three type buttons exclusive; getType relies on at most one being
        // selected.
        ButtonGroup group = new ButtonGroup();
        group.add(pointButton);
        group.add(lineButton);
        group.add(areaButton);
        symbolField = OrbitComponents.createTextField("32_cir_blue_circle");
        libraryField = OrbitComponents.createTextField(InventorySuiteClient.AIM_LIBRARY);
        fillField = OrbitComponents.createTextField("255.204.204.0");
        outlineField = OrbitComponents.createTextField("255.204.204.0");
        symbolsCheckBox = new JCheckBox(Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.data.symbols", "Symbols dataset"));
        boxesCheckBox = new JCheckBox(Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.data.boxes", "Boxes dataset"));
        detectorCombo = OrbitComponents.createComboBox();
        // The first entry holds no detector, so choosing it makes getSelectedFeatureDetector
        // return null.
        detectorCombo.addItem(new ItemHolder(null, InventorySuiteClient.CHOOSE_THEME));
        try {
            for (FeatureDetector detector : DetectorManager.getDetectors()) {
                detectorCombo.addItem(new ItemHolder(detector, detector.getName()));
            }
        } catch (Exception e) {
            Message.printError("DataStap", e, "Error while list the feature detectors");
        }

        JPanel types = OrbitComponents.createPanel(new TableLayout(3));
        types.add(pointButton);
        types.add(lineButton);
        types.add(areaButton);
        JPanel panel = OrbitComponents.createPanel(new TableLayout(2));
        addRow(panel, "theme", "Theme", themeField);
        addRow(panel, "crs", "CRS", crsField);
        addRow(panel, "type", "Type", types);
        addRow(panel, "symbol", "Symbol", symbolField);
        addRow(panel, "library", "Symbol library", libraryField);
        addRow(panel, "fill", "Fill color", fillField);
        addRow(panel, "outline", "Outline color", outlineField);
        addRow(panel, "detector", "Feature detector", detectorCombo);
        panel.add(symbolsCheckBox);
        panel.add(boxesCheckBox);
        JPanel stepPanel = WizardStyle.stepPanel();
        stepPanel.add(panel);
        setComponent(stepPanel);
    }

    private static void addRow(JPanel panel, String key, String label, java.awt.Component component) {
        // The label text comes from the language settings under the given key, with the English
        // label as fallback.
        panel.add(OrbitComponents.createLabel(Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.data.label." + key, label) + " : "));
        panel.add(component);
    }

    public void setTextInThemeTextField(String name, boolean editable) {
        themeField.setText(name);
        // A non-editable field keeps the given name fixed.
        themeField.setEditable(editable);
    }

    public void setCRS(String crs) {
        crsField.setText(crs);
    }

    /**
     * Selects the radio button of the described spatial type (POINT, LINE or AREA).
     */
    public void selectRadioButton(String geometryType) {
        // A type that matches none of the three keeps the current selection, because a ButtonGroup
        // ignores setSelected(false) on its selected button.
        int type = SpatialObjectUtil.parseType(geometryType);
        pointButton.setSelected(type == 1);
        lineButton.setSelected(type == SpatialObjectUtil.parseType(SpatialObjectUtil.TYPE_LINE));
        areaButton.setSelected(type == 6);
    }

    public void enabledRadioButtons(boolean point, boolean line, boolean area) {
        pointButton.setEnabled(point);
        lineButton.setEnabled(line);
        areaButton.setEnabled(area);
        // Only point forces a selection; when point is disabled the current selection is kept,
        // even if that button is disabled.
        if (point) {
            pointButton.setSelected(true);
        }
    }

    public String getNameTheme() {
        return themeField.getText().trim();
    }

    /**
     * The dataset and its table are named after the theme, lower case with underscores for spaces
     * (as isUniqueTableByDataSetName compares them).
     */
    public String getNameDataset() {
        // For example "Street Lights" becomes "street_lights"; only spaces are replaced, and
        // toLowerCase uses the default locale.
        return getNameTheme().toLowerCase().replaceAll(" ", "_");
    }

    public String getNameTable() {
        // The table has the same name as the dataset.
        return getNameDataset();
    }

    public String getDatasetUsername() {
        return getNameTheme();
    }

    public String getCRSDataSet() {
        return crsField.getText().trim();
    }

    public int getSpatialType() {
        return SpatialObjectUtil.parseType(getType());
    }

    public String getType() {
        // Line is checked before area, and point is the fallback, so with nothing selected the
        // type is point.
        if (lineButton.isSelected()) {
            return SpatialObjectUtil.TYPE_LINE;
        } else if (areaButton.isSelected()) {
            return SpatialObjectUtil.TYPE_AREA;
        }
        return SpatialObjectUtil.TYPE_POINT;
    }

    /**
     * No data type is written in the descriptor of a new theme, as with imported and MAMT themes.
     */
    public String getDataType() {
        return null;
    }

    public String getSymbolName() {
        return symbolField.getText().trim();
    }

    /**
     * True when a point theme has no symbol name.
     */
    public boolean hasSymbolName() {
        return pointButton.isSelected() && getSymbolName().length() == 0;
    }

    public String getNameLibrary() {
        return libraryField.getText().trim();
    }

    public String getFillColor() {
        return fillField.getText().trim();
    }

    public String getOutlineColor() {
        return outlineField.getText().trim();
    }

    /**
     * The loaded symbol library with the chosen name, or null.
     */
    public SymbolLibrary getSymbolLibrary() {
        try {
            SymbolLibraryWrapper wrapper = SymbolLibraryManager.findLibrary(getNameLibrary());
            // An unknown library name and a failing lookup both give null.
            return wrapper == null ? null : wrapper.getLibrary();
        } catch (Exception e) {
            Message.printError("DataStap", e, "Error while get symbol library");
            return null;
        }
    }

    public boolean isSymbolsDataSetSelected() {
        return symbolsCheckBox.isSelected();
    }

    public boolean isBoxesDataSetSelected() {
        return boxesCheckBox.isSelected();
    }

    public FeatureDetector getSelectedFeatureDetector() {
        ItemHolder item = (ItemHolder) detectorCombo.getSelectedItem();
        // The placeholder entry gives null.
        return item == null ? null : (FeatureDetector) item.getObject();
    }
}
