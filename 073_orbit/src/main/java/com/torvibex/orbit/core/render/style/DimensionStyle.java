package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ParameterContentType;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.RenderBounds;
import com.torvibex.orbit.core.render.RenderExtent;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.RenderObject;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.core.spath.SPath;

import java.awt.Color;
import java.awt.Composite;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 <p>
 Renders a linear dimension object using two <b>LineStyle</b>s, 
 two <b>SymbolStyle</b>s - the latter being used to display
 dimension arrowheads, and one <b>TextStyle</b>.
 </p><p>
 The dimension object is defined by an <b>AttributeSet</b> containing the
 x and y component of the first and second object origins, as well as the
 x and y component of the first and second endpoints of the dimension line. 
 The endpoints default to the corresponding object origins.
 </p>
 */
public final class DimensionStyle implements RenderStyle
{
    /**
     * The rendering parameter values are : 1 => Visible, 0 => Invisible.
     */
    public static final String VISIBILITY = "Visibility";
    /** 
     * A transparency value in the range 0.0 to 1.0 is expected.
     */
    public static final String TRANSPARENCY = "Transparency";
    
    /**
     * The visibility parameter description.
     */
    public static final ParameterDescription _VISIBILITY =
        ParameterDescription.createValueList(VISIBILITY,
            "The visibility of the dimension object (0=invisible,1=visible)",
            1, ParameterContentType.VISIBILITY, 1, new Integer[] {0, 1});

    /**
     * The transparency parameter description.
     */
    public static final ParameterDescription _TRANSPARENCY =
        ParameterDescription.createTypedMinMax(TRANSPARENCY,
            "The transparency of the dimension object (0.0=invisible,1.0=non-transparent)",
            2, ParameterContentType.TRANSPARENCY, 1.0, 
            "ABSOLUTE", null, 0.0, 1.0);
    
    
    /**
     * Keys of the attributes read from the "DimensionAttributes" set. ox1/oy1 and ox2/oy2 are the
     * two object origins and default to 0.0 when missing. The ex/ey pairs below are the dimension
     * line endpoints.
     */
    public static final String ORIGIN_X1 = "ox1";
    public static final String ORIGIN_Y1 = "oy1";
    public static final String ORIGIN_X2 = "ox2";
    public static final String ORIGIN_Y2 = "oy2";
    
    /**
     * Each missing endpoint component falls back to the matching origin component. If ex1 and ey1
     * are both missing, the first extension line has zero length and is skipped.
     */
    public static final String EXTENSION_X1 = "ex1";
    public static final String EXTENSION_Y1 = "ey1";
    public static final String EXTENSION_X2 = "ex2";
    public static final String EXTENSION_Y2 = "ey2";
    
    /**
     * Every prefix ends with a dot, so a child parameter is named, for example, prefix +
     * "ExtensionLine." + its own name. The same prefixes must be used in
     * addParameterDescriptions2, setHighlightModifiers, prepareForModifierSet and
     * getChildStyleParameterNamePrefix, or the modifiers will not be found.
     */
    public static final String PREFIX_EXTENSION_LINE = "ExtensionLine.";
    public static final String PREFIX_DIMENSION_LINE = "DimensionLine.";
    public static final String PREFIX_DIMENSION_TEXT = "DimensionText.";
    public static final String PREFIX_ARROW_HEAD1 = "ArrowHead1.";
    public static final String PREFIX_ARROW_HEAD2 = "ArrowHead2.";
    
    
    /**
     * Style for rendering the first and second extension lines.
     */
    private LineStyle extensionLineStyle = new LineStyle();
    /**
     * Style for rendering the dimension line.
     */
    private LineStyle dimensionLineStyle = new LineStyle();
    /**
     * Style for rendering the dimension text.
     */
    private TextStyle dimensionTextStyle = new TextStyle();
    /**
     * Style for rendering the first arrowhead.
     */
    private SymbolStyle arrowHead1Style = new SymbolStyle();
    /**
     * Style for rendering the second arrowhead.
     */
    private SymbolStyle arrowHead2Style = new SymbolStyle();
    
    
    /**
     * Creates a default dimension style.
     */
    public DimensionStyle()
    {
    }

    /**
     * Always returns "DimensionStyle".
     */
    @Override
    public final String getStyleName()
    {
        // The returned name is a fixed literal and does not depend on the instance.
        return "DimensionStyle";
    }
    
    /**
     * Add all parameter descriptions of this style and its child styles.
     */
    @Override
    public final void addParameterDescriptions(ParameterManager parameters,
        String prefix)
    {
        // All three flags are set, so callers get the full set: own parameters and those of all
        // five child styles.
        addParameterDescriptions2(parameters, prefix, true, true, true);
    }

    /**
     * Add the parameter descriptions of this style and, if requested, of
     * its child styles.
     */
    @Override
    public final void addParameterDescriptions2(ParameterManager parameters,
        String prefix, boolean forEvaluation, boolean forRendering,
        boolean forModifier)
    {
        // The style's own visibility and transparency descriptions are added only for rendering.
        // forEvaluation has no effect in this style.
        if(forRendering)
        {
            parameters.add(_VISIBILITY.addPrefix(prefix));
            parameters.add(_TRANSPARENCY.addPrefix(prefix));
        }

        // Child descriptions are added only when forModifier is set, and each child registers its
        // complete set through addParameterDescriptions.
        if(forModifier)
        {
            extensionLineStyle.addParameterDescriptions(parameters, prefix + PREFIX_EXTENSION_LINE);
            dimensionLineStyle.addParameterDescriptions(parameters, prefix + PREFIX_DIMENSION_LINE);
            dimensionTextStyle.addParameterDescriptions(parameters, prefix + PREFIX_DIMENSION_TEXT);
            arrowHead1Style.addParameterDescriptions(parameters, prefix + PREFIX_ARROW_HEAD1);
            arrowHead2Style.addParameterDescriptions(parameters, prefix + PREFIX_ARROW_HEAD2);
        }
    }
    
    /**
     * Sets the highlight modifiers.
     */
    @Override
    public final void setHighlightModifiers(ParameterManager parameters,
        String prefix, ModifierSet modifiers, Color highlightColor,
        double scale, boolean forModifier)
    {
        // The visibility highlight modifier is added only when forModifier is set.
        if(forModifier)
        {
            modifiers.add(Modifier.createIntModifier(parameters, prefix + VISIBILITY, 1));
        }

        // Transparency is always forced to 1.0 (ABSOLUTE), so a highlighted dimension is drawn
        // fully opaque.
        modifiers.add(Modifier.createDoubleModifier(parameters, prefix + TRANSPARENCY,
            "ABSOLUTE", null, 1.0));

        // Each child receives the same colour, scale and forModifier flag under its own prefix.
        extensionLineStyle.setHighlightModifiers(parameters,
            prefix + PREFIX_EXTENSION_LINE, modifiers, highlightColor, scale, forModifier);

        dimensionLineStyle.setHighlightModifiers(parameters,
            prefix + PREFIX_DIMENSION_LINE, modifiers, highlightColor, scale, forModifier);

        dimensionTextStyle.setHighlightModifiers(parameters,
            prefix + PREFIX_DIMENSION_TEXT, modifiers, highlightColor, scale, forModifier);

        arrowHead1Style.setHighlightModifiers(parameters,
            prefix + PREFIX_ARROW_HEAD1, modifiers, highlightColor, scale, forModifier);

        arrowHead2Style.setHighlightModifiers(parameters,
            prefix + PREFIX_ARROW_HEAD2, modifiers, highlightColor, scale, forModifier);
    }

    // ---------------------------------------------------------------------
    // Rendering Functions
    //
    
    /**
     * Returns the render state for this style, and initializes the state if
     * it has not been created yet.
     */
    private DimensionStyleState getState2(RenderManager renderManager)
    {
        // The state is stored per render manager, that is per view, and is keyed by this style
        // instance. The cast assumes nothing else is stored under this key.
        DimensionStyleState state = (DimensionStyleState)
            renderManager.getRenderState(this);
        
        // The state is created on first use, so callers never get null.
        if(state == null)
        {
            state = new DimensionStyleState();
            renderManager.setRenderState(this, state);
        }
            
        return state;
    }

    /**
     * Resets the rendering modifiers for this style to null so as to be
     * searched in the next modifier set.
     * 
     * @param renderManager The view render manager.
     */
    @Override
    public final void resetModifiers(RenderManager renderManager)
    {
        DimensionStyleState state = getState2(renderManager);
        
        // Clearing both fields matters because findModifiers passes the current value to the
        // lookup. Without the reset, a modifier from an earlier set could carry over.
        state.visibilityModifier = null;
        state.transparencyModifier = null;
        
        extensionLineStyle.resetModifiers(renderManager);
        dimensionLineStyle.resetModifiers(renderManager);
        dimensionTextStyle.resetModifiers(renderManager);
        arrowHead1Style.resetModifiers(renderManager);
        arrowHead2Style.resetModifiers(renderManager);
    }

    
    /**
     * Collects modifiers for rendering time-dependent parameter values
     * from the specified modifier set.
     * 
     * @param renderManager The view render manager.
     * @param renderer The render data.
     * @param prefix The name prefix for parameters of this style.
     * @param modifierSet The modifier set.
     */
    @Override
    public final void prepareForModifierSet(RenderManager renderManager,
        Renderer renderer, String prefix, ModifierSet modifierSet)
    {
        DimensionStyleState state = getState2(renderManager);
        // Own modifiers are looked up under prefix + "Visibility" and prefix + "Transparency".
        // Children use their own prefixed names.
        state.findModifiers(prefix, modifierSet);
        
        extensionLineStyle.prepareForModifierSet(renderManager, renderer,
            prefix + PREFIX_EXTENSION_LINE, modifierSet);
        
        dimensionLineStyle.prepareForModifierSet(renderManager, renderer,
            prefix + PREFIX_DIMENSION_LINE, modifierSet);
        
        dimensionTextStyle.prepareForModifierSet(renderManager, renderer,
            prefix + PREFIX_DIMENSION_TEXT, modifierSet);
        
        arrowHead1Style.prepareForModifierSet(renderManager, renderer,
            prefix + PREFIX_ARROW_HEAD1, modifierSet);
        
        arrowHead2Style.prepareForModifierSet(renderManager, renderer,
            prefix + PREFIX_ARROW_HEAD2, modifierSet);
    }
    

    /**
     * Adds the render extents of all child styles, unless the render object
     * or the dimension is invisible.
     */
    @Override
    public final void addRenderExtent(RenderManager renderManager,
        Renderer renderer, RenderExtent renderExtent)
    {
        boolean invisible;
        
        // Invisible?
        BasicStyleState basicState = renderer.
            getBasicStyle().getState(renderManager);
        
        // The renderer's basic visibility is checked first. Without a modifier, BasicStyle's
        // default decides. A modifier counts as invisible only when isBooleanFalse holds, and it
        // is not evaluated per object here.
        invisible = basicState.visibilityModifier == null
            ? BasicStyle._VISIBILITY.getDefaultInt() == 0
            : basicState.visibilityModifier.isBooleanFalse();
        if(invisible)
        {
            return;
        }
        
        // Invisible?
        DimensionStyleState state = getState2(renderManager);
        // The dimension's own visibility works the same way. When either check fails, no child
        // extent is added.
        invisible = state.visibilityModifier == null
            ? _VISIBILITY.getDefaultInt() == 0
            : state.visibilityModifier.isBooleanFalse();
        if(invisible)
        {
            return;
        }
        
        extensionLineStyle.addRenderExtent(renderManager, renderer, renderExtent);
        dimensionLineStyle.addRenderExtent(renderManager, renderer, renderExtent);
        dimensionTextStyle.addRenderExtent(renderManager, renderer, renderExtent);
        arrowHead1Style.addRenderExtent(renderManager, renderer, renderExtent);
        arrowHead2Style.addRenderExtent(renderManager, renderer, renderExtent);
    }


    
    // ---------------------------------------------------------------------
    // SubStyle Handling Functions
    //
    
    
    /**
     * Returns the number of child styles. A dimension style has
     * five such styles: the Extension Lines, the Dimension Line,
     * the Dimension Text and the two Arrow Heads.
     */
    @Override
    public final int getChildStyleCount()
    {
        // This count must match the indices 0 to 4 accepted by getChildStyleParameterNamePrefix
        // and getChildStyle.
        return 5;
    }

    /**
     * Returns one of the following identifiers:
     * <UL>
     * <LI><b>ExtensionLine.</b> for index 0</LI>
     * <LI><b>DimensionLine.</b> for index 1</LI>
     * <LI><b>DimensionText.</b> for index 2</LI>
     * <LI><b>ArrowHead1.</b> for index 3</LI>
     * <LI><b>ArrowHead2.</b> for index 4</LI>
     * </UL>
     */
    @Override
    public final String getChildStyleParameterNamePrefix(int subStyleIndex)
    {
        // The index order must match getChildStyle, so that a prefix and its style belong
        // together. Any index outside 0 to 4 throws.
        if(subStyleIndex == 0)
        {
            return PREFIX_EXTENSION_LINE;
        }
        else if(subStyleIndex == 1)
        {
            return PREFIX_DIMENSION_LINE;
        }
        else if(subStyleIndex == 2)
        {
            return PREFIX_DIMENSION_TEXT;
        }
        else if(subStyleIndex == 3)
        {
            return PREFIX_ARROW_HEAD1;
        }
        else if(subStyleIndex == 4)
        {
            return PREFIX_ARROW_HEAD2;
        }
        else
        {
            throw new IllegalArgumentException("DimensionStyle : The dimension" +
                " style has no child style index " + subStyleIndex);
        }
    }
    
    /**
     * Returns either the extension, dimension, text or arrowhead render style.
     */
    @Override
    public final RenderStyle getChildStyle(int subStyleIndex)
    {
        if(subStyleIndex == 0)
        {
            return extensionLineStyle;
        }
        else if(subStyleIndex == 1)
        {
            return dimensionLineStyle;
        }
        else if(subStyleIndex == 2)
        {
            return dimensionTextStyle;
        }
        else if(subStyleIndex == 3)
        {
            return arrowHead1Style;
        }
        else if(subStyleIndex == 4)
        {
            return arrowHead2Style;
        }
        else
        {
            throw new IllegalArgumentException("DimensionStyle : The dimension" +
                " style has no child style index " + subStyleIndex);
        }
    }
    
    /**
     * A dimension style has no properties.
     */
    @Override
    public final RenderStyleProperties getProperties()
    {
        // This style has no properties object. setProperties accepts only null.
        return null;
    }
    
    /**
     * Throws an exception if properties is not null, else does nothing. 
     */
    @Override
    public final void setProperties(RenderStyleProperties properties)
    {
        if(properties != null)
        {
            throw new RuntimeException("DimensionStyle : This style has no properties");
        }
    }
    
    
    
    // ---------------------------------------------------------------------
    // Rendering Functions
    //
    
    
    /**
     * Returns the dimension attribute set definition of the render
     * object's model.
     * 
     * @param renderObject The render object associated with the attribute set.
     * 
     * @return The attribute set definition or null if none exists.
     */
    private static AttributeSetDefinition getAttributeSetDefinition(
        RenderObject renderObject)
    {
        // The attribute set is found by the fixed name "DimensionAttributes". A model without that
        // set makes every public render method return early.
        return renderObject.getModel().findAttributeSet(
            "DimensionAttributes");
    }
    
    /**
     * Returns the first attribute set for the specified attribute set
     * definition using the render object's object.
     * 
     * @param renderObject The render object.
     * @param attrSetDef The attribute set definition.
     * 
     * @return The attribute set or null.
     */
    private static AttributeSet getAttributeSet(RenderObject renderObject, 
        AttributeSetDefinition attrSetDef) throws Exception
    {
        if(attrSetDef == null)
        {
            return null;
        }
        
        // Only the first attribute set of the object is used. Both a null array and an empty array
        // yield null, which the callers treat as "nothing to draw".
        AttributeSet[] attrSetArray =  renderObject.getObject().getAttributeSets(
            renderObject.getDataSet(),
            renderObject.getModel(), attrSetDef);
        
        if(attrSetArray == null)
        {
            return null;
        }

        if(attrSetArray.length == 0)
        {
            return null;
        }
        
        return attrSetArray[0];
    }
    
    /**
     * Returns the real value of the attribute or the default value if
     * not set.
     */
    private static double getDoubleAttribute(
        RenderObject renderObject, 
        AttributeSetDefinition attrSetDef,
        AttributeSet attrSet, 
        String attrDefName,
        double defaultValue) throws Exception
    {
        if(attrSet == null)
        {
            return defaultValue;
        }
        
        // A model whose set lacks this attribute definition also yields the default. This keeps
        // the endpoint fallback to the origins working.
        AttributeDefinition attrDef = attrSetDef.find(attrDefName);
        if(attrDef == null)
        {
            return defaultValue;
        }
        
        return attrSet.getFloat8At(renderObject.getObject(), attrSetDef,
            attrDef, attrSetDef.indexOf(attrDefName), defaultValue);
    }

    
    /**
     * Adds the render bounds of the dimension, renders it, or returns true
     * if any dimension component extends into the specified tile (bounds).
     * 
     * @param renderObject The render object which is rendered.
     * @param renderer The render data.
     * @param addRenderBounds Optional screen bounds.
     * @param g2d The graphics device.
     * @param exampleTile The optional tile to check.
     * @param exampleTileBounds The bounds of the optional tile to check.
     * @return True if the optional tile intersects with the dimension.
     */
    private boolean renderDimension(RenderObject renderObject,
        Renderer renderer,
        RenderBounds addRenderBounds,
        ViewGraphics g2d,
        SPath exampleTile,
        SpatialBounds exampleTileBounds) throws Exception
    {
        // There are three modes, chosen by argument. A non-null addRenderBounds collects bounds;
        // otherwise a non-null g2d draws; otherwise each part is tested against the tile. Only the
        // overlap mode can return true, and it returns at the first part that overlaps, skipping
        // the rest.
        AttributeSetDefinition attrSetDef = getAttributeSetDefinition(renderObject);
        
        AttributeSet attrSet = getAttributeSet(renderObject, attrSetDef);
        if(attrSet == null)
        {
            return false;
        }
        
        
        // Read the dimension origins and the dimension line endpoints,
        // which default to the origins.
        Point2D.Double dim1p1 = new Point2D.Double();
        // The origins are read first, because the endpoint defaults below depend on them.
        dim1p1.x = getDoubleAttribute(renderObject, attrSetDef, attrSet, ORIGIN_X1, 0.0);
        dim1p1.y = getDoubleAttribute(renderObject, attrSetDef, attrSet, ORIGIN_Y1, 0.0);
        
        Point2D.Double dim1p2 = new Point2D.Double();
        dim1p2.x = getDoubleAttribute(renderObject, attrSetDef, attrSet, ORIGIN_X2, 0.0);
        dim1p2.y = getDoubleAttribute(renderObject, attrSetDef, attrSet, ORIGIN_Y2, 0.0);

        Point2D.Double dim2p1 = new Point2D.Double();
        dim2p1.x = getDoubleAttribute(renderObject, attrSetDef, attrSet, EXTENSION_X1, dim1p1.getX());
        dim2p1.y = getDoubleAttribute(renderObject, attrSetDef, attrSet, EXTENSION_Y1, dim1p1.getY());
        
        Point2D.Double dim2p2 = new Point2D.Double();
        dim2p2.x = getDoubleAttribute(renderObject, attrSetDef, attrSet, EXTENSION_X2, dim1p2.getX());
        dim2p2.y = getDoubleAttribute(renderObject, attrSetDef, attrSet, EXTENSION_Y2, dim1p2.getY());
       
        // Reusable min and max corners of the line being checked
        Coord2dDouble p1 = new Coord2dDouble(0.0, 0.0);
        Coord2dDouble p2 = new Coord2dDouble(0.0, 0.0);
        
        // -----------------------------------------------------------------
        // Render first extension line if requested
        
        if(!dim2p1.equals(dim1p1))
        {
            // Create the extension line and set its axis-aligned points.
            Line2D.Double line = new Line2D.Double(dim1p1, dim2p1);
            // The corners are taken per axis. For example, (10,5) and (4,9) give p1 = (4,5) and p2
            // = (10,9).
            p1.setX(Math.min(dim1p1.getX(), dim2p1.getX()));
            p1.setY(Math.min(dim1p1.getY(), dim2p1.getY()));
            
            p2.setX(Math.max(dim1p1.getX(), dim2p1.getX()));
            p2.setY(Math.max(dim1p1.getY(), dim2p1.getY()));
            
            // All work of the extension line is passed on to its generic
            // render style.
            if(addRenderBounds != null)
            {
                extensionLineStyle.addRenderBounds(renderObject, renderer,
                    line, p1, p2, addRenderBounds);
            }
            else if(g2d != null)
            {
                extensionLineStyle.render(renderObject, renderer, g2d, line);
            }
            else
            {
                if(extensionLineStyle.hasRenderOverlap(renderObject, renderer, 
                    line, p1, p2, exampleTile, exampleTileBounds))
                {
                    return true;
                }
            }
        }
        
        
        // -----------------------------------------------------------------
        // Render second extension line if requested
        
        if(!dim2p2.equals(dim1p2))
        {
            // Create the extension line and set its axis-aligned points.
            Line2D.Double line = new Line2D.Double(dim1p2, dim2p2);
            p1.setX(Math.min(dim1p2.getX(), dim2p2.getX()));
            p1.setY(Math.min(dim1p2.getY(), dim2p2.getY()));
            
            p2.setX(Math.max(dim1p2.getX(), dim2p2.getX()));
            p2.setY(Math.max(dim1p2.getY(), dim2p2.getY()));
            
            // All work of the extension line is passed on to its generic
            // render style.
            if(addRenderBounds != null)
            {
                extensionLineStyle.addRenderBounds(renderObject, renderer,
                    line, p1, p2, addRenderBounds);
            }
            else if(g2d != null)
            {
                extensionLineStyle.render(renderObject, renderer, g2d, line);
            }
            else
            {
                if(extensionLineStyle.hasRenderOverlap(renderObject, renderer, 
                    line, p1, p2, exampleTile, exampleTileBounds))
                {
                    return true;
                }
            }
        }
        
        
        // -----------------------------------------------------------------
        // Render the dimension line
        
        // The dimension line is rendered by a child style
        Line2D.Double line = new Line2D.Double(dim2p1, dim2p2);
        // These corners come from the endpoints (dim2p1, dim2p2), not from the origins.
        p1.setX(Math.min(dim2p1.getX(), dim2p2.getX()));
        p1.setY(Math.min(dim2p1.getY(), dim2p2.getY()));

        p2.setX(Math.max(dim2p1.getX(), dim2p2.getX()));
        p2.setY(Math.max(dim2p1.getY(), dim2p2.getY()));

        // All work of the dimension line is passed on to its generic
        // RenderStyle
        if(addRenderBounds != null)
        {
            dimensionLineStyle.addRenderBounds(renderObject, renderer,
                line, p1, p2, addRenderBounds);
        }
        else if(g2d != null)
        {
            dimensionLineStyle.render(renderObject, renderer, g2d, line);
        }
        else
        {
            if(dimensionLineStyle.hasRenderOverlap(renderObject, renderer, 
                line, p1, p2, exampleTile, exampleTileBounds))
            {
                return true;
            }
        }
        
        
        // -----------------------------------------------------------------
        // Render the arrowheads
        
        // Dimension line's angle
        double radianAngle = Math.atan2(dim2p2.getY() - dim2p1.getY(),
                                        dim2p2.getX() - dim2p1.getX());
        
        // Draw first arrow
        Coord2dDouble arrowPoint = new Coord2dDouble(0.0, 0.0);
        arrowPoint.setX(dim2p1.getX());
        arrowPoint.setY(dim2p1.getY());
        if(addRenderBounds != null)
        {
            arrowHead1Style.addRenderBounds(renderObject, renderer,
                arrowPoint, radianAngle, addRenderBounds);
        }
        else if(g2d != null)
        {
            arrowHead1Style.render(renderObject, renderer, arrowPoint, radianAngle, g2d);
        }
        else
        {
            if(arrowHead1Style.hasRenderOverlap(renderObject, 
                renderer, arrowPoint, radianAngle, 
                exampleTile, exampleTileBounds))
            {
                return true;
            }
        }
        
        // Draw second arrow
        arrowPoint.setX(dim2p2.getX());
        arrowPoint.setY(dim2p2.getY());
        if(addRenderBounds != null)
        {
            arrowHead2Style.addRenderBounds(renderObject, renderer,
                arrowPoint, radianAngle + Math.PI, addRenderBounds);
        }
        else if(g2d != null)
        {
            arrowHead2Style.render(renderObject, renderer, arrowPoint, radianAngle + Math.PI, g2d);
        }
        else
        {
            if(arrowHead2Style.hasRenderOverlap(renderObject, 
                renderer, arrowPoint, radianAngle + Math.PI, 
                exampleTile, exampleTileBounds))
            {
                return true;
            }
        }
        

        // -----------------------------------------------------------------
        // Render the text label
 
        if(addRenderBounds != null)
        {
            dimensionTextStyle.addRenderBounds(renderObject, renderer, 
                null, addRenderBounds);
        }
        else if(g2d != null)
        {
            dimensionTextStyle.render(renderObject, renderer, null, g2d);
        }
        else
        {
            if(dimensionTextStyle.hasRenderOverlap(renderObject, renderer, 
                null, exampleTile, exampleTileBounds))
            {
                return true;
            }
        }
        
        return false;
    }

    
    /**
     * Adds the dimension render bounds to the bounds.
     * 
     * @param renderObject The render object.
     * @param renderer The render data.
     * @param renderBounds The bounds to add.
     */
    public final void addRenderBounds(RenderObject renderObject,
        Renderer renderer, RenderBounds renderBounds) throws Exception
    {
        AttributeSet attrSet = getAttributeSet(renderObject, 
            getAttributeSetDefinition(renderObject));
        
        if(attrSet == null)
        {
            return;
        }
        
        RenderManager renderManager = renderObject.getRenderManager();
        DimensionStyleState state = getState2(renderManager);
        
        // Invisible?
        boolean visible = state.visibilityModifier == null
            ? true
            : state.visibilityModifier.getRenderIntValue(
                renderObject, renderer) != 0;
        if(!visible)
        {
            return;
        }
        
        
        // Transparent?
        double opacity;
        opacity = state.transparencyModifier == null
            ? _TRANSPARENCY.getDefaultDouble()
            : state.transparencyModifier.getRenderDoubleValue(
                renderObject, renderer);
        
        // The opacity is clamped to the range 0.0 to 1.0. For example, 1.4 becomes 1.0 and -0.2
        // becomes 0.0.
        if(opacity < 0.0)
        {
            opacity = 0.0;
        }
        else if(opacity > 1.0) 
        {
            opacity = 1.0;
        }

        // A fully transparent dimension contributes no bounds.
        if(opacity == 0.0)
        {
            return;
        }
        
        // The actual work is done in #renderDimension
        renderDimension(renderObject, renderer, renderBounds, 
            null, null, null);
    }
    
    
    /**
     * Render the dimension.
     * 
     * @param renderObject The render object which is rendered.
     * @param renderer The render data.
     * @param g2d The graphics device.
     */
    public final void render(RenderObject renderObject, Renderer renderer,
        ViewGraphics g2d) throws Exception
    {
        AttributeSet attrSet = getAttributeSet(renderObject, 
            getAttributeSetDefinition(renderObject));
        
        if(attrSet == null)
        {
            return;
        }
        
        
        RenderManager renderManager = renderObject.getRenderManager();
        DimensionStyleState state = getState2(renderManager);
        
        // Invisible?
        int visible = state.visibilityModifier == null
            ? _VISIBILITY.getDefaultInt()
            : state.visibilityModifier.getRenderIntValue(renderObject, renderer);
        if(visible == 0)
        {
            return;
        }
        
        
        // Transparent?
        double opacity;
        // Without a modifier, the opacity comes from _TRANSPARENCY's default, which is 1.0.
        opacity = state.transparencyModifier == null
        ? _TRANSPARENCY.getDefaultDouble()
        : state.transparencyModifier.getRenderDoubleValue(
            renderObject, renderer);
        
        if(opacity < 0.0)
        {
            opacity = 0.0;
        }
        else if(opacity > 1.0) 
        {
            opacity = 1.0;
        }

        if(opacity == 0.0)
        {
            return;
        }
        
        
        // ** Perform the actual rendering
        
        // Set transparency; the previous composite is restored afterwards
        Composite prevComposite = renderer.getBasicStyle().setComposite(
            renderObject, renderer, g2d, opacity);
        
        renderDimension(renderObject, renderer, null, g2d, null, null);
        
        if(prevComposite != null)
        {
            g2d.setComposite(prevComposite);
        }
    }

    
    /**
     * Returns true if any part of the dimension extends into the
     * tile bounds.
     * 
     * @param renderObject The render object which is rendered.
     * @param renderer The render data.
     * @param exampleTile The tile to check.
     * @param exampleTileBounds The bounds of the tile to check.
     * @return True if the tile intersects with the dimension.
     */
    public final boolean hasRenderOverlap(RenderObject renderObject,
        Renderer renderer, SPath exampleTile, SpatialBounds exampleTileBounds)
        throws Exception
    {
        AttributeSet attrSet = getAttributeSet(renderObject, 
            getAttributeSetDefinition(renderObject));
        
        if(attrSet == null)
        {
            return false;
        }

        
        // Check if tile bounds intersects the render bounds
        RenderManager renderManager = renderObject.getRenderManager();
        // This is a cheap rejection test using the cached render bounds, done before any modifiers
        // are evaluated. When the object has no render bounds, the test is skipped.
        // exampleTileBounds must not be null.
        double viewInverseScale = renderManager.getViewDefinition().getInverseScale();

        RenderBounds renderBounds = renderObject.getRenderBounds();
        if(renderBounds != null)
        {
            if(!renderBounds.hasOverlap(viewInverseScale, 
                exampleTileBounds.getMin2D(), exampleTileBounds.getMax2D()))
            {
                return false;
            }
        }
        
        
        DimensionStyleState state = getState2(renderManager);
        
        // Invisible?
        int visible = state.visibilityModifier == null
            ? _VISIBILITY.getDefaultInt()
            : state.visibilityModifier.getRenderIntValue(
                renderObject, renderer);
        // Like the other entry points, an invisible or fully transparent dimension never overlaps
        // a tile.
        if(visible == 0)
        {
            return false;
        }

        
        // Transparent?
        double opacity;
        opacity = state.transparencyModifier == null
        ? _TRANSPARENCY.getDefaultDouble()
        : state.transparencyModifier.getRenderDoubleValue(
            renderObject, renderer);
        
        if(opacity < 0.0)
        {
            opacity = 0.0;
        }
        else if(opacity > 1.0) 
        {
            opacity = 1.0;
        }

        if(opacity == 0.0)
        {
            return false;
        }
        
        
        // Check if the dimension lines or text extend into the tile's bounds.
        // The actual work is done in #renderDimension
        return renderDimension(renderObject, renderer, null, 
            null, exampleTile, exampleTileBounds);
    }

}
