package com.torvibex.orbitx.uif.legendeditor.editors.style;

import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.style.BasicStyle;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.tool.ui.OrbitComponents;

import javax.swing.JComponent;

/**
 * A style editor with no preview function.
 *
 */
public final class BasicStyleEditor extends AbstractStyleEditor {
    /** The preview component of this editor. */
    private JComponent previewComponent;

    /**
     * Creates a new style editor for use with a basic style.
     *
     * @param context       The context of the editor.
     * @param configuration The configuration of the editor.
     * @param modifierSet   The modifier set.
     */
    public BasicStyleEditor(EditorContext context, EditorConfiguration configuration, ModifierSet modifierSet) {
        // The edited style is always a new BasicStyle, whatever the configuration holds.
        super(new BasicStyle(), context, configuration, modifierSet);
    }

    /** {@inheritDoc} */
    @Override
    public final JComponent getPreviewComponent() {
        // The super constructor asks for this component before this class's fields are
        // initialized. The field must keep no initializer, or it would be reset afterwards and a
        // second panel would be returned.
        if (previewComponent == null) {
            previewComponent = OrbitComponents.createPanel();
        }
        return previewComponent;
    }

    /** {@inheritDoc} */
    @Override
    public final I_ModifierSetEditor copy() {
        // The copy gets a new style and new components but shares the context, configuration and
        // modifier set.
        return new BasicStyleEditor(context, configuration, modifierSet);
    }
}
