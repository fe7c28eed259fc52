/*
 * Picks the editor implementation for a name by delegating to the simple, renderer, style and
 * parameter editor factories. Each of the four create methods forwards to one factory;
 * createEditor chains them and logs the attempt and its outcome.
 */
package com.torvibex.orbitx.uif.legendeditor.editors;

import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbitx.uif.legendeditor.editors.parameter.ParameterEditorFactory;
import com.torvibex.orbitx.uif.legendeditor.editors.renderer.RendererEditorFactory;
import com.torvibex.orbitx.uif.legendeditor.editors.simple.SimpleEditorFactory;
import com.torvibex.orbitx.uif.legendeditor.editors.style.StyleEditorFactory;
import com.torvibex.tool.message.Message;

public final class ModifierSetEditorFactory {
	
	/**
	 * Forwards to ParameterEditorFactory, the last fallback tried by createEditor.
	 */
	public static I_ModifierSetEditor createSingleEditor(String name, EditorContext context, EditorConfiguration conf, ModifierSet modifierSet) {
		return ParameterEditorFactory.createEditor(name, context, conf, modifierSet);
	}
	
	public static I_ModifierSetEditor createStyleEditor(String name, EditorContext context, EditorConfiguration conf, ModifierSet modifierSet) {
		return StyleEditorFactory.createEditor(name, context, conf, modifierSet);
	}
	
	public static I_ModifierSetEditor createRendererEditor(String name, EditorContext context, EditorConfiguration conf, ModifierSet modifierSet) {
		return RendererEditorFactory.createEditor(name, context, conf, modifierSet);
	}
	
	public static I_ModifierSetEditor createSimpleEditor(String name, EditorContext context, EditorConfiguration conf, ModifierSet modifierSet) {
		return SimpleEditorFactory.createEditor(name, context, conf, modifierSet);
	}
	
	/**
	 * Tries the factories in the order simple, renderer, style, parameter and keeps the first
	 * non-null editor, so a name that an earlier factory accepts never reaches a later one.
	 */
	public static I_ModifierSetEditor createEditor(String name, EditorContext context, EditorConfiguration conf, ModifierSet modifierSet) {
		I_ModifierSetEditor res = null;
		Message.print("ModifierSetEditorFactory", "Creating editor '" + name + "'");
		if(res == null) {
			res = createSimpleEditor(name, context, conf, modifierSet);
		}
		if(res == null) {
			res = createRendererEditor(name, context, conf, modifierSet);
		}
		if(res == null) {
			res = createStyleEditor(name, context, conf, modifierSet);
		}
		if(res == null) {
			res = createSingleEditor(name, context, conf, modifierSet);
		}
		// Only logs the null case; the caller receives null and must handle it.
		if(res == null) {
			Message.print("ModifierSetEditorFactory", "No suitable editor for '" + name + "'");
		}
		Message.print("ModifierSetEditorFactory", "Created editor '" + name + "'");
		return res;
	}

}
