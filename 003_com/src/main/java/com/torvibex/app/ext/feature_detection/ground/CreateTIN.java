/*
 * Builds height rasters and triangulated surface models from a point cloud. Each create method
 * lays a regular grid over the cloud's bounds in a target CRS and hands it to a load helper. The
 * helper reprojects every point into a grid cell and keeps the highest or lowest z there, and the
 * range variant also keeps each cell's z spread. TIN utilities then remove peaks, optionally fill
 * gaps and scale heights in place, after which the height grid is written as a raster file, a
 * triangle dataset, or both. A progress monitor is polled between stages, and a cancel makes the
 * method return null.
 */
package com.torvibex.app.ext.feature_detection.ground;

import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.contenttype.ContentType;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbit.tool.tin.TIN;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.CloudPointList;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.images.RasterImage;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseManager;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, and the private constructor prevents instances, so the class is used
 * only through its static methods.
 */
public final class CreateTIN {
    private CreateTIN() {
    }

    /**
     * Fills grid in row-major order, index y * size_x + x, with one z per cell taken from every
     * tile the reader reports. grid needs at least size_x * size_y entries, and every entry is
     * reset to invalid first, so earlier contents do not matter. Cells that receive no point stay
     * invalid.
     */
    private static void loadHeightGrid(PointCloudReader reader, String pointcloudCRS, double[] grid, int size_x, int size_y, double invalid, AffineTransform gridToModel, String gridCRS, boolean keepMax, boolean allCloudPoints, boolean useGroundDetection, Integer[] classes, Integer[] ret_modes) throws Exception {
        // Pixel corners (0,0) and (size_x,size_y) are mapped to model space to get the area
        // covered. With the createRaster transform, (0,0) maps to (minX, maxY). The area is used
        // here only for the log message.
        SpatialBounds gridBounds = new SpatialBounds();
        Point2D.Double p = new Point2D.Double();
        p.x = 0;
        p.y = 0;
        gridToModel.transform(p, p);
        gridBounds.addXY(p.x, p.y);
        p.x = size_x;
        p.y = size_y;
        gridToModel.transform(p, p);
        gridBounds.addXY(p.x, p.y);
        CRSTransform toGridTransform = null;
        // CRS names are compared ignoring case. When they match, no transform is built and point
        // coordinates are used exactly as read.
        if (!(gridCRS.equalsIgnoreCase(pointcloudCRS))) {
            toGridTransform = new CRSTransform(pointcloudCRS, gridCRS);
        }
        // createInverse throws NoninvertibleTransformException for a singular matrix, for example
        // a resolution of 0, so a bad pixel size fails here before any tile is read.
        AffineTransform model2grid = gridToModel.createInverse();
        for (int i = 0; i < grid.length; i++) {
            grid[i] = invalid;
        }
        Message.print("CreateTIN", "Reading pointcloud (crs " + pointcloudCRS + ") tiles for 2D area " + gridBounds + " (" + gridCRS + ")");
        Message.print("CreateTIN", "Top? " + keepMax);
        Message.print("CreateTIN", "All? " + allCloudPoints);
        TileIndex[] indices = reader.getAllTileIndexes(true);
        Message.print("CreateTIN", "Found " + indices.length + " tiles");
        ReadRequest request = ReadRequest.getGeometryAndAttributes();
        CloudPointList array = new CloudPointList(null);
        // c and p are reused for every point, and each iteration overwrites all the fields it
        // reads before using them.
        Coord3dDouble c = new Coord3dDouble(0, 0, 0);
        int count_points_all = 0;
        int count_points_in = 0;
        // max_z below min_z marks that no z has been seen yet. If no point lands inside the grid,
        // the log reports min 0 and max -1.
        double min_z = 0;
        double max_z = -1.0;
        for (TileIndex i : indices) {
            // The shared list is emptied before each tile read, so the inner loop sees only the
            // points this read adds.
            array.getList().clear();
            reader.readTilePoints(i, request, array);
            for (CloudPoint pt : array.getList()) {
                // The && short-circuits, so when useGroundDetection is false usePoint is never
                // called and classes and ret_modes are not read.
                if (useGroundDetection && !PointCloudUtils.usePoint(pt, classes, ret_modes)){
                    continue; // skip the point if it is not compliant with the classes or return modes if filtered values are requested
                }
                c.setX(pt.getX());
                c.setY(pt.getY());
                c.setZ(pt.getZ());
                // This count includes points that pass the filter but later fall outside the grid.
                // count_points_in counts only those that land in a cell.
                count_points_all++;

                if (toGridTransform != null) {
                    // The transform works in place on c, and the z written to the grid is read
                    // from c after this call.
                    toGridTransform.transformTo(c, c);
                }
                p.x = c.getX();
                p.y = c.getY();
                // After the inverse transform, p holds a fractional column in x and a fractional
                // row in y.
                model2grid.transform(p, p);

                // Adding 0.5 and casting rounds non-negative values to the nearest index. For
                // example, 3.4 gives 3 and 3.5 gives 4.
                int x = (int) (0.5 + p.getX());
                int y = (int) (0.5 + p.getY());
                if (x >= 0 && y >= 0 && x < size_x && y < size_y) {
                    count_points_in++;
                    // Row-major cell index. With size_x 500, column 3 and row 4 give 4 * 500 + 3 =
                    // 2003.
                    int pos = y * size_x + x;

                    double old = grid[pos];
                    double z = c.getZ();
                    // The first point in a cell always wins. After that, keepMax true keeps the
                    // highest z and false keeps the lowest. With z values 10, 12 and 11, the cell
                    // ends at 12 or 10. A real z equal to invalid is treated like an empty cell.
                    if (old == invalid || (keepMax && z > old)
                            || (!keepMax && z < old)) {
                        grid[pos] = z;
                    }
                    // The first inside point sets both extremes, which turns off the max_z < min_z
                    // sentinel for every later point.
                    if (max_z < min_z) {
                        min_z = z;
                        max_z = z;
                    }
                    if (z < min_z) {
                        min_z = z;
                    }
                    if (z > max_z) {
                        max_z = z;
                    }
                }
            }
        }
        Message.print("CreateTIN", "Read " + count_points_all + " cloud points (" + count_points_in + " inside)");
        Message.print("CreateTIN", "Min z is " + min_z);
        Message.print("CreateTIN", "Max z is " + max_z);
    }

    /**
     * Does the same cell filling as loadHeightGrid and also fills range with max z minus min z per
     * cell. range must have at least size_x * size_y entries, because cell indices into grid_min
     * and grid_max go that high. Both output arrays start as all invalid.
     */
    private static void loadHeightGridWithRange(PointCloudReader reader, String pointcloudCRS, double[] grid, double[] range, int size_x, int size_y, double invalid, AffineTransform gridToModel, String gridCRS, boolean keepMax, boolean allCloudPoints, boolean useGroundDetection, Integer[] classes, Integer[] ret_modes) throws Exception {
        SpatialBounds gridBounds = new SpatialBounds();
        Point2D.Double p = new Point2D.Double();
        p.x = 0;
        p.y = 0;
        gridToModel.transform(p, p);
        gridBounds.addXY(p.x, p.y);
        p.x = size_x;
        p.y = size_y;
        gridToModel.transform(p, p);
        gridBounds.addXY(p.x, p.y);
        CRSTransform toGridTransform = null;
        if (!(gridCRS.equalsIgnoreCase(pointcloudCRS))) {
            toGridTransform = new CRSTransform(pointcloudCRS, gridCRS);
        }
        AffineTransform model2grid = gridToModel.createInverse();
        for (int i = 0; i < grid.length; i++) {
            grid[i] = invalid;
        }
        for (int i = 0; i < range.length; i++) {
            range[i] = invalid;
        }
        // These per-cell extremes are tracked separately from grid, so range reflects the full
        // spread in a cell whatever keepMax is.
        double[] grid_min = new double[range.length];
        double[] grid_max = new double[range.length];
        for (int i = 0; i < range.length; i++) {
            grid_min[i] = invalid;
            grid_max[i] = invalid;
        }
        Message.print("CreateTIN", "Reading pointcloud (crs " + pointcloudCRS + ") tiles for 2D area " + gridBounds + " (" + gridCRS + ")");
        Message.print("CreateTIN", "Top? " + keepMax);
        Message.print("CreateTIN", "All? " + allCloudPoints);
        TileIndex[] indices = null;
        // If the tile lookup yields null, the method returns with grid and range still all
        // invalid. If it throws, the exception is passed on to the caller.
        // When allCloudPoints is true, every tile is read. Otherwise only the tiles intersecting
        // gridBounds in gridCRS are read. Points outside the grid are dropped later by the cell
        // test.
        if (allCloudPoints) {
            indices = reader.getAllTileIndexes(true);
        } else {
            indices = reader.getTileIndexesBox2D(pointcloudCRS, gridCRS, gridBounds.copy(), 0.0);
        }
        if (indices == null) {
            return;
        }
        Message.print("CreateTIN", "Found " + indices.length + " tiles");
        ReadRequest request = ReadRequest.getGeometryAndAttributes();
        CloudPointList array = new CloudPointList(null);
        Coord3dDouble c = new Coord3dDouble(0, 0, 0);
        int count_points_all = 0;
        int count_points_in = 0;
        double min_z = 0;
        double max_z = -1.0;
        List<Object> coords = new ArrayList<>();
        for (TileIndex i : indices) {
            array.getList().clear();
            reader.readTilePoints(i, request, array);
            for (CloudPoint pt : array.getList()) {
                if (useGroundDetection && !PointCloudUtils.usePoint(pt, classes, ret_modes)){
                    continue; // skip the point if it is not compliant with the classes or return modes if filtered values are requested
                }
                c.setX(pt.getX());
                c.setY(pt.getY());
                c.setZ(pt.getZ());
                count_points_all++;

                if (toGridTransform != null) {
                    toGridTransform.transformTo(c, c);
                }
                p.x = c.getX();
                p.y = c.getY();
                model2grid.transform(p, p);

                int x = (int) (0.5 + p.getX());
                int y = (int) (0.5 + p.getY());
                if (x >= 0 && y >= 0 && x < size_x && y < size_y) {
                    count_points_in++;
                    int pos = y * size_x + x;

                    coords.add(pt.getCoordinate());

                    double old = grid[pos];
                    double z = c.getZ();
                    if (old == invalid || (keepMax && z > old)
                            || (!keepMax && z < old)) {
                        grid[pos] = z;
                    }
                    if (max_z < min_z) {
                        min_z = z;
                        max_z = z;
                    }
                    if (z < min_z) {
                        min_z = z;
                    }
                    if (z > max_z) {
                        max_z = z;
                    }

                    // Each extreme is set by the first point in the cell and then only widened,
                    // whichever z the grid cell keeps.
                    double old_min = grid_min[pos];
                    double old_max = grid_max[pos];

                    if (old_min == invalid || (z<old_min)) {
                        grid_min[pos] = z;
                    }
                    if (old_max == invalid || (z>old_max)) {
                        grid_max[pos] = z;
                    }
                }
            }
        }
        // Only cells that received at least one point get a range. For example, z values 12.0,
        // 15.5 and 13.0 give 3.5, and a single point gives 0. Empty cells stay invalid.
        for (int i=0; i<range.length; i++) {
            if ((grid_max[i]!=invalid) && (grid_min[i]!=invalid)) {
                range[i] = grid_max[i] - grid_min[i];
            }
        }
        Message.print("CreateTIN", "Read " + count_points_all + " cloud points (" + count_points_in + " inside)");
        Message.print("CreateTIN", "Min z is " + min_z);
        Message.print("CreateTIN", "Max z is " + max_z);
    }

    /**
     * Produces one height raster in targetCRS from all points of the reader and optionally writes
     * it as a DEM file and as a TIN dataset. A null dem_file or tin_file skips that output. It
     * returns null at any cancel check, and outputs written before the last check stay on disk.
     */
    protected static RasterImage createRaster(PointCloudReader reader, String crs, String dem_file, String tin_file, String targetCRS, double resolution, boolean keepMax, double invalid, double zExaggeration, boolean fillGaps, boolean use_ground_detection, Integer[] classes, Integer[] ret_modes, ProgressMonitor pm) throws Exception {
        Message.print("CreateTIN", "Target DEM file is '" + dem_file + "'");
        Message.print("CreateTIN", "Target TIN file is '" + tin_file + "'");
        Message.print("CreateTIN", "Target CRS is '" + targetCRS + "'");
        Message.print("CreateTIN", "Target pixelsize is " + resolution);
        Message.print("CreateTIN", "Top? " + keepMax);
        Message.print("CreateTIN", "Exaggeration is " + zExaggeration);

        // The point bounds are reprojected so the grid is laid out in targetCRS, the same CRS that
        // points are transformed into during loading.
        SpatialBounds bounds = reader.getPointBounds();
        bounds = bounds.transformToCRS(crs, targetCRS);

        Message.print("CreateTIN", "The pointcloud CRS is " + crs);
        Message.print("CreateTIN", "The pointcloud bounds are " + bounds);
        Message.print("CreateTIN", "The pointcloud size X is " + bounds.getSizeX());
        Message.print("CreateTIN", "The pointcloud size Y is " + bounds.getSizeY());
        Message.print("CreateTIN", "The pointcloud size Z is " + bounds.getSizeZ());

        // width is the column count along X and height is the row count along Y. For example, 1000 x
        // 500 at resolution 2 gives 500 x 250. A point at maxX maps to p.x = width, rounds to index
        // width, and is dropped by the bounds test.
        int width = (int) Math.ceil(bounds.getSizeX() / resolution);
        int height = (int) Math.ceil(bounds.getSizeY() / resolution);

        // Maps pixel (column, row) to model x = minX + column * resolution and y = maxY - row *
        // resolution, so rows run downward from the top edge. With resolution 2, minX 100 and maxY
        // 500, pixel (3,4) maps to (106,492).
        AffineTransform trzr = new AffineTransform(resolution, 0, 0, -resolution,
                bounds.getMinX(), bounds.getMaxY());

        Message.print("CreateTIN", "Height raster size is (" + width + "," + height + ")");

        // width * height is an int product and must stay within int range.
        double[] dataz = new double[width * height];

        // With a null monitor, no cancel check is made and every stage runs. A cancel requested
        // during a stage is seen only at the next check.
        if (pm != null) {
            if (pm.shouldCancel()) {
                return null;
            }
        }
        // Passing true means every tile is read, and points outside the grid are dropped by the
        // cell test.
        loadHeightGrid(reader, crs, dataz, width, height, invalid, trzr, targetCRS,
                keepMax, true, use_ground_detection, classes, ret_modes);
        if (pm != null) {
            if (pm.shouldCancel()) {
                return null;
            }
        }

        // Peak removal and gap filling edit dataz in place. Peaks are removed before filling, so
        // filled values come from the grid after peaks are gone.
        TIN.removePeaks(0, dataz, width, height, invalid, trzr);
        // Gap filling runs only when fillGaps is true, while peak removal always runs.
        if (fillGaps) {
            TIN.fillGaps(2, dataz, width, height, invalid);
        }
        if (pm != null) {
            if (pm.shouldCancel()) {
                return null;
            }
        }
        // An exaggeration of 0 is treated as 1. Any value other than 1, for example 2.5, is passed
        // to doExaggeration, and 1 skips the call.
        if (zExaggeration == 0) {
            zExaggeration = 1;
        }
        if (zExaggeration != 1) {
            TIN.doExaggeration(dataz, width, height, invalid, zExaggeration);
        }

        if (pm != null) {
            if (pm.shouldCancel()) {
                return null;
            }
        }

        // The raster is built from dataz after all the in-place edits, sharing the same
        // grid-to-model transform and invalid value.
        RasterImage dzr = RasterImage.createImage(dataz, width, height,
                invalid, trzr);

        if (pm != null) {
            if (pm.shouldCancel()) {
                return null;
            }
        }

        // Counts cells still invalid after peak removal, gap filling and exaggeration, so the
        // figure reflects the final grid.
        int inv = 0;
        for (int i = 0; i < dataz.length; i++) {
            if (dataz[i] == invalid) {
                inv++;
            }
        }
        Message.print("CreateTIN", (width * height) + " pixels");
        Message.print("CreateTIN", inv + " invalid samples");

        // The CRS is set on the written file so the DEM is georeferenced in targetCRS.
        if (dem_file != null) {
            Message.print("CreateTIN", "Writing raster");
            RasterImage.writeImage(dzr, dem_file);
            DataSetCRS.setResourceCRS(dem_file, targetCRS);
            Message.print("CreateTIN", "Written raster to '" + dem_file + "'");
        }

        if (tin_file != null) {
            // Triangles come from the same edited height grid and transform as the raster, so the
            // DEM and TIN describe the same surface.
            Model m = Model.create(TIN.createModelDefinition());
            TIN.addTrianglesFromRaster(m, dataz, width, height, invalid, trzr);
            Message.print("CreateTIN", "Triangle count is " + m.getObjectCount());
            Message.print("CreateTIN", "Created " + m.getObjectCount() + " triangles");
            // The client is opened before the dataset and closed after it, and the dataset is
            // closed before its CRS and content type are set.
            I_OrbitClient c;
            c = OrbitClientFactory.create();
            c.open();
            I_DataSet ds = c.openDataSet(tin_file);
            ds.setModels(new Model[]{m}, true);
            ds.close();
            c.close();

            DataSetCRS.setResourceCRS(tin_file, targetCRS);
            ContentType.setResourceDataType(tin_file, "TIN");
            Message.print("CreateTIN", "Written TIN to '" + tin_file + "'");
        }

        // A cancel seen here still returns null, even though any requested files have already been
        // written.
        if (pm != null) {
            if (pm.shouldCancel()) {
                return null;
            }
        }

        return dzr;
    }

    /**
     * Like createRaster, this takes bounds from the reader, but the grid is one cell larger on
     * each axis and a per-cell z range raster is built as well. It returns {height, range}, or
     * null on cancel. Only the height grid is written to the DEM and TIN outputs.
     */
    protected static RasterImage[] createRasterZminAndZrangeSAVE(PointCloudReader reader, String crs, String dem_file, String tin_file, String targetCRS, double resolution, boolean keepMax, double invalid, double zExaggeration, boolean fillGaps, boolean use_ground_detection, Integer[] classes, Integer[] ret_modes, ProgressMonitor pm) throws Exception {
        Message.print("CreateTIN", "Target DEM file is '" + dem_file + "'");
        Message.print("CreateTIN", "Target TIN file is '" + tin_file + "'");
        Message.print("CreateTIN", "Target CRS is '" + targetCRS + "'");
        Message.print("CreateTIN", "Target pixelsize is " + resolution);
        Message.print("CreateTIN", "Top? " + keepMax);
        Message.print("CreateTIN", "Exaggeration is " + zExaggeration);

        SpatialBounds bounds = reader.getPointBounds();
        bounds = bounds.transformToCRS(crs, targetCRS);

        Message.print("CreateTIN", "The pointcloud CRS is " + crs);
        Message.print("CreateTIN", "The pointcloud bounds are " + bounds);
        Message.print("CreateTIN", "The pointcloud size X is " + bounds.getSizeX());
        Message.print("CreateTIN", "The pointcloud size Y is " + bounds.getSizeY());
        Message.print("CreateTIN", "The pointcloud size Z is " + bounds.getSizeZ());

        // The extra column and row keep edge points in the grid. With a size of 1000 and
        // resolution 2, width is 501, so a point at maxX maps to column 500 and is kept.
        int width = (int) Math.ceil(bounds.getSizeX() / resolution)+1;
        int height = (int) Math.ceil(bounds.getSizeY() / resolution)+1;

        AffineTransform trzr = new AffineTransform(resolution, 0, 0, -resolution,
                bounds.getMinX(), bounds.getMaxY());

        Message.print("CreateTIN", "Height raster size is (" + width + "," + height + ")");

        double[] dataz = new double[width * height];
        // rangez is filled by the load step and is not passed to any later grid edit, so it keeps
        // the raw per-cell spread.
        double[] rangez = new double[width * height];

        if (pm != null) {
            if (pm.shouldCancel()) {
                return null;
            }
        }
        // Passing true reads every tile, not only those intersecting the grid area.
        loadHeightGridWithRange(reader, crs, dataz, rangez, width, height, invalid, trzr, targetCRS,
                keepMax, true, use_ground_detection, classes, ret_modes);
        if (pm != null) {
            if (pm.shouldCancel()) {
                return null;
            }
        }

        // Only dataz is edited here. Cells that gap filling makes valid in the height grid stay
        // invalid in rangez.
        TIN.removePeaks(0, dataz, width, height, invalid, trzr);
        if (fillGaps) {
            TIN.fillGaps(2, dataz, width, height, invalid);
        }
        if (pm != null) {
            if (pm.shouldCancel()) {
                return null;
            }
        }
        if (zExaggeration == 0) {
            zExaggeration = 1;
        }
        if (zExaggeration != 1) {
            TIN.doExaggeration(dataz, width, height, invalid, zExaggeration);
        }

        if (pm != null) {
            if (pm.shouldCancel()) {
                return null;
            }
        }

        RasterImage dzr = RasterImage.createImage(dataz, width, height,
                invalid, trzr);
        // The range raster uses the same size, transform and invalid value as the height raster,
        // so cells line up one-to-one.
        RasterImage rzr = RasterImage.createImage(rangez, width, height,
                invalid, trzr);

        if (pm != null) {
            if (pm.shouldCancel()) {
                return null;
            }
        }

        int inv = 0;
        for (int i = 0; i < dataz.length; i++) {
            if (dataz[i] == invalid) {
                inv++;
            }
        }
        Message.print("CreateTIN", (width * height) + " pixels");
        Message.print("CreateTIN", inv + " invalid samples");

        if (dem_file != null) {
            Message.print("CreateTIN", "Writing raster");
            RasterImage.writeImage(dzr, dem_file);
            DataSetCRS.setResourceCRS(dem_file, targetCRS);
            Message.print("CreateTIN", "Written raster to '" + dem_file + "'");
        }

        if (tin_file != null) {
            Model m = Model.create(TIN.createModelDefinition());
            TIN.addTrianglesFromRaster(m, dataz, width, height, invalid, trzr);
            Message.print("CreateTIN", "Triangle count is " + m.getObjectCount());
            Message.print("CreateTIN", "Created " + m.getObjectCount() + " triangles");
            I_OrbitClient c;
            c = OrbitClientFactory.create();
            c.open();
            I_DataSet ds = c.openDataSet(tin_file);
            ds.setModels(new Model[]{m}, true);
            ds.close();
            c.close();

            DataSetCRS.setResourceCRS(tin_file, targetCRS);
            ContentType.setResourceDataType(tin_file, "TIN");
            Message.print("CreateTIN", "Written TIN to '" + tin_file + "'");
        }

        if (pm != null) {
            if (pm.shouldCancel()) {
                return null;
            }
        }

        // The height raster is first in the array and the range raster second.
        return new RasterImage[]{dzr, rzr};
    }

    /**
     * Like the reader-bounds variant, except the caller supplies the bounds in the point cloud CRS
     * crs. Only tiles intersecting the grid area are read. It returns {height, range}, or null on
     * cancel.
     */
    protected static RasterImage[] createRasterZminAndZrange(PointCloudReader reader, String crs, SpatialBounds bounds, String dem_file, String tin_file, String targetCRS, double resolution, boolean keepMax, double invalid, double zExaggeration, boolean fillGaps, boolean use_ground_detection, Integer[] classes, Integer[] ret_modes, ProgressMonitor pm) throws Exception {
        Message.print("CreateTIN", "Target DEM file is '" + dem_file + "'");
        Message.print("CreateTIN", "Target TIN file is '" + tin_file + "'");
        Message.print("CreateTIN", "Target CRS is '" + targetCRS + "'");
        Message.print("CreateTIN", "Target pixelsize is " + resolution);
        Message.print("CreateTIN", "Top? " + keepMax);
        Message.print("CreateTIN", "Exaggeration is " + zExaggeration);

        // Reassigning the parameter does not change the caller's variable, and the transformed
        // bounds define the grid from here on.
        bounds = bounds.transformToCRS(crs, targetCRS);

        Message.print("CreateTIN", "The pointcloud CRS is " + crs);
        Message.print("CreateTIN", "The pointcloud bounds are " + bounds);
        Message.print("CreateTIN", "The pointcloud size X is " + bounds.getSizeX());
        Message.print("CreateTIN", "The pointcloud size Y is " + bounds.getSizeY());
        Message.print("CreateTIN", "The pointcloud size Z is " + bounds.getSizeZ());

        // The +1 keeps a point exactly on the max edge inside the grid, as in the reader-bounds
        // variant.
        int width = (int) Math.ceil(bounds.getSizeX() / resolution)+1;
        int height = (int) Math.ceil(bounds.getSizeY() / resolution)+1;

        AffineTransform trzr = new AffineTransform(resolution, 0, 0, -resolution,
                bounds.getMinX(), bounds.getMaxY());

        Message.print("CreateTIN", "Height raster size is (" + width + "," + height + ")");

        double[] dataz = new double[width * height];
        double[] rangez = new double[width * height];

        if (pm != null) {
            if (pm.shouldCancel()) {
                return null;
            }
        }
        // Passing false makes the load step ask the reader only for tiles intersecting the grid
        // area in targetCRS.
        loadHeightGridWithRange(reader, crs, dataz, rangez, width, height, invalid, trzr, targetCRS,
                keepMax, false, use_ground_detection, classes, ret_modes);
        if (pm != null) {
            if (pm.shouldCancel()) {
                return null;
            }
        }

        // Peak removal, gap filling and exaggeration change dataz only, and rangez keeps its
        // loaded values.
        TIN.removePeaks(0, dataz, width, height, invalid, trzr);
        if (fillGaps) {
            TIN.fillGaps(2, dataz, width, height, invalid);
        }
        if (pm != null) {
            if (pm.shouldCancel()) {
                return null;
            }
        }
        if (zExaggeration == 0) {
            zExaggeration = 1;
        }
        if (zExaggeration != 1) {
            TIN.doExaggeration(dataz, width, height, invalid, zExaggeration);
        }

        if (pm != null) {
            if (pm.shouldCancel()) {
                return null;
            }
        }

        RasterImage dzr = RasterImage.createImage(dataz, width, height,
                invalid, trzr);
        RasterImage rzr = RasterImage.createImage(rangez, width, height,
                invalid, trzr);

        if (pm != null) {
            if (pm.shouldCancel()) {
                return null;
            }
        }

        int inv = 0;
        for (int i = 0; i < dataz.length; i++) {
            if (dataz[i] == invalid) {
                inv++;
            }
        }
        Message.print("CreateTIN", (width * height) + " pixels");
        Message.print("CreateTIN", inv + " invalid samples");

        if (dem_file != null) {
            Message.print("CreateTIN", "Writing raster");
            RasterImage.writeImage(dzr, dem_file);
            DataSetCRS.setResourceCRS(dem_file, targetCRS);
            Message.print("CreateTIN", "Written raster to '" + dem_file + "'");
        }

        // The TIN is built from the edited height grid alone, and the range grid is not written to
        // any file here.
        if (tin_file != null) {
            Model m = Model.create(TIN.createModelDefinition());
            TIN.addTrianglesFromRaster(m, dataz, width, height, invalid, trzr);
            Message.print("CreateTIN", "Triangle count is " + m.getObjectCount());
            Message.print("CreateTIN", "Created " + m.getObjectCount() + " triangles");
            I_OrbitClient c;
            c = OrbitClientFactory.create();
            c.open();
            I_DataSet ds = c.openDataSet(tin_file);
            ds.setModels(new Model[]{m}, true);
            ds.close();
            c.close();

            DataSetCRS.setResourceCRS(tin_file, targetCRS);
            ContentType.setResourceDataType(tin_file, "TIN");
            Message.print("CreateTIN", "Written TIN to '" + tin_file + "'");
        }

        if (pm != null) {
            if (pm.shouldCancel()) {
                return null;
            }
        }

        // The height raster is first in the array and the range raster second.
        return new RasterImage[]{dzr, rzr};
    }

    /**
     * Parses command-line options, opens the source point cloud, looks up its CRS and closes the
     * reader. Any exception is reported and the process exits with status 1, and success exits
     * with 0.
     */
    public static void main(String[] args) {
        try {
            Arguments arguments = new Arguments(args);
            Start.init(arguments);
            // The license check runs before any option is read, so if it throws, the catch reports
            // it and exits with status 1.
            LicenseManager.assertInhouse();

            String srcpointcloud = arguments.getValue("source");
            String dzr_file = arguments.getValue("targetDEM");
            String tin_file = arguments.getValue("targetTIM");
            String targetCRS = arguments.getValue("targetCRS");
            // pixelsize has no default, and parseDouble throws NumberFormatException on a
            // non-numeric value, which ends in exit status 1.
            double resolution = Double.parseDouble(arguments.getValue("pixelsize"));
            // Only a case-insensitive "true" enables an option, and any other given value means
            // false. The same applies to fillGaps.
            boolean keepMax = arguments.getValue("top", "true").equalsIgnoreCase(
                    "true");
            // Cells without data are marked -9999.0 unless an invalid value is given.
            double invalid = Double.parseDouble(arguments.getValue("invalid", "-9999.0"));
            double zExaggeration = Double.parseDouble(arguments.getValue(
                    "exaggeration", "1.0"));
            boolean fillGaps = arguments.getValue("fillGaps", "true").equalsIgnoreCase("true");


            // The reader is resolved from the source path and closed before exit.
            PointCloudReader reader = StandardReaders.getReader(srcpointcloud);
            String crs = DataSetCRS.getResourceCRS(srcpointcloud);


            reader.close();

            Start.exit(0);
        } catch (Exception e) {
            Message.printError("CreateTIN", e, "Error while creating TIN");
            Start.exit(1);
        }
    }
}
