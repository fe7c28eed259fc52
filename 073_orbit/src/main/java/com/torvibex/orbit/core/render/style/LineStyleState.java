/*
 * Caches, for one render manager, the modifiers that drive LineStyle and a stroke built ahead of
 * time when the stroke inputs never vary per object. LineStyle fetches this state through the
 * render manager, clears it with reset and fills it with update for each modifier set. Its render,
 * bounds and overlap methods then read these fields, falling back to the parameter defaults where
 * a field is null.
 */
package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.Renderer;

import java.awt.BasicStroke;

final class LineStyleState {
    /**
     * Each modifier field is null when no modifier was found for its parameter, and LineStyle then
     * uses the matching ParameterDescription default.
     */
    Modifier visibility;
    Modifier color;
    Modifier transparency;
    Modifier width;
    Modifier capType;
    Modifier joinType;
    Modifier patternName;
    Modifier patternLength;
    Modifier patternDash;
    Modifier fillVisibility;
    Modifier fillColor;
    Modifier fillFactor;
    /**
     * A non-null stroke with strokeReady false marks the "NONE" pattern, which LineStyle skips
     * without drawing. The flag is only read when stroke is non-null.
     */
    BasicStroke stroke;
    boolean strokeReady;

    LineStyleState() {
        reset();
    }

    final void reset() {
        visibility = null;
        color = null;
        transparency = null;
        width = null;
        capType = null;
        joinType = null;
        patternName = null;
        patternLength = null;
        patternDash = null;
        fillVisibility = null;
        fillColor = null;
        fillFactor = null;
        stroke = null;
        strokeReady = false;
    }

    /**
     * Looks up each parameter under the given prefix, for example "Line." + "Width", then builds
     * the shared stroke only when it cannot differ between objects.
     */
    final void update(String prefix, ModifierSet ms, RenderManager rm, Renderer r) {

        // -----------------
        // Find the modifier
        // -----------------

        visibility = ms.find(prefix + LineStyle.VISIBILITY, visibility);
        color = ms.find(prefix + LineStyle.COLOR, color);
        transparency = ms.find(prefix + LineStyle.TRANSPARENCY, transparency);
        width = ms.find(prefix + LineStyle.WIDTH, width);
        capType = ms.find(prefix + LineStyle.CAP_TYPE, capType);
        joinType = ms.find(prefix + LineStyle.JOIN_TYPE, joinType);
        patternName = ms.find(prefix + LineStyle.PATTERN_NAME, patternName);
        patternLength = ms.find(prefix + LineStyle.PATTERN_LENGTH, patternLength);
        patternDash = ms.find(prefix + LineStyle.PATTERN_DASH, patternDash);
        fillVisibility = ms.find(prefix + LineStyle.FILL_VISIBILITY, fillVisibility);
        fillColor = ms.find(prefix + LineStyle.FILL_COLOR, fillColor);
        fillFactor = ms.find(prefix + LineStyle.FILL_FACTOR, fillFactor);

        // ---------------------------------------------------------
        // If any stroke modifier is not static, we cannot prepare more
        // ---------------------------------------------------------

        stroke = null;

        // A modifier that is not static may give each object its own value, so stroke stays null
        // and LineStyle.render builds a stroke per object.
        if (width != null && !width.isStatic()) {
            return;
        }
        if (capType != null && !capType.isStatic()) {
            return;
        }
        if (joinType != null && !joinType.isStatic()) {
            return;
        }
        if (patternName != null && !patternName.isStatic()) {
            return;
        }
        if (patternLength != null && !patternLength.isStatic()) {
            return;
        }
        if (patternDash != null && !patternDash.isStatic()) {
            return;
        }

        // -----------------------------------
        // Create the render path stroke
        // -----------------------------------

        double width1 = (width == null) ?
                LineStyle._WIDTH.getRenderDefaultDouble(rm) : width.getDoubleDefaultValue(rm, r);
        int capType1 = (capType == null) ?
                LineStyle._CAP_TYPE.getDefaultInt() : capType.getIntDefaultValue(rm, r);
        int joinType1 = (joinType == null) ?
                LineStyle._JOIN_TYPE.getDefaultInt() : joinType.getIntDefaultValue(rm, r);
        String patternName1 = (patternName == null) ?
                LineStyle._PATTERN_NAME.getDefaultString() : patternName.getStringDefaultValue(rm, r);
        double pl1 = (patternLength == null) ?
                LineStyle._PATTERN_LENGTH.getRenderDefaultDouble(rm) : patternLength.getDoubleDefaultValue(rm, r);
        // A null dash array makes createStroke skip its dash branch and try the named pattern
        // instead.
        double pd[] = (patternDash == null) ?
                null : patternDash.getDoubleDefaultValues(rm, r);

        //
        // Handle the special codes
        //

        if (patternName1.equalsIgnoreCase("PARALLEL")) {
            // These patterns are drawn by dedicated routines rather than a BasicStroke, so stroke
            // stays null and render reaches its "PARALLEL" and "RAILROAD" branches.
            return;
        }
        if (patternName1.equalsIgnoreCase("RAILROAD")) {
            return;
        }

        //
        // The general case
        //

        stroke = LineStyle.createStroke(width1, capType1, joinType1, patternName1, pl1, pd, rm);
        strokeReady = true;
        // The stroke is still stored so that the stroke != null test in LineStyle reaches the
        // strokeReady check and stops drawing.
        if (patternName1.equalsIgnoreCase("NONE")) {
            strokeReady = false;
        }
    }
}
