package com.torvibex.orbit.tool.image;

import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.tool.image.database.ImageObject;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.images.ImageRGB24;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.image.raster.RasterTools;
import com.torvibex.tool.image.sample.SampleValue;
import com.torvibex.tool.image.sample.SpecialSamples;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Properties;

/**
 * GroupedImage implements a StandardImage that groups several images to give the
 * illusion of a single image.
 */

public final class GroupedImage
    implements StandardImage
{
    /**
     * Image replacement mode
     */
    public static final int MERGE_REPLACE = 0;

    /**
     * Image addition mode
     */
    public static final int MERGE_ADD = 1;

    /**
     * Property that defines geographic wrapping
     */
    public static final String GEOGRAPHIC_WRAPPING = "GeographicWrapping";

    /**
     * Property for a fixed pixel size
     */
    public static final String FIXED_PIXEL_SIZE = "FixedPixelSize";

    /**
     * Property for a transparent color
     */
    public static final String TRANSPARENT_COLOR = "TransparentColor";

    /**
     * Property for a transparent margin
     */
    public static final String TRANSPARENT_MARGIN = "TransparentMargin";

    /**
     * Property for a background sample
     */
    public static final String BACKGROUND_SAMPLE = "BackgroundSample";

    /**
     * Property for a background weight for image addition
     */
    public static final String BACKGROUND_WEIGHT = "BackgroundWeight";

    /**
     * Property for a normalized background weight value
     */
    public static final String NORMALIZED_WEIGHT_VALUE = "NormalizedWeightValue";

    /**
     * Property for the lowest valid sample
     */
    public static final String VALID_FROM_SAMPLE = "ValidFromSample";

    /**
     * Property for the highest valid sample
     */
    public static final String VALID_TO_SAMPLE = "ValidToSample";

    /**
     * Array holding the images of the group
     */
    private StandardImage[] images;

    /**
     * Array holding the transformations from the pixel coordinates of each
     * subimage to geographic coordinates
     */
    private AffineTransform[] transforms;

    /**
     * Array holding the inverse of the transforms
     */
    private AffineTransform[] inverseTransforms;

    /**
     * Defines how pixels from each image are combined
     */
    private int mergeMode;

    /**
     * @see StandardImage#getSampleModel
     */
    private ImageSampleModel sampleModel;

    /**
     * @see StandardImage#getColorModel
     */
    private ImageColorModel colorModel;

    /**
     * Minimum X coordinate of the image
     */
    private double originX;

    /**
     * Maximum Y coordinate of the image
     */
    private double originY;

    /**
     * Pixel size
     */
    private double pixelSize;

    /**
     * Image width
     */
    private int width;

    /**
     * Image height
     */
    private int height;

    /**
     * @see StandardImage#getGeoTransform
     */
    private AffineTransform geoTransform;

    /**
     * The opposite transform
     */
    private AffineTransform inverseGeoTransform;

    /**
     * true if geographic wrapping
     */
    private boolean geographicWrapping;

    /**
     * Sample used when there are no valid images
     */
    private double backgroundSample;

    /**
     * Transparent color for REPLACE mode
     */
    private double transparentColor;

    /**
     * Transparent margin for REPLACE mode
     */
    private double transparentMargin;

    /**
     * Normalized weight value
     */
    private double normalizedWeightValue;

    /**
     * Background weight
     */
    private double backgroundWeight;

    /**
     * Lowest valid sample
     */
    private double validFromSample;

    /**
     * Highest valid sample
     */
    private double validToSample;

    /**
     * Returns a properties merged with the sample file associated to an image.
     * This method simply appends the ".sample.ini" extension to the name of an
     * image and copies its properties if the file exists.
     *
     * @param name File (image) name
     * @param properties Original properties
     *
     * @return A new instance holding the original and the sample properties;
     * the original properties if the ".sample.ini" is missing or empty
     *
     * @throws Exception if an error occurs while reading the ".sample.ini" file
     */
    public static Properties addSampleProperties(
        String name, Properties properties)
        throws Exception
    {
        // Sample properties are looked up next to the image file under the name plus
        // ".sample.ini".
        String sname = name + ".sample.ini";

        Message.print(
            "GroupedImage",
            "Checking if sample file '" + sname + "' exists? "
            + new File(sname).exists()
        );

        // With no sample file, the caller's own instance is returned, not a copy.
        if (!new File(sname).exists()){
            return properties;
        }

        Properties p0 = Resources.getProperties(sname);

        Message.print("GroupedImage", "Found sample properties " + p0);

        if (p0 == null) {
            return properties;
        }

        // A fresh instance leaves the caller's properties untouched. Sample entries are put last,
        // so they win on equal keys.
        Properties p = new Properties();
        p.putAll(properties);
        p.putAll(p0);

        return p;
    }

    /**
     * Adds geo properties to an instance of Properties
     */
    public static void setGeoProperties(
        double fixedPixelSize,
        double minX,
        double minY,
        int width, int height,
        Properties properties)
    {
        // These keys are the ones the constructor reads when "geo" is "true". Numbers are stored
        // as text and parsed back there.
        properties.setProperty(
            FIXED_PIXEL_SIZE,
            ""+fixedPixelSize
        );

        properties.setProperty(
            "geo", "true"
        );

        properties.setProperty(
            "x0", ""+minX
        );

        properties.setProperty(
            "y0", ""+(minY + height*fixedPixelSize)
        );

        properties.setProperty(
            "width", ""+width
        );

        properties.setProperty(
            "height", ""+height
        );
    }

    /**
     * Creates a grouped image from a single image and an affine transformation
     *
     * @param image Image
     * @param transform transformation from image pixel coordinates to geographic coordinates
     * @param properties configuration properties
     *
     * @throws IllegalArgumentException If there are no images, or the length of the two arrays differs
     * @throws Exception if the grouped image cannot be built
     */
    public GroupedImage(
        StandardImage image,
        AffineTransform transform,
        Properties properties)
        throws Exception
    {
        this(
            new StandardImage[]{image},
            new AffineTransform[]{transform},
            MERGE_REPLACE,
            properties
        );
    }

    /**
     * Creates a grouped image from an image array and a set of geotransformations.  If the transformation array
     * is null, the images are assumed to have a valid geo transform.
     *
     * @param images Images
     * @param transforms transformations from image pixel coordinates to geographic coordinates
     * @param mergeMode how pixels from each subimage are combined
     * @param properties configuration properties
     *
     * @throws IllegalArgumentException If there are no images, or the length of the two arrays differs
     * @throws Exception if the grouped image cannot be built
     */
    public GroupedImage(
        StandardImage[] images,
        AffineTransform[] transforms,
        int mergeMode,
        Properties properties)
        throws Exception
    {
        // 0. Validate arguments

        // Validate transformation and images
        if (transforms == null){
            // Null transforms are taken from each image's own geo transform. This runs before the
            // empty check, so an empty array still reaches it.
            transforms = new AffineTransform[images.length];
            for (int i = 0; i < images.length; i += 1){
                transforms[i] = images[i].getGeoTransform();
            }
        }

        if (images.length == 0) {
            throw new IllegalArgumentException(
                "GroupedImage : No images"
            );
        }

        if ((transforms.length != images.length)) {
            throw new IllegalArgumentException(
                "GroupedImage : The image count " + images.length
                + " differs from the transformation " + transforms.length + " count"
            );
        }

        Message.print("GroupedImage", images.length+" images in group");

        // 1. Initialize internal variables with images and transformations
        this.images = convertPalettes(images);
        this.transforms = transforms;
        this.mergeMode = mergeMode;

        // 2. Get the pixel size directly from the properties if possible
        this.pixelSize = Numbers.getDouble(
            properties.getProperty(FIXED_PIXEL_SIZE), 0.0
        );

        // 3. Compute the smallest pixel size from the transformations
        if (this.pixelSize == 0.0) {
            // With no fixed size (absent or 0.0), the finest pixel size among the subimages is
            // used, so no subimage is downsampled.
            this.pixelSize = minPixelSize(this.transforms);
        }

        // 4. Exit if we don't have a valid pixel size
        if (this.pixelSize <= 0.0) {
            throw new RuntimeException(
                "GroupedImage : Unable to get the pixelsize"
            );
        }

        // 5. Log basic properties
        Message.print("GroupedImage", "Grouped image has pixel size " + this.pixelSize);
        if (this.mergeMode == MERGE_REPLACE){
            Message.print("GroupedImage", "The image merge mode is REPLACE");
        }
        if (this.mergeMode == MERGE_ADD){
            Message.print("GroupedImage", "The image merge mode is ADD");
        }

        // 6. If a geo-property is defined, use the explicit properties
        if (properties.getProperty("geo", "false").equalsIgnoreCase("true")){

            Message.print("GroupedImage", "Using geo properties");

            // These keys are parsed without defaults; a missing one makes the constructor throw.
            this.originX = Double.parseDouble(properties.getProperty("x0"));
            this.originY = Double.parseDouble(properties.getProperty("y0"));
            this.width = Integer.parseInt(properties.getProperty("width"));
            this.height = Integer.parseInt(properties.getProperty("height"));

            Message.print("GroupedImage", "Grouped image has size ("+this.width+","+this.height+")");

        // 7. Otherwise compute the geotransformation
        }else{
            SpatialBounds bounds = new SpatialBounds();

            for (int i = 0; i < this.images.length; i += 1) {
                StandardImage image  = this.images[i];
                AffineTransform transform = this.transforms[i];

                Point2D.Double tmin = new Point2D.Double();
                Point2D.Double tmax = new Point2D.Double();
                CoordinateUtils.affineTransformBounds2D(
                    0.0, 0.0,
                    image.getWidth(), image.getHeight(),
                    transform, tmin, tmax
                );

                bounds.add(SpatialBounds.fromXY(tmin.x, tmin.y, tmax.x, tmax.y));
            }

            if (!bounds.isValid()){
                throw new RuntimeException(
                    "GroupedImage : Unable to get the bounds"
                );
            }

            // Origin is the top-left corner: minimum X and maximum Y, because rows run downward.
            this.originX = bounds.getMinX();
            this.originY = bounds.getMaxY();
            // Sizes are rounded up so the whole union is covered. Example: a width of 100.5 with
            // pixel size 10 gives 11 pixels.
            this.width   = (int) (Math.ceil((bounds.getSizeX()/pixelSize)));
            this.height  = (int) (Math.ceil((bounds.getSizeY()/pixelSize)));

            Message.print(
                "GroupedImage", "Grouped image has size ("+this.width+","+this.height+")"
            );
        }

        // 8. Construct the geo transform
        this.geoTransform =
            new AffineTransform(
                pixelSize, 0.0,
                0.0, -pixelSize,
                originX, originY
            );

        this.inverseGeoTransform =
            geoTransform.createInverse();

        this.geographicWrapping =
            properties.getProperty(
                GEOGRAPHIC_WRAPPING, "false"
            ).equalsIgnoreCase("true");

        Message.print("GroupedImage", "Geographic wrapping? "+this.geographicWrapping);

        this.inverseTransforms = new AffineTransform[this.images.length];
        for (int i = 0; i < this.images.length; i += 1){
            // Each subimage transform must be invertible or the constructor throws.
            this.inverseTransforms[i] = this.transforms[i].createInverse();
        }

        // 9. Filter the sample models

        // Validate sample models
        this.sampleModel = this.images[0].getSampleModel();
        // Only the band count per pixel and the data type are compared. The first image's model is
        // used for the whole group.
        for (int i = 1; i < this.images.length; i +=1){

            ImageSampleModel s1 = this.images[i].getSampleModel();
            ImageSampleModel s0 = this.sampleModel;

            boolean validModel = true;

            if (s1.getSamplesPerPixel() != s0.getSamplesPerPixel()){
                validModel = false;
            }

            if (s1.getSampleDataType() != s0.getSampleDataType()){
                validModel = false;
            }

            if (!validModel){
                throw new RuntimeException(
                    "GroupedImage : Incompatible sample models "
                    + this.sampleModel + " and " + this.images[i].getSampleModel()
                );
            }
        }

        // 10. Filter the color models

        // Validate color models
        ImageColorModel c0 = this.images[0].getColorModel();
        for (int i = 1; i < this.images.length; i +=1){

            ImageColorModel c1 = this.images[i].getColorModel();

            if (!c1.isCompatible(c0)){
                throw new RuntimeException(
                    "GroupedImage : Incompatible color models "
                    + c0 + " and " + this.images[i].getColorModel()
                );
            }
        }

        // 11. Get the background sample
        double bkgdSample = getSampleModel().createWhiteSample().getValue();
        if (c0.getMissingValue() != null){
            bkgdSample = c0.getMissingValue();
        }

        // 12. Get image properties
        this.backgroundSample = Numbers.getDouble(
            properties.getProperty(BACKGROUND_SAMPLE),
            bkgdSample
        );

        // The transparent color defaults to the background sample, so background pixels in sources
        // are skipped in REPLACE mode.
        this.transparentColor = Numbers.getDouble(
            properties.getProperty(TRANSPARENT_COLOR),
            this.backgroundSample
        );

        this.transparentMargin = Numbers.getInteger(
            properties.getProperty(TRANSPARENT_MARGIN),
            0
        );

        this.backgroundWeight = Numbers.getDouble(
            properties.getProperty(BACKGROUND_WEIGHT), 0.0
        );

        this.normalizedWeightValue = Numbers.getDouble(
            properties.getProperty(NORMALIZED_WEIGHT_VALUE), 0.0
        );

        this.validFromSample = Numbers.getDouble(
            properties.getProperty(VALID_FROM_SAMPLE), 0.0
        );

        this.validToSample = Numbers.getDouble(
            properties.getProperty(VALID_TO_SAMPLE), 0.0
        );

        // 13. Create the color model from the first image, using the
        //     background sample as missing value
        Double background = null;
        if (c0.getMissingValue() != null){
            background = c0.getMissingValue();
        }
        if (properties.containsKey(BACKGROUND_SAMPLE)){
            background = this.backgroundSample;
        }

        Message.print("GroupedImage", "Grouped image properties are "+properties);
        Message.print("GroupedImage", BACKGROUND_SAMPLE+" is "+this.backgroundSample);
        Message.print("GroupedImage", "TransparentSample is "+this.transparentColor);
        Message.print("GroupedImage", TRANSPARENT_MARGIN+" is "+this.transparentMargin);
        Message.print("GroupedImage", VALID_FROM_SAMPLE+" is "+this.validFromSample);
        Message.print("GroupedImage", VALID_TO_SAMPLE+" is "+this.validToSample);
        Message.print("GroupedImage", "The background sample is "+background);

        this.colorModel =
            new ImageColorModel(
                c0.getBandNames(),
                c0.getColorTable(),
                background,
                background,
                c0.hasThematicSamples()
            );
    }

    /**
     * Transform palette images into RGB images
     *
     * @param images original images
     *
     * @return Transformed images
     */
    private static StandardImage[] convertPalettes(StandardImage[] images)
    {
        // A single image keeps its palette; only groups are converted.
        if (images.length < 2){
            return images;
        }

        int count = 0;

        for (StandardImage i : images){
            if (i.getSampleModel().getBandCount() == 1 && i.getColorModel().getColorTable() != null){
                count += 1;
            }
        }

        // When at least one image is single-band with a color table, every image is converted, not
        // only the palette ones.
        if (count == 0){
            return images;
        }else{
            Message.print("GroupedImage", "Treating " + count + "/" + images.length + " palette images as RGB images");
            StandardImage[] nimages = new StandardImage[images.length];

            for (int i = 0; i < images.length; i += 1){
                nimages[i] = ImageRGB24.create(images[i]);
            }

            return nimages;
        }
    }

    /**
     * Returns the smallest pixel size of the transformations
     */
    private static double minPixelSize(AffineTransform[] transforms){
        // Assumes at least one transform; the constructor checks this first.
        double size = ImageObject.getPixelSize(transforms[0]);
        for (int i = 1; i < transforms.length; i += 1){
            double size1 = ImageObject.getPixelSize(transforms[i]);
            if (size1 < size){
                size = size1;
            }
        }
        return size;
    }

    /**
     * @return Width
     */
    @Override
    public final int getWidth()
    {
        return width;
    }

    /**
     * @return Height
     */
    @Override
    public final int getHeight()
    {
        return height;
    }

    /**
     * @return Sample model
     */
    @Override
    public final ImageSampleModel getSampleModel()
    {
        return sampleModel;
    }

    /**
     * @return Color model
     */
    @Override
    public final ImageColorModel getColorModel()
    {
        return colorModel;
    }

    /**
     * @return Geo transform
     */
    @Override
    public final AffineTransform getGeoTransform()
    {
        return geoTransform;
    }

    /**
     * Returns pixel bounds from two corners considering the affine transformation and the
     * width and height of the raster.
     * <br>When the bounds do not overlap the raster, <code>null</code> is returned.
     *
     * @param tmin First corner
     * @param tmax Second corner
     * @param transform Affine transformation
     * @param width Raster width
     * @param height Raster height
     *
     * @return {x, y, width, height} with integer coordinates fitted to the raster width and height
     */
    public static int[] getPixelBounds(
        Point2D.Double tmin, Point2D.Double tmax,
        AffineTransform transform,
        int width, int height)
    {
        Point2D.Double min = new Point2D.Double();
        Point2D.Double max = new Point2D.Double();
        CoordinateUtils.affineTransformBounds2D(tmin.getX(), tmin.getY(), tmax.getX(), tmax.getY(), transform, min, max);

        // Example: min (-2.3, 5.7), max (10.2, 8.1), width 8, height 20. Flooring and ceiling give
        // (-3, 5) and (11, 9), which clip to {0, 5, 8, 4}.
        int minx = (int) Math.floor(Numbers.clean(min.x));
        int miny = (int) Math.floor(Numbers.clean(min.y));
        int maxx = (int) Math.ceil(Numbers.clean(max.x));
        int maxy = (int) Math.ceil(Numbers.clean(max.y));

        // No need to compute never-showed pixels...
        if (minx >= width){
            // Null means no pixel of the raster is covered. Callers must skip the raster rather
            // than grab it.
            return null;
        }
        if (minx < 0){
            minx = 0;
        }
        if (miny >= height){
            return null;
        }
        if (miny < 0){
            miny = 0;
        }

        if (maxx <= minx){
            return null;
        }
        if (maxx > width){
            maxx = width;
        }

        if (maxy <= miny){
            return null;
        }
        if (maxy > height){
            maxy = height;
        }

        return
            new int[]{
                minx,
                miny,
                maxx-minx,
                maxy-miny
            };
    }

    /**
     * Returns the pixel bounds of an image covered by two corners.
     */
    public static int[] getPixelBounds(
        Point2D.Double min, Point2D.Double max,
        AffineTransform transform,
        StandardImage image)
    {
        return getPixelBounds(
            min, max,
            transform,
            image.getWidth(), image.getHeight()
        );
    }

    /**
     * Checks if all samples are within minmax bounds with respect to a minval center
     */
    private static boolean allWithin(
        SampleValue[] samples,
        double minval,
        double maxmin)
    {
        for (int i = 0; i < samples.length; i += 1){
            // Example: color 0, margin 2 means the samples (1, -2, 0) are all within the margin,
            // while (3, 0, 0) is not. A margin of 0 requires an exact match.
            if (Math.abs(samples[i].getValue()-minval) > maxmin){
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true if a value is within a minval/maxval range
     *
     * @param v Value
     * @param minval Min value
     * @param maxval Max value
     *
     * @return true if minval &lt;= v &lt;= maxval, or if minval equals maxval
     */
    private static boolean inRange(double v, double minval, double maxval)
    {
        // Equal bounds switch the filter off. With both defaults at 0.0, every value is accepted.
        if (maxval == minval){
            return true;
        }

        if (v < minval) {
            return false;
        }

        if (v > maxval){
            return false;
        }

        return true;
    }

    /**
     * Copies all the samples of an image to the grouped image
     */
    private static void mergeSamples(
        ImageSampleRaster target, SpecialSamples specialTarget,
        AffineTransform transform,
        ImageSampleRaster source, SpecialSamples specialSource, SampleValue[] samples,
        double transparentColor, double transparentMargin,
        int mergeMode,
        double validFromSample, double validToSample
        )
    {
        int targetWidth = target.getWidth();
        int targetHeight = target.getHeight();
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        double scalex = transform.getScaleX();
        // Stepping one target pixel along a row moves the source point by (m00, m10), that is
        // (getScaleX, getShearY). The name shearx holds that Y step.
        double shearx = transform.getShearY();
        Point2D.Double p = new Point2D.Double();
        boolean isGray16 = source.getSampleModel().getBandCount() == 1
            && source.getSampleModel().getBitsPerSample() > 8;

        RasterCursor ct = target.createCursor();
        RasterCursor cs = source.createCursor();
        SampleValue copy = SampleValue.create(0.0);

        for (int y = 0; y < targetHeight; y += 1){
            ct.setPosition(0,y);
            p.x = 0.0;
            p.y = y;

            // Only the first pixel of each row is transformed exactly. The rest of the row is
            // reached by adding the per-pixel steps.
            transform.transform(p, p);
            double x = p.x;
            double dx = scalex;

            double ymin = p.y;
            double dymin = shearx;

            for (int x1 = 0; x1 < targetWidth; x1 += 1){
                // The cast truncates toward zero to pick the source pixel. Target pixels that fall
                // outside the tile are left unchanged.
                int xSample = (int) x;
                int ySample = (int) ymin;

                if (
                    xSample >= 0
                    && xSample < sourceWidth
                    && ySample >= 0
                    && ySample < sourceHeight
                    ){
                    cs.setPosition(xSample, ySample);
                    for (int b = 0; b < samples.length; b += 1){
                        source.getSample(cs, b, samples[b], specialSource);
                    }

                    // In REPLACE mode, copy the valid samples unless the source is not
                    // gray16 and all samples are within the transparent margin
                    if (mergeMode == MERGE_REPLACE) {

                        // A non-gray16 pixel is skipped only when every band is within the margin
                        // of the transparent color. Gray16 sources are never treated as
                        // transparent.
                        if (isGray16 || !allWithin(samples, transparentColor, transparentMargin)) {
                            for (int b = 0; b < samples.length; b += 1) {
                                // Each band is checked on its own, so a pixel can be partly
                                // written when only some bands are in the valid range.
                                if (inRange(samples[b].getValue(), validFromSample, validToSample)) {
                                    target.setSample(ct, b, samples[b], specialTarget);
                                }
                            }
                        }

                        // In ADD mode, add the valid samples to the target samples
                    }else if (mergeMode == MERGE_ADD) {
                        for (int b = 0; b < samples.length; b += 1) {
                            if (inRange(samples[b].getValue(), validFromSample, validToSample)) {
                                // ADD reads the running target value and adds the source value, so
                                // overlapping images sum per band.
                                target.getSample(ct, b, copy, specialTarget);
                                copy.addValue(samples[b].getValue());
                                target.setSample(ct, b, copy, specialTarget);
                            }
                        }
                    }
                }

                ct.next();

                x += dx;
                ymin += dymin;
            }
        }
    }

    /**
     * Normalizes the samples by the weight held in the last band. Pixels whose weight
     * is below the background weight get the background sample.
     */
    private static void normalizeWeights(
        ImageSampleRaster target,
        SpecialSamples specialTarget,
        double backgroundWeight,
        double backgroundSample,
        double normalizedWeightValue)
    {
        int w = target.getWidth();
        int h = target.getHeight();
        int b0 = target.getSampleModel().getBandCount();
        // The last band holds the accumulated weight; the other bands hold sums.
        int b = b0-1;

        RasterCursor c = target.createCursor();
        SampleValue copy = SampleValue.create(0.0);

        for (int y = 0; y < h; y += 1){
            c.setPosition(0,y);
            for (int x = 0; x < w; x += 1){
                target.getSample(c, b, copy, specialTarget);

                // A weight below the threshold makes the pixel background in every band except the
                // weight band. With the default threshold 0.0 only negative weights qualify.
                if (copy.getValue() < backgroundWeight){
                    copy.setValue(backgroundSample);
                    for (int k = 0; k < b0; k += 1){
                        if (k == b){
                            continue;
                        }
                        target.setSample(c, k, copy, specialTarget);
                    }
                }
                else if (normalizedWeightValue != 0.0){
                    double ka = copy.getValue();
                    // Each band is scaled so the weight becomes normalizedWeightValue. Example:
                    // weight 4, normalized value 1, band sum 200 gives 50 and a weight of 1. A
                    // weight of 0 turns every band to 0. A normalized value of 0.0 leaves the raw
                    // sums.
                    double kb =  ka == 0.0 ? 0.0 : normalizedWeightValue/ka;
                    for (int k = 0; k < b0; k += 1){
                        if (k == b){
                            copy.setValue(normalizedWeightValue);
                            target.setSample(c, b, copy, specialTarget);
                        }else{
                            target.getSample(c, k, copy, specialTarget);
                            copy.setValue(kb*copy.getValue());
                            target.setSample(c, k, copy, specialTarget);
                        }
                    }
                }

                c.next();
            }
        }
    }

    /**
     * Returns a fragment of the grouped image
     *
     * <br>The image will be constructed from each subimage according to the merge mode.
     * <br>A replace mode can use a transparency margin for surrounding transparent values.
     * <br>An add mode can use a weight threshold for pixels that should be ignored.
     *
     * @param minx leftmost pixel in the virtual image
     * @param miny topmost pixel in the virtual image
     * @param width fragment width
     * @param height fragment height
     *
     * @return image fragment
     *
     * @exception Exception If a subimage cannot be grabbed
     */
    @Override
    public final ImageSampleRaster grab(
        int minx, int miny,
        int width, int height
        )
        throws Exception
    {
        // Create the target specifications
        ImageSampleRaster target =
            getSampleModel().createRaster(
                width, height, getColorModel()
            );
        SpecialSamples specialTarget =
            getColorModel().getSpecialSamples();

        // Scratch pixel reused by every merge call.
        SampleValue[] samples = getSampleModel().createPixel(0.0);
        // These aliases refer to the same target raster, specials and instance.
        SpecialSamples specialSamples = specialTarget;
        ImageSampleRaster grp = target;
        GroupedImage image = this;

        // Compute the pixel bounds that are covered by this image
        Point2D.Double tmin = new Point2D.Double();
        Point2D.Double tmax = new Point2D.Double();
        CoordinateUtils.affineTransformBounds2D(
            minx, miny,
            minx + grp.getWidth(), miny + grp.getHeight(),
            image.geoTransform, tmin, tmax
        );

        // Initialize the sample offset
        double[] xoffsets = new double[]{0.0};
        if (image.geographicWrapping){
            // With wrapping, each subimage is also tried one full 360 turn left and right in
            // geographic X. This lets a fragment crossing the seam pick up pixels from the other
            // side.
            xoffsets = new double[]{-360.0, 0.0, 360.0};
        }

        // Initialize the grouped image
        SampleValue sample0 = SampleValue.create(0.0);
        // REPLACE starts from the background sample so uncovered pixels show it. ADD keeps 0.0 so
        // sums and weights start from zero.
        if (image.mergeMode == MERGE_REPLACE){
            sample0.setValue(image.backgroundSample);
        }
        RasterTools.fillPart(
            grp, 0, 0, grp.getWidth(), grp.getHeight(), sample0
        );

        // Draw image fragments
        for (int k = 0; k < image.images.length; k += 1){

            StandardImage source = image.images[k];

            // Draw the image several times for geographic wrapping, if required
            for (double offset : xoffsets) {

                // Compute the bounds that qualify on this particular image
                Point2D.Double tmin1 = new Point2D.Double(tmin.x+offset, tmin.y);
                Point2D.Double tmax1 = new Point2D.Double(tmax.x+offset, tmax.y);
                int[] sourceBounds = getPixelBounds(tmin1, tmax1, image.inverseTransforms[k], source);
                if (sourceBounds == null){
                    continue;
                }

                // Construct the affine transformation that merges the two images
                AffineTransform t = new AffineTransform();
                // concatenate applies the rightmost step first. A fragment pixel is shifted by
                // (minx, miny) into grouped-image pixels, then mapped to geographic coordinates
                // and shifted by the wrapping offset. It is then mapped into source pixels and
                // moved by the tile origin, so the result lands in tile pixels.
                t.concatenate(AffineTransform.getTranslateInstance(-sourceBounds[0], -sourceBounds[1]));
                t.concatenate(image.inverseTransforms[k]);
                t.concatenate(AffineTransform.getTranslateInstance(offset, 0.0));
                t.concatenate(image.geoTransform);
                t.concatenate(AffineTransform.getTranslateInstance(minx, miny));

                // Grab and merge the pixels from the image
                ImageSampleRaster tile = source.grab(
                    sourceBounds[0], sourceBounds[1],
                    sourceBounds[2], sourceBounds[3]
                );
                SpecialSamples specialTile =
                    tile.getColorModel().getSpecialSamples();

                // Merge this tile before closing it. Later images are merged after earlier ones,
                // so in REPLACE mode they overwrite overlapping pixels.
                mergeSamples(
                    grp, specialSamples,
                    t,
                    tile, specialTile, samples,
                    image.transparentColor, image.transparentMargin,
                    image.mergeMode,
                    image.validFromSample,
                    image.validToSample
                );

                // Close the tile
                tile.close();
            }
        }

        // In ADD mode, normalize the weights
        if (image.mergeMode == MERGE_ADD){
            // Normalization runs once, after all subimages and wrapping offsets have been summed.
            normalizeWeights(
                grp,
                specialSamples,
                image.backgroundWeight,
                image.backgroundSample,
                image.normalizedWeightValue
            );
        }

        // Return the grouped image
        return target;
    }

    /**
     * Returns a BufferedImage
     *
     * @see StandardImage#asBufferedImage
     * @see BufferedImageFactory
     */
    @Override
    public final BufferedImage asBufferedImage()
        throws Exception
    {
        return BufferedImageFactory.create(this);
    }

    /**
     * Releases the images of the group
     */
    @Override
    public final void close(boolean flag)
    {
        if (images == null) {
            return;
        }

        // Subimages are closed only when the flag is true. One failing close is logged and the
        // rest still run.
        if (flag){
            for (int i = 0; i < images.length; i += 1){
                try{
                    images[i].close(true);
                }catch(Exception e){
                    Message.printError(
                        "GroupedImage", e, "Error while closing image"
                    );
                }
            }
        }

        // The array is cleared even without closing, so a second call returns at once.
        images = null;
    }
}
