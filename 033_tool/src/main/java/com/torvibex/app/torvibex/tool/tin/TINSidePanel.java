/*
 * Builds a triangulated surface in Orbit Vector Format from a point cloud, taking the top or the
 * lowest heights of square cells. process parses the cell size and refuses any value that is not
 * positive. It then reads the source CRS, opens a reader for the source and calls
 * CreateTIN.createRaster with the same CRS for input and output, so nothing is reprojected. The
 * reader is always closed, and a successful result is opened in the data set list.
 */
package com.torvibex.app.torvibex.tool.tin;

import com.torvibex.app.framework.Application;
import com.torvibex.app.torvibex.tool.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.app.torvibex.tool.util.ToolSidePanel;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.tool.tin.CreateTIN;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.GridLayout;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The Create TIN tool of the Tools side bar: a triangulated surface of a point cloud, from the top
 * (surface model) or the lowest (terrain model) heights of cells of the chosen size.
 */
public class TINSidePanel extends ToolSidePanel {

    /**
     * Used both for the browse filter and for accepting dropped files.
     */
    private static final String[] SOURCE_FORMATS = { "opc", "las", "laz", "e57", "xyz", "pts", "txt", "ply" };

    private Application application;
    private JTextField cellSizeField;
    private JRadioButton topRadio;

    public TINSidePanel(Application application) {
        super(Settings.getLanguage("torvibex_tools.create_tin.title", "Create TIN"));
        this.application = application;
        // The cell size stays text until a run starts, and 1.0 is the proposed value.
        cellSizeField = OrbitComponents.createTextField("1.0");
        topRadio = OrbitComponents.createRadioButton(Settings.getLanguage("torvibex_tools.create_tin.top", "Surface (top heights)"));
        JRadioButton lowRadio = OrbitComponents.createRadioButton(Settings.getLanguage("torvibex_tools.create_tin.low", "Terrain (lowest heights)"));
        ButtonGroup group = new ButtonGroup();
        group.add(topRadio);
        group.add(lowRadio);
        // Top heights, the surface model, are the default.
        topRadio.setSelected(true);
        // Two columns: the label sits beside the cell size field, and the two radios share the
        // next row.
        JPanel options = OrbitComponents.createPanel(new GridLayout(0, 2, 5, 3));
        options.add(OrbitComponents.createLabel(Settings.getLanguage("torvibex_tools.create_tin.cellsize", "Cell size")));
        options.add(cellSizeField);
        options.add(topRadio);
        options.add(lowRadio);
        build(options, null);
    }

    @Override
    protected String browseSource(String current) {
        return DataLicenseTypeRestrictions.selectReadFile(title, getPanel(), current, SOURCE_FORMATS, SOURCE_FORMATS);
    }

    @Override
    protected String browseTarget(String current) {
        return FileSelection.selectWriteFile(title, getPanel(), current, new String[] { "ovf" }, "Orbit Vector Format");
    }

    @Override
    protected String getTargetPath(String source) {
        // Always ovf whatever is chosen, for example cloud.las gives cloud_tin.ovf.
        return Files.trimExtension(source) + "_tin.ovf";
    }

    @Override
    protected boolean accepts(File file) {
        // Uses exists, so a directory whose name ends in a source extension is also accepted.
        return file.exists() && ManageProjectUtils.isFileWithExtension(SOURCE_FORMATS, file);
    }

    @Override
    protected String process(ProgressMonitor monitor) throws Exception {
        // 0 is passed as the fallback, so text that does not parse, such as abc, ends at the check
        // below just as -2 or 0 would.
        double cellSize = Numbers.getDouble(cellSizeField.getText().trim(), 0);
        if (cellSize <= 0) {
            return Settings.getLanguage("torvibex_tools.create_tin.invalid", "The cell size must be positive.");
        }
        String source = sourceField.getText();
        // This CRS is used for both input and output below.
        String crs = DataSetCRS.getResourceCRS(source);
        PointCloudReader reader = StandardReaders.getReader(source);
        try {
            // topRadio chooses between top and lowest heights; the other constant arguments are
            // fixed for every run.
            CreateTIN.createRaster(reader, crs, null, targetField.getText(), crs, cellSize, topRadio.isSelected(), -9999.0, 1.0, true, monitor);
        } finally {
            // Closed in finally so the source is released even when the TIN creation throws.
            reader.close();
        }
        return null;
    }

    @Override
    protected void processed() {
        ManageProjectUtils.openTargetResultInDataSetList(application.getDesktop(), targetField.getText(), true);
    }
}
