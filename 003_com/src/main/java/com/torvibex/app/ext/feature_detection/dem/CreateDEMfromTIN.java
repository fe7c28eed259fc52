/*
 * Builds a gridded elevation raster from triangulated surfaces. Each public create entry point
 * gathers its parameters, loads the triangles as paths through loadPaths, and hands them with
 * their CRS to createDem. createDem reprojects the triangles into the target CRS when needed and
 * derives the grid from their combined bounding rectangles. It then samples a height for every
 * pixel in fillSamples by finding the containing triangle and evaluating its fitted plane,
 * optionally fills gaps, and writes the raster with its CRS. A progress monitor, when given, is
 * polled for cancellation between and during these steps.
 */
package com.torvibex.app.ext.feature_detection.dem;

import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbit.tool.tin.TIN;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.images.RasterImage;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CreateDEMfromTIN {
    private static String logTag = "CreateDEMfromTIN";

    protected static String SOURCE_FILENAME = "create_dem.source_path";

    /**
     * Single-file entry point. The triangles' CRS is read from the source file's resource
     * metadata, and a null targetCRS keeps that CRS for the raster.
     */
    public static void create(String sourceFilename, double pixelSize, double invalidValue, boolean fillGaps, String targetFilename, String targetCRS, ProgressMonitor progressMonitor) throws Exception {
        Message.print(logTag, "Creating DEM from TIN./n Source TIN file: " + sourceFilename + "/n Target filename: " + targetFilename + "/n Traget CRS: " + targetCRS +
                "/n Detection parameters are: " + "/n Pixel size: " + pixelSize + "/n Invalid value: " + invalidValue + "/n Fill gaps: " + fillGaps);

        SPath[] tin = null;
        // loadPaths returns null when the file cannot be loaded or holds no models, and an empty
        // array when no object carries a path; both end the run after logging, with no file
        // written.
        if ((tin = loadPaths(sourceFilename)) == null || tin.length == 0) {
            Message.print(logTag, "No tin received.");
            return;
        }

        createDem(tin, DataSetCRS.getResourceCRS(sourceFilename), pixelSize, invalidValue, fillGaps, targetFilename, targetCRS, progressMonitor);
    }

    /**
     * Map-driven entry point. The source and target names are required, and every other value
     * falls back to the matching DEMParams default.
     */
    public static void create(Map<String, Object> params, ProgressMonitor progressMonitor) throws Exception {
        String sourceFilename = null;
        String targetFilename = null;
        // Each lookup sits in its own try, so a missing key (toString on null) or an unparsable
        // value silently leaves the variable at its null or default value. An empty string is
        // treated like a missing one.
        try {
            sourceFilename = params.get(DEMParams.SOURCE_FILE_NAME).toString();
            if(sourceFilename.isEmpty())
                sourceFilename = null;
        } catch (Exception e) {}
        try {
            targetFilename = params.get(DEMParams.TARGET_FILE_NAME).toString();
            if(targetFilename.isEmpty())
                targetFilename = null;
        } catch (Exception e) {}
        if(sourceFilename == null || targetFilename == null) {
            Message.print(logTag,"Error: Source or target file name is null.");
            return;
        }

        String targetCRS = null;
        double pixelSize = DEMParams.pixelSize;
        double invalidValue = DEMParams.invalidValue;
        boolean fillGaps = DEMParams.fillGaps;
        try {
            targetCRS = params.get(DEMParams.TARGET_CRS).toString();
            if(targetCRS.isEmpty())
                targetCRS = null;
        } catch (Exception e) {}
        try {
            pixelSize = Numbers.getDouble(params.get(DEMParams.PIXEL_SIZE).toString());
        } catch (Exception e) {}
        try {
            invalidValue = Numbers.getDouble(params.get(DEMParams.INVALID_VALUE).toString());
        } catch (Exception e) {}
        try {
            fillGaps = Numbers.getBoolean(params.get(DEMParams.FILL_GAPS).toString(), fillGaps);
        } catch (Exception e) {}

        SPath[] tin = null;
        if ((tin = loadPaths(sourceFilename)) == null || tin.length == 0) {
            Message.print(logTag, "No tin received.");
            return;
        }

        createDem(tin, DataSetCRS.getResourceCRS(sourceFilename), pixelSize, invalidValue, fillGaps, targetFilename, targetCRS, progressMonitor);
    }

    /**
     * Describes the six settings that create(Map) reads, keyed by the same DEMParams names. The
     * file and CRS strings have empty defaults; pixel size, invalid value and the fill-gaps flag
     * take the DEMParams values current at call time, and the two numeric ones carry the unit "m".
     */
    public static DetectionPropertyDefinition[] getParameters() {
        List<DetectionPropertyDefinition> list = new ArrayList<DetectionPropertyDefinition>();
        list.add(new DetectionPropertyDefinition("automated", "algorithm", DEMParams.SOURCE_FILE_NAME, "9", "", null, false));
        list.add(new DetectionPropertyDefinition("automated", "algorithm", DEMParams.TARGET_FILE_NAME, "9", "", null, false));
        list.add(new DetectionPropertyDefinition("automated", "algorithm", DEMParams.TARGET_CRS, "9", "", null, false));

        list.add(new DetectionPropertyDefinition("automated", "algorithm", DEMParams.PIXEL_SIZE, "7", DEMParams.pixelSize, "m", true));
        list.add(new DetectionPropertyDefinition("automated", "algorithm", DEMParams.INVALID_VALUE, "7", DEMParams.invalidValue, "m", true));
        list.add(new DetectionPropertyDefinition("automated", "algorithm", DEMParams.FILL_GAPS, "1", DEMParams.fillGaps, null, true));

        return list.toArray(new DetectionPropertyDefinition[list.size()]);
    }


    /**
     * Multi-file entry point. Triangles from all files are merged into one array and brought into
     * a single CRS, then one raster covering all of them is built.
     */
    public static void create(String[] sourceFilenames, double pixelSize, double invalidValue, boolean fillGaps, String targetFilename, String targetCRS, ProgressMonitor progressMonitor) throws Exception {
        Message.print(logTag, "Creating DEM from TIN.");
        for(int i=0;i<sourceFilenames.length;++i) {
            Message.print(logTag, " Source TIN file " + i + ": " + sourceFilenames[i]);
        }
        Message.print(logTag, "/n Target filename: " + targetFilename + "/n Traget CRS: " + targetCRS +
                "/n Detection parameters are: " + "/n Pixel size: " + pixelSize + "/n Invalid value: " + invalidValue + "/n Fill gaps: " + fillGaps);

        // The common CRS is the first non-null CRS found among the files, in the given order. A
        // read error is printed and that file is passed over; if no file has a CRS, sourceCrs
        // stays null.
        String sourceCrs = null;
        for(String sourceFilename : sourceFilenames) {
            String crs = null;
            try {
                crs = DataSetCRS.getResourceCRS(sourceFilename);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(crs != null) {
                sourceCrs = crs;
                break;
            }
        }
        List<SPath> tin = new ArrayList<SPath>();
        for(String sourceFilename : sourceFilenames) {
            SPath[] tinPart = null;
            tinPart = loadPaths(sourceFilename);
            // A file that fails to load contributes nothing, and an empty array adds nothing
            // either.
            if(tinPart == null)
                continue;
            String crs = null;
            try {
                crs = DataSetCRS.getResourceCRS(sourceFilename);
            } catch (Exception e) {}
            // The != test compares String references. When it reports a difference, every
            // coordinate of every triangle is transformed from this file's CRS into sourceCrs and
            // each path is rebuilt from the new parts; otherwise the paths are added as loaded.
            if(crs != sourceCrs) {
                for(SPath path : tinPart) {
                    SPart[] parts = path.listParts();
                    for(int i=0;i<parts.length;++i) {
                        Coordinate[] coords = parts[i].listCoordinates();
                        for(int c=0;c<coords.length;++c) {
                            coords[c] = CRSTransform.transformCoordinate(coords[c], crs, sourceCrs);
                        }
                        parts[i] = SPart.fromCoordinates(coords, true);
                    }
                    tin.add(SPath.fromParts(parts));
                }
            }
            else {
                for(SPath path : tinPart)
                    tin.add(path);
            }
        }

        createDem(tin.toArray(new SPath[tin.size()]), sourceCrs, pixelSize, invalidValue, fillGaps, targetFilename, targetCRS, progressMonitor);
    }

    /**
     * tin holds one path per source object, and each part is treated as a triangle whose first
     * three coordinates carry X, Y and height. When reprojection is needed, the entries of tin are
     * replaced in place.
     */
    private static void createDem(SPath[] tin, String tinCrs, double pixelSize, double invalidValue, boolean fillGaps, String targetFilename, String targetCRS, ProgressMonitor progressMonitor) throws Exception {
        Message.print(logTag, "Number of TINs received: " + tin.length);
        for(int i=0;i<tin.length;++i) {
            Message.print(logTag, "TIN " + (i+1) + " has " + tin[i].getPartCount() + " triangles.");
        }
        Message.print(logTag, "CRS of triangles: " + tinCrs);

        // After this branch the triangles and targetCRS name the same CRS. That lets world
        // positions computed from pixels be tested directly against the triangles.
        if(targetCRS == null)
            targetCRS = tinCrs;
        else if(!targetCRS.equals(tinCrs)) {
            // Triangles are reprojected so pixel positions and triangles share the target CRS.
            for(int t=0;t<tin.length;++t) {
                SPart[] parts = tin[t].listParts();
                for(int i=0;i<parts.length;++i) {
                    Coordinate[] coords = parts[i].listCoordinates();
                    for(int c=0;c<coords.length;++c)
                        coords[c] = CRSTransform.transformCoordinate(coords[c], tinCrs, targetCRS);
                    parts[i] = SPart.fromCoordinates(coords, true);
                }
                tin[t] = SPath.fromParts(parts);
            }
            tinCrs = targetCRS;
        }

        // Calculate spatial bound
        SpatialBounds worldBounds = new SpatialBounds();
        // The world extent is the union of every path's bounding rectangle, added as its min and
        // max corners.
        for(int i=0;i<tin.length;++i) {
            Rectangle rect = tin[i].getBounds();
            worldBounds.addXY(rect.getMinX(), rect.getMinY());
            worldBounds.addXY(rect.getMaxX(), rect.getMaxY());
        }

        worldBounds = worldBounds.transformToCRS(tinCrs, targetCRS);
        Message.print(logTag, "Raster world spatial bounds size X: " + worldBounds.getSizeX() + ", size Y: " + worldBounds.getSizeY());

        // Dimensions round up so the grid covers the whole extent. For example, a width of 12.35
        // with pixelSize 0.1 gives 124 columns, the last one reaching slightly past the maximum X.
        int rasterHeight = (int) Math.ceil(worldBounds.getSizeY() / pixelSize);
        int rasterWidth = (int) Math.ceil(worldBounds.getSizeX() / pixelSize);
        Message.print(logTag, "Raster width: " + rasterWidth + ", height: " + rasterHeight);

        // Samples are stored row by row with row 0 at the top, so index = row * rasterWidth +
        // column.
        double[] rasterSamples = new double[rasterHeight * rasterWidth];

        // Maps pixel (column, row) to (minX + column * pixelSize, maxY - row * pixelSize), so rows
        // run downward in the world. With minX 100, maxY 50 and pixelSize 0.1, pixel (3, 2) maps
        // to (100.3, 49.8). The same transform is later stored with the raster as its
        // georeference.
        AffineTransform pixelsToWorld = new AffineTransform(pixelSize, 0, 0, -pixelSize, worldBounds.getMinX(), worldBounds.getMaxY());

        // The task spans 0 to 1.0, matching the fractions that fillSamples reports.
        if(progressMonitor != null)
            progressMonitor.newTask("Creating raster from TIN", 0, 1.0);

        Message.print(logTag, "Filling in raster samples...");
        fillSamples(rasterSamples, rasterWidth, invalidValue, pixelsToWorld, tin, progressMonitor, 1.0);
        // A cancel or stop during sampling returns without writing any file and without finishing
        // the progress task.
        if(progressMonitor != null && (progressMonitor.shouldCancel() || progressMonitor.shouldStop()))
            return;

        if(fillGaps) {
            if(progressMonitor != null)
                progressMonitor.newIndeterminateTask("Filling raster gaps");
            Message.print(logTag, "Filling in raster gaps...");
            // Gap filling rewrites invalid samples in the array in place, before the raster is
            // built from it.
            TIN.fillGaps(5, rasterSamples, rasterWidth, rasterHeight, invalidValue, progressMonitor);
        }

        Message.print(logTag, "Creating raster file: " + targetFilename);
        RasterImage raster = RasterImage.createImage(rasterSamples, rasterWidth, rasterHeight, invalidValue, pixelsToWorld);
        // A failure to write the file or tag its CRS is only printed. The progress task is still
        // finished and the method returns normally, so callers get no exception for it.
        try {
            RasterImage.writeImage(raster, targetFilename);
            DataSetCRS.setResourceCRS(targetFilename, targetCRS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(progressMonitor != null)
            progressMonitor.finishTask();
    }

    /**
     * Reads a dataset into memory and collects the path of every object in every model, skipping
     * objects that have none. Load errors are printed and reported as null.
     */
    private static SPath[] loadPaths(String filename) {
        List<SPath> extracted = new ArrayList<SPath>();

        MemoryDataSet dataset = null;
        try {
            dataset = MemoryDataSet.loadFile(filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(dataset == null)
            return null;

        Model[] models = dataset.getModels();
        if (models == null || models.length == 0)
            return null;

        for(Model m : models) {
            for (SpatialInformationObject info : (List<SpatialInformationObject>) (List) m.listObjects()) {
                SPath path = info.getSpatialObject().getPath();
                if (path != null) {
                    extracted.add(path);
                }
            }
        }

        return extracted.toArray(new SPath[extracted.size()]);
    }

    /**
     * Fills every sample of the row-major raster. First, for each path, it caches the bounding
     * rectangle, one plane per triangle, and each triangle wrapped as its own path for containment
     * tests, so the per-pixel loop only looks up arrays. Cancellation is checked for each path and
     * every tenth pixel; on cancel it returns, keeping the samples written so far.
     */
    private static void fillSamples(double[] samples, int rasterWidth, double invalidValue, AffineTransform pixelsToWorld, SPath[] tin, ProgressMonitor progress, double taskLenght) {
        Rectangle[] bounds = new Rectangle[tin.length];
        SPath[][] triangles = new SPath[tin.length][];
        OPlane3D[][] planes = new OPlane3D[tin.length][];
        for(int i=0;i<tin.length;++i) {
            if(progress != null) {
                if(progress.shouldCancel() || progress.shouldStop())
                    return;
            }
            bounds[i] = tin[i].getBounds();
            planes[i] = fitPlanes(tin[i].listParts());
            SPart[] loadedParts = tin[i].listParts();
            triangles[i] = new SPath[loadedParts.length];
            for(int j=0;j<triangles[i].length;++j)
                triangles[i][j] = SPath.fromPart(loadedParts[j]);
        }

        double percentWeight = 1.0;
        // Each pixel is worth 1 / samples.length of the task; with 1000 samples, position is
        // reported as 0.001 * i every tenth pixel.
        percentWeight = percentWeight / (1.0 * samples.length);

        for(int i=0;i<samples.length;++i) {
            if(i % 10 == 0 && progress != null) {
                if(progress.shouldCancel() || progress.shouldStop())
                    return;
                progress.position(percentWeight * 1.0 * i);
            }

            Point2D.Double imgPos = new Point2D.Double();
            // Converts the pixel index to a grid position: with rasterWidth 124, i = 250 gives
            // column 2, row 2. The integer position is transformed, so each sample is taken at its
            // pixel's top-left corner in world space.
            imgPos.x = 1.0 * (i % rasterWidth);
            imgPos.y = 1.0 * (i / rasterWidth);
            Point2D.Double worldPos = new Point2D.Double();
            pixelsToWorld.transform(imgPos, worldPos);

            boolean wasSet = false;
            // Every TIN whose bounding box holds the point may write the sample; the last such TIN
            // that finds a height wins, and invalidValue never replaces a height found earlier.
            for(int j=0;j<tin.length;++j) {
                if(bounds[j].contains(worldPos.x, worldPos.y)) { // is inside bounding box
                    double height = interpolateHeight(triangles[j], planes[j], new Coord2dDouble(worldPos.x, worldPos.y), invalidValue);
                    if(!wasSet || height != invalidValue)
                        samples[i] = height;
                    wasSet = true;
                }
            }
            // A point outside every path's bounding rectangle gets invalidValue.
            if(!wasSet)
                samples[i] = invalidValue;
        }
    }

    /**
     * Fits one plane through the first three coordinates of each part. A part for which reading
     * those coordinates or building the plane throws gets null. The result index matches the part
     * index, which is how interpolateHeight pairs triangles with planes.
     */
    private static OPlane3D[] fitPlanes(SPart[] triangles) {
        OPlane3D[] result = new OPlane3D[triangles.length];
        for(int i=0;i<triangles.length;++i) {
            try {
                result[i] = OPlane3D.fromCoordinates(triangles[i].getCoordinate(0), triangles[i].getCoordinate(1), triangles[i].getCoordinate(2));
            } catch (Exception e) {
                result[i] = null;
            }
        }

        return result;
    }

    /**
     * Uses the first triangle, in array order, that contains the point and evaluates that
     * triangle's plane there; later triangles are not tried. A containing triangle without a
     * plane, or no containing triangle at all, yields defaultValue.
     */
    private static double interpolateHeight(SPath[] triangles, OPlane3D[] planes, Coord2dDouble worldPos, double defaultValue) {
        for(int i=0;i<triangles.length;++i) {
            if(triangles[i].contains(worldPos.getX(), worldPos.getY())) {
                if(planes[i] == null)
                    return defaultValue;
                double result = planes[i].getZ(worldPos.getX(), worldPos.getY());
                return result;
            }
        }
        return defaultValue;
    }

    /**
     * Runs one fixed file pair with pixelSize 0.1, invalid value -999.0, no gap filling, the
     * source CRS kept and no progress monitor, then prints the elapsed seconds. Start.exit(0) is
     * reached only on success; an exception is printed instead.
     */
    public static void main(String[] args) {
        try {
            Arguments arguments = new Arguments(args);
            Start.init(arguments);

            long timeBase;
            timeBase = System.currentTimeMillis();

            create("D:\\DEV\\57 sampleproject\\1.1\\volumes\\sampleproject\\volumetric_analysis\\1_tin_from_area.ovf", 0.1, -999.0, false, "D:\\DEV\\57 sampleproject\\1.1\\volumes\\sampleproject\\volumetric_analysis\\2_dem_from_tin.omi", null, null);

            long timeSpent;
            timeSpent = System.currentTimeMillis() - timeBase;

            System.out.println(" **** PROCESSING TIME = " + (1.0 * timeSpent / 1000));

            Start.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
