/*
 * Draws point cloud models as a render style and converts between legend modifier sets and
 * PointCloudLayer.RenderParameters. The parameter descriptions declare every key with its default.
 * addParameterDescriptions registers them under a prefix, createParameters reads them back from up
 * to two modifier sets, and addModifiers, addSelectionModifiers and setInvisibleClassesModifier
 * write them. Each render manager lazily gets a PointCloudStyleState that prepareForModifierSet
 * fills; it must run before renderModel for a visibility modifier to hide a model, and
 * resetModifiers clears it. Static helpers write, copy and check the ".olg" legend files kept
 * beside point cloud files.
 */
package com.torvibex.orbitx.pointcloud.datatype.render;

import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ParameterContentType;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.RenderExtent;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.display.DisplayBufferMono;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.core.render.style.ElevationStyle;
import com.torvibex.orbit.core.render.style.RenderStyle;
import com.torvibex.orbit.core.render.style.RenderStyleProperties;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbit.system.dataset.descriptor.username.DataSetUserName;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudLayer;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudLayerControlPanel;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudViewRenderer;
import com.torvibex.orbitx.pointcloud.model.PointCloudSelectionParameters;
import com.torvibex.tool.Files;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.geom.AffineTransform;

/**
 * The point cloud style: its parameters hold the render parameters of a point cloud layer, so a
 * legend (".olg" file) keeps the coloring, point size, clip distance and selection of a point
 * cloud, and models are drawn with the point cloud view renderer.
 */
public final class PointCloudStyle implements RenderStyle
{
	/**
	 * These names are the parameter keys, prefixed when they are registered or looked up.
	 */
	public static final String VISIBILITY = "Visibility";
	/**
	 * These keys are stored under a prefix, so the same key can appear once per style instance in
	 * one parameter manager; createParameters, addModifiers and the selection helpers must all be
	 * given the same prefix to meet.
	 */
	public static final String TRANSPARENCY = "Transparency";
	public static final String COLOR_TYPE = "ColorType";
	public static final String COLOR1 = "Color1";
	public static final String COLOR2 = "Color2";
	public static final String COLOR_GRADIENT = "ColorGradient";
	public static final String COLOR_FIXED_RANGE = "ColorFixedRange";
	public static final String COLOR_FIXED_OFFSET = "ColorFixedOffset";
	public static final String COLOR_GLOBAL_RANGE = "ColorGlobalRange";
	public static final String COLOR_STATIC_HEIGHT_RANGE = "ColorStaticHeightRange";
	public static final String COLOR_STATIC_INTENSITY_RANGE = "ColorStaticIntensityRange";
	public static final String COLOR_INTENSITY_MODULATION = "ColorIntensityModulation";
	public static final String COLOR_DISTANCE_MODULATION = "ColorDistanceModulation";
	public static final String COLOR_GAMMA = "ColorGamma";
	public static final String PIXEL_SIZE = "PixelSize";
	public static final String THINNING = "Thinning";
	public static final String FILLING = "Filling";
	public static final String DISTANCE = "Distance";
	public static final String DISTANCE_STEP = "DistanceStep";
	public static final String TIME_FILTER = "TimeFilter";
	public static final String SELECTION_ATTRIBUTE = "SelectionAttribute";
	public static final String SELECTION_METHOD = "SelectionMethod";
	public static final String SELECTION_COLOR = "SelectionColor";
	public static final String SELECTION_OUTSIDE_METHOD = "SelectionOutsideMethod";
	public static final String SELECTION_OUTSIDE_COLOR = "SelectionOutsideColor";
	public static final String INVISIBLE_CLASSES = "InvisibleClasses";

	/**
	 * Each description pairs a key with a help text, a content type and a default. intValue,
	 * doubleValue and colorValue fall back to these defaults when no modifier set supplies a
	 * usable value.
	 */
	public final static ParameterDescription _VISIBILITY = ParameterDescription.createValueList(
		VISIBILITY, "The visibility of the points (0=invisible,1=visible)",
		1, ParameterContentType.VISIBILITY, 1, new Integer[] { 0, 1 });
	public final static ParameterDescription _TRANSPARENCY = ParameterDescription.createTypedMinMax(
		TRANSPARENCY, "The transparency of the points (0.0=invisible,1.0=non-transparent)",
		2, ParameterContentType.TRANSPARENCY, 1.0d, "ABSOLUTE", null, 0.0d, 1.0d);
	/**
	 * Only the codes 0 to 5 are offered. setHighlightModifiers relies on 0 meaning fixed, so that
	 * COLOR1 alone decides the color.
	 */
	public final static ParameterDescription _COLOR_TYPE = ParameterDescription.createValueList(
		COLOR_TYPE, "The coloring (0=fixed,1=RGB,2=intensity,3=height,4=distance,5=classification)",
		1, ParameterContentType.INTEGER_CHOICE, 1, new Integer[] { 0, 1, 2, 3, 4, 5 });
	public final static ParameterDescription _COLOR1 = ParameterDescription.create(
		COLOR1, "The fixed color, and the first color of the color range", 4, ParameterContentType.COLOR, Color.YELLOW);
	public final static ParameterDescription _COLOR2 = ParameterDescription.create(
		COLOR2, "The last color of the color range", 4, ParameterContentType.COLOR, Color.RED);
	/**
	 * An empty name is read by createParameters as "no palette", leaving the range between COLOR1
	 * and COLOR2.
	 */
	public final static ParameterDescription _COLOR_GRADIENT = ParameterDescription.create(
		COLOR_GRADIENT, "The name of the color palette, empty for the range of the two colors", 3, ParameterContentType.GRADIENT_NAME, "");
	public final static ParameterDescription _COLOR_FIXED_RANGE = ParameterDescription.createTyped(
		COLOR_FIXED_RANGE, "The size of the repeating range for coloring (0 for none)", 2, ParameterContentType.SIZE, 0.0d, "ABSOLUTE", "METER");
	public final static ParameterDescription _COLOR_FIXED_OFFSET = ParameterDescription.createTyped(
		COLOR_FIXED_OFFSET, "The offset of the repeating range for coloring", 2, ParameterContentType.FACTOR, 0.0d, "ABSOLUTE", "SYSTEM");
	public final static ParameterDescription _COLOR_GLOBAL_RANGE = ParameterDescription.createBoolean(
		COLOR_GLOBAL_RANGE, "Color over the range of all the data (1) or of the data in view (0)", ParameterContentType.BOOLEAN, true);
	/**
	 * The text is parsed by parseRange; anything that is not two numbers around one ';' counts as
	 * no static range.
	 */
	public final static ParameterDescription _COLOR_STATIC_HEIGHT_RANGE = ParameterDescription.create(
		COLOR_STATIC_HEIGHT_RANGE, "A fixed height range 'min;max' for coloring, empty for none", 3, ParameterContentType.STRING, "");
	public final static ParameterDescription _COLOR_STATIC_INTENSITY_RANGE = ParameterDescription.create(
		COLOR_STATIC_INTENSITY_RANGE, "A fixed intensity range 'min;max' for coloring, empty for none", 3, ParameterContentType.STRING, "");
	public final static ParameterDescription _COLOR_INTENSITY_MODULATION = ParameterDescription.createBoolean(
		COLOR_INTENSITY_MODULATION, "Modulate the colors with the intensity", ParameterContentType.BOOLEAN, false);
	public final static ParameterDescription _COLOR_DISTANCE_MODULATION = ParameterDescription.createBoolean(
		COLOR_DISTANCE_MODULATION, "Modulate the colors with the distance", ParameterContentType.BOOLEAN, false);
	/**
	 * Stored as a double but narrowed to float by createParameters, which is the type the render
	 * parameters take.
	 */
	public final static ParameterDescription _COLOR_GAMMA = ParameterDescription.createTyped(
		COLOR_GAMMA, "The gamma correction of the colors", 2, ParameterContentType.FACTOR, 1.0d, "ABSOLUTE", null);
	public final static ParameterDescription _PIXEL_SIZE = ParameterDescription.create(
		PIXEL_SIZE, "The size of the points in pixels", 1, ParameterContentType.INTEGER, 1);
	public final static ParameterDescription _THINNING = ParameterDescription.create(
		THINNING, "Draw every n-th point (0 for all)", 1, ParameterContentType.INTEGER, 0);
	public final static ParameterDescription _FILLING = ParameterDescription.createBoolean(
		FILLING, "Fill the gaps between the points", ParameterContentType.BOOLEAN, false);
	/**
	 * A value of 0 or below means no clipping; checkClipDistance returns early in that case.
	 */
	public final static ParameterDescription _DISTANCE = ParameterDescription.createTyped(
		DISTANCE, "The clip distance (0 for none)", 2, ParameterContentType.SIZE, 0.0d, "ABSOLUTE", "METER");
	public final static ParameterDescription _DISTANCE_STEP = ParameterDescription.create(
		DISTANCE_STEP, "The step of the clip distance in meters", 1, ParameterContentType.INTEGER, 10);
	public final static ParameterDescription _TIME_FILTER = ParameterDescription.create(
		TIME_FILTER, "The time filter size in seconds (0 for none)", 1, ParameterContentType.INTEGER, 0);
	/**
	 * The empty default means no selection; the four other selection values are read only when
	 * this one is set.
	 */
	public final static ParameterDescription _SELECTION_ATTRIBUTE = ParameterDescription.create(
		SELECTION_ATTRIBUTE, "The selection attribute file, empty for none", 3, ParameterContentType.FILE_NAME, "");
	public final static ParameterDescription _SELECTION_METHOD = ParameterDescription.create(
		SELECTION_METHOD, "The display of the selected points", 3, ParameterContentType.STRING_CHOICE, PointCloudSelectionParameters.SELECT_HIGHLIGHT);
	public final static ParameterDescription _SELECTION_COLOR = ParameterDescription.create(
		SELECTION_COLOR, "The color of the selected points", 3, ParameterContentType.STRING, "");
	public final static ParameterDescription _SELECTION_OUTSIDE_METHOD = ParameterDescription.create(
		SELECTION_OUTSIDE_METHOD, "The display of the points outside the selection", 3, ParameterContentType.STRING_CHOICE, PointCloudSelectionParameters.OUTSIDE_NORMAL);
	public final static ParameterDescription _SELECTION_OUTSIDE_COLOR = ParameterDescription.create(
		SELECTION_OUTSIDE_COLOR, "The color of the points outside the selection", 3, ParameterContentType.STRING, "");
	/**
	 * setInvisibleClassesModifier writes this list as comma-separated codes. The text is handed
	 * unparsed to PointCloudViewRenderer.setInvisibleClasses.
	 */
	public final static ParameterDescription _INVISIBLE_CLASSES = ParameterDescription.create(
		INVISIBLE_CLASSES, "The classes not drawn, as a list of class codes", 3, ParameterContentType.STRING, "");

	/**
	 * All the parameters of this style.
	 */
	private static final ParameterDescription[] allParameters = new ParameterDescription[] {_VISIBILITY, _TRANSPARENCY,
		_COLOR_TYPE, _COLOR1, _COLOR2, _COLOR_GRADIENT, _COLOR_FIXED_RANGE, _COLOR_FIXED_OFFSET, _COLOR_GLOBAL_RANGE,
		_COLOR_STATIC_HEIGHT_RANGE, _COLOR_STATIC_INTENSITY_RANGE, _COLOR_INTENSITY_MODULATION, _COLOR_DISTANCE_MODULATION,
		_COLOR_GAMMA, _PIXEL_SIZE, _THINNING, _FILLING, _DISTANCE, _DISTANCE_STEP, _TIME_FILTER, _SELECTION_ATTRIBUTE,
		_SELECTION_METHOD, _SELECTION_COLOR, _SELECTION_OUTSIDE_METHOD, _SELECTION_OUTSIDE_COLOR, _INVISIBLE_CLASSES};

	/**
	 * The prefix of the point cloud parameters in a legend.
	 */
	private static final String LEGEND_PREFIX = PointCloudRenderer.PREFIX_POINTCLOUD_STYLE;

	/**
	 * The fixed name under which this style identifies itself.
	 */
	public final String getStyleName()
	{
		return "PointCloudStyle";
	}

	public final void addParameterDescriptions(ParameterManager parameterManager, String prefix)
	{
		// Registers every parameter, because only the withBasic flag has any effect in
		// addParameterDescriptions2.
		addParameterDescriptions2(parameterManager, prefix, true, true, true);
	}

	/**
	 * All the parameters are basic parameters; withDefaults and withLayout change nothing.
	 */
	public final void addParameterDescriptions2(ParameterManager parameterManager, String prefix, boolean withDefaults, boolean withBasic, boolean withLayout)
	{
		if (withBasic)
		{
			// The parameters are registered in the order of allParameters, each under its prefixed
			// key.
			for (ParameterDescription parameter : allParameters)
				parameterManager.add(parameter.addPrefix(prefix));
		}
	}

	/**
	 * Highlighted points get the highlight color, fully opaque.
	 */
	public final void setHighlightModifiers(ParameterManager parameterManager, String prefix,
			ModifierSet modifierSet, Color color, double transparency, boolean setVisibility)
	{
		// Visibility is forced to 1 only on request, so a caller can highlight without changing
		// whether the points are shown.
		if (setVisibility)
			modifierSet.add(Modifier.createIntModifier(parameterManager, prefix + VISIBILITY, 1));
		modifierSet.add(Modifier.createDoubleModifier(parameterManager, prefix + TRANSPARENCY, "ABSOLUTE", null, 1.0d));
		// Switching the color type to 0 (fixed) makes the highlight color in COLOR1 apply to every
		// point, whatever coloring the legend chose.
		modifierSet.add(Modifier.createIntModifier(parameterManager, prefix + COLOR_TYPE, 0));
		modifierSet.add(Modifier.createColorModifier(parameterManager, prefix + COLOR1, color));
	}

	/**
	 * The state is kept by the render manager under this style as its key, so each render manager
	 * has its own state. The first call creates it and later calls return the same object.
	 */
	private PointCloudStyleState getOrCreateState(RenderManager renderManager)
	{
		PointCloudStyleState state = (PointCloudStyleState)renderManager.getRenderState(this);
		if (state == null)
		{
			state = new PointCloudStyleState();
			renderManager.setRenderState(this, state);
		}
		return state;
	}

	/**
	 * Clear the modifiers found by prepareForModifierSet, so the defaults apply.
	 */
	public final void resetModifiers(RenderManager renderManager)
	{
		// Only the fields listed here are cleared; any other state field keeps its value from the
		// last prepareForModifierSet.
		PointCloudStyleState state = getOrCreateState(renderManager);
		state.visibility = null;
		state.transparency = null;
		state.colorType = null;
		state.color1 = null;
		state.color2 = null;
		state.colorGradient = null;
		state.colorFixedRange = null;
		state.colorFixedOffset = null;
		state.colorIntensityModulation = null;
		state.colorGamma = null;
		state.pixelSize = null;
		state.thinning = null;
		state.filling = null;
		state.selectionAttribute = null;
		state.selectionMethod = null;
		state.selectionColor = null;
	}

	public final void prepareForModifierSet(RenderManager renderManager, Renderer parentRenderer, String prefix, ModifierSet modifierSet)
	{
		// Fills the state with the modifiers of this prefix. renderModel later reads its
		// visibility field to decide whether to draw at all.
		getOrCreateState(renderManager).findModifiers(prefix, modifierSet);
	}

	/**
	 * The points of a model have no extent beyond their positions.
	 */
	public final void addRenderExtent(RenderManager renderManager, Renderer parentRenderer, RenderExtent renderExtent)
	{
		// Points add no extent beyond their positions, whatever the state; the state is made ready.
		getOrCreateState(renderManager);
	}

	/**
	 * With a count of 0, callers that loop up to the count never reach the two accessors below,
	 * which always throw.
	 */
	public final int getChildStyleCount()
	{
		return 0;
	}

	public final RenderStyle getChildStyle(int index)
	{
		throw new RuntimeException("PointCloudStyle : The point cloud style has no child styles");
	}

	public final String getChildStyleParameterNamePrefix(int index)
	{
		throw new RuntimeException("PointCloudStyle : The point cloud style has no child styles");
	}

	/**
	 * This style has no properties object. setProperties accepts only null and throws for anything
	 * else.
	 */
	public final RenderStyleProperties getProperties()
	{
		return null;
	}

	public final void setProperties(RenderStyleProperties properties)
	{
		if (properties != null)
			throw new RuntimeException("PointCloudStyle : This style has no properties");
	}

	/**
	 * Draw the points of the data set with the parameters of the modifiers and the legend setup.
	 */
	public final void renderModel(RenderManager renderManager, DataSet dataSet, ModelDefinition modelDefinition,
		ZModel model, DisplayBuffer displayBuffer, LegendSetup legendSetup, ModifierSet modifierSet, Layer layer) throws Exception
	{
		// A visibility modifier found by prepareForModifierSet can hide the model
		PointCloudStyleState state = (PointCloudStyleState)renderManager.getRenderState(this);
		// The state is null when prepareForModifierSet never ran for this render manager. The
		// model is then drawn, because only an explicit false visibility hides it.
		if (state != null && state.visibility != null && state.visibility.isBooleanFalse())
			return;
		// The draw modifier set is searched before the legend setup's set, so a modifier from the
		// draw call overrides the legend. Without a legend setup, the second set is null and only
		// the first set and the defaults count.
		PointCloudLayer.RenderParameters parameters = createParameters(modifierSet,
			(legendSetup == null) ? null : legendSetup.getModifierSet(), LEGEND_PREFIX);
		PointCloudViewRenderer.render(renderManager, renderManager.getViewDefinition(), displayBuffer, dataSet, parameters, true);
	}

	public final void renderModel(RenderManager renderManager, DataSet dataSet, ModelDefinition modelDefinition,
		ZModel model, ViewGraphics viewGraphics, LegendSetup legendSetup, ModifierSet modifierSet, Layer layer) throws Exception
	{
		// Rendering needs a view buffer, which is wrapped in a mono display buffer.
		if (viewGraphics.getViewBuffer() != null)
			renderModel(renderManager, dataSet, modelDefinition, model, new DisplayBufferMono(viewGraphics.getViewBuffer()), legendSetup, modifierSet, layer);
		else
		{
			// Plain graphics (the 2D map): the points are drawn into a view buffer of the view,
			// whose image is drawn through the view's device transform
			DisplayBufferMono buffer = new DisplayBufferMono(renderManager.getViewDefinition());
			// The points are drawn into the off-screen buffer first; its ARGB image is then drawn
			// onto the plain graphics.
			renderModel(renderManager, dataSet, modelDefinition, model, buffer, legendSetup, modifierSet, layer);
			// The caller's transform is saved so it can be put back after the image is drawn in
			// device coordinates.
			AffineTransform transform = viewGraphics.getTransform();
			// The buffer is laid out in view device pixels, so the device transform of the view
			// places the image over the view.
			viewGraphics.setTransform(renderManager.getViewDefinition().getDeviceTransform());
			viewGraphics.drawImage(null, null, 0.0, buffer.getViewBuffer().getColorBuffer().getImageARGB());
			// Restoring the saved transform keeps the caller's later drawing in its own
			// coordinates.
			viewGraphics.setTransform(transform);
		}
	}

	private static Object value(ModifierSet first, ModifierSet second, ParameterDescription parameter, String prefix)
	{
		// The lookup takes the prefixed key from the first set before the second, either of which
		// may be null.
		return ModifierSet.getModifierValue(first, second, parameter, prefix);
	}

	private static int intValue(ModifierSet first, ModifierSet second, ParameterDescription parameter, String prefix)
	{
		// The description's own default is the fallback, for example 1 for PixelSize or 10 for
		// DistanceStep.
		return ParameterDescription.toIntegerValue(value(first, second, parameter, prefix), parameter.getDefaultInt());
	}

	private static double doubleValue(ModifierSet first, ModifierSet second, ParameterDescription parameter, String prefix)
	{
		return ParameterDescription.toDoubleValue(value(first, second, parameter, prefix), parameter.getDefaultDouble());
	}

	private static String stringValue(ModifierSet first, ModifierSet second, ParameterDescription parameter, String prefix)
	{
		// The fallback here is the empty string, not the description's default, so an unset string
		// parameter reads as empty.
		return ParameterDescription.toStringValue(value(first, second, parameter, prefix), "");
	}

	private static Color colorValue(ModifierSet first, ModifierSet second, ParameterDescription parameter, String prefix)
	{
		return ParameterDescription.toColorValue(value(first, second, parameter, prefix), parameter.getDefaultColor());
	}

	/** Parse a range 'min;max', or return null. */
	private static double[] parseRange(String range)
	{
		// Examples: "10;250" gives {10.0, 250.0}, and " 10 ; 250 " gives the same after trimming.
		// "" and "5;" split into one part and give null, because String.split drops trailing empty
		// parts. "1;2;3" also gives null.
		String[] values = range.split(";");
		if (values.length != 2) return null;
		try
		{
			// Either part failing to parse as a double, as in "a;5", is caught below and also
			// gives null.
			return new double[] {Double.parseDouble(values[0].trim()), Double.parseDouble(values[1].trim())};
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/**
	 * Create render parameters from the modifiers of a legend. The first modifier set is searched
	 * before the second.
	 * @param first First modifier set, or null
	 * @param second Second modifier set, or null
	 * @param prefix Prefix of the parameter names, such as "PointCloud."
	 * @return Render parameters
	 */
	public static PointCloudLayer.RenderParameters createParameters(ModifierSet first, ModifierSet second, String prefix)
	{
		PointCloudLayer.RenderParameters p = new PointCloudLayer.RenderParameters();
		// Any nonzero integer counts as visible, not just 1.
		p.setVisible(intValue(first, second, _VISIBILITY, prefix) != 0);
		p.setTransparency(doubleValue(first, second, _TRANSPARENCY, prefix));
		p.setColorType(intValue(first, second, _COLOR_TYPE, prefix));
		// Colors are stored as packed ARGB integers from Color.getRGB. addModifiers turns them
		// back with new Color(int), which drops the alpha.
		p.setFixedColor(colorValue(first, second, _COLOR1, prefix).getRGB());
		p.setColor2(colorValue(first, second, _COLOR2, prefix).getRGB());
		String gradient = stringValue(first, second, _COLOR_GRADIENT, prefix);
		// An empty gradient name leaves the color positions null. Any other name is looked up as a
		// palette through ElevationStyle.
		p.setColorPositions(gradient.length() == 0 ? null : ElevationStyle.getPalette(gradient, null));
		p.setFixedRange(doubleValue(first, second, _COLOR_FIXED_RANGE, prefix));
		p.setFixedOffset(doubleValue(first, second, _COLOR_FIXED_OFFSET, prefix));
		p.setGlobalRange(intValue(first, second, _COLOR_GLOBAL_RANGE, prefix) != 0);
		// The static height range is flagged as fixed only when the text parses. The min and max
		// are set only when the flag is true.
		double[] range = parseRange(stringValue(first, second, _COLOR_STATIC_HEIGHT_RANGE, prefix));
		p.setFixedStaticHeightRange(range != null);
		if (range != null) p.setStaticHeightRange(range[0], range[1]);
		// The intensity range follows the same rule as the height range above.
		range = parseRange(stringValue(first, second, _COLOR_STATIC_INTENSITY_RANGE, prefix));
		p.setFixedStaticIntensityRange(range != null);
		if (range != null) p.setStaticIntensityRange(range[0], range[1]);
		p.setIntensityModulation(intValue(first, second, _COLOR_INTENSITY_MODULATION, prefix) != 0);
		p.setDistanceModulation(intValue(first, second, _COLOR_DISTANCE_MODULATION, prefix) != 0);
		// The gamma is narrowed to float here; addModifiers widens it back to double.
		p.setGammaCorrection((float)doubleValue(first, second, _COLOR_GAMMA, prefix));
		p.setPixelSize(intValue(first, second, _PIXEL_SIZE, prefix));
		p.setThinning(intValue(first, second, _THINNING, prefix));
		p.setFilledRendering(intValue(first, second, _FILLING, prefix) != 0);
		p.setDistance(doubleValue(first, second, _DISTANCE, prefix));
		p.setDistanceStep(intValue(first, second, _DISTANCE_STEP, prefix));
		p.setTimeFilterSize(intValue(first, second, _TIME_FILTER, prefix));
		// A selection is attached only for a non-empty attribute file. Otherwise the selection of
		// a new RenderParameters is left as its constructor made it.
		String selectionAttribute = stringValue(first, second, _SELECTION_ATTRIBUTE, prefix);
		if (selectionAttribute.length() > 0)
		{
			// The argument order here is attribute, method, outside method, color, outside color.
			// This differs from the order of the keys, so a change must keep the two lists
			// matched.
			p.setSelection(new PointCloudSelectionParameters(selectionAttribute,
				stringValue(first, second, _SELECTION_METHOD, prefix), stringValue(first, second, _SELECTION_OUTSIDE_METHOD, prefix),
				stringValue(first, second, _SELECTION_COLOR, prefix), stringValue(first, second, _SELECTION_OUTSIDE_COLOR, prefix)));
		}
		// Always called, even with an empty list, so the hidden classes in the result always
		// follow the modifiers.
		PointCloudViewRenderer.setInvisibleClasses(p, stringValue(first, second, _INVISIBLE_CLASSES, prefix));
		return p;
	}

	/**
	 * Create render parameters from the first setup of a legend, or defaults without one.
	 * @param legend Legend, or null
	 * @return Render parameters
	 */
	public static PointCloudLayer.RenderParameters createParameters(Legend legend)
	{
		// A null or empty legend gives a plain new RenderParameters, whose values come from its
		// constructor rather than from these descriptions.
		if (legend == null || legend.size() == 0)
			return new PointCloudLayer.RenderParameters();
		// Only the first legend setup is read; further setups are ignored, and no second set is
		// searched.
		return createParameters(legend.get(0).getModifierSet(), null, LEGEND_PREFIX);
	}

	/**
	 * Add the modifiers of render parameters to a modifier set, replacing those already there.
	 * @param p Render parameters
	 * @param modifiers Modifier set
	 * @param prefix Prefix of the parameter names
	 */
	public static void addModifiers(PointCloudLayer.RenderParameters p, ModifierSet modifiers, String prefix)
	{
		// The selection and the invisible classes are not written here; addSelectionModifiers and
		// setInvisibleClassesModifier add them separately.
		modifiers.add(Modifier.create(_VISIBILITY.addPrefix(prefix), p.isVisible() ? 1 : 0));
		modifiers.add(Modifier.create(_TRANSPARENCY.addPrefix(prefix), p.getTransparency()));
		modifiers.add(Modifier.create(_COLOR_TYPE.addPrefix(prefix), p.getColorType()));
		modifiers.add(Modifier.create(_COLOR1.addPrefix(prefix), new Color(p.getFixedColor())));
		modifiers.add(Modifier.create(_COLOR2.addPrefix(prefix), new Color(p.getColor2())));
		// This is the reverse of the palette lookup in createParameters. Null positions, or
		// positions with no palette name, are stored as an empty name, which reads back as the
		// two-color range.
		String gradient = (p.getColorPositions() == null) ? null : ElevationStyle.getPaletteName(p.getColorPositions());
		modifiers.add(Modifier.create(_COLOR_GRADIENT.addPrefix(prefix), (gradient == null) ? "" : gradient));
		modifiers.add(Modifier.create(_COLOR_FIXED_RANGE.addPrefix(prefix), p.getFixedRange()));
		modifiers.add(Modifier.create(_COLOR_FIXED_OFFSET.addPrefix(prefix), p.getFixedOffset()));
		modifiers.add(Modifier.create(_COLOR_GLOBAL_RANGE.addPrefix(prefix), p.isGlobalRange() ? 1 : 0));
		// The range is written as min;max, which parseRange reads back. For example, min 10.0 and
		// max 250.0 become "10.0;250.0", and an unfixed range is stored as empty text.
		modifiers.add(Modifier.create(_COLOR_STATIC_HEIGHT_RANGE.addPrefix(prefix), p.hasFixedStaticHeightRange()
			? (p.getStaticHeightRange().getMin() + ";" + p.getStaticHeightRange().getMax()) : ""));
		modifiers.add(Modifier.create(_COLOR_STATIC_INTENSITY_RANGE.addPrefix(prefix), p.hasFixedStaticIntensityRange()
			? (p.getStaticIntensityRange().getMin() + ";" + p.getStaticIntensityRange().getMax()) : ""));
		modifiers.add(Modifier.create(_COLOR_INTENSITY_MODULATION.addPrefix(prefix), p.getIntensityModulation() ? 1 : 0));
		modifiers.add(Modifier.create(_COLOR_DISTANCE_MODULATION.addPrefix(prefix), p.getDistanceModulation() ? 1 : 0));
		// The float gamma is widened to double to match the double type of the description.
		modifiers.add(Modifier.create(_COLOR_GAMMA.addPrefix(prefix), (double)p.getGammaCorrection()));
		modifiers.add(Modifier.create(_PIXEL_SIZE.addPrefix(prefix), p.getPixelSize()));
		modifiers.add(Modifier.create(_THINNING.addPrefix(prefix), p.getThinning()));
		modifiers.add(Modifier.create(_FILLING.addPrefix(prefix), p.isFilledRendering() ? 1 : 0));
		modifiers.add(Modifier.create(_DISTANCE.addPrefix(prefix), p.getDistance()));
		modifiers.add(Modifier.create(_DISTANCE_STEP.addPrefix(prefix), p.getDistanceStep()));
		modifiers.add(Modifier.create(_TIME_FILTER.addPrefix(prefix), p.getTimeFilterSize()));
	}

	/**
	 * Add the modifiers of a point cloud selection to a modifier set.
	 * @param parameters Selection
	 * @param modifiers Modifier set
	 * @param prefix Prefix of the parameter names
	 */
	public static void addSelectionModifiers(PointCloudSelectionParameters parameters, ModifierSet modifiers, String prefix)
	{
		// These five keys are the same ones that createParameters reads and
		// removeSelectionModifiers clears.
		modifiers.add(Modifier.create(_SELECTION_ATTRIBUTE.addPrefix(prefix), parameters.getAttributeName()));
		modifiers.add(Modifier.create(_SELECTION_METHOD.addPrefix(prefix), parameters.getSelectionMethod()));
		modifiers.add(Modifier.create(_SELECTION_COLOR.addPrefix(prefix), parameters.getSelectionColor()));
		modifiers.add(Modifier.create(_SELECTION_OUTSIDE_METHOD.addPrefix(prefix), parameters.getOutsideMethod()));
		modifiers.add(Modifier.create(_SELECTION_OUTSIDE_COLOR.addPrefix(prefix), parameters.getOutsideColor()));
	}

	/**
	 * Remove the selection modifiers from a modifier set.
	 * @param modifiers Modifier set
	 * @param prefix Prefix of the parameter names
	 */
	public static void removeSelectionModifiers(ModifierSet modifiers, String prefix)
	{
		// Setting each key to null leaves the attribute unset. createParameters then reads it as
		// empty and builds no selection.
		ParameterDescription[] parameters = {_SELECTION_ATTRIBUTE, _SELECTION_METHOD, _SELECTION_COLOR, _SELECTION_OUTSIDE_METHOD, _SELECTION_OUTSIDE_COLOR};
		for (ParameterDescription parameter : parameters)
			modifiers.setModifier(parameter.addPrefix(prefix), null);
	}

	/**
	 * Set the classes that are not drawn.
	 * @param invisibleClasses For each class code, true if the class is not drawn
	 * @param modifiers Modifier set
	 * @param prefix Prefix of the parameter names
	 */
	public static void setInvisibleClassesModifier(boolean[] invisibleClasses, ModifierSet modifiers, String prefix)
	{
		// The array index is the class code. For example, {false, true, false, true} gives "1,3",
		// and an all-false or empty array gives "", so no class is hidden.
		StringBuilder codes = new StringBuilder();
		for (int code = 0; code < invisibleClasses.length; code++)
		{
			if (!invisibleClasses[code]) continue;
			// A comma goes before every code except the first, so the list never starts or ends
			// with a separator.
			if (codes.length() > 0) codes.append(',');
			codes.append(code);
		}
		modifiers.add(Modifier.create(_INVISIBLE_CLASSES.addPrefix(prefix), codes.toString()));
	}

	/**
	 * Save render parameters as the legend file of a point cloud.
	 * @param legendFile Legend file (".olg"), or null to save nothing
	 * @param renderParameters Render parameters
	 */
	public static void saveLegend(String legendFile, PointCloudLayer.RenderParameters renderParameters)
	{
		// A null file name is a no-op, so callers can pass an optional path without checking it.
		if (legendFile == null) return;
		try
		{
			// The legend is built from the render parameters with no model definitions.
			Legend legend = PointCloudLayerControlPanel.createLegend(renderParameters, null, null);
			LegendStore.writeLegend(legendFile, "Point cloud legend", legend, false);
		}
		catch (Exception e)
		{
			// Failures are reported through Message and not thrown, so a failed save does not stop
			// the caller.
			Message.printError("PointCloudStyle", e, "Error while saving legend '" + legendFile + "'");
		}
	}

	/**
	 * Write the ".ord" (CRS and user name) and ".olg" (legend) files of a point cloud file. The
	 * legend is copied from the source point cloud when it has one, else made from default render
	 * parameters.
	 * @param sourceFile Source point cloud whose legend is copied, or null
	 * @param targetFile Point cloud file
	 * @param crs CRS of the point cloud, or null
	 * @param userName Display name, or null
	 * @param modelDefinitions Model definitions of the legend setups, or null for model 1
	 * @param loadSymbolsInParallel Logged only; point cloud legends use no symbols
	 * @param overwrite True to replace an existing legend
	 */
	public static void writeOrdAndOlg(String sourceFile, String targetFile, String crs, String userName,
		ModelDefinition[] modelDefinitions, boolean loadSymbolsInParallel, boolean overwrite) throws Exception
	{
		// The parallel-symbols flag is only logged here and changes nothing in what is written.
		Message.print("PointCloudStyle", "Writing ord and olg of '" + targetFile + "' (crs " + crs + ", parallel symbols? " + loadSymbolsInParallel + ")");
		// The CRS and the display name are written before the legend check, so they are updated
		// even when an existing legend is kept.
		if (crs != null) DataSetCRS.setResourceCRS(targetFile, crs);
		if (userName != null) DataSetUserName.setDisplayName(targetFile, userName);

		String legendFile = Files.replaceExtension(targetFile, "olg");
		// An existing legend is kept unless overwrite is true. The source legend is then not even
		// looked up.
		if (FileSystem.exists(legendFile) && !overwrite) return;
		String sourceLegendFile = (sourceFile == null) ? null : Files.replaceExtension(sourceFile, "olg");
		// A legend beside the source file takes priority over a generated one and is copied as it
		// is.
		if (sourceLegendFile != null && FileSystem.exists(sourceLegendFile))
		{
			FileSystem.copyFile(sourceLegendFile, legendFile);
			return;
		}
		// A null modelDefinitions array is passed on unchanged to createLegend.
		Legend legend = PointCloudLayerControlPanel.createLegend(new PointCloudLayer.RenderParameters(), modelDefinitions, null);
		LegendStore.writeLegend(legendFile, "Point cloud legend", legend, false);
	}

	/**
	 * Copy the legend of a source OPC file to a target file, when the source has one.
	 * @param sourceFile Source OPC file
	 * @param targetFile Target file
	 */
	public static void writeOlgWhenSourceFileIsOPC(String sourceFile, String targetFile) throws Exception
	{
		// The legend name is derived before the extension test, which is case-insensitive, so
		// "A.OPC" also qualifies.
		String sourceLegendFile = Files.replaceExtension(sourceFile, "olg");
		if (sourceFile.toLowerCase().endsWith(".opc") && FileSystem.exists(sourceLegendFile))
			FileSystem.copyFile(sourceLegendFile, Files.replaceExtension(targetFile, "olg"));
	}

	/**
	 * Check the clip distance of the legend of a point cloud data set: a distance beyond the extent
	 * of the data clips nothing, which is reported.
	 * @param dataSet Point cloud data set
	 * @param legend Its legend, or null
	 * @return True if the clip distance is none or within the extent of the data
	 */
	public static boolean checkClipDistance(DataSet dataSet, Legend legend) throws Exception
	{
		// The distance comes from the first legend setup, or from the RenderParameters default
		// when there is no legend.
		double distance = createParameters(legend).getDistance();
		if (distance <= 0.0) return true;
		SpatialBounds bounds = dataSet.getBounds();
		// The extent is the diagonal of the bounding box. For example, sizes 30, 40 and 0 give
		// sqrt(900 + 1600 + 0) = 50, so a distance of 60 gets the warning and 50 does not.
		double extent = Math.sqrt(bounds.getSizeX() * bounds.getSizeX() + bounds.getSizeY() * bounds.getSizeY() + bounds.getSizeZ() * bounds.getSizeZ());
		if (distance > extent)
		{
			Message.printWarning("PointCloudStyle", "The clip distance " + distance + " of '" + dataSet.getDataSetName()
				+ "' is beyond the extent " + extent + " of its data");
			// A clip distance beyond the diagonal cuts nothing off, which is reported as false;
			// distances within it return true.
			return false;
		}
		return true;
	}
}
