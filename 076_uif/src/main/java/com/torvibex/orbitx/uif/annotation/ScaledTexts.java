package com.torvibex.orbitx.uif.annotation;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.legend.LayoutSetup;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.PointRenderer;
import com.torvibex.orbit.core.render.renderer.TextRenderer;
import com.torvibex.orbit.core.render.style.TextValue;
import com.torvibex.orbit.core.render.style.TextValueAttachment;
import com.torvibex.orbit.core.render.style.TextValueCodec;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Utility class to manipulate scaled texts.
 * 
 * @see Annotations
 */
public final class ScaledTexts 
{

	// text types	
		
	public static final int TYPE_NON_BOXED = 401;	

	public static final int TYPE_BOXED = 402;
	
	public static final int TYPE_CALLOUT = 403;

	public static final int TYPE_BOXED_ROUNDED = 404;

	public static final int TYPE_CALLOUT_ROUNDED = 405;
	
	/**
	 * Holds the same five types accepted by hasType.
	 */
	static final int[] TYPES = { TYPE_NON_BOXED, TYPE_BOXED, TYPE_CALLOUT, TYPE_BOXED_ROUNDED, TYPE_CALLOUT_ROUNDED };

	/** 
	 * Visbility of the text
	 */
	public static final GraphicAttribute VISIBILITY = 
		new GraphicAttribute("Text.Visibility",	1, false, false);

	/** 
	 * Transparency of the text
	 */
	public static final GraphicAttribute TRANSPARENCY = 
		new GraphicAttribute("Text.Transparency", 1.0, false, false);

	/**
	 * Type of text (SIMPLE, BOXED, CALLOUT) 
	 */
	public static final GraphicAttribute STYLE =
		new GraphicAttribute("Text.Style", 0, true, true);

	/**
	 * Name of the font used for this text
	 */
	public static final GraphicAttribute FONT_NAME = 
		new GraphicAttribute("Text.FontName", "SansSerif", true , true);

	/**
	 * Size of the font, in the TextRenderer the unity is SCALED,
	 * so the font size depends on the current rendering scale.	 
	 */
	public static final GraphicAttribute FONT_SIZE =
		new GraphicAttribute("Text.FontSize", 1.0, "SCALED", true, true);

	/**
	 * Style of font, PLAIN, BOLD or ITALIC
	 */
	public static final GraphicAttribute FONT_STYLE =
		new GraphicAttribute("Text.FontStyle", "PLAIN", true, true);

	/**
	 * Text value
	 */
	public static final GraphicAttribute TEXT =
		new GraphicAttribute("Text.Text", "", true, true);

	/**
	 * Text color
	 */
	public static final GraphicAttribute COLOR =
		new GraphicAttribute("Text.Color", new Integer(Annotations.FOREGROUND.getRGB()), true, true);

	/**
	 * Hotspot of the text, this parameter is used to compute the attachment
	 * location of the text (usually the text is oriented around this point)
	 * The format of this value is VERTICAL-HORIZONTAL :
	 *   VERTICAL is TOP, CENTER or BASE
	 *   HORIZONTAL is LEFT, CENTER or RIGHT
	 * 
	 * This parameter is not used for callout texts.
	 */
	public static final GraphicAttribute HOTSPOT =
		new GraphicAttribute("Text.Hotspot", "Center-Center", false, false);

	/**
	 * Orientation of the text, the argument is a rotation in angle.
	 * The unity is ABSOLUTE - all text have the same orientation,
	 * that is horizontal in the view.
	 */
	public static final GraphicAttribute ORIENTATION =
		new GraphicAttribute("Text.Orientation", 0.0, "ABSOLUTE", true, true);

	/**
	 * Fill color of the box (inside color). 
	 */
	public static final GraphicAttribute BOX_FILL_COLOR =
		new GraphicAttribute
		("Text.BoxFillColor", new Integer(Annotations.BACKGROUND.getRGB()), true, true);

	/**
	 * Line color of the box (contour color). 
	 */
	public static final GraphicAttribute BOX_LINE_COLOR =
		new GraphicAttribute
		("Text.BoxLineColor", new Integer(Annotations.FOREGROUND.getRGB()), true, true);
		
	/**
	 * Horizontal position of the text. 
	 * For unboxed or boxed texts, it is the left border of the bounding box.
	 * 
	 * The unity is ABSOLUTE - as the hotspot, the position is conversed 
	 * in the view, whatever the scale.
	 */
	public static final GraphicAttribute POSITION_X =
		new GraphicAttribute("Text.PositionX", 0.0, "ABSOLUTE", true,false);
	
	/**
	 * Vertical position of the text.
	 * The position is the top border of the bounding box for the text. 
	 */
	public static final GraphicAttribute POSITION_Y =
		new GraphicAttribute("Text.PositionY", 0.0, "ABSOLUTE", true, false);
	
	/**
	 * Horizontal position of the attachment of the callout.
	 */
	public static final GraphicAttribute CALLOUT_X =
		new GraphicAttribute("Text.CalloutX", 0.0, "ABSOLUTE", true, false);

	/**
	 * Vertical position of the attachment of the callout.
	 */
	public static final GraphicAttribute CALLOUT_Y =
		new GraphicAttribute("Text.CalloutY", 0.0, "ABSOLUTE", true, false);

	/**
	 * Set this attributes to 1 to use round box in the
	 * text frame.
	 */
	public static final GraphicAttribute BOX_ROUNDED = 
		new GraphicAttribute("Text.BoxRounded", 0, "ABSOLUTE", true, true);
	
	/**
	 * 1= show shadow, 0 = no shadow
	 */
	public static final GraphicAttribute SHADOW_VISIBILITY =
		new GraphicAttribute("Text.Shadow.Visibility", 0, true, true);

	/**
	 * Transparency of the shadow, 1:transparent, 0:opaque
	 */
	public static final GraphicAttribute SHADOW_TRANSPARENCY =
		new GraphicAttribute("Text.Shadow.Transparency", 0.5, true, true);

	/**
	 * The direction of the shadow, using canvas angle conventions.
	 * The rotation is in radian.
	 * 
	 * The unity is ABSOLUTE - as the hotspot, the direction is conversed 
	 * in the view, whatever the scale.
	 */
	public static final GraphicAttribute SHADOW_DIRECTION =
		new GraphicAttribute("Text.Shadow.Direction", -Math.PI/4, "ABSOLUTE", true, true);
		
	/**
	 * The distance of the shadow in the direction mentioned above.
	 * 
	 * The unity is SCALED, the distance follows the scale. 
	 */
	public static final GraphicAttribute SHADOW_DISTANCE =
		new GraphicAttribute("Text.Shadow.Distance", 1.0, "SCALED", true, true);

	/**
	 * Color of the shadow.
	 */
	public static final GraphicAttribute SHADOW_COLOR =
		new GraphicAttribute
		("Text.Shadow.Color", new Integer(new Color(150,150,150).getRGB()), true, true);

	/**
	 * 1= draw a glow effect around the text, 0= no glow
	 */
	public static final GraphicAttribute GLOW_VISIBILITY = 
		new GraphicAttribute("Text.GlowVisibility", 0, true, true);
	
	/**
	 * The color used for the glow effect.
	 */
	public static final GraphicAttribute GLOW_COLOR = 
		new GraphicAttribute (
			"Text.GlowColor", new Integer(Color.white.getRGB()), true, true);
	
	/**
	 * Transparency of the glow, 1=transparent, 0=opaque.
	 */
	public static final GraphicAttribute GLOW_TRANSPARENCY =
		new GraphicAttribute("Text.GlowTransparency", 0.5, true, true);
	
	
	/**
	 * These attributes (and the TextRenderer) are used to draw the
	 * text object. The graphic attributes are attached to the 
	 * object just after the core annotation attributes.
	 */
	public static final GraphicAttributes ATTRIBUTES = new GraphicAttributes(
		TYPE_BOXED,
		new TextRenderer(), 
		new GraphicAttribute[] {
			VISIBILITY,
			TRANSPARENCY,
			STYLE,
			FONT_NAME,
			FONT_SIZE,
			FONT_STYLE,
			TEXT,
			COLOR,
			HOTSPOT,
			ORIENTATION,
			BOX_FILL_COLOR,
			BOX_LINE_COLOR,
			BOX_ROUNDED,
			POSITION_X,
			POSITION_Y,
			CALLOUT_X,
			CALLOUT_Y,
			SHADOW_VISIBILITY,
			SHADOW_TRANSPARENCY,
			SHADOW_DIRECTION,
			SHADOW_DISTANCE,
			SHADOW_COLOR, 
			GLOW_VISIBILITY, 
			GLOW_COLOR, 
			GLOW_TRANSPARENCY			
		});
		
	/**
	 * Only static members are used, so no instances are created.
	 */
	private ScaledTexts()
	{
	}
	
	// public methods..................................................................................................
	
	/**
	 * Is the <code>type</code> a valid text type ?
	 */
	public static boolean hasType(int type)	
	{ 
		// True for exactly the five types listed in TYPES.
		return (type == TYPE_NON_BOXED || isBoxType(type) || isCalloutType(type));
	}
	
	/**
	 * Creates the model definition for the text objects.
	 */
	static ModelDefinition createModelDefinition()
	{
		// objects use core annotation attributes and text attributes
		ArrayList list = new ArrayList();
		// Order matters: core annotation attributes come first and text attributes second,
		// matching the attribute sets built in createTextObject.
		list.add(Annotations.getAnnotationAttributes());
		list.add(ATTRIBUTES.getAttributeSetDefinition());
		// The model id 402 is the same id used for the legend setup in addLegendSetup.
		return ModelDefinition.create(
			402L, 
			"ScaledTexts",
			Annotations.COORDINATE_MODEL, 
			1, 
			0, 
			(AttributeSetDefinition[]) list.toArray(new AttributeSetDefinition[0]));
	}

	/**
	 * Add the legend for the text objects.
	 */
	static void addLegendSetup(Legend legend)
	{
		// attributes are text set
		ModifierSet textSet = ATTRIBUTES.createModifierSet();		
		
		// legend symbol (invisible)
		PointRenderer symbolRenderer = new PointRenderer();
		ParameterManager symbolParameterManager = symbolRenderer.getParameterManager();
		ModifierSet symbolSet = new ModifierSet();		
		// The point symbol is hidden, so only the text layout is drawn for these objects.
		symbolSet.add(Modifier.createIntModifier(symbolParameterManager, "Symbol.Visibility", 0));
		
		// legend for the text object
		LegendSetup setup = new LegendSetup(402L, symbolRenderer, symbolSet);
		// text layout
		setup.addLayoutSetup(new LayoutSetup(1, ATTRIBUTES.getRenderer(), textSet));		
		legend.add(setup);
	}
	
	/**
	 * Get the position of a text object.
	 * It is the horizontal position of the left border of the text, and its
	 * upper border.
	 */
	public static Point2D.Double getTextPos(SpatialInformationObject object)
	{
		// Returns the stored values; for callout types this is the text location, not the point.
		return new Point2D.Double(POSITION_X.getDouble(object), POSITION_Y.getDouble(object));
	}

	/**
	 * Set the position of a text object.
	 * See getTextPos for details
	 */
	public static void setTextPos(SpatialInformationObject object, Point2D position)
	{
		POSITION_X.setDouble(object, position.getX());
		POSITION_Y.setDouble(object, position.getY());
	}

	/**
	 * Get the position of the calloout of a text object.
	 */
	public static Point2D.Double getCalloutPos(SpatialInformationObject object)
	{
		return new Point2D.Double(CALLOUT_X.getDouble(object), CALLOUT_Y.getDouble(object));
	}

	/**
	 * Set the position of the callout.
	 * See getCalloutPos for details.
	 */
	public static void setCalloutPos(SpatialInformationObject object, Point2D position)
	{
		CALLOUT_X.setDouble(object, position.getX());
		CALLOUT_Y.setDouble(object, position.getY());
	}

	/**
	 * Get the default font size for texts, based on the
	 * render to system scale of the view.
	 */	
	public static Object getDefaultSize(ViewDefinition view)
	{
		// The size follows the view, e.g. a render-to-system scale of 2.0 gives a font size of
		// 32.0.
		double scale = view.getWorkSet().getRenderToSystemScale();
		double fontSize = 16 * scale;
		return new Double(fontSize);
	}

	/**
	 * Get the default size of the shadow effect.
	 * The value is based on the render to system scale of the view.
	 */
	public static Object getDefaultShadowDistance(ViewDefinition view)
	{
		// For example, a render-to-system scale of 2.0 gives a shadow distance of 6.0.
		double scale = view.getWorkSet().getRenderToSystemScale();
		double shadowDistance = 3 * scale;
		return new Double(shadowDistance);		
	}

	/**
	 * Create a text spatial object.
	 * The text is attached to a spatial point - if the text is callout type,
	 * the point is the place where the callout target point is.		
	 * @param objectId an unique ID of the object.
	 * @param type the type of text ou want (see type definitions above).
	 * @param point the point attached to the text, in world coordinates.
	 * @param text the text, encoded or not - see TextValue.
	 * @param location the location of the text, used for callout texts only
	 * @param view the view definition used to make the text.  
	 */
	static SpatialInformationObject createTextObject(
		long objectId,
		int type, 
		SpatialObject point, 
		String text,
		Point2D location,
		ViewDefinition view)
	{
		// Only the five text types are accepted; any other value fails before an object is built.
		if (!hasType(type))
		{
			throw new RuntimeException("ScaledTexts : Not a text type "+type);
		}
		
		// A null point also fails this check.
		if (!(point instanceof SpatialPoint))
		{
			throw new RuntimeException("ScaledTexts : Expected point (text) spatial object, not "+point);
		}
		
		SpatialPoint pt = (SpatialPoint) point;
		// Only the first coordinate of the point is used.
		Coordinate pos = pt.getCoordinate(0);
		
		// text object : core annotations attributes + text attributes
		AttributeSet[] attributeSets = new AttributeSet[] {
			Annotations.createStandardAttributes(type),
			ATTRIBUTES.createAttributeSet()};
		// Object and attribute sets must be in the same order as the model definition: core
		// annotation attributes first, then the text attributes.
		SpatialInformationObject object = new SpatialInformationObject(objectId, point, attributeSets);

		// text value
		TEXT.setValue(object, text);
		
		// simple text, no box
		if (type == TYPE_NON_BOXED)
		{
			// STYLE values are 0 for no box, 1 for boxed and 2 for callout.
			STYLE.setValue(object, 0);
		}	
		// boxed : draw a box around the text
		else if (type == TYPE_BOXED)
		{
			STYLE.setValue(object, 1);
		}
		else if (type == TYPE_CALLOUT)
		{
			STYLE.setValue(object, 2);
		}
		else if (type == TYPE_BOXED_ROUNDED)
		{
			// Rounded variants share the style of their plain type; the rounding comes only from
			// BOX_ROUNDED.
			STYLE.setValue(object, 1);
		}
		else if (type == TYPE_CALLOUT_ROUNDED)
		{
			STYLE.setValue(object, 2);
		}
		
		// these texts are rounded
		if (type == TYPE_BOXED_ROUNDED || type == TYPE_CALLOUT_ROUNDED)
		{
			// For every other type BOX_ROUNDED keeps its default of 0.
			BOX_ROUNDED.setValue(object, 1);
		}
		
		// text position
		// the position of the callout is stored for a callout
		if (isCalloutType(type))
		{
			// text position is the location passed in parameter
			POSITION_X.setDouble(object, location.getX());
			// For callout types, location must be non-null, because it becomes the text position.
			POSITION_Y.setDouble(object, location.getY());
			// callout position is the point
			CALLOUT_X.setDouble(object, pos.getX());
			CALLOUT_Y.setDouble(object, pos.getY());
		}
		// other texts : callout location is 0
		// and actual position is the point
		else
		{
			// For non-callout types, location is ignored and may be null.
			POSITION_X.setDouble(object, pos.getX());
			POSITION_Y.setDouble(object, pos.getY());
			// Non-callout texts always have their callout position set to 0,0.
			CALLOUT_X.setDouble(object, 0);
			CALLOUT_Y.setDouble(object, 0);
		}
		
		// sizes
		if (view != null)
		{
			// With a null view, font size and shadow distance keep their attribute defaults of
			// 1.0.
			resetSizes(object, view);
		}

		return object;
	}
	
	/**
	 * Reset the sizes of this object, using the view scale.
	 * The sizes are font size, shadow distance and
	 * image references.
	 */
	public static void resetSizes(SpatialInformationObject text, ViewDefinition view)
	{
		// Any failure is reported and swallowed. Font size and shadow distance may already have
		// been updated when a later step fails.
		try
		{
			// font size
			FONT_SIZE.setValue(text, getDefaultSize(view));
			
			// shadow distance
			SHADOW_DISTANCE.setValue(text, getDefaultShadowDistance(view));
			
			// decoder for the text
			String textValue = (String) TEXT.getValue(text);
			// A null result ends the reset here. Font size and shadow distance are already set at
			// this point.
			TextValue value = TextValueCodec.decode(textValue);
			if (value == null)
			{
				return;
			}
			
			// image sizes
			boolean update = false;
			for (int i=0; i<value.getAttachmentCount(); i++)
			{
				TextValueAttachment attachment = value.getAttachment(i);
				if (attachment.isType("image"))
				{
					// Each image attachment stores the current view scale as a string.
					attachment.getProperties().setProperty(
						"reference_scale",
						view.getScale()+"");
					update = true;
				}
			}
			
			if (update)
			{
				// The text is re-encoded only when an image attachment changed, so any other text
				// keeps its original string.
				TEXT.setValue(text, TextValueCodec.encode(value));
			}
		}
		catch (Exception e)
		{
			Message.printError("ScaledTexts", e, "Error while resizing text");	
		}
	}
	
	/**
	 * Transform this text object as an unscaled text , return true
	 * if it is possible.
	 */
	public static boolean toUnscaled(
		AnnotationDataSet dataSet,	
		SpatialInformationObject object,
		ViewDefinition view)
	{
		// new type
		int type = Annotations.getType(object);
		// Zero means there is no mapping. Each scaled type maps to the unscaled type 100 higher
		// (401 to 501 up to 405 to 505).
		int newType = 0;
		if (type == ScaledTexts.TYPE_NON_BOXED)
		{
			newType = 501;
		}
		if (type == ScaledTexts.TYPE_BOXED)
		{
			newType = 502;
		}
		if (type == ScaledTexts.TYPE_BOXED_ROUNDED)
		{
			newType = 504;
		}
		if (type == ScaledTexts.TYPE_CALLOUT)
		{
			newType = 503;
		}
		if (type == ScaledTexts.TYPE_CALLOUT_ROUNDED)
		{
			newType = 505;
		}
		
		if (newType == 0)
		{
			// Unknown types return here before the data set or the object is touched.
			return false;
		}
				
		// set the new type
		dataSet.removeObject(object);
		// The object is taken out of the data set before its type and id change, and is added back
		// only after every change, at the end.
		Annotations.setType(object, newType);

		// keep the font sizes
		double fontSize = ScaledTexts.FONT_SIZE.getDouble(object) * view.getScale();
		// The scaled size is multiplied by the view scale, e.g. 0.5 at scale 200 gives 100.0.
		UnscaledTexts.FONT_SIZE.setDouble(object, fontSize);
		
		// and same for shadow distance
		double shadowDistance = ScaledTexts.SHADOW_DISTANCE.getDouble(object) * view.getScale();
		UnscaledTexts.SHADOW_DISTANCE.setDouble(object, shadowDistance);
				
		// object id
		object.setObjectId(1 + dataSet.getUnscaledTextModel().getMaxObjectId());
		
		// the callout position is an absolute position
		if (isCalloutType(type))
		{
			// Only callout texts get a converted text position; other types keep their stored
			// position unchanged.
			double renderScale = view.getWorkSet().getSystemToRenderScale();
			double renderResolutionDPI = view.getRenderResolutionDPI();
			
			// The value is scaled to render units and then to 72 per inch, e.g. 100 with render
			// scale 1.5 at 96 DPI gives 100 * 1.5 * 72 / 96 = 112.5. A DPI of 0 gives an infinite
			// or NaN value, not an exception.
			double valueX = ScaledTexts.POSITION_X.getDouble(object) * renderScale * 72 / renderResolutionDPI;
			UnscaledTexts.POSITION_X.setDouble(object, valueX);
			
			double valueY = ScaledTexts.POSITION_Y.getDouble(object) * renderScale * 72 / renderResolutionDPI;
			UnscaledTexts.POSITION_Y.setDouble(object, valueY);
		}

		// The object is re-added under its new type and the new id that follows the unscaled
		// model's highest id.
		dataSet.addObject(object);
		return true;
	}

	/**
	 * Is it a callout type texts ?
	 */
	public static boolean isCalloutType(int type)
	{
		// Both the plain and the rounded callout type count as callouts.
		return (type == TYPE_CALLOUT || type == TYPE_CALLOUT_ROUNDED);
	}
	
	/**
	 * Is it a boxed type text ?
	 */
	public static boolean isBoxType(int type)
	{
		// Only the boxed types; callouts also draw a box but are not included here.
		return (type == TYPE_BOXED || type == TYPE_BOXED_ROUNDED);
	}
}
