/*
 * Draws a single symbol from a symbol library at a point, as one render style among the styles a
 * renderer uses. The static parameter descriptions define the style's parameters. Before drawing,
 * resetModifiers and prepareForModifierSet fill a per-render-manager SymbolStyleState with the
 * modifiers found for those parameters. addRenderExtent, addRenderBounds, render and
 * hasRenderOverlap then read that shared state. Each of them takes a parameter's value from its
 * modifier when one is present, and otherwise from the description's default. All three per-object
 * methods skip invisible, fully transparent or zero-sized symbols the same way, so the bounds, the
 * drawing and the picking stay consistent.
 */
package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.geom.OBounds2D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ParameterContentType;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.RenderBounds;
import com.torvibex.orbit.core.render.RenderExtent;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.RenderObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.core.render.support.Blur;
import com.torvibex.orbit.core.render.symbol.Symbol;
import com.torvibex.orbit.core.render.symbol.SymbolLibrary;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryManager;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryWrapper;
import com.torvibex.orbit.core.render.symbol.image.ImageSymbol;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.tool.Transforms;
import com.torvibex.tool.image.RenderHints;
import com.torvibex.tool.message.Message;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;

/**
 * Holds no fields of its own. Every per-render value lives in the SymbolStyleState that is stored
 * in the RenderManager under this instance, so one style object can serve several render managers.
 */
public final class SymbolStyle implements RenderStyle {
    /**
     * Base parameter names. Callers prepend a highlight prefix, so the same names exist once per
     * highlight level.
     */
    public final static String VISIBILITY = "Visibility";
    public final static String TRANSPARENCY = "Transparency";
    public final static String LIBRARY = "Library";
    public final static String NAME = "Name";
    public final static String SIZE = "Size";
    public final static String STRETCH_X = "StretchX";
    public final static String STRETCH_Y = "StretchY";
    public final static String ORIENTATION = "Orientation";
    public final static String OUTLINECOLOR = "OutlineColor";
    public final static String FILLCOLOR = "FillColor";
    public final static String OUTLINEPATTERN = "OutlinePattern";

    /**
     * Boolean parameter that, for ImageSymbol symbols only, sizes and places the image in device
     * pixels instead of by Size, Stretch and Orientation.
     */
    public final static String PIXEL_RESOLUTION = "PixelResolution";

    /**
     * Shadow parameter names are the highlight prefix plus this string plus the ShadowParameters
     * names. For example, prefix "Hl." gives names that begin with "Hl.Shadow.".
     */
    public final static String PREFIX_SHADOW_PARAMETERS = "Shadow.";

    /**
     * Visibility defaults to visible. Every visibility test in this class compares the int value
     * with 0, so any non-zero value counts as visible.
     */
    public final static ParameterDescription _VISIBILITY = ParameterDescription.createBoolean(
      SymbolStyle.VISIBILITY, "The visibility of the symbol (0=invisible,1=visible)",
      ParameterContentType.VISIBILITY, true);

    public final static ParameterDescription _TRANSPARENCY = ParameterDescription.createTransparency(
      SymbolStyle.TRANSPARENCY, "The transparency of the symbol (0.0=invisible,1.0=non-transparent)", 1.0);

    public final static ParameterDescription _LIBRARY = ParameterDescription.create(SymbolStyle.LIBRARY,
      "The name of the symbol library", 3, ParameterContentType.SYMBOL_LIBRARY,
      "DefaultSymbols");

    public final static ParameterDescription _NAME = ParameterDescription.create(SymbolStyle.NAME,
      "The name of the symbol", 3, ParameterContentType.SYMBOL_NAME, null);

    /**
     * Size defaults to 6 points in UNSCALED mode. The extent and bounds code below checks
     * isUnscaled to decide whether the size stays constant on screen or scales with the map.
     */
    public final static ParameterDescription _SIZE = ParameterDescription.createTyped(SymbolStyle.SIZE,
      "The size of the symbol", 2, ParameterContentType.SIZE, 6.0,
      "UNSCALED", "POINT");

    /**
     * Stretch multiplies the size per axis. A negative product mirrors the symbol, which is why
     * addRenderBounds swaps min and max when the product is negative.
     */
    public final static ParameterDescription _STRETCH_X = ParameterDescription.createTypedMinMax(SymbolStyle.STRETCH_X,
      "The x-stretch of the symbol", 2, ParameterContentType.FACTOR, 1.0,
      "ABSOLUTE", null, -1.0, 1.0);

    public final static ParameterDescription _STRETCH_Y = ParameterDescription.createTypedMinMax(SymbolStyle.STRETCH_Y,
      "The y-stretch of the symbol", 2, ParameterContentType.FACTOR, 1.0,
      "ABSOLUTE", null, -1.0, 1.0);

    /**
     * Orientation is added to the orientation the caller passes in. The sum goes to Math.sin,
     * Math.cos and getRotateInstance, which all work in radians.
     */
    public final static ParameterDescription _ORIENTATION = ParameterDescription.createTyped(SymbolStyle.ORIENTATION,
      "The orientation of the symbol", 2, ParameterContentType.ORIENTATION, 0.0,
      "ABSOLUTE", "DEG");

    public final static ParameterDescription _OUTLINECOLOR = ParameterDescription.create(SymbolStyle.OUTLINECOLOR,
      "The outline color of the symbol", 4, ParameterContentType.COLOR, Color.BLACK);

    public final static ParameterDescription _FILLCOLOR = ParameterDescription.create(SymbolStyle.FILLCOLOR,
      "The fill color of the symbol", 4, ParameterContentType.COLOR, Color.GREEN);

    public final static ParameterDescription _OUTLINEPATTERN = ParameterDescription.create(SymbolStyle.OUTLINEPATTERN,
      "The outline pattern of the symbol", 3, ParameterContentType.STRING,
      "SOLID");

    /**
     * Defaults to off. When on, an ImageSymbol is drawn at the image's pixel size and ignores
     * Size, Stretch and Orientation.
     */
    public final static ParameterDescription _PIXEL_RESOLUTION = ParameterDescription.createBoolean(
      SymbolStyle.PIXEL_RESOLUTION, "The use of (screen)pixel resolution for image symbols",
      ParameterContentType.BOOLEAN, false);

    /**
     * Keys of render-manager custom properties. When the boolean is true, render outlines the
     * symbol's bounds in the given color, as a drawing aid.
     */
    public final static String CUSTOM_RENDER_BOUNDS = "SS_RB_V"; // boolean
    public final static String CUSTOM_RENDER_BOUNDS_COLOR = "SS_RB_C"; // Color



    /**
     * Creates an instance of symbol-style
     */
    public SymbolStyle() {
    }

    /**
     * Fixed identifier of this style kind, independent of any instance.
     */
    @Override
    public final String getStyleName() {
        return "SymbolStyle";
    }

    @Override
    public final void addParameterDescriptions(ParameterManager parameterManager, String highlightParameterPrefix) {
        // The single-argument form always registers the symbol parameters, because it passes
        // withSymbol as true.
        addParameterDescriptions2(parameterManager, highlightParameterPrefix, true, true, true);
    }

    @Override
    public final void addParameterDescriptions2(ParameterManager parameterManager, String highlightParameterPrefix,
                                                boolean withBasic, boolean withSymbol, boolean withOther) {
        // Only withSymbol has an effect here. With withSymbol false, nothing is added regardless
        // of withBasic and withOther.
        if (withSymbol) {
            parameterManager.add(_VISIBILITY.addPrefix(highlightParameterPrefix));
            parameterManager.add(_TRANSPARENCY.addPrefix(highlightParameterPrefix));
            parameterManager.add(_LIBRARY.addPrefix(highlightParameterPrefix));
            parameterManager.add(_NAME.addPrefix(highlightParameterPrefix));
            parameterManager.add(_SIZE.addPrefix(highlightParameterPrefix));
            parameterManager.add(_STRETCH_X.addPrefix(highlightParameterPrefix));
            parameterManager.add(_STRETCH_Y.addPrefix(highlightParameterPrefix));
            parameterManager.add(_ORIENTATION.addPrefix(highlightParameterPrefix));
            parameterManager.add(_OUTLINECOLOR.addPrefix(highlightParameterPrefix));
            parameterManager.add(_FILLCOLOR.addPrefix(highlightParameterPrefix));
            parameterManager.add(_OUTLINEPATTERN.addPrefix(highlightParameterPrefix));
            parameterManager.add(_PIXEL_RESOLUTION.addPrefix(highlightParameterPrefix));

            // Shadow descriptions are registered under their own sub-prefix so they cannot collide
            // with the symbol's own names.
            ShadowParameters.addParameterDescriptions(parameterManager,
              highlightParameterPrefix + SymbolStyle.PREFIX_SHADOW_PARAMETERS);
        }
    }

    @Override
    public final void setHighlightModifiers(ParameterManager parameterManager, String highlightParameterPrefix,
                                            ModifierSet highlightModifiers, Color highlightColor,
                                            double highlightTransparency, boolean modifyVisibility) {
        // Highlighting can force the symbol visible (int 1). It always makes the symbol fully
        // opaque (absolute 1.0) and paints both the outline and the fill in the highlight color.
        // The transparency argument is not passed to any modifier here.
        if (modifyVisibility)
            highlightModifiers.add(Modifier.createIntModifier(parameterManager, highlightParameterPrefix +
              SymbolStyle.VISIBILITY, 1));
        // Transparency 1.0 means non-transparent in this style's convention, so the highlight is
        // always drawn opaque.
        highlightModifiers.add(Modifier.createDoubleModifier(parameterManager, highlightParameterPrefix +
          SymbolStyle.TRANSPARENCY, "ABSOLUTE", null, 1.0));
        highlightModifiers.add(Modifier.createColorModifier(parameterManager, highlightParameterPrefix +
          SymbolStyle.OUTLINECOLOR, highlightColor));
        highlightModifiers.add(Modifier.createColorModifier(parameterManager, highlightParameterPrefix +
          SymbolStyle.FILLCOLOR, highlightColor));
    }



    /*
     * state
     * ---------------------------------------------------------------------------------------------------------------*/

    /**
     * Gets the render-state
     */
    private SymbolStyleState getSymbolStyleState(RenderManager renderManager) {
        // The state is keyed by this style object inside the render manager.
        SymbolStyleState state = (SymbolStyleState) renderManager.getRenderState(this);
        // The state is created lazily on first use. Every later caller with the same render
        // manager then shares that one instance and its modifiers.
        if (state == null) {
            state = new SymbolStyleState();
            renderManager.setRenderState(this, state);
        }
        return state;
    }

    @Override
    public final void resetModifiers(RenderManager renderManager) {
        // Clears the modifiers collected for the previous modifier set, so that the next
        // prepareForModifierSet starts from an empty state.
        SymbolStyleState state = getSymbolStyleState(renderManager);
        state.reset();
    }



    /*
     * modifiers
     * ---------------------------------------------------------------------------------------------------------------*/

    @Override
    public final void prepareForModifierSet(RenderManager renderManager, Renderer parentRenderer,
                                            String highlightParameterPrefix, ModifierSet modifierSet) {
        // Fills the shared state with the modifiers that match the prefixed parameter names. Every
        // later method reads only this state, so this call must come first.
        SymbolStyleState state = getSymbolStyleState(renderManager);
        state.findModifiers(highlightParameterPrefix, modifierSet, renderManager);
    }



    /*
     * rendering area requirements
     * ---------------------------------------------------------------------------------------------------------------*/

    @Override
    public final void addRenderExtent(RenderManager renderManager, Renderer parentRenderer, RenderExtent io_extent) {
       // The renderer's basic-style visibility is checked first. If the whole object is hidden,
       // the symbol needs no extent at all.
       BasicStyleState basicState = parentRenderer.getBasicStyle().getState(renderManager);
        boolean invisible = false;
        // With no modifier, the description default decides. With a modifier, only a value that is
        // boolean false hides the object.
        if(basicState.visibilityModifier == null) {
            if(BasicStyle._VISIBILITY.getDefaultInt() == 0) invisible = true;
        }
        else if(basicState.visibilityModifier.isBooleanFalse()) invisible = true;

        if (invisible) return;
        SymbolStyleState state = getSymbolStyleState(renderManager);
        invisible = false;
        // The same two-step test, applied to the symbol's own Visibility parameter.
        if(state.visibility == null) {
            if(_VISIBILITY.getDefaultInt() == 0) invisible = true;
        }
        else if(state.visibility.isBooleanFalse()) invisible = true;
        if (invisible)
            return;

        //required scaled extent : width/height = symbolWidth/height
        //required unscaled extent : size = double
        boolean unknownSize = false;
        // A direct-link modifier takes its value per object, so no fixed extent can be computed in
        // advance. The same holds for pixel resolution unless it is boolean false, because the
        // image size is not known here.
        if(state.stretchX != null && state.stretchX.isDirectLink()) unknownSize = true;
        if(state.stretchY != null && state.stretchY.isDirectLink()) unknownSize = true;
        if(state.size != null && state.size.isDirectLink()) unknownSize = true;
        if(state.pixelResolution != null && !state.pixelResolution.isBooleanFalse()) unknownSize = true;

        // Only the kind of unknown extent is reported: unscaled sizes stay constant on screen, and
        // scaled sizes follow the map scale.
        if(unknownSize) {
            boolean unscaledSize = state.size == null ? _SIZE.isUnscaled() : state.size.isUnscaled();
            if(unscaledSize) io_extent.setUnknownUnscaledExtent();
            else io_extent.setUnknownScaledExtent();
            return;
        }

        // Takes the largest possible stretch per axis and uses the larger of the two. For example,
        // StretchX 2 and StretchY 0.5 give s = 2, so the extent covers the longer side.
        double sx = state.stretchX == null ? _STRETCH_X.getDefaultDouble() : state.stretchX.getMaximumDoubleValue();
        double sy = state.stretchY == null ? _STRETCH_Y.getDefaultDouble() : state.stretchY.getMaximumDoubleValue();
        double s = Math.max(sx, sy);
        if(state.size == null) _SIZE.addScaledRenderExtent(io_extent, s);
        else state.size.addScaledRenderExtent(io_extent, s);
    }



    /*
     * render styles
     * ---------------------------------------------------------------------------------------------------------------*/

    @Override
    public final int getChildStyleCount(){
        return 0;
    }

    @Override
    public final String getChildStyleParameterNamePrefix(int childStyleIndex) {
        // This style has no child styles (count 0), so any index is out of range.
        throw new RuntimeException("SymbolStyle : The symbol style has no child styles");
    }

    @Override
    public final RenderStyle getChildStyle(int childStyleIndex){
        throw new RuntimeException("SymbolStyle : The symbol style has no child styles");
    }



    /*
     * properties
     * ---------------------------------------------------------------------------------------------------------------*/

    @Override
    public final RenderStyleProperties getProperties() {
        // This style carries no property object. getProperties returns null and setProperties
        // accepts only null.
        return null;
    }

    @Override
    public final void setProperties(RenderStyleProperties properties) {
        if (properties != null)
            throw new RuntimeException("SymbolStyle : This style has no properties");
    }



    /*
     * symbol
     * ---------------------------------------------------------------------------------------------------------------*/

    /**
     * Gets the size (representation of the symbol) for the current object / renderer
     *
     * @param renderObject   The render-object
     * @param parentRenderer The render-context
     * @return The size
     */
    public final double getSize(RenderObject renderObject, Renderer parentRenderer) throws Exception {
        // The value is resolved per object from the Size modifier, or from the description's
        // render default when no modifier is set.
        RenderManager renderManager = renderObject.getRenderManager();
        SymbolStyleState state = getSymbolStyleState(renderManager);

        double size = (state.size == null) ? _SIZE.getRenderDefaultDouble(renderManager) :
          state.size.getRenderDoubleValue(renderObject, parentRenderer);

        return size;
    }


    /**
     * Gets the fallback symbol (used if the render-object has no symbol / no default symbol found) (never null)
     */
    private static Symbol getFallbackSymbol() throws Exception {
        // The fallback is the "square_diagonal" symbol of the default library. An exception is
        // thrown instead of returning null if the library or the symbol is absent.
        SymbolLibraryWrapper d = SymbolLibraryManager.getDefaultLibrary();
        if (d == null)
            throw new RuntimeException("SymbolStyle : The default symbol library was not found");
        Symbol fallback = d.getLibrary().findSymbol("square_diagonal");
        if (fallback == null)
            throw new RuntimeException("SymbolStyle : The default symbol library has no symbol 'square_diagonal'");
        return fallback;
    }

    /**
     * Gets the symbol of the specified render-object (never null)
     */
    public final Symbol getSymbol(RenderObject renderObject, Renderer parentRenderer) throws Exception {
        SymbolStyleState state = getSymbolStyleState(renderObject.getRenderManager());
        // If no library can be resolved for the object, the fallback symbol is used directly,
        // without looking up a name.
        SymbolLibrary symbolLibrary = state.getLibrary(renderObject, parentRenderer);
        if (symbolLibrary == null)
            return getFallbackSymbol();
        // Without a Name modifier, the description default is used, and that default is null.
        String symbolName = (state.symbolName == null) ? _NAME.getDefaultString() :
          state.symbolName.getRenderStringValue(renderObject, parentRenderer);
        Symbol symbol = symbolLibrary.findSymbol(symbolName);
        // A missing name is reported before falling back, so the user sees which name failed.
        if (symbol == null)
            Message.print("SymbolStyle", "Symbol '" + symbolName + "' not found in library '" +
              symbolLibrary.getName() + "'");

        // Fallback order: the named symbol, then the library's default symbol, then the global
        // fallback symbol. Because getFallbackSymbol throws rather than returning null, the result
        // is never null.
        if (symbol == null)
            symbol = symbolLibrary.getDefaultSymbol();
        if (symbol == null)
            symbol = getFallbackSymbol();
        return symbol;
    }



    /*
     * rendering
     * ---------------------------------------------------------------------------------------------------------------*/

    public final void addRenderBounds(RenderObject renderObject, Renderer parentRenderer, Coordinate coordinate,
                                      double orientation, RenderBounds io_renderBounds) throws Exception {
        RenderManager renderManager = renderObject.getRenderManager();
        SymbolStyleState state = getSymbolStyleState(renderManager);
        Symbol symbol = getSymbol(renderObject, parentRenderer);
        if (symbol == null)
            return;
        // Invisible objects add no bounds, which matches the early returns in render.
        int visibility = (state.visibility == null) ? _VISIBILITY.getDefaultInt() :
          state.visibility.getRenderIntValue(renderObject, parentRenderer);
        if (visibility == 0)
            return;

        double transparency = (state.transparency == null) ? _TRANSPARENCY.getDefaultDouble() :
          state.transparency.getRenderDoubleValue(renderObject, parentRenderer);
        // The render manager's transparency filter is applied before clamping to 0..1. For
        // example, 1.3 becomes 1.0, and -0.2 becomes 0.0, which skips the object.
        transparency = renderObject.getRenderManager().filterTransparency(transparency);
        if (transparency < 0.0) transparency = 0.0; else if (transparency > 1.0) transparency = 1.0;
        if (transparency == 0.0)
            return;

        double x = coordinate.getX();
        double y = coordinate.getY();
        double dx, dy;
        double sizeX, sizeY;
        // Starts as a zero-size box at the point. Either margins around the point or world
        // coordinates are added below, depending on the size mode.
        RenderBounds ps = RenderBounds.fromXY(x, y, x, y);
        int pixelResolution = (state.pixelResolution == null) ? _PIXEL_RESOLUTION.getDefaultInt()
          : state.pixelResolution.getRenderIntValue(renderObject, parentRenderer);
        // Pixel-resolution images are measured from the covered area in image pixels. Each
        // half-size is converted from points to standard units and added as margins on all four
        // sides.
        if (pixelResolution != 0 && symbol instanceof ImageSymbol) {
            HashMap<String, Object> additionalParameters = new HashMap<>();
            additionalParameters.put(SymbolStyle.PIXEL_RESOLUTION, true);
            Rectangle2D.Double bounds = (Rectangle2D.Double) symbol.getCoveredArea(additionalParameters);
            sizeX = bounds.getWidth();
            sizeY = bounds.getHeight();
            dx = Modifier.toStandardUnit(sizeX, "POINT") * 0.5;
            dy = Modifier.toStandardUnit(sizeY, "POINT") * 0.5;
            ps.addOuter(dy, dy, dx, dx);
            io_renderBounds.add2D(ps);
            return;
        }

        // A zero size draws nothing, so it adds nothing.
        double size = (state.size == null) ? _SIZE.getRenderDefaultDouble(renderManager) :
          state.size.getRenderDoubleValue(renderObject, parentRenderer);
        if (size == 0.0)
            return;

        double sx = (state.stretchX == null) ? _STRETCH_X.getRenderDefaultDouble(renderManager) :
          state.stretchX.getRenderDoubleValue(renderObject, parentRenderer);
        double sy = (state.stretchY == null) ? _STRETCH_Y.getRenderDefaultDouble(renderManager) :
          state.stretchY.getRenderDoubleValue(renderObject, parentRenderer);
        // The symbol's bounds are in symbol units and are scaled by the stretched size. For
        // example, bounds -0.5..0.5 with size 6 and StretchY -1 give miny 3 and maxy -3, which the
        // swap below turns back into -3..3.
        Rectangle2D bounds = symbol.getBounds();
        double minx = bounds.getMinX();
        double miny = bounds.getMinY();
        double maxx = bounds.getMaxX();
        double maxy = bounds.getMaxY();
        // Each assignment inside these expressions stores the stretched size, so it can be reused
        // for maxx and maxy and tested for mirroring.
        minx *= sizeX = sx * size;
        miny *= sizeY = sy * size;
        maxx *= sizeX;
        maxy *= sizeY;
        // A negative scale inverts the order, so min and max are swapped to keep min <= max.
        if (sizeX < 0.0) { double t = minx; minx = maxx; maxx = t; }
        if (sizeY < 0.0) { double t = miny; miny = maxy; maxy = t; }

        double totalOrientation = orientation;
        totalOrientation += (state.orientation == null) ? _ORIENTATION.getDefaultDouble() :
          state.orientation.getRenderDoubleValue(renderObject, parentRenderer);
        // The rotated box is replaced by the axis-aligned box around it, and that box is usually
        // larger than the unrotated one.
        if(totalOrientation != 0.0) {
            Point2D.Double p1 = new Point2D.Double(0.0, 0.0);
            Point2D.Double p2 = new Point2D.Double(0.0, 0.0);
            CoordinateUtils.affineTransformBounds2D(minx, miny, maxx, maxy,
                AffineTransform.getRotateInstance(totalOrientation), p1, p2);
            minx = p1.x; miny = p1.y; maxx = p2.x; maxy = p2.y;
        }

        //static or unknown size ?
        boolean constantSize = false;
        // Unscaled sizes stay constant on screen. They are multiplied by the view scale and stored
        // as non-negative margins around the point, so that RenderBounds can scale them with the
        // view.
        if(state.size == null) constantSize = _SIZE.isUnscaledDefault();
        else constantSize = state.size.isUnscaled();

        if(constantSize) {
            double rs = renderManager.getViewDefinition().getScale();
            minx *= rs; maxx *= rs;
            miny *= rs; maxy *= rs;
            // Each margin is clamped to zero when the box does not reach that side of the point.
            // For example, a box 1..3 in x adds no margin on the negative-x side.
            ps.addOuter(maxy > 0.0 ? maxy : 0.0, miny < 0.0 ? -miny : 0.0,
                        minx < 0.0 ? -minx : 0.0, maxx > 0.0 ? maxx : 0.0);
        }
        else {
            // Scaled sizes are fixed world distances, so the box corners go into the inner box at
            // the point plus the offsets.
            ps.getInner().addXY(x + minx, y + miny);
            ps.getInner().addXY(x + maxx, y + maxy);
        }
        io_renderBounds.add2D(ps);
    }



    /*
     * rendering
     * ---------------------------------------------------------------------------------------------------------------*/

    /**
     * Create the symbol's (affine-)transform for the specified view-definition and the device-transform
     *
     * @param viewDefinition The view definiton
     * @param initialTransform The initial affine-transform
     * @param usePixelResolution The use of the (screen-)pixel resolution for image-symbols
     * @param multiplicativeDeviceTransform The device transform is multiplicative instead of additive (one matrix multiply call)
     * @return The affine-transform
     */
    private static AffineTransform createSymbolTransform(Point2D.Double origin,
                                                         double size, double sx, double sy, double orientation,
                                                         ViewDefinition viewDefinition, AffineTransform initialTransform,
                                                         boolean usePixelResolution,
                                                         boolean multiplicativeDeviceTransform) {
        // Builds the mapping from symbol space to the graphics. It either places an image at whole
        // device pixels, or it applies rotation, size and stretch and then the initial transform.
        AffineTransform transform;
        if (usePixelResolution) {
            // In 2D the origin is moved to device space and rounded to a whole pixel, so the image
            // is not resampled. In 3D the caller has already rounded it.
            if (!viewDefinition.is3D()) {
                viewDefinition.getWorkSet().getSystemToDeviceTransform().transform(origin, origin);
                origin.x = Math.rint(origin.x);
                origin.y = Math.rint(origin.y);
            }
            // The pixel-resolution transform has only a translation and an integer zoom, and it
            // ignores size, stretch, orientation and the initial transform.
            transform = AffineTransform.getTranslateInstance(origin.x, origin.y);
            int um = 1;
            double dpi = viewDefinition.getRenderResolutionDPI();
            // Halves the DPI and doubles the zoom until the DPI is at most 100. For example, 300
            // DPI gives 150 then 75, so the zoom is 4. 200 DPI gives a zoom of 2, and 96 DPI
            // leaves the zoom at 1.
            while (dpi > 100) {
                um <<= 1;
                dpi *= 0.5;
            }
            if (um != 1)
                transform.scale(um, um);
            return transform;
        } else {
            // Without rotation, a plain scale by size plus the translation is enough.
            if (orientation == 0.0) {
                transform = new AffineTransform(size, 0.0, 0.0, size, origin.x, origin.y);
                transform.scale(sx, sy);
            }
            else {
                // Rotation matrix multiplied by size, in AffineTransform's column order (m00, m10,
                // m01, m11, m02, m12). The stretch is then applied in symbol space, before the
                // rotation.
                double ra_s = size * Math.sin(orientation);
                double ra_c = size * Math.cos(orientation);
                transform = new AffineTransform(ra_c, ra_s, -ra_s, ra_c, origin.x, origin.y);
                transform.scale(sx, sy);
            }
            //combine with initial (object-to-view) transform
            transform.preConcatenate(initialTransform);
            // When the device transform is the pure y-flip, the symbol's y axis is flipped once
            // more so the symbol keeps its upright orientation.
            if (multiplicativeDeviceTransform)
                transform.scale(1.0, -1.0);
            return transform;
        }
    }

    public final void render(RenderObject renderObject, Renderer parentRenderer, Coordinate coordinate,
                             double orientation, ViewGraphics viewGraphics) throws Exception {
        // The steps below resolve every parameter for this object, skip the symbol when it is
        // invisible, transparent, zero-sized or smaller than a pixel, then draw the shadow and the
        // symbol. At the end the graphics' composite and transform are restored.
        RenderManager renderManager = renderObject.getRenderManager();
        SymbolStyleState state = getSymbolStyleState(renderManager);
        Symbol symbol = getSymbol(renderObject, parentRenderer);
        if (symbol == null)
            return;

        int visibility = (state.visibility == null) ? _VISIBILITY.getDefaultInt() :
          state.visibility.getRenderIntValue(renderObject, parentRenderer);
        if (visibility == 0)
            return;

        double transparency = (state.transparency == null) ? _TRANSPARENCY.getDefaultDouble() :
          state.transparency.getRenderDoubleValue(renderObject, parentRenderer);
        transparency = renderObject.getRenderManager().filterTransparency(transparency);
        if (transparency < 0.0) transparency = 0.0; else if (transparency > 1.0) transparency = 1.0;
        if (transparency == 0.0)
            return;
        double size = (state.size == null) ? _SIZE.getRenderDefaultDouble(renderManager) :
          state.size.getRenderDoubleValue(renderObject, parentRenderer);
        if (size == 0.0)
            return;

        double sx = (state.stretchX == null) ? _STRETCH_X.getRenderDefaultDouble(renderManager) :
          state.stretchX.getRenderDoubleValue(renderObject, parentRenderer);
        double sy = (state.stretchY == null) ? _STRETCH_Y.getRenderDefaultDouble(renderManager) :
          state.stretchY.getRenderDoubleValue(renderObject, parentRenderer);
        // The larger stretched extent decides whether the symbol is drawn as a single pixel.
        double maxSize = size * Math.max(sx, sy);

        //2D and smaller than a rendered pixel ?
        ViewDefinition viewDefinition = renderManager.getViewDefinition();
        // In 2D, a symbol smaller than one render pixel in system units is drawn as one device
        // pixel. Its color is the fill color, then the outline color, then black; the
        // description's default colors are not used here.
        if(viewDefinition.is2D() && Math.abs(maxSize) < viewDefinition.getWorkSet().getRenderToSystemScale()) {
            Color c = (state.fillColor == null) ? null : state.fillColor.getRenderColorValue(renderObject,
                parentRenderer);
            if(c == null) c = (state.outlineColor == null) ? null : state.outlineColor.getRenderColorValue(
                renderObject, parentRenderer);
            if(c == null) c = Color.BLACK;
            c = renderManager.filterColor(c);
            Point2D.Double pts = new Point2D.Double(coordinate.getX(), coordinate.getY());
            viewDefinition.getWorkSet().getSystemToDeviceTransform().transform(pts, pts);
            // The device pixel comes from the system-to-device transform of the coordinate,
            // truncated to int.
            viewGraphics.drawPixel(renderObject,
                (int) Transforms.transformX(viewDefinition.getWorkSet().getSystemToDeviceTransform(),
                    coordinate.getX(), coordinate.getY()),
                (int) Transforms.transformY(viewDefinition.getWorkSet().getSystemToDeviceTransform(),
                    coordinate.getX(), coordinate.getY()), 0.0, c.getRGB());
            return;
        }
        double totalOrientation = orientation + ((state.orientation == null) ? _ORIENTATION.getDefaultDouble() :
          state.orientation.getRenderDoubleValue(renderObject, parentRenderer));

        // The caller's transform is kept so it can be restored at the end, because the shared
        // graphics is reused for other objects.
        AffineTransform initialViewTransform = viewGraphics.getTransform();
        //initial transform is object-to-view or identity(3D)
        //The attribute 'multiplicativeDeviceTransform' distinguishes between multiplicative and additive
        //device-transforms.
        boolean multiplicativeDeviceTransform = true;
        // The device transform counts as multiplicative only when the view has no origin,
        // orientation or alignment offset and the device transform is exactly the y-flip (1, -1,
        // no shear, no translation). In every other case it is treated as additive.
        ViewDefinition vd = viewDefinition;
        //cannot use affine-transform.isIdentity()
        if (vd.getOriginX() != 0.0 ||
                vd.getOriginY() != 0.0 ||
                vd.getOrientation() != 0.0 ||
                vd.getAlignmentX() != 0.0 ||
                vd.getAlignmentY() != 0.0 ||
                vd.getDeviceTransform() == null) {
            multiplicativeDeviceTransform = false;
        }
        else {
            AffineTransform m = vd.getDeviceTransform();
            if (m.getScaleX() != 1.0 ||
                    m.getScaleY() != -1.0 ||
                    m.getShearX() != 0.0 ||
                    m.getShearY() != 0.0 ||
                    m.getTranslateX() != 0.0 ||
                    m.getTranslateY() != 0.0) {
                multiplicativeDeviceTransform = false;
            }
        }

        Point2D.Double origin = new Point2D.Double(coordinate.getX(), coordinate.getY());
        AffineTransform initialTransform;
        // In 3D the coordinate is rounded half-up (for example, 2.5 becomes 3 and -2.3 becomes -1)
        // and used directly as the origin.
        if(vd.is3D()) {
            origin.x = (int) (origin.x + 0.5);
            origin.y = (int) (origin.y + 0.5);
            // Mirrors y about the origin's own y (y' = 2*oy - y), so the origin stays fixed while
            // the symbol is flipped. The device transform, when present, is applied after this.
            initialTransform = new AffineTransform(1.0, 0.0, 0.0, -1.0, 0.0, 2.0 * origin.y);
            AffineTransform deviceTransform = vd.getDeviceTransform();
            if (deviceTransform != null)
                initialTransform.preConcatenate(deviceTransform);
        }
        else {
            // In 2D the origin is snapped to the nearest device pixel and then mapped back into
            // system coordinates. This keeps the symbol's center on the pixel grid.
            vd.getWorkSet().getSystemToDeviceTransform().transform(origin, origin);
            origin.x = (int) (origin.x + 0.5);
            origin.y = (int) (origin.y + 0.5);
            vd.getWorkSet().getDeviceToSystemTransform().transform(origin, origin);
            initialTransform = initialViewTransform;
        }

        // When no modifier is set, the outline defaults to black and the fill defaults to green.
        Color outlineColor = (state.outlineColor == null) ? _OUTLINECOLOR.getDefaultColor() :
          state.outlineColor.getRenderColorValue(renderObject, parentRenderer);
        Color fillColor = (state.fillColor == null) ? _FILLCOLOR.getDefaultColor() : state.fillColor.getRenderColorValue(
                renderObject, parentRenderer);

        //color filters
        outlineColor = renderManager.filterColor(outlineColor);
        // Both colors go through the render manager's color filter before any drawing, including
        // the shadow.
        fillColor = renderManager.filterColor(fillColor);

        // The view background, or white when it has none, is set as the graphics color before each
        // symbol or shadow draw.
        Color outlineBackgroundColor = viewDefinition.getBackground();
        if (outlineBackgroundColor == null) outlineBackgroundColor = Color.WHITE;

        // This map is created only when a parameter needs to be passed. It stays null when there
        // is no outline pattern, no pixel resolution and no color filter.
        HashMap<String, Object> additionalParameters = null;
        if (state.outlinePattern != null) {
            additionalParameters = new HashMap<>();
            additionalParameters.put("OutlinePatternName", state.outlinePattern.getRenderStringValue(
                    renderObject, parentRenderer));
        }

        boolean usePixelResolution = false;
        int pixelResolution = (state.pixelResolution == null) ? _PIXEL_RESOLUTION.getDefaultInt() :
          state.pixelResolution.getRenderIntValue(renderObject, parentRenderer);
        // The flag is passed to the symbol as well, so the image symbol itself draws at pixel
        // size.
        if (pixelResolution != 0 && symbol instanceof ImageSymbol) {
            usePixelResolution = true;
            if (additionalParameters == null) additionalParameters = new HashMap<>();
            additionalParameters.put(SymbolStyle.PIXEL_RESOLUTION, true);
        }

        //shadow
        int shadowVisibility = (state.shadow.visibility == null) ? ShadowParameters._VISIBILITY.getDefaultInt() :
          state.shadow.visibility.getRenderIntValue(renderObject, parentRenderer);
        // The shadow is drawn before the symbol, so the symbol covers it.
        if (shadowVisibility != 0) {
            int shadowType = (state.shadow.type == null) ? ShadowParameters._TYPE.getDefaultInt() :
              state.shadow.type.getRenderIntValue(renderObject, parentRenderer);

            //coordinate => shadow coordinate
            double shadowDirection = (state.shadow.direction == null) ? ShadowParameters._DIRECTION.getDefaultDouble() :
              state.shadow.direction.getRenderDoubleValue(renderObject, parentRenderer);
            double shadowDistance = (state.shadow.distance == null) ? ShadowParameters._DISTANCE.
              getRenderDefaultDouble(renderManager) : state.shadow.distance.getRenderDoubleValue(
              renderObject, parentRenderer);
            // The offset is the distance along the shadow direction. For example, distance 2 at
            // direction 0 shifts the shadow by (2, 0).
            double shadowOffsetX = shadowDistance * Math.cos(shadowDirection);
            double shadowOffsetY = shadowDistance * Math.sin(shadowDirection);
            // Any shadow type other than 0 keeps the shadow centered under the symbol.
            if (shadowType != 0) {
                shadowOffsetX = 0.0;
                shadowOffsetY = 0.0;
            }

            Color shadowColor = (state.shadow.color == null) ? ShadowParameters._COLOR.getDefaultColor() :
              state.shadow.color.getRenderColorValue(renderObject, parentRenderer);
            int blurIterations = (state.shadow.blurIterations == null) ? ShadowParameters._BLUR_ITERATIONS.
              getDefaultInt() : state.shadow.blurIterations.getRenderIntValue(renderObject, parentRenderer);
            double shadowTransparency = (state.shadow.transparency == null) ? ShadowParameters._TRANSPARENCY.
              getDefaultDouble() : state.shadow.transparency.getRenderDoubleValue(renderObject, parentRenderer);
            // The shadow transparency is filtered and clamped like the symbol's, but a value of 0
            // does not skip the shadow.
            shadowTransparency = renderObject.getRenderManager().filterTransparency(shadowTransparency);
            if (shadowTransparency < 0.0) shadowTransparency = 0.0; else if (shadowTransparency > 1.0) shadowTransparency = 1.0;

            HashMap<String, Object> shadowAP = ShadowParameters.getShadowParameters(renderObject, parentRenderer,
                state.shadow);
            // The shadow uses the same size, stretch and orientation as the symbol, only at the
            // offset origin.
            Point2D.Double shadowOrigin = new Point2D.Double(origin.x + shadowOffsetX, origin.y + shadowOffsetY);
            AffineTransform transform = createSymbolTransform(shadowOrigin, size, sx, sy, totalOrientation,
              viewDefinition, initialTransform, usePixelResolution, multiplicativeDeviceTransform);
            viewGraphics.setTransform(transform);

            //Set rendering composite (transparency)
            Composite composite = parentRenderer.getBasicStyle().setComposite(renderObject, parentRenderer,
                    viewGraphics, shadowTransparency);

            //background color
            viewGraphics.setColor(outlineBackgroundColor);

            //render shadow
            Blur.renderBlur(viewGraphics, viewDefinition, symbol, shadowColor, shadowColor, additionalParameters,
              blurIterations, shadowAP);

            // Restores the composite returned by setComposite, so the symbol's own composite
            // starts from the same base.
            if (composite != null)
                viewGraphics.setComposite(composite);
        }

        //render
        if (renderManager.getColorFilter() != null) {
            // The symbol receives the active color filter, and a Grayscale flag when the filter's
            // image hints report grayscale.
            if (additionalParameters == null) additionalParameters = new HashMap<>();
            additionalParameters.put("color_filter", renderManager.getColorFilter());
            RenderHints hints = new RenderHints(null);
            renderManager.getColorFilter().filterImageColors(hints);
            if (hints.isGrayscale())
                additionalParameters.put("Grayscale", true);
        }

        //render symbol
        AffineTransform transform = createSymbolTransform(origin,
          size, sx, sy, totalOrientation, viewDefinition, initialTransform, usePixelResolution,
          multiplicativeDeviceTransform);
        // Both paths below draw through this transform. The custom bounds outline reuses it as
        // well.
        viewGraphics.setTransform(transform);

        //Set rendering composite (transparency)
        Composite composite = parentRenderer.getBasicStyle().setComposite(renderObject, parentRenderer, viewGraphics,
            transparency);

        if (viewDefinition.is3D()) {
            // In 3D the symbol is drawn on per-object graphics for the object's surface. That
            // graphics' own transform is saved, replaced and restored before it is released.
            ViewGraphics localViewGraphics = viewGraphics.requestObjectGraphics(renderObject, renderObject.getObjectSurface());
            AffineTransform vt = localViewGraphics.getTransform();
            localViewGraphics.setTransform(transform);
            //background color
            localViewGraphics.setColor(outlineBackgroundColor);
            symbol.render(localViewGraphics, outlineColor, fillColor, additionalParameters);
            localViewGraphics.setTransform(vt);
            viewGraphics.releaseObjectGraphics(localViewGraphics);
        }
        else {
            //background color
            viewGraphics.setColor(outlineBackgroundColor);
            // In 2D the symbol draws directly on the shared graphics with the transform set above.
            symbol.render(viewGraphics, outlineColor, fillColor, additionalParameters);
        }

        //render bounds
        Boolean rc = (Boolean) renderManager.getCustomProperty(CUSTOM_RENDER_BOUNDS);
        // The outline is drawn only when the custom property is exactly true. A missing property
        // counts as off.
        if (rc != null && rc) {
            Shape bounds = symbol.getBounds();
            // The unit square around the origin stands in when the symbol has no bounds.
            if (bounds == null)
                bounds = new Rectangle2D.Double(-0.5, -0.5, 1.0, 1.0);
            // For pixel-resolution images, the covered area gives the outline in image pixels,
            // matching the pixel-resolution transform.
            if (usePixelResolution)
                bounds = symbol.getCoveredArea(additionalParameters);
            // Resets the transform, so the outline shares the symbol's coordinate space. The 0.01
            // stroke width is in that same symbol space.
            viewGraphics.setTransform(transform);
            viewGraphics.setColor((Color) renderManager.getCustomProperty(CUSTOM_RENDER_BOUNDS_COLOR));
            viewGraphics.setStroke(new BasicStroke(0.01f));
            viewGraphics.drawShape(bounds);
        }

        // Restoring the composite and then the initial transform leaves the shared graphics as the
        // caller passed it.
        if (composite != null)
            viewGraphics.setComposite(composite);
        viewGraphics.setTransform(initialViewTransform);
    }



   /*
    * picking
    * ---------------------------------------------------------------------------------------------------------------*/

    public final boolean hasRenderOverlap(RenderObject renderObject, Renderer parentRenderer,
                                                   Coordinate coordinate, double orientation, SPath geometry,
                                                   SpatialBounds pickingBounds) throws Exception{
        // Decides whether the symbol, as drawn for this object, overlaps the picking area or the
        // given geometry. Cheap bounds tests run before any exact area test.
        RenderManager renderManager = renderObject.getRenderManager();
        double invScale = renderManager.getViewDefinition().getInverseScale();
        RenderBounds renderBounds = renderObject.getRenderBounds();
        // The cached render bounds of the object reject most misses without resolving the symbol.
        // When the object has no bounds, the test is skipped.
        if(renderBounds != null && !renderBounds.hasOverlap(invScale, pickingBounds.getMin2D(), pickingBounds.getMax2D()))
            return false;
        SymbolStyleState state = getSymbolStyleState(renderManager);
        Symbol symbol = getSymbol(renderObject, parentRenderer);
        if (symbol == null)
            return false;

        // Invisible or fully transparent symbols can never be picked, which mirrors the early
        // returns in render.
        int visibility = (state.visibility == null) ? _VISIBILITY.getDefaultInt() :
          state.visibility.getRenderIntValue(renderObject, parentRenderer);
        if (visibility == 0)
            return false;
        double transparency = (state.transparency == null) ? _TRANSPARENCY.getDefaultDouble() :
          state.transparency.getRenderDoubleValue(renderObject, parentRenderer);
        transparency = renderObject.getRenderManager().filterTransparency(transparency);
        if (transparency < 0.0) transparency = 0.0; else if (transparency > 1.0) transparency = 1.0;
        if (transparency == 0.0)
            return false;

        //Transformation symbol-path ==> system
        //1. orientation
        //2. scale(sx * size, sy * size)
        //3. scale for image-symbols
        //4. translate(origin.getX(), origin.getY())
        double totalOrientation = orientation;
        totalOrientation += (state.orientation == null) ? _ORIENTATION.getDefaultDouble() :
          state.orientation.getRenderDoubleValue(renderObject, parentRenderer);

        SPath symbolGeometry = null;
        int pixelResolution = (state.pixelResolution == null) ? _PIXEL_RESOLUTION.getDefaultInt() :
                state.pixelResolution.getRenderIntValue(renderObject, parentRenderer);
        // Pixel-resolution images are mapped from image pixels to system units: scaled by the size
        // of one render pixel, rotated, then moved to the coordinate. Size and stretch do not
        // apply to them.
        if (pixelResolution != 0 && symbol instanceof ImageSymbol) {
            HashMap<String, Object> additionalParameters = new  HashMap<>();
            additionalParameters.put(SymbolStyle.PIXEL_RESOLUTION, true);
            Shape symbolArea = symbol.getCoveredArea(additionalParameters);
            ViewDefinition viewDefinition = renderObject.getRenderManager().getViewDefinition();
            double scale = viewDefinition.getWorkSet().getRenderToSystemScale();

            AffineTransform symbolTransform = AffineTransform.getTranslateInstance(coordinate.getX(), coordinate.getY());
            if (totalOrientation != 0.0)
                symbolTransform.concatenate(AffineTransform.getRotateInstance(totalOrientation));
            symbolTransform.concatenate(AffineTransform.getScaleInstance(scale, scale));
            symbolGeometry = new SPath(CoordinateModel.CM_2D, symbolArea.getPathIterator(symbolTransform));
        } else {
            // The non-image path builds the same size, stretch and rotation matrix as
            // createSymbolTransform, but in system coordinates, without the view transform or the
            // pixel snapping.
            double size = (state.size == null) ? _SIZE.getRenderDefaultDouble(renderManager) :
                state.size.getRenderDoubleValue(renderObject, parentRenderer);
            if (size == 0.0)
                return false;
            double sx = (state.stretchX == null) ? _STRETCH_X.getRenderDefaultDouble(renderManager) :
                state.stretchX.getRenderDoubleValue(renderObject, parentRenderer);
            double sy = (state.stretchY == null) ? _STRETCH_Y.getRenderDefaultDouble(renderManager) :
                state.stretchY.getRenderDoubleValue(renderObject, parentRenderer);

            AffineTransform symbolTransform;
            if (totalOrientation == 0.0) {
                symbolTransform = new AffineTransform(size, 0.0, 0.0, size, coordinate.getX(), coordinate.getY());
                symbolTransform.scale(sx, sy);
            }
            else {
                double ra_s = size * Math.sin(totalOrientation);
                double ra_c = size * Math.cos(totalOrientation);
                symbolTransform = new AffineTransform(ra_c, ra_s, -ra_s, ra_c, coordinate.getX(), coordinate.getY());
                symbolTransform.scale(sx, sy);
            }

            Shape symbolArea = symbol.getCoveredArea(null);
            symbolGeometry = new SPath(CoordinateModel.CM_2D, symbolArea.getPathIterator(symbolTransform));
        }

        // Empty or invalid symbol geometry cannot overlap anything.
        SpatialBounds symbolBounds = symbolGeometry.addBounds(new SpatialBounds());
        if(!symbolBounds.isValid()) return false;
        // A miss of the bounding boxes ends the test.
        if(!pickingBounds.hasOverlap2D(symbolBounds)) return false;
        else if(geometry != null) {
            // When a geometry is given, the symbol's exact area must intersect it, and picking-box
            // containment is not used as a shortcut.
            return Areas.overlap(symbolGeometry, geometry) != null;
        }
        else if(pickingBounds.containsBox2D(symbolBounds)) return true;
        else {
            // Only partial box overlaps reach the exact area test against the picking box. A
            // symbol box that lies wholly inside the picking box has already returned true.
            return Areas.overlap(symbolGeometry, OBounds2D.fromBounds(pickingBounds), true);
        }
    }

}
