/*
 * Renders an icon as a SymbolStyle and a TextStyle at one shared position, adding its own
 * visibility, transparency and position parameters. Parameter descriptions, highlight modifiers
 * and modifier bindings reach the children under the "Symbol." and "Text." prefixes. Bindings live
 * per RenderManager in an IconStyleState: resetModifiers clears them, prepareForModifierSet binds
 * them, and the extent, bounds, render and overlap methods read them. Those methods fall back to
 * description defaults or, for position, the object's centroid. Each checks visibility, and all
 * but the extent also check transparency and a resolvable position, before delegating to both
 * children.
 */
package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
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

/**
 * 2D Icon render style (composed of a SymbolStyle and a TextStyle)
 */
public final class IconStyle implements RenderStyle {
    //IconStyle parameters
    public static final String VISIBILITY = "Visibility";

    public static final String TRANSPARENCY = "Transparency";

    public static final String POSITION_X = "PositionX";

    public static final String POSITION_Y = "PositionY";


    //Detail descriptions for IconStyle parameters
    public static final ParameterDescription _VISIBILITY = ParameterDescription.createValueList(VISIBILITY, "The visibility of the icon (0=invisible,1=visible)", 1, ParameterContentType.VISIBILITY, 1, new Integer[]{0, 1});
    /**
     * The render methods clamp values outside 0.0..1.0 before testing them, so this range is not
     * enforced at binding time.
     */
    public static final ParameterDescription _TRANSPARENCY = ParameterDescription.createTypedMinMax(TRANSPARENCY, "The transparency of the icon (0.0=invisible,1.0=non-transparent)", 2, ParameterContentType.TRANSPARENCY, 1.0, "ABSOLUTE", null, 0.0, 1.0);
    public static final ParameterDescription _POSITION_X = ParameterDescription.createTyped(POSITION_X, "The x position of the icon", 2, ParameterContentType.COORDINATE, null, "SCALED", "SYSTEM");
    public static final ParameterDescription _POSITION_Y = ParameterDescription.createTyped(POSITION_Y, "The y position of the icon", 2, ParameterContentType.COORDINATE, null, "SCALED", "SYSTEM");

    //Prefix for child styles
    public static final String PREFIX_SYMBOL = "Symbol.";
    /**
     * Child parameter names are the caller's prefix plus one of these, e.g. prefix "A." makes the
     * symbol's parameters start with "A.Symbol.".
     */
    public static final String PREFIX_TEXT = "Text.";

    //The child styles
    private SymbolStyle symbolStyle;
    private TextStyle textStyle;

    public IconStyle() {
        symbolStyle = new SymbolStyle();
        textStyle = new TextStyle();
    }

    @Override
    public final String getStyleName() {
        return "IconStyle";
    }

    @Override
    public final void addParameterDescriptions(ParameterManager pParMan, String pPrefix) {
        addParameterDescriptions2(pParMan, pPrefix, true, true, true);
    }

    @Override
    public final void addParameterDescriptions2(ParameterManager pParMan, String pPrefix, boolean pWithChildren, boolean pWithProperties, boolean pWithChildStyles) {
        //Add the IconStyle parameters
        if (pWithProperties) {
            pParMan.add(_VISIBILITY.addPrefix(pPrefix));
            pParMan.add(_TRANSPARENCY.addPrefix(pPrefix));
            pParMan.add(_POSITION_X.addPrefix(pPrefix));
            pParMan.add(_POSITION_Y.addPrefix(pPrefix));
        }
        // pWithProperties controls the four icon parameters and pWithChildStyles controls the
        // children's.
        if (pWithChildStyles) {
            //Add the sub styles
            symbolStyle.addParameterDescriptions(pParMan, pPrefix + PREFIX_SYMBOL);
            textStyle.addParameterDescriptions(pParMan, pPrefix + PREFIX_TEXT);
        }
    }

    @Override
    public final void setHighlightModifiers(ParameterManager pParMan, String pPrefix, ModifierSet pMSet, Color pcolor, double pTransparency, boolean pSetVisibility) {
        // Highlighting forces full opacity and, if asked, visibility. The children receive the
        // same color and transparency under their own prefixes.
        if (pSetVisibility) pMSet.add(Modifier.createIntModifier(pParMan, pPrefix + VISIBILITY, 1));
        pMSet.add(Modifier.createDoubleModifier(pParMan, pPrefix + TRANSPARENCY, "ABSOLUTE", null, 1.0));
        symbolStyle.setHighlightModifiers(pParMan, pPrefix + PREFIX_SYMBOL, pMSet, pcolor, pTransparency, pSetVisibility);
        textStyle.setHighlightModifiers(pParMan, pPrefix + PREFIX_TEXT, pMSet, pcolor, pTransparency, pSetVisibility);
    }

    //Internal method to get the state object, creating it on first use
    private IconStyleState getState(RenderManager pRman) {
        // State is stored in the RenderManager under this style instance, so each manager keeps
        // its own bindings and one IconStyle can serve several managers.
        IconStyleState rds = (IconStyleState) pRman.getRenderState(this);
        if (rds == null) {
            rds = new IconStyleState();
            pRman.setRenderState(this, rds);
        }
        return rds;
    }

    @Override
    public final void resetModifiers(RenderManager pRman) {
        // Nulling the fields makes the next bindModifiers start from null, since it hands each
        // current field to find together with the prefixed name.
        IconStyleState rds = getState(pRman);
        rds.visibility = null;
        rds.transparency = null;
        rds.positionX = null;
        rds.positionY = null;
        //Reset the children styles
        symbolStyle.resetModifiers(pRman);
        textStyle.resetModifiers(pRman);
    }

    @Override
    public final void prepareForModifierSet(RenderManager pRman, Renderer pRenderer, String pPrefix, ModifierSet pModSet) {
        IconStyleState rds = getState(pRman);
        // Own modifiers bind under pPrefix plus the parameter name, e.g. pPrefix + "Visibility";
        // children bind under pPrefix plus their child prefix.
        rds.bindModifiers(pPrefix, pModSet);
        //Prepare the children styles
        symbolStyle.prepareForModifierSet(pRman, pRenderer, pPrefix + PREFIX_SYMBOL, pModSet);
        textStyle.prepareForModifierSet(pRman, pRenderer, pPrefix + PREFIX_TEXT, pModSet);
    }

    @Override
    public final void addRenderExtent(RenderManager pRman, Renderer pRenderer, RenderExtent pRenderExt) {
        //Check basic visibility
        BasicStyleState bsst = pRenderer.getBasicStyle().getState(pRman);
        // The renderer's BasicStyle visibility is checked before the icon's own. An unbound
        // modifier leaves the decision to the description's default integer, which hides the icon
        // only if it is 0. Transparency and position are not consulted for the extent.
        boolean invisible = (bsst.visibilityModifier == null) ? BasicStyle._VISIBILITY.getDefaultInt() == 0 : bsst.visibilityModifier.isBooleanFalse();
        if (invisible) return;
        //Check visibility
        IconStyleState rds = getState(pRman);
        invisible = (rds.visibility == null) ? _VISIBILITY.getDefaultInt() == 0 : rds.visibility.isBooleanFalse();
        if (invisible) return;
        symbolStyle.addRenderExtent(pRman, pRenderer, pRenderExt);
        textStyle.addRenderExtent(pRman, pRenderer, pRenderExt);
    }

    @Override
    public final int getChildStyleCount() {
        return 2;
    }

    @Override
    public final String getChildStyleParameterNamePrefix(int pIndex) {
        // Indices match getChildStyleCount: 0 is the symbol and 1 the text. getChildStyle uses the
        // same numbering, and any other index throws.
        if (pIndex == 0) return PREFIX_SYMBOL;
        if (pIndex == 1) return PREFIX_TEXT;
        throw new IllegalArgumentException("IconStyle : The icon style has no child style index " + pIndex);
    }

    @Override
    public final RenderStyle getChildStyle(int pIndex) {
        if (pIndex == 0) return symbolStyle;
        if (pIndex == 1) return textStyle;
        throw new IllegalArgumentException("IconStyle : The icon style has no child style index " + pIndex);
    }

    @Override
    public final RenderStyleProperties getProperties() {
        //The icon style provides no properties
        return null;
    }

    @Override
    public final void setProperties(RenderStyleProperties pProperties) {
        // Only null is accepted, matching getProperties, which always returns null.
        if (pProperties != null)
            throw new RuntimeException("IconStyle : This style has no properties");
        //...else ignore null entry
    }

    //Internal method to get the icon position
    private static Coordinate computePosition(RenderObject pRo, Renderer pRenderer, IconStyleState rds) throws Exception {
        // The modifier position is used only when both PositionX and PositionY are bound. If
        // either is missing, the centroid of the object's spatial object is used instead; e.g.
        // with only PositionX bound, PositionX is ignored. A null return (no spatial object) makes
        // every caller skip the icon.
        Coordinate result;
        //Read icon style position modifiers
        if ((rds.positionX == null) || (rds.positionY == null)) {
            //Use the object (the center will be used as position)
            SpatialObject sp = pRo.getObject().getSpatialObject();
            //Check if object exists
            if (sp == null) return null;
            //Else read the center coordinate
            result = sp.getCentroid();
        } else {
            //Modified position for the icon
            double xp, yp;
            // Both values are evaluated for this render object, not once per binding.
            xp = rds.positionX.getRenderDoubleValue(pRo, pRenderer);
            yp = rds.positionY.getRenderDoubleValue(pRo, pRenderer);
            result = new Coord2dDouble(xp, yp);
        }
        return result;
    }

    /**
     * Adds the children's bounds at the icon position, and a caller-supplied pPosition takes
     * precedence over computePosition. Unlike addRenderExtent, visibility is read here as an
     * integer for this object, and any value other than 0 counts as visible.
     */
    public final void addRenderBounds(RenderObject pRo, Renderer pRenderer, Coordinate pPosition, RenderBounds pRenderBnds) throws Exception {
        //Check visibility
        IconStyleState rds = getState(pRo.getRenderManager());
        int visVal = (rds.visibility == null) ? _VISIBILITY.getDefaultInt() : rds.visibility.getRenderIntValue(pRo, pRenderer);
        if (visVal == 0) return;
        //If the icon has a transparency of 0.0 (invisible) return now (without operation)
        double iconTrans = (rds.transparency == null) ? _TRANSPARENCY.getDefaultDouble() : rds.transparency.getRenderDoubleValue(pRo, pRenderer);
        // Clamp to 0.0..1.0 before the zero test: e.g. -0.2 becomes 0.0 and the icon is skipped,
        // while 1.4 becomes 1.0.
        if (iconTrans < 0.0) {
            iconTrans = 0.0;
        } else if (iconTrans > 1.0) iconTrans = 1.0;
        if (iconTrans == 0.0) return;
        //Compute position if required
        if (pPosition == null) {
            pPosition = computePosition(pRo, pRenderer, rds);
        }
        //Check position
        if (pPosition == null) return;
        //Render child styles
        symbolStyle.addRenderBounds(pRo, pRenderer, pPosition, 0.0, pRenderBnds);
        textStyle.addRenderBounds(pRo, pRenderer, pPosition, pRenderBnds);
    }


    /**
     * Runs the same gates as addRenderBounds, then draws the symbol followed by the text while the
     * icon's transparency is in effect.
     */
    public final void render(RenderObject pRo, Renderer pRenderer, Coordinate pPosition, ViewGraphics vg) throws Exception {
        //Check visibility
        IconStyleState rds = getState(pRo.getRenderManager());
        int visVal = (rds.visibility == null) ? _VISIBILITY.getDefaultInt() : rds.visibility.getRenderIntValue(pRo, pRenderer);
        if (visVal == 0) return;
        //If the icon has a transparency of 0.0 (invisible) return now (without operation)
        double iconTrans = (rds.transparency == null) ? _TRANSPARENCY.getDefaultDouble() : rds.transparency.getRenderDoubleValue(pRo, pRenderer);
        if (iconTrans < 0.0) {
            iconTrans = 0.0;
        } else if (iconTrans > 1.0) iconTrans = 1.0;
        if (iconTrans == 0.0) return;
        //Compute position if required
        if (pPosition == null) {
            pPosition = computePosition(pRo, pRenderer, rds);
        }
        //Check position
        if (pPosition == null) return;
        //Set the composite (basic style function)
        Composite oldComposite;
        // setComposite returns the composite it replaced, which may be null, in which case nothing
        // is restored. Restoring it after both children keeps the icon transparency from carrying
        // into later drawing on vg.
        oldComposite = pRenderer.getBasicStyle().setComposite(pRo, pRenderer, vg, iconTrans);
        //Render child styles
        symbolStyle.render(pRo, pRenderer, pPosition, 0.0, vg);
        textStyle.render(pRo, pRenderer, pPosition, vg);
        //Reset the composite
        if (oldComposite != null) vg.setComposite(oldComposite);
    }

    /**
     * Returns true as soon as either child overlaps pSb, and false for an invisible, fully
     * transparent or unplaceable icon.
     */
    public final boolean hasRenderOverlap(RenderObject pRo, Renderer pRenderer, Coordinate pPosition, SPath pProjector, SpatialBounds pSb) throws Exception {
        //Check overlap with the known render bounds
        double sc = pRo.getRenderManager().getViewDefinition().getInverseScale();
        RenderBounds rb = pRo.getRenderBounds();
        if (rb != null) {
            // Fast reject: when cached render bounds exist and miss pSb at the view's inverse
            // scale, no child test is needed. Without cached bounds, all later checks run.
            if (rb.hasOverlap(sc, pSb.getMin2D(), pSb.getMax2D()) == false) return false;
        }
        //Check visibility
        IconStyleState rds = getState(pRo.getRenderManager());
        int visVal = (rds.visibility == null) ? _VISIBILITY.getDefaultInt() : rds.visibility.getRenderIntValue(pRo, pRenderer);
        if (visVal == 0) return false;
        //If the icon has a transparency of 0.0 (invisible) return now (without operation)
        double iconTrans = (rds.transparency == null) ? _TRANSPARENCY.getDefaultDouble() : rds.transparency.getRenderDoubleValue(pRo, pRenderer);
        if (iconTrans < 0.0) {
            iconTrans = 0.0;
        } else if (iconTrans > 1.0) iconTrans = 1.0;
        if (iconTrans == 0.0) return false;
        //Compute position if required
        if (pPosition == null) {
            pPosition = computePosition(pRo, pRenderer, rds);
        }
        //Check position
        if (pPosition == null) return false;
        //Check overlap with the child styles
        if (symbolStyle.hasRenderOverlap(pRo, pRenderer, pPosition, 0.0, pProjector, pSb)) return true;
        if (textStyle.hasRenderOverlap(pRo, pRenderer, pPosition, pProjector, pSb)) return true;
        return false;    //No overlap found
    }
}
