/*
 * Presents the first image space of an image database as one StandardImage. The constructor opens
 * or takes a database. It then either wraps the space's sole image with its geo transform, or
 * combines all the space's images into a GroupedImage when there are several. Every StandardImage
 * method forwards to whichever of the two was built, and close releases that image and then the
 * database.
 */
package com.torvibex.orbit.tool.image.database;

import com.torvibex.orbit.tool.image.GroupedImage;
import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.message.Message;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Properties;

/**
 * An image adapter for an image database. Note that this adapter only uses
 * the first image space of the database.
 */
public final class DatabaseAsImage implements StandardImage
{
    private Properties properties;
    private ImageDatabase database;
    private ImageSpace imageSpace;
    /**
     * Set only when the first space has exactly one image; otherwise it stays null and
     * groupedImage is set instead, so a non-null image selects the single-image path in every
     * accessor.
     */
    private StandardImage image;
    /**
     * Geo transform of the single image, taken from its ImageObject; not used on the grouped path.
     */
    private AffineTransform geoTransform;
    private GroupedImage groupedImage;

    /**
     * Creates a database image by opening an image database.
     * @param file the image database file to open
     * @throws Exception
     */
    public DatabaseAsImage(String file) throws Exception
    {
        // An empty property set means only what addSampleProperties adds reaches GroupedImage.
        this(file, new Properties());
    }

    /**
     * Creates a database image by opening an image database.
     * @param file the image database file to open
     * @param properties additional properties for this image
     * @throws Exception
     */
    public DatabaseAsImage(String file, Properties properties) throws Exception
    {
        // open returns an OrbitImageDatabase for names ending in .oid, ignoring case, and a
        // SingleImageDatabase for any other name.
        this(file, OrbitImageDatabase.open(file), properties);
    }

    /**
     * Creates a database image using an already open database.
     * @param file the image database file
     * @param database the open database
     * @param properties additional properties for this image
     * @throws Exception
     */
    public DatabaseAsImage(String file, ImageDatabase database,
        Properties properties) throws Exception
    {
        this.properties = properties;
        this.database = database;
        // Only space 0 is ever read, so a database with no spaces cannot be shown.
        if(this.database.getImageSpaceCount() == 0) throw new RuntimeException(
            "DatabaseAsImage : There are no image spaces");
        this.imageSpace = database.getImageSpace(0);
        int c;
        if((c = this.imageSpace.getImageCount()) <= 0) throw new RuntimeException(
            "DatabaseAsImage : There are no images in the first space");
        // With one image, such as a plain file opened through SingleImageDatabase, the image is
        // used directly and no grouping is built.
        if(c == 1)
        {
            ImageObject imageObject;
            // Reads the full extent, from 0,0 to width,height, passing null for the zoom argument.
            this.image = this.database.getImage(this.imageSpace,
                imageObject = this.imageSpace.getImage(0), 0, 0,
                imageObject.getWidth(), imageObject.getHeight(), null);
            this.geoTransform = imageObject.getTransform();
        }
        else this.buildGroupedImage(file, properties);
    }

    private void buildGroupedImage(String file, Properties properties)
        throws Exception
    {
        ImageObject imageObject;
        // images and geoTransforms are parallel arrays: entry i holds the full-size image of
        // object i and that object's transform.
        StandardImage[] images = new StandardImage[this.imageSpace.getImageCount()];
        AffineTransform[] geoTransforms = new AffineTransform[images.length];
        for(int i = 0; i < images.length; i++)
        {
            imageObject = this.imageSpace.getImage(i);
            images[i] = this.database.getImage(this.imageSpace, imageObject,
                0, 0, imageObject.getWidth(), imageObject.getHeight(), null);
            geoTransforms[i] = imageObject.getTransform();
        }
        // The properties handed to GroupedImage are derived by addSampleProperties from the
        // database file and the caller's properties.
        this.groupedImage = new GroupedImage(images, geoTransforms, 0,
            GroupedImage.addSampleProperties(file, properties));
    }

    //
    // StandardImage implementation
    //

    @Override
    public final int getWidth()
    {
        return this.image != null ? this.image.getWidth() : this.groupedImage.getWidth();
    }

    @Override
    public final int getHeight()
    {
        return this.image != null ? this.image.getHeight() : this.groupedImage.getHeight();
    }

    @Override
    public final ImageSampleModel getSampleModel()
    {
        return this.image != null ? this.image.getSampleModel() : this.groupedImage.getSampleModel();
    }

    @Override
    public final ImageColorModel getColorModel()
    {
        return this.image != null ? this.image.getColorModel() : this.groupedImage.getColorModel();
    }

    @Override
    public final AffineTransform getGeoTransform()
    {
        // On the single-image path the transform comes from the ImageObject, not from the image
        // that was read.
        return this.image != null ? this.geoTransform : this.groupedImage.getGeoTransform();
    }

    @Override
    public final ImageSampleRaster grab(int x, int y, int width, int height)
        throws Exception
    {
        return this.image != null ? this.image.grab(x, y, width, height) :
            this.groupedImage.grab(x, y, width, height);
    }

    @Override
    public final BufferedImage asBufferedImage() throws Exception
    {
        return this.image != null ? this.image.asBufferedImage() : this.groupedImage.asBufferedImage();
    }

    @Override
    public final void close(boolean resetComponent)
    {
        // close sets database to null at the end, so a second call returns here and nothing is
        // closed twice.
        if(this.database == null) return;
        // Each close below catches and logs its own error, so a failing image close still lets the
        // database close.
        if(this.image != null)
        {
            try
            {
                this.image.close(true);
            }
            catch(Exception e)
            {
                Message.printError("DatabaseAsImage", e, "Error while closing image");
            }
        }
        else
        {
            try
            {
                this.groupedImage.close(true);
            }
            catch(Exception e)
            {
                Message.printError("DatabaseAsImage", e, "Error while closing image");
            }
        }
        try
        {
            // Runs after the image close; in both databases shown, this closes every image space,
            // and each space's objects close their readers.
            this.database.close();
        }
        catch(Exception e)
        {
            Message.printError("DatabaseAsImage", e, "Error while closing image database");
        }
        // After this, image and groupedImage are both null, so the accessors must not be called
        // once the image is closed.
        this.properties = null;
        this.database = null;
        this.imageSpace =
        null;
        this.image = null;
        this.geoTransform = null;
        this.groupedImage = null;
    }
}
