/*
 * Style editor for SymbolStyle; its preview renders the symbol through SymbolStyleEditorPreview,
 * using the parameter prefix from the configuration.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.style;

import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.style.SymbolStyle;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;

import javax.swing.JComponent;

public final class SymbolStyleEditor extends AbstractStyleEditor {

    private SymbolStyleEditorPreview preview;

    public SymbolStyleEditor(EditorContext context,
                             EditorConfiguration configuration,
                             ModifierSet modifiersSet) {
        super(new SymbolStyle(), context, configuration, modifiersSet);
    }

    public final JComponent getPreviewComponent() {
        // The null check creates the preview only once, so it is added to previewList a single
        // time.
        if(this.preview==null) {
            this.preview = new SymbolStyleEditorPreview(
                    configuration.getParameterPrefix(),this);
            previewList.add(this.preview);
        }
        return preview;
    }

    /**
     * The copy starts without a preview, so it builds its own on its first getPreviewComponent
     * call.
     */
    public final I_ModifierSetEditor copy() {
        return new SymbolStyleEditor(context, configuration, modifierSet);
    }
}
