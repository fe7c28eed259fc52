package com.torvibex.orbit.core.render.renderer;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.RenderBounds;
import com.torvibex.orbit.core.render.RenderExtent;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.RenderObject;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.style.BasicStyle;
import com.torvibex.orbit.core.render.style.FillStyle;
import com.torvibex.orbit.core.render.style.LineStyle;
import com.torvibex.orbit.core.render.style.RenderStyle;
import com.torvibex.orbit.core.render.style.SymbolRepetitionStyle;
import com.torvibex.orbit.core.render.style.SymbolStyle;
import com.torvibex.orbit.core.render.symbol.Symbol;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.line.Lines;

import java.awt.Color;

/** This class is a renderer for path objects.<br>
 * It displays the different styles available for paths, i.e. lines (LineStyle),
 * fillings (FillStyle), symbol repetitions (SymbolRepetitionStyle) and single
 * symbols (SymbolStyle).
 */
public class PathRenderer implements Renderer
{
	//
	// Constants
	//

        /** Prefix for the basic style 
         */
	public static final String PREFIX_BASIC_STYLE = "";

        /** Prefix for the outline style (line style)
         */
	public static final String PREFIX_OUTLINE_STYLE = "Outline.";

        /** Prefix for the fill style
         */
	public static final String PREFIX_FILL_STYLE = "Fill.";

        /** Prefix for the symbol style
         */
	public static final String PREFIX_SYMBOL_STYLE = "Symbol.";

        /** Prefix for the symbol repetition style
         */
	public static final String PREFIX_SYMBOL_REPETITION_STYLE = "SymbolRepetition.";

	//
	// Attributes
	//

        /**The basic rendering style used for this renderer. This style must
         * never be null.
         */
	private BasicStyle basicStyle = new BasicStyle ();

        /** The line style used for this renderer. This style must never be
         * null.
         */
	private LineStyle lineStyle = new LineStyle ();

        /** The fill style used for this renderer. This style must never be
         * null.
         */
	private FillStyle fillStyle = new FillStyle ();


        /** The symbol style used for this renderer. This style must never be
         * null.
         */
	private SymbolStyle symbolStyle = new SymbolStyle ();

        /** The symbol repetition style used for this renderer. This style must
         * never be null.
         */
	private SymbolRepetitionStyle symbolRepetitionStyle = new SymbolRepetitionStyle ();

	/** Parameter manager that will be returned by {@link #getParameterManager()}.
	 * This value must remain null untill the renderer parameters descriptions
	 * are not initialized.
	 */
	private transient ParameterManager parameterManager;

	//
	// Methods
	//

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#getRendererName()
	 */
	public String getRendererName ()
	{
		// This name also labels the parameter manager built in getParameterManager, so changing it
		// renames the whole parameter set.
		return "PathRenderer";
	}

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#getParameterManager()
	 */
	public ParameterManager getParameterManager ()
	{
		// Built lazily, once per instance; the field is transient, so after deserialization it is
		// null again and gets rebuilt here. Each style registers its descriptions under its own
		// prefix, and the basic style's empty prefix leaves its names unprefixed, so prefixes must
		// stay distinct to avoid name clashes.
		if(parameterManager == null)
		{
			parameterManager = new ParameterManager (getRendererName ());
			basicStyle.addParameterDescriptions (parameterManager, PREFIX_BASIC_STYLE);
			lineStyle.addParameterDescriptions (parameterManager, PREFIX_OUTLINE_STYLE);
			fillStyle.addParameterDescriptions (parameterManager, PREFIX_FILL_STYLE);
			symbolStyle.addParameterDescriptions (parameterManager, PREFIX_SYMBOL_STYLE);
			symbolRepetitionStyle.addParameterDescriptions (parameterManager, PREFIX_SYMBOL_REPETITION_STYLE);
		}

		return parameterManager;
	}

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#setHighlightModifiers(com.torvibex.orbit.core.render.modifier.ModifierSet, java.awt.Color, double)
	 */
	public void setHighlightModifiers (ModifierSet aModifierSet, Color aColor, double aPercentage)
	{
		// Going through getParameterManager ensures every style's descriptions are registered
		// before any highlight modifier refers to them.
		ParameterManager anParameterManager = getParameterManager ();

		basicStyle.setHighlightModifiers (anParameterManager, PREFIX_BASIC_STYLE, aModifierSet, aColor, aPercentage, false);
		// The outline style alone receives true as the last argument; every other style here
		// receives false.
		lineStyle.setHighlightModifiers (anParameterManager, PREFIX_OUTLINE_STYLE, aModifierSet, aColor, aPercentage, true);
		fillStyle.setHighlightModifiers (anParameterManager, PREFIX_FILL_STYLE, aModifierSet, aColor, aPercentage, false);
		symbolStyle.setHighlightModifiers (anParameterManager, PREFIX_SYMBOL_STYLE, aModifierSet, aColor, aPercentage, false);
		symbolRepetitionStyle.setHighlightModifiers (anParameterManager, PREFIX_SYMBOL_REPETITION_STYLE, aModifierSet, aColor, aPercentage, false);

		return;
	}

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#resetModifiers(com.torvibex.orbit.core.render.RenderManager)
	 */
	public void resetModifiers (RenderManager aRenderManager)
	{
		basicStyle.resetModifiers (aRenderManager);
		lineStyle.resetModifiers (aRenderManager);
		fillStyle.resetModifiers (aRenderManager);
		symbolStyle.resetModifiers (aRenderManager);
		symbolRepetitionStyle.resetModifiers (aRenderManager);

		return;
	}
	
	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#prepareForModifierSet(com.torvibex.orbit.core.render.RenderManager, com.torvibex.orbit.core.render.modifier.ModifierSet)
	 */
	public void prepareForModifierSet (RenderManager aRenderManager, ModifierSet aModifierSet)
	{
		// The descriptions are handed to the modifier set before any style prepares, so each style
		// sees the full parameter set.
		aModifierSet.setParameterDescriptions (getParameterManager ());

		basicStyle.prepareForModifierSet (aRenderManager, this, PREFIX_BASIC_STYLE, aModifierSet);
		lineStyle.prepareForModifierSet (aRenderManager, this, PREFIX_OUTLINE_STYLE, aModifierSet);
		fillStyle.prepareForModifierSet (aRenderManager, this, PREFIX_FILL_STYLE, aModifierSet);
		symbolStyle.prepareForModifierSet (aRenderManager, this, PREFIX_SYMBOL_STYLE, aModifierSet);
		symbolRepetitionStyle.prepareForModifierSet (aRenderManager, this, PREFIX_SYMBOL_REPETITION_STYLE, aModifierSet);

		return;
	}

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#addRenderExtent(com.torvibex.orbit.core.render.RenderManager, com.torvibex.orbit.core.render.RenderExtent)
	 */
	public void addRenderExtent (RenderManager aRenderManager, RenderExtent anExtent)
	{
		// Every style contributes to the extent, whatever the object; there is no visibility or
		// type test here.
		basicStyle.addRenderExtent (aRenderManager, this, anExtent);
		lineStyle.addRenderExtent (aRenderManager, this, anExtent);
		fillStyle.addRenderExtent (aRenderManager, this, anExtent);
		symbolStyle.addRenderExtent (aRenderManager, this, anExtent);
		symbolRepetitionStyle.addRenderExtent (aRenderManager, this, anExtent);

		return;
	}

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#addRenderBounds(com.torvibex.orbit.core.render.RenderObject, com.torvibex.orbit.core.render.RenderBounds)
	 */
	public void addRenderBounds (RenderObject aRenderObject, RenderBounds aRenderBounds) throws Exception
	{
		SPath aPath;
		SpatialObject aSpatialObject;
		SpatialBounds aSpatialBounds;
		Coord2dDouble aSpatialMinPosition;
		Coord2dDouble aSpatialMaxPosition;
		
		//Test object
		aSpatialObject = aRenderObject.getObject ().getSpatialObject ();
		// Objects that are not SpatialPath instances, and paths without geometry, add nothing to
		// the bounds and raise no error.
		if(aSpatialObject instanceof SpatialPath == false)
		{
			return;
		}

		//Get path
		aPath = aSpatialObject.getPath ();
		if(aPath == null)
		{
			return;
		}

		//Extend render bounds
		aSpatialBounds = aSpatialObject.getBounds ();
		// Invalid bounds contribute nothing, because min and max positions are only meaningful
		// when valid.
		if(aSpatialBounds.isValid () == true)
		{
			aSpatialMinPosition = aSpatialBounds.getMin2D ();
			aSpatialMaxPosition = aSpatialBounds.getMax2D ();

			// Basic style visibility gates all the others. The symbol style has no bounds of its
			// own; it only contributes through the symbol repetition style.
			if(basicStyle.isVisible (aRenderObject, this) == true)
			{
				fillStyle.addRenderBounds (aRenderObject, this, aPath, aSpatialMinPosition, aSpatialMaxPosition, aRenderBounds);
				lineStyle.addRenderBounds (aRenderObject, this, aPath, aSpatialMinPosition, aSpatialMaxPosition, aRenderBounds);
				symbolRepetitionStyle.addRenderBounds (aRenderObject, this, symbolStyle, aPath, aSpatialMinPosition, aSpatialMaxPosition, aRenderBounds);
			}
		}

		return;
	}

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#render(com.torvibex.orbit.core.render.RenderObject, com.torvibex.orbit.core.render.graphics.ViewGraphics)
	 */
	public void render (RenderObject aRenderObject, ViewGraphics aGraphics) throws Exception
	{
		SPath aPath;
		SPath aPathLine;
		SymbolRepetitionStyle aSymbolRepetitionStyle;
		SpatialObject aSpatialObject;
		Symbol aSymbol;
		String anParameter;
		double aNumber1;
		double aNumber2;
		int anType;
		
		//Test object
		aSpatialObject = aRenderObject.getObject ().getSpatialObject ();
		if(aSpatialObject instanceof SpatialPath == false)
		{
			return;
		}

		//Get path
		aPath = aSpatialObject.getPath ();
		if(aPath == null)
		{
			return;
		}

		// A local alias for the repetition style; the type read below is only requested when that
		// style is visible.
		aSymbolRepetitionStyle = symbolRepetitionStyle;

		//Shorten the line at its ends for repetition types 5, 6 and 2 when the symbol asks for it
		aPathLine = aPath;
		// Only the outline is shortened, while fill and symbol repetition still use the full path.
		// Type 5 sets the first shorten flag, type 6 the second, and type 2 sets both. Nothing is
		// shortened when the repetition style is hidden, no symbol is set, the symbol lacks
		// ShortenLineAtEndpoint, the value is zero or negative, or the symbol size is zero. A
		// non-numeric value makes parseDouble throw NumberFormatException out of render.
		if(aSymbolRepetitionStyle.isVisible (aRenderObject, this) == false)
		{}
		else if(((anType = aSymbolRepetitionStyle.getType (aRenderObject, this)) == 5) ||
			(anType == 6) ||
			(anType == 2))
		{
			aSymbol = symbolStyle.getSymbol (aRenderObject, this);
			if(aSymbol == null)
			{}
			else
			{
				anParameter = aSymbol.getProperty ("ShortenLineAtEndpoint");
				if(anParameter == null)
				{}
				else if(0 >= (aNumber1 = Double.parseDouble (anParameter)))
				{}
				else if(0 != (aNumber2 = symbolStyle.getSize (aRenderObject, this)))
				{
					// The distance is the factor times the absolute symbol size. For example,
					// ShortenLineAtEndpoint "0.5" with size -8 gives 0.5 * 8 = 4.
					aPathLine = Lines.shortenPath (aPath, aNumber1 * Math.abs (aNumber2), (anType == 5) || (anType == 2), (anType == 6) || (anType == 2));
				}
			}
		}

		// The styles are called in the order fill, outline, symbols, and all are skipped when the
		// basic style is hidden. aPathLine is the same object as aPath unless shortening applied.
		if(basicStyle.isVisible (aRenderObject, this) == true)
		{
			fillStyle.render (aRenderObject, this, aGraphics, aPath);
			lineStyle.render (aRenderObject, this, aGraphics, aPathLine);
			symbolRepetitionStyle.render (aRenderObject, this, aGraphics, symbolStyle, aPath);
		}

		return;
	}

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#hasRenderOverlap(com.torvibex.orbit.core.render.RenderObject, com.torvibex.orbit.core.spath.SPath, com.torvibex.orbit.core.object.spatial.SpatialBounds)
	 */
	public boolean hasRenderOverlap (RenderObject aRenderObject, SPath aPath, SpatialBounds aBounds) throws Exception
	{
		SPath aPathObject;
		SpatialObject aSpatialObject;
		SpatialBounds aSpatialBounds;
		Coord2dDouble aSpatialMinPosition;
		Coord2dDouble aSpatialMaxPosition;

		//Test object
		aSpatialObject = aRenderObject.getObject ().getSpatialObject ();
		if(aSpatialObject instanceof SpatialPath == false)
		{
			return false;
		}

		//Get path
		aPathObject = aSpatialObject.getPath ();
		if(aPathObject == null)
		{
			return false;
		}

		//Test bounds
		aSpatialBounds = aSpatialObject.getBounds ();
		// The bounds are tested before the styles, so an object with invalid bounds never
		// overlaps.
		if(aSpatialBounds.isInvalid () == true)
		{
			return false;
		}

		aSpatialMinPosition = aSpatialBounds.getMin2D ();
		aSpatialMaxPosition = aSpatialBounds.getMax2D ();

		// The first style that reports an overlap ends the test; the outline is tested against the
		// unshortened path, unlike in render.
		if(basicStyle.isVisible (aRenderObject, this) == false)
		{}
		else if(fillStyle.hasRenderOverlap (aRenderObject, this, aPathObject, aSpatialMinPosition, aSpatialMaxPosition, aPath, aBounds) == true)
		{
			return true;
		}
		else if(lineStyle.hasRenderOverlap (aRenderObject, this, aPathObject, aSpatialMinPosition, aSpatialMaxPosition, aPath, aBounds) == true)
		{
			return true;
		}
		else if(symbolRepetitionStyle.hasRenderOverlap (aRenderObject, this, symbolStyle, aPathObject, aPath, aBounds) == true)
		{
			return true;
		}

		return false;
	}

	//
	// Renderer Specific Methods
	//

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#getStyleCount()
	 */
	public int getStyleCount ()
	{
		// This must equal the number of indices accepted by getStyleParameterNamePrefix and
		// getStyle, which are 0 to 4.
		return 5;
	}

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#getStyleParameterNamePrefix(int)
	 */
	public String getStyleParameterNamePrefix (int anIndex)
	{
		// The index order must match getStyle, so that each prefix pairs with its own style.
		if(anIndex == 0)
		{
			return PREFIX_BASIC_STYLE;
		}
		if(anIndex == 1)
		{
			return PREFIX_OUTLINE_STYLE;
		}
		if(anIndex == 2)
		{
			return PREFIX_FILL_STYLE;
		}
		if(anIndex == 3)
		{
			return PREFIX_SYMBOL_STYLE;
		}
		if(anIndex == 4)
		{
			return PREFIX_SYMBOL_REPETITION_STYLE;
		}

		// Any index outside 0 to 4, including negatives, is rejected.
		throw new IllegalArgumentException ("PathRenderer : PathRenderer has no style index "+anIndex);
	}

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#getStyle(int)
	 */
	public RenderStyle getStyle (int anIndex)
	{
		if(anIndex == 0)
		{
			return basicStyle;
		}
		if(anIndex == 1)
		{
			return lineStyle;
		}
		if(anIndex == 2)
		{
			return fillStyle;
		}
		if(anIndex == 3)
		{
			return symbolStyle;
		}
		if(anIndex == 4)
		{
			return symbolRepetitionStyle;
		}
		throw new IllegalArgumentException ("PathRenderer : PathRenderer has no style index "+anIndex);
	}

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#getBasicStyle()
	 */
	public BasicStyle getBasicStyle ()
	{
		return basicStyle;
	}

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#getProperties()
	 */
	public RendererProperties getProperties ()
	{
		// This renderer has no properties; setProperties accepts only null to match.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#setProperties(com.torvibex.orbit.core.render.renderer.RendererProperties)
	 */
	public void setProperties (RendererProperties aRendererProperties)
	{
		// Null is accepted and does nothing, so a null from getProperties can be passed back
		// without error.
		if(aRendererProperties != null)
		{
			throw new RuntimeException ("PathRenderer : This renderer has no properties");
		}
		return;
	}

	//
	// Getters and Setters
	//

	/**This functions returns the currently used line style
	 * @return Returns the currently used line style.
	 */
	public LineStyle getLineStyle ()
	{
		return lineStyle;
	}

	/**This functions returns the currently used fill style
	 * @return Returns the currently used fill style.
	 */
	public FillStyle getFillStyle ()
	{
		return fillStyle;
	}

	/**This functions returns the currently used symbol style
	 * @return Returns the currently used symbol style.
	 */
	public SymbolStyle getSymbolStyle ()
	{
		return symbolStyle;
	}

	/**This functions returns the currently used symbol repetition style
	 * @return Returns the currently used symbol repetition style.
	 */
	public SymbolRepetitionStyle getSymbolRepetitionStyle ()
	{
		return symbolRepetitionStyle;
	}

}
