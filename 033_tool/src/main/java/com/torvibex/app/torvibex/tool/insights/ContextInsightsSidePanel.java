/*
 * Turns a Context Insights xml result file into a vector data set in Orbit Vector Format, with
 * reprojection to UTM optional. The shared ToolSidePanel flow supplies the source and target
 * fields, so this class only sets the xml filter, proposes an ovf target next to the source and
 * passes both paths and the checkbox state to InsightService.convert. After a successful run, the
 * written target is opened in the data set list.
 */
package com.torvibex.app.torvibex.tool.insights;

import com.torvibex.app.torvibex.tool.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.app.torvibex.tool.util.ToolSidePanel;
import com.torvibex.detection.insight.service.InsightService;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.Files;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.io.File;

import javax.swing.JCheckBox;

/**
 * The Context Scene 3D Objects tool of the Tools side bar: the 3D object boxes of a Context
 * Insights result file (xml) become a vector data set, in UTM when asked.
 */
public class ContextInsightsSidePanel extends ToolSidePanel {

    private UIFDesktop desktop;
    private JCheckBox utmCheckBox;

    public ContextInsightsSidePanel(UIFDesktop desktop) {
        super(Settings.getLanguage("torvibex_tools.context_insights.title", "Context Scene 3D Objects"));
        this.desktop = desktop;
        // Reprojection is on by default, and process reads the box only when the run starts.
        utmCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("torvibex_tools.context_insights.utm", "Reproject to UTM"), true);
        build(null, utmCheckBox);
    }

    @Override
    protected String browseSource(String current) {
        return DataLicenseTypeRestrictions.selectReadFile(title, getPanel(), current, new String[] { "xml" },
                new String[] { "Context Insights" });
    }

    @Override
    protected String browseTarget(String current) {
        return FileSelection.selectWriteFile(title, getPanel(), current, new String[] { "ovf" }, "Orbit Vector Format");
    }

    @Override
    protected String getTargetPath(String source) {
        // The proposed target keeps the source path and only changes its extension to ovf.
        return Files.replaceExtension(source, "ovf");
    }

    @Override
    protected boolean accepts(File file) {
        // Only existing files ending in xml are taken, so a dropped directory is refused and
        // passed to rejectedFile, which does nothing here.
        return file.isFile() && Files.hasExtension(file.getPath(), "xml");
    }

    @Override
    protected String process(ProgressMonitor monitor) throws Exception {
        // Always returns null, so any failure has to come as an exception, whose message
        // ToolSidePanel then shows as the reason.
        InsightService.convert(sourceField.getText(), targetField.getText(), utmCheckBox.isSelected(), monitor);
        return null;
    }

    @Override
    protected void processed() {
        ManageProjectUtils.openTargetResultInDataSetList(desktop, targetField.getText(), true);
    }
}
