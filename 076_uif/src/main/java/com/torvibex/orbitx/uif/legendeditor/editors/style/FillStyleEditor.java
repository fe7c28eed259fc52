/*
 * Edits a FillStyle through the shared style editor base and adds a fill preview.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.style;

import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.style.FillStyle;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;

import javax.swing.JComponent;

/**
 * Style editor for FillStyle, with a lazily created preview.
 */
public final class FillStyleEditor extends AbstractStyleEditor {

  private FillStyleEditorPreview preview;

  public FillStyleEditor(EditorContext context, EditorConfiguration config, ModifierSet input) {
    super(new FillStyle(), context, config, input);
  }

  public final JComponent getPreviewComponent() {
    // Created on first request and registered once in previewList, so later calls return the same
    // preview.
    if(preview == null) {
      preview = new FillStyleEditorPreview(configuration.getParameterPrefix(), this);
      previewList.add(preview);
    }
    return preview;
  }

  public final I_ModifierSetEditor copy() {
    // The copy shares the context, the configuration and the modifier set being edited, so both
    // editors change the same values.
    return new FillStyleEditor(context, configuration, modifierSet);
  }

}
