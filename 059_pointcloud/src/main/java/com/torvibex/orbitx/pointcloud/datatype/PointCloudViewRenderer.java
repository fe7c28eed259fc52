/*
 * Turns point cloud data sets into pixels for PointCloudLayer, reading and writing the layer's
 * shared RenderParameters. render first sets the height, intensity and distance ranges from fixed
 * values or the data bounds. It then runs drawPoints twice: pass one only widens the view-derived
 * ranges from the points in view, and pass two colors and draws them, so colors scale to the
 * ranges found in pass one. Colors come from getRenderColor, which reads point attributes and
 * looks up a 1024-entry color table that is built lazily and kept in the parameters. After
 * drawing, PostRender.postRender runs unless direct rendering is set.
 */
package com.torvibex.orbitx.pointcloud.datatype;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.WrapperDataSet;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.ColorBuffer;
import com.torvibex.orbit.core.render.buffer.DepthBuffer;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbitx.pointcloud.model.PointCloudSelectionParameters;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.orbit.PointCloudDataSet;
import com.torvibex.orbitx.pointcloud.tool.classification.ListClassifications;
import com.torvibex.tool.gradient.Gradient;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.util.TreeMap;

/**
 * Draws the points of a point cloud data set into a view buffer with the render parameters of a
 * point cloud layer: each visible point is colored, depth tested against the squared view
 * distance in the depth buffer and drawn as a square of the pixel size.
 */
public final class PointCloudViewRenderer
{
	/** The number of colors in a color table. */
	private static final int COLOR_COUNT = 1024;

	/** The attribute set of the point cloud attributes. */
	private static final String ATTRIBUTE_SET = "Attributes";

	/** The classification colors, read once from the system classification file. */
	private static TreeMap<Integer, Integer> classificationColors = null;

	/**
	 * Only static methods are offered; no instances are made.
	 */
	private PointCloudViewRenderer()
	{
	}

	/**
	 * Make the color table of the render parameters, from their palette or from the fixed color
	 * to the second color.
	 * @param parameters Render parameters
	 */
	public static void prepareColorTable(PointCloudLayer.RenderParameters parameters)
	{
		// The palette is used whenever it is set; the two colors only form the gradient when there
		// is none.
		Gradient gradient = (parameters.getColorPositions() != null)
			? new Gradient("palette", parameters.getColorPositions())
			: new Gradient("colors", new Color(parameters.getFixedColor()), new Color(parameters.getColor2()));
		int[] table = new int[COLOR_COUNT];
		// Entry i samples the gradient at i/1023, so entry 0 is the gradient's start and entry
		// 1023 its end.
		for (int i = 0; i < table.length; i++)
			table[i] = gradient.getColor(i / (double)(table.length - 1)).getRGB();
		// The whole table is replaced at once; lookup builds it only while it is null.
		parameters.colorTable = table;
	}

	/**
	 * Set the classes that are not drawn from a list of class codes such as "2,7".
	 * @param parameters Render parameters
	 * @param codes Class codes
	 */
	public static void setInvisibleClasses(PointCloudLayer.RenderParameters parameters, String codes)
	{
		// Class codes 0..255 are held; codes outside that range are skipped, like unparsable ones.
		boolean[] invisible = new boolean[256];
		boolean any = false;
		// codes must not be null, since split would throw. "2, 7" trims to 2 and 7 and marks those
		// entries, while "" or "x" marks nothing.
		for (String code : codes.split(","))
		{
			try
			{
				int c = Integer.parseInt(code.trim());
				if (c >= 0 && c < invisible.length)
				{
					invisible[c] = true;
					any = true;
				}
			}
			catch (NumberFormatException e)
			{
				// An empty or bad entry hides no class
			}
		}
		// With nothing marked the array is dropped, so drawPoints skips the per-point
		// classification lookup entirely.
		parameters.invisibleClasses = any ? invisible : null;
	}

	private static Object getAttribute(SpatialInformationObject object, int index)
	{
		// Only the first attribute set is read. An object with no attribute sets, or with no value
		// at the index, gives null, which the callers turn into their default.
		if (object.getAttributeSetCount() == 0) return null;
		AttributeSet set = object.getAttributeSetAt(0);
		return (index < set.size()) ? set.getRawObject(index) : null;
	}

	/**
	 * The RGB color of a point object of a point cloud data set.
	 * @param object Point object
	 * @param defaultColor The color when the point has none
	 * @return Color
	 */
	public static int getPointColor(SpatialInformationObject object, int defaultColor)
	{
		Object value = getAttribute(object, 0);
		// A missing or non-number value gives defaultColor; getRenderColor passes 0, which is
		// black.
		return (value instanceof Number) ? ((Number)value).intValue() : defaultColor;
	}

	/**
	 * The intensity of a point object of a point cloud data set.
	 * @param object Point object
	 * @param defaultIntensity The intensity when the point has none
	 * @return Intensity
	 */
	public static int getPointIntensity(SpatialInformationObject object, int defaultIntensity)
	{
		// Reads index 1 of the first attribute set; the mask turns a stored -1 into 65535, so an
		// intensity never comes out negative.
		Object value = getAttribute(object, 1);
		// Intensities are unsigned 16-bit values held in shorts
		return (value instanceof Number) ? (((Number)value).intValue() & 0xffff) : defaultIntensity;
	}

	/** A named number attribute of a point object, or NaN. */
	private static double getNumber(ModelDefinition modelDefinition, SpatialInformationObject object, String name)
	{
		// The value is looked up by name in the Attributes set of the model definition, unlike the
		// index-based reads above. NaN marks a missing or non-number value, so callers test with
		// Double.isNaN.
		Object value = object.getAttribute(modelDefinition, ATTRIBUTE_SET, name);
		return (value instanceof Number) ? ((Number)value).doubleValue() : Double.NaN;
	}

	/**
	 * The color of a point object with the render parameters.
	 * @param parameters Render parameters (with their height, intensity and distance ranges set)
	 * @param modelDefinition Model definition of the object
	 * @param object Point object
	 * @param z Height of the point
	 * @param distance Distance of the point to the view
	 * @return ARGB color
	 */
	public static int getRenderColor(PointCloudLayer.RenderParameters parameters, ModelDefinition modelDefinition,
		SpatialInformationObject object, double z, double distance)
	{
		// The classification is read only for color type 5; otherwise NaN is passed and ignored.
		// RGB and intensity are always read, since intensity also feeds modulation.
		double classification = (parameters.getColorType() == 5) ? getNumber(modelDefinition, object, StandardAttributes.CLASSIFICATION.getName()) : Double.NaN;
		return getColor(parameters, getPointColor(object, 0), getPointIntensity(object, 0), classification, z, distance);
	}

	/** Place a value in a range as a position 0..1, repeating over the fixed range when set. */
	private static double getPosition(PointCloudLayer.RenderParameters parameters, PointCloudLayer.Range range, double value)
	{
		// A fixed range repeats the colors. Value 25 with fixed range 10 and offset 0.3 gives 2.8
		// and position 0.8. Value -3 gives -0.3, and subtracting its floor, -1, yields 0.7, so the
		// result always lies in 0..1.
		if (parameters.getFixedRange() > 0.0)
		{
			double position = value / parameters.getFixedRange() + parameters.getFixedOffset();
			return position - Math.floor(position);
		}
		// An invalid or flat range maps every value to 0, the table's first color. Otherwise the
		// value is clamped into 0..1; for example, 50 in 0..200 gives 0.25.
		if (!range.isValid() || range.getMax() == range.getMin()) return 0.0;
		return Math.max(0.0, Math.min(1.0, (value - range.getMin()) / (range.getMax() - range.getMin())));
	}

	private static int lookup(PointCloudLayer.RenderParameters parameters, PointCloudLayer.Range range, double value)
	{
		// The table is built on first use and again after a color setter or setParameters has
		// dropped it.
		if (parameters.colorTable == null) prepareColorTable(parameters);
		int[] table = parameters.colorTable;
		// The position is scaled by 1023 and truncated: 0.25 gives index 255, and 1.0 gives 1023,
		// the last entry.
		return table[(int)(getPosition(parameters, range, value) * (table.length - 1))];
	}

	private static int scale(int rgb, double factor)
	{
		// Each channel is multiplied and capped at 255, so 200 times 0.65 gives 130. The alpha
		// byte is dropped, and getColor sets it again at the end.
		int r = (int)Math.min(255, ((rgb >> 16) & 0xff) * factor);
		int g = (int)Math.min(255, ((rgb >> 8) & 0xff) * factor);
		int b = (int)Math.min(255, (rgb & 0xff) * factor);
		return (r << 16) | (g << 8) | b;
	}

	/** The color of point values with the render parameters. */
	private static int getColor(PointCloudLayer.RenderParameters parameters, int rgb, int intensity,
		double classification, double z, double distance)
	{
		int color;
		// Types 2, 3 and 4 look up the same color table with the intensity, height or distance
		// range; type 5 maps the class code through the classification colors.
		switch (parameters.getColorType())
		{
			case 0:
				color = parameters.getFixedColor();
				break;
			case 2:
				color = lookup(parameters, parameters.getIntensityRange(), intensity);
				break;
			case 3:
				color = lookup(parameters, parameters.getHeightRange(), z);
				break;
			case 4:
				color = lookup(parameters, parameters.getDistanceRange(), distance);
				break;
			case 5:
				// The map is loaded at the first type 5 color and then kept in the static field
				// for every layer; while the load returns null it is tried again at each point.
				if (classificationColors == null) classificationColors = ListClassifications.getColorMap();
				// The double classification is truncated to an int key; a NaN or a code missing
				// from the map falls back to the fixed color.
				Integer classColor = (classificationColors == null || Double.isNaN(classification)) ? null : classificationColors.get((int)classification);
				color = (classColor != null) ? classColor.intValue() : parameters.getFixedColor();
				break;
			default:
				// Type 1, and any type not listed, keeps the point's RGB attribute, which is 0
				// when the point has none.
				color = rgb;
				break;
		}

		// Modulation darkens the color with a low intensity and with a large distance
		if (parameters.getIntensityModulation() && parameters.getColorType() != 2)
			color = scale(color, 0.3 + 0.7 * getPosition0(parameters.getIntensityRange(), intensity));
		// Intensity modulation above scales by 0.3 to 1.0 across the intensity range, and this one
		// scales by 1.0 down to 0.3 across the distance range. Each is skipped when the color type
		// already colors by that quantity. An invalid or flat range gives position 1, so no
		// darkening for intensity but the full factor 0.3 for distance.
		if (parameters.getDistanceModulation() && parameters.getColorType() != 4)
			color = scale(color, 1.0 - 0.7 * getPosition0(parameters.getDistanceRange(), distance));

		// Gamma correction of each channel
		float gamma = parameters.getGammaCorrection();
		// With gamma 2.2 a channel of 128 becomes about 186, so mid tones brighten while 0 and 255
		// stay put.
		if (gamma > 0.0f && gamma != 1.0f)
		{
			int r = (int)(255.0 * Math.pow(((color >> 16) & 0xff) / 255.0, 1.0 / gamma));
			int g = (int)(255.0 * Math.pow(((color >> 8) & 0xff) / 255.0, 1.0 / gamma));
			int b = (int)(255.0 * Math.pow((color & 0xff) / 255.0, 1.0 / gamma));
			color = (r << 16) | (g << 8) | b;
		}
		// The result is always fully opaque; transparency is applied later in drawPoints by
		// blending with the buffer.
		return 0xff000000 | (color & 0xffffff);
	}

	/** Place a value in a range as a position 0..1, without the fixed range. */
	private static double getPosition0(PointCloudLayer.Range range, double value)
	{
		// Unlike getPosition, this ignores the fixed range and gives 1.0 for an invalid or flat
		// range.
		if (!range.isValid() || range.getMax() == range.getMin()) return 1.0;
		return Math.max(0.0, Math.min(1.0, (value - range.getMin()) / (range.getMax() - range.getMin())));
	}

	/**
	 * Draw the points of a data set in view into a display buffer. Ranges that color over the
	 * data in view are set from the points first.
	 * @param renderManager Render manager
	 * @param view View
	 * @param displayBuffer Display buffer
	 * @param dataSet Point cloud data set
	 * @param parameters Render parameters
	 * @param writeDepth True to write the depths of the drawn points
	 */
	public static void render(RenderManager renderManager, ViewDefinition view, DisplayBuffer displayBuffer,
		DataSet dataSet, PointCloudLayer.RenderParameters parameters, boolean writeDepth) throws Exception
	{
		// Invisible parameters leave both the buffer and the ranges untouched.
		if (!parameters.isVisible()) return;
		ViewBuffer viewBuffer = displayBuffer.getViewBuffer(view);
		ViewProjection projection = view.getProjection();
		String dataCRS = dataSet.getDataSetDescription().getCRS();
		// Points are transformed only when both CRS names are known and differ; otherwise
		// coordinates are used as stored.
		CRSTransform transform = (dataCRS == null || view.getCRS() == null || dataCRS.equals(view.getCRS())) ? null : new CRSTransform(dataCRS, view.getCRS());

		// Ranges over all the data, or fixed ones
		SpatialBounds bounds = dataSet.getBounds();
		// A fixed static height range takes precedence over the global and view-based ones; its
		// bounds are copied into the working range rather than shared.
		if (parameters.hasFixedStaticHeightRange())
			parameters.getHeightRange().setMin(parameters.getStaticHeightRange().getMin());
		if (parameters.hasFixedStaticHeightRange())
			parameters.getHeightRange().setMax(parameters.getStaticHeightRange().getMax());
		// Global height coloring takes the data set bounds when they are valid; with invalid
		// bounds the height range keeps whatever values it had from earlier renders.
		if (!parameters.hasFixedStaticHeightRange() && parameters.isGlobalRange() && bounds.isValid())
		{
			parameters.getHeightRange().setMin(bounds.getMinZ());
			parameters.getHeightRange().setMax(bounds.getMaxZ());
		}
		if (parameters.hasFixedStaticIntensityRange())
		{
			parameters.getIntensityRange().setMin(parameters.getStaticIntensityRange().getMin());
			parameters.getIntensityRange().setMax(parameters.getStaticIntensityRange().getMax());
		}
		// Ranges not fixed by now are cleared here and rebuilt from the points in pass one;
		// heights are rebuilt only when the height range is neither static nor global.
		boolean viewHeight = !parameters.hasFixedStaticHeightRange() && !parameters.isGlobalRange();
		boolean viewIntensity = !parameters.hasFixedStaticIntensityRange();
		if (viewHeight) parameters.getHeightRange().clear();
		if (viewIntensity) parameters.getIntensityRange().clear();
		parameters.getDistanceRange().clear();
		// A clip distance fixes the distance range to 0..distance, and pass one then adds no
		// distances; without one, the range comes from the points in view.
		if (parameters.getDistance() > 0.0)
		{
			parameters.getDistanceRange().add(0.0);
			parameters.getDistanceRange().add(parameters.getDistance());
		}

		// Pass 1 sets the ranges from the points in view, pass 2 draws them. With a selection of a
		// point cloud file, the points inside and outside it are drawn apart, as the selection
		// shows them.
		ModelDefinition modelDefinition = dataSet.getModelDefinitions()[0];
		// Only the first model definition is used for iteration and attribute lookups. The
		// selection applies only when the unwrapped data set is a PointCloudDataSet; otherwise
		// pass two draws normally without selection colors.
		PointCloudSelectionParameters selection = parameters.getSelection();
		// Wrappers are removed until a non-wrapper is reached. That data set is used only for the
		// selection test and the selection iterators.
		DataSet pointCloud = dataSet;
		while (pointCloud instanceof WrapperDataSet) pointCloud = ((WrapperDataSet)pointCloud).getUnderlyingDataSet();
		for (int pass = 1; pass <= 2; pass++)
		{
			// Pass two with a selection draws the inside points first, then the outside ones, each
			// from its own iterator built with the selection's attribute name and a hidden state
			// for the other side. The loop then ends without the interrupt check.
			if (pass == 2 && selection != null && pointCloud instanceof PointCloudDataSet)
			{
				for (boolean inside : new boolean[] {true, false})
				{
					// A side the selection does not show is not iterated at all.
					if (!selection.isVisible(inside)) continue;
					ModelIterator iterator = ((PointCloudDataSet)pointCloud).getModel(view, new PointCloudSelectionParameters(selection.getAttributeName(),
						inside ? PointCloudSelectionParameters.SELECT_NORMAL : PointCloudSelectionParameters.SELECT_HIDDEN,
						inside ? PointCloudSelectionParameters.OUTSIDE_HIDDEN : PointCloudSelectionParameters.OUTSIDE_NORMAL, null, null));
					drawPoints(iterator, modelDefinition, projection, transform, viewBuffer, parameters, true, writeDepth, selection, inside);
					iterator.close();
				}
				break;
			}
			// Pass one uses the same iterator request as pass two. A null iterator ends render at
			// once, so PostRender is skipped as well.
			ModelIterator iterator = dataSet.getModel(modelDefinition.getId(), view, true, true, null);
			if (iterator == null) return;
			drawPoints(iterator, modelDefinition, projection, transform, viewBuffer, parameters, pass == 2, writeDepth, null, false);
			iterator.close();
			// An interrupt after pass one stops before drawing, but PostRender still runs on the
			// buffer.
			if (renderManager != null && renderManager.isInterrupted()) break;
		}

		// Gaps are filled unless the points are drawn for their depths only
		if (!parameters.isDirectRender())
			PostRender.postRender(viewBuffer, parameters);
	}

	/**
	 * Go over the points in view, adding to the ranges or drawing them; the points of a selection,
	 * or those outside it, get the colors that the selection gives them.
	 */
	private static void drawPoints(ModelIterator iterator, ModelDefinition modelDefinition, ViewProjection projection,
		CRSTransform transform, ViewBuffer viewBuffer, PointCloudLayer.RenderParameters parameters,
		boolean draw, boolean writeDepth, PointCloudSelectionParameters selection, boolean inside) throws Exception
	{
		ColorBuffer colorBuffer = viewBuffer.getColorBuffer();
		DepthBuffer depthBuffer = viewBuffer.getDepthBuffer();
		int width = viewBuffer.getWidth();
		int height = viewBuffer.getHeight();
		// Pixel sizes below 1 are raised to 1, and transparency is clamped to 0..1, before any
		// point is visited.
		int size = Math.max(1, parameters.getPixelSize());
		double alpha = Math.max(0.0, Math.min(1.0, parameters.getTransparency()));
		// Squared, because depths are squared view-space lengths; a clip distance of 0 gives 0,
		// which turns the clip test below off.
		double maxSquaredDistance = parameters.getDistance() * parameters.getDistance();
		int thinning = parameters.getThinning();
		// Filtering needs both a size above 0 and a reference other than 0.0.
		boolean timeFilter = parameters.hasTimeFilter() && parameters.getTimeFilterReference() != 0.0;
		// Three scratch points are reused for every object rather than created per point.
		OPoint3D world = OPoint3D.create();
		OPoint3D pixel = OPoint3D.create();
		OPoint3D viewPoint = OPoint3D.create();
		// Counts every object visited, including those thinned or filtered out, so the logged
		// number is objects visited rather than drawn.
		long count = 0;
		Model model;
		while ((model = iterator.nextBlock()) != null)
		{
			for (int o = 0; o < model.getObjectCount(); o++)
			{
				count++;
				// With thinning 3, the 3rd, 6th and 9th objects and so on are kept; 0 or 1 keeps
				// all of them.
				if (thinning > 1 && (count % thinning) != 0) continue;
				SpatialInformationObject object = model.getObject(o);
				if (parameters.invisibleClasses != null)
				{
					double c = getNumber(modelDefinition, object, StandardAttributes.CLASSIFICATION.getName());
					// Points without a numeric class, or with a code outside the array, are drawn.
					if (!Double.isNaN(c) && c >= 0 && c < parameters.invisibleClasses.length && parameters.invisibleClasses[(int)c]) continue;
				}
				if (timeFilter)
				{
					double time = getNumber(modelDefinition, object, StandardAttributes.GPS_TIME.getName());
					// Points without a GPS time pass; with reference 100 and size 5, a time of 106
					// is dropped and 105 is kept.
					if (!Double.isNaN(time) && Math.abs(time - parameters.getTimeFilterReference()) > parameters.getTimeFilterSize()) continue;
				}
				// Each object is cast to a point and its first coordinate is used; any other
				// spatial object would fail the cast.
				Coordinate coordinate = ((SpatialPoint)object.getSpatialObject()).getCoordinate(0);
				if (transform != null) coordinate = transform.transformTo(coordinate, coordinate.copy());
				world.setX(coordinate.getX());
				world.setY(coordinate.getY());
				world.setZ(coordinate.getZ());
				// Points that do not project, or whose center pixel lies outside the buffer, are
				// skipped; only the center is checked here.
				if (!projection.worldToPixel(world, pixel)) continue;
				int x = (int)pixel.getX();
				int y = (int)pixel.getY();
				if (x < 0 || y < 0 || x >= width || y >= height) continue;
				projection.worldToView(world, viewPoint);
				// The squared length serves as the depth, so the depth and clip comparisons need
				// no square root; the real distance is computed only after the clip.
				double depth = viewPoint.getSquaredLength();
				if (maxSquaredDistance > 0.0 && depth > maxSquaredDistance) continue;
				double distance = Math.sqrt(depth);
				// Pass one stops here, after every filter and the clip, so the ranges cover only
				// points that pass two would consider.
				if (!draw)
				{
					if (!parameters.hasFixedStaticHeightRange() && !parameters.isGlobalRange()) parameters.getHeightRange().add(world.getZ());
					if (!parameters.hasFixedStaticIntensityRange()) parameters.getIntensityRange().add(getPointIntensity(object, 0));
					if (parameters.getDistance() <= 0.0) parameters.getDistanceRange().add(distance);
					continue;
				}

				// Depth test against the nearest point drawn at the pixel
				double old = depthBuffer.getDepth(x, y);
				// A stored depth of 0 counts as empty; otherwise only a strictly nearer point
				// replaces the pixel. Only the center pixel is tested, even for larger squares.
				if (old != 0.0 && depth >= old) continue;
				int color = getRenderColor(parameters, modelDefinition, object, world.getZ(), distance);
				// The selection maps the computed color for its side, inside or outside.
				if (selection != null) color = selection.getColorRGB(inside, color);
				// With alpha 0.5, a new red of 200 over a previous red of 100 gives 150; alpha 0
				// keeps the old color but still writes it back.
				if (alpha < 1.0)
				{
					int previous = colorBuffer.getColor(x, y);
					int r = (int)(alpha * ((color >> 16) & 0xff) + (1 - alpha) * ((previous >> 16) & 0xff));
					int g = (int)(alpha * ((color >> 8) & 0xff) + (1 - alpha) * ((previous >> 8) & 0xff));
					int b = (int)(alpha * (color & 0xff) + (1 - alpha) * (previous & 0xff));
					color = 0xff000000 | (r << 16) | (g << 8) | b;
				}
				colorBuffer.setPixelWithSize(x, y, size, color);
				// Depth is written only for opaque points unless fillDepthBuffer is set, so
				// transparent points do not hide the points behind them.
				if (writeDepth && (alpha >= 1.0 || parameters.isFillDepthBuffer()))
				{
					// The square spans size pixels, starting half the size to the left and up:
					// size 3 covers x-1..x+1 and size 4 covers x-2..x+1, clipped to the buffer.
					int half = size >> 1;
					for (int dy = y - half; dy < y - half + size; dy++)
						for (int dx = x - half; dx < x - half + size; dx++)
							if (dx >= 0 && dy >= 0 && dx < width && dy < height) depthBuffer.addDepth(dx, dy, depth);
				}
			}
		}
		// The count is logged only for drawing passes, not for pass one.
		if (draw) Message.print("PointCloudViewRenderer", "Rendered " + count + " points");
	}
}
