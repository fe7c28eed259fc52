/*
 * Style editor for SymbolRepetitionStyle. It hands a new style object and the given context,
 * configuration and modifier set to AbstractStyleEditor, and offers only a plain panel as its
 * preview.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.style;

import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.style.SymbolRepetitionStyle;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.tool.ui.OrbitComponents;

import javax.swing.JComponent;

public final class SymbolRepetitionStyleEditor extends AbstractStyleEditor {

    private JComponent previewComponent;

    public SymbolRepetitionStyleEditor(EditorContext context,
                                       EditorConfiguration configuration,
                                       ModifierSet modifiersSet) {
        super(new SymbolRepetitionStyle(), context,
                configuration, modifiersSet);
    }

    /**
     * The panel is created on the first call and the same one is returned afterwards; it is not
     * added to previewList.
     */
    public final JComponent getPreviewComponent() {
        if(previewComponent==null) {
            previewComponent = OrbitComponents.createPanel();
        }
        return previewComponent;
    }

    /**
     * The copy shares the context, configuration and modifier set references with this editor but
     * gets its own preview panel.
     */
    public final I_ModifierSetEditor copy() {
        return new SymbolRepetitionStyleEditor(context, configuration,
                modifierSet);
    }
}
