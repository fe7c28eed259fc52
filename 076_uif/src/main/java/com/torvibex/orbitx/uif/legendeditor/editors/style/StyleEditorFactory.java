/*
 * Maps style names to style editors through three methods that must stay in step. hasEditor
 * accepts eight names, createEditor builds an editor for each of those same names, and
 * getEditorName turns a RenderStyle instance into one of them. Matching uses String.equals, so it
 * is exact and case-sensitive. A caller can get a name from a style object with getEditorName,
 * check it with hasEditor, and then build the editor with createEditor.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.style;

import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.core.render.style.BasicStyle;
import com.torvibex.orbit.core.render.style.DimensionStyle;
import com.torvibex.orbit.core.render.style.FillStyle;
import com.torvibex.orbit.core.render.style.ImageStyle;
import com.torvibex.orbit.core.render.style.LineStyle;
import com.torvibex.orbit.core.render.style.RenderStyle;
import com.torvibex.orbit.core.render.style.SymbolRepetitionStyle;
import com.torvibex.orbit.core.render.style.SymbolStyle;
import com.torvibex.orbit.core.render.style.TextStyle;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.tool.message.Message;

/**
 * This class creates the matching style editor for a style name.
 */
public final class StyleEditorFactory {

    /**
     * Tells whether an editor exists for the given style name; the renderer
     * is not consulted.
     */
    public static boolean hasEditor(Renderer renderer, String style) {
        // Adding a style means adding its name here, a branch in createEditor and an instanceof
        // case in getEditorName; otherwise the three methods disagree.
        if (style.equals("BasicStyle") || style.equals("DimensionStyle") ||
                style.equals("FillStyle") || style.equals("ImageStyle") ||
                style.equals("LineStyle") || style.equals("SymbolRepetitionStyle") ||
                style.equals("SymbolStyle") || style.equals("TextStyle")) {
            return true;
        }
        return false;
    }

    /**
     * Create a style editor for a style name with context associated to a
     * Modifier Set and a Editor Configuration. Returns null if no editor
     * exists for the style.
     */
    public static I_ModifierSetEditor createEditor(String style,
                                                   EditorContext context,
                                                   EditorConfiguration configuration,
                                                   ModifierSet modifierSet) {
        // Each editor gets the same context, configuration and modifier set arguments. The
        // concrete editor supplies its own style object through its super call, as
        // SymbolStyleEditor and TextStyleEditor do.
        if (style.equals("BasicStyle")) {
            return new BasicStyleEditor(context, configuration, modifierSet);
        } else if (style.equals("DimensionStyle")) {
            return new DimensionStyleEditor(context, configuration, modifierSet);
        } else if (style.equals("FillStyle")) {
            return new FillStyleEditor(context, configuration, modifierSet);
        } else if (style.equals("ImageStyle")) {
            return new ImageStyleEditor(context, configuration, modifierSet);
        } else if (style.equals("LineStyle")) {
            return new LineStyleEditor(context, configuration, modifierSet);
        } else if (style.equals("SymbolRepetitionStyle")) {
            return new SymbolRepetitionStyleEditor(context, configuration, modifierSet);
        } else if (style.equals("SymbolStyle")) {
            return new SymbolStyleEditor(context, configuration, modifierSet);
        } else if (style.equals("TextStyle")) {
            return new TextStyleEditor(context, configuration, modifierSet);
        }

        // An unknown name is logged as a warning and returns null rather than throwing, so callers
        // must check the result or call hasEditor first.
        Message.printWarning("StyleEditorFactory",
                "No editor for style '"+style+"'");
        return null;
    }

    /**
     * This is the reverse of createEditor's name table; for example, a TextStyle instance yields
     * "TextStyle". The instanceof checks run in order, so if one listed style class extends
     * another, the earlier check decides the name.
     */
    public static String getEditorName(RenderStyle renderStyle){
        if (renderStyle instanceof BasicStyle){
            return "BasicStyle";
        } else if (renderStyle instanceof DimensionStyle){
            return "DimensionStyle";
        } else if (renderStyle instanceof FillStyle){
            return "FillStyle";
        } else if (renderStyle instanceof ImageStyle){
            return "ImageStyle";
        } else if (renderStyle instanceof LineStyle){
            return "LineStyle";
        } else if (renderStyle instanceof SymbolRepetitionStyle){
            return "SymbolRepetitionStyle";
        } else if (renderStyle instanceof SymbolStyle){
            return "SymbolStyle";
        } else if (renderStyle instanceof TextStyle){
            return "TextStyle";
        }else{
            // Unlike createEditor, an unmatched style is an error here and raises a
            // RuntimeException naming the class.
            throw new RuntimeException("StyleEditorFactory : No editor for render style "+renderStyle.getClass().getName());
        }
    }
}
