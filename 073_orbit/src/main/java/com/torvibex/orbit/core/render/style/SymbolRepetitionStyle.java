package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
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

/**
 * This code implements a "symbol repetition" style. This style renders
 * a symbol on various location of a path, which can be using the points
 * of a path, using an interval, ...
 * This style has for purpose to be used by the renderers, and needs
 * a parent style (like <code>SymbolStyle</code>), which can render
 * the actual symbols.
 */
public final class SymbolRepetitionStyle implements RenderStyle {

    // Parameter names

    public static final String VISIBILITY = "Visibility";
    /**
     * These names, joined to the style prefix, are the names registered in
     * addParameterDescriptions2 and looked up in SymbolRepetitionStyleState.
     */
    public static final String TYPE = "Type";
    public static final String INTERVAL = "Interval";
    public static final String INTERVAL_OFFSET = "IntervalOffset";
    public static final String ORIENTATION_TYPE = "OrientationType";

    // Constants for types of symbol rendering

    public static final int TYPE_INTERVAL = 0;
    /**
     * The type constants run from 0 to 8 with no gaps, the same values as the _TYPE value list; a
     * new type needs an entry there as well.
     */
    public static final int TYPE_SEGMENT_JOINS = 1;
    public static final int TYPE_ENDPOINTS = 2;
    public static final int TYPE_MIDDLE_PART = 3;
    public static final int TYPE_MIDDLE_SEGMENT = 4;
    public static final int TYPE_FIRSTPOINT = 5;
    public static final int TYPE_LASTPOINT = 6;
    public static final int TYPE_PART_AREA_CENTERS = 7;
    public static final int TYPE_PATH_AREA_CENTER = 8;

    // The orientation types

    public static final String ABSOLUTE = "Absolute";
    public static final String RELATIVE = "Relative";
    public static final String RELATIVE_ALTERNATE = "RelativeAlternate";

    // Parameter descriptions

    public static final ParameterDescription _VISIBILITY =
        ParameterDescription.createBoolean(VISIBILITY,
            "The visibility of the symbol repetition (0=invisible,1=visible)",
            ParameterContentType.VISIBILITY, false);

    /**
     * The default 0 is TYPE_INTERVAL, so a path with no type modifier gets symbols placed at a
     * fixed interval.
     */
    public static final ParameterDescription _TYPE =
        ParameterDescription.createValueList(TYPE,
            "The type of the symbol repetition", 1,
            ParameterContentType.SYMBOL_REPETITION_TYPE, 0,
            new Object[] { 0,1,2,3,4,5,6,7,8 });

    /**
     * The default interval is 36 points, unscaled; render, addRenderBounds and hasRenderOverlap
     * all read it only through this description when no modifier exists.
     */
    public static final ParameterDescription _INTERVAL =
        ParameterDescription.createTyped(INTERVAL,
            "The interval of the symbols on the outline", 2,
            ParameterContentType.SIZE, 36.0,
            "UNSCALED", "POINT");

    public static final ParameterDescription _INTERVAL_OFFSET =
        ParameterDescription.createTyped(INTERVAL_OFFSET,
            "The offset for the first interval of the symbols on the outline",
            2, ParameterContentType.SIZE, 0.0,
            "UNSCALED", "POINT");

    /**
     * The default is RELATIVE. The value list holds the three orientation strings, which are
     * passed unchanged to the symbol renderer and the overlap checker.
     */
    public static final ParameterDescription _ORIENTATION_TYPE =
        ParameterDescription.createValueList(ORIENTATION_TYPE,
            "The type of orientation of the symbol (relative or absolute)", 3,
            ParameterContentType.ABSOLUTE_OR_RELATIVE, RELATIVE,
            new Object[] { ABSOLUTE, RELATIVE, RELATIVE_ALTERNATE });

    /**
     * Construct the style.
     */
    public SymbolRepetitionStyle() {
    }

    /**
     * Get the style name.
     *
     * @return The style name.
     */
    @Override
    public final String getStyleName() {
        // The name is fixed and does not depend on any parameter.
        return "SymbolRepetitionStyle";
    }

    /**
     * Add the parameter descriptions that this style uses for rendering.
     *
     * @param manager The parameter manager.
     * @param prefix The prefix.
     */
    @Override
    public final void addParameterDescriptions(ParameterManager manager,
                                               String prefix) {
        // Passing true for every flag registers the full parameter set.
        addParameterDescriptions2(manager, prefix, true, true, true);
    }

    /**
     * Add the parameter descriptions that this style uses for rendering.
     *
     * @param manager The parameter manager.
     * @param prefix The prefix.
     * @param hasLineParameters <code>true</code> if the parent style has line
     *        parameters.
     * @param hasFillParameters <code>true</code> if the parent style has fill
     *        parameters.
     * @param hasExtrusionParameters <code>true</code> if the parent style has
     *        extrusion parameters.
     */
    @Override
    public final void addParameterDescriptions2(ParameterManager manager,
                                                String prefix,
                                                boolean hasLineParameters,
                                                boolean hasFillParameters,
                                                boolean hasExtrusionParameters) {
        // Only hasFillParameters decides whether anything is registered; with it false this style
        // adds no parameters at all.
        if (hasFillParameters) {
            manager.add(_VISIBILITY.addPrefix(prefix));
            manager.add(_TYPE.addPrefix(prefix));
            manager.add(_INTERVAL.addPrefix(prefix));
            manager.add(_INTERVAL_OFFSET.addPrefix(prefix));
            manager.add(_ORIENTATION_TYPE.addPrefix(prefix));
        }
    }

    /**
     * Set the highlight modifiers for the style. The prefix is
     * the parameter name prefix of this style. The <code>highlightMask</code>
     * is the highlight mask which is to be used for style parts which have the
     * "highlightable" flag set to <code>true</code>. If
     * <code>highlighting</code> is <code>false</code>, the highlight mask should
     * effectively do nothing.
     *
     * @param parameterManager The parameter manager.
     * @param prefix The prefix.
     * @param modifierSet The modifier set. The method must add to the modifier set.
     * @param highlightMask The highlight mask which is to be used for the
     *        highlightable style parts. If <code>highlighting</code> is
     *        <code>false</code>, this mask should effectively do nothing.
     * @param flagBrightness The brightness to use for drawing flags.
     * @param highlighting <code>true</code> if highlighting is enabled,
     *        <code>false</code> if not.
     */
    @Override
    public final void setHighlightModifiers(ParameterManager parameterManager,
                                            String prefix,
                                            ModifierSet modifierSet,
                                            Color highlightMask,
                                            double flagBrightness,
                                            boolean highlighting) {
        // While highlighting is on, a visibility modifier of 1 is added, so the repetition is
        // drawn even when its own visibility is 0. When highlighting is off, nothing is added.
        if (highlighting) {
            modifierSet.add(Modifier.createIntModifier(parameterManager,
                                   prefix + VISIBILITY,
                                   1));
        }
    }

    ////////////////////////////////////////////////////////////
    // HELPER METHODS FOR RENDERING                           //
    ////////////////////////////////////////////////////////////

    /**
     * Get the symbol repetition style "state" associated with the render manager.
     *
     * @param renderManager The render manager.
     * @return The state.
     */
    private SymbolRepetitionStyleState getState(RenderManager renderManager) {
        // One state object is kept per style instance and per render manager, and it is created
        // the first time it is asked for.
        SymbolRepetitionStyleState state =
            (SymbolRepetitionStyleState)
                        renderManager.getRenderState(this);
        if (state == null) {
            state = new SymbolRepetitionStyleState();
            renderManager.setRenderState(this, state);
        }
        return state;
    }

    /**
     * Reset the modifiers so that the expressions will have to
     * be re-evaluated in <code>prepareForModifierSet()</code>.
     *
     * @param renderManager The render manager.
     */
    @Override
    public final void resetModifiers(RenderManager renderManager) {
        // After this call every parameter reads its default until prepareForModifierSet runs
        // again.
        SymbolRepetitionStyleState state = getState(renderManager);
        state.reset();
    }

    /**
     * Prepare the style for the current state of the given modifier set.
     * The style may use the prefix given to identify its parameters.
     * The "background" modifier set should not to be prepared. However,
     * it is available as <code>renderManager.getCurrentModifierSet()</code>.
     * To find out if this modifier set is being prepared, this method can use
     * <code>modifierSet.isBackground()</code>.
     *
     * If the <code>modifierSet</code> is not "background", this method must
     * find out what parameters the style is depending on (by looking into
     * the parameter manager), and it needs to create modifiers for them
     * and add them to the <code>modifierSet</code> if no modifier
     * for the parameter was supplied (using parameterManager's
     * <code>find()</code> method for example).
     *
     * @param renderManager The render manager.
     * @param renderer The renderer.
     * @param prefix The prefix.
     * @param modifierSet The modifier set.
     */
    @Override
    public final void prepareForModifierSet(RenderManager renderManager,
                                            Renderer renderer,
                                            String prefix,
                                            ModifierSet modifierSet) {
        // Find out about the modifiers

        SymbolRepetitionStyleState state = getState(renderManager);
        // The prefix must be the one used in addParameterDescriptions2, or no modifiers will match
        // and the defaults stay in effect.
        state.findModifiers(prefix, modifierSet);
    }

    ////////////////////////////////////////////////////////////
    // FUNCTIONS ABOUT PROCESSING VS. NON-PROCESSING STYLE    //
    ////////////////////////////////////////////////////////////

    /**
     * Add the extent of this style to the extent object.
     * In the case this is a processing style, this method should
     * add the extent data of both the inside and the outside,
     * considering that this is the style that was rendered last
     * (inside on top of outside).
     *
     * @param renderManager The render manager.
     * @param renderer The renderer.
     * @param renderExtent The render extent.
     */
    @Override
    public final void addRenderExtent(RenderManager renderManager,
                                      Renderer renderer,
                                      RenderExtent renderExtent) {
        // Nothing to add
    }

    /////////////////////////////////////////////////////////////////////
    // THE FUNCTIONS FOR MANAGING THE CHILD STYLES                     //
    /////////////////////////////////////////////////////////////////////
    // The symbol repetition style has no child styles.               //
    /////////////////////////////////////////////////////////////////////

    /**
     * Get the number of child styles contained.
     *
     * @return The number of child styles.
     */
    @Override
    public final int getChildStyleCount() {
        // No child styles

        return 0;
    }

    /**
     * Get the parameter name prefix for a particular child style.
     *
     * @param childIndex The child style index (zero for first style).
     * @return The parameter name prefix for the child style. This Prefix
     *         should include the "." at the end.
     */
    @Override
    public final String getChildStyleParameterNamePrefix(int childIndex) {
        // No child styles

        throw new RuntimeException("SymbolRepetitionStyle : " +
                            "The symbol repetition style has no child styles");
    }

    /**
     * Get a particular child style.
     *
     * @param childIndex The child style index (zero for first style).
     * @return The child style.
     */
    @Override
    public final RenderStyle getChildStyle(int childIndex) {
        // No child styles

        throw new RuntimeException("SymbolRepetitionStyle : " +
                            "The symbol repetition style has no child styles");
    }

    ////////////////////////////////////////////////////////////////////
    // HANDLING THE NON-RENDER PROPERTIES                             //
    ////////////////////////////////////////////////////////////////////

    /**
     * Get the properties for the render style.
     *
     * @return The properties, or <code>null</code> if the render style has no
     *         properties.
     */
    @Override
    public final RenderStyleProperties getProperties() {
        // We have no properties

        return null;
    }

    /**
     * Set the properties for the render style.
     *
     * @param properties The properties, or <code>null</code> if no properties
     *         are to be set.
     */
    @Override
    public final void setProperties(RenderStyleProperties properties) {
        // We have no properties

        if (properties != null) {
            // Null is accepted, because this style has no properties; any non-null value is
            // rejected.
            throw new RuntimeException("SymbolRepetitionStyle : " +
                                       "This style has no properties");
        }
    }

    ////////////////////////////////////////////////////////////
    // METHODS NEEDED BY PARENT STYLES                        //
    ////////////////////////////////////////////////////////////

    /**
     * Return <code>true</code> if this style is visible, i.e. if
     * it should be rendered or not.
     *
     * @param renderObject The object to render.
     * @param renderer The renderer.
     * @return <code>true</code> if style is visible.
     * @exception Exception Attributes have an invalid value.
     */
    public final boolean isVisible(RenderObject renderObject,
                                   Renderer renderer)
                                        throws Exception {

        // Find out about the style state

        SymbolRepetitionStyleState state =
            getState(renderObject.getRenderManager());

        // Get modifier values

        int visibility = state.visibility == null ? _VISIBILITY.getDefaultInt() :
                      state.visibility.getRenderIntValue(renderObject, renderer);

        // Any nonzero value counts as visible, not just 1.
        if (visibility != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get the symbol repetition type.
     *
     * @param renderObject The object to render.
     * @param renderer The renderer.
     * @return The type.
     * @exception Exception Attributes have an invalid value.
     */
    public final int getType(RenderObject renderObject,
                             Renderer renderer) throws Exception {

        // Find out about the style state

        SymbolRepetitionStyleState state =
            getState(renderObject.getRenderManager());

        // Get type

        return state.type == null ? _TYPE.getDefaultInt() :
                      state.type.getRenderIntValue(renderObject, renderer);
    }

    /**
     * Add the render bounds of the symbols which are part of the symbol
     * repetition, but not the repetition style itself.
     *
     * @param renderObject The object to render.
     * @param renderer The renderer.
     * @param symbolStyle The symbol style. Its <code>addRenderBounds()</code>
     *        method is used to add the render bounds of the individual
     *        symbols to the <code>renderBounds</code> object.
     * @param transformedPath The transformed path.
     * @param min The min point.
     * @param max The max point.
     * @param renderBounds The render bounds. The method
     *        must add to the render bounds.
     * @exception Exception Attributes have an invalid value.
     */
    public final void addRenderBounds(RenderObject renderObject,
                                      Renderer renderer,
                                      SymbolStyle symbolStyle,
                                      SPath transformedPath,
                                      Coord2dDouble min,
                                      Coord2dDouble max,
                                      RenderBounds renderBounds)
                                          throws Exception {

        // Find out about the style state

        RenderManager renderManager = renderObject.getRenderManager();
        // The state is fetched from the render object's render manager, the same one
        // prepareForModifierSet filled.
        SymbolRepetitionStyleState state =
            getState(renderManager);

        // Get modifier values

        int visibility = state.visibility == null ? _VISIBILITY.getDefaultInt() :
                      state.visibility.getRenderIntValue(renderObject, renderer);

        // An invisible repetition contributes no bounds at all.
        if (visibility == 0) {
            return; // The render extent is not visible
        }

        ////////////////////////////////////////////////////////////
        // It seems we will have to add the render extent         //
        ////////////////////////////////////////////////////////////

        int type = state.type == null ?
                                _TYPE.getDefaultInt() :
                                state.type.getRenderIntValue(
                                              renderObject, renderer);

        // The interval is read only to test it below; the other types ignore its value.
        double interval = state.interval == null ?
                        _INTERVAL.getRenderDefaultDouble(renderManager) :
                        state.interval.getRenderDoubleValue(renderObject, renderer);

        // Only the interval type depends on the interval; with a value of 0 or less it places no
        // symbols.
        if ((type == TYPE_INTERVAL) && interval <= 0.0) {
            return; // The interval is <= 0.0, so there will be no symbols
        }

        //////////////////////////////////////////////////////////////
        // Add the bounds of a symbol at the min and the max point
        //////////////////////////////////////////////////////////////

        symbolStyle.addRenderBounds(renderObject, renderer, min, 0.0, renderBounds);
        // The bounds are those of one symbol at min and one at max, both with orientation 0.0; the
        // path shape does not affect them.
        symbolStyle.addRenderBounds(renderObject, renderer, max, 0.0, renderBounds);
    }

    /**
     * Render the symbol repetition (that means, do not render the
     * symbols themselves).
     *
     * @param renderObject The object to render.
     * @param renderer The renderer.
     * @param viewGraphics The view graphics.
     * @param symbolStyle The parent symbol style.
     * @param transformedPath The transformed path.
     * @exception Exception Attributes have an invalid value.
     */
    public final void render(RenderObject renderObject,
                             Renderer renderer,
                             ViewGraphics viewGraphics,
                             SymbolStyle symbolStyle,
                             SPath transformedPath)
                                        throws Exception {

        // Find out about the style state

        RenderManager renderManager = renderObject.getRenderManager();
        // The same per-render-manager state as in addRenderBounds, so both methods see the same
        // modifiers.
        SymbolRepetitionStyleState state =
            getState(renderManager);

        // Get modifier values

        int visibility = state.visibility == null ? _VISIBILITY.getDefaultInt() :
                      state.visibility.getRenderIntValue(renderObject, renderer);

        if (visibility == 0) {
            return; // This style is not visible
        }

        ////////////////////////////////////////////////////////////
        // It seems we will have to render the symbol repetition  //
        ////////////////////////////////////////////////////////////

        int type = state.type == null ?
                                _TYPE.getDefaultInt() :
                                state.type.getRenderIntValue(
                                              renderObject, renderer);

        // The interval is in system units; below it is multiplied by the render scale to test it
        // in pixels.
        double interval = state.interval == null ?
                        _INTERVAL.getRenderDefaultDouble(renderManager) :
                        state.interval.getRenderDoubleValue(renderObject, renderer);

        // This is the same non-positive interval cutoff as in addRenderBounds and
        // hasRenderOverlap.
        if ((type == TYPE_INTERVAL) && interval <= 0.0) {
            return; // The interval is <= 0.0, so there will be no symbols
        }

        ////////////////////////////////////////////////////////////
        // Render the actual symbols
        ////////////////////////////////////////////////////////////

        if (type == TYPE_INTERVAL) {

            // Only check if the interval in pixels is > 3.0 when we are the
            // interval type

            double pixelInterval = interval *
                        renderManager.getViewDefinition().getWorkSet().getSystemToRenderScale();

            // Example: an interval of 36 at a scale of 0.05 gives 1.8 pixels and nothing is drawn,
            // while at 0.1 it gives 3.6 and the symbols are drawn. Only render applies this
            // cutoff; bounds and overlap checks still count such symbols.
            if (pixelInterval < 3.0) {

                return; // The interval is < 3.0 in pixels, so there will be no symbols
            }
        }

        // The offset and orientation are read only after every early return, so invisible or
        // too-dense cases never evaluate them.
        double intervalOffset = state.intervalOffset == null ?
                        _INTERVAL_OFFSET.getRenderDefaultDouble(renderManager) :
                        state.intervalOffset.getRenderDoubleValue(renderObject, renderer);

        String orientationType = state.orientationType == null ?
                                     _ORIENTATION_TYPE.getDefaultString() :
                                     state.orientationType.getRenderStringValue(renderObject, renderer);

        // Create ourselves a class which will render symbols
        // on the path, managed by a PathStepper instance

        PathSymbolRenderer pathSymbolRenderer =
            new PathSymbolRenderer(renderObject,
                                   renderer,
                                   viewGraphics,
                                   orientationType,
                                   symbolStyle);

        // Step through the path

        PathStepper pathStepper =
            new PathStepper(type, transformedPath, intervalOffset, interval, pathSymbolRenderer);
        // The stepper walks the transformed path and calls the symbol renderer at each position
        // the type selects.
        pathStepper.step();
    }

    /**
     * Get <code>true</code> if the symbols overlap, <code>false</code> if
     * not.
     *
     * @param renderObject The object to render.
     * @param renderer The renderer.
     * @param symbolStyle The symbol style.
     * @param path The path to step through.
     * @param transformedPath The transformed path.
     * @param renderBounds The render bounds in system coordinates.
     * @return <code>true</code> if the symbols overlap, <code>false</code>
     *        if not.
     * @exception Exception Attributes have an invalid value.
     */
    public final boolean hasRenderOverlap(RenderObject renderObject,
                                          Renderer renderer,
                                          SymbolStyle symbolStyle,
                                          SPath path,
                                          SPath transformedPath,
                                          SpatialBounds renderBounds)
                                            throws Exception {

        // Unlike the other methods, no symbol bounds are added here; this method only tests for
        // overlap.
        RenderManager renderManager = renderObject.getRenderManager();

        ////////////////////////////////////////////////////////////
        // First, check that we are within
        // the given render bounds.

        double inverseScale = renderManager.getViewDefinition().getInverseScale();
        // When the render object has no bounds, the quick rejection is skipped and the full path
        // walk decides.
        RenderBounds myBounds = renderObject.getRenderBounds();

        // The quick test uses the inverse view scale and the 2D corners of the requested bounds.
        if ((myBounds != null) &&
            (!myBounds.hasOverlap(inverseScale,
                                  renderBounds.getMin2D(),
                                  renderBounds.getMax2D()))) {

            // If the object's bounds miss the region, the modifiers are not evaluated at all.
            return false; // No overlap for sure
        }

        ////////////////////////////////////////////////////////////
        // Check the visibility of the symbol repetition stuff

        // Find out about the style state

        SymbolRepetitionStyleState state =
            getState(renderManager);

        // Get modifier values

        int visibility = state.visibility == null ? _VISIBILITY.getDefaultInt() :
                      state.visibility.getRenderIntValue(renderObject, renderer);

        // An invisible repetition never overlaps.
        if (visibility == 0) {
            return false; // This style is not visible
        }

        ////////////////////////////////////////////////////////////
        // It seems we will have to perform a check of the overlap in the
        // main symbol repetition region
        ////////////////////////////////////////////////////////////

        int type = state.type == null ?
                                _TYPE.getDefaultInt() :
                                state.type.getRenderIntValue(
                                              renderObject, renderer);

        // No pixel-size cutoff applies here, so intervals too dense to draw can still report an
        // overlap.
        double interval = state.interval == null ?
                        _INTERVAL.getRenderDefaultDouble(renderManager) :
                        state.interval.getRenderDoubleValue(renderObject, renderer);

        // This is the same cutoff as in render: the interval type with an interval of 0 or less
        // yields no symbols.
        if ((type == TYPE_INTERVAL) && interval <= 0.0) {
            return false; // The interval is <= 0.0, so there will be no symbols
        }

        // The offset and orientation must match the ones render uses, so the checker tests the
        // same positions that would be drawn.
        double intervalOffset = state.intervalOffset == null ?
                        _INTERVAL_OFFSET.getRenderDefaultDouble(renderManager) :
                        state.intervalOffset.getRenderDoubleValue(renderObject, renderer);

        String orientationType = state.orientationType == null ?
                                     _ORIENTATION_TYPE.getDefaultString() :
                                     state.orientationType.getRenderStringValue(renderObject, renderer);

        // Create ourselves a class which will check symbol coverage on the
        // path, managed by a PathStepper instance

        PathSymbolOverlapChecker pathSymbolOverlapChecker =
            new PathSymbolOverlapChecker(renderObject,
                                         renderer,
                                         orientationType,
                                         symbolStyle,
                                         transformedPath,
                                         renderBounds);

        // Step through the path

        PathStepper pathStepper =
            new PathStepper(type, path, intervalOffset, interval, pathSymbolOverlapChecker);
        // The stepper walks path, while the checker is given transformedPath and the bounds in
        // system coordinates.
        pathStepper.step();

        // The result is only meaningful after step() has visited the whole path.
        return pathSymbolOverlapChecker.isOverlapFound();
    }

}
