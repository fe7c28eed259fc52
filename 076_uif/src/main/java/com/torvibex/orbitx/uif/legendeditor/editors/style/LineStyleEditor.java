/*
 * Edits line style modifiers through the shared style editor base and supplies a preview for them.
 * getPreviewComponent creates a LineStyleEditorPreview on its first call, adds it to the base's
 * preview list and returns that same instance afterwards. copy builds a new editor over the same
 * context, configuration and modifier set.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.style;

import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.style.LineStyle;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;

import javax.swing.JComponent;

public final class LineStyleEditor extends AbstractStyleEditor {

  private LineStyleEditorPreview preview;

  public LineStyleEditor(EditorContext context, EditorConfiguration config, ModifierSet input) {
    super(new LineStyle(), context, config, input);
  }

  public final JComponent getPreviewComponent() {
    if(preview == null) {
      preview = new LineStyleEditorPreview(configuration.getParameterPrefix(), this);
      previewList.add(preview);
    }
    return preview;
  }

  public final I_ModifierSetEditor copy() {
    return new LineStyleEditor(context, configuration, modifierSet);
  }

}
