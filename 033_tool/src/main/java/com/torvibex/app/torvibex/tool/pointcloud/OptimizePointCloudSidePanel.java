package com.torvibex.app.torvibex.tool.pointcloud;

import com.torvibex.app.torvibex.tool.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.app.torvibex.tool.util.BrowseManagePanel;
import com.torvibex.app.torvibex.tool.util.FileTools;
import com.torvibex.orbit.core.coordinate.system.CRSSourceTarget;
import com.torvibex.orbit.core.rendergl.util.GLUtils;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.pointcloud.format.las.file.LASReader;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.util.PointCloudReadOptionsPanel;
import com.torvibex.orbitx.pointcloud.util.PointCloudUtils;
import com.torvibex.orbitx.pointcloud.util.PointCloudWriteOptionsListener;
import com.torvibex.orbitx.pointcloud.util.PointCloudWriteOptionsPanel;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.status.Code;
import com.torvibex.tool.ui.DropTextField;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;
import com.torvibex.tool.ui.combobox.SearchableComboBox;
import com.torvibex.tool.ui.combobox.SearchableComboBoxListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/*-- Optimize Point Cloud panel. --*/

public class OptimizePointCloudSidePanel
        implements PointCloudWriteOptionsListener, ToolAction.Listener, DropTextField.TargetListener,
            SearchableComboBoxListener, ActionListener, KeyListener {

    /*-- Default extensions, descriptions for data source selection. --*/

    private static final String[] supportedExtensions = new String[]
            {"las", "laz", "ovt", "txt", "pts", "xyz", "csv", "e57", "opc",
             "pod", "3dtiles", "w3sm", "slpk", "ply" };
    /**
     * This must stay parallel to supportedExtensions, with the same length and order and one
     * description per extension, because both arrays are passed together to the file dialogs.
     */
    private static final String[] supportedExtensionDescriptions = new String[]
            {"Laser exchange format", "LASzip exchange format", "Orbit Vector Tiled",
             "Ascii Text format", "Points format", "XYZ format",
             "Comma-Separated Values format", "ASTM E57 format",  "Orbit Point Cloud",
             "Pointools POD format",  "Multi-resolution Cesium 3D TileSet format", "Web Ready 3D Scalable Mesh",
            "Scene Layer Package", "Polygon File Format" };

    /**
     * OPC is the only write format. These arrays restrict the target dialog, and WRITE_FORMAT_OPC
     * also selects the options read from the write panel.
     */
    private static final String WRITE_FORMAT_OPC = "opc"
            , WRITE_DESCRIPTION_OPC = "Orbit Point Cloud"
            , writeExtensions[] = {WRITE_FORMAT_OPC}
            , writeExtensionDescriptions[] = {WRITE_DESCRIPTION_OPC};

    static final String dialogTitle = Settings.getLanguage("torvibex_tools.optimizepointcloud.dialog.title"
            , "Optimize Point Cloud");



    /*-- The Browse panel, hosting this side-bar tab. --*/

    private BrowseManagePanel browsePanel;

    /*-- The main panel of the tab. --*/

    private JPanel mainPanel;

    /*-- The desktop panel. --*/

    UIFDesktop desktop;

    /*-- Panel components. --*/

    private ToolAction sourceDirectoryAction, sourceFileAction,
            browseSourceDirectoryAction, browseSourceFileAction,browseTargetAction;
    private ToolAction startAction, cancelAction;
    private JTextField sourceDirectoryField, sourceFileField, targetField;
    ToolProgressBar progressBar;
    private JRadioButton directoryRadioButton, fileRadioButton;
    private JButton sourceCrsButton;
    private JTextField sourceCrsField;
    private JButton targetCrsButton;
    private JTextField targetCrsField;
    private PointCloudReadOptionsPanel readOptionsPanel;
    private PointCloudWriteOptionsPanel writeOptionsPanel;
    private JCheckBox includeSubfoldersCheckBox, addResultCheckBox
            , overwriteCheckBox;
    private JLabel formatLabel, filenameFilterLabel, redDotLabel;
    private JComboBox formatComboBox;
    private SearchableComboBox filenameFilterComboBox;

    /*-- List of all files to convert. --*/

    private ArrayList<String> sourceFiles;

    /*-- Whether already processing / converting file(s). --*/

    boolean processing;

    /*-- Whether already updating format; prevents items holder changed. --*/

    private boolean updatingFormat;


    /*-- Public methods. --*/

    /**
     * Construct the Optimize Point Cloud panel's main components.
     *
     * @param browsePanel the Browse panel hosting this tab
     */

    public OptimizePointCloudSidePanel(BrowseManagePanel browsePanel) {
        this.browsePanel = browsePanel;
        desktop = this.browsePanel.getDesktop();
        startAction = ManageProjectUtils.getStartAction(this);
        cancelAction = ManageProjectUtils.getCancelAction(this);

        // Actions.

        sourceDirectoryAction = ManageProjectUtils.getSourceDirectoryAction(this);
        sourceFileAction = ManageProjectUtils.getSourceFileAction(this);
        browseSourceDirectoryAction = ManageProjectUtils.getBrowseAction(this);
        // All three browse actions come from the same factory; actionPerformed tells them apart
        // only by identity.
        browseSourceFileAction = ManageProjectUtils.getBrowseAction(this);
        browseTargetAction = ManageProjectUtils.getBrowseAction(this);

        // Flat, not-editable field with directory chosen from the data source.

        sourceDirectoryField = OrbitComponents.createTextFieldNotEditable();

        // Flat, not-editable field with file chosen from the data source.

        sourceFileField = OrbitComponents.createTextFieldNotEditable();

        // Target file(s) : can be edited to target extension.

        targetField = OrbitComponents.createTextField();
        // Every key released in the target field re-validates it and re-evaluates Start.
        targetField.addKeyListener(this);

        progressBar = new ToolProgressBar();

        // Components support drop.

        new DropTextField(sourceDirectoryField, this);
        new DropTextField(sourceFileField, this);
        new DropTextField(targetField, this);

        // Radio button to select one file or a directory containing files.

        directoryRadioButton = sourceDirectoryAction.createRadioButton(
                false, true, false, true);
        fileRadioButton = sourceFileAction.createRadioButton(
                true, true, false, true);
        // The target starts as ".opc", which updateEnabled treats as no target, so Start stays off
        // until a source is chosen.
        targetField.setText(toOpcPath((String) null));

        ButtonGroup radioGroup = new ButtonGroup();

        radioGroup.add(directoryRadioButton);
        radioGroup.add(fileRadioButton);

        // Combo-box for supported source formats.

        formatLabel = ManageProjectUtils.getLabelChooseFormat();
        formatComboBox = OrbitComponents.createComboBox();

        // Each holder carries its extension string as its object, which updateEnabled casts back
        // to String.
        List list = ManageProjectUtils.getFormatHolders(supportedExtensions);

        formatComboBox.setModel(new DefaultComboBoxModel<>(list.toArray()));
        formatComboBox.addActionListener(this);

        // Only enabled when processing a directory and 'Include sub folders' is selected.

        filenameFilterLabel = ManageProjectUtils.getLabelFilenameFilter();
        filenameFilterComboBox = new SearchableComboBox(this, false, 200);
        filenameFilterComboBox.createWindow(MessageDialog.getDefaultFrame());
        filenameFilterComboBox.setToolTipText(OrbitNaming.getTooltipFilenameFilter());
        filenameFilterComboBox.setSearchText(OrbitNaming.getSearchTextFilenameFilter());

        // Whether to include sub-folders in the selected directory.

        includeSubfoldersCheckBox = ManageProjectUtils.getCheckBoxIncludeSubfolders(this);

        // source CRS selection.

        sourceCrsButton = OrbitLookAndFeel.getCRSSelectionButton();
        sourceCrsButton.addActionListener(this);
        sourceCrsField = OrbitLookAndFeel.getCRSSelectionTextField();

        JPanel sourceCrsHandlerPanel = OrbitLookAndFeel
                    .getCRSSelectionPanel(sourceCrsField, sourceCrsButton);

        // target CRS.

        targetCrsButton = OrbitLookAndFeel.getCRSSelectionButton();
        targetCrsButton.addActionListener(this);
        targetCrsField = OrbitLookAndFeel.getCRSSelectionTextField();
        JPanel targetCrsHandlerPanel = OrbitLookAndFeel
                .getCRSSelectionPanel(targetCrsField, targetCrsButton);

        // Whether to add the converted file as the result in the Data list. 

        addResultCheckBox = ManageProjectUtils
                .getCheckBoxAddResultToDataSetList(null, true);

        // Whether to overwrite target file(s) : shown with red dot label.

        overwriteCheckBox = ManageProjectUtils.getCheckBoxOverwriteExisting(this);
        redDotLabel = ManageProjectUtils.getRedDotLabelOverwriteExisting();

        JPanel overwritePanel = OrbitComponents.createPanel(new HorizontalLayout());
        overwritePanel.add(overwriteCheckBox, HorizontalLayout.place(0));
        overwritePanel.add(redDotLabel, HorizontalLayout.place(0));

        // The read options, available when a LAS file is to be converted.

        readOptionsPanel = new PointCloudReadOptionsPanel();

        boolean showDescription = true, showBlockSize = true;

        writeOptionsPanel = new PointCloudWriteOptionsPanel(showDescription
                , showBlockSize);
        writeOptionsPanel.addWriteOptionsEditorListener(this);

        // Create and add the source panel.

        JPanel sourcePanel, sourceDirectoryPanel, sourceFilePanel;

        sourcePanel = OrbitLookAndFeel.createSideBarPanel();

        sourceDirectoryPanel = ManageProjectUtils.fileSelectionPanel(sourceDirectoryField
                , browseSourceDirectoryAction);
        sourceFilePanel = ManageProjectUtils.fileSelectionPanel(sourceFileField
                , browseSourceFileAction);

        sourcePanel.add(fileRadioButton, VerticalLayout.place(0, true, false));
        sourcePanel.add(sourceFilePanel, VerticalLayout.place(0, true, false));
        sourcePanel.add(directoryRadioButton, VerticalLayout.place(5, true, false));
        sourcePanel.add(sourceDirectoryPanel, VerticalLayout.place(0, true, false));
        sourcePanel.add(includeSubfoldersCheckBox, VerticalLayout.place(0, true, false));
        sourcePanel.add(sourceCrsHandlerPanel, VerticalLayout.place(5, true));

        JPanel sourceSectionPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0));

        sourceSectionPanel.add(ManageProjectUtils.getHeadingSource()
                , VerticalLayout.place(0, true));
        sourceSectionPanel.add(sourcePanel, VerticalLayout.place(5, true));

        // Source options panel includes combo-box for source format + filter and read options.

        JPanel sourceOptionsPanel, targetFormatPanel, filenameFilterPanel ;

        targetFormatPanel = OrbitComponents.createPanel(new HorizontalLayout());
        targetFormatPanel.add(formatLabel, HorizontalLayout.place(0));
        targetFormatPanel.add(formatComboBox, HorizontalLayout.place(0));

        filenameFilterPanel = OrbitComponents.createPanel(new VerticalLayout());
        filenameFilterPanel.add(filenameFilterLabel, VerticalLayout.place(0));
        filenameFilterPanel.add(filenameFilterComboBox.getComponent(), VerticalLayout.place(0));

        sourceOptionsPanel = OrbitComponents.createPanel(new VerticalLayout());
        sourceOptionsPanel.add(targetFormatPanel, VerticalLayout.place(0));
        sourceOptionsPanel.add(filenameFilterPanel, VerticalLayout.place(5));
        sourceOptionsPanel.add(readOptionsPanel.getOptionsPanel(), VerticalLayout.place(0));

        sourceOptionsPanel = ManageProjectUtils.sourceOptionsPanel(sourceOptionsPanel);

        // Create and add the target panel.

        JPanel targetPanel, targetFilePanel, targetSectionPanel;

        targetFilePanel = ManageProjectUtils.fileSelectionPanel(targetField
                , browseTargetAction);

        targetPanel = OrbitLookAndFeel.createSideBarPanel();
        targetPanel.add(targetFilePanel, VerticalLayout.place(0, true, false));
        targetPanel.add(targetCrsHandlerPanel, VerticalLayout.place(5, true));
        targetPanel.add(overwritePanel, VerticalLayout.place(5, true));
        targetPanel.add(addResultCheckBox, VerticalLayout.place(0, true));

        targetSectionPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0));
        targetSectionPanel.add(ManageProjectUtils.getHeadingTarget()
                , VerticalLayout.place(0, true));
        targetSectionPanel.add(targetPanel, VerticalLayout.place(5, true));

        // Create and add the target options panel.

        JPanel targetOptionsPanel, targetOptionsSectionPanel;

        targetOptionsPanel = OrbitLookAndFeel.createSideBarPanel();
        targetOptionsPanel.add(writeOptionsPanel.getOptionsPanel()
                , VerticalLayout.place(0, true));

        targetOptionsSectionPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0));
        targetOptionsSectionPanel.add(ManageProjectUtils.getHeadingTargetOptions()
                , VerticalLayout.place(0));
        targetOptionsSectionPanel.add(targetOptionsPanel, VerticalLayout.place(5, true));


        // Add buttons to this panel, after option-panels.

        String text = OrbitNaming.getOptimizeText();
        JPanel actionPanel = ManageProjectUtils.actionPanel(text
                , startAction.createButton(), cancelAction.createButton()
                , progressBar.getComponent());

        // Add the main panel components.

        mainPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0.5f));
        mainPanel.add(sourceSectionPanel, VerticalLayout.place(5, 0.5f, true, false));
        mainPanel.add(sourceOptionsPanel, VerticalLayout.place(5, 0.5f, true, false));
        mainPanel.add(targetSectionPanel, VerticalLayout.place(5, 0.5f, true, false));
        mainPanel.add(targetOptionsSectionPanel, VerticalLayout.place(5, 0.5f, true, true));
        mainPanel.add(actionPanel, VerticalLayout.place(5, 0.5f, true, false));

        // This is called last because it touches every component created above; it sets the
        // initial enabling with no source chosen.
        updateEnabled(true, true, null);
    }

    /**
     * Requests to set a source file. The target file and all enabling of the
     * Optimize tab is updated, just as if the source file is browsed for and set.
     *
     * @param sourceFile the source file to set.
     */

    public void setSourceFile(String sourceFile) {
        // While processing, the fields stay as they were at start; a new source is only logged as
        // a warning.
        if (processing) { // Cannot set source file during processing..
            Message.printWarning("OptimizePointCloudSidePanel", "Already processing!");
            return; // Do not process source files now.
        }

        Message.print("OptimizePointCloudSidePanel"
                , "Set 'Optimize Point Cloud'-sidebar with file : " + sourceFile);

        addResultCheckBox.setSelected(true);

        fileRadioButton.setSelected(true);
        sourceFileField.setText(sourceFile);
        targetField.setText(toOpcPath(sourceFile));

        // The block size option is seeded from the source file's metric cell size before the panel
        // is refreshed.
        writeOptionsPanel.setBlockSizeOption(PointCloudUtils.getMetricCellSize(sourceFile));

        // Precondition is that source file exists.

        boolean resetProgress = true, updateCrs = true;
        Properties properties = null;

        updateEnabled(resetProgress, updateCrs, properties);
    }


    /*-- Protected (and private) methods. --*/

    /**
     * Update enabling of panels, buttons, etc. All relevant components are enabled
     * when valid source-file or source-directory is available. The GUI components
     * are otherwise kept disabled (to avoid confusion about active source panel).
     *
     * @param resetProgress Whether to reset the Progress Bar (e.g. when processing
     *                      was just cancelled).
     * @param updateCrs     Whether to update 'source' and 'target' CRS, also after
     *                      selecting a source directory.
     * @param properties    Properties.
     */

    protected void updateEnabled(boolean resetProgress, boolean updateCrs
            , Properties properties) {
        boolean fileSelected = false, directorySelected = false,
                includeSubfolders = false, hasFile = false, hasDirectory = false;

        // While a conversion runs, everything except Cancel is disabled. The method returns before
        // the source list, CRS or target are recomputed, so sourceFiles stays as it was when the
        // run started.
        if (processing) { // Processing / converting file(s)..

            // Disable/hide all components except cancel button.

            fileRadioButton.setEnabled(false);
            directoryRadioButton.setEnabled(false);

            sourceDirectoryField.setEnabled(false);
            browseSourceDirectoryAction.setEnabled(false);
            sourceFileField.setEnabled(false);
            browseSourceFileAction.setEnabled(false);

            targetField.setEnabled(false);
            browseTargetAction.setEnabled(false);

            includeSubfoldersCheckBox.setEnabled(false);
            addResultCheckBox.setEnabled(false);
            overwriteCheckBox.setEnabled(false);

            sourceCrsButton.setEnabled(false);
            sourceCrsField.setEnabled(false);
            targetCrsButton.setEnabled(false);
            targetCrsField.setEnabled(false);

            formatComboBox.setEnabled(false);
            formatLabel.setEnabled(false);
            filenameFilterComboBox.setEnabled(false);
            filenameFilterLabel.setEnabled(false);

            readOptionsPanel.visibleComponents(false);
            writeOptionsPanel.disabledComponents();

            startAction.setEnabled(false);
            cancelAction.setEnabled(true);

            return; // Do not process more files now.
        } else { // Enable components where applicable.
            fileSelected = fileRadioButton.isSelected();
            directorySelected = directoryRadioButton.isSelected();

            includeSubfolders = includeSubfoldersCheckBox.isSelected();

            hasFile = ManageProjectUtils.hasInput(sourceFileField);
            hasDirectory = ManageProjectUtils.hasInput(sourceDirectoryField);
        }

        // Enable relevant buttons / fields.

        fileRadioButton.setEnabled(true);
        directoryRadioButton.setEnabled(true);

        sourceDirectoryField.setEnabled(directorySelected);
        browseSourceDirectoryAction.setEnabled(directorySelected);
        includeSubfoldersCheckBox.setEnabled(directorySelected);
        sourceFileField.setEnabled(fileSelected);
        browseSourceFileAction.setEnabled(fileSelected);

        // A chosen mode without input disables every target and CRS control. The format combo
        // stays usable in directory mode so a format can be picked before a folder.
        if ((fileSelected && !hasFile) || (directorySelected && !hasDirectory)){
            addResultCheckBox.setEnabled(false);
            overwriteCheckBox.setEnabled(false);

            sourceCrsButton.setEnabled(false);
            sourceCrsField.setEnabled(false);
            targetCrsButton.setEnabled(false);
            targetCrsField.setEnabled(false);

            targetField.setEnabled(false);
            browseTargetAction.setEnabled(false);

            formatComboBox.setEnabled(directorySelected);
            formatLabel.setEnabled(directorySelected);
            filenameFilterComboBox.setEnabled(false);
            filenameFilterLabel.setEnabled(false);
        } else { // Option selected and field contains text.
            addResultCheckBox.setEnabled(true);
            overwriteCheckBox.setEnabled(true);

            sourceCrsButton.setEnabled(true);
            sourceCrsField.setEnabled(true);
            targetCrsButton.setEnabled(true);
            targetCrsField.setEnabled(true);

            targetField.setEnabled(true);
            browseTargetAction.setEnabled(true);

            formatComboBox.setEnabled(directorySelected);
            formatLabel.setEnabled(directorySelected);
            filenameFilterComboBox.setEnabled(directorySelected && includeSubfolders);
            filenameFilterLabel.setEnabled(directorySelected && includeSubfolders);
        }

        // Update the source format, from 'properties' if a directory source was just selected..

        if (fileSelected) {
            String path = sourceFileField.getText();

            if (path != null && path.trim().length() > 0) {
                String extension = Files.getExtension(path);

                // Each item's object is an extension string from supportedExtensions, compared
                // case-insensitively, so "SITE.LAZ" selects "laz". With no match, the previous
                // format stays selected.
                for (int i = 0; i < formatComboBox.getItemCount(); i++) {
                    ItemHolder rdi = (ItemHolder) formatComboBox.getItemAt(i);

                    String formatExtension = (String) rdi.getObject();

                    if (formatExtension.equalsIgnoreCase(extension)) {
                        // The flag is raised around setSelectedIndex so that
                        // actionPerformed(ActionEvent) ignores the event it fires; without it,
                        // updateEnabled would recurse.
                        updatingFormat = true;
                        formatComboBox.setSelectedIndex(i);
                        updatingFormat = false;
                        break;
                    }
                }
            }
        } else if (directoryRadioButton.isSelected()) {
            // Properties are non-null only right after a directory is browsed or dropped. A
            // "file_extension" entry then preselects the matching format.
            if (properties != null) {
                String fileExtension = properties.getProperty("file_extension");

                if (fileExtension != null) {
                    for (int i = 0; i < formatComboBox.getItemCount(); i++) {
                        ItemHolder rdi = (ItemHolder) formatComboBox.getItemAt(i);

                        String formatExtension = (String) rdi.getObject();

                        if (formatExtension.equalsIgnoreCase(fileExtension)) {
                            updatingFormat = true;
                            formatComboBox.setSelectedIndex(i);
                            updatingFormat = false;
                            break;
                        }
                    }
                }
            }
        }




        // Update field with 'source files' to be processed.

        sourceFiles = ManageProjectUtils.getFileList(fileSelected, directorySelected
                , sourceFileField, sourceDirectoryField, formatComboBox, includeSubfolders);

        Message.print("OptimizePointCloudSidePanel", "Number of source files : "
                + sourceFiles.size());

        for (int i = 0; i < sourceFiles.size(); i++) {
            Message.print("OptimizePointCloudSidePanel", "Source file "
                    + i + " : '" + sourceFiles.get(i) + "'");
        }

        // Both CRS fields are derived from the first source file only, with the target following
        // from the source via CRSSourceTarget. With no sources this is skipped and the fields keep
        // their text.
        if (updateCrs && sourceFiles.size() > 0) {
            String first = sourceFiles.get(0);

            // Set source CRS, and automatically target CRS.

            String sourceCRSString = BrowseManagePanel.getSourceCRS(first, desktop.getViewport());

            Message.print("OptimizePointCloudSidePanel", "SOURCE CRS is : " + sourceCRSString);

            sourceCrsField.setText(sourceCRSString);

            String targetCRSString = CRSSourceTarget.getTargetCRS(sourceCRSString);

            targetCrsField.setText(targetCRSString);
        }

        // Update the filename filter, for when processing a source directory.

        String filenameFilter = filenameFilterComboBox.getSelectedItem();

        filenameFilterComboBox.clearHolders();

        // Filename choices exist only for a directory source with subfolders included; in every
        // other mode the combo stays empty.
        if (directorySelected && includeSubfolders) {
            ArrayList uniqueFilenames = FileTools.getUniqueListWithFilenames(sourceFiles);

            if (uniqueFilenames.size() > 0) {
                List holders = FileTools.getSortedList(uniqueFilenames);

                filenameFilterComboBox.setHolders(holders);

                if (filenameFilter != null && uniqueFilenames.contains(filenameFilter)) {
                    filenameFilterComboBox.setSelectedItem(filenameFilter);
                }
            } else {    // No (unique) filenames available to select from.
                filenameFilterComboBox.setEnabled(false);
            }
        }


        // Update the write/target options panel.

        if ((fileSelected && !hasFile) || (directorySelected && !hasDirectory)){
            // Without a source, the write options are disabled. Otherwise they are set up from the
            // source files and the lower-cased selected format.
            writeOptionsPanel.disabledComponents();
        } else {
            // Option selected and field contains text.
            PointCloudUtils.setWriteOptionsPanel(writeOptionsPanel, sourceFiles
                    , ((String) ((ItemHolder) formatComboBox.getSelectedItem()).getObject())
                    .toLowerCase());
        }

        // Update the enabling of the `start` action.

        boolean hasFiles = false, validTarget = false;

        if (sourceFiles.size() > 0)
            hasFiles = true;


        String targetPath = targetField.getText();

        // A bare ".opc" is what toOpcPath(null) gives for a missing source, so it counts as no
        // target, as does a blank field.
        if (targetPath.trim().length() != 0 && !targetPath.equals(".opc")){
            File file = new File(targetPath);

            // The path must be recognised as an OPC file and its parent folder must exist; the
            // target file itself need not exist.
            if(PointCloudUtils.isOPCFile(file.getPath())) {
                File folder = file.getParentFile();

                if (folder != null && folder.isDirectory()) {
                    // String.replace removes every ".opc": "D:\out\site.opc" leaves "site". A file
                    // named just ".opc" leaves an empty name and is rejected.
                    String targetName = file.getName().replace(".opc", "");  // Remove the extension.

                    if (targetName.trim().length() != 0) {
                        validTarget = true;
                    }
                }
            }
        }

        boolean overwrite = ManageProjectUtils
                .checkOverwriteExistingRedDot(overwriteCheckBox, redDotLabel, validTarget, targetPath);

        // Read options are shown only when some source ends in lower-case ".las". The check is
        // case-sensitive, so "site.LAS" or a ".laz" file does not show them.
        readOptionsPanel.visibleComponents(containsLasFile(sourceFiles));

        // Start needs at least one source file plus the overwrite check's consent for the current
        // target.
        startAction.setEnabled(hasFiles && overwrite);

        cancelAction.setEnabled(false);

        // The background thread passes false here, so the final failed, cancelled or error message
        // stays visible after the run.
        if (resetProgress)
            progressBar.resetTask();
    }

    /**
     * Returns whether the list contains a file ending with '.las'.
     */

    private static boolean containsLasFile(ArrayList<String> sourceFiles) {
        // A null list counts as containing no LAS file.
        if (sourceFiles == null)
            return false;

        for (int i = 0; i < sourceFiles.size(); i++) {
            String file = sourceFiles.get(i);

            if (file.endsWith(".las"))
                return true;
        }

        return false;
    }

    /**
     * Replace a file's extension with the .OPC file extension.
     *
     * @param source The source file.
     *
     * @return the path with an 'opc' extension.
     */

    private static String toOpcPath(String source) {

        // Null gives a bare ".opc", which updateEnabled reads as no target.
        if (source == null) {
            return ".opc";
        }
        // Replace any other extension with 'opc'.

        return Files.replaceExtension(source, "opc");
    }

    /**
     * Returns the output for a directory's files to be converted to .OPC;
     * 'directory-path\' + 'folder-name' + .opc.
     *
     * @param sourceDirectoryPath the directory path, leading to the folder
     *                            with source point cloud files.
     *
     * @return the path leading to the merged .OPC file.
     */

    private static String directoryOutputPath(String sourceDirectoryPath) {

        // Null gives an empty path, which leaves Start disabled.
        if (sourceDirectoryPath == null)
            return "";

        File sourceDirectory = new File(sourceDirectoryPath);
        // sourceParent holds getPath() of the directory itself, so the merged file is placed
        // inside the source directory under the folder's name. For example, "D:\scans\site" gives
        // "D:\scans\site\site.opc". The separator is always a backslash, whatever the platform.
        String sourceParent = sourceDirectory.getPath(), sourceName = sourceDirectory.getName()
                , targetDirectoryPath = sourceParent + "\\" + sourceName + ".opc";

        return targetDirectoryPath;
    }


    /*-- Action listener interface. --*/

    /**
     * Invoked when an action occurs.
     * @param action the action that occurred
     */

    @Override
    public void actionPerformed(ToolAction action) {
        if (action == sourceDirectoryAction) { // Change of source to a directory.
            String sourceDirectoryPath = sourceDirectoryField.getText();

            // A directory path that does not exist gives an empty target, which keeps Start off.
            if (new File(sourceDirectoryPath).exists()) {
                targetField.setText(directoryOutputPath(sourceDirectoryPath));
            } else {
                targetField.setText(directoryOutputPath(null));
            }

            boolean resetProgress = true, updateCrs = true;
            Properties properties = null;

            updateEnabled(resetProgress, updateCrs, properties);
            return;
        } else if (action == sourceFileAction) { // Change of the source to a file.
            String sourceFile = sourceFileField.getText();

            if (new File(sourceFile).exists()) {
                targetField.setText(toOpcPath(sourceFile));
            } else {
                targetField.setText(toOpcPath((String) null));
            }

            boolean resetProgress = true, updateCrs = true;
            Properties properties = null;

            updateEnabled(resetProgress, updateCrs, properties);
            return;
        } else if (action == browseSourceDirectoryAction) { // Obtain a source directory, then merge its files.
            String sourceDirectoryPath = sourceDirectoryField.getText();
            Properties properties = new Properties();

            // The dialog fills properties. After checkSourceFileProperties they can carry
            // "file_extension", which updateEnabled uses to preselect the format.
            sourceDirectoryPath = DataLicenseTypeRestrictions.selectReadDirectoryExt(null
                    , mainPanel, sourceDirectoryPath, supportedExtensions, supportedExtensionDescriptions
                    , properties);

            if (sourceDirectoryPath != null) {
                String defaultCRS = BrowseManagePanel.getDefaultCRS(desktop.getViewport());

                sourceDirectoryField.setText(sourceDirectoryPath);
                // Both CRS fields get the viewport default first. updateEnabled then replaces them
                // from the first source file when one is found.
                sourceCrsField.setText(defaultCRS);

                targetField.setText(directoryOutputPath(sourceDirectoryPath));
                targetCrsField.setText(defaultCRS);

                properties = ManageProjectUtils.checkSourceFileProperties(properties, directoryRadioButton.isSelected()
                        , sourceDirectoryField, supportedExtensions, includeSubfoldersCheckBox.isSelected());
            }

            boolean resetProgress = true, updateCrs = true;

            updateEnabled(resetProgress, updateCrs, properties);
            return;
        } else if (action == browseSourceFileAction) { // Obtain a source file.
            String sourceFilePath = sourceFileField.getText();
            String title = Settings.getLanguage("torvibex_tools.optimizepointcloud.select.file.title"
                    , "Select File");

            boolean disableFileGDB = true;

            sourceFilePath = DataLicenseTypeRestrictions.selectReadFile(title, mainPanel, sourceFilePath
                    , supportedExtensions, supportedExtensionDescriptions, disableFileGDB);

            if (sourceFilePath != null) {
                String defaultCRS = BrowseManagePanel.getDefaultCRS(desktop.getViewport());

                sourceFileField.setText(sourceFilePath);
                sourceCrsField.setText(defaultCRS);

                targetField.setText(toOpcPath(sourceFilePath));
                targetCrsField.setText(defaultCRS);

                writeOptionsPanel.setBlockSizeOption(PointCloudUtils.getMetricCellSize(sourceFilePath));
            }

            boolean resetProgress = true, updateCrs = true;
            Properties properties = null;

            updateEnabled(resetProgress, updateCrs, properties);
            return;
        } else if (action == browseTargetAction) { // Write-properties for a single target file.
            Properties properties = new Properties();

            // The overwrite flag goes into the dialog as a Boolean and is read back only if the
            // dialog was not cancelled.
            properties.put("overwrite", overwriteCheckBox.isSelected());

            String targetPath = targetField.getText();

            targetPath = FileSelection.selectWriteFile(null, mainPanel
                    , targetPath, writeExtensions, writeExtensionDescriptions, properties);

            if (targetPath != null) { // Not cancelled.
                boolean overwrite = (Boolean) properties.get("overwrite");

                overwriteCheckBox.setSelected(overwrite);
                targetField.setText(targetPath);
            }

            // updateCrs is false, so picking a target keeps the current CRS fields.
            boolean resetProgress = true, updateCrs = false;
            Properties otherProperties = null;

            updateEnabled(resetProgress, updateCrs, otherProperties);
        } else if (action == startAction && !processing) { // Allow only one process at a time.
            // This copies the list from the last updateEnabled, so later edits in the panel do not
            // change the running job.
            String[] sourceFiles = this.sourceFiles.toArray(new String[0]);

            Message.print("OptimizePointCloudSidePanel","Source-files : " + sourceFiles.length);

            // Filter the files at the source-directory by a single filename, if selected.

            String filenameFilter = filenameFilterComboBox.getSelectedItem();

            // A selected filename narrows the snapshot to files with that name, taken from across
            // the included subfolders.
            if (filenameFilter != null) {
                sourceFiles = FileTools.filterListByFilename(sourceFiles, filenameFilter);

                Message.print("OptimizePointCloudSidePanel","Source-files after filter by filename : "
                        + sourceFiles.length);
            }


            String sourceCRSString = sourceCrsField.getText();

            // Falls back to the viewport's default CRS when the field yields null; the same
            // applies to the target CRS below.
            if (sourceCRSString == null)
                sourceCRSString = BrowseManagePanel.getDefaultCRS(desktop.getViewport());

            Message.print("OptimizePointCloudSidePanel","Source CRS is : " + sourceCRSString);

            String targetCRSString = targetCrsField.getText();

            if (targetCRSString == null)
                targetCRSString = BrowseManagePanel.getDefaultCRS(desktop.getViewport());

            Message.print("OptimizePointCloudSidePanel","Target CRS is : " + targetCRSString);

            String targetPath = targetField.getText();

            // The write file always gets an .opc extension: "D:\out\site" becomes
            // "D:\out\site.opc".
            if (!Files.hasExtension(targetPath, WRITE_FORMAT_OPC)) {
                targetPath += ".opc";
            }

            File writeFile = new File(targetPath);
            Properties readOptions = readOptionsPanel.getReadOptions();

            Message.print("OptimizePointCloudSidePanel", "* The read options are : "
                    + readOptions.toString());

            boolean ignoreLASBounds = true;

            ignoreLASBounds = Numbers.getBoolean(readOptions.getProperty("IgnoreLASBounds"), true);

            Message.print("OptimizePointCloudSidePanel", "Ignore LAS bounds? " + ignoreLASBounds);

            // This sets a static default on LASReader, so it applies to every LAS read in the
            // process, not only this run, and it keeps that value until the next start changes it.
            // A missing IgnoreLASBounds option counts as true, which turns the bounds check off.
            LASReader.DEFAULT_CHECK_SPATIAL_BOUNDS = !ignoreLASBounds;

            Properties targetProperties = writeOptionsPanel.getTargetWriteOptions(WRITE_FORMAT_OPC);

            Message.print("OptimizePointCloudSidePanel", "The target write options are : "
                    + targetProperties.toString());

            boolean importClassification = false, splitClassification = false;
            // The classification option is a single integer. 1 imports classification, 2 splits by
            // classification, and any other value does neither.
            int temp = Numbers.getInteger(targetProperties.getProperty("classification"), 0);

            importClassification = temp == 1;
            Message.print("OptimizePointCloudSidePanel", "Import classification? " + importClassification);

            splitClassification = temp == 2;
            Message.print("OptimizePointCloudSidePanel", "Split classification? " + splitClassification);

            String resultPath = null;
            I_OrbitClient client = null;

            // A single result path is opened only when not splitting. When splitting, the Orbit
            // client is handed to OptimizePointCloud instead and resultPath stays null.
            if (addResultCheckBox.isSelected() && !splitClassification) {
                resultPath = writeFile.getPath();
            }

            if (addResultCheckBox.isSelected() && splitClassification) { // Split 'classification'.
                client = desktop.getOrbitClient();
            }

            // The anonymous Runnable can only capture effectively final locals. resultPath is
            // assigned twice, so this single-assignment copy is captured instead.
            String resultToOpen = resultPath;
            OptimizePointCloud cloud = new OptimizePointCloud(sourceFiles, sourceCRSString
                    , targetCRSString, writeFile.getPath(), targetProperties, importClassification
                    , splitClassification, client, progressBar.getMonitor());

            // Run the file conversion in a background thread.

            Runnable backgroundRun = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Set inside the thread before the first update, so that updateEnabled
                        // takes its disabled branch and only Cancel stays usable.
                        processing = true;

                        boolean resetProgress = false, updateCrs = false;
                        Properties properties = null;

                        updateEnabled(resetProgress, updateCrs, properties);

                        Code code = cloud.processFiles();


                        // A null code means success; only then is the result opened in the data
                        // set list.
                        if (code == null) { // Successfully converted to an .OPC file.
                            Message.print("OptimizePointCloudSidePanel", "Successfully converted point cloud");

                            if (resultToOpen != null) {
                                boolean simplifiedApplication = Start.isSimplifiedApplication();

                                ManageProjectUtils.openTargetResultInDataSetList(desktop, resultToOpen, simplifiedApplication);
                            }

                            progressBar.getMonitor().finishTask();
                        } else if (code == OPCFile.CRS_IS_NOT_GEOGRAPHIC) {
                            Message.print("OptimizePointCloudSidePanel", "Converting point cloud failed : "
                                    + code);

                            progressBar.getMonitor().finishTask();
                            progressBar.getMonitor().setMessage(OrbitNaming.getFailedText());

                            String message = Settings.getLanguage("torvibex_tools.optimizepointcloud.dialog.message.invalid.crs"
                                    , "The data does not match the chosen CRS.");

                            MessageDialog.showInfoDialog(null, message, dialogTitle);
                        } else if (code == OPCFile.CANCELLED_BY_USER) {
                            Message.print("OptimizePointCloudSidePanel", "Cancelled the point cloud convert");

                            progressBar.getMonitor().finishTask();
                            progressBar.getMonitor().setMessage(OrbitNaming.getCancelledText());

                            String message= Settings.getLanguage("torvibex_tools.optimizepointcloud.dialog.message.cancel"
                                    , "Cancelled the point cloud convert.");

                            MessageDialog.showInfoDialog(null, message, dialogTitle);
                        } else { // Not successfully converted..
                            Message.print("OptimizePointCloudSidePanel", "Converting point cloud failed : "
                                    + code.getDescription());

                            progressBar.getMonitor().finishTask();
                            progressBar.getMonitor().setMessage(OrbitNaming.getFailedText());

                            String message;

                            // Identifier 2 shows the code's description alone. Other failures put
                            // the generic failure text in front of it.
                            if (code.getIdentifier() == 2) {
                                message = code.getDescription();
                            } else {
                                message = Settings.getLanguage("torvibex_tools.optimizepointcloud.dialog.message.not.successfully"
                                        , "Converting point cloud is not successfully.") + "\n"
                                        + code.getDescription();
                            }

                            MessageDialog.showInfoDialog(null, message, dialogTitle);
                        }
                    } catch (Exception exception) {
                        String message = exception.getMessage();

                        // Both branches end the task and show the error dialog. The only
                        // difference is the wording, which adds the exception message when there
                        // is one.
                        if (message == null) {
                            Message.printError("OptimizePointCloudSidePanel", exception
                                    , "Error while converting point cloud.");

                            progressBar.getMonitor().finishTask();
                            progressBar.getMonitor().setMessage(OrbitNaming.getErrorText());

                            message = Settings.getLanguage("torvibex_tools.optimizepointcloud.dialog.message.error"
                                    , "Error while converting the point cloud.");

                            MessageDialog.showErrorDialog(null, message, dialogTitle);
                        } else {    // Exception message available.
                            Message.printError("OptimizePointCloudSidePanel", exception
                                    , "Error while converting point cloud : " + message);

                            progressBar.getMonitor().finishTask();
                            progressBar.getMonitor().setMessage(OrbitNaming.getErrorText());

                            message = Settings.getLanguage("torvibex_tools.optimizepointcloud.dialog.message.error"
                                    , "Error while converting the point cloud.") + "\n" + message;

                            MessageDialog.showErrorDialog(null, message, dialogTitle);
                        }
                    } finally {
                        // This always runs, even after an exception. It clears processing and the
                        // cancel request so the next run is not cancelled at once, then re-enables
                        // the panel without resetting the progress message.
                        processing = false;
                        progressBar.getMonitor().resetCancel();

                        boolean resetProgress = false, updateCrs = false;
                        Properties properties = null;

                        updateEnabled(resetProgress, updateCrs, properties);
                    }
                }
            };

            Thread thread = new Thread(backgroundRun);

            // Execute the file conversion in the background.

            thread.start();

            return;
        } else if (action == startAction) { // Cancel processing.
            // While a run is active, a further start action also cancels it.
            progressBar.getMonitor().requestCancel();

            return;
        } else if (action == cancelAction) {  // Cancel processing

            cancelAction.setEnabled(false);   // Avoid repetitive hits.
            // Only a request is set here. The panel is re-enabled by the background thread's
            // finally block once processFiles returns.
            progressBar.getMonitor().requestCancel();

            return;
        }
    }


    /*-- Getter methods. --*/

    /**
     * Returns the main panel of this tab.
     * @return the main panel.
     */

    public JPanel getPanel() {
        return mainPanel;
    }


    /*-- Key listener interface. --*/

    @Override
    public void keyPressed(KeyEvent event) {
        // Do nothing...
    }

    @Override
    public void keyReleased(KeyEvent event) {
        // Any key released in the target field re-validates the target and keeps the CRS fields.
        boolean resetProgress = true, updateCrs = false;
        Properties properties = null;

        updateEnabled(resetProgress, updateCrs, properties);
    }

    @Override
    public void keyTyped(KeyEvent event) {
        // Do nothing...
    }


    /**
     * Invoked when an action occurs.
     *
     * @param event the event to be processed
     */

    @Override
    public void actionPerformed(ActionEvent event) {
        // On a JComboBox, setSelectedIndex fires an ActionEvent synchronously. While updateEnabled
        // is syncing the format to the source, this flag drops that event, so updateEnabled does
        // not re-enter itself.
        if (updatingFormat) {
            return;
        }

        if (event.getSource() == formatComboBox) {
            boolean resetProgress = true, updateCrs = false;
            Properties properties = null;

            updateEnabled(resetProgress, updateCrs, properties);
            return;
        } else if (event.getSource() == includeSubfoldersCheckBox ||
                event.getSource() == overwriteCheckBox) {
            boolean resetProgress = true, updateCrs = false;
            Properties properties = null;

            updateEnabled(resetProgress, updateCrs, properties);
            return;
        } else if (event.getSource() == sourceCrsButton) {
            // Choosing a source CRS also overwrites the target CRS with the derived one, whereas
            // choosing a target CRS leaves the source untouched.
            String previous = sourceCrsField.getText();
            String crs = BrowseManagePanel.chooseCRS(desktop, previous);

            sourceCrsField.setText(crs);
            crs = CRSSourceTarget.getTargetCRS(crs);
            targetCrsField.setText(crs);

            return;
        } else if (event.getSource() == targetCrsButton) {
            String previous = targetCrsField.getText();
            String crs = BrowseManagePanel.chooseCRS(desktop, previous);

            targetCrsField.setText(crs);

            return;
        }
    }


    /*-- Tabs change methods. --*/

    /**
     * An existing and relevant file (extension) has been set.
     *
     * @param file The file that was set.
     *
     * @return whether the file has been set and/or updated.
     */

    public boolean tryToSetThisTab(File file) {
        if (processing) { // Cannot set file during processing..
            return false; // Do not process files now.
        }

        String pathname = file.getAbsolutePath(), contentType = "PointCloud";

        // Files whose content type is not PointCloud are left to other tabs.
        if (!ManageProjectUtils.correctContentType(pathname, contentType)) {
            return false;
        }

        if (ManageProjectUtils.isFileWithExtension(supportedExtensions, file)) {
            // The file radio is forced only when the file field is disabled, which means directory
            // mode was active.
            if(!sourceFileField.isEnabled()) { // Not done when choosing files from a directory.
                fileRadioButton.setSelected(true);
            }

            sourceFileField.setText(file.getAbsolutePath());

            // For a path that does not exist, the previous target text is kept.
            if (file.exists()) {
                targetField.setText(toOpcPath(file.getAbsolutePath()));
            }

            writeOptionsPanel.setBlockSizeOption(PointCloudUtils.getMetricCellSize(file.getAbsolutePath()));

            // Precondition is that source file exists.

            boolean resetProgress = true, updateCrs = true;
            Properties properties = null;

            updateEnabled(resetProgress, updateCrs, properties);

            return true;
        }

        return false;
    }

    /**
     * Sets content of an existing and relevant file (extension) which has been dropped
     * into a text-field (possibly with a drop placeholder). The input/output/target
     * text-field is updated, just as if the text is set by browsing for and choosing files.
     *
     * @param target The text field that is dropped into.
     *
     * @return whether tab accepted the dropped input, e.g. in order to remove the
     * placeholder.
     */

    public boolean dropText(JTextField target) {
        if (processing) { // Cannot set content during processing..
            return false; // Do not process content now.
        }

        if (sourceFileField == target) {
            String filename = target.getText();
            boolean removePlaceholder = false;

            if (GLUtils.endsWithPlaceholder(filename)) {
                removePlaceholder = true;

                // Remove the substitution placeholder.

                filename = GLUtils.replacePlaceHolder(filename);
            }
            // Check if the filename can be imported by the client.

            if (!DataLicenseTypeRestrictions.checkFileName(filename)) {
                return false;
            }

            File file = new File(filename);

            if (file.isFile()) { // Only files can be imported and then added to this tab.
                if (!ManageProjectUtils.correctContentType(filename, "PointCloud")) {
                    // A file of another content type is offered to another tab of the Browse
                    // panel; this tab declines it either way.
                    browsePanel.tryToSetOtherTab(getPanel(), file);

                    return false; // Not accepting file.
                } else {   // File with correct content-type.
                    if (ManageProjectUtils.isFileWithExtension(supportedExtensions, file)) {
                        if (removePlaceholder) { // Remove subst. placeholder.
                            target.setText(filename);
                        }

                        // The old target is cleared and the panel refreshed before the file is
                        // applied, so no stale output remains if no new target is set below.
                        targetField.setText("");    // Remove the previous output.

                        updateEnabled(true, true, null);

                        if(!sourceFileField.isEnabled()) { // Not done when choosing files from a directory.
                            fileRadioButton.setSelected(true);
                        }

                        if (file.exists()) {
                            targetField.setText(toOpcPath(filename));
                        }

                        writeOptionsPanel.setBlockSizeOption(PointCloudUtils.getMetricCellSize(file.getPath()));

                        // Precondition is that source file exists.

                        boolean resetProgress = true, updateCrs = true;
                        Properties properties = null;

                        updateEnabled(resetProgress, updateCrs, properties);

                        return true;
                    }


                    browsePanel.tryToSetOtherTab(getPanel(), file);

                    return false; // Not accepting file.
                }
            }
        }

        if (sourceDirectoryField == target) {
            File directory = new File(target.getText());

            if (directory.isDirectory()) { // Only folders can be imported and added to this tab.
                // Choose the `directory` option and set the directory path.

                targetField.setText(""); // Remove previous, so we detect 'modified'.
                updateEnabled(true, true, null);

                if(!sourceDirectoryField.isEnabled()) { // Not done when choosing files from a directory.
                    directoryRadioButton.setSelected(true);
                }

                if (directory.exists()) {
                    targetField.setText(directoryOutputPath(directory.getAbsolutePath()));
                } else {
                    targetField.setText(directoryOutputPath(null));
                }

                Properties properties = null;
                boolean resetProgress = true, updateCrs = true;

                // Scanning the dropped directory gives the properties whose "file_extension"
                // preselects the source format.
                properties = ManageProjectUtils.getSourceFileProperties(directoryRadioButton.isSelected()
                        , sourceDirectoryField, supportedExtensions
                        , includeSubfoldersCheckBox.isSelected());

                updateEnabled(resetProgress, updateCrs, properties);

                return true;
            }
        }

        if (targetField == target) { // Selected path (should be) already validated.
            if (!targetField.isEnabled()) {
                return false; // Cannot set content now.
            }

            String path = null;
            File file = new File(target.getText());

            if (fileRadioButton.isSelected()) {
                // In file mode only an existing file is accepted, with its extension forced to
                // opc: "D:\out\site.las" becomes "D:\out\site.opc".
                if (file.isFile()) { // Only 'file extension' supported for now (not multi-parts).
                    String targetExtension = WRITE_FORMAT_OPC;

                    if (Files.hasExtension(file.getAbsolutePath(), targetExtension)) {
                        path = file.getPath();
                    } else { // Replace any other extension with 'opc'.
                        path = Files.replaceExtension(file.getAbsolutePath(), targetExtension);
                    }
                }
            } else if (directoryRadioButton.isSelected()) {
                // In directory mode, a dropped file yields its parent folder as the target.
                if (file.isDirectory()) { // Directory.
                    path = file.getPath();
                } else {    // Possibly a filename; use its parent-directory as output folder.
                    path = file.getParent();
                }
            }

            if (path == null) { // Not a valid single file or directory.
                return false;   // Do not accept file path in text-field.
            }

            targetField.setText(path); // Accept the path as target for 'single file selection'.

            // updateCrs is false, so a new target keeps the CRS fields.
            updateEnabled(true, false, null);
            return true;
        }

        return false;
    }


    /*-- Listener methods. --*/

    /**
     * A property in an options-panel has changed. Update the enabling
     * of relevant components in this panel.
     */

    public void propertyChanged() {
        // This is called by the write options panel; it refreshes the enabling without touching
        // the CRS fields.
        updateEnabled(true, false, null);
    }

    /**
     * An items holder has changed; this happens e.g. when an 'input' item is selected/changed,
     * to suggest a name for an 'output' item.
     *
     * @param holder The new (selected) items holder.
     */

    @Override
    public void itemHolderStateChanged(ItemHolder holder) {
        String newTargetWithSelectedFilename = ManageProjectUtils
                .getNewTargetWithSelectedFilename(holder, targetField, WRITE_FORMAT_OPC);

        // Null means no new target was suggested, so the field and the panel stay unchanged.
        if (newTargetWithSelectedFilename != null) {
            targetField.setText(newTargetWithSelectedFilename);

            updateEnabled(true, true, null);
        }
    }
}
