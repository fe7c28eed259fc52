/*
 * Builds a Swing side panel where the user picks a source dataset file and a target directory,
 * chooses one of four split modes, and runs a dataset split on a background thread. Choosing a
 * source, by browsing or by dropping, runs the same sequence: an OPC check that may force area
 * mode, filling the target with the source's folder, and rebuilding the attribute list. After each
 * user change, updateEnabled recomputes which controls are usable and whether Start is allowed,
 * from the shared fields splitMode, areaList and workerThread. Start runs start() on a worker
 * thread, which hands everything to DataSetSplit.split and then saves the results, while Cancel
 * only raises the progress monitor's cancel flag. The area list is filled through the
 * IAreasOfInterest callbacks that the embedded AreasOfInterest component makes on this panel.
 */
package com.torvibex.app.torvibex.tool.dataset;

import com.torvibex.app.torvibex.tool.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.app.torvibex.tool.util.WildcardHandler;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.orbit.system.dataset.driver.ResourceFormat;
import com.torvibex.orbitx.interactive.path3D.areas.AreasOfInterest;
import com.torvibex.orbitx.interactive.path3D.areas.IAreasOfInterest;
import com.torvibex.orbitx.pointcloud.util.PointCloudUtils;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.ComboBoxPopupMenuListener;
import com.torvibex.tool.ui.DropTextField;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class SplitDataSetsSidePanel implements IAreasOfInterest, ToolAction.Listener, DropTextField.TargetListener, ItemListener, KeyListener {

    /**
     * Extensions without the dot, such as "shp", used as the source file filter and to check
     * dropped or browsed names. They are static and rebuilt by loadSourceFormats on every
     * construction, and they stay null if that first load fails.
     */
    private static String[] sourceExtensions = null;
    /**
     * Descriptions in the same order as sourceExtensions, so index i of each array describes the
     * same format.
     */
    private static String[] sourceFormatDescriptions = null;
    private UIFDesktop desktop;
    private JPanel panel;
    private JTextField sourceField;
    private JTextField targetField;
    private ToolAction startAction;
    private ToolAction cancelAction;
    private ToolAction browseSourceAction;
    private ToolAction browseTargetAction;
    private ToolAction byModelAction;
    private ToolAction byModelAttributeSetAction;
    private ToolAction byAttributeAction;
    private ToolAction byAreaAction;
    private JRadioButton byModelRadio;
    private JRadioButton byModelAttributeSetRadio;
    private JRadioButton byAttributeRadio;
    private JRadioButton byAreaRadio;
    private JComboBox attributeComboBox;
    private AreasOfInterest areasOfInterest;
    /**
     * Areas collected through the addAreasOfInterest callbacks and passed unchanged to
     * DataSetSplit.split in area mode. An empty list keeps Start disabled when area mode is
     * selected.
     */
    private ArrayList<ObjectWrapper> areaList;
    private JCheckBox overwriteCheckBox;
    private JCheckBox addResultCheckBox;
    private JLabel areaCountLabel;
    private JLabel optionsLabel;
    private ToolProgressBar progressBar;
    // split mode: 10 = by model, 20 = by model and attribute set, 30 = by attribute, 40 = by area
    private int splitMode = 10;
    /**
     * Non-null exactly while a split is running. updateEnabled treats it as the busy flag, and the
     * worker clears it in its finally block.
     */
    Thread workerThread;

    public SplitDataSetsSidePanel(UIFDesktop desktop) {
        SplitDataSetsSidePanel self = this;
        self.desktop = desktop;
        // Runs before any control is built, so the static extension arrays are ready before the
        // first browse or drop.
        loadSourceFormats();
        self.startAction = ManageProjectUtils.getStartAction(self);
        self.cancelAction = ManageProjectUtils.getCancelAction(self);
        self.browseSourceAction = ManageProjectUtils.getBrowseAction(self);
        self.browseTargetAction = ManageProjectUtils.getBrowseAction(self);
        self.byModelAction = ToolActionFactory.create("", "uif.toolbox.tool.splitdatasets.mode.model", "By model", "Split dataset by model.", self);
        self.byModelAttributeSetAction = ToolActionFactory.create("", "uif.toolbox.tool.splitdatasets.mode.attributeset", "By model and attribute set", "Split dataset by model and attribute set.", self);
        self.byAttributeAction = ToolActionFactory.create("", "uif.toolbox.tool.splitdatasets.mode.attribute", "By attribute", "Split dataset by attribute.", self);
        self.byAreaAction = ToolActionFactory.create("", "uif.toolbox.tool.splitdatasets.mode.area", "By area", "Split dataset by area.", self);
        self.sourceField = OrbitComponents.createTextFieldNotEditable();
        // The drop wrappers call back into dropText with the field that received the drop. The
        // source field is not editable, so browsing and dropping are the only ways to set it.
        new DropTextField(self.sourceField, self);
        self.targetField = OrbitComponents.createTextField();
        new DropTextField(self.targetField, self);
        // Only the target field gets key events, because it is the only field that can be typed
        // into. keyReleased re-validates the target on every keystroke.
        self.targetField.addKeyListener(self);
        self.progressBar = new ToolProgressBar();
        self.overwriteCheckBox = ManageProjectUtils.getCheckBoxOverwriteExisting(null);
        self.addResultCheckBox = ManageProjectUtils.getCheckBoxAddResultToDataSetList(null, true);
        self.attributeComboBox = OrbitComponents.createComboBox();
        self.attributeComboBox.setPreferredSize(new Dimension(180, 22));
        self.attributeComboBox.addPopupMenuListener(new ComboBoxPopupMenuListener(true, false));
        // Selecting an attribute must re-run updateEnabled, because by-attribute mode keeps Start
        // disabled until a real attribute is chosen.
        self.attributeComboBox.addItemListener(self);
        String title = Settings.getLanguage("uif.toolbox.tool.splitdatasets.title", "Split datasets");
        // The panel passes itself as the IAreasOfInterest, so the area component reports loaded or
        // cleared areas back through addAreasOfInterest, removeAreasOfInterest and
        // refreshAreasOfInterest.
        self.areasOfInterest = new AreasOfInterest(self.desktop, null, self, title, false);
        self.areaCountLabel = OrbitComponents.createLabel("");
        self.areaList = new ArrayList<ObjectWrapper>();


        JPanel sourcePanel = OrbitLookAndFeel.createSideBarPanel(new VerticalLayout(5, 0.0f));
        sourcePanel.add(ManageProjectUtils.fileSelectionPanel(self.sourceField, self.browseSourceAction));
        JPanel sourceTitle = OrbitComponents.createPanel(new VerticalLayout(5, 0.0f));
        sourceTitle.add(ManageProjectUtils.getHeadingSource(), VerticalLayout.place(0, true));
        sourceTitle.add(sourcePanel, VerticalLayout.place(5, true));
        JPanel targetPanel = OrbitLookAndFeel.createSideBarPanel(new VerticalLayout(5, 0.0f));
        targetPanel.add(ManageProjectUtils.fileSelectionPanel(self.targetField, self.browseTargetAction));
        targetPanel.add(self.overwriteCheckBox, VerticalLayout.place(2, true, false));
        targetPanel.add(self.addResultCheckBox, VerticalLayout.place(0, false));
        JPanel targetTitle = OrbitComponents.createPanel(new VerticalLayout(5, 0.0f));
        targetTitle.add(ManageProjectUtils.getHeadingTarget(), VerticalLayout.place(0, true));
        targetTitle.add(targetPanel, VerticalLayout.place(5, true));
        // Each radio is preselected from the initial splitMode. With the default of 10, only By
        // model starts checked.
        self.byModelRadio = self.byModelAction.createRadioButton(self.splitMode == 10);
        self.byModelAttributeSetRadio = self.byModelAttributeSetAction.createRadioButton(self.splitMode == 20);
        self.byAttributeRadio = self.byAttributeAction.createRadioButton(self.splitMode == 30);
        self.byAreaRadio = self.byAreaAction.createRadioButton(self.splitMode == 40);

        // The group keeps the four modes mutually exclusive. splitMode itself is set only in
        // actionPerformed or checkOpcFile, not by this group.
        ButtonGroup csvRadioGroup  = new ButtonGroup();
        csvRadioGroup.add(self.byModelRadio);
        csvRadioGroup.add(self.byModelAttributeSetRadio);
        csvRadioGroup.add(self.byAttributeRadio);
        csvRadioGroup.add(self.byAreaRadio);
        self.optionsLabel = OrbitComponents.createLabel(Settings.getLanguage("uif.toolbox.tool.splitdatasets.options.label", "Split dataset")+" : ");
        JPanel areaPanel = OrbitComponents.createPanel(new HorizontalLayout(0, 0.0f));
        areaPanel.add(self.byAreaRadio, HorizontalLayout.place(0));
        areaPanel.add(self.areaCountLabel,HorizontalLayout.place(15));
        JPanel optionsPanel = OrbitLookAndFeel.createSideBarPanel(new VerticalLayout(0, 0.0f));
        optionsPanel.add(self.optionsLabel);
        optionsPanel.add(self.byModelRadio, VerticalLayout.place(5));
        optionsPanel.add(self.byModelAttributeSetRadio, VerticalLayout.place(5));
        optionsPanel.add(self.byAttributeRadio, VerticalLayout.place(5));
        optionsPanel.add(self.attributeComboBox, VerticalLayout.place(2));
        optionsPanel.add(areaPanel, VerticalLayout.place(5));
        // The area editor sits directly under the By area radio. updateEnabled enables it only
        // while splitMode is 40.
        optionsPanel.add(self.areasOfInterest.getComponent(), VerticalLayout.place(2));
        JPanel optionsTitle = OrbitComponents.createPanel(new VerticalLayout(5, 0.0f));
        optionsTitle.add(ManageProjectUtils.getHeadingOptions(), VerticalLayout.place(0));
        optionsTitle.add(optionsPanel, VerticalLayout.place(5, true));


        JPanel buttons = ManageProjectUtils.actionPanel(OrbitNaming.getProcessText(), self.startAction.createButton(), self.cancelAction.createButton(), self.progressBar.getComponent());
        self.panel = OrbitComponents.createPanel(new VerticalLayout(5, 0.5f));
        self.panel.add(sourceTitle, VerticalLayout.place(5, 0.5f, true, false));
        self.panel.add(targetTitle, VerticalLayout.place(5, 0.5f, true, false));
        self.panel.add(optionsTitle, VerticalLayout.place(5, 0.5f, true, true));
        self.panel.add(buttons, VerticalLayout.place(5, 0.5f, true, false));
        // Sets the initial state: the source field is empty, so everything except the source field
        // and its browse action starts disabled.
        updateEnabled(true);
    }

    public JPanel getPanel() {
        return this.panel;
    }

    /**
     * Keeps only the read formats whose name pattern matches an entry of the fixed list, ignoring
     * case, and takes the text after the last dot as the extension. For example, a format with
     * pattern "*.KML" yields "KML". Formats outside the list are dropped, and if an exception
     * occurs the error is logged and the arrays keep their previous values.
     */
    private static void loadSourceFormats() {

        try {
            //get read formats.
            List<ResourceFormat> readFormats = ResourceDriverManager.getReadFormatsNoImageAndDatabaseBased();

            //array with extensions to select.
            String[] patterns = new String[] {"*.shp", "*.shp2", "*.gpx", "*.kml", "*.kmz", "*.ovf", "*.ovt", "*.oxf", "*.opc"};

            List<String> extensionList = new ArrayList<String>();
            List<String> desciptionList = new ArrayList<String>();
            for (ResourceFormat format : readFormats) {

                String namePattern = format.getResourceNamePattern();
                boolean isPattern = false;
                for (int i = 0; i < patterns.length; i++) {
                    if (patterns[i].equalsIgnoreCase(namePattern)) {
                        isPattern = true;
                        break;
                    }
                }
                if (isPattern) {
                    namePattern = format.getResourceNamePattern();
                    String extension = namePattern.substring(namePattern.lastIndexOf('.') + 1);
                    extensionList.add(extension);
                    desciptionList.add(format.getDescription());
                }

            }

            sourceExtensions = extensionList.toArray(new String[0]);
            sourceFormatDescriptions = desciptionList.toArray(new String[0]);

        } catch (Exception e) {
            Message.printError("SplitDataSetsSidePanel", e, "Error while get source formats");
        }
    }

    /**
     * Returns an empty model for every mode except 30, so switching away from by-attribute mode
     * clears the combo. In mode 30 the first entry is a placeholder wrapping null, followed by the
     * dataset's unique attribute names in Arrays.sort natural order, where uppercase sorts before
     * lowercase. With an empty source, only the placeholder is shown.
     */
    private DefaultComboBoxModel createAttributeModel() {
        SplitDataSetsSidePanel self = this;
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        try {
            if (self.splitMode == 30) {

                ItemHolder hold = new ItemHolder(null, Settings.getLanguage("uif.toolbox.tool.splitdatasets.combobox.choose", "- Choose -"));
                model.addElement(hold);
                String filename = self.sourceField.getText();
                if (filename!=null&&filename.trim().length()>0) {
                    // A separate client is opened here just to read attribute names. The dataset
                    // is closed again only when openDataSet returned non-null.
                    I_OrbitClient client = OrbitClientFactory.create();
                    client.open();
                    I_DataSet dset = client.openDataSet(filename);
                    String[] atts = DataSetSplit.getUniqueAttributeNames(dset);
                    Arrays.sort(atts);
                    for (int i = 0; i < atts.length; i++) {
                        String v = atts[i];
                        hold = new ItemHolder(v, v);
                        model.addElement(hold);
                    }
                    if (dset != null) {
                        client.closeDataSet(filename);
                    }
                    client.close();
                }
            }
        } catch (Exception e) {
            // Errors are logged and the partly filled model is still returned, so the combo may
            // hold only the placeholder.
            Message.printError("SplitDataSetsSidePanel", e, "Error while get combobox model with attributes.");
        }
        return model;
    }

    /**
     * Returns null both when nothing is selected and when the "- Choose -" placeholder is
     * selected, because that holder wraps a null object. Items are expected to be ItemHolder
     * values wrapping Strings, as built by createAttributeModel.
     */
    private String getSelectedAttributeName() {
        SplitDataSetsSidePanel self = this;
        Object selectedItem = self.attributeComboBox.getSelectedItem();
        if (selectedItem==null) {
            return null;
        }
        ItemHolder holder = (ItemHolder) selectedItem;
        Object holderObject = holder.getObject();
        if (holderObject==null) {
            return null;
        }
        String attribute = (String) holderObject;
        return attribute;
    }

    /**
     * The flag controls only whether the progress bar is reset on the idle path. The worker passes
     * false after a run so the final cancelled or error message stays visible, while user edits
     * pass true.
     */
    protected void updateEnabled(boolean modifyProgressTask) {

        SplitDataSetsSidePanel self = this;
        // While a split runs, every input is locked and only Cancel stays active, whatever the
        // field contents are.
        if (self.workerThread != null) {
            self.sourceField.setEnabled(false);
            self.browseSourceAction.setEnabled(false);
            self.targetField.setEnabled(false);
            self.browseTargetAction.setEnabled(false);
            self.overwriteCheckBox.setEnabled(false);
            self.addResultCheckBox.setEnabled(false);
            self.byModelAction.setEnabled(false);
            self.byModelAttributeSetAction.setEnabled(false);
            self.byAttributeAction.setEnabled(false);
            self.attributeComboBox.setEnabled(false);
            self.byAreaAction.setEnabled(false);
            self.areasOfInterest.enabledComponents(false);
            self.areaCountLabel.setEnabled(false);
            self.optionsLabel.setEnabled(false);
            self.startAction.setEnabled(false);
            self.cancelAction.setEnabled(true);
            return;
        }
        self.sourceField.setEnabled(true);
        self.browseSourceAction.setEnabled(true);
        // Without source text, all options and both Start and Cancel are disabled, and the
        // progress bar is not reset.
        boolean enable = ManageProjectUtils.hasInput(self.sourceField);
        if (!enable) {
            self.targetField.setEnabled(false);
            self.browseTargetAction.setEnabled(false);
            self.overwriteCheckBox.setEnabled(false);
            self.addResultCheckBox.setEnabled(false);
            self.byModelAction.setEnabled(false);
            self.byModelAttributeSetAction.setEnabled(false);
            self.byAttributeAction.setEnabled(false);
            self.attributeComboBox.setEnabled(false);
            self.byAreaAction.setEnabled(false);
            self.areasOfInterest.enabledComponents(false);
            self.areaCountLabel.setEnabled(false);
            self.optionsLabel.setEnabled(false);
            self.startAction.setEnabled(false);
            self.cancelAction.setEnabled(false);
        } else {
            boolean byAttributeIsSelected = self.splitMode == 30;
            boolean byAreaIsSelected = self.splitMode == 40;

            String sourceName = self.sourceField.getText();
            String targetName = self.targetField.getText();

            File source = new File(sourceName);
            File target = new File(targetName);


            // A target whose File has no parent disables Start. For example, an empty field gives
            // new File("") with a null parent, and so does a bare name such as "out".
            if (target.getParentFile() == null) {
                enable = false;
            }
            else if (!source.exists() || !target.getParentFile().exists()) {
                WildcardHandler wildcard = WildcardHandler.create(sourceName, targetName);
                if (wildcard==null) {
                    enable = false;
                }
            }
            if (enable&&byAttributeIsSelected) {
                String attribute = getSelectedAttributeName();
                if (attribute==null) {
                    enable = false;
                }
            }
            if (enable&&byAreaIsSelected) {
                if (self.areaList.size()==0) {
                    enable = false;
                }
            }
            // OPC sources disable the three model and attribute modes and leave only By area
            // usable. checkOpcFile has already switched splitMode to 40 for such files.
            boolean isOPC = false;
            if (source.exists()) {
                if (PointCloudUtils.isOPCFile(source.getAbsolutePath())) {
                    isOPC = true;
                }
            }

            self.sourceField.setEnabled(true);
            self.browseSourceAction.setEnabled(true);
            self.targetField.setEnabled(true);
            self.browseTargetAction.setEnabled(true);
            self.overwriteCheckBox.setEnabled(true);
            self.addResultCheckBox.setEnabled(true);

            if (isOPC) {
                self.byModelAction.setEnabled(false);
                self.byModelAttributeSetAction.setEnabled(false);
                self.byAttributeAction.setEnabled(false);
                self.attributeComboBox.setEnabled(false);
            } else {
                self.byModelAction.setEnabled(true);
                self.byModelAttributeSetAction.setEnabled(true);
                self.byAttributeAction.setEnabled(true);
                // The attribute combo is enabled only for non-OPC sources while by-attribute mode
                // is active.
                self.attributeComboBox.setEnabled(byAttributeIsSelected);
            }

            self.byAreaAction.setEnabled(true);
            self.areasOfInterest.enabledComponents(byAreaIsSelected);
            self.areaCountLabel.setEnabled(byAreaIsSelected);
            self.optionsLabel.setEnabled(true);
            // Start reflects all the checks above. Cancel is off here because no worker is running
            // on this path.
            self.startAction.setEnabled(enable);
            self.cancelAction.setEnabled(false);

            if (modifyProgressTask) {
                self.progressBar.resetTask();
            }
        }
    }

    /**
     * Fills the target only when it is empty or blank, using the source's parent directory. For
     * example, source "/data/roads.shp" gives target "/data". A target the user has typed is never
     * overwritten.
     */
    private void fillTargetFromSource() {
        SplitDataSetsSidePanel self  = this;
        String target = self.targetField.getText();
        if (target==null||target.trim().length()==0) {
            String source = self.sourceField.getText();
            if (source!=null&&source.trim().length()>0) {
                File sourceFile = new File(source);
                target = sourceFile.getParent();
                self.targetField.setText(target);
            }
        }
    }

    /**
     * Forces area mode when the named file exists and is an OPC file. Both the radio and splitMode
     * are set, because updateEnabled later disables the other modes for such sources.
     */
    private void checkOpcFile(String filename) {
        SplitDataSetsSidePanel self = this;
        File file = new File(filename);
        if (file.exists()) {
            //check OPC
            if (PointCloudUtils.isOPCFile(file.getAbsolutePath())) {
                self.byAreaRadio.setSelected(true);
                self.splitMode = 40;
            }
        }
    }

    /**
     * Runs on the worker thread. It opens its own client, passes the split mode, source, target,
     * attribute (mode 30 only), area list and progress monitor to DataSetSplit.split, and then
     * reports one of four outcomes: cancelled, failed, no results, or success.
     */
    protected void start() {
        SplitDataSetsSidePanel self = this;
        I_OrbitClient client = null;
        ProgressMonitor progress = self.progressBar.getMonitor();
        try {
            client = OrbitClientFactory.create();
            client.open();
            String source = self.sourceField.getText();
            String target = self.targetField.getText();
            Message.print("SplitDataSetsSidePanel", "The split mode is : " + self.splitMode);
            boolean addToDataSetList = self.addResultCheckBox.isSelected();
            Message.print("SplitDataSetsSidePanel", "Add results to datasetlist? "+addToDataSetList);
            String attributeName = null;
            if (self.splitMode == 30) {
                attributeName = getSelectedAttributeName();
            }
            Message.print("SplitDataSetsSidePanel", "Selected attribute name : " + attributeName);
            if (self.splitMode == 40) {
                Message.print("SplitDataSetsSidePanel", "Number of grid area's : " + self.areaList.size());
            }

            I_OrbitClient tempClient = null;
            // A desktop client is passed to the split only when overwriting is checked; otherwise
            // the split receives null for this argument.
            if (self.overwriteCheckBox.isSelected()) {
                tempClient = this.desktop.getOrbitClient();
            }

            ArrayList<I_DataSet> dataSetList = new ArrayList<I_DataSet>();
            ArrayList<String> existingFileList = new ArrayList<String>();
            boolean ok = DataSetSplit.split(dataSetList, existingFileList, self.splitMode, client, source, target, attributeName, self.areaList, tempClient, progress);
            // Cancellation is checked before the success flag, so a cancelled run is reported as
            // cancelled even if split also returned false.
            if (progress.shouldCancel()) {
                Message.print("SplitDataSetsSidePanel", "Cancelled the dataset split.");
                String cancelMessage = Settings.getLanguage("uif.toolbox.tool.splitdatasets.cancel.message", "Cancelled the dataset split.");
                progress.finishTask();
                progress.setMessage(OrbitNaming.getCancelledText());
                MessageDialog.showInfoDialog(null, cancelMessage);
            } else if (!ok) {
                Message.printError("SplitDataSetsSidePanel", "Exception while splitting source dataset.");
                String errorMessage = Settings.getLanguage("uif.toolbox.tool.splitdatasets.error.message", "Source dataset could not be split up.\nConsult the logfiles for more information.");
                progress.finishTask();
                progress.setMessage(OrbitNaming.getErrorText());
                MessageDialog.showErrorDialog(null, errorMessage);
            } else if (dataSetList.size() == 0) {
                Message.print("SplitDataSetsSidePanel", "No results after split source dataset.");
                String infoMessage = Settings.getLanguage("uif.toolbox.tool.splitdatasets.info.message3", "No results after split source dataset.");
                // When nothing was produced but the split recorded existing target files, the
                // message asks the user to enable overwriting instead of reporting an empty
                // result.
                if (existingFileList.size() > 0) {
                    infoMessage = Settings.getLanguage("uif.toolbox.tool.splitdatasets.info.message4", "Target files already exist.\nSelect the checkbox to enable overwriting.");
                }
                progress.finishTask();
                MessageDialog.showInfoDialog(null, infoMessage);

            } else {
                Message.print("SplitDataSetsSidePanel", "Number of resulting datasets after split source dataset : " + dataSetList.size());
                // Each result dataset is saved, then its legend and resource descriptor are
                // written. When requested, it is opened in the desktop client, after closing any
                // dataset already open under that name.
                for (int i=0; i<dataSetList.size(); i++) {
                    I_DataSet dataSet = dataSetList.get(i);
                    dataSet.save();
                    String name = dataSet.getDataSetName();
                    LegendStore.writeLegend(dataSet.getLegendFileName(), "Split Legend", dataSet.getLegend(), false);
                    Message.print("SplitDataSetsSidePanel", "Writing resource descriptor of '"+name+"'");
                    ResourceDescriptor.writeFile(name, dataSet.getDataSetDescription(), dataSet.getModelDefinitions());
                    if (addToDataSetList) {
                        I_OrbitClient orbitClient = this.desktop.getOrbitClient();
                        I_DataSet oDataSet = orbitClient.findDataSet(name);
                        if (oDataSet != null) {
                            orbitClient.closeDataSet(name);
                        }
                        orbitClient.openDataSet(name);
                    }
                }
                progress.finishTask();
                String infoMessage = Settings.getLanguage("uif.toolbox.tool.splitdatasets.info.message1", "Source dataset succesfully split up into");
                String infoMessage2 = Settings.getLanguage("uif.toolbox.tool.splitdatasets.info.message2", "parts.");
                // For example, three results give "Source dataset succesfully split up into 3
                // parts." with the default texts.
                MessageDialog.showInfoDialog(null, infoMessage + " " + dataSetList.size() + " " + infoMessage2);
            }
        } catch (Exception e) {
            Message.printError("SplitDataSetsSidePanel", e, "Exception while splitting source dataset.");
            String errorMessage = Settings.getLanguage("uif.toolbox.tool.splitdatasets.error.message", "Source dataset could not be split up.\nConsult the logfiles for more information.");
            progress.finishTask();
            progress.setMessage(OrbitNaming.getErrorText());
            MessageDialog.showErrorDialog(null, errorMessage);
        } finally {
            // The cancel flag is always reset, so a Cancel pressed during this run does not carry
            // over to the next one. The split's own client is closed here on every path.
            try {
                progress.resetCancel();
                if (client != null && !client.isClosed()) {
                    client.close();
                }
            } catch (Exception e) {
                Message.printError("SplitDataSetsSidePanel", "Exception while closing client.");
            }
        }
    }


    /**
     * Every button and radio lands here. Source browsing and each mode change rebuild the
     * attribute model before re-validating, because that model depends on both the source and
     * splitMode.
     */
    @Override
    public void actionPerformed(ToolAction toolAction) {
        final SplitDataSetsSidePanel self = this;
        if (toolAction.equals(self.browseSourceAction)) {
            try {
                String filename = DataLicenseTypeRestrictions.selectReadFile(null, null, self.sourceField.getText(), sourceExtensions, sourceFormatDescriptions);
                // A file is accepted only when its extension is one of the loaded source
                // extensions. Otherwise the field stays unchanged, but the model is still rebuilt
                // below.
                if (filename != null && ManageProjectUtils.isFileWithExtension(sourceExtensions, filename)) {
                    self.sourceField.setText(filename);
                    checkOpcFile(filename);
                    fillTargetFromSource();
                }
            } catch (Exception e) {
                Message.printError("SplitDataSetsSidePanel", "Exception while select source file.");

            }
            self.attributeComboBox.setModel(createAttributeModel());
            updateEnabled(true);
        } else if (toolAction.equals(self.browseTargetAction)) {
            String filename = FileSelection.selectWriteDirectory(null, null, self.targetField.getText());
            if (filename != null) {
                self.targetField.setText(filename);
            }
            updateEnabled(true);
        } else if (toolAction.equals(self.byModelAction)) {
            self.splitMode = 10;
            self.attributeComboBox.setModel(createAttributeModel());
            updateEnabled(true);
        } else if (toolAction.equals(self.byModelAttributeSetAction)) {
            self.splitMode = 20;
            self.attributeComboBox.setModel(createAttributeModel());
            updateEnabled(true);
        } else if (toolAction.equals(self.byAttributeAction)) {
            self.splitMode = 30;
            self.attributeComboBox.setModel(createAttributeModel());
            updateEnabled(true);
        } else if (toolAction.equals(self.byAreaAction)) {
            self.splitMode = 40;
            self.attributeComboBox.setModel(createAttributeModel());
            updateEnabled(true);
        } else if (toolAction == self.startAction) {
            // Start is ignored while a worker exists, so a second click cannot launch a parallel
            // split.
            if (self.workerThread == null) {
                self.workerThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            start();
                        } catch (Exception e) {
                            Message.printError("SplitDataSetsSidePanel", e, "Error splitting datasets.");
                            MessageDialog.showErrorDialog("Error during split datasets.");
                        } finally {
                            // workerThread is cleared before the re-enable is posted to the event
                            // thread. That way updateEnabled sees the idle state, and passes false
                            // to keep the progress message.
                            self.workerThread = null;
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    updateEnabled(false);
                                }
                            });
                        }
                    }
                });
                self.workerThread.start();
                // Called right after the thread starts, so workerThread is non-null and this locks
                // the inputs and enables Cancel.
                updateEnabled(true);
            }
        } else if (toolAction == self.cancelAction) {
            // Cancel only requests cancellation on the monitor. The worker notices it after
            // DataSetSplit.split returns, and unlocks the panel once it finishes.
            self.cancelAction.setEnabled(false);
            self.progressBar.getMonitor().requestCancel();
        }
    }

    @Override
    public void keyPressed(KeyEvent keyEvent) {
    }

    @Override
    public void keyReleased(KeyEvent keyEvent) {
        SplitDataSetsSidePanel self = this;
        if (keyEvent.getSource() == self.targetField) {
            updateEnabled(true);
        }
    }


    @Override
    public void keyTyped(KeyEvent keyEvent) {
    }


    /**
     * Called after text is dropped into one of the two fields. It returns true when the drop is
     * accepted. A disabled field, a name the license check rejects, something that is not an
     * existing file, or an unlisted extension makes it return false.
     */
    public boolean dropText(JTextField textComponent) {
        SplitDataSetsSidePanel self = this;
        if (self.sourceField == textComponent) {
            if (!self.sourceField.isEnabled()) {
                return false;
            }
            String filename = textComponent.getText();
            if (!DataLicenseTypeRestrictions.checkFileName(filename)) {
                return false;
            }
            File file = new File(filename);
            if (!file.isFile()) {
                return false;
            }
            if (!ManageProjectUtils.isFileWithExtension(sourceExtensions, filename)) {
                return false;
            }
            checkOpcFile(filename);
            self.attributeComboBox.setModel(createAttributeModel());
            fillTargetFromSource();
            updateEnabled(true);
            return true;
        } else if (self.targetField == textComponent) {
            if (!self.targetField.isEnabled()) {
                return false;
            }
            // Dropping a file onto the target uses its parent directory, and anything else is used
            // as the path itself. For example, "/out/a.shp", if it exists, gives "/out". A file
            // given by a bare relative name has a null parent and is rejected.
            String filename = null;
            File file = new File(textComponent.getText());
            if (file.isFile()) {
                filename = file.getParent();
            }
            else {
                filename = file.getPath();
            }
            if (filename == null) {
                return false;
            }
            self.targetField.setText(filename);
            updateEnabled(true);
            return true;
        }
        return false;
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        // Combo changes fire a DESELECTED event before the SELECTED one, so skipping DESELECTED
        // avoids validating twice per change.
        if (itemEvent.getStateChange()==ItemEvent.DESELECTED) {
            return;
        }
        SplitDataSetsSidePanel self = this;
        if (itemEvent.getSource()==self.attributeComboBox) {
            updateEnabled(true);
        }
    }

    /**
     * Returns true unconditionally, for any area list or mode.
     */
    public boolean hasDataTypeWhenAreasOfInterestUsed() {
        return true;
    }

    public boolean hasListAreasOfInterest() {
        SplitDataSetsSidePanel self = this;
        if (self.areaList.size()>0) {
            return true;
        }
        return false;
    }

    /**
     * Shows the area count, for example "#3" for three areas, or blank when there are none. It
     * then re-validates, because in area mode an empty list keeps Start disabled.
     */
    public void refreshAreasOfInterest() {
        SplitDataSetsSidePanel self = this;
        if (self.areaList.size()==0) {
            self.areaCountLabel.setText("");
        }
        else {
            self.areaCountLabel.setText("#"+self.areaList.size());
        }
        updateEnabled(true);
    }

    /**
     * The old areas and count are cleared before validation, so a rejected list leaves the panel
     * with no areas. The check's error text is returned when present; otherwise the result of
     * addAreasOfInterest3 filling areaList is returned.
     */
    public String addAreasOfInterest(ObjectList list) {
        SplitDataSetsSidePanel self = this;
        self.areaList.clear();
        self.areaCountLabel.setText("");
        String error = AreasOfInterest.checkAreasOfInterest(list);
        if (error!=null) {
            return error;
        }
        else {
            return AreasOfInterest.addAreasOfInterest3(list, self.areaList);
        }

    }

    /**
     * Same flow as the list variant, but the areas come from a file and are added through
     * AreasOfInterest.addAreasOfInterest.
     */
    public String addAreasOfInterest(File file) {
        SplitDataSetsSidePanel self = this;
        self.areaList.clear();
        self.areaCountLabel.setText("");
        String error = AreasOfInterest.checkAreasOfInterest(file);
        if (error!=null) {
            return error;
        }
        else {
            return AreasOfInterest.addAreasOfInterest(file, self.areaList);
        }

    }

    /**
     * Clears the areas and the count label without calling updateEnabled, so Start's state is
     * refreshed only on the next validation, such as refreshAreasOfInterest.
     */
    public void removeAreasOfInterest() {
        SplitDataSetsSidePanel self = this;
        self.areaList.clear();
        self.areaCountLabel.setText("");
    }

}
