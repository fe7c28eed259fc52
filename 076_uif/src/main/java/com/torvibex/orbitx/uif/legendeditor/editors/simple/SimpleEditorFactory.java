/*
 * Maps a render type name to its simple legend editor panel; hasEditor and createEditor check the
 * same four names: Image, Area, Line and Symbol.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.simple;

import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.tool.message.Message;

//Stellt Editoren fuer die Grundrenditypen zur Verfuegung .
public final class SimpleEditorFactory {

    // Gibt an ob ein Editor zur Modikatormanipulation existiert .
    public static boolean hasEditor(Renderer renderer, String aRenderType) {
        // The result depends only on the type name; the renderer argument is not read, and a null
        // type name throws a NullPointerException.
        return aRenderType.equals("Image") || aRenderType.equals("Area") || aRenderType.equals("Line") || aRenderType.equals("Symbol");
    }

    // Erzeugt einen Editor fuer ein Rendertyp .
    public static I_ModifierSetEditor createEditor(String renderType, EditorContext context, EditorConfiguration configuration, ModifierSet set) {
        // The comparisons are exact and case-sensitive, so "area" yields no editor.
        if (renderType.equals("Area")) {
            return new SimpleAreaLegendPanel(context, configuration, set);
        }
        if (renderType.equals("Image")) {
            // Image maps to the color-image panel with adjustment controls, not to the
            // black-and-white variant.
            return new SimpleImageLegendPanel(context, configuration, set);
        }
        if (renderType.equals("Line")) {
            return new SimpleLineLegendPanel(context, configuration, set);
        }
        if (renderType.equals("Symbol")) {
            return new SimplePointLegendPanel(context, configuration, set);
        }
        // Any other type logs a warning and returns null, so a caller gets null for every name
        // outside the four.
        Message.printWarning("SimpleEditorFactory", (new StringBuilder()).append("No editor for '").append(renderType).append("'").toString());
        return null;
    }
}
