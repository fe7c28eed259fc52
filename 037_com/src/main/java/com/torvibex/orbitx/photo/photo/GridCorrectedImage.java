/*
 * Wraps an image so that each pixel is read from a shifted source position given by a displacement
 * grid, with white filled in where the shifted point falls outside the source. grab does the work:
 * each output coordinate is passed through GridCorrection.doCorrection, truncated, and read from
 * level 0 of the shared pixel cache. The file-name constructor loads the image and, through
 * GridCorrectionFile, the grid stored beside it. removeGridCorrection chains that constructor, an
 * image writer and a georeference write. close must be the last call, since every getter delegates
 * to the wrapped image.
 */
package com.torvibex.orbitx.photo.photo;

import com.torvibex.tool.Files;
import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.StandardImageMR;
import com.torvibex.tool.image.cache.ImagePixelCache;
import com.torvibex.tool.image.images.FileImageMR;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.image.sample.SampleValue;
import com.torvibex.tool.image.sample.SpecialSamples;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.image.util.Watermark;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Properties;

public final class GridCorrectedImage implements StandardImage
{
    /**
     * The source image; size, model and transform queries all delegate to it, and close sets it to
     * null.
     */
    private StandardImageMR image;

    /**
     * May be null, in which case grab reads every pixel at its own position.
     */
    private GridCorrection gridCorrection;

    /**
     * Rejects a null image but accepts a null correction.
     */
    public GridCorrectedImage(StandardImageMR image, GridCorrection gridCorrection)
    {
        if(image == null)
            throw new IllegalArgumentException("GridCorrectedImage : The image is null");
        this.image = image;
        this.gridCorrection = gridCorrection;
    }

    public GridCorrectedImage(String fileName)
             throws Exception
    {
        // readFromDisk returns null when the X correction file or its georeference is missing, so
        // the image is then read uncorrected.
        this(new FileImageMR(fileName), GridCorrectionFile.readFromDisk(fileName));
    }

    public final StandardImageMR getImage()
    {
        return image;
    }

    public final GridCorrection getGridCorrection()
    {
        return gridCorrection;
    }

    @Override
    public final int getWidth()
    {
        return image.getWidth();
    }

    @Override
    public final int getHeight()
    {
        return image.getHeight();
    }

    public final ImageSampleModel getSampleModel()
    {
        return image.getSampleModel();
    }

    public final ImageColorModel getColorModel()
    {
        return image.getColorModel();
    }

    public final AffineTransform getGeoTransform()
    {
        return image.getGeoTransform();
    }

    @Override
    public final ImageSampleRaster grab(int x, int y, int width, int height)
                                   throws Exception
    {
        // The output raster has the requested size and the source's sample and color models; x and
        // y only offset the lookups below.
        ImageSampleRaster res = getSampleModel().createRaster(width,
                                                               height,
                                                               getColorModel());

        BufferPixelPosition pos = BufferPixelPosition.create();
        // Every lookup reads level 0 of the cache entry for the wrapped image.
        ImagePixelCache.ImageLevelCache lc = ImagePixelCache.getInstance().getImageCache(image).getLevel(0);
        Object[] cursor = ImagePixelCache.ImageLevelCache.createAccessCursor();
        // One timestamp is taken per grab and passed to every getPixel call.
        long ts = System.currentTimeMillis();
        // samples is the destination of every cache read, while whiteSamples fills positions that
        // fall outside the source.
        SampleValue[] samples = getSampleModel().createPixel(0.0);
        SampleValue[] whiteSamples = getSampleModel().createWhitePixel();

        SpecialSamples specialSamples = getColorModel().getSpecialSamples();
        RasterCursor cursor2 = res.createCursor();

        for(int j = 0; j < height; j++)
        {
            cursor2.setPosition(0, j);

            for(int i = 0; i < width; i++)
            {
                // Grab the pixel, correct its position if required.

                pos.fx = x + i;
                pos.fy = y + j;

                if(gridCorrection != null)
                    gridCorrection.doCorrection(pos);

                // The cast truncates toward zero without rounding: a corrected 12.9 reads column
                // 12, -0.4 reads column 0, and -1.2 gives -1, which then goes to the validity
                // check below.
                int px = (int)pos.fx;
                int py = (int)pos.fy;

                SampleValue[] sp = whiteSamples;

                // Both coordinates must be valid for the level; otherwise the white pixel is
                // written.
                if(lc.isValidX(px) && lc.isValidY(py))
                {
                    lc.getPixel(px, py, samples, specialSamples, ts, cursor);
                    sp = samples;
                }

                res.setPixel(cursor2, sp, specialSamples);
                // The cursor advances along the row, and setPosition at the start of each row
                // realigns it.
                cursor2.next();
            }
        }

        return res;
    }

    @Override
    public final BufferedImage asBufferedImage()
                               throws Exception
    {
        return BufferedImageFactory.create(this);
    }

    public final void close(boolean force)
    {
        // A second call returns here, so closing twice does nothing.
        if(image == null)
            return;

        // Without force the wrapped image stays open and only this wrapper's references are
        // dropped; after either path the delegating getters must not be called.
        if(force)
            image.close(force);
        image = null;

        gridCorrection = null;
    }

    //
    // Remove grid correction.
    //

    public static void removeGridCorrection(String inFileName,
                                            String outFileName,
                                            ProgressMonitor pm)
                                     throws Exception
    {
        // Opening by file name also loads the correction grid stored beside the input file.
        GridCorrectedImage gci = new GridCorrectedImage(inFileName);

        // Get the transform.

        AffineTransform gt = GeoreferenceFile.read(inFileName);
        // A georeference sidecar of the input takes priority, and the image's own transform is the
        // fallback.
        if(gt == null)
            gt = gci.getGeoTransform();

        // Save the image.

        Properties params = new Properties();
        params.setProperty("compression", "average");
        // The wrapper, not the raw image, is passed to the writer, so the output holds whatever
        // the wrapper's pixel reads return.
        ImageWriteManager.write(outFileName, gci, params, pm);

        // Write the geo transform.

        GeoreferenceFile.write(outFileName, gt);

        // Clean up.

        gci.close(true);
    }

    /**
     * Runs removeGridCorrection on one fixed input and output path and prints progress messages.
     * It exits with status 0 on success, or prints the exception and exits with status 1.
     */
    public static void main1(String[] args)
                     throws Exception
    {
        try
        {
            Start.init(args);

            String inFileName = "P:/AerialMapping/Northwind/20130607/" +
                                "Northwind Acre OOP/planar1/original/" +
                                "070613_16_6_Right.ecw";
            String outFileName = "P:/AerialMapping/Northwind/20130607/" +
                                 "Northwind Acre OOP/planar1/processed/" +
                                 "070613_16_6_Right2.omi";

            Message.print("GridCorrectedImage", "Source file '" + inFileName + "'");
            Message.print("GridCorrectedImage", "Target file '" + outFileName + "'");

            removeGridCorrection(inFileName, outFileName, null);

            Message.print("GridCorrectedImage", "Done");

            Start.exit(0);
        }
        catch(Exception e)
        {
            Message.printError("GridCorrectedImage", e, "Error while testing");

            Start.exit(1);
        }
    }

    /**
     * Batch form: each file matching the pattern in the input folder is written to a file of the
     * same name in the output folder, with its extension replaced. The first exception stops the
     * loop and exits with status 1.
     */
    public static void main(String[] args)
                     throws Exception
    {
        try
        {
            Start.init(args);

            Watermark.setTool(true);

            String inDir = "E:/Aerodata/Northwind Acre OOP/images";
            String outDir = "E:/Aerodata/Northwind Acre OOP/processed";
            String[] files = Files.listFiles(new File(inDir), "*.ecw", false);

            for(String inFileName : files)
            {
                String fileName = new File(inFileName).getName();
                String outFileName = new File(outDir, fileName).getPath();

                outFileName = Files.replaceExtension(outFileName, "omi");

                Message.print("GridCorrectedImage", "Source file '" + inFileName + "'");
                Message.print("GridCorrectedImage", "Target file '" + outFileName + "'");

                removeGridCorrection(inFileName, outFileName, null);
            }

            Message.print("GridCorrectedImage", "Done");

            Start.exit(0);
        }
        catch(Exception e)
        {
            Message.printError("GridCorrectedImage", e, "Error while testing");

            Start.exit(1);
        }
    }
}
