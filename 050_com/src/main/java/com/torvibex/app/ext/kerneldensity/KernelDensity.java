package com.torvibex.app.ext.kerneldensity;

import com.torvibex.app.framework.Application;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.object.attribute.AttributeBreaks;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.modifier.AttributeQuery;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.modifier.ValueRange;
import com.torvibex.orbit.core.render.renderer.ImageRenderer;
import com.torvibex.orbit.core.render.style.ImageStyle;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.resourcebrowser.resource.Resource;
import com.torvibex.tool.Files;
import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.images.RasterImage;
import com.torvibex.tool.image.raster.DoubleRaster;
import com.torvibex.tool.image.util.FloatHistogram;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.task.Task;
import com.torvibex.tool.task.TaskManager;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Estimates a density surface from the points in a SourceGrid using the quartic kernel (1 -
 * d²/h²)², where h is the bandwidth and d the distance to a point.
 */
public final class KernelDensity {

	private SourceGrid grid;
	private double bandwidth;
	private double absBandwidth;
	private double negBandwidth;
	private double bandwidthSquared;
	private double invBandwidthSquared;
	private double normalization;

	public KernelDensity(I_DataSet shapes, long geometryAttribute, String valueField, String weightField,
			double bandwidth, double cellSize) throws Exception {
		SpatialBounds shapesBounds = shapes.getModelBounds(geometryAttribute);
		// Grid cells are a third of the bandwidth wide, so a ±bandwidth search box spans six or
		// seven cells per axis.
		grid = new SourceGrid(shapesBounds, bandwidth / 3);
		grid.loadPoints(shapes, geometryAttribute, valueField, weightField);
		// Called after all points are loaded and before any density query.
		grid.finishCells();

		this.bandwidth = bandwidth;
		this.absBandwidth = Math.abs(bandwidth);
		// Precomputed once because densityAt runs for every pixel.
		this.negBandwidth = -absBandwidth;
		this.bandwidthSquared = bandwidth*bandwidth;
		this.invBandwidthSquared = 1.0 / bandwidthSquared;
		// Quartic normalization 3/(πh²) scaled by cellSize, e.g. h = 100, cellSize = 10 gives 10 ·
		// 3/π / 10000 ≈ 0.000955.
		this.normalization = cellSize * 3.0 / Math.PI / bandwidthSquared;
	}

	/**
	 * Get the kernel density estimate for the specified point.
	 * @param x
	 * @param y
	 * @param iterator
	 * @return
	 */
	private double densityAt(double x, double y, SourceCellIterator iterator) {
		double total = 0;

		// Limits the search to grid cells overlapping the square of ±bandwidth around the point.
		grid.initIterator(iterator, x - bandwidth, y - bandwidth, x + bandwidth, y + bandwidth);
		int cellCount = iterator.cellCount();
		for(int cellId=0; cellId<cellCount; cellId++) {
			SourceCell cell = iterator.next();
			if(cell == null) {
				continue;
			}
			double[] xs  = cell.xs;
			double[] ys  = cell.ys;
			double[] values = cell.values;
			for(int i=0; i<xs.length; i++) {
				double distanceX;
				// Per-axis rejection avoids the squared distance for most points; distanceX is
				// assigned inside the test and reused below.
				if((distanceX = x-xs[i]) < negBandwidth || distanceX > absBandwidth) {
					continue;
				}
				double distanceY;
				if((distanceY = y-ys[i]) < negBandwidth || distanceY > absBandwidth) {
					continue;
				}
				double distanceSq = distanceX*distanceX + distanceY*distanceY;
				// Drops the corners of the square box, so only points within the circle of radius
				// bandwidth count.
				if(distanceSq > bandwidthSquared) {
					continue;
				}
				// Weight is 1 at the point and 0 at the bandwidth; at d = h/2 it is (1 - 0.25)² =
				// 0.5625.
				double new_value =1 - (distanceSq * invBandwidthSquared);
				total += values[i] * new_value * new_value;
			}
		}
		if(total != 0) {
			total *= normalization;
		}
		return total;
	}

	/**
	 * Compute density value for several rows in a raster image.
	 */
	void calculateRows(ViewDefinition viewDefinition, int rowStart, int rowEnd, double[] results) throws Exception {

		int width = viewDefinition.getViewWidth();  // Get width of the image.
		int height = viewDefinition.getViewHeight();            // Get height of the image.

		// Integer pixel indices are transformed as they are, so each sample is taken at the
		// transformed pixel origin, not at the pixel centre.
		AffineTransform invTrn = viewDefinition.getWorkSet().getRenderToSystemTransform();// Get the inverted transformation.

		Point2D.Double point = new Point2D.Double();

		// A new iterator per call, so concurrent tasks never share one.
		SourceCellIterator iterator = new SourceCellIterator(grid);

		// Calculate cell values for the specified rows
		int l = rowStart * width;
		for(int y=rowStart; y<rowEnd; y++) {
			for(int x=0; x<width; x++) {
				point.x = x;
				point.y = y;
				invTrn.transform(point, point);  // Inverted transformation.
				results[l++] = densityAt(point.x, point.y, iterator);
			}
		}
	}

	/**
	 * Create a kernel density raster from the point data source.
	 *
	 * @param viewDefinition
	 * @param monitor Progress monitor to track progress and cancellation requests.
	 * @return A raster image.
	 */
	public final StandardImage calculateAsRaster(ViewDefinition viewDefinition, ProgressMonitor monitor)
			throws Exception {
		int width = viewDefinition.getViewWidth();  // The width of the image.
		int height = viewDefinition.getViewHeight();            // The height of the image.
		double[] results = new double[width * height];

		// Create threaded tasks
		int rowBlockSize = height / 100;
		if(rowBlockSize == 0) {
			rowBlockSize = 1;
		}
		// Ceiling of height / rowBlockSize, e.g. height 250 and block 2 give 125 tasks; height 0
		// gives none.
		int taskCount = (height - 1) / rowBlockSize + 1;
		AtomicInteger rowCount = new AtomicInteger(0);
		if(monitor != null) {
			// Progress is counted in rows, matching the running total the tasks report.
			monitor.newTask("Kernel Density Calculation", 0.0, height);
		}
		ArrayList<Task> tasks = new ArrayList<Task>(taskCount);
		for(int i=0; i<taskCount; i++) {
			int rowStart = i*rowBlockSize;
			int rowEnd = Math.min(rowStart + rowBlockSize, height);
			tasks.add(new KernelDensityTask(this, viewDefinition, rowStart, rowEnd, results, monitor, rowCount));
		}

		// Start threads
		Message.print("KernelDensity", "Calculating KDE ("+width+","+height+" pixels)");
		long t = System.currentTimeMillis();
		// The raster is built from results right after this call, so every task must be finished
		// when it returns.
		TaskManager.run("KernelDensity", tasks);
		t = System.currentTimeMillis() - t;
		Message.print("KernelDensity", "Calculated KDE in "+t+" ms");
		if(monitor != null) {
			monitor.finishTask();
		}

		// Create and return a raster
		ImageColorModel imageColorModel = new ImageColorModel(new String[] {"Gray"}, null, null, null, false);
		// The raster wraps results directly: one double sample per pixel.
		DoubleRaster raster = new DoubleRaster(sampleModel, imageColorModel, width, height, results);
		AffineTransform transform = viewDefinition.getWorkSet().getRenderToSystemTransform();
		return new RasterImage(raster, imageColorModel, transform);
	}


	/** The dimensionality of the raster cell sampling. one sample for each cell. */
	private static final ImageSampleModel sampleModel = new ImageSampleModel(1, 1, 109, 5, false);


	/**
	 * Create a numeric legend that classifies the range of values in the image in different classes and uses the
	 * included colors for each class.
	 *
	 * @param startId
	 * @param colors
	 * @param alpha
	 * @param image
	 * @return
	 * @throws Exception
	 */
	private static Legend createLegend(long startId, Color[] colors, boolean alpha, StandardImage image) throws Exception {
		// Create a histogram counting the number of occurrences of each raster value.
		FloatHistogram histogram = new FloatHistogram(1000, image, 0, image.getColorModel().getSpecialSamples());
		// 1000 buckets over the image values, not counting the colour model's special samples.
		int bucketCount = histogram.getSize();
		ArrayList<Double> break1 = new ArrayList<Double>(bucketCount + 1);
		ArrayList<Long> count = new ArrayList<Long>(bucketCount + 1);
		for(int i=0; i<bucketCount; i++) {
			long c = histogram.getInstanceCount(i);
			// Only non-empty buckets become break candidates, each given by its lower bound.
			if(c > 0) {
				break1.add(histogram.getSampleValue0(i));
				count.add(c);
			}
		}
		// Closes the list with the last bucket's upper bound and a zero count, so there is one
		// more value than there are non-empty buckets.
		break1.add(histogram.getSampleValue1(bucketCount - 1));
		count.add(0L);

		long[] counts = new long[count.size()];
		for(int i=0; i<counts.length; i++) {
			counts[i] = count.get(i);
		}

		// Calculate breaks to be used for the color gradient
		AttributeBreaks attributeBreaks = new AttributeBreaks(7, break1.toArray(), counts);
		// The number of classes is bounded by colors.length - 1.
		Object[] breaks = attributeBreaks.calculateBreaks(2, colors.length - 1);
		Object[][] ranges = attributeBreaks.createRanges(breaks);

		// Create the styles
		ImageRenderer renderer = new ImageRenderer();
		ModifierSet modifierSet = new ModifierSet();
		LegendSetup legendSetup = new LegendSetup(1L, renderer, modifierSet);
		ParameterManager parameterManager = renderer.getParameterManager();
		// With exactly two colours each range is a gradient from colors[i] to colors[i+1];
		// otherwise each range gets the single colour colors[i].
		boolean hasEnd = colors.length == 2;

		// Create the color ramping modifier
		Modifier modifier = Modifier.createColorModifier(parameterManager, "Image.ThematicColor", Color.WHITE);
		modifier.setAttributeQuery(AttributeQuery.create("{MetaAttributes}", SpatialImage.META_SAMPLEVALUE.getName()));
		modifierSet.add(modifier);
		// A range holding only the value 0, with a fully transparent colour, so cells without
		// density stay see-through.
		if(alpha) {
			// Create a single value
			Double minimum = 0d;
			Color start = new Color(0, 0, 0, 0);
			Color end = hasEnd ? start : null;
			modifier.addValueRange(new ValueRange(0, SpatialImage.META_SAMPLEVALUE, minimum, minimum, ImageStyle._THEMATIC_COLOR, start, end, null));
		}
		for(int i=0; i<ranges.length; i++) {
			Object[] range = ranges[i];
			Double minimum = (Double) range[0];
			Double maximum = (Double) range[1];
			Color start = colors[i];
			Color end = hasEnd ? colors[i+1] : null;
			modifier.addValueRange(new ValueRange(0, SpatialImage.META_SAMPLEVALUE, minimum, maximum, ImageStyle._THEMATIC_COLOR, start, end, null));
		}

		// Put it all together
		return new Legend("KernelDensityEstimation", false, new LegendSetup[] {legendSetup});
	}

	/**
	 * Create a data set that contains the kernel density estimation and its associated legend.
	 *
	 * @param application
	 * @param fileName
	 * @param viewDefinition
	 * @param cellSize
	 * @param colors
	 * @param alpha
	 * @param monitor
	 * @return
	 * @throws Exception
	 */
	public final I_DataSet calculateAsDataSet(Application application, String fileName, ViewDefinition viewDefinition, double cellSize, Color[] colors, boolean alpha, ProgressMonitor monitor) throws Exception {
		// Calculate the cell size in render space
		ViewDefinition definition2 = viewDefinition.copy();
		// Converts cellSize from system units to render units, e.g. cellSize 10 at scale 2 gives
		// 5, so the render resolution is divided by 5.
		double renderCellSize = cellSize / viewDefinition.getWorkSet().getRenderToSystemScale();
		definition2.setRenderResolutionAndSize(viewDefinition.getRenderResolution() / renderCellSize);
		Message.print("KernelDensity", "Creating kernel density raster ("+definition2.getViewWidth()+","+definition2.getViewHeight()+")");

		// Calculate the raster.
		StandardImage image = calculateAsRaster(definition2, monitor);

		// Write an image file.
		Properties writeArgs = new Properties();
		ImageWriteManager.setTransform(writeArgs, image.getGeoTransform());
		ImageWriteManager.write(fileName, image, writeArgs, null);
		// Writes the georeference next to the image as well as into its write arguments.
		GeoreferenceFile.write(fileName, image.getGeoTransform());

		// Save out a legend.
		Legend legend = createLegend(1L, colors, alpha, image);
		// Legend sits beside the image, e.g. density.tif gives density.olg.
		String legendFileName = Files.replaceExtension(fileName, "olg");
		LegendStore.writeLegend(legendFileName, "Kernel Density Legend", legend, false);

		// Register the image as data set i.e. load it into the file system.
		Application app = application;
		String file = fileName;
		I_DataSet dataSet = app.getOrbitClient().findDataSet(file);
		// A file that is already registered is removed first, so adding it again loads the image
		// just written.
		if(dataSet != null) {
			app.getResourceBrowser().getWorkspaceList().remove(new Resource(file));
		}
		app.getResourceBrowser().getWorkspaceList().add(new Resource(file));
		// Looked up again after adding, to return the data set for the new resource.
		dataSet = app.getOrbitClient().findDataSet(file);
		return dataSet;
	}

	/**
	 * Get a suggested default cell size (in render space) to use.
	 *
	 * @param viewDefinition
	 * @return
	 */
	public static double getDefaultCellSize(ViewDefinition viewDefinition) {
		double renderCellSize;
		// One render unit expressed in system units, i.e. one pixel at the current scale.
		return renderCellSize = viewDefinition.getWorkSet().getRenderToSystemScale();
	}

	/**
	 * Get a suggested default search radius (in render space), expressed in units of cell size.
	 * @param viewDefinition
	 * @return
	 */
	public static double getDefaultSearchRadius(ViewDefinition viewDefinition, I_DataSet dataSet, long modelId) {
		// 50 cells at the current scale, e.g. scale 2 gives 100.
		return 50*viewDefinition.getWorkSet().getRenderToSystemScale();
	}
}
