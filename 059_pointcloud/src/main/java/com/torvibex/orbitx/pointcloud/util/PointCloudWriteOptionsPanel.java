/*
 * Builds a Swing options form for writing point clouds and converts between its controls and a
 * Properties map of write options. The constructor creates every control and groups the radio
 * buttons. It then lays out the full "opc" form and syncs the density slider to the default auto
 * mode. updateTargetFormatOptions decides which controls appear for a format,
 * setTargetWriteOptions loads the controls from properties, and getTargetWriteOptions writes them
 * back under the same keys. Density presets and the slider share one scale, slider value = block
 * size × 10, which applyDensityBlockSize and refreshDensityLabel keep in step. User clicks reach a
 * single registered listener through firePropertyChanged.
 */
package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.tool.Components;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Registers itself as the action listener of every check box and radio button and as the change
 * listener of the density slider, so all of their events land in actionPerformed and stateChanged
 * below.
 */
public class PointCloudWriteOptionsPanel implements ActionListener, ChangeListener {

    /**
     * Key under which getTargetWriteOptions stores the format string it was given, for every
     * format including "pod".
     */
    public static final String PROPERTY_FORMAT = "Format";

    /**
     * Returned by getOptionsPanel. Each updateTargetFormatOptions call removes and re-adds its
     * children, so a caller keeps holding the same container across format changes.
     */
    private JPanel optionsPanel;

    /**
     * Fixed at construction. When false, they hide the classification or colorize section in the
     * "opc" layout and leave that section's keys out of getTargetWriteOptions.
     */
    private boolean showClassification;
    private boolean showColorize;

    private JCheckBox stripTimestampsBox;
    private JCheckBox stripRgbBox;
    private JCheckBox stripIntensityBox;
    private JCheckBox retainOnePointPerVoxelBox;

    private JCheckBox applyShadingBox;

    private JRadioButton densityAutoButton;
    private JRadioButton densityTlsButton;
    private JRadioButton densityMlsButton;
    private JRadioButton densityAlsButton;
    private JRadioButton densityCustomButton;

    private JRadioButton classificationIgnoreButton;
    private JRadioButton classificationImportButton;
    private JRadioButton classificationSplitButton;
    private JRadioButton colorizeFromSourceButton;
    private JRadioButton colorizeByLegendButton;
    private JRadioButton colorizeByClassificationButton;

    private JLabel stripAttributesLabel;
    private JLabel filteringLabel;
    private JLabel classificationLabel;
    private JLabel rgbColorLabel;
    private JLabel densityLabel;

    private JLabel densityValueLabel;
    /**
     * Range 0..1000 in tenths of a block size, so a custom block size runs from 0.0 to 100.0 in
     * 0.1 steps; JSlider clamps values set outside the range.
     */
    private JSlider densitySlider;
    /**
     * True while applyDensityBlockSize moves the slider in code, so stateChanged skips its own
     * label refresh; applyDensityBlockSize refreshes the label once at its end instead.
     */
    private boolean updatingSlider;
    private JPanel densityPanel;

    /**
     * Only one listener is held; a later registration replaces the earlier one.
     */
    private PointCloudWriteOptionsListener listener;

    /**
     * Same integers as stored under the "classification" property, so setTargetWriteOptions
     * compares the parsed number against them directly.
     */
    public static final int CLASSIFICATION_IGNORE = 0;
    public static final int CLASSIFICATION_IMPORT = 1;
    public static final int CLASSIFICATION_SPLIT_BY_CLASS = 2;

    /**
     * Same integers as stored under the "colorize.rgb" property.
     */
    public static final int COLORIZE_FROM_SOURCE = 0;
    public static final int COLORIZE_BY_LEGEND = 1;
    public static final int COLORIZE_BY_CLASSIFICATION = 2;

    /**
     * Preset block sizes in the unit stored under "block.size", where 0 means automatic.
     * setTargetWriteOptions maps a parsed size onto a preset only on exact equality.
     */
    public static final double DENSITY_AUTO = 0;
    public static final double DENSITY_TLS = 0.5;
    public static final double DENSITY_MLS = 1;
    public static final double DENSITY_ALS = 50;

    /**
     * Initial control states used by the constructor: FILTER_POINTCLOUD 1 starts with voxel
     * filtering checked, while CLASSIFICATION 0 and COLORIZE 0 start on Ignore and From source.
     */
    public static final int FILTER_POINTCLOUD = 1;
    public static final int CLASSIFICATION = 0;
    public static final int COLORIZE = 0;
    public static final boolean COLORIZE_APPLY_SHADING = false;
    public static final boolean STRIP_ATTRIBUTES_TIMESTAMP = false;
    public static final boolean STRIP_ATTRIBUTES_RGB = false;
    public static final boolean STRIP_ATTRIBUTES_INTENSITY = false;

    /**
     * Both flags only affect the "opc" layout and its output; controls for the hidden sections are
     * still created and still answer enabledComponents.
     */
    public PointCloudWriteOptionsPanel(boolean showClassification, boolean showColorize) {
        this.showClassification = showClassification;
        this.showColorize = showColorize;

        stripTimestampsBox = OrbitComponents.createCheckBox(Settings.getLanguage("driver.pointcloud.options.checkbox.strip.timestamps", "Timestamps"));
        stripTimestampsBox.addActionListener(this);
        stripTimestampsBox.setBorder(new EmptyBorder(0, 10, 0, 0));
        stripTimestampsBox.setSelected(STRIP_ATTRIBUTES_TIMESTAMP);

        stripRgbBox = OrbitComponents.createCheckBox(Settings.getLanguage("driver.pointcloud.options.checkbox.strip.rgb", "RGB"));
        stripRgbBox.addActionListener(this);
        stripRgbBox.setBorder(new EmptyBorder(0, 10, 0, 0));
        stripRgbBox.setSelected(STRIP_ATTRIBUTES_RGB);

        stripIntensityBox = OrbitComponents.createCheckBox(Settings.getLanguage("driver.pointcloud.options.checkbox.strip.intensity", "Intensity"));
        stripIntensityBox.addActionListener(this);
        stripIntensityBox.setBorder(new EmptyBorder(0, 10, 0, 0));
        stripIntensityBox.setSelected(STRIP_ATTRIBUTES_INTENSITY);

        retainOnePointPerVoxelBox = OrbitComponents.createCheckBox(Settings.getLanguage("driver.pointcloud.options.checkbox.filter.pointcloud", "Retain 1 point per Voxel"));
        retainOnePointPerVoxelBox.addActionListener(this);
        retainOnePointPerVoxelBox.setBorder(new EmptyBorder(0, 10, 0, 0));
        retainOnePointPerVoxelBox.setSelected(FILTER_POINTCLOUD == 1);

        classificationIgnoreButton = OrbitComponents.createRadioButton(Settings.getLanguage("driver.pointcloud.options.radiobutton.ignore", "Ignore"));
        // Only one of the three comparisons can be true, so the group starts with exactly one
        // selection once the buttons are added.
        classificationIgnoreButton.setSelected(CLASSIFICATION == CLASSIFICATION_IGNORE);
        classificationIgnoreButton.addActionListener(this);
        classificationIgnoreButton.setBorder(new EmptyBorder(0, 10, 0, 0));

        classificationImportButton = OrbitComponents.createRadioButton(Settings.getLanguage("driver.pointcloud.options.radiobutton.import", "Import"));
        classificationImportButton.setSelected(CLASSIFICATION == CLASSIFICATION_IMPORT);
        classificationImportButton.addActionListener(this);
        classificationImportButton.setBorder(new EmptyBorder(0, 10, 0, 0));

        classificationSplitButton = OrbitComponents.createRadioButton(Settings.getLanguage("driver.pointcloud.options.radiobutton.split_by_class", "Split by class"));
        classificationSplitButton.setSelected(CLASSIFICATION == CLASSIFICATION_SPLIT_BY_CLASS);
        classificationSplitButton.addActionListener(this);
        classificationSplitButton.setBorder(new EmptyBorder(0, 10, 0, 0));

        ButtonGroup classificationGroup = new ButtonGroup();
        classificationGroup.add(classificationIgnoreButton);
        classificationGroup.add(classificationImportButton);
        classificationGroup.add(classificationSplitButton);

        colorizeFromSourceButton = OrbitComponents.createRadioButton(Settings.getLanguage("driver.pointcloud.options.radiobutton.colorize.from_source", "From source"));
        colorizeFromSourceButton.setSelected(COLORIZE == COLORIZE_FROM_SOURCE);
        colorizeFromSourceButton.addActionListener(this);
        colorizeFromSourceButton.setBorder(new EmptyBorder(0, 10, 0, 0));

        colorizeByLegendButton = OrbitComponents.createRadioButton(Settings.getLanguage("driver.pointcloud.options.radiobutton.colorize.by_current_legend", "By current legend"));
        colorizeByLegendButton.setSelected(COLORIZE == COLORIZE_BY_LEGEND);
        colorizeByLegendButton.addActionListener(this);
        colorizeByLegendButton.setBorder(new EmptyBorder(0, 10, 0, 0));

        colorizeByClassificationButton = OrbitComponents.createRadioButton(Settings.getLanguage("driver.pointcloud.options.radiobutton.colorize.by_classification", "By classification"));
        colorizeByClassificationButton.setSelected(COLORIZE == COLORIZE_BY_CLASSIFICATION);
        colorizeByClassificationButton.addActionListener(this);
        colorizeByClassificationButton.setBorder(new EmptyBorder(0, 10, 0, 0));

        ButtonGroup colorizeGroup = new ButtonGroup();
        colorizeGroup.add(colorizeFromSourceButton);
        colorizeGroup.add(colorizeByLegendButton);
        colorizeGroup.add(colorizeByClassificationButton);

        applyShadingBox = OrbitComponents.createCheckBox(Settings.getLanguage("driver.pointcloud.options.checkbox.apply_shading", "Apply shading"));
        applyShadingBox.addActionListener(this);
        applyShadingBox.setBorder(new EmptyBorder(0, 10, 0, 0));
        applyShadingBox.setSelected(COLORIZE_APPLY_SHADING);

        densityAutoButton = OrbitComponents.createRadioButton(Settings.getLanguage("driver.pointcloud.options.radiobutton.density.auto", "Auto define density"));
        densityAutoButton.addActionListener(this);
        densityAutoButton.setBorder(new EmptyBorder(0, 10, 0, 0));

        densityTlsButton = OrbitComponents.createRadioButton(Settings.getLanguage("driver.pointcloud.options.radiobutton.density.tls", "TLS / High density"));
        densityTlsButton.addActionListener(this);
        densityTlsButton.setBorder(new EmptyBorder(0, 10, 0, 0));

        densityMlsButton = OrbitComponents.createRadioButton(Settings.getLanguage("driver.pointcloud.options.radiobutton.density.mls", "MLS / Medium density"));
        densityMlsButton.addActionListener(this);
        densityMlsButton.setBorder(new EmptyBorder(0, 10, 0, 0));

        densityAlsButton = OrbitComponents.createRadioButton(Settings.getLanguage("driver.pointcloud.options.radiobutton.density.als", "ALS / Low density"));
        densityAlsButton.addActionListener(this);
        densityAlsButton.setBorder(new EmptyBorder(0, 10, 0, 0));

        densityCustomButton = OrbitComponents.createRadioButton(Settings.getLanguage("driver.pointcloud.options.radiobutton.density.custom", "Custom define density"));
        densityCustomButton.addActionListener(this);
        densityCustomButton.setBorder(new EmptyBorder(0, 10, 0, 0));

        // The order of adding differs from the layout order but has no effect, since the group
        // only keeps one button selected at a time.
        ButtonGroup densityGroup = new ButtonGroup();
        densityGroup.add(densityAutoButton);
        densityGroup.add(densityAlsButton);
        densityGroup.add(densityMlsButton);
        densityGroup.add(densityTlsButton);
        densityGroup.add(densityCustomButton);

        // With auto selected, the closing applyDensityBlockSize call pins the slider at 0,
        // disables it and blanks the value label.
        densityAutoButton.setSelected(true);

        // Placeholder text, replaced by refreshDensityLabel during the constructor's last step.
        densityValueLabel = OrbitComponents.createLabel("xx.x");
        densitySlider = OrbitComponents.createSlider(0, 1000);
        densitySlider.addChangeListener(this);
        Components.setPreferredWidth(densitySlider, 125);

        densityPanel = OrbitComponents.createPanel(new HorizontalLayout());
        densityPanel.setBorder(new EmptyBorder(0, 10, 0, 0));
        densityPanel.add(densitySlider, HorizontalLayout.place(0));
        densityPanel.add(densityValueLabel, HorizontalLayout.place(5));

        stripAttributesLabel = OrbitComponents.createLabel(Settings.getLanguage("driver.pointcloud.options.label.strip", "Strip attributes") + " : ");
        filteringLabel = OrbitComponents.createLabel(Settings.getLanguage("driver.pointcloud.options.label.filter_points", "Filtering") + " : ");
        classificationLabel = OrbitComponents.createLabel(Settings.getLanguage("driver.pointcloud.options.label.classification", "Classification") + " : ");
        rgbColorLabel = OrbitComponents.createLabel(Settings.getLanguage("driver.pointcloud.options.label.rgb_color", "RGB Color") + " : ");
        densityLabel = OrbitComponents.createLabel(Settings.getLanguage("driver.pointcloud.options.label.density", "Density") + " : ");

        optionsPanel = OrbitComponents.createPanel(new VerticalLayout());

        // Both calls touch controls created above, so they must come last: the first fills
        // optionsPanel with the full "opc" layout, and the second syncs the slider and label to
        // auto mode.
        updateTargetFormatOptions("opc");
        applyDensityBlockSize(null);
    }

    /**
     * Turns off every section, including the density slider and value label.
     */
    public void disabledComponents() {
        enabledComponents(false, false, false);
    }

    /**
     * Classification and colorize stay disabled here because both force flags are passed as false.
     */
    public void enabledComponents(boolean enabled) {
        enabledComponents(enabled, false, false);
    }

    /**
     * enabled drives the strip, filter and density sections, while the two force flags alone
     * decide the classification and colorize sections, whatever enabled is. For example (false,
     * true, false) leaves only the classification radio buttons usable.
     */
    public void enabledComponents(boolean enabled, boolean forceClassification, boolean forceColorize) {
        stripTimestampsBox.setEnabled(enabled);
        stripRgbBox.setEnabled(enabled);
        stripIntensityBox.setEnabled(enabled);
        retainOnePointPerVoxelBox.setEnabled(enabled);

        classificationLabel.setEnabled(forceClassification);
        classificationIgnoreButton.setEnabled(forceClassification);
        classificationImportButton.setEnabled(forceClassification);
        classificationSplitButton.setEnabled(forceClassification);

        // A checked strip-RGB box overrides forceColorize and disables every colorize choice,
        // which matches getTargetWriteOptions leaving the colorize keys out in that case.
        if (stripRgbBox.isSelected()) {
            rgbColorLabel.setEnabled(false);
            colorizeFromSourceButton.setEnabled(false);
            colorizeByLegendButton.setEnabled(false);
            colorizeByClassificationButton.setEnabled(false);
            applyShadingBox.setEnabled(false);
        } else {
            rgbColorLabel.setEnabled(forceColorize);
            colorizeFromSourceButton.setEnabled(forceColorize);
            colorizeByLegendButton.setEnabled(forceColorize);
            colorizeByClassificationButton.setEnabled(forceColorize);
            applyShadingBox.setEnabled(forceColorize);
        }

        densityAutoButton.setEnabled(enabled);
        densityTlsButton.setEnabled(enabled);
        densityMlsButton.setEnabled(enabled);
        densityAlsButton.setEnabled(enabled);
        densityCustomButton.setEnabled(enabled);

        stripAttributesLabel.setEnabled(enabled);
        filteringLabel.setEnabled(enabled);
        densityLabel.setEnabled(enabled);

        // Enabling does not simply switch the slider on; applyDensityBlockSize(null) re-derives
        // its state from the selected mode, so it becomes editable only in custom mode.
        if (!enabled) {
            densitySlider.setEnabled(false);
            densityValueLabel.setEnabled(false);
        } else {
            applyDensityBlockSize(null);
        }
    }

    /**
     * Moves the slider to the selected mode's block size × 10, sets which of slider and label are
     * usable, then refreshes the label text. ALS 50 gives slider 500 and label "50.0", and TLS 0.5
     * gives 5 and "0.5". In custom mode a null blockSize leaves the slider where it is, and a
     * given size moves it, e.g. 2.5 gives 25. The slider is editable only in custom mode, and auto
     * also disables the label.
     */
    private void applyDensityBlockSize(Double blockSize) {
        // Guards stateChanged against the setValue calls below; the flag is cleared again after
        // the final label refresh.
        updatingSlider = true;
        if (densityAutoButton.isSelected()) {
            int value = Numbers.getInteger(Numbers.doubleToString(DENSITY_AUTO, 0), 0);
            densitySlider.setValue(value);
            densitySlider.setEnabled(false);
            densityValueLabel.setEnabled(false);
        } else if (densityTlsButton.isSelected()) {
            int value = Numbers.getInteger(Numbers.doubleToString((DENSITY_TLS * 10), 0), 0);
            densitySlider.setValue(value);
            densitySlider.setEnabled(false);
            densityValueLabel.setEnabled(true);
        } else if (densityMlsButton.isSelected()) {
            int value = Numbers.getInteger(Numbers.doubleToString((DENSITY_MLS * 10), 0), 0);
            densitySlider.setValue(value);
            densitySlider.setEnabled(false);
            densityValueLabel.setEnabled(true);
        } else if (densityAlsButton.isSelected()) {
            int value = Numbers.getInteger(Numbers.doubleToString((DENSITY_ALS * 10), 0), 0);
            densitySlider.setValue(value);
            densitySlider.setEnabled(false);
            densityValueLabel.setEnabled(true);
        } else if (densityCustomButton.isSelected()) {
            if (blockSize != null) {
                double blockDensity = blockSize * 10;
                int value = Numbers.getInteger(Numbers.doubleToString(blockDensity, 0), 0);
                densitySlider.setValue(value);
            }
            densitySlider.setEnabled(true);
            densityValueLabel.setEnabled(true);
        }
        refreshDensityLabel();
        updatingSlider = false;
    }

    /**
     * Shows the slider value in block-size units with one decimal, so 37 becomes "3.7". In auto
     * mode the label is blank instead of showing 0.0.
     */
    private void refreshDensityLabel() {
        if (densityAutoButton.isSelected()) {
            densityValueLabel.setText("");
            return;
        }
        int sliderValue = densitySlider.getValue();
        double density = (double) sliderValue / 10.0;
        densityValueLabel.setText(Numbers.doubleToString(density, 1));
    }

    /**
     * "opc" gets the strip, filter and density sections, plus classification and colorize when the
     * constructor flags allow them and the application is not the simplified one. "pod" gets an
     * empty panel, and any other format gets only strip and filter. Matching is case-sensitive,
     * and a null format throws NullPointerException after the panel has been cleared.
     */
    public void updateTargetFormatOptions(String format) {
        try {
            // Clearing first lets one panel switch layouts without duplicate children; the
            // controls keep their selections because only their placement changes.
            optionsPanel.removeAll();

            // OPC
            if (format.equals("opc")) {
                optionsPanel.add(stripAttributesLabel, VerticalLayout.place(4));
                optionsPanel.add(stripTimestampsBox, VerticalLayout.place(0));
                optionsPanel.add(stripRgbBox, VerticalLayout.place(0));
                optionsPanel.add(stripIntensityBox, VerticalLayout.place(0));

                optionsPanel.add(filteringLabel, VerticalLayout.place(4));
                optionsPanel.add(retainOnePointPerVoxelBox, VerticalLayout.place(0));

                // Not in the simplified application
                if (!Start.isSimplifiedApplication()) {
                    if (showClassification) {
                        optionsPanel.add(classificationLabel, VerticalLayout.place(4));
                        optionsPanel.add(classificationIgnoreButton, VerticalLayout.place(0));
                        optionsPanel.add(classificationImportButton, VerticalLayout.place(0));
                        optionsPanel.add(classificationSplitButton, VerticalLayout.place(0));
                    }
                    if (showColorize) {
                        optionsPanel.add(rgbColorLabel, VerticalLayout.place(4));
                        optionsPanel.add(colorizeFromSourceButton, VerticalLayout.place(0));
                        optionsPanel.add(colorizeByLegendButton, VerticalLayout.place(0));
                        optionsPanel.add(colorizeByClassificationButton, VerticalLayout.place(0));
                        optionsPanel.add(applyShadingBox, VerticalLayout.place(0));
                    }
                }

                optionsPanel.add(densityLabel, VerticalLayout.place(4));
                optionsPanel.add(densityAutoButton, VerticalLayout.place(0));
                optionsPanel.add(densityTlsButton, VerticalLayout.place(0));
                optionsPanel.add(densityMlsButton, VerticalLayout.place(0));
                optionsPanel.add(densityAlsButton, VerticalLayout.place(0));
                optionsPanel.add(densityCustomButton, VerticalLayout.place(0));
                // The slider row goes right after the Custom button whose value it edits.
                optionsPanel.add(densityPanel, VerticalLayout.place(4));
            } else if (!format.equals("pod")) {
                optionsPanel.add(stripAttributesLabel, VerticalLayout.place(4));
                optionsPanel.add(stripTimestampsBox, VerticalLayout.place(0));
                optionsPanel.add(stripRgbBox, VerticalLayout.place(0));
                optionsPanel.add(stripIntensityBox, VerticalLayout.place(0));

                optionsPanel.add(filteringLabel, VerticalLayout.place(4));
                optionsPanel.add(retainOnePointPerVoxelBox, VerticalLayout.place(0));
            }
        } finally {
            optionsPanel.revalidate();
            optionsPanel.repaint();
            optionsPanel.doLayout();
        }
    }

    /**
     * Loads the controls from stored options, using the keys getTargetWriteOptions writes. Missing
     * keys fall back to defaults: attributes kept, voxel filter on, Ignore, From source, no
     * shading and block size 0.0 (auto). setSelected fires no ActionEvent and slider changes are
     * suppressed, so the listener is not notified. writeOptions must not be null.
     */
    public void setTargetWriteOptions(Properties writeOptions) {
        // Strip attributes - Timestamps
        boolean storeTimestamps = Numbers.getBoolean(writeOptions.getProperty("write.attribute." + StandardAttributes.GPS_TIME.getName()), true);
        stripTimestampsBox.setSelected(!storeTimestamps);
        // Strip attributes - RGB
        boolean storeRgb = Numbers.getBoolean(writeOptions.getProperty("write.attribute." + StandardAttributes.COLOR.getName()), true);
        stripRgbBox.setSelected(!storeRgb);
        // Strip attributes - Intensity
        boolean storeIntensity = Numbers.getBoolean(writeOptions.getProperty("write.attribute." + StandardAttributes.INTENSITY.getName()), true);
        stripIntensityBox.setSelected(!storeIntensity);
        // Filtering
        int filtering = Numbers.getInteger(writeOptions.getProperty("density.filter.threshold"), 1);
        if (filtering == 0) {
            retainOnePointPerVoxelBox.setSelected(false);
        } else {
            retainOnePointPerVoxelBox.setSelected(true);
        }
        // Classification
        int classification = Numbers.getInteger(writeOptions.getProperty("classification"), 0);
        if (classification == CLASSIFICATION_IMPORT) {
            classificationImportButton.setSelected(true);
        } else if (classification == CLASSIFICATION_SPLIT_BY_CLASS) {
            classificationSplitButton.setSelected(true);
        } else {
            // Default is ignore.
            classificationIgnoreButton.setSelected(true);
        }
        // Colorize
        int colorize = Numbers.getInteger(writeOptions.getProperty("colorize.rgb"), 0);
        // Any value other than 1 or 2 selects From source.
        if (colorize == COLORIZE_BY_LEGEND) {
            colorizeByLegendButton.setSelected(true);
        } else if (colorize == COLORIZE_BY_CLASSIFICATION) {
            colorizeByClassificationButton.setSelected(true);
        } else {
            // Default is from source.
            colorizeFromSourceButton.setSelected(true);
        }
        // Apply shading
        boolean applyShading = Numbers.getBoolean(writeOptions.getProperty("colorize.apply.shading"), false);
        applyShadingBox.setSelected(applyShading);
        // Density
        double blockSize = Numbers.getDouble(writeOptions.getProperty("block.size"), 0.0);
        if (blockSize == DENSITY_AUTO) {
            densityAutoButton.setSelected(true);
        } else if (blockSize == DENSITY_TLS) {
            densityTlsButton.setSelected(true);
        } else if (blockSize == DENSITY_MLS) {
            densityMlsButton.setSelected(true);
        } else if (blockSize == DENSITY_ALS) {
            densityAlsButton.setSelected(true);
        } else {
            densityCustomButton.setSelected(true);
        }
        // Only custom mode needs the parsed size; the presets take their slider value from the
        // constants.
        if (densityCustomButton.isSelected()) {
            applyDensityBlockSize(blockSize);
        } else {
            applyDensityBlockSize(null);
        }
    }

    /**
     * null selects auto, and any other size selects custom even when it equals a preset, e.g. 1.0
     * gives custom with slider 10 rather than the MLS button. The listener is not notified.
     */
    public void setBlockSizeOption(Double blockSize) {
        if (blockSize == null) {
            densityAutoButton.setSelected(true);
            applyDensityBlockSize(null);
        } else {
            densityCustomButton.setSelected(true);
            applyDensityBlockSize(blockSize);
        }
    }

    /**
     * Selecting by code fires no ActionEvent, so the listener is not called.
     */
    public void setClassificationIgnoreOption() {
        classificationIgnoreButton.setSelected(true);
    }

    /**
     * Selecting by code fires no ActionEvent, so the listener is not called.
     */
    public void setColorizeFromSourceOption() {
        colorizeFromSourceButton.setSelected(true);
    }

    /**
     * "pod" gets only the format key. "opc" adds the block size, plus classification and colorize
     * when the constructor flags enable those sections. Other formats get a fixed block.size of
     * 0.0 and classification 0. Every non-pod format also gets the three write.attribute flags and
     * the filter threshold, all as strings in the form setTargetWriteOptions parses.
     */
    public Properties getTargetWriteOptions(String format) {
        Properties writeOptions = new Properties();
        writeOptions.put(PROPERTY_FORMAT, format);
        // Every key except the format sits inside this check, so no other option is written for
        // "pod".
        if (!format.equals("pod")) {
            if (format.equals("opc")) {
                // Block size
                if (densityAutoButton.isSelected()) {
                    // auto
                    writeOptions.put("block.size", "0.0");
                } else if (densityTlsButton.isSelected()) {
                    // TLS
                    writeOptions.put("block.size", "0.5");
                } else if (densityMlsButton.isSelected()) {
                    // MLS
                    writeOptions.put("block.size", "1.0");
                } else if (densityAlsButton.isSelected()) {
                    // ALS
                    writeOptions.put("block.size", "50.0");
                } else if (densityCustomButton.isSelected()) {
                    // custom
                    int value = densitySlider.getValue();
                    // A custom slider at 0 writes "0.0", which reads back as auto. Otherwise the
                    // value is divided by 10 with one decimal, so 37 becomes "3.7".
                    if (value == 0) {
                        writeOptions.put("block.size", "0.0");
                    } else {
                        double density = (double) value / 10.0;
                        writeOptions.put("block.size", Numbers.doubleToString(density, 1));
                    }
                }
                // Classification
                if (showClassification) {
                    if (classificationImportButton.isSelected()) {
                        writeOptions.put("classification", "1");
                    } else if (classificationSplitButton.isSelected()) {
                        writeOptions.put("classification", "2");
                    } else {
                        writeOptions.put("classification", "0");
                    }
                }
                // Color
                if (showColorize && !stripRgbBox.isSelected()) {
                    if (colorizeByLegendButton.isSelected()) {
                        writeOptions.put("colorize.rgb", "1");
                    } else if (colorizeByClassificationButton.isSelected()) {
                        writeOptions.put("colorize.rgb", "2");
                    } else {
                        writeOptions.put("colorize.rgb", "0");
                    }
                    // Stored as "true" or "false".
                    writeOptions.put("colorize.apply.shading", "" + applyShadingBox.isSelected());
                }
            } else {
                // Formats other than opc get auto block size and ignored classification whatever
                // the controls show, since those sections are not laid out for them.
                writeOptions.put("block.size", "0.0");
                writeOptions.put("classification", "0");
            }
            // Store timestamps
            String gpsTimeAttribute = "write.attribute." + StandardAttributes.GPS_TIME.getName();
            if (stripTimestampsBox.isSelected()) {
                writeOptions.put(gpsTimeAttribute, "false");
            } else {
                writeOptions.put(gpsTimeAttribute, "true");
            }
            // Store RGB colors
            String rgbAttribute = "write.attribute." + StandardAttributes.COLOR.getName();
            if (stripRgbBox.isSelected()) {
                writeOptions.put(rgbAttribute, "false");
            } else {
                writeOptions.put(rgbAttribute, "true");
            }
            // Store intensities
            String intensityAttribute = "write.attribute." + StandardAttributes.INTENSITY.getName();
            if (stripIntensityBox.isSelected()) {
                writeOptions.put(intensityAttribute, "false");
            } else {
                writeOptions.put(intensityAttribute, "true");
            }
            // Filtering
            if (retainOnePointPerVoxelBox.isSelected()) {
                writeOptions.put("density.filter.threshold", "1");
            } else {
                writeOptions.put("density.filter.threshold", "0");
            }
        }
        return writeOptions;
    }

    /**
     * A user action on any check box or radio button notifies the listener, and the density
     * buttons resync the slider and label first. Switching to custom keeps the slider where the
     * previous preset put it, so after TLS it starts at 0.5.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (stripTimestampsBox == e.getSource()) {
            firePropertyChanged();
        } else if (stripRgbBox == e.getSource()) {
            firePropertyChanged();
        } else if (stripIntensityBox == e.getSource()) {
            firePropertyChanged();
        } else if (retainOnePointPerVoxelBox == e.getSource()) {
            firePropertyChanged();
        } else if (classificationIgnoreButton == e.getSource()) {
            firePropertyChanged();
        } else if (classificationImportButton == e.getSource()) {
            firePropertyChanged();
        } else if (classificationSplitButton == e.getSource()) {
            firePropertyChanged();
        } else if (colorizeFromSourceButton == e.getSource()) {
            firePropertyChanged();
        } else if (colorizeByLegendButton == e.getSource()) {
            firePropertyChanged();
        } else if (colorizeByClassificationButton == e.getSource()) {
            firePropertyChanged();
        } else if (applyShadingBox == e.getSource()) {
            firePropertyChanged();
        } else if (densityAutoButton == e.getSource()) {
            applyDensityBlockSize(null);
            firePropertyChanged();
        } else if (densityTlsButton == e.getSource()) {
            applyDensityBlockSize(null);
            firePropertyChanged();
        } else if (densityMlsButton == e.getSource()) {
            applyDensityBlockSize(null);
            firePropertyChanged();
        } else if (densityAlsButton == e.getSource()) {
            applyDensityBlockSize(null);
            firePropertyChanged();
        } else if (densityCustomButton == e.getSource()) {
            applyDensityBlockSize(null);
            firePropertyChanged();
        }
    }

    /**
     * Slider moves only update the value label and do not notify the listener, so a caller sees a
     * new custom density on its next getTargetWriteOptions call.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() == densitySlider) {
            if (updatingSlider) {
                return;
            }
            refreshDensityLabel();
        }
    }

    public JPanel getOptionsPanel() {
        return optionsPanel;
    }

    /**
     * Does nothing until a listener has been registered.
     */
    private void firePropertyChanged() {
        if (listener != null) {
            listener.propertyChanged();
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void addWriteOptionsEditorListener(PointCloudWriteOptionsListener listener) {
        this.listener = listener;
    }

}
