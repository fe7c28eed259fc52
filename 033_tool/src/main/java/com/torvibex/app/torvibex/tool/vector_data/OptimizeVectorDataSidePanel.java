/*
 * Pairs source and target CRS fields with chooser buttons and hands them to the base class through
 * build, which provides sourceField, targetField, title and getPanel and drives the overridden
 * hooks. setSource fills the source CRS and seeds a blank target CRS. process runs
 * OptimizeVectorData on the one source file, and processed then opens the written target in the
 * data set list. Source acceptance reuses ConvertVectorDataSidePanel.SOURCE_FORMATS, so editing
 * that list changes both tabs.
 */
package com.torvibex.app.torvibex.tool.vector_data;

import com.torvibex.app.torvibex.tool.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.app.torvibex.tool.util.BrowseManagePanel;
import com.torvibex.app.torvibex.tool.util.ToolSidePanel;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.Files;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.Code;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * The vector tab of the Optimize side bar: writes a vector data file as Orbit Vector Tiles (ovt),
 * transformed to the target CRS when it differs from the source CRS.
 */
public class OptimizeVectorDataSidePanel extends ToolSidePanel {

    /**
     * Supplies the desktop for CRS lookup, for choosing a CRS and for opening the result, and
     * takes rejected files.
     */
    private BrowseManagePanel browsePanel;
    private JTextField sourceCrsField;
    private JTextField targetCrsField;

    public OptimizeVectorDataSidePanel(BrowseManagePanel browsePanel) {
        super(Settings.getLanguage("torvibex_tools.optimizevectordata.title", "Optimize Vector Data"));
        this.browsePanel = browsePanel;
        sourceCrsField = OrbitLookAndFeel.getCRSSelectionTextField();
        targetCrsField = OrbitLookAndFeel.getCRSSelectionTextField();
        JButton sourceCrsButton = OrbitLookAndFeel.getCRSSelectionButton();
        sourceCrsButton.addActionListener(e -> chooseCrs(sourceCrsField));
        JButton targetCrsButton = OrbitLookAndFeel.getCRSSelectionButton();
        targetCrsButton.addActionListener(e -> chooseCrs(targetCrsField));
        build(OrbitLookAndFeel.getCRSSelectionPanel(sourceCrsField, sourceCrsButton),
                OrbitLookAndFeel.getCRSSelectionPanel(targetCrsField, targetCrsButton));
    }

    private void chooseCrs(JTextField field) {
        String crs = BrowseManagePanel.chooseCRS(browsePanel.getDesktop(), field.getText());
        if (crs != null) {
            field.setText(crs);
        }
    }

    /**
     * Sets the source file and shows this tab.
     */
    public void setSourceFile(String sourceFile) {
        // Delegates to setSource, so the CRS fields are filled the same way as for any other
        // source.
        setSource(sourceFile);
    }

    @Override
    public void setSource(String source) {
        super.setSource(source);
        String crs = BrowseManagePanel.getSourceCRS(source, browsePanel.getDesktop().getViewport());
        sourceCrsField.setText(crs);
        // Seeds only a blank target CRS, keeping one the user chose across source changes.
        if (targetCrsField.getText().trim().length() == 0) {
            targetCrsField.setText(crs);
        }
    }

    @Override
    protected String browseSource(String current) {
        return DataLicenseTypeRestrictions.selectReadVectorFile(title, getPanel(), current);
    }

    @Override
    protected String browseTarget(String current) {
        // The save dialog offers only the ovt extension.
        return FileSelection.selectWriteFile(title, getPanel(), current, new String[] { "ovt" }, "Orbit Vector Tiles");
    }

    @Override
    protected String getTargetPath(String source) {
        // The target always sits beside the source with the ovt extension, so roads.shp gives
        // roads.ovt.
        return Files.replaceExtension(source, "ovt");
    }

    @Override
    protected boolean accepts(File file) {
        // SOURCE_FORMATS lists ovt, but an ovt file still returns false here because of this extra
        // check.
        return file.isFile() && ManageProjectUtils.isFileWithExtension(ConvertVectorDataSidePanel.SOURCE_FORMATS, file)
                && !Files.hasExtension(file.getPath(), "ovt");
    }

    @Override
    protected void rejectedFile(File file) {
        browsePanel.tryToSetOtherTab(getPanel(), file);
    }

    @Override
    protected String process(ProgressMonitor monitor) throws Exception {
        // Unlike conversion, no desktop or extra flags are passed: just the single source, the
        // trimmed CRS strings, the target path and the monitor.
        Code code = new OptimizeVectorData(new String[] { sourceField.getText() }, sourceCrsField.getText().trim(),
                targetCrsField.getText().trim(), targetField.getText(), monitor).processFiles();
        return (code == null) ? null : code.getDescription();
    }

    @Override
    protected void processed() {
        // Reads targetField again rather than a value kept by process, and opens that path in the
        // desktop's data set list.
        ManageProjectUtils.openTargetResultInDataSetList(browsePanel.getDesktop(), targetField.getText(), true);
    }
}
