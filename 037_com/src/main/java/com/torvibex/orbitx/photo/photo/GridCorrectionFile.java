/*
 * Saves and loads a GridCorrection as two single-band float TIFF images beside a data file, named
 * from its path without the extension plus an X or Y suffix. The grid size becomes the image size,
 * the displacements become pixel values in row-major order, and the origin and cell size travel in
 * each image's georeference, with the cell height stored negated. writeToDisk and readFromDisk
 * mirror each other: a cell height of 50 is written as a Y scale of -50 and read back as 50.
 * GridCorrectedImage's file-name constructor relies on readFromDisk returning null when no grid
 * exists.
 */
package com.torvibex.orbitx.photo.photo;

import com.torvibex.tool.Files;
import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.images.FileImage;
import com.torvibex.tool.image.images.RasterImage;
import com.torvibex.tool.image.raster.FloatRaster;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.io.FileSystem;

import java.awt.geom.AffineTransform;
import java.util.Properties;

public final class GridCorrectionFile
{
    /**
     * Static helpers only, so the class cannot be instantiated.
     */
    private GridCorrectionFile()
    {
    }

    /**
     * True only when both the X and Y files exist, while readFromDisk tests only the X file.
     */
    public static boolean existsOnDisk(String datafile)
    {
        String path = Files.trimExtension(datafile);

        if(!FileSystem.exists(path + FILE_CORRECTION_X))
            return false;

        if(!FileSystem.exists(path + FILE_CORRECTION_Y))
            return false;

        return true;
    }

    public static void writeToDisk(String datafile, GridCorrection gc)
                            throws Exception
    {
        // Create the images.

        ImageSampleModel sp = new ImageSampleModel(1,
                                                    1,
                                                    108,
                                                    4,
                                                    false);
        ImageColorModel cp = new ImageColorModel(new String[] {"Gray"} ,
                                                 null,
                                                 null,
                                                 null,
                                                 false);
        // Scale X is the cell width, scale Y the negated cell height, and the translation the grid
        // origin; readFromDisk reverses the negation.
        AffineTransform gt = new AffineTransform(gc.getCellWidth(),
                                                 0,
                                                 0,
                                                 -gc.getCellHeight(),
                                                 gc.getOriginX(),
                                                 gc.getOriginY());

        // The grid arrays are passed straight to the rasters, with the grid width and height as
        // the raster dimensions.
        RasterImage xi = new RasterImage(new FloatRaster(sp,
                                                         cp,
                                                         gc.getGridWidth(),
                                                         gc.getGridHeight(),
                                                         gc.getGridX()),
                                         cp,
                                         gt);
        RasterImage yi = new RasterImage(new FloatRaster(sp,
                                                         cp,
                                                         gc.getGridWidth(),
                                                         gc.getGridHeight(),
                                                         gc.getGridY()),
                                         cp,
                                         gt);

        // Save the images.

        String path = Files.trimExtension(datafile);

        Properties params = new Properties();
        // Both images are written with the same parameters, and each is followed by its own
        // georeference file.
        params.setProperty("compression", "zero");

        String xfile = path + FILE_CORRECTION_X;
        ImageWriteManager.write(xfile, xi, params, null);
        GeoreferenceFile.write(xfile, gt);

        String yfile = path + FILE_CORRECTION_Y;
        ImageWriteManager.write(yfile, yi, params, null);
        GeoreferenceFile.write(yfile, gt);
    }

    public static GridCorrection readFromDisk(String dataFile)
                                       throws Exception
    {
        // Build the file names.

        String path = Files.trimExtension(dataFile);

        String xfile = path + FILE_CORRECTION_X;
        String yfile = path + FILE_CORRECTION_Y;

        // Is the X correction present ?

        if(!FileSystem.exists(xfile))
            return null;

        // Get the transform.

        AffineTransform gt = GeoreferenceFile.read(xfile);
        // A missing georeference also yields null, since the origin and cell size come only from
        // it.
        if(gt == null)
            return null;

        // Reverses the encoding in writeToDisk: a scale X of 100 and a scale Y of -100 give 100 by
        // 100 cells.
        double cw = gt.getScaleX();
        double ch = -gt.getScaleY();
        double ox = gt.getTranslateX();
        double oy = gt.getTranslateY();

        // Open the image.

        FileImage xfi = new FileImage(xfile);
        StandardImage xri = xfi.getImage();
        // The X image's size defines the grid, and the Y image is grabbed over the same rectangle.
        int w = xri.getWidth();
        int h = xri.getHeight();
        ImageSampleRaster xsr = xri.grab(0, 0, w, h);
        RasterCursor xc = xsr.createCursor();

        FileImage yfi = new FileImage(yfile);
        StandardImage yri = yfi.getImage();
        ImageSampleRaster ysr = yri.grab(0, 0, w, h);
        RasterCursor yc = ysr.createCursor();

        // Read the correction images.

        float[] gx = new float[w * h];
        float[] gy = new float[w * h];

        // Values are copied row by row into index y * w + x, the layout doCorrection reads, with
        // both cursors advancing together.
        for(int y = 0; y < h; y++)
        {
            xc.setPosition(0, y);
            yc.setPosition(0, y);

            for(int x = 0; x < w; x++)
            {
                gx[y * w + x] = xsr.getFloat4(xc, 0);
                gy[y * w + x] = ysr.getFloat4(yc, 0);

                xc.next();
                yc.next();
            }
        }

        // Clean up.

        xsr.close();
        // The rasters are closed before their file images, and each file image is closed with
        // force.
        ysr.close();

        xfi.close(true);
        yfi.close(true);

        // Arguments go in the order origin, cell size, grid size, then arrays, as the
        // GridCorrection constructor expects.
        return new GridCorrection(ox, oy, cw, ch, w, h, gx, gy);
    }

    /**
     * Appended to the data file's path without its extension, so a data file a/b.ext pairs with
     * a/b_corrx.tif and a/b_corry.tif.
     */
    private static final String FILE_CORRECTION_X = "_corrx.tif";

    private static final String FILE_CORRECTION_Y = "_corry.tif";
}
