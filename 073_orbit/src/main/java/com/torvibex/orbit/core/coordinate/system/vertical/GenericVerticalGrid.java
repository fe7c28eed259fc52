/*
 * Registers geoid grids found as ini files, one per vertical CRS code, and converts heights
 * between ellipsoid and local using the grid value at a position. createGrid reads only the
 * description; attachToCRS loads the raster and installs it, wrapped in GenericVertical, as the
 * CRS's vertical model. Positions are first transformed into gridCRS when the caller's horizontal
 * CRS differs, then mapped through worldToGrid and sampled by interpolate. readSamples is static
 * and also serves ProjectionGrid, which relies on the same row-major layout.
 */
package com.torvibex.orbit.core.coordinate.system.vertical;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.CRSFactoryManager;
import com.torvibex.orbit.core.coordinate.system.Transform;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.images.FileImageMR;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.image.sample.SampleValue;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Geoid grid of a vertical CRS, described by a "vertical_&lt;code&gt;.ini" file in a CRS folder:
 * <pre>
 * verticalCRS=5709              (vertical CRS code, default the code in the file name)
 * gridFile=vertical_5709.omi    (georeferenced single-band raster, next to the ini file)
 * gridCRS=4326                  (CRS of the raster positions, default 4326)
 * verticalDatum=5109            (vertical datum codes, comma separated; default the CRS datum)
 * horizontalCRS=28992,4258      (horizontal CRS codes reported to callers; default gridCRS)
 * </pre>
 * A raster value is the geoid height: ellipsoid height = local height + value. The raster is read
 * whole by load() and sampled bilinearly between pixel centers.
 */
public final class GenericVerticalGrid {

    /**
     * Shared registry of the grids read by createGrid, holding at most one per vertical CRS code;
     * createGrid and findGrid lock on it.
     */
    private static final ArrayList<GenericVerticalGrid> availableGrids = new ArrayList<GenericVerticalGrid>();

    private final String fileName;
    private final String verticalCRS;
    private final String gridFile;
    private final String gridCRS;
    /**
     * Codes parsed from the ini file; they never hold 0 and may be empty.
     */
    private final int[] verticalDatumCodes;
    private final int[] horizontalCRSCodes;
    /**
     * Set only after a successful load; width, height, values and worldToGrid are unset before
     * then.
     */
    private boolean loaded = false;
    /**
     * Maps world positions of gridCRS to pixel coordinates, in which pixel (i, j) spans i to i + 1
     * and j to j + 1.
     */
    private AffineTransform worldToGrid;
    private int width;
    private int height;
    private double[] values;

    private GenericVerticalGrid(String fileName, Properties properties) {
        this.fileName = fileName;
        String name = FileSystem.getName(fileName, false);
        // The default code follows the prefix: the name "vertical_5709" gives "5709".
        verticalCRS = properties.getProperty("verticalCRS", Strings.substringFrom(name, "vertical_".length())).trim();
        String folder = FileSystem.getParentFile(fileName);
        String grid = properties.getProperty("gridFile", name + ".omi").trim();
        gridFile = (folder == null) ? grid : folder + "/" + grid;
        // The default raster CRS is the 2D WGS 84 code as text; getGeoidHeight compares it as text
        // with the caller's CRS code.
        gridCRS = properties.getProperty("gridCRS", "" + CRS.WGS84_2D_CRS_CODE).trim();
        verticalDatumCodes = parseCodes(properties.getProperty("verticalDatum", ""));
        // Without horizontalCRS, the only reported code is the raster CRS.
        horizontalCRSCodes = parseCodes(properties.getProperty("horizontalCRS", gridCRS));
    }

    private static int[] parseCodes(String text) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (String part : Strings.split(text, ",")) {
            // Any part read as 0 is dropped, so the array never holds 0; "28992, 4258" gives
            // {28992, 4258}.
            int code = Numbers.getInteger(Strings.trim(part), 0);
            if (code != 0) list.add(code);
        }
        int[] codes = new int[list.size()];
        for (int i = 0; i < codes.length; i++) codes[i] = list.get(i);
        return codes;
    }

    /**
     * True for a "vertical_*.ini" file name, with or without folder.
     */
    public static boolean isGridFile(String fileName) {
        return CRSFactoryManager.isVerticalGrid(FileSystem.getName(fileName, true));
    }

    /**
     * Reads the grid description and lists the grid as available (replacing a grid of the same
     * vertical CRS); the raster is read by load().
     */
    public static GenericVerticalGrid createGrid(String fileName) throws Exception {
        Properties properties = Resources.readProperties(FileSystem.openInputStream(fileName), true);
        GenericVerticalGrid grid = new GenericVerticalGrid(fileName, properties);
        synchronized (availableGrids) {
            // Walks backward so that removals do not skip entries; the newest grid of a code
            // replaces any earlier one.
            for (int i = availableGrids.size() - 1; i >= 0; i--) {
                if (Strings.equals(availableGrids.get(i).verticalCRS, grid.verticalCRS)) availableGrids.remove(i);
            }
            availableGrids.add(grid);
        }
        Message.print("GenericVerticalGrid", "Found vertical grid '" + fileName + "' for CRS " + grid.verticalCRS);
        return grid;
    }

    public static ArrayList<GenericVerticalGrid> listAvailableGrids() {
        return availableGrids;
    }

    private static GenericVerticalGrid findGrid(String crsCode) {
        synchronized (availableGrids) {
            for (GenericVerticalGrid grid : availableGrids) {
                if (Strings.equals(grid.verticalCRS, crsCode)) return grid;
            }
        }
        return null;
    }

    public static boolean hasGrid(String crsCode) {
        return findGrid(crsCode) != null;
    }

    /**
     * Loads the grid of the CRS and makes it the CRS's vertical model; no action without a grid.
     */
    public static void attachToCRS(CRS crs) throws Exception {
        GenericVerticalGrid grid = findGrid(crs.getStringCode());
        if (grid == null) return;
        // load runs before setVerticalModel, so a raster that fails to load leaves the CRS's model
        // unchanged; each call installs a new GenericVertical.
        crs.setVerticalModel(new GenericVertical(grid.load()));
        Message.print("GenericVerticalGrid", "Attached vertical grid '" + grid.fileName + "' to CRS " + crs.getCode());
    }

    /**
     * Reads the raster once; returns this grid.
     */
    public final synchronized GenericVerticalGrid load() throws Exception {
        if (loaded) return this;
        StandardImage image = new FileImageMR(gridFile);
        AffineTransform gridToWorld = image.getGeoTransform();
        // Falls back to a world file beside the raster when the image carries no georeference.
        if (gridToWorld == null) gridToWorld = GeoreferenceFile.read(gridFile);
        width = image.getWidth();
        height = image.getHeight();
        values = readSamples(image, width, height);
        // createInverse throws for a singular georeference, before loaded is set, so the next call
        // retries.
        worldToGrid = gridToWorld.createInverse();
        loaded = true;
        Message.print("GenericVerticalGrid", "Loaded vertical grid '" + gridFile + "' (" + width + "x" + height + ")");
        return this;
    }

    /**
     * Reads the first band of a raster whole (NaN for special samples) and closes the raster.
     */
    public static double[] readSamples(StandardImage image, int width, int height) throws Exception {
        // The layout is row-major: sample (x, y) lands at y * width + x, with raster row 0 first.
        double[] values = new double[width * height];
        ImageSampleRaster data = image.grab(0, 0, width, height);
        RasterCursor c = data.createCursor();
        SampleValue sample = SampleValue.create(0.0);
        for (int y = 0; y < height; y++) {
            c.setPosition(0, y);
            for (int x = 0; x < width; x++) {
                data.getSample(c, 0, sample, data.getColorModel().getSpecialSamples());
                values[y * width + x] = sample.isNormal() ? sample.getValue() : Double.NaN;
                c.next();
            }
        }
        // Both the grabbed data and the image are closed here, so callers must not use the image
        // afterwards.
        data.close();
        image.close(true);
        return values;
    }

    /**
     * Bilinear value of a raster read by readSamples at a world position, between pixel centers;
     * NaN outside the raster.
     */
    public static double interpolate(double[] values, int width, int height, AffineTransform worldToGrid, double x, double y) {
        Point2D q = worldToGrid.transform(new Point2D.Double(x, y), null);
        // Subtracting half a pixel puts pixel centers on whole numbers: grid x 2.0 gives px 1.5,
        // x0 1 and fx 0.5, the mean of pixels 1 and 2.
        double px = q.getX() - 0.5;
        double py = q.getY() - 0.5;
        int x0 = (int) Math.floor(px);
        int y0 = (int) Math.floor(py);
        // Both neighbours must exist, so positions beyond the outer pixel centers give NaN; a NaN
        // sample among the four also makes the result NaN.
        if (x0 < 0 || y0 < 0 || x0 + 1 >= width || y0 + 1 >= height) return Double.NaN;
        double fx = px - x0;
        double fy = py - y0;
        return (values[y0 * width + x0] * (1.0 - fx) + values[y0 * width + x0 + 1] * fx) * (1.0 - fy)
            + (values[(y0 + 1) * width + x0] * (1.0 - fx) + values[(y0 + 1) * width + x0 + 1] * fx) * fy;
    }

    public final String getVerticalCRS() {
        return verticalCRS;
    }

    public final int[] getVerticalCRSCodes() {
        return new int[] { Numbers.getInteger(verticalCRS, 0) };
    }

    public final int[] getHorizontalCRSCodes() {
        return horizontalCRSCodes;
    }

    public final int[] getVerticalDatumCodes() {
        // Without codes in the ini file, the datum of the vertical CRS is looked up; no CRS or no
        // datum gives an empty array.
        if (verticalDatumCodes.length > 0) return verticalDatumCodes;
        CRS crs = CRSFactory.findCRS(verticalCRS);
        if (crs == null || crs.getDatum() == null) return new int[0];
        return new int[] { crs.getDatum().getCode() };
    }

    /**
     * The grid is read whole, so the area is returned as it is.
     */
    public final Rectangle2D prepareForArea(String crsCode, Rectangle2D area) throws Exception {
        load();
        return area;
    }

    /**
     * Geoid height at a position of the horizontal CRS; NaN outside the grid.
     */
    private double getGeoidHeight(CRS horizontalCRS, Coordinate p) throws Exception {
        // load does nothing once the grid is loaded, so a grid used without attachToCRS is read on
        // its first call.
        load();
        Coord3dDouble g = new Coord3dDouble(p.getX(), p.getY(), p.getZ());
        // A null CRS, or one whose code text equals gridCRS, means the position is used as grid
        // coordinates without a transform.
        if (horizontalCRS != null && !Strings.equals(horizontalCRS.getStringCode(), gridCRS)) {
            // Only x and y of g are read after the transform.
            Transform.transformCRS(horizontalCRS, p, CRSFactory.getCRS(gridCRS), g);
        }
        return interpolate(values, width, height, worldToGrid, g.getX(), g.getY());
    }

    private double getCheckedGeoidHeight(CRS horizontalCRS, Coordinate p) throws Exception {
        double n = getGeoidHeight(horizontalCRS, p);
        // outside the grid the height is kept, as GridCorrection keeps positions
        if (Double.isNaN(n)) {
            Message.printWarning("GenericVerticalGrid", "Position " + p + " falls outside the vertical grid of CRS " + verticalCRS);
            return 0.0;
        }
        return n;
    }

    public final double toLocalHeight(CRS horizontalCRS, Coordinate p) throws Exception {
        // Example: ellipsoid height 50.0 at a geoid value of 43.2 gives local height 6.8, and
        // toEllipsoidHeight turns 6.8 back into 50.0.
        return p.getZ() - getCheckedGeoidHeight(horizontalCRS, p);
    }

    public final double toEllipsoidHeight(CRS horizontalCRS, Coordinate p) throws Exception {
        return p.getZ() + getCheckedGeoidHeight(horizontalCRS, p);
    }

    @Override
    public final String toString() {
        return "[GenericVerticalGrid:crs=" + verticalCRS + ",file='" + fileName + "']";
    }
}
