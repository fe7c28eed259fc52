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

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 *Specification of text annotations in 'unscaled' units, i.e.
 *independent of the current view scale. Most data are similar to
 * ScaledTexts, with a few differences (position in particular).
 */
public final class UnscaledTexts {
    //Annotation core types (Unscaled, SIO)
    /**
     * Some text, neither boxed, nor with callout
     */
    public static final int TYPE_NON_BOXED = 501;
    /**
     * The text is enclosed in a box
     */
    public static final int TYPE_BOXED = 502;
    /**
     * The text is pointed to some location
     */
    public static final int TYPE_CALLOUT = 503;
    /**
     * The text is enclosed in rounded box
     */
    public static final int TYPE_BOXED_ROUNDED = 504;
    /**
     * The text is pointed to some location, and placed in rounded box
     */
    public static final int TYPE_CALLOUT_ROUNDED = 505;
    /**
     * These are the same five codes that hasType accepts, so the two must be changed together.
     */
    static final int[] allTypes={
        TYPE_NON_BOXED, TYPE_BOXED, TYPE_CALLOUT, TYPE_BOXED_ROUNDED, TYPE_CALLOUT_ROUNDED
    };
    /* Scalar fields are dynamics, with the same life cycle as for a
     *  SpatialInformationObject
     */
    //Is the text displayed or not (1 for visible)
    public static final GraphicAttribute VISIBILITY = new GraphicAttribute(
            "Text.Visibility", 1, false, false);
    //Transparency
    public static final GraphicAttribute TRANSPARENCY = new GraphicAttribute(
            "Text.Transparency", 1.0, false, false);
    //Text style, that is plain text, box or callout
    public static final GraphicAttribute STYLE = new GraphicAttribute(
            "Text.Style", 0, true, true);
    //Name of the font, as understood by Java
    public static final GraphicAttribute FONT_NAME = new GraphicAttribute(
            "Text.FontName", "SansSerif", true, true);
    //***Note: for font-size definition, see ScaledTexts.
    /**
     * Size of the font, unscaled
     */
    public static final GraphicAttribute FONT_SIZE = new GraphicAttribute(
            "Text.FontSize", 0.005, "UNSCALED", true, true);
    //Style of the font, as understood by Java
    public static final GraphicAttribute FONT_STYLE = new GraphicAttribute(
            "Text.FontStyle", "PLAIN", true, true);
    //The text itself (which can contain linebreaks for multi-lines text)
    public static final GraphicAttribute TEXT = new GraphicAttribute(
            "Text.Text", "", true, true);
    //The text color
    public static final GraphicAttribute COLOR = new GraphicAttribute(
            "Text.Color", Annotations.FOREGROUND.getRGB(), true, true);
    //The hotspot of the text
    public static final GraphicAttribute HOTSPOT = new GraphicAttribute(
            "Text.Hotspot", "Center-Center", false, false);
    //Actual orientation of the text (radians)
    public static final GraphicAttribute ORIENTATION = new GraphicAttribute(
            "Text.Orientation", 0.0, "ABSOLUTE", true, true);
    //Box fill and line color
    public static final GraphicAttribute BOX_FILL_COLOR = new GraphicAttribute(
            "Text.BoxFillColor", Annotations.BACKGROUND.getRGB(), true, true);
    public static final GraphicAttribute BOX_LINE_COLOR = new GraphicAttribute(
            "Text.BoxLineColor", Annotations.FOREGROUND.getRGB(), true, true);
    //x,y position of the 'annoted point', normally box center, unless there is
    // a callout point
    public static final GraphicAttribute POSITION_X = new GraphicAttribute(
            "Text.PositionX", 0.0, "ABSOLUTE", true, false);
    /**
     * The position defaults to the origin and is always set by createTextObject.
     */
    public static final GraphicAttribute POSITION_Y = new GraphicAttribute(
            "Text.PositionY", 0.0, "ABSOLUTE", true, false);
    //x,y position of the callout point, it is 'used' iff STYLE is a CALLOUT
    // style
    public static final GraphicAttribute CALLOUT_X = new GraphicAttribute(
            "Text.CalloutX", 0.0, "ABSOLUTE", true, false);
    /**
     * For non-callout types this stays at 0.0, as set by createTextObject.
     */
    public static final GraphicAttribute CALLOUT_Y = new GraphicAttribute(
            "Text.CalloutY", 0.0, "ABSOLUTE", true, false);
    //Is the box rounded (1 for true)
    public static final GraphicAttribute BOX_ROUNDED = new GraphicAttribute(
            "Text.BoxRounded", 0, "ABSOLUTE", true, true);
    //ShadowParameters
    //1=visible else not
    public static final GraphicAttribute SHADOW_VISIBILITY = new GraphicAttribute(
            "Text.Shadow.Visibility", 0, true, true);
    /**
     * Transparency here is a fraction, and 0.5 is the default.
     */
    public static final GraphicAttribute SHADOW_TRANSPARENCY = new GraphicAttribute(
            "Text.Shadow.Transparency", 0.5, true, true);
    //The direction of the shadow, in radians.
    public final static GraphicAttribute SHADOW_DIRECTION = new GraphicAttribute(
            "Text.Shadow.Direction", -Math.PI/4.0, "ABSOLUTE", true, true);
    //Distance of the shadow from the text, unscaled
    public final static GraphicAttribute SHADOW_DISTANCE = new GraphicAttribute(
            "Text.Shadow.Distance", 0.001, "UNSCALED", true, true);
    /**
     * The shadow is only drawn when SHADOW_VISIBILITY is 1.
     */
    public static final GraphicAttribute SHADOW_COLOR = new GraphicAttribute(
            "Text.Shadow.Color", new Color(150, 150, 150).getRGB(), true,
            true);
    //Glow around the text parameters.
    //visibility, color, transparency
    public static final GraphicAttribute GLOW_VISIBILITY = new GraphicAttribute(
            "Text.GlowVisibility", 0, true, true);
    /**
     * The glow is only used when GLOW_VISIBILITY is 1.
     */
    public static final GraphicAttribute GLOW_COLOR = new GraphicAttribute(
            "Text.GlowColor", Color.white.getRGB(), true, true);
    public static final GraphicAttribute GLOW_TRANSPARENCY = new GraphicAttribute(
            "Text.GlowTransparency", 0.5, true, true);
    //The class object
    public static final GraphicAttributes ATTRIBUTES= new GraphicAttributes(
            TYPE_BOXED,
            new TextRenderer(),
            new GraphicAttribute[]{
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
            }
    );
    //Private constructor
    private UnscaledTexts() {
    }
    /**
     * Model definition of the unscaled text annotations
     */
    static ModelDefinition createModelDefinition() {
        final ArrayList<AttributeSetDefinition> definitions= new ArrayList<AttributeSetDefinition>();
        final AttributeSetDefinition standard= Annotations.getAnnotationAttributes();
        // The standard annotation attributes come first. createTextObject builds its attribute
        // sets in the same order.
        definitions.add(standard);
        //Add the text-specific parts
        definitions.add(ATTRIBUTES.getAttributeSetDefinition());
        //Finally return the model definition
        return ModelDefinition.create(
                TYPE_BOXED,
                "UnscaledTexts",
                Annotations.COORDINATE_MODEL,
                1,
                0,
                definitions.toArray(new AttributeSetDefinition[0])
        );
    }
    /**
     * Add a text LegendSetup to the legend
     * @param legend Legend object to add to
     */
    static void addLegendSetup(Legend legend) {
        //The 'layout only' setup
        final ModifierSet s0= UnscaledTexts.ATTRIBUTES.createModifierSet();
        //The 'core' setup (namely an invisible point)
        final PointRenderer truePtR= new PointRenderer();
        final ParameterManager parameterManager = truePtR
                .getParameterManager();
        final ModifierSet s1= new ModifierSet();
        // The point symbol is made invisible, so only the text layout added below is drawn for
        // this type.
        s1.add(Modifier.createIntModifier(parameterManager,
                "Symbol.Visibility", 0));
        //Add the class setups to the Legend
        LegendSetup setup = new LegendSetup(
                UnscaledTexts.TYPE_BOXED, truePtR, s1);
        // The layout setup uses the text renderer with the default modifiers of all text
        // attributes.
        setup.addLayoutSetup(
                new LayoutSetup(1, UnscaledTexts.ATTRIBUTES.getRenderer(), s0)
        );
        legend.add(setup);
    }
    //More methods - additional data corresponding to point geometry
    /**
     * Get the actual position of the text
     * @param me Instance to query data from
     * @return position
     */
    public static Point2D.Double getTextPos(SpatialInformationObject me) {
        // A new Point2D is built on each call, so changing it does not change the object.
        return new Point2D.Double(POSITION_X.getDouble(me),
                POSITION_Y.getDouble(me));
    }
    /**
     * Set new position to the text
     * @param me Instance to modify
     * @param pos position
     */
    public static void setTextPos(SpatialInformationObject me, Point2D pos) {
        // Only the coordinates are copied, so pos can be reused after the call.
        POSITION_X.setDouble(me, pos.getX());
        POSITION_Y.setDouble(me, pos.getY());
    }
    /**
     * Get the actual position of the callout
     * @param me Instance to query data from
     * @return position
     */
    public static Point2D.Double getCalloutPos(SpatialInformationObject me) {
        return new Point2D.Double(CALLOUT_X.getDouble(me),
                CALLOUT_Y.getDouble(me));
    }
    /**
     * Set new position to the callout
     * @param me Instance to modify
     * @param pos position
     */
    public static void setCalloutPos(SpatialInformationObject me, Point2D pos) {
        // The callout point is only drawn for callout styles, but it is stored for every type.
        CALLOUT_X.setDouble(me, pos.getX());
        CALLOUT_Y.setDouble(me, pos.getY());
    }
    //Creation method
    /**
     * Convenient method to create a new text object.
     * @param oid object id
     * @param type type, must be one of the TYPE_XX...
     * @param whereSO parent spatial object location (a point), if the type is
     * CALLOUT, this is the callout point
     * @param text the text to display, can be multi-line text
     * @param where location where to put the text, used for CALLOUT types only
     * @param viewDefinition view used to reset the sizes, may be null
     * @return the text annotation
     */
    static SpatialInformationObject createTextObject(
        final long oid, final int type, final SpatialObject whereSO,
        final String text, final Point2D where,
        final ViewDefinition viewDefinition) {
        //Very first check
        if(!UnscaledTexts.hasType(type))throw new RuntimeException(
                "UnscaledTexts : Not a text type " + type);
        // A null whereSO also fails instanceof, so a missing location throws here rather than
        // failing later.
        if(!(whereSO instanceof SpatialPoint))throw new RuntimeException(
                "UnscaledTexts : Expected point (text) spatial object, not "
                        + whereSO);
        final SpatialPoint where2 = (SpatialPoint)whereSO;
        // Only the first coordinate of the point is used.
        final Coordinate c = where2.getCoordinate(0);
        //Create attribute sets (the order is important).
        final AttributeSet standard =
            Annotations.createStandardAttributes(type);
        final AttributeSet textSpecific =
            UnscaledTexts.ATTRIBUTES.createAttributeSet();
        // This order has to match the order of the definitions in createModelDefinition: standard
        // annotation attributes first, then the text attributes.
        final AttributeSet[] sets = new AttributeSet[]{standard, textSpecific};
        //Create database record
        final SpatialInformationObject sio = new SpatialInformationObject(oid,
                whereSO, sets);
        //Set data
        UnscaledTexts.TEXT.setValue(sio, text);
        //Set style
        if(type == UnscaledTexts.TYPE_NON_BOXED){
            // Rounded types share the style value of their plain counterpart, so the style only
            // says plain (0), box (1) or callout (2). Roundness is kept separately in BOX_ROUNDED.
            UnscaledTexts.STYLE.setValue(sio, 0);
        }else if(type==UnscaledTexts.TYPE_BOXED){
            UnscaledTexts.STYLE.setValue(sio, 1);
        }else if(type==UnscaledTexts.TYPE_CALLOUT){
            UnscaledTexts.STYLE.setValue(sio, 2);
        }else if(type==UnscaledTexts.TYPE_BOXED_ROUNDED){
            UnscaledTexts.STYLE.setValue(sio, 1);
        }else if(type==UnscaledTexts.TYPE_CALLOUT_ROUNDED){
            UnscaledTexts.STYLE.setValue(sio, 2);
        }
        // Non-rounded types leave BOX_ROUNDED at its default of 0.
        if(type==UnscaledTexts.TYPE_BOXED_ROUNDED
                || type==UnscaledTexts.TYPE_CALLOUT_ROUNDED)
            UnscaledTexts.BOX_ROUNDED.setValue(sio, 1);
        //The annoted point can be the callout position
        if(UnscaledTexts.isCalloutType(type)){
            //Position
            POSITION_X.setDouble(sio, where.getX());
            // For callout types, where must be non-null. It becomes the text position, and the
            // point's coordinate becomes the callout point.
            POSITION_Y.setDouble(sio, where.getY());
            //Callout
            CALLOUT_X.setDouble(sio, c.getX());
            CALLOUT_Y.setDouble(sio, c.getY());
        }else{
            //Position
            POSITION_X.setDouble(sio, c.getX());
            // For non-callout types, the point itself is the text position, where is not read, and
            // the callout point is zeroed.
            POSITION_Y.setDouble(sio, c.getY());
            //Callout
            CALLOUT_X.setDouble(sio, 0.0);
            CALLOUT_Y.setDouble(sio, 0.0);
        }
        // With a null view, the font size and shadow distance are left as the attribute set
        // created them.
        if(viewDefinition!=null)UnscaledTexts.resetSizes(sio, viewDefinition);
        return sio;
    }
    /**
     * Convenient reset function, resets the font size and the shadow distance
     * to their default values
     */
    public static void resetSizes(SpatialInformationObject text,
                                  ViewDefinition viewDefinition) {
        // The casts rely on both defaults being Double, as declared above with 0.005 and 0.001.
        FONT_SIZE.setValue(text, (Double) FONT_SIZE.getDefaultValue());
        SHADOW_DISTANCE.setValue(text, (Double) SHADOW_DISTANCE.getDefaultValue());
    }
    /*
 * This function can be used to convert an UnscaledText to a ScaledText
 * automatically.
 */
    public static boolean toScaled(final AnnotationDataSet mds,
                                   final SpatialInformationObject obj,
                                   final ViewDefinition viewDefinition){
        // Each unscaled type keeps its final digit, so 503 becomes 403. Any other type leaves
        // ntype at 0, and the object is returned untouched with false.
        final int otype=Annotations.getType(obj);
        int ntype=0;
        if(otype==UnscaledTexts.TYPE_NON_BOXED)ntype=401;
        if(otype==UnscaledTexts.TYPE_BOXED)ntype=402;
        if(otype==UnscaledTexts.TYPE_BOXED_ROUNDED)ntype=404;
        if(otype==UnscaledTexts.TYPE_CALLOUT)ntype=403;
        if(otype==UnscaledTexts.TYPE_CALLOUT_ROUNDED)ntype=405;
        //Is it really convertible ?
        if(ntype==0)return false;
        //Remove from model
        mds.removeObject(obj);
        //Modify attributes
        Annotations.setType(obj,ntype);
        //=> This implies : resize the font size, move position for callout...
        //Resize the font and the shadow distance to the view scale
        final double FONT_SIZE0=FONT_SIZE.getDouble(obj);
        // The unscaled font size is divided by the view scale. For example, the default 0.005 at a
        // scale of 0.001 becomes 5.0.
        final double FONT_SIZE1= FONT_SIZE0/viewDefinition.getScale();
        ScaledTexts.FONT_SIZE.setDouble(obj, FONT_SIZE1);
        final double SHADOW_DISTANCE0=SHADOW_DISTANCE.getDouble(obj);
        // The shadow distance is divided by the same scale as the font size, so the shadow keeps
        // its offset relative to the text.
        final double SHADOW_DISTANCE1= SHADOW_DISTANCE0/viewDefinition.getScale();
        ScaledTexts.SHADOW_DISTANCE.setDouble(obj, SHADOW_DISTANCE1);
        //Reset ID (no care of the actual target point id)
        obj.setObjectId(1+mds.getScaledTextModel().getMaxObjectId());
        //The annoted point can be the callout position
        if(UnscaledTexts.isCalloutType(otype)){
            //Convert the position from 1/72th inch to system units
            final double rts=viewDefinition.getWorkSet().getRenderToSystemScale();
            // Only callout types have their position converted, and the callout point keeps its
            // stored values. Other types keep POSITION_X/Y as they are.
            final double rrDPI=viewDefinition.getRenderResolutionDPI();
            // The value is divided by 72, then multiplied by the render DPI and the
            // render-to-system scale. For example, 144 at 96 DPI with a scale of 1.0 gives 192.
            final double POSITION_X1=POSITION_X.getDouble(obj)/72.0*rrDPI*rts;
            ScaledTexts.POSITION_X.setDouble(obj, POSITION_X1);
            final double POSITION_Y1=POSITION_Y.getDouble(obj)/72.0*rrDPI*rts;
            ScaledTexts.POSITION_Y.setDouble(obj, POSITION_Y1);
        }
        //Put back in model
        mds.addObject(obj);
        // The object was removed before its type and id changed and is added back here, so the
        // data set sees it under its new type.
        return true;
    }
    //Utility functions, all are boolean
    public static boolean hasType(int type) {
        // The plain type, the two box types and the two callout types together accept exactly the
        // five TYPE_ constants.
        if(type==UnscaledTexts.TYPE_NON_BOXED)return true;
        if(UnscaledTexts.isBoxType(type))return true;
        if(UnscaledTexts.isCalloutType(type))return true;
        return false;
    }
    public static boolean isCalloutType(int type) {
        // Both the square and the rounded callout count as callouts. This decides which point
        // becomes the text position.
        if(type==UnscaledTexts.TYPE_CALLOUT)return true;
        if(type==UnscaledTexts.TYPE_CALLOUT_ROUNDED)return true;
        return false;
    }
    public static boolean isBoxType(int type) {
        // Both the square and the rounded box count as boxed types.
        if(type==UnscaledTexts.TYPE_BOXED)return true;
        if(type==UnscaledTexts.TYPE_BOXED_ROUNDED)return true;
        return false;
    }
}
