/*
 * Builds the preference panel of the context insights extension: a read-only directory field with
 * a chooser button, a search field, and a sortable table of the detectors found in that directory.
 * The chosen directory is stored in the extension's preference manager and read back in the
 * constructor, so the detector list exists as soon as the panel is built. readDetectors loads the
 * detectors named by the directory field into a list, and fillTable turns each detector into a row
 * filtered by the search text. The directory button runs both after saving, then asks the
 * extension to refresh its side bar.
 */
package com.torvibex.app.ext.cc_insight.control;

import com.torvibex.app.ext.cc_insight.CCInsightExtension;
import com.torvibex.app.ext.cc_insight.model.DetectorData;
import com.torvibex.app.ext.cc_insight.model.DetectorsCellRenderer;
import com.torvibex.app.ext.cc_insight.model.DetectorsTableModel;
import com.torvibex.detection.insight.detector.model.ContextInsightsDetector;
import com.torvibex.detection.insight.detector.model.ContextInsightsMetadata;
import com.torvibex.detection.insight.publics.InsightUtil;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferencePackage;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.tablemodel.SortedTableModel;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Preference panel of the Context Insights extension: the directory with the detectors (kept in
 * the preference package "context_insights") and a table of the detectors read from it.
 */
public final class CCInsightPreferencesPanel implements ActionListener {

    /** Preference package and key of the detectors directory. */
    private static final String PACKAGE = "context_insights";
    private static final String KEY_DIRECTORY = "DetectorsDirectory";

    private CCInsightExtension extension;
    private JPanel component;
    private JTextField directoryField;
    private JButton directoryButton;
    private JTextField searchField;
    private DetectorsTableModel tableModel;
    private SortedTableModel sortedTableModel;
    private JTable table;
    /** The detectors read from the directory. */
    private ArrayList<ContextInsightsDetector> detectors = new ArrayList<ContextInsightsDetector>();

    public CCInsightPreferencesPanel(CCInsightExtension extension) {
        this.extension = extension;

        directoryField = OrbitComponents.createTextField();
        // Not editable, so the directory changes only through the chooser button, which also saves
        // it.
        directoryField.setEditable(false);
        directoryButton = OrbitComponents.createButton("...");
        directoryButton.addActionListener(this);
        searchField = OrbitComponents.createTextField();
        // A JTextField fires its action on Enter, so the table is filtered again only when Enter
        // is pressed, not on each keystroke.
        searchField.addActionListener(this);

        tableModel = new DetectorsTableModel();
        // The sorted model wraps the data model: the table shows the sorted one, rows are added to
        // tableModel, and the renderer is given both.
        sortedTableModel = new SortedTableModel(tableModel);
        table = OrbitComponents.createTable(sortedTableModel);
        sortedTableModel.setTable(table);
        table.setDefaultRenderer(Object.class, new DetectorsCellRenderer(sortedTableModel, tableModel));
        tableModel.setWidthTable(table);

        JPanel directoryPanel = OrbitComponents.createPanel(new HorizontalLayout());
        directoryPanel.add(OrbitComponents.createLabel(Settings.getLanguage("cc_insight.preferences.label.directory", "Detectors")), HorizontalLayout.place(0));
        directoryPanel.add(directoryField, HorizontalLayout.place(5, true));
        directoryPanel.add(directoryButton, HorizontalLayout.place(5));
        JPanel searchPanel = OrbitComponents.createPanel(new HorizontalLayout());
        searchPanel.add(OrbitComponents.createLabel(Settings.getLanguage("cc_insight.preferences.label.search", "Search")), HorizontalLayout.place(0));
        searchPanel.add(searchField, HorizontalLayout.place(5, true));

        component = OrbitComponents.createPanel(new VerticalLayout());
        component.add(directoryPanel, VerticalLayout.place(2, true));
        component.add(searchPanel, VerticalLayout.place(2, true));
        component.add(OrbitComponents.createScrollPane(table), VerticalLayout.place(2, true));

        // The stored directory is read at once, so the side bar finds its detectors.
        try {
            PreferencePackage pp = extension.getPreferenceManager().getPackage(PACKAGE);
            String directory = pp.getValue(KEY_DIRECTORY);
            // A missing or empty stored value leaves the field blank and the detector list empty.
            if (directory != null && directory.length() > 0) {
                directoryField.setText(directory);
                readDetectors();
            }
        } catch (Exception e) {
            // A failure is only logged, so the panel is still built with whatever directory text
            // was already set.
            Message.printError("CCInsightPreferencesPanel", e, "Error while loading preferences");
        }
    }

    public JComponent getComponent() {
        return component;
    }

    /**
     * Enables or disables the components (disabled while a job runs).
     */
    public void enabledComponents(boolean enabled) {
        directoryButton.setEnabled(enabled);
        searchField.setEnabled(enabled);
        table.setEnabled(enabled);
    }

    /**
     * @return The detectors read from the detectors directory
     */
    public ArrayList<ContextInsightsDetector> getContextInsightsDetectors() {
        return detectors;
    }

    /**
     * @return The detectors directory, or null while none is set
     */
    public File getDetectorsDirectory() {
        String directory = directoryField.getText();
        // Whitespace-only text counts as no directory, e.g. "  " gives null; any other text is
        // used untrimmed.
        if (directory == null || directory.trim().length() == 0) {
            return null;
        }
        return new File(directory);
    }

    /**
     * Reads the detectors of the directory and fills the table.
     */
    private void readDetectors() {
        File directory = getDetectorsDirectory();
        // The field is reassigned rather than cleared and refilled; with no directory it becomes a
        // new empty list.
        detectors = directory == null ? new ArrayList<ContextInsightsDetector>() : InsightUtil.readDetectors(directory.getPath());
        fillTable();
    }

    /**
     * Fills the table with the detectors that match the search text.
     */
    private void fillTable() {
        // Rows are rebuilt from the whole detector list each time, so clearing first keeps a new
        // search from adding rows twice.
        tableModel.clearTable();
        String search = searchField.getText();
        for (ContextInsightsDetector detector : detectors) {
            ContextInsightsMetadata metadata = detector.getMetadata();
            // Each missing metadata value becomes an empty string and the date is formatted
            // through DetectorsTableModel.getDateTime; with no metadata at all the support column
            // is null, otherwise the text "true" or "false" from hasSupport.
            DetectorData data = new DetectorData(detector.getDirectory(), detector.getDisplayName(), detector.getDirName(),
                    metadata == null ? "" : metadata.getTaskType(),
                    metadata == null ? "" : metadata.getSubTaskType(),
                    metadata == null || metadata.getDateTime() == null ? "" : DetectorsTableModel.getDateTime(metadata.getDateTime()),
                    metadata == null || metadata.getVersion() == null ? "" : metadata.getVersion(),
                    metadata == null ? null : "" + detector.hasSupport());
            if (data.search(search)) {
                tableModel.addDetectorData(data);
            }
        }
        // One change event after all rows are added, so the table redraws once.
        tableModel.fireTableDataChanged();
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == searchField) {
            fillTable();
        } else if (evt.getSource() == directoryButton) {
            String directory = FileSelection.selectDirectory(
                    Settings.getLanguage("cc_insight.preferences.select.directory", "Select the detectors directory"),
                    component, directoryField.getText());
            // Null means the chooser gave no directory; the stored preference, the list and the
            // side bar stay as they were.
            if (directory == null) {
                return;
            }
            directoryField.setText(directory);
            try {
                PreferencePackage pp = extension.getPreferenceManager().getPackage(PACKAGE);
                pp.put(KEY_DIRECTORY, directory);
                // Flushed at once, right after the put, so the new directory is written out
                // through the preference manager.
                extension.getPreferenceManager().flush();
            } catch (Exception e) {
                // A save error is only logged; the new directory is still read and shown for this
                // session.
                Message.printError("CCInsightPreferencesPanel", e, "Error while saving preferences");
            }
            // Detectors are read before the side bar refresh, so the refresh can see the new list
            // through the extension.
            readDetectors();
            extension.refreshSidebar(true);
        }
    }
}
