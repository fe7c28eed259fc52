package com.torvibex.app.torvibex.preferencepanel;

import com.torvibex.detection.insight.detector.model.ContextInsightsLabel;
import com.torvibex.detection.insight.publics.InsightUtil;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.tags.TagsManager;
import com.torvibex.tool.Components;
import com.torvibex.tool.Files;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A panel to manage the tag of TorviBex.
 *
 */
public final class PreferencesOfTags implements ActionListener,
        KeyListener, ListSelectionListener {

    /** Desktop. */
    private UIFDesktop desktop;
    /** Preferences Panel */
    private PreferencesPanel preferencesPanel;
    /* List Model of Tags. */
    private DefaultListModel<String> tagListModel;
    /* RadioButton for System. */
    private JRadioButton systemRadio;
    /* RadioButton for Resources. */
    private JRadioButton resourcesRadio;
    /* RadioButton for Image Annotations. */
    private JRadioButton annotationRadio;
    /** List of tag. */
    private JList tagList;
    /** Text field of tag. */
    private JTextField tagField;
    /* Add the new tag button. */
    private JButton addButton;
    /* Update the selected tag button. */
    private JButton updateButton;
    /* Remove the selected tag button. */
    private JButton removeButton;
    /* Import tags button. */
    private JButton importButton;
    /* Export tags button. */
    private JButton exportButton;
    /* Label for count. */
    private JLabel countLabel;

    /**
     * Creates the tags preferences panel.
     */
    public PreferencesOfTags(UIFDesktop desktop) {
        this.desktop = desktop;

        /* Initialize the layout. */
        preferencesPanel = new PreferencesPanel();

        /* RadioButton for System. */
        systemRadio = OrbitComponents.createRadioButton(Settings.getLanguage("torvibex.preferences.tags.radiobutton.system", "System"));
        systemRadio.addActionListener(this);
        // System is selected before the first reloadTags so the initial list comes from the system
        // option. It is also the option getSelectedOption falls back to.
        systemRadio.setSelected(true);
        /* RadioButton for Resources. */
        resourcesRadio = OrbitComponents.createRadioButton(Settings.getLanguage("torvibex.preferences.tags.radiobutton.resources", "Resources"));
        resourcesRadio.addActionListener(this);
        /* RadioButton for Image Annotations. */
        annotationRadio = OrbitComponents.createRadioButton(Settings.getLanguage("torvibex.preferences.tags.radiobutton.annotation", "Image Annotation"));
        annotationRadio.addActionListener(this);
        /* Group radiobuttons. */
        ButtonGroup group = new ButtonGroup();
        // The group keeps at most one type selected, and with System preselected exactly one, so
        // getSelectedOption always maps to a single option.
        group.add(systemRadio);
        group.add(resourcesRadio);
        group.add(annotationRadio);

        /* Initialize the panel of Tags. */
        tagListModel = new DefaultListModel<String>();
        tagList = OrbitComponents.createList(tagListModel);
        // Every selection change goes through valueChanged, including those caused by reloading
        // the model or by selectTag.
        tagList.addListSelectionListener(this);
        // Multiple selection is used by Remove, while Update only acts when exactly one row is
        // selected.
        tagList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        JScrollPane tags = OrbitComponents.createScrollPane(tagList);
        tags.setBorder(OrbitBorders.createLineBorder());
        Components.setPreferredHeight(tags, 300);
        tagField = OrbitComponents.createTextField(22);
        Components.setPreferredHeight(tagField, 22);
        // Key releases refresh the button states as the text changes, and Enter adds the typed
        // tag.
        tagField.addKeyListener(this);
        addButton = OrbitComponents.createButton(Settings.getLanguage("torvibex.preferences.tags.button.add", "Add"));
        addButton.addActionListener(this);
        updateButton = OrbitComponents.createButton(Settings.getLanguage("torvibex.preferences.tags.button.update", "Update"));
        updateButton.addActionListener(this);
        removeButton = OrbitComponents.createButton(Settings.getLanguage("torvibex.preferences.tags.button.remove", "Remove"));
        removeButton.addActionListener(this);
        importButton = OrbitComponents.createButton(Settings.getLanguage("torvibex.preferences.tags.button.import", "Import"));
        importButton.addActionListener(this);
        exportButton = OrbitComponents.createButton(Settings.getLanguage("torvibex.preferences.tags.button.export", "Export"));
        exportButton.addActionListener(this);
        countLabel = OrbitComponents.createLabel("");

        JPanel radiobuttons = OrbitComponents.createPanel(new HorizontalLayout());
        radiobuttons.setBorder(new EmptyBorder(0, 0, 10, 0));
        radiobuttons.add(OrbitComponents.createLabel(Settings.getLanguage("torvibex.preferences.tags.label.type", "Type of Tags") + " : "), HorizontalLayout.place(0));
        radiobuttons.add(systemRadio, HorizontalLayout.place(20));
        radiobuttons.add(resourcesRadio, HorizontalLayout.place(20));
        radiobuttons.add(annotationRadio, HorizontalLayout.place(20));

        JPanel tagsButtonPanel = OrbitComponents.createPanel(new HorizontalLayout());
        tagsButtonPanel.add(tagField, HorizontalLayout.place(0));
        tagsButtonPanel.add(addButton, HorizontalLayout.place(20));
        tagsButtonPanel.add(updateButton, HorizontalLayout.place(5));
        tagsButtonPanel.add(removeButton, HorizontalLayout.place(5));
        tagsButtonPanel.add(importButton, HorizontalLayout.place(5));
        tagsButtonPanel.add(exportButton, HorizontalLayout.place(5));

        JPanel labelButtonPanel = OrbitComponents.createPanel(new HorizontalLayout());
        labelButtonPanel.add(countLabel, HorizontalLayout.place(0));

        JPanel tagsButtonAndCountButtonPanel = OrbitComponents.createPanel(new BorderLayout());
        tagsButtonAndCountButtonPanel.setBorder(new EmptyBorder(0, 0, 10, 0));
        tagsButtonAndCountButtonPanel.add(tagsButtonPanel, BorderLayout.WEST);
        tagsButtonAndCountButtonPanel.add(labelButtonPanel, BorderLayout.EAST);

        JPanel tagsPanel = OrbitComponents.createPanel(new BorderLayout());
        tagsPanel.add(tagsButtonAndCountButtonPanel, BorderLayout.NORTH);
        tagsPanel.add(tags, BorderLayout.CENTER);

        JPanel mainPanel = OrbitComponents.createPanel(new BorderLayout());
        mainPanel.add(radiobuttons, BorderLayout.NORTH);
        mainPanel.add(tagsPanel, BorderLayout.CENTER);

        preferencesPanel.add(mainPanel);

        /* Load Tags. */
        reloadTags(false);

        /* Update the state of button components. */
        updateButtonStates();

        /* Update the state of count label. */
        updateCountLabel();
    }

    /**
     * Gets the panel containing the tags.
     */
    public final JComponent getComponent() {
        return preferencesPanel.getComponent();
    }

    /**
     * Returns the selected option.
     *
     * @return The selected option.
     */
    private int getSelectedOption() {
        /* Get the selected option. */
        if (resourcesRadio.isSelected()) {
            return TagsManager.OPTION_RESOURCE;
        } else if (annotationRadio.isSelected()) {
            return TagsManager.OPTION_OBJECT;
        } else {
            // This is the fallback when neither other radio is selected, which matches the initial
            // System selection.
            return TagsManager.OPTION_SYSTEM;
        }
    }

    /**
     * Update the states of button components.
     */
    private void updateButtonStates() {
        /* Update the state of add button. */
        String text = tagField.getText();
        // A null text is treated as empty so that trim below cannot fail.
        if (text == null) {
            text = "";
        }
        // Whitespace-only text counts as empty, so a field holding only spaces keeps Add disabled.
        if (text.trim().length() == 0) {
            addButton.setEnabled(false);
        } else {
            addButton.setEnabled(true);
        }

        /* Update the state of remove button. */
        List selectedTags = tagList.getSelectedValuesList();
        if (selectedTags.size() == 0) {
            removeButton.setEnabled(false);
        } else {
            removeButton.setEnabled(true);
        }

        /* Update the state of update button. */
        if (selectedTags.size() == 1) {
            // Update renames one tag, so it needs exactly one selected row. With two or more rows
            // selected, only Remove stays enabled.
            updateButton.setEnabled(true);
        } else {
            updateButton.setEnabled(false);
        }

        /* Update the state of export button. */
        if (tagListModel.getSize() == 0) {
            // Export is enabled only while the list model holds at least one tag.
            exportButton.setEnabled(false);
        } else {
            exportButton.setEnabled(true);
        }
    }

    /**
     * Reloads the tags of the selected option from the settings.
     * The flag is not used.
     */
    private void reloadTags(boolean loadFromUser) {
        /* Get the option of tab. */
        int option = getSelectedOption();
        // Clearing the model also drops any selection, so callers reselect afterwards with
        // selectTag. The resulting selection event reaches valueChanged.
        tagListModel.removeAllElements();

        /* Load the tag from the setting. */
        String[] tags = TagsManager.readTags(option);
        // The model keeps the order returned by TagsManager.readTags for the chosen option.
        for (int i = 0; i < tags.length; i++) {
            tagListModel.addElement(tags[i]);
        }
    }

    /**
     * Update the count label.
     */
    private void updateCountLabel() {
        int count = tagListModel.getSize();
        List selectedTags = tagList.getSelectedValuesList();
        int selectCount = selectedTags.size();
        // The count is shown as selected / total, for example 2 selected out of 15 tags gives "2 /
        // 15".
        countLabel.setText(selectCount + " / " + count);
    }

    /**
     * Selects the tag.
     *
     * @param tag Tag to select.
     */
    private void selectTag(String tag) {
        /* If the tag is not null. */
        if (tag != null) {
            /* Iterate in the listbox model. */
            for (int i = 0; i < tagListModel.getSize(); i++) {
                /* Get the value. */
                String value = tagListModel.get(i);
                /* If the value is equal to a tag. */
                if (value.equals(tag)) {
                    /* Select the index. */
                    tagList.setSelectedIndex(i);
                    /* Found, exit to here. */
                    return;
                }
            }
        }
    }

    /**
     * Ensure the selected index visible.
     */
    private void ensureSelectedVisible() {
        // This only scrolls for a single selection. If selectTag found no match after the reload,
        // nothing is selected and nothing scrolls.
        if (tagList.getSelectedValuesList().size() == 1) {
            tagList.ensureIndexIsVisible(tagList.getSelectedIndex());
        }
    }

    /**
     * Adds a tag to the list.
     */
    private void addTag() {
        /* Get the tag of text field. */
        String tag = tagField.getText();
        /* Get the option of tab. */
        int option = getSelectedOption();
        /* Add the tag to the settings. */
        TagsManager.addOneTag(option, tag);
        /* Reload the tags. */
        reloadTags(false);
        /* Select the added tag. */
        selectTag(tag);
        /* The selection might not be visible. */
        ensureSelectedVisible();
        /* Update the count label. */
        updateCountLabel();
    }

    /**
     * Imports the tags.
     */
    private void importTags() {
        // Any exception from file selection, reading or storing is reported through Message rather
        // than thrown to the caller.
        try {
            /* Selecting the input file for import the tags. */
            String filename = FileSelection.selectReadFile(Settings.getLanguage(
                    "torvibex.preferences.tags.export.title",
                    "Tags"), null, null, new String[]{
                        "txt", "xml"
                    }, new String[]{
                        "Ascii Text format",
                        "Extensible Markup Language format"
                    });
            /* If the user cancel the operation. */
            if (filename == null) {
                return;
            }
            /**
             * Get the extension of the specific file. and process the different
             * operation with the different file.
             */
            String extension = FileSystem.getExtension(filename);
            // Only txt and xml are handled. Any other extension imports nothing and shows no
            // message.
            if (extension.equalsIgnoreCase("txt")) {
                /* If import from simple text. */
                /* Get the tags, it may be null. */
                ArrayList<String> result = FileSystem.readWholeTextFile(new File(filename).getAbsolutePath());
                // A null result means nothing was read, and a warning is printed instead of
                // changing the tags.
                if (result != null) {
                    // Each entry read from the file is passed as one tag to the currently selected
                    // option.
                    TagsManager.addMultipleTags(getSelectedOption(), result.toArray(new String[0]));
                    /* Reload all the tag. */
                    reloadTags(false);
                    /* Update the state of buttons. */
                    updateButtonStates();
                    /* Update the count label. */
                    updateCountLabel();
                } else {
                    Message.printWarning("PreferencesOfTags", "No tags to import!");
                }
            } else if (extension.equalsIgnoreCase("xml")) {
                /* If import from Extensible Markup Language(XML). */
                /* Get the labels. */
                ArrayList<ContextInsightsLabel> labels = InsightUtil.readLabels(filename, null);
                /* If there are labels. */
                if (labels.size() > 0) {
                    /* Get the list of tag. */
                    ArrayList<String> result = new ArrayList<String>();
                    /* For each label. */
                    for (int i = 0; i < labels.size(); i++) {
                        /* Add it into the list. */
                        result.add(labels.get(i).getName());
                    }
                    // Only the label names are kept, and any other label data from the file is
                    // dropped.
                    TagsManager.addMultipleTags(getSelectedOption(), result.toArray(new String[0]));
                    /* Reload all the tag. */
                    reloadTags(false);
                    /* Update the state of buttons. */
                    updateButtonStates();
                    /* Update the count label. */
                    updateCountLabel();
                } else {
                    // An empty label list gets the same warning as an unreadable text file.
                    Message.printWarning("PreferencesOfTags", "No tags to import!");
                }
            }
        } catch (Exception e) {
            Message.printError("PreferencesOfTags", e,
                    "Error while import tags.");
        }
    }

    /**
     * Exports the tags.
     */
    private void exportTags() {
        // Exceptions from file selection and writing are reported through Message rather than
        // thrown.
        try {
            /* Selecting the output file for export the tags. */
            String filename = FileSelection.selectWriteFile(Settings.getLanguage(
                    "torvibex.preferences.tags.export.title",
                    "Tags"), null, null, new String[]{
                        "txt", "xml"
                    }, new String[]{
                        "Ascii Text format",
                        "Extensible Markup Language format"
                    });
            /* If the user cancel the operation. */
            if (filename == null) {
                // Cancelling the dialog writes nothing.
                return;
            }
            /**
             * Get the extension of the specific file. and process the different
             * operation with the different file.
             */
            String extension = FileSystem.getExtension(filename);
            // A txt file gets one tag per line, each ending in a newline, so tags a and b give
            // "a\nb\n". An xml file gets one label per tag, numbered from 1 in list order. Any
            // other extension writes nothing.
            if (extension.equalsIgnoreCase("txt")) {
                /* If export to simple text. */
                /* Get the tags. */
                String[] tags = TagsManager.readTags(getSelectedOption());
                String content = "";
                /* For each tag. */
                for (int i = 0; i < tags.length; i++) {
                    /* Append it to the content. */
                    content += tags[i] + "\n";
                }
                /* Write the content to file. */
                Files.writeText(new File(filename), content);
            } else if (extension.equalsIgnoreCase("xml")) {
                /* If export to Extensible Markup Language(XML). */
                /* Initialize the list of labels. */
                ArrayList<ContextInsightsLabel> labels = new ArrayList<ContextInsightsLabel>();
                /* Get the tags. */
                String[] tags = TagsManager.readTags(getSelectedOption());
                /* For each tag. */
                for (int i = 0; i < tags.length; i++) {
                    /* Add it into the list. */
                    labels.add(new ContextInsightsLabel(i + 1, tags[i]));
                }
                /* Write the labels. */
                InsightUtil.writeLabels(filename, labels, null);
            }
        } catch (Exception e) {
            Message.printError("PreferencesOfTags", e,
                    "Error while export tags.");
        }
    }

    /**
     * All buttons and radios share this listener, and the event source decides the action.
     * Clicking an already selected radio still reloads the list.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        /* If the system is clicked. */
        if (systemRadio == e.getSource()) {
            /* Reload the tag. */
            reloadTags(false);
            /* Update the state of button components. */
            updateButtonStates();
            /* Update the count label. */
            updateCountLabel();
        } else /* If the resources is clicked. */ if (resourcesRadio == e.getSource()) {
            /* Reload the tag. */
            reloadTags(false);
            /* Update the state of button components. */
            updateButtonStates();
            /* Update the count label. */
            updateCountLabel();
        } else /* If the Image Annotations is clicked. */ if (annotationRadio == e.getSource()) {
            /* Reload the tag. */
            reloadTags(false);
            /* Update the state of button components. */
            updateButtonStates();
            /* Update the count label. */
            updateCountLabel();
        } else /* If add new tag button is clicked. */ if (addButton == e.getSource()) {
            /* Add the tag into the list. */
            addTag();
            /* Request the focus for the tag field. */
            tagField.requestFocus();
        } else /* If update current selected tag button is clicked. */ if (updateButton == e.getSource()) {
            /* Get the tag from the selected line. */
            String oldTag = (String) tagList.getSelectedValue();
            /* Get the new text. */
            String tag = tagField.getText();
            /* Get the option of tab. */
            int option = getSelectedOption();
            /* Update the tag. */
            TagsManager.updateOneTag(option, oldTag, tag);
            /* Reload Tags. */
            reloadTags(false);
            /* Select the updated tag. */
            selectTag(tag);
            /* The selection might not be visible. */
            ensureSelectedVisible();
            /* Update the count label. */
            updateCountLabel();
            /* Request the focus for the tag field. */
            tagField.requestFocus();
        } else /* If remove selected tags button is clicked. */ if (removeButton == e.getSource()) {
            /* Get the tags. */
            List selectedTags = tagList.getSelectedValuesList();
            // The selection is copied into a typed list before reloadTags runs, because clearing
            // the model also clears the selection.
            ArrayList<String> tags = new ArrayList<String>();
            for (int i = 0; i < selectedTags.size(); i++) {
                String tag = (String) selectedTags.get(i);
                tags.add(tag);
            }
            /* Get the option of tab. */
            int option = getSelectedOption();
            /* Remove the tags from the system. */
            TagsManager.removeTags(option, tags);
            /* Reload Tags. */
            reloadTags(false);
            /* Update the state of buttons. */
            updateButtonStates();
            /* Update the count label. */
            updateCountLabel();
            /* Clear the text field. */
            tagField.setText("");
            /* Request the focus for the tag field. */
            tagField.requestFocus();
        } else /* If import tags button is clicked. */ if (importButton == e.getSource()) {
            /* Import the tags. */
            importTags();
        } else /* If export tags button is clicked. */ if (exportButton == e.getSource()) {
            /* Export the tags. */
            exportTags();
        }
    }

    /**
     * This also fires for selection changes made in code, so setSelectedIndex in selectTag and the
     * model clearing in reloadTags refresh the buttons, the count and the text field as well.
     */
    @Override
    public final void valueChanged(ListSelectionEvent e) {
        /* If the tag list is clicked. */
        if (tagList == e.getSource()) {
            /* Update the state of buttons. */
            updateButtonStates();
            /* Update the count label. */
            updateCountLabel();
            /* Get the selected tag. */
            Object tag = tagList.getSelectedValue();
            // With nothing selected, as after a reload, the text field keeps its current text.
            // With several rows selected, getSelectedValue returns the one at the lowest index.
            if (tag != null) {
                /* Set the selected tag on the text field. */
                String text = (String) tag;
                tagField.setText(text);
            }
        }
    }

    @Override
    public final void keyPressed(KeyEvent e) {
    }

    @Override
    public final void keyReleased(KeyEvent e) {
        /* If on key released for Tag field. */
        if (tagField == e.getSource()) {
            /* If the line return key is pressed. */
            if (e.getKeyChar() == '\n') {
                // Enter adds the field text as a tag. Here the button states are refreshed only
                // through the selection event that selectTag raises when the new tag is found.
                addTag();
            } else {
                /* Update the state of buttons. */
                updateButtonStates();
                /* Update the count label. */
                updateCountLabel();
            }
        }
    }

    @Override
    public final void keyTyped(KeyEvent e) {
    }
}
