package com.torvibex.orbit.tool.kerneldensity;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.object.attribute.AttributeBreaks;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.modifier.AttributeQuery;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.modifier.ValueRange;
import com.torvibex.orbit.core.render.renderer.ImageRenderer;
import com.torvibex.orbit.core.render.style.ImageStyle;
import com.torvibex.tool.Files;
import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.images.RasterImage;
import com.torvibex.tool.image.raster.DoubleRaster;
import com.torvibex.tool.image.sample.SpecialSamples;
import com.torvibex.tool.image.util.FloatHistogram;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.task.TaskManager;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class is a quartic Kernel Density Estimator.
 *
 * The class accumulates a set of 2D spatial points with a given weight.<p>
 *
 * The density estimate is expressed by a raster image, representing an array of KDE values, over the requested
 * area.<p>
 *
 * After all points have been added, finishedAddingPoints must be called before the density is calculated.
 */
public final class KernelDensity {

    // Equal-division break method.
    public static final int BREAK_EQUAL_INTERVAL = 1;
    // Equal amount break method.
    public static final int BREAK_EQUAL_AMOUNT = 2;
    // Natural breaks break method.
    public static final int BREAK_NATURAL_BREAKS = 3;

    // A single-band double sample model.
    private final static ImageSampleModel sampleModel = new ImageSampleModel( 1, 1, 109, 5, false );

    // Density bandwidth.
    private double bandwidth;
    // Density scale.
    private double scale;
    // The grid of source points.
    private SourceGrid grid = new SourceGrid();
    // Maximum distance.
    private double maxDistance;
    // Minimum delta.
    private double minDelta;
    // Bandwidth squared.
    private double bandwidthSquared;
    // Inverse bandwidth squared.
    private double inverseBandwidthSquared;
    // Extra normalizing factor.
    private double normalizer;

    /**
     * Adds points to the density estimator.
     *
     * @param dataSet The points DataSet.
     * @param modelId The ID of the model to use from the DataSet.
     * @param xName The name of the attribute column containing the X values.
     * @param yName The name of the attribute column containing the Y values.
     * @param objectFilter Optional object filter that may be used to select objects from the DataSet.
     */
    public final void addPoints( final DataSet dataSet, final long modelId, final String xName, final String yName,
                                 final ObjectFilter objectFilter ) throws Exception {
        // Load points.
        grid.loadPoints( dataSet, modelId, xName, yName, objectFilter );
    }

    /**
     * Adds points to the density estimator.
     *
     * @param dataSet The points DataSet.
     * @param modelId The ID of the model to use from the DataSet.
     * @param xName The name of the attribute column containing the X values.
     * @param yName The name of the attribute column containing the Y values.
     */
    public final void addPoints( final DataSet dataSet, final long modelId, final String xName, final String yName )
            throws Exception {
        // Add points.
        addPoints( dataSet, modelId, xName, yName, null );
    }

    /**
     * Adds points to the density estimator.
     *
     * @param dataSet The points DataSet.
     * @param modelId The ID of the model to use from the DataSet.
     * @param objectFilter Optional object filter that may be used to select objects from the DataSet.
     */
    public final void addPoints( final DataSet dataSet, final long modelId, final ObjectFilter objectFilter )
            throws Exception {
        // Add points, using an object filter.
        addPoints( dataSet, modelId, null, null, objectFilter );
    }

    /**
     * Adds points to the density estimator.
     *
     * @param dataSet The points DataSet.
     * @param modelId The ID of the model to use from the DataSet.
     */
    public final void addPoints( final DataSet dataSet, final long modelId ) throws Exception {
        // Add points.
        addPoints( dataSet, modelId, null, null );
    }

    /**
     * Removes currently stored points.
     */
    public final void removePoints() {
        // Clear the grid with all cells.
        grid.clearPoints();
    }

    /**
     * This method must be called when all points have been added.
     *
     * @param bandwidth The weighting distance (the kernel radius), expressed in the unit of the original point
     * coordinates.
     * @param scale The scale factor.
     */
    public final void finishedAddingPoints( final double bandwidth, final double scale ) {
        // Store values.
        this.bandwidth = bandwidth;
        // All derived values below depend on bandwidth, so calling this again after adding more
        // points rebuilds them and the grid. Example: bandwidth 10, scale 1 gives bandwidthSquared
        // 100, inverseBandwidthSquared 0.01 and normalizer 3 / (PI * 100), about 0.00955, with
        // grid cells 10/3 wide. The search window of 2 * bandwidth is then 6 cell widths, touching
        // up to 7 cells per axis.
        this.scale = scale;
        // Compute various parameter needed to calculate the density.
        // Maximum distance for influence calculation = 'weighting distance'.
        maxDistance = Math.abs( bandwidth );
        // Minimum distance delta.
        minDelta = -maxDistance;
        // The squared radius.
        bandwidthSquared = bandwidth * bandwidth;
        // The inverse squared radius.
        inverseBandwidthSquared = 1d / bandwidthSquared;
        // Extra normalizing factor: scale * 3 / (PI * h^2).
        normalizer = scale * 3.0 / Math.PI / bandwidthSquared;
        // Build the internal grid with a cell size of a third of the bandwidth.
        grid.buildGrid( this.bandwidth / 3d );
    }

    /**
     * Returns the Bandwidth of this density estimator.
     */
    public final double getBandwidth() {
        return bandwidth;
    }

    /**
     * Returns the Scale of this density estimator.
     */
    public final double getScale() {
        return scale;
    }

    /**
     * Estimates the density for the given coordinates. This method sums up contributions
     * of all stored points, which are within the bandwidth (radius) of the given point.<p>
     *
     * The implementation is optimized to use a grid structure, which stores points in
     * areas of a certain size. This acts like a spatial index, which allows to restrict
     * the point iteration to the cells around the given point.
     *
     * @param x The X coordinate to calculate density.
     * @param y The Y coordinate to calculate density.
     * @return The estimated density for location(x,y).
     */
    private double estimateDensity( final double x, final double y, final SourceCellIterator cellIterator ) {
        // The resulting sum.
        double sum = 0.0;
        // Set the x,y grid retrieval window. Rows and columns correspond to y,x.
        grid.initIterator( cellIterator, x - bandwidth, y - bandwidth, x + bandwidth, y + bandwidth );
        // Count the total cells that must be checked.
        int count = cellIterator.cellCount();
        // Iterate over all cells to check.
        for( int i = 0; i < count; i++ ) {
            // Retrieve next cell.
            SourceCell cell;
            // The window can include cells that hold no points, so next may return null; such
            // cells are skipped, but count still covers the whole window.
            if( ( cell = cellIterator.next() ) != null ) {
                // Retrieve constant references to the coordinate and weight arrays.
                final double[] px = cell.xs;
                // These are local copies of the array references, read in the inner loop; the
                // arrays themselves are not changed here.
                final double[] py = cell.ys;
                final double[] pw = cell.weights;
                // Iterate over all points in this cell.
                for( int idx = 0; idx < px.length; idx++ ) {
                    // Estimate distance on X axis.
                    double dx = x - px[ idx ];
                    // If distance on X too large, try next point.
                    if( ( dx < minDelta ) || ( dx > maxDistance ) ) {
                        // This box test rejects far points with two comparisons before any
                        // squaring; minDelta is -maxDistance, so both sides of the axis are
                        // covered.
                        continue;
                    }
                    // Estimate distance on Y axis.
                    double dy = y - py[ idx ];
                    // If distance on Y too large, try next point.
                    if( ( dy < minDelta ) || ( dy > maxDistance ) ) {
                        // Points that pass both axis tests lie in the square around (x, y); those
                        // in its corners are still rejected by the squared-distance test below.
                        continue;
                    }
                    // Calculate real distance.
                    double dd = dx * dx + dy * dy;
                    // Check if within radius.
                    if( !( dd > bandwidthSquared ) ) {
                        // Quatric Kernel density function :
                        // K(x) = (3 / PI) * (1 - ||x||^2)^2 where ||x||^2 <= 1, where h is the bandwidth (radius).
                        // Note: h is included in the 'normalizer'.
                        final double kde = 1 - ( dd * inverseBandwidthSquared );
                        // Add value to sum.
                        sum += ( pw[ idx ] * kde * kde );
                    }
                }
            }
        }
        // Apply the normalizing factor to a non-zero sum.
        if( sum != 0.0 ) {
            // The normalizer is applied once per location rather than once per point. Example with
            // bandwidth 10, a point at distance 5 and weight 1: (1 - 25/100)^2 = 0.5625, times
            // about 0.00955, gives about 0.00537. Skipping the multiply keeps locations with no
            // contributions at exactly 0.0, even when the normalizer is not finite, since 0 *
            // Infinity would be NaN.
            sum *= normalizer;
        }
        // Return total.
        return sum;
    }

    /**
     * Fill a subset of the raster passed in.
     *
     * @param raster The raster image to fill.
     * @param fromRow Row to start.
     * @param toRow Row to end.
     */
    final void fillRaster( final RasterImage raster, final int fromRow, final int toRow ) {
        // Get the double buffer.
        final DoubleRaster doubleRaster;
        // The raster must be backed by a DoubleRaster, or the cast throws ClassCastException.
        final int width = ( doubleRaster = (DoubleRaster)raster.getRaster() ).getWidth();
        doubleRaster.getHeight();
        // The buffer is row-major, so pixel (c, r) sits at index r * width + c.
        final double[] buffer = doubleRaster.getDoubleBuffer();
        // Example: fromRow 3 and width 100 start writing at index 300.
        int offset = fromRow * width;
        // Get the geotransform.
        final AffineTransform geoTransform = raster.getGeoTransform();
        // The point and the cell iterator are created per call, so concurrent calls on different
        // row ranges do not share mutable state; the point is reused for every pixel to avoid
        // allocations.
        final Point2D.Double point = new Point2D.Double();
        // Create the suitable cell iterator.
        final SourceCellIterator cellIterator = new SourceCellIterator( grid );
        // Fill range.
        for( int r = fromRow; r < toRow; r++ ) {
            // toRow is exclusive, and offset advances once per pixel, so this call writes exactly
            // indices fromRow * width up to toRow * width and touches no other rows.
            for( int c = 0; c < width; c++, offset++ ) {
                // Transform to world coordinates.
                point.x = c;
                point.y = r;
                // The integer column and row indices are transformed as they are, with no
                // half-pixel offset, and the result is written back into the same point.
                geoTransform.transform( point, point );
                // Estimate density.
                buffer[ offset ] = estimateDensity( point.x, point.y, cellIterator );
            }
        }
    }

    /**
     * Returns the KDE as a Raster Image.
     *
     * @param width The raster width.
     * @param height The raster height.
     * @param buffer The double buffer to use as the raster buffer.
     * @param geoTransform The geospatial transform used to georeference the raster.
     * It maps the desired raster space into world map coordinates.
     * @param progressMonitor Optional progress monitor.
     * @return A raster image containing the calculated KDE.
     * @throws Exception In case of a calculation error.
     */
    public final RasterImage calculateAsRaster( final int width, final int height, final double[] buffer,
                                                final AffineTransform geoTransform,
                                                final ProgressMonitor progressMonitor ) throws Exception {
        // Create a grayscale color model.
        final ImageColorModel colorModel = new ImageColorModel( new String[] { "Gray" }, null, null, null, false );
        // Create a DoubleRaster to use as the raster buffer.
        final DoubleRaster raster = new DoubleRaster( sampleModel, colorModel, width, height, buffer );
        // Create a RasterImage to output the KDE as an image.
        final RasterImage img = new RasterImage( raster, colorModel, geoTransform );
        // Extract sub-fill tasks.
        int rowsPerTask = height / 100;
        // height / 100 aims at about 100 tasks; any height below 100 divides to 0, so each row
        // becomes its own task.
        if( rowsPerTask == 0 ) {
            rowsPerTask = 1;
        }
        // This is a ceiling division. Example: height 250 gives 2 rows per task and (249 / 2) + 1
        // = 125 tasks. Height 0 gives (-1 / 1) + 1 = 0 tasks.
        final int taskCount = ( ( height - 1 ) / rowsPerTask ) + 1;
        // The rows counter for use as the progress monitor. AtomicInteger allows to avoid synchronization.
        final AtomicInteger rowsCounter = new AtomicInteger( 0 );
        // Register new main task.
        if( progressMonitor != null ) {
            // Progress runs from 0 to height and is counted in rows through rowsCounter.
            progressMonitor.newTask( "Kernel Density Calculation", 0, height );
        }
        // Create the sub-tasks.
        final ArrayList tasks = new ArrayList<>( taskCount );
        // Prepare a task for raster filling.
        for( int k = 0; k < taskCount; k++ ) {
            // Create the task and add it to the list.
            final int fromRow = k * rowsPerTask;
            // The last task is clamped to height when height is not a multiple of rowsPerTask.
            final int toRow = ( fromRow + rowsPerTask <= height ? fromRow + rowsPerTask : height );
            // All tasks share img and rowsCounter, but their row ranges do not overlap, so each
            // buffer index is written by only one task.
            tasks.add( new KernelDensityTask( this, img, fromRow, toRow, progressMonitor, rowsCounter ) );
        }
        // The reported time covers only the task run, not the buffer or image setup above.
        final long startTime = System.currentTimeMillis();
        // Run all image fill tasks.
        TaskManager.run( "Kernel density as raster", tasks );
        // Report the elapsed time.
        Message.print( "KernelDensity", "Calculated KDE (" + width + "," + height + ") in "
                + ( System.currentTimeMillis() - startTime ) + " ms" );
        // Finish progress monitor task.
        if( progressMonitor != null ) {
            progressMonitor.finishTask();
        }
        return img;
    }

    /**
     * Creates a KDE raster image of the given size.
     *
     * @param width The raster width.
     * @param height The raster height.
     * @param geoTransform The geospatial transform of the raster.
     * @param progressMonitor Optional progress monitor.
     * @return A RasterImage representing the KDE.
     * @throws Exception In case of a calculation error.
     */
    public final RasterImage calculateAsRaster( final int width, final int height,
                                                final AffineTransform geoTransform,
                                                final ProgressMonitor progressMonitor ) throws Exception {
        // Double buffer.
        final double[] buffer = new double[width * height];
        // Calculate KDE as raster.
        return calculateAsRaster( width, height, buffer, geoTransform, progressMonitor );
    }

    /**
     * Creates a KDE raster image based on the provided view definition.
     *
     * @param viewDefinition The view definition.
     * @param progressMonitor Optional progress monitor.
     * @return A RasterImage representing the KDE.
     * @throws Exception In case of a calculation error.
     */
    public final RasterImage calculateAsRaster( final ViewDefinition viewDefinition,
                                                final ProgressMonitor progressMonitor ) throws Exception {
        // The full view pixel size and the view's render-to-system transform are used; the result
        // is not normalized.
        return calculateAsRaster( viewDefinition.getViewWidth(), viewDefinition.getViewHeight(),
                                  viewDefinition.getWorkSet().getRenderToSystemTransform(), progressMonitor );
    }

    /**
     * Normalizes the raster using the 'normalizing factor' principle. That is, the KDE values of
     * the raster are divided by the maximum value of the raster, then multiplied by 'maxValue'.
     *
     * @param raster The KDE raster.
     * @param maxValue The maximum value of the normalized raster.
     */
    public static void normalize( final RasterImage raster, final double maxValue ) {
        // Get the double buffer.
        final DoubleRaster doubleRaster;
        // Like fillRaster, this requires a DoubleRaster and changes its buffer in place.
        final double[] buffer = ( doubleRaster = (DoubleRaster)raster.getRaster() ).getDoubleBuffer();
        final int width = doubleRaster.getWidth();
        final int height = doubleRaster.getHeight();
        // Calculate maximum.
        int pos = 0;
        // max starts at 0, so a raster whose values are all zero or negative keeps max at 0 and
        // returns unchanged below.
        double max = 0;
        for( int r = 0; r < height; r++ ) {
            for( int c = 0; c < width; c++ ) {
                double gray;
                if( ( gray = buffer[ pos++ ] ) > max ) {
                    max = gray;
                }
            }
        }
        if( max == 0 ) {
            return;
        }
        // Example: max 4.0 and maxValue 1.0 give a factor of 0.25, so 4.0 becomes 1.0 and 2.0
        // becomes 0.5.
        double normalizingFactor = maxValue / max;
        // Apply normalizing factor.
        for( int r = 0, p = 0; r < height; r++ ) {
            for( int c = 0; c < width; c++ ) {
                buffer[ p++ ] *= normalizingFactor;
            }
        }
        // Clip values, if necessary.
        for( int r = 0, p = 0; r < height; r++ ) {
            for( int c = 0; c < width; c++ ) {
                double gray;
                // This guards against floating-point rounding pushing a scaled maximum slightly
                // above maxValue.
                if( ( gray = buffer[ p ] ) > maxValue ) {
                    buffer[ p ] = maxValue;
                }
                p++;
            }
        }
    }

    /**
     * Creates a KDE Legend for this density estimation.<p>
     *
     * The legend breaks are calculated from a histogram of the sample values of the KDE image.
     *
     * @param modelId Model used in the data source.
     * @param classificationMethod Integer indicating a classification Method,
     * the ones in the constants (BREAK_EQUAL_INTERVAL, ...).
     * @param classificationColors Colors used for the classification ranges.
     * @param includeZeroValues Indicates if a transparent range is added for the 0-values of the KDE raster.
     * @param kdeImage The RasterImage representing the KDE.
     * @return A legend.
     */
    public static Legend createLegend( final long modelId, final int classificationMethod,
                                       final Color[] classificationColors, final boolean includeZeroValues,
                                       final StandardImage kdeImage ) throws Exception {

        // Create an image renderer and get its parameter manager.
        final ImageRenderer renderer = new ImageRenderer();
        final ParameterManager parameterManager = renderer.getParameterManager();
        // Create modifier set.
        final ModifierSet modifierSet = new ModifierSet();
        // Create legend/model setup..
        final LegendSetup legendSetup = new LegendSetup( modelId, renderer, modifierSet );
        // Indicates if ranges get an end color, which is the case when exactly two colors are given.
        boolean useColor = ( classificationColors.length == 2 );
        // Prepare a color modifier.
        final Modifier colorModifier = Modifier.createColorModifier( parameterManager, "Image.ThematicColor",
                                                                     Color.WHITE );
        // Restrict modifier to apply to META_SAMPLEVALUE attribute.
        colorModifier.setAttributeQuery( AttributeQuery.create( "{MetaAttributes}",
                                                                SpatialImage.META_SAMPLEVALUE.getName() ) );
        // Add modifier to set.
        modifierSet.add( colorModifier );

        // If zero values are included, an explicit value range is added to the modifier
        // in order to paint the zero values transparent.
        if( includeZeroValues ) {
            // The value range defines the rule for the zero value.
            final Double zeroValue = 0.0;
            // Zero values are painted fully transparent.
            final Color zeroColor = new Color( 0, 0, 0, 0 );
            // An end color is only set when ranges use end colors.
            final Color zeroEndColor = ( useColor ? zeroColor : null );
            // Create the range.
            final ValueRange valueRange = new ValueRange( 0, SpatialImage.META_SAMPLEVALUE, zeroValue,
                                                          zeroValue, ImageStyle._THEMATIC_COLOR, zeroColor,
                                                          zeroEndColor, null );
            // Add value range to modifier.
            colorModifier.addValueRange( valueRange );
        }

        // Treat 0-values of band 0 as background.
        final SpecialSamples specialSamples = new SpecialSamples();
        // The same SpecialSamples is passed to both the min/max and histogram calls, so both treat
        // the 0.0 samples the same way.
        specialSamples.setBackground( 0.0, Color.WHITE );
        // Get the image's sample value domain.
        final double[] minMax;
        // A null domain yields a legend with only the color modifier and, if requested, the
        // transparent zero range; no classification ranges are added.
        if( ( minMax = FloatHistogram.getMinMaxSampleValue( kdeImage, 0, specialSamples ) ) == null ) {
            // Empty data.
            return new Legend( "KernelDensityEstimation", false, new LegendSetup[] { legendSetup } );
        }

        // Generate a histogram of the sample value domain using the 'kdeImage' RasterImage,
        // using the image band number 0, with 1000 bins. The samples with non-zero frequency
        // will later be used to create the legend breaks.
        final FloatHistogram histogram = new FloatHistogram( 1000, kdeImage, 0, specialSamples );
        // Get the bins count.
        final int binCount = histogram.getSize();
        // Keep only bins with values -> it will accelerate the break calculation.
        final ArrayList<Double> sampleValues = new ArrayList<Double>( binCount + 1 );
        // Capacity is binCount + 1 because the closing upper bound is appended after the non-empty
        // bins.
        final ArrayList<Long> sampleValuesFrequency = new ArrayList<Long>( binCount + 1 );
        long domainCount;
        for( int k = 0; k < binCount; k++ ) {
            // Empty bins are dropped; each kept entry pairs a bin's lower bound with its sample
            // count.
            if( ( domainCount = histogram.getInstanceCount( k ) ) > 0 ) {
                sampleValues.add( histogram.getSampleValue0( k ) );
                sampleValuesFrequency.add( domainCount );
            }
        }
        // Add the last sample value domain with a frequency of 0 (maximum).
        sampleValues.add( histogram.getSampleValue1( binCount - 1 ) );
        // The upper bound of the last bin closes the value domain; its count of 0 adds no samples
        // to the break calculation.
        sampleValuesFrequency.add( 0l );

        // Create a long[] array containing the sample values frequency.
        long[] domainFrequencies = new long[ sampleValuesFrequency.size() ];
        // The boxed counts are unboxed into the long[] that AttributeBreaks takes.
        for( int k = 0; k < domainFrequencies.length; k++ ) {
            domainFrequencies[ k ] = sampleValuesFrequency.get( k );
        }
        // Create Attribute breaks classifier from the histogram and sample values array.
        final AttributeBreaks attributeBreaks = new AttributeBreaks( 7, sampleValues.toArray(),
                                                                     domainFrequencies );
        // Calculate breaks for the number of colors, using the chosen breaking method.
        Object[] breakValues = attributeBreaks.calculateBreaks( classificationMethod,
                                                                classificationColors.length );

        // Retrieve the range values.
        final Object[][] ranges = attributeBreaks.createRanges( breakValues );
        // Fill every legend range.
        for( int k = 0; k < ranges.length; k++ ) {
            // Each range holds a Double start and end; range k uses color k, and with exactly two
            // colors it also uses color k + 1 as its end color.
            final Object[] range = ranges[ k ];
            // Get start value of the range.
            Double startValue = (Double)range[ 0 ];
            // Get end value of the range.
            Double endValue = (Double)range[ 1 ];
            // Get color to use for this range.
            Color startColor = classificationColors[ k ];
            // The ending color to use for the value is the next color in the colors array or null.
            Color endColor = ( useColor ? classificationColors[ k + 1 ] : null );
            // Create range.
            final ValueRange valueRange = new ValueRange( 0, SpatialImage.META_SAMPLEVALUE, startValue, endValue,
                                                          ImageStyle._THEMATIC_COLOR, startColor, endColor, null );
            // Add value range to modifier.
            colorModifier.addValueRange( valueRange );
        }
        // The ranges were added to colorModifier, which is held by the modifierSet that
        // legendSetup was created with.
        return new Legend( "KernelDensityEstimation", false, new LegendSetup[] { legendSetup } );
    }

    /**
     * Creates a Raster file with the density estimation, and generates the companion georeference file.
     * It also generates a companion *.olg file for the raster.
     *
     * @param fileName Name of the resulting image file.
     * @param width The raster width to generate.
     * @param height The raster height to generate.
     * @param geoTransform The AffineTransform that relates image coordinates and geo-coordinates of the raster.
     * @param classificationMethod Integer indicating a classification Method,
     * the ones in the constants (BREAK_EQUAL_INTERVAL, ...).
     * @param classificationColors Colors used for the classification ranges.
     * @param includeZeroValues Indicates if a transparent range is added for the 0-values of the KDE raster.
     * @param progressMonitor An optional progress monitor.
     * @throws Exception In case of an error.
     */
    public final void createRasterFile( final String fileName, final int width, final int height,
                                        final AffineTransform geoTransform, final int classificationMethod,
                                        final Color[] classificationColors, final boolean includeZeroValues,
                                        final ProgressMonitor progressMonitor ) throws Exception {
        // Report the raster creation.
        Message.print( "KernelDensity", "Creating kernel density raster (" + width + "," + height + ")" );
        // Calculate KDE as raster image object.
        final StandardImage kdeImage = calculateAsRaster( width, height, geoTransform, progressMonitor );
        // Create a Properties object for image writing.
        final Properties properties = new Properties();
        // Add geospatial transform to properties.
        ImageWriteManager.setTransform( properties, kdeImage.getGeoTransform() );
        // Write image.
        ImageWriteManager.write( fileName, kdeImage, properties, null );
        // Write associated geo-reference file.
        GeoreferenceFile.write( fileName, kdeImage.getGeoTransform() );

        // Generate legend: create ranges, partition values in each ranges, store.
        final long modelId = 1;
        // The legend is built from the same unnormalized kdeImage that was written, so its breaks
        // are in raw density units, not the 0 to 1 range used by KDEDataSet.
        final Legend legend = createLegend( modelId, classificationMethod, classificationColors, includeZeroValues,
                                            kdeImage );
        // Create a new file name for the legend, to place in the same folder.
        final String legendFileName = Files.replaceExtension( fileName, "olg" );
        // The legend file sits next to the image, with the same name and the extension replaced by
        // olg.
        LegendStore.writeLegend( legendFileName, "Kernel Density Legend", legend, false );
    }

    /**
     * Creates a Raster file with the density estimation, and generates the companion georeference file.
     * It also generates a companion *.olg file for the raster.
     *
     * @param fileName Name of the resulting image file.
     * @param viewDefinition The view definition used to create the raster image (view dimensions).
     * @param cellSize The desired KDE raster cell size (in system units), or 0 to keep the view's spatial resolution.
     * @param classificationMethod Integer indicating a classification method,
     * the ones in the constants (BREAK_EQUAL_INTERVAL, ...).
     * @param classificationColors Colors used for the classification ranges.
     * @param includeZeroValues Indicates if a transparent range is added for the 0-values of the KDE raster.
     * @param progressMonitor An optional progress monitor.
     * @throws Exception In case of an error.
     */
    public final void createRasterFile( final String fileName, final ViewDefinition viewDefinition,
                                        double cellSize, final int classificationMethod,
                                        final Color[] classificationColors, final boolean includeZeroValues,
                                        final ProgressMonitor progressMonitor ) throws Exception {
        // Make a copy of the view definition.
        ViewDefinition raterizationViewDefinition = viewDefinition.copy();
        // Default cell size?
        if( cellSize > 0 ) {
            // Calculate scale relating system and raster resolutions.
            final double scaleFactor = cellSize / viewDefinition.getWorkSet().getRenderToSystemScale();
            // Calculate raster dimensions.
            raterizationViewDefinition.setRenderResolutionAndSize( viewDefinition.getRenderResolution() / scaleFactor );
        }

        // Calculate KDE as raster image.
        createRasterFile( fileName, raterizationViewDefinition.getViewWidth(),
                          raterizationViewDefinition.getViewHeight(),
                          raterizationViewDefinition.getWorkSet().getRenderToSystemTransform(),
                          classificationMethod, classificationColors, includeZeroValues,
                          progressMonitor );
    }

    /**
     * Creates a KDE raster file with the same view dimensions and spatial reference as the given view definition.
     *
     * @param fileName Name of the resulting image file.
     * @param viewDefinition The view definition used to create the raster image (view dimensions).
     * @param classificationMethod Integer indicating a classification Method,
     * the ones in the constants (BREAK_EQUAL_INTERVAL, ...).
     * @param classificationColors Colors used for the classification ranges.
     * @param includeZeroValues Indicates if a transparent range is added for the 0-values of the KDE raster.
     * @param progressMonitor An optional progress monitor.
     * @throws Exception In case of an error.
     */
    public final void createRasterFile( final String fileName, final ViewDefinition viewDefinition,
                                        final int classificationMethod, final Color[] classificationColors,
                                        final boolean includeZeroValues, final ProgressMonitor progressMonitor )
           throws Exception {
        // The view is used as it is, with no copy, because nothing in it is changed on this path.
        createRasterFile( fileName, viewDefinition.getViewWidth(), viewDefinition.getViewHeight(),
                          viewDefinition.getWorkSet().getRenderToSystemTransform(), classificationMethod,
                          classificationColors, includeZeroValues, progressMonitor );
    }
}
