/*
 * Builds a Swing side panel that turns an existing OMI source file into a tile map written to a
 * chosen directory, with a JPG or PNG tile encoding and an optional top and bottom level range.
 * The browse, drop and key handlers update the source and target fields and then call
 * updateEnabled, which enables Start only when nothing is running, the source ends in omi and both
 * paths exist. Start checks the source CRS and the overwrite choice, then runs doCreate on a
 * worker thread that calls TileMapImageConvertor.convertImage with the progress monitor. The
 * worker field marks a running task, suppressEvents mutes listener callbacks during programmatic
 * combo changes, and refreshOptionsPanel keeps currentFormat and writeOptionsEditor in step with
 * the selected encoding.
 */
package com.torvibex.app.torvibex.tool.tile_map;

import com.torvibex.app.torvibex.tool.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.plugin.tms.model.TileMapImageConvertor;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.image.I_ImageWriter;
import com.torvibex.tool.image.ImageFormat;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.WriteOptionsEditor;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.DropTextField;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;
import com.torvibex.toolx.image.ext.imageio.IIOWriter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Via this panel, the user is able to convert an image into a OMI file (Map multi resolution image).
 */
public class CreateTileMapSidePanel implements ToolAction.Listener, DropTextField.TargetListener, ActionListener, KeyListener {

    /**
     * Parallel arrays handed to the read-file chooser as its extension filter and description;
     * isOmiFile also tests names against the first entry.
     */
    private static final String[] fileExtensions = new String[]{"omi"};
    private static final String[] fileDescriptions = new String[]{"Orbit Multiresolution Image"};


    /**
     * Root component returned by getPanel; the browse dialogs also use it as their parent.
     */
    private JPanel panel;
    UIFDesktop desktop;
    private JTextField sourceField;
    private JTextField targetField;
    ToolProgressBar progressBar;
    private ToolAction startAction;
    private ToolAction cancelAction;
    private ToolAction browseSourceAction;
    private ToolAction browseTargetAction;

    private JLabel encodingLabel;

    private JLabel levelsLabel;
    private JLabel topLabel;
    private JLabel bottomLabel;


    private JCheckBox overwriteCheckBox;
    JCheckBox addResultCheckBox;

    private JComboBox formatComboBox;
    /**
     * Lower-case extension whose write options are shown, so refreshOptionsPanel rebuilds the
     * editor only when the choice really changes; null after a lookup finds no writer, so the next
     * refresh tries again.
     */
    private String currentFormat;
    /**
     * Editor of the current writer, or null; updateEnabled toggles its widgets and doCreate reads
     * its quality property.
     */
    private WriteOptionsEditor writeOptionsEditor;
    private List<ItemHolder> formatItems;
    private JPanel optionsPanel;

    private JTextField topLevelField;
    private JTextField bottomLevelField;
    private JRadioButton autoDefinedRadio;
    private JRadioButton customDefinedRadio;

    /**
     * Non-null exactly while a creation thread is running; updateEnabled treats null as idle, and
     * the thread's finally block clears it.
     */
    Thread worker;
    /**
     * Set while this code changes the combo selection itself, so the ActionEvent that follows does
     * not re-enter refreshOptionsPanel.
     */
    private boolean suppressEvents;


    /**
     * Creates the widgets of the panel and its layout.
     */
    public CreateTileMapSidePanel(UIFDesktop desktop) {
        // Actions come from ManageProjectUtils with this panel as listener, so every button ends
        // up in actionPerformed(ToolAction), which tells them apart by identity.
        this.desktop = desktop;
        // Actions.
        this.startAction = ManageProjectUtils.getStartAction(this);
        this.cancelAction = ManageProjectUtils.getCancelAction(this);
        this.browseSourceAction = ManageProjectUtils.getBrowseAction(this);
        this.browseTargetAction = ManageProjectUtils.getBrowseAction(this);

        // Widgets.
        this.sourceField = OrbitComponents.createTextFieldNotEditable();
        this.targetField = OrbitComponents.createTextField();
        progressBar = new ToolProgressBar();

        // The source field cannot be typed in, so it is filled only by this drop handler or the
        // browse action; dropped text is then checked in dropText.
        new DropTextField(sourceField, this);
        // Removing the drop target keeps files from being dropped onto the target field; it is set
        // only by typing or the directory chooser.
        targetField.setDropTarget(null);
        // Set listener.
        targetField.addKeyListener(this);

        encodingLabel = OrbitComponents.createLabel(Settings.getLanguage("torvibex_tools.choose.encoding.label", "Image encoding") + " : ");
        optionsPanel = OrbitComponents.createPanel(new BorderLayout());
        optionsPanel.setBorder(new EmptyBorder(0, 10, 0, 0)); // Same indent as the radio panel.
        formatComboBox = OrbitComponents.createComboBox();
        // Only JPG and PNG entries are built, and they are sorted, so JPG is the first item
        // selected by default when both exist.
        formatItems = buildFormatItems();
        formatComboBox.setModel(new DefaultComboBoxModel(formatItems.toArray()));
        formatComboBox.addActionListener(this);
        JPanel encodingPanel = OrbitComponents.createPanel(new HorizontalLayout());
        encodingPanel.add(encodingLabel, HorizontalLayout.place(0));
        encodingPanel.add(formatComboBox, HorizontalLayout.place(0));

        overwriteCheckBox = ManageProjectUtils.getCheckBoxOverwriteExisting(null);
        addResultCheckBox = ManageProjectUtils.getCheckBoxAddResultToDataSetList(null, true);

        autoDefinedRadio = OrbitComponents.createRadioButton(Settings.getLanguage("torvibex_tools.create_segments.auto_defined.radiobutton", "Auto Defined"));
        autoDefinedRadio.addActionListener(this);
        autoDefinedRadio.setSelected(true);
        customDefinedRadio = OrbitComponents.createRadioButton(Settings.getLanguage("torvibex_tools.create_segments.custom_defined.radiobutton", "Custom Defined"));
        customDefinedRadio.addActionListener(this);

        ButtonGroup group = new ButtonGroup();
        group.add(autoDefinedRadio);
        group.add(customDefinedRadio);

        topLevelField = OrbitComponents.createTextField("", 3);
        bottomLevelField = OrbitComponents.createTextField("", 3);

        levelsLabel = OrbitComponents.createLabel(Settings.getLanguage("torvibex_tools.create_segments.level.label", "Levels") + " : ");
        topLabel = OrbitComponents.createLabel(Settings.getLanguage("torvibex_tools.create_segments.top.label", "Top") + " : ");
        bottomLabel = OrbitComponents.createLabel(Settings.getLanguage("torvibex_tools.create_segments.bottom.label", "Bottom") + " : ");

        JPanel topPanel = OrbitComponents.createPanel(new HorizontalLayout());
        topPanel.add(topLabel, HorizontalLayout.place(0));
        topPanel.add(topLevelField, HorizontalLayout.place(0));

        JPanel bottomPanel = OrbitComponents.createPanel(new HorizontalLayout());
        bottomPanel.add(bottomLabel, HorizontalLayout.place(0));
        bottomPanel.add(bottomLevelField, HorizontalLayout.place(0));

        JPanel radioPanel = OrbitComponents.createPanel(new VerticalLayout());
        radioPanel.setBorder(new EmptyBorder(0, 10, 0, 0));
        radioPanel.add(autoDefinedRadio, VerticalLayout.place(0));
        radioPanel.add(customDefinedRadio, VerticalLayout.place(0));

        // A component has only one parent, so adding the level labels and fields here moves them
        // out of topPanel and bottomPanel; this grid is the layout they appear in.
        JPanel geometryPanel = OrbitComponents.createPanel(new TableLayout(2));
        geometryPanel.setBorder(new EmptyBorder(0, 20, 0, 0)); // Indent below the radio buttons.
        geometryPanel.add(topLabel);
        geometryPanel.add(topLevelField);
        geometryPanel.add(bottomLabel);
        geometryPanel.add(bottomLevelField);

        JPanel panelLevels = OrbitComponents.createPanel(new VerticalLayout());
        panelLevels.add(levelsLabel, VerticalLayout.place(0));
        panelLevels.add(radioPanel, VerticalLayout.place(2));
        panelLevels.add(geometryPanel, VerticalLayout.place(2));

        //***********************************************************************************************//
        JPanel sourcePanel = OrbitLookAndFeel.createSideBarPanel();
        sourcePanel.add(ManageProjectUtils.fileSelectionPanel(sourceField, browseSourceAction), VerticalLayout.place(0, true, false));

        JPanel sourceJpanel = OrbitComponents.createPanel(new VerticalLayout(5, 0f));
        sourceJpanel.add(ManageProjectUtils.getHeadingSource(), VerticalLayout.place(0, true));
        sourceJpanel.add(sourcePanel, VerticalLayout.place(5, true));

        //***********************************************************************************************//
        JPanel targetPanel = OrbitLookAndFeel.createSideBarPanel();
        targetPanel.add(ManageProjectUtils.fileSelectionPanel(targetField, browseTargetAction), VerticalLayout.place(0, true, false));
        targetPanel.add(overwriteCheckBox, VerticalLayout.place(2, true, false));

        JPanel target = OrbitComponents.createPanel(new VerticalLayout(5, 0f));
        target.add(ManageProjectUtils.getHeadingTarget(), VerticalLayout.place(0, true));
        target.add(targetPanel, VerticalLayout.place(5, true));

        //***********************************************************************************************//
        JPanel optionsPanel = OrbitLookAndFeel.createSideBarPanel();
        optionsPanel.add(encodingPanel, VerticalLayout.place(0));
        optionsPanel.add(this.optionsPanel, VerticalLayout.place(2));
        optionsPanel.add(panelLevels, VerticalLayout.place(15));

        JPanel optionsJpanel = OrbitComponents.createPanel(new VerticalLayout(5, 0f));
        optionsJpanel.add(ManageProjectUtils.getHeadingOptions(), VerticalLayout.place(0, true));
        optionsJpanel.add(optionsPanel, VerticalLayout.place(5, true, false));

        //***********************************************************************************************//
        JPanel actionPanel = ManageProjectUtils.actionPanel(OrbitNaming.getCreateText(), startAction.createButton(), cancelAction.createButton(), progressBar.getComponent());

        //***********************************************************************************************//
        // Complete panel.
        panel = OrbitComponents.createPanel(new VerticalLayout(5, 0.5f));
        panel.add(sourceJpanel, VerticalLayout.place(5, 0.5f, true, false));
        panel.add(target, VerticalLayout.place(5, 0.5f, true, false));
        panel.add(optionsJpanel, VerticalLayout.place(5, 0.5f, true, true));
        panel.add(actionPanel, VerticalLayout.place(5, 0.5f, true, false));

        // Order matters: the target is derived from the source, refreshOptionsPanel creates
        // writeOptionsEditor, and updateEnabled then sets the enabled state of that editor's
        // widgets.
        updateTargetDirectory();
        refreshOptionsPanel();
        updateEnabled(true);
    }

    /**
     * Returns the side panel.
     */
    public JPanel getPanel() {
        return panel;
    }

    /**
     * Builds and returns a list of ItemHolder instances for the JPG and PNG formats of the available image writers.
     */
    private static List<ItemHolder> buildFormatItems() {

        // IIO writers are set aside and added at the end of the list, so the formats of every
        // other writer are seen first in the loop below.
        List<I_ImageWriter> writerList = new ArrayList<I_ImageWriter>();
        I_ImageWriter iioWriter = null;
        // The test compares class names exactly, so only an IIOWriter itself is moved; a subclass
        // stays in its original position.
        for (I_ImageWriter writer : ImageWriteManager.getAllWriters()) {
            // The IIO writer is added at the bottom.
            if (writer.getClass().getName().equals(IIOWriter.class.getName())) {
                iioWriter = writer;
            } else {
                writerList.add(writer);
            }
        }
        if (iioWriter != null) {
            writerList.add(iioWriter);
        }

        // Ensures that only one format for a given extension is added.
        Map<String, Boolean> read = new HashMap<String, Boolean>();
        List<ItemHolder> items = new ArrayList<ItemHolder>();
        for (I_ImageWriter writer : writerList) {
            for (ImageFormat format : writer.getFormats()) {
                // Only JPG and PNG are offered.
                String ext = format.getFileExtension().toLowerCase();
                if ((ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("png")) && !read.containsKey(ext)) {
                    items.add(new ItemHolder(format, ext.toUpperCase()));
                    read.put(ext, true);
                }
            }
        }
        // Sort alphabetically.
        Collections.sort(items, new Comparator<ItemHolder>() {
            public int compare(ItemHolder a, ItemHolder b) {
                return a.getTitle().compareTo(b.getTitle());
            }
        });
        return items;
    }

    /**
     * Returns the currently selected image format extension.
     */
    private String getSelectedExtension() {
        // This needs a selected item; with an empty format list the cast value is null and the
        // next line fails.
        ItemHolder selected = (ItemHolder) formatComboBox.getSelectedItem();
        ImageFormat format = (ImageFormat) selected.getObject();
        String extension = format.getFileExtension().toLowerCase();
        return extension;
    }

    /**
     * Checks if the file is file with an OMI extension (to ensure that the file can be used for the tile map creation).
     */
    private static boolean isOmiFile(String fileName) {
        // The loop body runs once, with count 0, so the result is simply whether the name ends
        // with the single "omi" extension.
        for (int count = 0; count <= 0; count++) {
            if (Files.hasExtension(fileName, fileExtensions[0])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the target directory to the directory of the source file.
     */
    private void updateTargetDirectory() {
        String fileName = sourceField.getText();
        // A blank source clears the target; otherwise the target becomes the source's parent
        // directory, for example "/data/maps/city.omi" gives "/data/maps".
        if (fileName.trim().length() == 0) {
            targetField.setText("");
        } else {
            String target = new File(fileName).getParent();
            targetField.setText(target);
        }
    }

    /**
     * Refresh the options panel based on the current selected image format.
     */
    private void refreshOptionsPanel() {
        try {
            suppressEvents = true;
            String extension = getSelectedExtension();
            // Choosing the same encoding again leaves the current editor and its edited values
            // untouched.
            if (currentFormat == null || !currentFormat.equals(extension)) {
                optionsPanel.removeAll();
                // The writer is looked up from a made-up file name, so only its extension decides
                // which writer the manager returns.
                I_ImageWriter writer = ImageWriteManager.createWriter("dummy." + extension);
                if (writer != null) {
                    // Select the corresponding format in the combo box.
                    try {
                        // Selecting the item fires the combo's ActionEvent; the flag makes
                        // actionPerformed return at once instead of refreshing again.
                        suppressEvents = true;
                        for (Object o : formatItems) {
                            ItemHolder holder = (ItemHolder) o;
                            ImageFormat format = (ImageFormat) holder.getObject();
                            if (format.getFileExtension().equalsIgnoreCase(extension)) {
                                formatComboBox.setSelectedItem(holder);
                                break;
                            }
                        }
                    } finally {
                        suppressEvents = false;
                    }
                    currentFormat = extension;
                    // The editor is stored before it is shown, because updateEnabled and doCreate
                    // read this field later.
                    writeOptionsEditor = writer.getWriteOptionsEditor(extension);
                    if (writeOptionsEditor != null && writeOptionsEditor.getComponent() != null) {
                        JComponent panel = writeOptionsEditor.getComponent();
                        OrbitLookAndFeel.setBackgroundColor(panel);
                        optionsPanel.add(panel, BorderLayout.CENTER);
                    } else {
                        optionsPanel.add(ManageProjectUtils.centerPanel(OrbitComponents.createH5Label("No options available.")));
                    }
                } else {
                    currentFormat = null;
                    writeOptionsEditor = null;
                    // When no writer is found and the extension is empty, the options area is left
                    // blank.
                    if (extension.length() != 0) {
                        optionsPanel.add(ManageProjectUtils.centerPanel(OrbitComponents.createH4Label("No writer available for '"
                                + extension + "' files.")));
                    }
                }
            }
        } finally {
            // Revalidation and repaint are needed after removeAll and add, or the swapped editor
            // would not appear until the next layout pass.
            suppressEvents = false;
            optionsPanel.revalidate();
            optionsPanel.repaint();
            optionsPanel.doLayout();
        }
    }

    /**
     * Enables or disables the widgets. Resets the progress bar if requested.
     */
    protected void updateEnabled(boolean reset) {
        // Idle means no worker thread exists; every input is locked while a creation is running.
        boolean enabled = (worker == null);
        boolean enabled2;

        String sourceFileName = sourceField.getText();
        boolean readyToStart;
        // Ready means the source has the omi extension and both the source file and the target
        // path exist on disk, so a target directory that has not been created yet keeps Start
        // disabled.
        if (isOmiFile(sourceFileName)) {
            File sourceFile = new File(sourceFileName);
            String targetFileName = targetField.getText();
            File targetFile = new File(targetFileName);
            readyToStart = sourceFile.exists() && targetFile.exists();
        } else {
            readyToStart = false;
        }
        enabled2 = readyToStart;

        // The source field and its browse action.
        browseSourceAction.setEnabled(enabled);
        sourceField.setEnabled(enabled);
        // The target can be edited or browsed only once a source has been chosen.
        if (enabled) {
            boolean hasInput = ManageProjectUtils.hasInput(sourceField);
            browseTargetAction.setEnabled(hasInput);
            targetField.setEnabled(hasInput);
        } else {
            browseTargetAction.setEnabled(false);
            targetField.setEnabled(false);
        }

        if (enabled2 && enabled) {
            encodingLabel.setEnabled(true);
            formatComboBox.setEnabled(true);
            levelsLabel.setEnabled(true);
            // Enabled state of the options is managed by the writer's editor.
            if (writeOptionsEditor != null)
                writeOptionsEditor.enabledComponents(true);
            autoDefinedRadio.setEnabled(true);
            customDefinedRadio.setEnabled(true);
            // Level fields are editable only under Custom Defined; Auto Defined leaves them
            // disabled, and doCreate then ignores their text.
            if (customDefinedRadio.isSelected()) {
                topLabel.setEnabled(true);
                bottomLabel.setEnabled(true);
                topLevelField.setEnabled(true);
                bottomLevelField.setEnabled(true);
            } else {
                topLabel.setEnabled(false);
                bottomLabel.setEnabled(false);
                topLevelField.setEnabled(false);
                bottomLevelField.setEnabled(false);
            }
            overwriteCheckBox.setEnabled(true);
            addResultCheckBox.setEnabled(true);
        } else {
            encodingLabel.setEnabled(false);
            formatComboBox.setEnabled(false);
            levelsLabel.setEnabled(false);
            // Enabled state of the options is managed by the writer's editor.
            if (writeOptionsEditor != null)
                writeOptionsEditor.enabledComponents(false);
            autoDefinedRadio.setEnabled(false);
            customDefinedRadio.setEnabled(false);
            topLabel.setEnabled(false);
            bottomLabel.setEnabled(false);
            topLevelField.setEnabled(false);
            bottomLevelField.setEnabled(false);
            overwriteCheckBox.setEnabled(false);
            addResultCheckBox.setEnabled(false);
        }

        // Start needs an idle, ready panel; Cancel is the reverse and is enabled only while a task
        // runs.
        startAction.setEnabled(enabled && enabled2);
        cancelAction.setEnabled(!enabled);

        // The worker's completion passes false here, so the final or "Canceled..." message stays
        // on the bar.
        if (reset) {
            progressBar.resetTask();
        }
    }

    //***********************************************************************************************************//
    // Event handling.

    /**
     * Handles the browse, start and cancel actions.
     */
    public void actionPerformed(ToolAction action) {
        if (action == browseSourceAction) {

            String dirName = sourceField.getText();
            String title = Settings.getLanguage("torvibex_tools.create_tile_map.select.file.title", "Select File");
            // The chooser filters on the omi extension; a null result means the dialog was
            // dismissed and the fields stay as they were.
            String fileName = DataLicenseTypeRestrictions.selectReadFile(title, panel, dirName, fileExtensions, fileDescriptions);
            if (fileName != null) {
                // Any chosen file without the omi extension is rejected by blanking the source,
                // which also blanks the target through updateTargetDirectory.
                if (!isOmiFile(fileName)) {
                    fileName = "";
                }
                sourceField.setText(fileName);
                updateTargetDirectory();
            }
            updateEnabled(true);
        } else if (action == browseTargetAction) {
            String dirName = targetField.getText();
            String title = Settings.getLanguage("torvibex_tools.create_tile_map.save.file.title", "Save File");
            // Only a directory is chosen here; doCreate and the start check build the file names
            // inside it.
            String chooseDirName = FileSelection.selectWriteDirectory(title, panel, dirName);
            if (chooseDirName != null) {
                targetField.setText(chooseDirName);
            }
            updateEnabled(true);
        } else if (action == startAction) {  // Launch the tile map creation.
            // Check that the source has a CRS and that the target may be written.
            String fileName = sourceField.getText();
            // A source without a CRS stops the run before any thread starts, and the reason is
            // shown on the progress bar.
            if (!TileMapImageConvertor.hasSourceCRS(new File(fileName).getAbsolutePath())) {
                progressBar.getMonitor().setMessage(Settings.getLanguage("torvibex_tools.create_tile_map.source_crs", "No source CRS found!"));
                return;
            }
            String targetFileName = targetField.getText();
            File targetFile = new File(targetFileName);
            String baseFileName = Files.split3(fileName)[1];
            // This XML file is the one checked for overwrite and later added to the data set list;
            // doCreate writes the image as the same base name with ".omi" in the same directory.
            final File outputFile = new File(targetFile, baseFileName + "_tilemap.xml");
            // check if ask for overwrite, if required, ask user if overwrite.
            boolean overwrite = ManageProjectUtils.overwriteExisting(overwriteCheckBox, outputFile);
            Message.print(CreateTileMapSidePanel.class.getSimpleName(), "Overwrite existing? " + overwrite);
            if (!overwrite) {
                progressBar.getMonitor().setMessage(Settings.getLanguage("torvibex_tools.create_tile_map.overwrite", "Tile Map already exists!"));
                return;
            }

            // The null check keeps a second Start from launching another thread while one is
            // running.
            if (this.worker == null) {
                this.worker = new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Any open entry for the output file is closed in the desktop's data
                            // set list before creation, and the result is added back afterwards
                            // only if the add-result box is ticked.
                            ManageProjectUtils.closeTargetResultInDataSetList(desktop, new File[]{outputFile});
                            doCreate(progressBar.getMonitor());
                            ManageProjectUtils.addTargetResultToDataSetList(desktop, addResultCheckBox, new File[]{outputFile}, false);
                        } catch (Exception ex) {

                            Message.printError(CreateTileMapSidePanel.class.getSimpleName(), ex, "Error creating Tile Map.");
                            String title = Settings.getLanguage("torvibex_tools.create_tile_map.dialog.error.title", "Create Tile Map");
                            String message = Settings.getLanguage("torvibex_tools.create_tile_map.dialog.error.message", "Error while creating Tile Map.");
                            MessageDialog.showErrorDialog(null, message, title);
                        } finally {
                            // The worker is cleared before the UI update is queued, so the
                            // updateEnabled call on the event thread sees the panel as idle.
                            worker = null;
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    progressBar.finishTask(null);
                                    // The cancel flag is read before resetCancel clears it, so a
                                    // cancelled run reports "Canceled..." and the next run starts
                                    // without a pending cancel.
                                    if (progressBar.getMonitor().shouldCancel()) {
                                        progressBar.getMonitor().setMessage("Canceled...");
                                    }
                                    progressBar.getMonitor().resetCancel();
                                    updateEnabled(false);
                                }
                            });
                        }
                    }
                });
                worker.start();
                // Runs right after the thread starts with worker already set, which disables the
                // inputs and enables Cancel.
                updateEnabled(true);
            }
        } else if (action == cancelAction) {
            // Cancel is greyed out at once so it cannot be requested twice; the request sits on
            // the monitor that doCreate passed to the convertor.
            cancelAction.setEnabled(false);
            progressBar.getMonitor().requestCancel();
        }
    }

    /**
     * Runs on the worker thread and reads the Swing fields directly, which relies on them staying
     * unchanged; updateEnabled has already disabled them by the time this runs. The target is the
     * source's base name plus ".omi" inside the target directory.
     */
    protected void doCreate(ProgressMonitor monitor) throws Exception {
        String dirName = sourceField.getText();
        Message.print(CreateTileMapSidePanel.class.getSimpleName(), "Source File : " + dirName);
        String baseFileName = Files.split3(dirName)[1];
        String targetDirName = targetField.getText();
        String targetFileName = new File(targetDirName, baseFileName + ".omi").getAbsolutePath();
        Message.print(CreateTileMapSidePanel.class.getSimpleName(), "Target File : " + targetFileName);
        // -1 is passed for both levels under Auto Defined; under Custom Defined, text that
        // Numbers.getInteger cannot turn into an integer also gives -1 through the default
        // argument.
        int topLevel = -1;
        int bottomLevel = -1;
        if (this.customDefinedRadio.isSelected()) {
            topLevel = Numbers.getInteger(topLevelField.getText(), -1);
            bottomLevel = Numbers.getInteger(bottomLevelField.getText(), -1);
        }
        Message.print(CreateTileMapSidePanel.class.getSimpleName(), "Top level : " + topLevel);
        Message.print(CreateTileMapSidePanel.class.getSimpleName(), "Bottom level : " + bottomLevel);
        String ext = getSelectedExtension();
        Message.print(CreateTileMapSidePanel.class.getSimpleName(), "Format : " + ext);
        // Quality is 80 when there is no editor or no "quality" property, and it is passed to the
        // convertor for PNG as well as JPG.
        double jpgQuality = 80;
        if (writeOptionsEditor != null) {
            Properties properties = writeOptionsEditor.getProperties();
            jpgQuality = Numbers.getDouble(properties.getProperty("quality", "80.0"), 80);
        }
        Message.print(CreateTileMapSidePanel.class.getSimpleName(), "JPG quality : " + jpgQuality);
        String tileInfoFileName = TileMapImageConvertor.convertImage(dirName, targetFileName, topLevel, bottomLevel, ext, jpgQuality, monitor);
        Message.print(CreateTileMapSidePanel.class.getSimpleName(), "Tile info filename = " + tileInfoFileName);
    }

    public void keyPressed(KeyEvent e) {
    }

    /**
     * Each released key in the target field re-checks readiness, so Start turns on as soon as the
     * typed directory exists.
     */
    public void keyReleased(KeyEvent e) {
        if (suppressEvents) {
            return;
        }
        if (e.getSource() == targetField) {
            updateEnabled(true);
        }
    }

    public void keyTyped(KeyEvent e) {
    }


    /**
     * Handles the format combo box and the level radio buttons.
     */
    public void actionPerformed(ActionEvent evt) {
        // Returns during refreshOptionsPanel's own combo selection, which would otherwise recurse.
        if (suppressEvents) {
            return;
        }

        if (evt.getSource() == formatComboBox) {
            refreshOptionsPanel();
        } else if (evt.getSource() == autoDefinedRadio) {
            // Do nothing.
        } else if (evt.getSource() == customDefinedRadio) {
            String fileName = sourceField.getText();
            // Choosing Custom Defined prefills the fields from the source file, index 0 as the top
            // level and index 1 as the bottom; if the file is missing or no levels come back, the
            // fields keep their text.
            if (new File(fileName).exists()) {   // check if the file exists.
                Integer[] levels = TileMapImageConvertor.getLevels(fileName); // get the top and bottom levels.
                if (levels != null) {  // Write these values to components.
                    Message.print(CreateTileMapSidePanel.class.getSimpleName(), "Set the levels");
                    topLevelField.setText("" + levels[0].intValue());
                    bottomLevelField.setText("" + levels[1].intValue());
                }
            }
        } else {
            // Events from other sources leave the enabled state unchanged.
            return;
        }
        updateEnabled(true);
    }

    /**
     * Called once text has been dropped into the source field; false rejects the drop when the
     * field is disabled or fails the license check, and true accepts it.
     */
    public boolean dropText(JTextField field) {
        if (sourceField == field) {
            if (!sourceField.isEnabled()) {
                return false;
            } else if (!DataLicenseTypeRestrictions.checkFileName(field.getText())) {
                return false;
            } else {
                String sourceFileNmame = sourceField.getText();
                // A dropped name without the omi extension is blanked, the same rule as in the
                // browse action, and the target is then cleared with it.
                if (!isOmiFile(sourceFileNmame)) {
                    sourceField.setText("");
                }
                updateTargetDirectory();
                updateEnabled(true);
                return true;
            }
        }
        return false;
    }
}
