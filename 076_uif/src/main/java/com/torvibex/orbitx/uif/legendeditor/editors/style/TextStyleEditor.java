/*
 * Style editor for TextStyle. It passes a new TextStyle and the given context, configuration and
 * modifier set to AbstractStyleEditor, and shows a plain panel as its preview.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.style;

import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.style.TextStyle;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.tool.ui.OrbitComponents;

import javax.swing.JComponent;

public final class TextStyleEditor extends AbstractStyleEditor {

    private JComponent previewComponent;

    public TextStyleEditor(EditorContext context,
                           EditorConfiguration configuration,
                           ModifierSet modifiersSet) {
        super(new TextStyle(), context, configuration, modifiersSet);
    }

    public final JComponent getPreviewComponent() {
        // The panel is created on the first call and reused afterwards; it is not added to
        // previewList.
        if(previewComponent==null) {
            previewComponent = OrbitComponents.createPanel();
        }
        return previewComponent;
    }

    /**
     * The copy shares this editor's context, configuration and modifier set but creates its own
     * preview panel.
     */
    public final I_ModifierSetEditor copy() {
        return new TextStyleEditor(context, configuration, modifierSet);
    }
}
