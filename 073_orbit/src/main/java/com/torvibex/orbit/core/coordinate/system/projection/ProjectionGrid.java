/*
 * Registers projection correction grids found as ini files, one per projected CRS code, and, once
 * one is attached to a CRS, puts the grid in place of the method of the CRS's projection while
 * keeping that method as baseMethod. createGrid only reads the description. load reads both shift
 * rasters into row-major arrays through GenericVerticalGrid.readSamples and builds the
 * GridDefinition and the GridCorrection that forward and reverse use. getShift and
 * getGridDefinition are the GridShiftTable side handed to that GridCorrection. Calls must run as
 * createGrid, then attachToCRS, before any forward or reverse, since baseMethod and correction
 * stay null until then.
 */
package com.torvibex.orbit.core.coordinate.system.projection;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactoryManager;
import com.torvibex.orbit.core.coordinate.system.Operation;
import com.torvibex.orbit.core.coordinate.system.OperationMethod;
import com.torvibex.orbit.core.coordinate.system.grid.GridCorrection;
import com.torvibex.orbit.core.coordinate.system.grid.GridDefinition;
import com.torvibex.orbit.core.coordinate.system.grid.GridShiftTable;
import com.torvibex.orbit.core.coordinate.system.vertical.GenericVerticalGrid;
import com.torvibex.tool.Strings;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.images.FileImageMR;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Correction grid of a projected CRS, described by a "projection_grid_&lt;code&gt;.ini" file in a
 * CRS folder:
 * <pre>
 * crs=28992                              (projected CRS code, default the code in the file name)
 * gridX=projection_grid_28992_x.omi      (shift in x, georeferenced single-band raster)
 * gridY=projection_grid_28992_y.omi      (shift in y, same raster layout)
 * </pre>
 * The rasters hold, at projected positions, the shift to add to the projected coordinates of the
 * CRS's own projection. Attached to a CRS, the grid wraps the projection method: forward projects
 * then shifts, reverse removes the shift (iteratively) then projects back.
 */
public final class ProjectionGrid extends OperationMethod implements GridShiftTable {

    /**
     * Prints every shift applied.
     */
    public static boolean DEBUG = false;

    /**
     * Shared registry of every grid read by createGrid, holding at most one grid per CRS code;
     * createGrid and findGrid lock on it.
     */
    private static final ArrayList<ProjectionGrid> availableGrids = new ArrayList<ProjectionGrid>();

    private final String fileName;
    private final String crs;
    private final String gridFileX;
    private final String gridFileY;
    /**
     * Set only at the end of a successful load, so a load that throws is tried again on the next
     * call.
     */
    private boolean loaded = false;
    /**
     * definition, shiftX, shiftY and correction stay null until load; shiftX and shiftY hold
     * raster row 0 first, with width values per row.
     */
    private GridDefinition definition;
    private double[] shiftX;
    private double[] shiftY;
    private GridCorrection correction;
    /**
     * The projection's own method, set by attachToCRS; forward and reverse delegate to it around
     * the shift.
     */
    private OperationMethod baseMethod;
    /**
     * True when the raster rows run upward (positive y scale), as the grid y does.
     */
    private boolean rasterUpward = false;

    private ProjectionGrid(String fileName, Properties properties) {
        super(0, "ProjectionGrid", null);
        this.fileName = fileName;
        String name = FileSystem.getName(fileName, false);
        String folder = FileSystem.getParentFile(fileName);
        // The default code is the file name after the prefix: the name "projection_grid_28992"
        // gives the code "28992".
        crs = properties.getProperty("crs", Strings.substringFrom(name, "projection_grid_".length())).trim();
        String x = properties.getProperty("gridX", name + "_x.omi").trim();
        String y = properties.getProperty("gridY", name + "_y.omi").trim();
        // Raster names are taken relative to the ini file's folder; a file name without a folder
        // keeps them as given.
        gridFileX = (folder == null) ? x : folder + "/" + x;
        gridFileY = (folder == null) ? y : folder + "/" + y;
    }

    /**
     * True for a "projection_grid_*.ini" file name, with or without folder.
     */
    public static boolean isGridFile(String fileName) {
        return CRSFactoryManager.isProjectionGrid(FileSystem.getName(fileName, true));
    }

    /**
     * Reads the grid description and lists the grid as available (replacing a grid of the same
     * CRS); the rasters are read by load().
     */
    public static ProjectionGrid createGrid(String fileName) throws Exception {
        Properties properties = Resources.readProperties(FileSystem.openInputStream(fileName), true);
        ProjectionGrid grid = new ProjectionGrid(fileName, properties);
        synchronized (availableGrids) {
            // Walks backward so that removing an entry does not skip the next one; the newest grid
            // of a code replaces any earlier one.
            for (int i = availableGrids.size() - 1; i >= 0; i--) {
                if (Strings.equals(availableGrids.get(i).crs, grid.crs)) availableGrids.remove(i);
            }
            availableGrids.add(grid);
        }
        Message.print("ProjectionGrid", "Found projection grid '" + fileName + "' for CRS " + grid.crs);
        return grid;
    }

    public static ArrayList<ProjectionGrid> listAvailableGrids() {
        return availableGrids;
    }

    private static ProjectionGrid findGrid(String crsCode) {
        synchronized (availableGrids) {
            for (ProjectionGrid grid : availableGrids) {
                if (Strings.equals(grid.crs, crsCode)) return grid;
            }
        }
        return null;
    }

    public static boolean hasGrid(String crsCode) {
        return findGrid(crsCode) != null;
    }

    /**
     * Loads the grid of the projected CRS and puts it in front of the CRS's projection method; no
     * action without a grid or when it is attached already.
     */
    public static void attachToCRS(CRS crs) throws Exception {
        ProjectionGrid grid = findGrid(crs.getStringCode());
        Operation projection = crs.getProjection();
        // The instanceof test keeps a second attach from wrapping the grid around itself, which
        // would make baseMethod the grid and recurse forever.
        if (grid == null || projection == null || projection.getMethod() instanceof ProjectionGrid) return;
        // Loading before the method swap leaves the CRS untouched when a raster cannot be read.
        grid.load();
        grid.baseMethod = projection.getMethod();
        projection.setMethod(grid);
        Message.print("ProjectionGrid", "Attached projection grid '" + grid.fileName + "' to CRS " + crs.getCode());
    }

    /**
     * Reads both rasters once; returns this grid.
     */
    public final synchronized ProjectionGrid load() throws Exception {
        if (loaded) return this;
        StandardImage imageX = new FileImageMR(gridFileX);
        AffineTransform gridToWorld = imageX.getGeoTransform();
        // Reads the georeference from a world file beside the raster when the image carries none.
        if (gridToWorld == null) gridToWorld = GeoreferenceFile.read(gridFileX);
        int width = imageX.getWidth();
        int height = imageX.getHeight();
        // readSamples closes imageX, so only imageY needs closing on the size mismatch below.
        shiftX = GenericVerticalGrid.readSamples(imageX, width, height);
        StandardImage imageY = new FileImageMR(gridFileY);
        if (imageY.getWidth() != width || imageY.getHeight() != height) {
            imageY.close(true);
            throw new RuntimeException("ProjectionGrid : Grids '" + gridFileX + "' and '" + gridFileY + "' differ in size");
        }
        shiftY = GenericVerticalGrid.readSamples(imageY, width, height);
        // grid index y runs upward from the lowest pixel row; positions are the pixel centers
        double cellX = gridToWorld.getScaleX();
        double cellY = Math.abs(gridToWorld.getScaleY());
        double originX = gridToWorld.getTranslateX() + 0.5 * cellX;
        // Example for a downward raster: with translateY 1000, scaleY -10 and height 5, the pixel
        // centers lie at 995 down to 955, so originY is 1000 - 10 * 4.5 = 955, the lowest center.
        double originY = gridToWorld.getTranslateY() + gridToWorld.getScaleY() * (height - 0.5);
        rasterUpward = gridToWorld.getScaleY() > 0.0;
        // For an upward raster the first row is already the lowest, so its center lies half a cell
        // above the translation.
        if (rasterUpward) originY = gridToWorld.getTranslateY() + 0.5 * cellY;
        definition = new GridDefinition(originX, originY, cellX, cellY, width, height);
        correction = new GridCorrection(this);
        loaded = true;
        Message.print("ProjectionGrid", "Loaded projection grid of CRS " + crs + " (" + width + "x" + height + ")");
        return this;
    }

    public final String getCRS() {
        return crs;
    }

    /**
     * The grid is read whole, so the area is returned as it is.
     */
    public final Rectangle2D prepareForArea(String crsCode, Rectangle2D area) throws Exception {
        load();
        return area;
    }

    @Override
    public final GridDefinition getGridDefinition() {
        return definition;
    }

    @Override
    public final Coord3dDouble getShift(int cellIndexX, int cellIndexY) {
        // A negative index means the cell lies outside the grid, and the caller gets null.
        int index = definition.getValidIndex(cellIndexX, cellIndexY);
        if (index < 0) return null;
        // raster rows run downward when the grid y runs upward
        if (!rasterUpward) index = (definition.getCellCountY() - 1 - cellIndexY) * definition.getCellCountX() + cellIndexX;
        // Example for the downward case: with 3 by 4 cells, cell (1, 0) in the lowest row maps to
        // raster row 3 and index 3 * 3 + 1 = 10.
        double dx = shiftX[index];
        double dy = shiftY[index];
        // A no-data sample in either raster makes the whole cell unusable, rather than shifting
        // one axis only.
        if (Double.isNaN(dx) || Double.isNaN(dy)) return null;
        return new Coord3dDouble(dx, dy, 0.0);
    }

    @Override
    public final void initialize(Operation op) throws Exception {
        // Before attachToCRS there is no base method and nothing to initialize.
        if (baseMethod != null) baseMethod.initialize(op);
    }

    @Override
    public final void forward(CRS sourceCRS, Coordinate source, CRS targetCRS, Coordinate target) throws Exception {
        baseMethod.forward(sourceCRS, source, targetCRS, target);
        if (DEBUG) Message.print("ProjectionGrid", "Projected " + target + " before the grid shift of CRS " + crs);
        // The shift is applied in place to the projected coordinate the base method wrote.
        correction.forward(target, target);
    }

    @Override
    public final void reverse(CRS sourceCRS, Coordinate source, CRS targetCRS, Coordinate target) throws Exception {
        // reverse reads the projected position from target; the shift is removed into this copy,
        // which the base method then takes in place of target.
        Coord3dDouble unshifted = new Coord3dDouble(target.getX(), target.getY(), target.getZ());
        correction.reverse(target, unshifted);
        if (DEBUG) Message.print("ProjectionGrid", "Removed the grid shift of CRS " + crs + ": " + target + " to " + unshifted);
        baseMethod.reverse(sourceCRS, source, targetCRS, unshifted);
    }
}
