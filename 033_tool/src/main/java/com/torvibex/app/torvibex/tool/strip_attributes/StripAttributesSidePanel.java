/*
 * Removes or keeps vector attributes in one of two modes chosen by the source path. For a file,
 * its attribute names are listed for ticking. For a directory, a name filter is used instead. Each
 * setSource reloads the list, and updateMode enables only the controls of the current mode.
 * process reads the remove or keep choice and either the ticked names or the filter, packs them
 * into an options map and hands them to StripAttributes. A file run writes to the target, while a
 * directory run is given only the directory itself. The data set list opens only a file result.
 */
package com.torvibex.app.torvibex.tool.strip_attributes;

import com.torvibex.app.framework.Application;
import com.torvibex.app.torvibex.tool.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.app.torvibex.tool.util.ToolSidePanel;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.Files;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The Strip Attributes tool of the Tools side bar. For a vector file the attributes are ticked in
 * a list and removed from (or kept in) a copy. For a directory, such as the run of a mapping, the
 * attributes whose names match a filter are removed from (or kept in) every data set of it.
 */
public class StripAttributesSidePanel extends ToolSidePanel {

    private Application application;
    /**
     * One entry per distinct attribute name; it is filled by loadAttributes and read by process
     * for the ticked names.
     */
    private DefaultListModel<StripAttribute> attributeModel = new DefaultListModel<StripAttribute>();
    private JList<StripAttribute> attributeList;
    private JComboBox<String> filterTypeComboBox;
    private JTextField filterValueField;
    private JRadioButton removeRadio;
    private JCheckBox overwriteCheckBox;

    public StripAttributesSidePanel(Application application) {
        super(Settings.getLanguage("torvibex_tools.strip_attributes.title", "Strip Attributes"));
        this.application = application;
        attributeList = new JList<StripAttribute>(attributeModel);
        attributeList.setCellRenderer(new ListAttributeRenderer());
        attributeList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // locationToIndex gives the nearest cell, so a click below the last item toggles
                // that item, and it gives -1 only when the list is empty.
                int index = attributeList.locationToIndex(e.getPoint());
                if (index >= 0) {
                    StripAttribute attribute = attributeModel.get(index);
                    // The model is not told of the change, so the repaint is what makes the new
                    // tick visible.
                    attribute.setSelected(!attribute.isSelected());
                    attributeList.repaint();
                }
            }
        });
        // The order is that of StripAttributes.FILTER_TYPE_*.
        filterTypeComboBox = OrbitComponents.createComboBox(new String[] {
                Settings.getLanguage("torvibex_tools.strip_attributes.starts_with", "Starts with"),
                Settings.getLanguage("torvibex_tools.strip_attributes.ends_with", "Ends with"),
                Settings.getLanguage("torvibex_tools.strip_attributes.contains", "Contains"),
                Settings.getLanguage("torvibex_tools.strip_attributes.equals", "Equals") });
        filterValueField = OrbitComponents.createTextField();
        removeRadio = OrbitComponents.createRadioButton(Settings.getLanguage("torvibex_tools.strip_attributes.remove", "Remove attributes"));
        JRadioButton retainRadio = OrbitComponents.createRadioButton(Settings.getLanguage("torvibex_tools.strip_attributes.retain", "Keep attributes"));
        ButtonGroup group = new ButtonGroup();
        group.add(removeRadio);
        group.add(retainRadio);
        // Remove is the default, so OPTION_RETAIN_OR_REMOVE starts as false.
        removeRadio.setSelected(true);
        overwriteCheckBox = ManageProjectUtils.getCheckBoxOverwriteExisting(null);
        JPanel options = OrbitComponents.createPanel(new VerticalLayout(3, 0f));
        options.add(OrbitComponents.createScrollPane(attributeList), VerticalLayout.place(0, true));
        options.add(filterTypeComboBox, VerticalLayout.place(0, true));
        options.add(filterValueField, VerticalLayout.place(0, true));
        options.add(removeRadio, VerticalLayout.place(0, true));
        options.add(retainRadio, VerticalLayout.place(0, true));
        options.add(overwriteCheckBox, VerticalLayout.place(0, true));
        // All options go under the source, and the target side has none.
        build(options, null);
        // The source is still empty, which is not a directory, so the panel starts in file mode.
        updateMode();
    }

    /**
     * Sets the run of a mapping as source: the directory of the mapping file. Null clears the
     * source.
     */
    public void setNewSourceMappingRun(String sourceMappingFile) {
        // Clears the fields and the list directly, without proposing a target for an empty source,
        // and then re-evaluates the buttons.
        if (sourceMappingFile == null) {
            sourceField.setText("");
            targetField.setText("");
            attributeModel.clear();
            updateEnabled();
        } else {
            File file = new File(sourceMappingFile);
            // A directory is used as it is; for a file, its absolute form is needed because a bare
            // relative name such as mapping.xml has a null parent.
            setSource((file.isDirectory() ? file : file.getAbsoluteFile().getParentFile()).getPath());
        }
        // Needed for the null branch, since only setSource updates the mode otherwise.
        updateMode();
    }

    @Override
    public void setSource(String source) {
        // super sets the proposed target before the list is loaded, and it enables start from the
        // field text alone.
        super.setSource(source);
        loadAttributes(source);
        updateMode();
    }

    /** The list is for a file, the name filter for a directory. */
    private void updateMode() {
        // A path that does not exist counts as file mode.
        boolean directory = new File(sourceField.getText()).isDirectory();
        attributeList.setEnabled(!directory);
        filterTypeComboBox.setEnabled(directory);
        filterValueField.setEnabled(directory);
        // Overwriting applies only to directory runs; a file run writes to a separate target.
        overwriteCheckBox.setEnabled(directory);
    }

    /** Lists the attributes of a vector file, with the descriptions the attribute sets give them. */
    private void loadAttributes(String source) {
        // Cleared first so that a directory, a missing file or a read failure leaves an empty
        // list.
        attributeModel.clear();
        if (!new File(source).isFile()) {
            return;
        }
        // Keyed by attribute name in first-seen order, so a name that appears in several models or
        // attribute sets shows up once.
        LinkedHashMap<String, ArrayList<String>> attributes = new LinkedHashMap<String, ArrayList<String>>();
        try {
            I_OrbitClient client = OrbitClientFactory.create();
            client.open();
            I_DataSet dataSet = client.openDataSet(source);
            for (ModelDefinition model : dataSet.getModelDefinitions()) {
                for (int i = 0; i < model.getAttributeSetCount(); i++) {
                    AttributeSetDefinition set = model.getAttributeSet(i);
                    for (int j = 0; j < set.size(); j++) {
                        AttributeDefinition attribute = set.get(j);
                        // For example, an attribute named height in two models gives one entry
                        // whose list holds two model / set : attribute descriptions.
                        attributes.computeIfAbsent(attribute.getName(), k -> new ArrayList<String>())
                                .add(model.getUserName() + " / " + set.getUserName() + " : " + attribute.getUserName());
                    }
                }
            }
            client.close();
        } catch (Exception e) {
            // Any attributes read before the failure are still listed by the loop below.
            Message.printError("StripAttributesSidePanel", e, "Error while reading the attributes of '" + source + "'");
        }
        for (Map.Entry<String, ArrayList<String>> entry : attributes.entrySet()) {
            // Every attribute starts unticked, so a file run with nothing ticked passes an empty
            // name list.
            attributeModel.addElement(new StripAttribute(entry.getKey(), false, entry.getValue()));
        }
    }

    @Override
    protected String browseSource(String current) {
        return DataLicenseTypeRestrictions.selectReadFile(title, getPanel(), current, new String[] { "ovf", "ovt" },
                new String[] { "Orbit Vector Format", "Orbit Vector Tiles" });
    }

    @Override
    protected String browseTarget(String current) {
        return FileSelection.selectWriteFile(title, getPanel(), current, new String[] { "ovf", "ovt" });
    }

    @Override
    protected String getTargetPath(String source) {
        File file = new File(source);
        // A directory is its own target; a file such as roads.ovf gets roads_strip.ovf beside it,
        // keeping its extension.
        return file.isDirectory() ? file.getPath()
                : Files.trimExtension(source) + "_strip." + Files.getExtension(source);
    }

    @Override
    protected boolean accepts(File file) {
        // Any directory is taken; files must end in ovf or ovt.
        return file.isDirectory() || (file.isFile() && ManageProjectUtils.isFileWithExtension(new String[] { "ovf", "ovt" }, file));
    }

    @Override
    protected String process(ProgressMonitor monitor) throws Exception {
        HashMap<String, Object> options = new HashMap<String, Object>();
        // True keeps the named attributes, false removes them.
        options.put(StripAttributes.OPTION_RETAIN_OR_REMOVE, !removeRadio.isSelected());
        // The task is indeterminate, so the bar shows activity without progress.
        monitor.newIndeterminateTask(title);
        File source = new File(sourceField.getText());
        if (source.isDirectory()) {
            options.put(StripAttributes.OPTION_OVERWRITE_FILE, overwriteCheckBox.isSelected());
            // The combo box index is passed as the filter type, so its entries must stay in the
            // order of the StripAttributes constants.
            options.put(StripAttributes.OPTION_FILTER_TYPE, filterTypeComboBox.getSelectedIndex());
            options.put(StripAttributes.OPTION_FILTER_VALUE, filterValueField.getText());
            StripAttributes.filterAttributesInSourceDirectory(source, options);
        } else {
            // Only the ticked names go in; in file mode the filter fields are ignored.
            ArrayList<String> names = new ArrayList<String>();
            for (int i = 0; i < attributeModel.size(); i++) {
                if (attributeModel.get(i).isSelected()) {
                    names.add(attributeModel.get(i).getName());
                }
            }
            // A file run writes to the target field's path.
            StripAttributes.stripAttributesInSourceFile(source, new File(targetField.getText()), names, options);
        }
        return null;
    }

    @Override
    protected void processed() {
        // A directory run leaves the target a directory, so nothing is opened.
        if (new File(targetField.getText()).isFile()) {
            ManageProjectUtils.openTargetResultInDataSetList(application.getDesktop(), targetField.getText(), true);
        }
    }
}
