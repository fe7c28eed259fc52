/*
 * Makes a web-ready w3sm mesh from an OBJ, 3MX or 3SM mesh with CCGenerateLOD. The toolAvailable
 * flag fixes the behaviour for the panel's lifetime: without the tool, a notice sits under the
 * source, the target field stays disabled and a started run only returns that notice. With the
 * tool, the target is proposed by CCGenerateLOD, and after the run it is replaced by the path the
 * tool actually returned. Files this tab refuses go to the other tabs through the shared
 * BrowseManagePanel.
 */
package com.torvibex.app.torvibex.tool.mesh;

import com.torvibex.app.torvibex.tool.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.app.torvibex.tool.util.BrowseManagePanel;
import com.torvibex.app.torvibex.tool.util.ToolSidePanel;
import com.torvibex.orbitx.c3dtiles.tools.CCGenerateLOD;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.Files;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.io.File;

/**
 * The mesh tab of the Optimize side bar: makes a web-ready mesh (w3sm) of an OBJ, 3MX or 3SM mesh
 * with the CCGenerateLOD tool. Without that tool installed the tab only says so.
 */
public class OptimizeMeshSidePanel extends ToolSidePanel {

    /**
     * The same array serves as the extensions and as the descriptions of the file filter, and it
     * also decides which dropped files are accepted.
     */
    private static final String[] SOURCE_FORMATS = { "obj", "3mx", "3sm" };

    private BrowseManagePanel browsePanel;
    private boolean toolAvailable;

    public OptimizeMeshSidePanel(BrowseManagePanel browsePanel, boolean toolAvailable) {
        super(Settings.getLanguage("torvibex_tools.optimizemesh.title", "Optimize Mesh"));
        this.browsePanel = browsePanel;
        // Set before build because build calls updateEnabled, which this class overrides and which
        // reads this flag.
        this.toolAvailable = toolAvailable;
        // The notice label is passed as the source options and appears only when the tool is
        // missing.
        build(toolAvailable ? null : OrbitComponents.createLabel(Settings.getLanguage(
                "torvibex_tools.optimizemesh.not_available", "The mesh tool (CCGenerateLOD) is not installed.")), null);
    }

    /**
     * Sets the source mesh and shows this tab.
     */
    public void setSourceFile(String sourceFile) {
        setSource(sourceFile);
    }

    @Override
    protected void updateEnabled() {
        // super.updateEnabled runs first and never touches the text fields, so this disabling is
        // not undone on each key stroke.
        super.updateEnabled();
        if (!toolAvailable) {
            targetField.setEnabled(false);
        }
    }

    @Override
    protected String browseSource(String current) {
        return DataLicenseTypeRestrictions.selectReadFile(title, getPanel(), current, SOURCE_FORMATS, SOURCE_FORMATS);
    }

    /** The tool decides where the web-ready mesh goes. */
    @Override
    protected String browseTarget(String current) {
        // Returning null makes actionPerformed leave the target unchanged, so the browse button
        // has no effect here.
        return null;
    }

    @Override
    protected String getTargetPath(String source) {
        return CCGenerateLOD.returnW3SMFileName(source);
    }

    @Override
    protected boolean accepts(File file) {
        return file.isFile() && ManageProjectUtils.isFileWithExtension(SOURCE_FORMATS, file);
    }

    @Override
    protected void rejectedFile(File file) {
        // Hands a refused dropped file to whichever other tab of the browse panel may take it.
        browsePanel.tryToSetOtherTab(getPanel(), file);
    }

    @Override
    protected String process(ProgressMonitor monitor) throws Exception {
        // Start can still be enabled with a typed source and target, so this check keeps the run
        // from calling the missing tool.
        if (!toolAvailable) {
            return Settings.getLanguage("torvibex_tools.optimizemesh.not_available", "The mesh tool (CCGenerateLOD) is not installed.");
        }
        String source = sourceField.getText();
        String crs = BrowseManagePanel.getSourceCRS(source, browsePanel.getDesktop().getViewport());
        monitor.newIndeterminateTask(title);
        // Only obj sources go through generateLOD with 0 as its third argument; 3mx and 3sm go
        // through convert, both with the CRS found for the source.
        String result = Files.hasExtension(source, "obj") ? CCGenerateLOD.generateLOD(source, crs, 0) : CCGenerateLOD.convert(source, crs);
        // A null result is the only failure signal checked here, and it becomes the error shown by
        // ToolSidePanel.
        if (result == null) {
            return Settings.getLanguage("torvibex_tools.optimizemesh.failed", "The mesh tool made no web-ready mesh.");
        }
        // Replaces the proposed path so that processed opens the file the tool wrote.
        targetField.setText(result);
        return null;
    }

    @Override
    protected void processed() {
        ManageProjectUtils.openTargetResultInDataSetList(browsePanel.getDesktop(), targetField.getText(), true);
    }
}
