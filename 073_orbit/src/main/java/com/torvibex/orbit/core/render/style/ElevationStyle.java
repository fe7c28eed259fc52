package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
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
import com.torvibex.orbit.core.render.renderer.BulkRenderer;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.tool.gradient.ColorPosition;
import com.torvibex.tool.gradient.Gradient;
import com.torvibex.tool.message.Message;

import java.awt.Color;

/**
 * A 3D elevation style.
 */
public final class ElevationStyle implements BulkRenderer, RenderStyle
 {
	/**
	 * These names are the parameter keys, prefixed when they are registered or looked up.
	 */
	public static final String VISIBILITY = "Visibility";
	public static final String TRANSPARENCY = "Transparency";	
	public static final String COLOR_TYPE = "ColorType";
	public static final String COLOR1 = "Color1";
	public static final String COLOR2 = "Color2";
	public static final String COLOR_PALETTE = "ColorPalette";
	public static final String COLOR_FIXED_RANGE = "ColorFixedRange";
	public static final String COLOR_FIXED_OFFSET = "ColorFixedOffset";	
	public static final String WIREFRAME = "Wireframe";
	/**
	 * These are the accepted values of the COLOR_TYPE parameter.
	 */
	public static final String COLOR_TYPE_1COLOR = "OneColor";
	public static final String COLOR_TYPE_2COLORS = "TwoColors";	
	public static final String COLOR_TYPE_PALETTE = "Palette";
	
	/**
	 * Positions run ascending from 0.0 to 1.0 across the gradient.
	 */
	public static final ColorPosition[] PALETTE_BASIC = { 
		new ColorPosition(Color.decode("#0000C8"), 0.0), 
		new ColorPosition(Color.decode("#00C8C8"), 0.2), 
		new ColorPosition(Color.decode("#00C800"), 0.4), 
		new ColorPosition(Color.decode("#C8C800"), 0.6), 
		new ColorPosition(Color.decode("#C80000"), 0.8), 
		new ColorPosition(Color.decode("#C800C8"), 1.0) };
	
	public static final ColorPosition[] PALETTE_ALTITUDE = { 
		new ColorPosition(Color.decode("#A0522D"), 0.0), 
		new ColorPosition(Color.decode("#2DA04B"), 0.5), 
		new ColorPosition(Color.decode("#2D3BA0"), 1.0) };
	
	public static final ColorPosition[] PALETTE_ORBIT = { 
		new ColorPosition(Color.decode("#AE53AB"), 0.0), 
		new ColorPosition(Color.decode("#1D419A"), 0.2), 
		new ColorPosition(Color.decode("#1F7FBF"), 0.35), 
		new ColorPosition(Color.decode("#2DAD55"), 0.5), 
		new ColorPosition(Color.decode("#F7DF20"), 0.65), 
		new ColorPosition(Color.decode("#F79220"), 0.8), 
		new ColorPosition(Color.decode("#D3522A"), 1.0) };	
	
	public static final ColorPosition[] PALETTE_SOFT = { 
		new ColorPosition(Color.decode("#CB5254"), 0.0), 
		new ColorPosition(Color.decode("#CCA552"), 0.2), 
		new ColorPosition(Color.decode("#7ECC52"), 0.4), 
		new ColorPosition(Color.decode("#52CC99"), 0.5), 
		new ColorPosition(Color.decode("#5270CC"), 0.7), 
		new ColorPosition(Color.decode("#A352CC"), 0.9), 
		new ColorPosition(Color.decode("#CC5254"), 1.0) };		
	
	public static final ColorPosition[] PALETTE_GREY = { 
		new ColorPosition(Color.decode("#1E1E1E"), 0.0), 
		new ColorPosition(Color.decode("#EFEFEF"), 1.0) };		

	public static final Color DEFAULT_COLOR1 = Color.YELLOW;
	public static final Color DEFAULT_COLOR2 = Color.RED;	
	
	/**
	 * The visibility of the points.
	 */
	public final static ParameterDescription _VISIBILITY = ParameterDescription.createValueList(
		VISIBILITY, "The visibility of the points (0=invisible,1=visible)", 
		1, ParameterContentType.VISIBILITY, 1, new Integer[] { 0, 1 });

	/**
	 * The transparency of the points.
	 */
	public final static ParameterDescription _TRANSPARENCY = ParameterDescription.createTypedMinMax(
		TRANSPARENCY, "The transparency of the points (0.0=invisible,1.0=non-transparent)", 
		2, ParameterContentType.TRANSPARENCY, 1.0d, 	"ABSOLUTE", null, 0.0d, 1.0d);
	
	/**
	 * The type of coloring.
	 */
	public final static ParameterDescription _COLOR_TYPE = ParameterDescription.create(
		COLOR_TYPE, "The type of coloring", 
		3, ParameterContentType.STRING_CHOICE, "OneColor");

	/**
	 * The first color.
	 */
	public final static ParameterDescription _COLOR1 = ParameterDescription.create(
		COLOR1, "The first color", 
		4, ParameterContentType.COLOR, DEFAULT_COLOR1);
	
	/**
	 * The second color.
	 */
	public final static ParameterDescription _COLOR2 = ParameterDescription.create(
		COLOR2, "The second color", 
		4, ParameterContentType.COLOR, DEFAULT_COLOR2);	
	
	/**
	 * The palette name.
	 */
	public final static ParameterDescription _COLOR_PALETTE = ParameterDescription.create(
		COLOR_PALETTE, "The name of the color gradient palette", 
		3, ParameterContentType.GRADIENT_NAME, null);
	
	/**
	 * The range for coloring (when no range is set, all the points are colored in the same cycle).
	 */
	public final static ParameterDescription _COLOR_FIXED_RANGE = ParameterDescription.createTyped(
		COLOR_FIXED_RANGE, "The size of the fixed range for coloring", 
		2, ParameterContentType.SIZE, 0.0d, "ABSOLUTE", "METER");
	
	/**
	 * The offset for coloring (only used when a fixed range is set).
	 */
	public final static ParameterDescription _COLOR_FIXED_OFFSET = ParameterDescription.createTyped(
		COLOR_FIXED_OFFSET, "The offset of the fixed range for coloring", 
		2, ParameterContentType.FACTOR, 0.0d, "ABSOLUTE", "SYSTEM");
	
	/**
	 * The wireframe or full rendering.
	 */
	public final static ParameterDescription _WIREFRAME = ParameterDescription.createValueList(
		WIREFRAME, "Wireframe rendering (0=invisible,1=visible)", 
		1, ParameterContentType.BOOLEAN, 0, new Integer[] { 0, 1 });
	
	/**
	 * Get the name of the style.
	 * @return the name
	 */
	public final String getStyleName() 
	{ 
		return "ElevationStyle"; 
	}
	 
	/**
	 * This method sets the default values of each property in the supplied parameter manager.
	 * @param parameterManager : the parameter manager
	 * @param prefix : the prefix of the parameter descriptions
	 */
	public final void addParameterDescriptions(ParameterManager parameterManager, String prefix) 
	{
		// Every flag is true, so the basic parameters are always added.
		addParameterDescriptions2(parameterManager, prefix, true, true, true);
	}
	 
	/**
	 * This method sets the default values of each property in the supplied parameter manager.
	 * Some parameters can be ignored.
	 * @param parameterManager : the parameter manager
	 * @param prefix : the prefix of the parameter descriptions
	 * @param withDefaults : when true, only the parameters with changed default values are returned
	 * @param withBasic : when true, the basic parameters must be added
	 * @param withLayout : when true, the layout parameters must be added
	 */
	public final void addParameterDescriptions2(ParameterManager parameterManager, String prefix, boolean withDefaults, boolean withBasic, boolean withLayout)
	{
		// Only withBasic is consulted, so withDefaults and withLayout change nothing here.
		if(withBasic)
		{
			parameterManager.add(_VISIBILITY.addPrefix(prefix));
			parameterManager.add(_TRANSPARENCY.addPrefix(prefix));
			
			parameterManager.add(_COLOR_TYPE.addPrefix(prefix));
			parameterManager.add(_COLOR1.addPrefix(prefix));	
			parameterManager.add(_COLOR2.addPrefix(prefix));
			parameterManager.add(_COLOR_PALETTE.addPrefix(prefix));
			
			parameterManager.add(_COLOR_FIXED_RANGE.addPrefix(prefix));
	
			parameterManager.add(_WIREFRAME.addPrefix(prefix));
		}
	}

	/**
	 * This method creates the modifiers for a style when the associated entity is highlighted.
	 * @param parameterManager : the parameter manager
	 * @param prefix : the prefix for the modifiers keys
	 * @param modifierSet : the modifier set
	 * @param color : the color to apply, for instance Color.BLACK
	 * @param transparency : the transparency to apply, for instance 1.0
	 * @param setVisibility : when true, the visibility must be set
	 */
	public final void setHighlightModifiers(ParameterManager parameterManager, String prefix, 
			ModifierSet modifierSet, Color color, double transparency, boolean setVisibility)
	{
		if(setVisibility)
			modifierSet.add(Modifier.createIntModifier(parameterManager, prefix + VISIBILITY, 1));
		
		// Highlighting forces full opacity.
		modifierSet.add(Modifier.createDoubleModifier(parameterManager, prefix + TRANSPARENCY, "ABSOLUTE", null, 1.0d));		

		// Switching to one color makes COLOR1 alone decide the highlight color, whatever palette
		// or second color was set.
		modifierSet.add(Modifier.createStringModifier(parameterManager, prefix + COLOR_TYPE, COLOR_TYPE_1COLOR));
		modifierSet.add(Modifier.createColorModifier(parameterManager, prefix + COLOR1, color));
	}

	/**
	 * Get or create the render state.
	 * @param renderManager : the render manager
	 * @return the render state
	 */
	private ElevationStyleState getOrCreateState(RenderManager renderManager)
	{
		// The state is kept in the render manager per style instance and is created the first time
		// it is needed.
		ElevationStyleState state = (ElevationStyleState)renderManager.getRenderState(this);
		if(state==null)
		{
			state = new ElevationStyleState();
			renderManager.setRenderState(this, state);
		}
		
		return state;
	}	

	/**
	 * Reset the modifiers.
	 * @param renderManager : the render manager
	 */
	public final void resetModifiers(RenderManager renderManager)
	{
		// Resetting also creates the state when none exists yet, leaving every modifier null so
		// the defaults apply.
		ElevationStyleState state = getOrCreateState(renderManager);
			
		state.visibilityModifier = null;
		state.transparencyModifier = null;
		state.colorTypeModifier = null;
		state.color1Modifier = null;
		state.color2Modifier = null;
		state.colorPaletteModifier = null;
		state.fixedRangeModifier = null;
		state.fixedOffsetModifier = null;
		state.wireframeModifier = null;
	} // resetModifiers

	/**
	 * Prepare for modifying.
	 * @param renderManager : the render manager
	 * @param parentRenderer : the parent renderer
	 * @param prefix : the prefix for modifying parameters
	 * @param modifierSet : the set of modifiers
	 */
	public final void prepareForModifierSet(RenderManager renderManager, Renderer parentRenderer, String prefix, ModifierSet modifierSet)
	{		
		// prepare the elevation style
		ElevationStyleState state = getOrCreateState(renderManager);
			
		// The prefix is prepended to each parameter name when its modifier is looked up.
		state.updateModifiers(prefix, modifierSet);
	}	

	/**
	 * Add the render extent of all the elements to be rendered. This takes all the modifiers into account.
	 * @param renderManager : the render manager
	 * @param parentRenderer : the parent renderer
	 * @param renderExtent : the render extent
	 */	
	public final void addRenderExtent(RenderManager renderManager, Renderer parentRenderer, RenderExtent renderExtent)
	{
		BasicStyleState bsState = parentRenderer.getBasicStyle().getState(renderManager);
		// A missing modifier means the parameter default applies. Both the basic style and this
		// style must be visible before anything else is checked.
		boolean bsVisible = (bsState.visibilityModifier==null) ? BasicStyle._VISIBILITY.getDefaultInt() != 0 : !bsState.visibilityModifier.isBooleanFalse();
		if(!bsVisible) // the basic style makes the rendering invisible
			return;		
			
		// check the elevation style: is it enabled?
		ElevationStyleState state = getOrCreateState(renderManager);
		// The same rule applies to this style's own visibility, using its default of 1.
		boolean visible = (state.visibilityModifier==null) ? _VISIBILITY.getDefaultInt() != 0 : !state.visibilityModifier.isBooleanFalse();
		if(!visible) // the style makes the rendering invisible
			return;		
	} // addRenderExtent
	
	/**
	 * Get the number of child styles.
	 * @return the number of child styles
	 */
	public final int getChildStyleCount()
	{
		return 0;
	}

	/**
	 * Get each child style.
	 * @param index : the index
	 */	
	public final RenderStyle getChildStyle(int index)
	{
		// The child count is 0, so every index is out of range.
		throw new RuntimeException("ElevationStyle : The elevation style has no child styles");
	}

	/**
	 * Get each child style parameter name prefix.
	 * @param index : the index
	 * @return the parameter name prefix
	 */	
	public final String getChildStyleParameterNamePrefix(int index)
	{
		throw new RuntimeException("ElevationStyle : The elevation style has no child styles");
	}
	
	/**
	 * Get the style properties, or null if there are none.
	 * @return the properties
	 */
	public final RenderStyleProperties getProperties()
	{
		// This style never has properties.
		return null;
	}
	
	/**
	 * Set the style properties.
	 * @param properties : the properties, or null to signify the default state
	 */
	public final void setProperties(RenderStyleProperties properties)
	{
		// Null is accepted as the default state, and any other value is refused.
		if(properties!=null)
			throw new RuntimeException("ElevationStyle : This style has no properties");
	}	
	
	/**
	 * Method called by the parent renderer to render the model with the style, in the display buffer.
	 * @param renderManager : the render manager
	 * @param viewDataSet : the view data set
	 * @param generalModelDefinition : the general model definition
	 * @param model : the model
	 * @param displayBuffer : the display buffer
	 * @param layer : the current layer
	 */
	public final void renderModel(RenderManager renderManager, DataSet viewDataSet, ModelDefinition generalModelDefinition, 
		ZModel model, DisplayBuffer displayBuffer, LegendSetup legendSetup, ModifierSet modifierSet, Layer layer) throws Exception	
	{
	}

	/**
	 * Method called by the parent renderer to render the model with the style, in the view graphics.
	 * @param renderManager : the render manager
	 * @param viewDataSet : the view data set
	 * @param generalModelDefinition : the general model definition
	 * @param model : the model
	 * @param viewGraphics : the view graphics
	 */
	public final void renderModel(RenderManager renderManager, DataSet viewDataSet, ModelDefinition generalModelDefinition, 
		ZModel model, ViewGraphics viewGraphics, LegendSetup legendSetup, ModifierSet modifierSet, Layer layer) throws Exception	
	{
		// Rendering needs a view buffer, which is wrapped in a mono display buffer. Without one,
		// only a message is printed and no exception is thrown.
		if(viewGraphics.getViewBuffer()!=null)
			renderModel(renderManager, viewDataSet, generalModelDefinition, model, new DisplayBufferMono(viewGraphics.getViewBuffer()), legendSetup, modifierSet, layer);
		else
			Message.print("ElevationStyle", "Unable to render to view graphics "+viewGraphics);
	}
	
	/**
	 * All the parameters of this style.
	 */
	private static final ParameterDescription[] allParameters = new ParameterDescription[]{ _VISIBILITY, _TRANSPARENCY,
		_COLOR_TYPE, _COLOR1, _COLOR2, _COLOR_PALETTE, _COLOR_FIXED_RANGE, _COLOR_FIXED_OFFSET, _WIREFRAME };

	/**
	 * Create the values for the state.
	 */
	public final Object[] createState(LegendSetup legendSetup, ModifierSet modifierSet)
	{
		// Values are stored in allParameters order, so sameState can compare two state arrays
		// index by index.
		Object[] values = new Object[allParameters.length];
		
		for(int i=0; i<values.length; i++)
			values[i] = ModifierSet.getModifierValue(modifierSet, legendSetup.getModifierSet(), allParameters[i], "Elevation.");
		
		return values;
	}
	
	/**
	 * Compare states.
	 */
	public static boolean sameState(Object[] one, Object[] other)
	{
		// Two null states are equal, and a null state never equals a non-null one.
		if(one==null) 
			return other==null;
		else if(other==null)
			return false;
			
		// The loop runs over the length of one, which matches for arrays built by createState.
		for(int i=0; i<one.length; i++)
		{
			Object oneObj = one[i], otherObj = other[i];
			// Two nulls count as equal. Otherwise the pair must be non-null and equal by equals().
			if(oneObj==null ? otherObj!=null : !(otherObj==null ? false : oneObj.equals(otherObj)))
				return false;
		}
		
		return true;
	} // sameState
	
	/**
	 * Get the default palette by name.
	 * @param paletteName : the palette name (accepts "BASIC","ALTITUDE","ORBIT","SOFT","GREY" and "1","2","3")
	 * @param defaultPalette : the default palette to return if no name match
	 * @return the palette
	 */
	public static ColorPosition[] getPalette(String paletteName, ColorPosition[] defaultPalette)
	{
		// Names are matched ignoring case, and the numeric aliases map to the basic, altitude and
		// grey palettes.
		if(paletteName==null)
			return defaultPalette;
		else if(paletteName.equalsIgnoreCase("BASIC"))
			return PALETTE_BASIC;
		else if(paletteName.equalsIgnoreCase("ALTITUDE"))
			return PALETTE_ALTITUDE;
		else if(paletteName.equalsIgnoreCase("ORBIT"))
			return PALETTE_ORBIT;
		else if(paletteName.equalsIgnoreCase("SOFT"))
			return PALETTE_SOFT;
		else if(paletteName.equalsIgnoreCase("GREY"))
			return PALETTE_GREY;
		else if(paletteName.equalsIgnoreCase("1"))
			return PALETTE_BASIC;
		else if(paletteName.equalsIgnoreCase("2"))
			return PALETTE_ALTITUDE;
		else if(paletteName.equalsIgnoreCase("3"))
			return PALETTE_GREY;
		else
			return defaultPalette;
	} // getPalette
	
	/**
	 * Get the palette name.
	 * @param palette : the palette
	 * @return the palette name "basic","altitude","orbit","soft","grey" or null if none matches
	 */
	public static String getPaletteName(ColorPosition[] palette)
	{
		// This compares by identity, so only the shared constants are named and an equal copy
		// returns null. Arrays returned by getPalette are those constants.
		if(palette==PALETTE_BASIC)
			return "basic";
		else if(palette==PALETTE_ALTITUDE)
			return "altitude";
		else if(palette==PALETTE_ORBIT)
			return "orbit";
		else if(palette==PALETTE_SOFT)
			return "soft";
		else if(palette==PALETTE_GREY)
			return "grey";
		else
			return null;
	} // getPaletteName	
	
	/**
	 * Create the color table.
	 */
	public final int[] createColorTable(LegendSetup legendSetup, ModifierSet modifierSet, int colorCount)
	{
		// the color(s)
		String colorType = (String)ModifierSet.getModifierValue(modifierSet, legendSetup.getModifierSet(), _COLOR_TYPE, "Elevation.");
		Gradient gradient;
		// The type is matched ignoring case. Any value other than Palette or TwoColors, including
		// the OneColor default, falls through to a single color.
		if(colorType.equalsIgnoreCase(COLOR_TYPE_PALETTE))
		{
			String colorPalette = (String)ModifierSet.getModifierValue(modifierSet, legendSetup.getModifierSet(), _COLOR_PALETTE, "Elevation.");
			// A null or unrecognized palette name falls back to the basic palette.
			ColorPosition[] colorGradient = getPalette(colorPalette, PALETTE_BASIC);

			gradient = new Gradient("gradient", colorGradient);
		}
		else if(colorType.equalsIgnoreCase(COLOR_TYPE_2COLORS))
		{
			Color color1 = (Color)ModifierSet.getModifierValue(modifierSet, legendSetup.getModifierSet(), _COLOR1, "Elevation.");
			Color color2 = (Color)ModifierSet.getModifierValue(modifierSet, legendSetup.getModifierSet(), _COLOR2, "Elevation.");
			gradient = new Gradient("gradient", color1, color2);
		}
		else
		{
			Color color1 = (Color)ModifierSet.getModifierValue(modifierSet, legendSetup.getModifierSet(), _COLOR1, "Elevation.");
			// Using the same color at both ends yields a uniform table.
			gradient = new Gradient("gradient", color1, color1);
		}

		// the color table
		int[] colorTable = new int[colorCount];
		// Dividing by length-1 puts the first entry at gradient position 0.0 and the last exactly
		// at 1.0. For 1024 colors the step is 1/1023.
		double step = 1.0/(colorTable.length-1);
		for(int i=0; i<colorTable.length; i++)
			colorTable[i] = gradient.getColor(i*step).getRGB();
			
		return colorTable;
	}

	/**
	 * Prepare for finding colors for Z values.
	 */
	public final GetColorPreparation prepareGetColor(LegendSetup legendSetup, ModifierSet modifierSet, double minZ, double maxZ)
	{
		// Equal bounds are accepted, and only a reversed range is rejected.
		if(maxZ<minZ)
			throw new IllegalArgumentException("ElevationStyle : Invalid Z range "+minZ+".."+maxZ);
		
		// create the result
		GetColorPreparation result = new GetColorPreparation();
	
		// determine the color table
		result.colorTable = createColorTable(legendSetup, modifierSet, 1024);
		// With the 1024-entry table this is 1023, the highest valid index and the clamp limit in
		// getColor.
		result.maxIndex = result.colorTable.length-1;
		result.minZ = minZ;
		result.maxZ = maxZ;
		// A zero scale for equal bounds avoids dividing by zero.
		result.scale = (maxZ==minZ) ? 0.0d : result.maxIndex/(maxZ - minZ);
		
		// The casts require these parameter values to be Doubles, which the 0.0d defaults of the
		// descriptions provide.
		result.fixedRange = ((Double)ModifierSet.getModifierValue(modifierSet, legendSetup.getModifierSet(), _COLOR_FIXED_RANGE, "Elevation.")).doubleValue();
		result.fixedOffset = ((Double)ModifierSet.getModifierValue(modifierSet, legendSetup.getModifierSet(), _COLOR_FIXED_OFFSET, "Elevation.")).doubleValue();
		
		return result;
	} // prepareGetColor

	/**
	 * Prepare for finding colors for Z values.
	 */
	public final class GetColorPreparation
	{
		private double minZ;
		private double maxZ;
		
		private double scale;
		private int[] colorTable;
		private int maxIndex;
		
		private double fixedRange;
		private double fixedOffset;
		 
		private ElevationStyle owner;

		private GetColorPreparation()
		{
			// The preparation is tied to the style that created it. Its private constructor means
			// only prepareGetColor can build one.
			owner = ElevationStyle.this;
		}
	}

	/**
	 * Get the RGB color for the supplied Z value.
	 */
	public static int getColor(GetColorPreparation preparation, double z)
	{
		// A positive fixed range selects cyclic coloring. The default of 0.0 stretches the table
		// once over minZ..maxZ instead.
		if(preparation.fixedRange>0.0)
		{
			// normalize and scale
			double scaledZ = z / preparation.fixedRange + preparation.fixedOffset;		
			
			// truncate and scale again
			scaledZ -= Math.floor(scaledZ);
			// Subtracting the floor keeps only the fraction, so the colors repeat every fixedRange
			// units of z, and negative z wraps the same way. For example, fixedRange 100, offset
			// 0.25 and z 130 give 1.55, then 0.55, then index 562 of 1023.
			int index = (int)(scaledZ * preparation.maxIndex);
	
			// return the color for this z
			return preparation.colorTable[Math.max(0, Math.min(index, preparation.maxIndex))];			
		}
		else
		{
			// With minZ 10, maxZ 20 and maxIndex 1023, the scale is 102.3, so z 15 maps to index
			// 511. Z values outside the range are clamped to the first or last color. A flat range
			// has a scale of 0, so every z gets the first color.
			int index = (int)(preparation.scale * (z - preparation.minZ));
			
			// return the color for this z
			return preparation.colorTable[Math.max(0, Math.min(index, preparation.maxIndex))];			
		}
	} // getColor
 } // class ElevationStyle
