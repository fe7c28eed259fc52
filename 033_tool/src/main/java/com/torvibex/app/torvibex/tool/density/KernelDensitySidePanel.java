/*
 * Computes the density of the points of a vector file and writes it as a georeferenced raster with
 * five density colors. The ToolSidePanel base supplies the source and target fields and the browse
 * hooks, and this class fixes which files are accepted and the default target name. process reads
 * the two numeric options and opens the source. It takes its first point model, feeds it to
 * KernelDensity and writes a raster that covers the data set bounds widened by the search radius.
 * It returns null on success or a message text on failure, and processed then opens the written
 * file in the desktop's data set list.
 */
package com.torvibex.app.torvibex.tool.density;

import com.torvibex.app.torvibex.tool.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.app.torvibex.tool.util.ToolSidePanel;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.tool.kerneldensity.KernelDensity;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.geom.AffineTransform;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The Kernel Density tool of the Tools side bar: the density of the points of a vector file as a
 * georeferenced raster image with a legend, over the extent of the points widened by the search
 * radius.
 */
public class KernelDensitySidePanel extends ToolSidePanel {

    /** The colors of the density classes, from low to high. */
    private static final Color[] COLORS = { new Color(0, 0, 255, 96), new Color(0, 255, 255, 128), new Color(0, 255, 0, 160),
            new Color(255, 255, 0, 192), new Color(255, 0, 0, 224) };

    /**
     * Kept only so processed can open the result in this desktop's data set list.
     */
    private UIFDesktop desktop;
    private JTextField radiusField;
    private JTextField cellSizeField;

    public KernelDensitySidePanel(UIFDesktop desktop) {
        super(Settings.getLanguage("torvibex_tools.kernel_density.title", "Kernel Density"));
        this.desktop = desktop;
        // Both defaults are in the units of the source coordinates, because process uses them
        // directly as map distances in the raster transform.
        radiusField = OrbitComponents.createTextField("100");
        cellSizeField = OrbitComponents.createTextField("10");
        JPanel options = OrbitComponents.createPanel(new GridLayout(0, 2, 5, 3));
        options.add(OrbitComponents.createLabel(Settings.getLanguage("torvibex_tools.kernel_density.radius", "Search radius")));
        options.add(radiusField);
        options.add(OrbitComponents.createLabel(Settings.getLanguage("torvibex_tools.kernel_density.cellsize", "Cell size")));
        options.add(cellSizeField);
        build(options, null);
    }

    @Override
    protected String browseSource(String current) {
        return DataLicenseTypeRestrictions.selectReadVectorFile(title, getPanel(), current);
    }

    @Override
    protected String browseTarget(String current) {
        return FileSelection.selectWriteRaster(title, getPanel(), current, false, true, null, null);
    }

    @Override
    protected String getTargetPath(String source) {
        return Files.trimExtension(source) + "_density.tif";
    }

    @Override
    protected boolean accepts(File file) {
        // Only these four extensions are accepted, and directories are rejected even when their
        // name matches.
        return file.isFile() && ManageProjectUtils.isFileWithExtension(new String[] { "ovf", "shp", "oxf", "csv" }, file);
    }

    @Override
    protected String process(ProgressMonitor monitor) throws Exception {
        double radius = Numbers.getDouble(radiusField.getText().trim(), 0);
        double cellSize = Numbers.getDouble(cellSizeField.getText().trim(), 0);
        // Both values must be above zero: a zero cell size would divide by zero in the raster size
        // below, and a negative radius would shrink the extent.
        if (radius <= 0 || cellSize <= 0) {
            return Settings.getLanguage("torvibex_tools.kernel_density.invalid", "The search radius and the cell size must be positive.");
        }
        // A new client is opened for each run and closed in the finally block, also when the
        // source has no points.
        I_OrbitClient client = OrbitClientFactory.create();
        client.open();
        try {
            I_DataSet dataSet = client.openDataSet(sourceField.getText());
            ModelDefinition points = null;
            for (ModelDefinition definition : dataSet.getModelDefinitions()) {
                // The null check keeps the first model whose geometry is 0 (points); later point
                // models are ignored.
                if (points == null && definition.getSpatialGeometry() == 0) {
                    points = definition;
                }
            }
            if (points == null) {
                return Settings.getLanguage("torvibex_tools.kernel_density.no_points", "The source has no points.");
            }
            KernelDensity kernelDensity = new KernelDensity();
            // Points must all be added and finishedAddingPoints called before createRasterFile can
            // evaluate the density.
            kernelDensity.addPoints(dataSet, points.getId());
            kernelDensity.finishedAddingPoints(radius, 1.0);
            SpatialBounds bounds = dataSet.getBounds();
            // The bounds of the whole data set are widened by the radius on every side, so that
            // kernels of points on the edge are not cut off.
            double minX = bounds.getMinX() - radius, maxY = bounds.getMaxY() + radius;
            // Rounding up makes the grid cover the whole extent; with x from 0 to 1000, radius 100
            // and cell size 10, minX is -100 and the width is ceil(1200 / 10) = 120 columns.
            int width = (int) Math.ceil((bounds.getMaxX() + radius - minX) / cellSize);
            int height = (int) Math.ceil((maxY - (bounds.getMinY() - radius)) / cellSize);
            // The transform maps pixel (col, row) to x = minX + col * cellSize and y = maxY - row
            // * cellSize; the negative scale makes rows run down from the top edge.
            kernelDensity.createRasterFile(targetField.getText(), width, height, new AffineTransform(cellSize, 0, 0, -cellSize, minX, maxY),
                    KernelDensity.BREAK_EQUAL_INTERVAL, COLORS, false, monitor);
        } finally {
            client.close();
        }
        return null;
    }

    @Override
    protected void processed() {
        // Opens the file at the target path, which process has just written.
        ManageProjectUtils.openTargetResultInDataSetList(desktop, targetField.getText(), true);
    }
}
