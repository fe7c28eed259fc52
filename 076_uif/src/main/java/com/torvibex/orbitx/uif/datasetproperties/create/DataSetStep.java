/*
 * Builds and runs the first page of the data set creation wizard: a form with file name, display
 * name, kind, geometry, Z flag, CRS, symbol library and two legend colors, laid out as label and
 * field pairs. Every edit of the name field re-evaluates completion. Only a change of the
 * completion state notifies the registered listeners and the wizard's event manager. Changing the
 * kind combo enables or disables the fields that apply to that kind. Later steps read the choices
 * through the getters, which derive the spatial type, interpretation, coordinate model and colors
 * from the current widget state rather than from stored copies.
 */
package com.torvibex.orbitx.uif.datasetproperties.create;

import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.symbol.SymbolLibrary;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryManager;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryWrapper;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.Colors;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * First step of the create wizard: the file name and user name of the new data set, its kind
 * (standard, a feature detector preset, symbols, boxes or GPX), its geometry, coordinate model,
 * CRS and the colors of its default legend. The step is completed when the name is valid.
 */
public class DataSetStep implements I_WizardStep {

    /**
     * Listener of the completion of the step.
     */
    public interface Listener {
        /**
         * Receives the new completion state each time it flips, not on every edit; a listener
         * added after the state is already true gets no initial call.
         */
        void dispatchCompleted(boolean completed);
    }

    /**
     * Maps the geometry combo index to a spatial type, so its order must match the Points, Lines,
     * Areas entries; getObjectType uses the same table for interpretations 0, 1 and 2.
     */
    private static final int[] GEOMETRY_OBJECT_TYPES = {SpatialPoint.TYPE, SpatialLine.TYPE, SpatialArea.TYPE};

    private I_Wizard wizard;
    private I_OrbitClient client;
    private UIFDesktop desktop;
    private ArrayList<Listener> listeners;
    /**
     * Last completion state reported; it starts false, and checkCompleted compares against it so
     * that it notifies only on changes.
     */
    private boolean completed;

    private String description = Settings.getLanguage("uif.createwizard.dataset.description",
            "Give the name of the new dataset and choose its kind and geometry.");
    private JPanel panel;
    private JTextField nameField;
    private JTextField displayNameField;
    private JComboBox typeBox;
    private JComboBox geometryBox;
    private JCheckBox zBox;
    private JTextField crsField;
    private JComboBox libraryBox;
    private JButton outlineButton;
    private JButton fillButton;
    /**
     * Current legend colors, set by clearStep and by the color choosers, and returned as text by
     * getOutlineColor and getFillColor.
     */
    private Color outlineColor;
    private Color fillColor;

    public DataSetStep(I_Wizard wizard, I_OrbitClient client, UIFDesktop desktop) {
        this.wizard = wizard;
        this.client = client;
        this.desktop = desktop;
        this.listeners = new ArrayList<Listener>();

        panel = WizardStyle.getPanel();
        WizardStyle.setOuterBorder(panel);
        WizardStyle.stepTitle(panel, Settings.getLanguage("uif.createwizard.dataset.title", "Create a new dataset"));
        WizardStyle.text(panel, description, 3);

        nameField = OrbitComponents.createTextField("");
        // Every insert, removal or attribute change of the name text recomputes completion,
        // including the setText calls in clearStep.
        nameField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                checkCompleted();
            }

            public void removeUpdate(DocumentEvent e) {
                checkCompleted();
            }

            public void changedUpdate(DocumentEvent e) {
                checkCompleted();
            }
        });
        displayNameField = OrbitComponents.createTextField("");
        typeBox = new JComboBox(PresetConfiguration.getComboBoxModel(true, true));
        // Switching the kind only changes which fields are enabled; completion depends on the name
        // alone.
        typeBox.addActionListener(e -> updateEnabled());
        geometryBox = new JComboBox(new String[]{
                Settings.getLanguage("uif.createwizard.dataset.geometry.points", "Points"),
                Settings.getLanguage("uif.createwizard.dataset.geometry.lines", "Lines"),
                Settings.getLanguage("uif.createwizard.dataset.geometry.areas", "Areas")});
        zBox = OrbitComponents.createCheckBox(Settings.getLanguage("uif.createwizard.dataset.3d", "3D coordinates (Z)"));
        crsField = OrbitComponents.createTextField("");
        // Filled once from the libraries known at construction; libraries added later do not
        // appear until a new step is built.
        libraryBox = new JComboBox();
        for (SymbolLibraryWrapper library : SymbolLibraryManager.getLibraries()) {
            libraryBox.addItem(library.getName());
        }
        outlineButton = OrbitComponents.createButton(Settings.getLanguage("uif.createwizard.dataset.outline", "Outline color..."));
        outlineButton.addActionListener(e -> {
            // The dialog starts at the current color. Cancelling returns null, which leaves the
            // color and the button unchanged; the button text is tinted to show the choice.
            Color color = JColorChooser.showDialog(panel, outlineButton.getText(), outlineColor);
            if (color != null) {
                outlineColor = color;
                outlineButton.setForeground(color);
            }
        });
        fillButton = OrbitComponents.createButton(Settings.getLanguage("uif.createwizard.dataset.fill", "Fill color..."));
        fillButton.addActionListener(e -> {
            Color color = JColorChooser.showDialog(panel, fillButton.getText(), fillColor);
            if (color != null) {
                fillColor = color;
                fillButton.setForeground(color);
            }
        });

        // Two columns with any number of rows: each label sits left of its field, the empty label
        // keeps the Z box in the right column, and the two color buttons share the last row.
        JPanel fields = OrbitComponents.createPanel(new GridLayout(0, 2, 5, 3));
        fields.add(OrbitComponents.createLabel(Settings.getLanguage("uif.createwizard.dataset.name", "File name")));
        fields.add(nameField);
        fields.add(OrbitComponents.createLabel(Settings.getLanguage("uif.createwizard.dataset.username", "Display name")));
        fields.add(displayNameField);
        fields.add(OrbitComponents.createLabel(Settings.getLanguage("uif.createwizard.dataset.type", "Kind of dataset")));
        fields.add(typeBox);
        fields.add(OrbitComponents.createLabel(Settings.getLanguage("uif.createwizard.dataset.geometry", "Geometry")));
        fields.add(geometryBox);
        fields.add(OrbitComponents.createLabel(""));
        fields.add(zBox);
        fields.add(OrbitComponents.createLabel(Settings.getLanguage("uif.createwizard.dataset.crs", "CRS")));
        fields.add(crsField);
        fields.add(OrbitComponents.createLabel(Settings.getLanguage("uif.createwizard.dataset.library", "Symbol library")));
        fields.add(libraryBox);
        fields.add(outlineButton);
        fields.add(fillButton);
        WizardStyle.component(panel, fields);
        // Puts the fields into their defaults and computes the enabled and completion states once
        // before the step is shown.
        clearStep();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Resets the fields for a new data set.
     */
    @Override
    public void clearStep() {
        nameField.setText("");
        displayNameField.setText("");
        // Guarded because the preset model may be empty; the geometry combo always has three
        // entries.
        if (typeBox.getItemCount() > 0) {
            typeBox.setSelectedIndex(0);
        }
        geometryBox.setSelectedIndex(0);
        // New data sets default to 3D coordinates, so getCoordinateModel returns CM_3D until the
        // box is cleared.
        zBox.setSelected(true);
        // A null preferred CRS becomes an empty field, which getCRSDataSet turns back into null.
        String crs = PreferenceManager.getDefaultCRS();
        crsField.setText(crs == null ? "" : crs);
        outlineColor = Color.BLACK;
        fillColor = Color.GRAY;
        outlineButton.setForeground(outlineColor);
        fillButton.setForeground(fillColor);
        // A reset may leave the name and kind unchanged and so fire no event, hence the explicit
        // refresh of both states.
        updateEnabled();
        checkCompleted();
    }

    private void updateEnabled() {
        // Geometry can only be chosen for the standard kind and the library only for symbols;
        // colors are off for GPX and symbols, and the CRS is off only for GPX. A disabled combo
        // keeps its selection, which getSpatialType still reads for detector presets.
        geometryBox.setEnabled(isStandardDataSetSelected());
        libraryBox.setEnabled(isSymbolsDataSetSelected());
        boolean colors = !isGPXDataSetSelected() && !isSymbolsDataSetSelected();
        outlineButton.setEnabled(colors);
        fillButton.setEnabled(colors);
        crsField.setEnabled(!isGPXDataSetSelected());
    }

    private void checkCompleted() {
        String name = getName();
        // Valid only when the trimmed name is non-empty and wrongCharacters returns null; for
        // example '  roads ' is checked as 'roads'.
        boolean valid = name.length() > 0 && NameControls.wrongCharacters(name, true) == null;
        // Listeners and the wizard hear only transitions, so typing several valid characters in a
        // row yields a single notification.
        if (valid != completed) {
            completed = valid;
            for (Listener listener : listeners) {
                listener.dispatchCompleted(valid);
            }
            wizard.getEventManager().fireStepStatesChange();
        }
    }

    /** The file name of the new data set (without extension). */
    public String getName() {
        return nameField.getText().trim();
    }

    /** The user name of the new data set; the file name when none was given. */
    public String getDisplayName() {
        // A blank or whitespace-only display name falls back to the trimmed file name, so ' ' with
        // file name 'roads' yields 'roads'.
        String name = displayNameField.getText().trim();
        return (name.length() == 0) ? getName() : name;
    }

    public boolean isStandardDataSetSelected() {
        return PresetConfiguration.isStandardDataSetSelected(typeBox);
    }

    public boolean isSymbolsDataSetSelected() {
        return PresetConfiguration.isSymbolsDataSetSelected(typeBox);
    }

    public boolean isGPXDataSetSelected() {
        return PresetConfiguration.isGPXDataSetSelected(typeBox);
    }

    public boolean isBoxesDataSetSelected() {
        return PresetConfiguration.isBoxesDataSetSelected(typeBox);
    }

    /** The feature detector of the chosen preset, or null. */
    public FeatureDetector getSelectedFeatureDetector() {
        return PresetConfiguration.getSelectedFeatureDetector(typeBox);
    }

    /**
     * Spatial object type of the new model (SpatialPoint/Line/Area/Box.TYPE).
     */
    public int getSpatialType() {
        // Boxes and symbols override the geometry choice. Otherwise the combo index selects a
        // type, e.g. index 1 gives SpatialLine.TYPE. A detector preset may then map that type
        // through DetectorManager according to its feature type.
        if (isBoxesDataSetSelected()) {
            return SpatialBox.TYPE;
        }
        if (isSymbolsDataSetSelected()) {
            return SpatialPoint.TYPE;
        }
        int geometryType = GEOMETRY_OBJECT_TYPES[geometryBox.getSelectedIndex()];
        FeatureDetector detector = getSelectedFeatureDetector();
        if (detector != null) {
            return DetectorManager.getSpatialType(detector.getFeatureType(), geometryType);
        }
        return geometryType;
    }

    /**
     * The interpretation of the geometry of the model: 0 point, 1 line, 2 area.
     */
    public int getObjectInterpretation() {
        // Boxes count as areas (2); any type the detector mapping returns other than point, line,
        // area or box yields -1.
        int type = getSpatialType();
        if (type == SpatialPoint.TYPE) {
            return 0;
        }
        if (type == SpatialLine.TYPE) {
            return 1;
        }
        if (type == SpatialArea.TYPE || type == SpatialBox.TYPE) {
            return 2;
        }
        return -1;
    }

    /**
     * The spatial object type for an interpretation, or -1.
     */
    public int getObjectType(int objectInterpretation) {
        // For a boxes data set the interpretation is ignored; otherwise 0, 1 and 2 index
        // GEOMETRY_OBJECT_TYPES and anything else gives -1.
        if (isBoxesDataSetSelected()) {
            return SpatialBox.TYPE;
        }
        if (objectInterpretation < 0 || objectInterpretation >= GEOMETRY_OBJECT_TYPES.length) {
            return -1;
        }
        return GEOMETRY_OBJECT_TYPES[objectInterpretation];
    }

    public CoordinateModel getCoordinateModel() {
        return zBox.isSelected() ? CoordinateModel.CM_3D : CoordinateModel.CM_2D;
    }

    /** The CRS of the data set, or null. */
    public String getCRSDataSet() {
        String crs = crsField.getText().trim();
        return (crs.length() == 0) ? null : crs;
    }

    /** The data type of the description; null for vector data. */
    public String getDataType() {
        return null;
    }

    /** The chosen symbol library of a symbols data set, or null. */
    public SymbolLibrary getSymbolLibrary() {
        String name = getNameLibrary();
        // With no selection the default library is used. A missing library or a load failure
        // yields null; the failure is logged, with the name shown as null when the default was
        // used.
        SymbolLibraryWrapper wrapper = (name == null) ? SymbolLibraryManager.getDefaultLibrary() : SymbolLibraryManager.findLibrary(name);
        if (wrapper == null) {
            return null;
        }
        try {
            return wrapper.getLibrary();
        } catch (Exception e) {
            Message.printError("DataSetStep", e, "Error while loading symbol library '" + name + "'");
            return null;
        }
    }

    /** The name of the chosen symbol library, or null. */
    public String getNameLibrary() {
        Object item = libraryBox.getSelectedItem();
        return (item == null) ? null : item.toString();
    }

    /** The default symbol of the legend: the library default when null. */
    public String getSymbolName() {
        return null;
    }

    public String getOutlineColor() {
        return Colors.toString(outlineColor);
    }

    public String getFillColor() {
        return Colors.toString(fillColor);
    }

    @Override
    public void activatedStep() {
        // The first step never allows finishing; entering it again re-reports completion only if
        // the name's validity changed meanwhile.
        wizard.getEventManager().fireCanFinish(false);
        checkCompleted();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public String getUserName() {
        return Settings.getLanguage("uif.createwizard.dataset.username.step", "Dataset");
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public JComponent getHelpComponent() {
        return null;
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }
}
