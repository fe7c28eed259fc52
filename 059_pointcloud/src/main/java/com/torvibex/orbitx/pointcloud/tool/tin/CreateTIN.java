package com.torvibex.orbitx.pointcloud.tool.tin;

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

/**
 * Grids a pointcloud's heights into a regular raster, then optionally writes the raster as a DEM
 * and/or builds a triangle mesh from it.
 */
public final class CreateTIN
{
    private CreateTIN()
    {
    }

    /**
     * Enter a pointcloud 2d area. The pointcloud heights are re-projected onto the given pixel array <br>
     * The pixel array index runs in line major order.
     * @param reader The reader
     * @param pcCRS The pointcloud CRS
     * @param pixelHeights The height for each pixel
     * @param pixelWidth The width of the pixel array
     * @param pixelHeight The height of the pixel array
     * @param invalid The invalid value for the pixel array
     * @param gridToCRS The affine transform from grid space to the CRS within which the bounds are provided
     * @param crs The AOI CRS
     * @param top Set TRUE for a DEM (the top pixels of each raster cell are kept) or FALSE for a DTM (low)
     * @param all Reported in the log; all tiles are always read
     */
    private static void gridPointHeights
    (
        // The reader
        PointCloudReader reader,
        // The pointcloud CRS
        String pcCRS,
        // The height for each pixel
        final double [] pixelHeights,
        // The width of the pixel array
        final int pixelWidth,
        // The height of the pixel array
        final int pixelHeight,
        // The invalid value for the pixel array
        final double invalid,
        // The affine transform from grid space to the CRS within which the bounds are provided
        final AffineTransform gridToCRS,
        // The AOI CRS
        final String crs,
        // Set TRUE for a DEM (the top pixels of each raster cell are kept) or FALSE for a DTM (low)
        final boolean top,
        // Reported in the log; all tiles are always read
        boolean all
    )
            throws Exception
    {
        // Compute the bounds of the grid in the CRS
        SpatialBounds crsBounds = new SpatialBounds();
        // Only two opposite grid corners are transformed. This covers the grid only while
        // gridToCRS has no rotation or shear, which holds for the transform built in createRaster.
        Point2D.Double g2c = new Point2D.Double (0, 0);
        gridToCRS.transform (g2c, g2c);
        crsBounds.addXY (g2c.x, g2c.y);
        g2c.x = pixelWidth;
        g2c.y = pixelHeight;
        gridToCRS.transform (g2c, g2c);
        crsBounds.addXY (g2c.x, g2c.y);

        // Prepare pointcloud to working CRS transformer
        CRSTransform xyzPc2Crs = null;
        // Points are reprojected only when the CRS names differ, ignoring case. A null crs throws
        // here.
        if (! crs.equalsIgnoreCase (pcCRS))
            xyzPc2Crs = new CRSTransform (pcCRS, crs);

        // Prepare working CRS to grid transformer
        // Affine transform from CRS to gridSpace
        AffineTransform crs2Grid;
        // createInverse throws NoninvertibleTransformException when the transform is singular, for
        // example with a zero pixel size.
        crs2Grid = gridToCRS.createInverse();

        // Initialize the height array
        for (int i = 0; i < pixelHeights.length; i++)
            pixelHeights [i] = invalid;

        // Get the pointcloud tiles and read them
        Message.print ("CreateTIN", "Reading pointcloud (crs " + pcCRS + ") tiles for 2D area " + crsBounds + " (" + crs + ")");
        // The 'all' flag is only logged; every tile is read regardless.
        Message.print ("CreateTIN", "Top? " + top);
        Message.print ("CreateTIN", "All? " + all);
        TileIndex indexes [];
        indexes = reader.getAllTileIndexes(true);
        Message.print ("CreateTIN", "Found " + indexes.length + " tiles");

        // Read all the points in the tiles
        ReadRequest request = ReadRequest.getGeometry();
        // One list is reused for every tile. It is cleared before each read so points from earlier
        // tiles are not merged again.
        CloudPointList points = new CloudPointList (null);
        Coord3dDouble pcWorld = new Coord3dDouble (0, 0, 0);
        int cCount = 0;
        int cGood = 0;
        double zMin = 0;
        // zMax below zMin marks that no in-grid point has been seen yet. With no such point the
        // log shows min 0 and max -1.
        double zMax = -1;
        for (TileIndex index : indexes)
        {
            points.getList().clear();
            reader.readTilePoints(index, request, points);
            for (CloudPoint point : points.getList())
            {
                pcWorld.setX(point.getX());
                pcWorld.setY(point.getY());
                pcWorld.setZ(point.getZ());
                cCount++;
                if (xyzPc2Crs != null)
                {
                    // Reprojects in place, reusing pcWorld for every point.
                    xyzPc2Crs.transformTo (pcWorld, pcWorld); // Save a new allocation
                }

                // Transform CRS coordinates to grid space
                g2c.x = pcWorld.getX();
                g2c.y = pcWorld.getY();
                crs2Grid.transform(g2c, g2c);

                // Cell i spans grid coordinates [i, i+1), so the floor gives the containing cell.
                // For example, 3.4 and 3.9 both give 3.
                int pX = (int)Math.floor(g2c.getX());
                int pY = (int)Math.floor(g2c.getY());

                // Skip points outside the grid
                if (pX < 0 || pY < 0 || pX >= pixelWidth || pY >= pixelHeight)
                    continue;

                // In range
                cGood++;

                // Merge the points into the array
                int pix = (pY * pixelWidth) + pX;
                double old = pixelHeights [pix];
                double pcZ = pcWorld.getZ();
                // A cell still holding the invalid value counts as empty, so the first point
                // always lands. After that, a DEM keeps the highest z and a DTM the lowest. A real
                // height exactly equal to the invalid value is later overwritten as if empty.
                if (old == invalid || (top && pcZ > old) || (! top && pcZ < old))
                    pixelHeights [pix] = pcZ;

                // The first in-grid point seeds both extremes. Only points inside the grid count
                // towards min and max.
                if (zMax < zMin)
                    zMin = zMax = pcZ;
                if (pcZ < zMin)
                    zMin = pcZ;
                if (pcZ > zMax)
                    zMax = pcZ;
            }
        }

        Message.print ("CreateTIN", "Read " + cCount + " cloud points (" + cGood + " inside)");
        Message.print ("CreateTIN", "Min z is " + zMin);
        Message.print ("CreateTIN", "Max z is " + zMax);
    }

    /**
     * Create a grid from a pointcloud, and optionally write it as a DEM and/or a TIN.
     * @param reader The pointcloud
     * @param pcCrs The pointcloud CRS
     * @param demFile The DEM file to create, if not null
     * @param tinFile The TIN file to create, if not null
     * @param pixelCRS The CRS of the DEM cells
     * @param pixelSize The size of the DEM cells
     * @param top If TRUE then the DEM height cell is the top
     * @param invalidCell The DEM invalid cell value
     * @param exaggeration Degree of exaggeration of the terrain (0 is taken as 1)
     * @param fillGaps If TRUE the gaps in the raster are filled
     * @param monitor The progress monitor
     * @return The raster, or null if cancelled
     * @throws Exception
     */
    public static RasterImage createRaster
    (
        // The pointcloud
        final PointCloudReader reader,
        // The pointcloud CRS
        String pcCrs,
        // The DEM file to create
        final String demFile,
        // The TIN file to create, if required
        final String tinFile,
        // The target 2D CRS
        String pixelCRS,
        // The pixel size
        final double pixelSize,
        // If TRUE then the DEM height cell is the top
        final boolean top,
        // The DEM invalid cell value
        final double invalidCell,
        // Degree of exaggeration of the terrain
        double exaggeration,
        // Set TRUE to fill the gaps in the DEM
        final boolean fillGaps,
        // The progress monitor
        final ProgressMonitor monitor
    )
            throws Exception
    {
        // Returns null whenever the monitor asks to cancel between stages. Files are written only
        // after the last of those checks.
        Message.print ("CreateTIN", "Target DEM file is '" + demFile + "'");
        Message.print ("CreateTIN", "Target TIN file is '" + tinFile + "'");
        Message.print ("CreateTIN", "Target CRS is '" + pixelCRS + "'");
        Message.print ("CreateTIN", "Target pixelsize is " + pixelSize);
        Message.print ("CreateTIN", "Top? " + top);
        Message.print ("CreateTIN", "Exaggeration is " + exaggeration);

        // Find the area covered by our pointcloud in 2D
        SpatialBounds pcBounds = reader.getPointBounds();
        // The grid is laid over the cloud's bounds expressed in the target CRS, not in the cloud's
        // own CRS.
        SpatialBounds areaBounds = pcBounds.transformToCRS(pcCrs, pixelCRS);
        Message.print ("CreateTIN", "The pointcloud CRS is " + pcCrs);
        Message.print ("CreateTIN", "The pointcloud bounds are " + areaBounds);
        Message.print ("CreateTIN", "The pointcloud size X is " + areaBounds.getSizeX());
        Message.print ("CreateTIN", "The pointcloud size Y is " + areaBounds.getSizeY());
        Message.print ("CreateTIN", "The pointcloud size Z is " + areaBounds.getSizeZ());

        // Determine the grid size
        int pixelWidth = (int)(Math.ceil (areaBounds.getSizeX() / pixelSize));
        int pixelHeight = (int)(Math.ceil (areaBounds.getSizeY() / pixelSize));
        // Grid to CRS: origin top-left, X left-to-right, Y top-to-bottom
        AffineTransform gridToCRS = new AffineTransform(pixelSize, 0, 0, -pixelSize, areaBounds.getMinX(), areaBounds.getMaxY());

        Message.print ("CreateTIN", "Height raster size is (" + pixelWidth + "," + pixelHeight + ")");

        // Grid the pointcloud into a 2D array
        double[] pixelHeights;
        // Width times height is an int product and must stay within int range.
        pixelHeights = new double [pixelWidth * pixelHeight];

        if (monitor != null && monitor.shouldCancel())
            return null;
        gridPointHeights
        (
            reader,
            pcCrs,
            pixelHeights,
            pixelWidth,
            pixelHeight,
            invalidCell,
            gridToCRS,
            pixelCRS,
            top, true
        );
        if (monitor != null && monitor.shouldCancel())
            return null;

        // Generate the DEM

        // Remove peaks
        TIN.removePeaks
        (
            0,
            pixelHeights,
            pixelWidth,
            pixelHeight,
            invalidCell,
            gridToCRS
        );
        // Fill gaps
        if (fillGaps)
            TIN.fillGaps
            (
                2,
                pixelHeights,
                pixelWidth,
                pixelHeight,
                invalidCell
            );
        if (monitor != null && monitor.shouldCancel())
            return null;

        // Exaggerate
        if (exaggeration == 0)
            exaggeration = 1;
        if (exaggeration != 1)
        {
            TIN.doExaggeration
            (
                pixelHeights,
                pixelWidth,
                pixelHeight,
                invalidCell,
                exaggeration
            );
        }
        if (monitor != null && monitor.shouldCancel())
            return null;

        // Create the Grid
        RasterImage image = RasterImage.createImage
        (
            pixelHeights,
            pixelWidth,
            pixelHeight,
            invalidCell,
            gridToCRS
        );
        if (monitor != null && monitor.shouldCancel())
            return null;

        // Invalid samples
        int badSamples = 0;
        // Counts the cells still invalid after gap filling.
        for (int i = 0; i < pixelHeights.length; i++)
        {
            if (pixelHeights [i] == invalidCell)
                badSamples++;
        }
        Message.print ("CreateTIN", (pixelWidth * pixelHeight) + " pixels");
        Message.print ("CreateTIN", badSamples + " invalid samples");

        // Write the raster
        if (demFile != null)
        {
            Message.print ("CreateTIN", "Writing raster");
            RasterImage.writeImage (image, demFile);
            // Set the CRS after export
            DataSetCRS.setResourceCRS(demFile, pixelCRS);
            Message.print ("CreateTIN", "Written raster to '" + demFile + "'");
        }

        // Create a triangular mesh
        if (tinFile != null)
        {
            // The mesh is built from the processed grid in the same CRS as the raster.
            Model model = Model.create(TIN.createModelDefinition());
            TIN.addTrianglesFromRaster
            (
                model,
                pixelHeights,
                pixelWidth,
                pixelHeight,
                invalidCell,
                gridToCRS
            );
            Message.print
            (
                "CreateTIN",
                "Triangle count is " + model.getObjectCount()
            );
            Message.print
            (
                "CreateTIN",
                "Created " + model.getObjectCount() + " triangles"
            );

            // Write the model
            I_OrbitClient client = OrbitClientFactory.create();
            // The writer is closed before the client. The CRS and content type are set only after
            // the dataset is closed.
            client.open();
            I_DataSet writer = client.openDataSet(tinFile);
            // Set models
            writer.setModels (new Model [] { model }, true);
            writer.close();
            client.close();

            DataSetCRS.setResourceCRS(tinFile, pixelCRS);
            ContentType.setResourceDataType(tinFile, "TIN");
            Message.print ("CreateTIN", "Written TIN to '" + tinFile + "'");
        }

        // Return the raster
        if (monitor != null && monitor.shouldCancel())
            return null;
        return image;
    }


    // Main

    /**
     * The main method: Makes a DEM from a pointcloud file.
     * @param args Start-up arguments, with the format:
     * source= Source pointcloud filename (required)
     * targetDEM= Target DEM filename (optional)
     * targetTIN= Target TIN filename (optional)
     * targetCRS= Target CRS
     * pixelsize= Pixel size
     * top= Top-Y [take the top Y of the vertical strip forming the cell as the height of the cell] (optional) {default=TRUE}
     * invalid= Invalid cell value (optional) {default=-9999.0}
     * exaggeration= Cell multiplier (optional) {default = 1.0}
     * fillGaps= Fill the gaps in the DEM (optional) {default = true}
     */
    public static void main (String args[])
    {
        try
        {
            // Arguments
            Arguments arguments = new Arguments (args);
            // Start.init runs before the licence check and before any argument is read.
            Start.init(arguments);
            LicenseManager.assertInhouse();

            // Get the arguments
            String source = arguments.getValue ("source");
            String targetDEM = arguments.getValue ("targetDEM");
            String targetTIN = arguments.getValue ("targetTIN");
            String targetCRS = arguments.getValue ("targetCRS");
            // pixelsize has no default. If it is missing, parseDouble receives null and throws,
            // which ends in exit code 1.
            double pixelSize = Double.parseDouble(arguments.getValue ("pixelsize"));
            // Any value other than "true", in any case, selects the low (DTM) cell height.
            boolean top = arguments.getValue ("top", "true").equalsIgnoreCase("true");
            double invalid = Double.parseDouble(arguments.getValue("invalid", "-9999.0"));
            double exaggeration = Double.parseDouble(arguments.getValue("exaggeration", "1.0"));
            boolean fillGaps = arguments.getValue("fillGaps", "true").equalsIgnoreCase("true");

            // Create the reader
            PointCloudReader reader;
            reader = StandardReaders.getReader(source);

            String pcCrs;
            // The pointcloud CRS comes from the source's resource metadata, not from an argument.
            pcCrs = DataSetCRS.getResourceCRS(source);

            // Create the DEM
            createRaster
            (
                reader,
                pcCrs,
                targetDEM,
                targetTIN,
                targetCRS,
                pixelSize,
                top,
                invalid,
                exaggeration,
                fillGaps,
                null
            );

            // Close the pointcloud
            reader.close();

            // Exit code 0 on success and 1 on any exception.
            Start.exit(0);
        }
        catch (Exception exception)
        {
            Message.printError ("CreateTIN", exception, "Error while creating TIN");
            Start.exit(1);
        }
    }
}
