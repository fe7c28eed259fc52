/*
 * Builds a side panel from a target-format combo box, source and target CRS fields with chooser
 * buttons and two check boxes, and hands them to the base class through build. The base class
 * supplies sourceField, targetField, title and getPanel, and calls the overridden hooks. Setting a
 * source fills the source CRS, and fills the target CRS too while it is still blank. Changing the
 * format recomputes the target path next to the source. process passes the field values to
 * ConvertVectorData and turns its result code into a message, while getNewTargetFile also serves
 * as a static helper that keeps sub-directories below a base directory.
 */
package com.torvibex.app.torvibex.tool.vector_data;

import com.torvibex.app.torvibex.tool.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.app.torvibex.tool.util.BrowseManagePanel;
import com.torvibex.app.torvibex.tool.util.ToolSidePanel;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.Files;
import com.torvibex.tool.formats.GeoDataFormats;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.Code;
import com.torvibex.tool.ui.OrbitComponents;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The vector tab of the Convert side bar: converts a vector data file to another vector format,
 * transformed to the target CRS when it differs from the source CRS.
 */
public class ConvertVectorDataSidePanel extends ToolSidePanel {

    /** The vector formats a conversion can write. */
    private static final String[] TARGET_FORMATS = { "ovf", "shp", "oxf", "dxf", "kml", "csv" };

    /** The vector formats taken as source. */
    static final String[] SOURCE_FORMATS = { "ovf", "ovft", "ovt", "oxf", "shp", "dxf", "dgn", "dwg", "kml", "kmz", "gpx", "csv" };

    /**
     * Supplies the desktop for CRS lookup and choosing, and takes the files this tab rejects.
     */
    private BrowseManagePanel browsePanel;
    /**
     * Its choice drives only the default target path; process reads the format from the target
     * file's extension, so a hand-typed target with another extension decides the output format.
     */
    private JComboBox<String> formatComboBox;
    private JTextField sourceCrsField;
    private JTextField targetCrsField;
    private JCheckBox explodePartsCheckBox;
    private JCheckBox addResultCheckBox;

    public ConvertVectorDataSidePanel(BrowseManagePanel browsePanel) {
        super(Settings.getLanguage("torvibex_tools.convertvectordata.title", "Convert Vector Data"));
        this.browsePanel = browsePanel;
        formatComboBox = OrbitComponents.createComboBox(TARGET_FORMATS);
        // Recomputes the target whenever the format changes and a source is set, replacing any
        // target the user typed.
        formatComboBox.addActionListener(e -> {
            if (sourceField.getText().length() > 0) {
                targetField.setText(getTargetPath(sourceField.getText()));
            }
        });
        sourceCrsField = OrbitLookAndFeel.getCRSSelectionTextField();
        targetCrsField = OrbitLookAndFeel.getCRSSelectionTextField();
        JButton sourceCrsButton = OrbitLookAndFeel.getCRSSelectionButton();
        sourceCrsButton.addActionListener(e -> chooseCrs(sourceCrsField));
        JButton targetCrsButton = OrbitLookAndFeel.getCRSSelectionButton();
        targetCrsButton.addActionListener(e -> chooseCrs(targetCrsField));
        explodePartsCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage(
                "torvibex_tools.convertvectordata.explode_parts", "Explode multi-part objects"));
        addResultCheckBox = ManageProjectUtils.getCheckBoxAddResultToDataSetList(null, true);
        // One column, as many rows as are added, with a 3-pixel vertical gap between them.
        JPanel targetOptions = OrbitComponents.createPanel(new java.awt.GridLayout(0, 1, 0, 3));
        targetOptions.add(formatComboBox);
        targetOptions.add(OrbitLookAndFeel.getCRSSelectionPanel(targetCrsField, targetCrsButton));
        targetOptions.add(explodePartsCheckBox);
        targetOptions.add(addResultCheckBox);
        build(OrbitLookAndFeel.getCRSSelectionPanel(sourceCrsField, sourceCrsButton), targetOptions);
    }

    private void chooseCrs(JTextField field) {
        // The chooser starts from the field's current text; a null result leaves the field
        // unchanged.
        String crs = BrowseManagePanel.chooseCRS(browsePanel.getDesktop(), field.getText());
        if (crs != null) {
            field.setText(crs);
        }
    }

    /**
     * The target file of a source file converted into a target directory. A source below the base
     * directory keeps its sub-directory. The name is the source name, or with keepSourceName off
     * the source name followed by its extension, so "roads.shp" gives "roads.ovf" or
     * "roads_shp.ovf".
     */
    public static File getNewTargetFile(File baseDirectory, File targetDirectory, File sourceFile,
                                        String targetFormat, boolean keepSourceName) {
        // With no base directory, or a source outside it, the target lands directly in
        // targetDirectory.
        File directory = targetDirectory;
        if (baseDirectory != null) {
            String base = baseDirectory.getAbsolutePath();
            String parent = sourceFile.getAbsoluteFile().getParent();
            // The length check keeps a source lying directly in the base directory from giving an
            // empty sub-path; the +1 below skips the separator, so base /data and parent
            // /data/roads/2020 give targetDirectory/roads/2020.
            if (parent.startsWith(base) && parent.length() > base.length()) {
                directory = new File(targetDirectory, parent.substring(base.length() + 1));
            }
        }
        String name = Files.trimExtension(sourceFile.getName());
        if (!keepSourceName) {
            name += "_" + Files.getExtension(sourceFile.getName());
        }
        return new File(directory, name + "." + targetFormat);
    }

    /**
     * Sets the file of a vector data set as source, with the CRS of the data set.
     */
    public void setVectorDataDataSet(I_DataSet dataSet) {
        // The CRS is not read from the data set object here; setSource looks it up from the data
        // set name used as a path.
        setSource(dataSet.getDataSetName());
    }

    @Override
    public void setSource(String source) {
        // The base class takes the path first; the CRS is then looked up from that path and the
        // desktop viewport.
        super.setSource(source);
        String crs = BrowseManagePanel.getSourceCRS(source, browsePanel.getDesktop().getViewport());
        sourceCrsField.setText(crs);
        // Only a blank or whitespace-only target CRS is seeded, so a CRS the user chose survives a
        // change of source.
        if (targetCrsField.getText().trim().length() == 0) {
            targetCrsField.setText(crs);
        }
    }

    @Override
    protected String browseSource(String current) {
        // Source browsing goes through the license-restricted read selector rather than a plain
        // file dialog.
        return DataLicenseTypeRestrictions.selectReadVectorFile(title, getPanel(), current);
    }

    @Override
    protected String browseTarget(String current) {
        return FileSelection.selectWriteFile(title, getPanel(), current, TARGET_FORMATS);
    }

    @Override
    protected String getTargetPath(String source) {
        // Writes next to the source with no base directory. The source name is kept unless the
        // source already has the selected extension: roads.shp with ovf selected gives roads.ovf,
        // but with shp selected hasExtension is true, keepSourceName is false, and the target
        // becomes roads_shp.shp rather than the source path itself.
        return getNewTargetFile(null, new File(source).getAbsoluteFile().getParentFile(), new File(source),
                (String) formatComboBox.getSelectedItem(), !Files.hasExtension(source, (String) formatComboBox.getSelectedItem())).getPath();
    }

    @Override
    protected boolean accepts(File file) {
        // Only existing regular files with a SOURCE_FORMATS extension pass; directories and other
        // extensions return false.
        return file.isFile() && ManageProjectUtils.isFileWithExtension(SOURCE_FORMATS, file);
    }

    @Override
    protected void rejectedFile(File file) {
        // Lets the shared browse panel offer the file to another tab.
        browsePanel.tryToSetOtherTab(getPanel(), file);
    }

    @Override
    protected String process(ProgressMonitor monitor) throws Exception {
        // The target's extension, not the combo box, picks the output format passed below.
        String target = targetField.getText();
        // The single source goes in a one-element array and both CRS strings are trimmed; the
        // result is added to the data set list only when the box is checked and the target format
        // is not export-only.
        ConvertVectorData convert = new ConvertVectorData(browsePanel.getDesktop(), new String[] { sourceField.getText() },
                sourceCrsField.getText().trim(), targetCrsField.getText().trim(), Files.getExtension(target),
                target, null, true, addResultCheckBox.isSelected() && !GeoDataFormats.isExportOnly(Files.getExtension(target)),
                true, explodePartsCheckBox.isSelected(), monitor);
        Code code = convert.processFiles();
        // A null code gives a null message; otherwise its description goes back to the base class.
        return (code == null) ? null : code.getDescription();
    }
}
