/*
 * Edits image style modifiers through the shared style editor base and supplies a preview for
 * them. getPreviewComponent creates an ImageStyleEditorPreview on its first call, adds it to the
 * base's preview list and returns that same instance afterwards. copy builds a new editor over the
 * same context, configuration and modifier set.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.style;

import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.style.ImageStyle;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;

import javax.swing.JComponent;

public final class ImageStyleEditor extends AbstractStyleEditor {

  private ImageStyleEditorPreview preview;

  public ImageStyleEditor(EditorContext context, EditorConfiguration config, ModifierSet input) {
    super(new ImageStyle(), context, config, input);
  }

  public final JComponent getPreviewComponent() {
    if(preview == null) {
      preview = new ImageStyleEditorPreview(configuration.getParameterPrefix(), this);
      previewList.add(preview);
    }
    return preview;
  }

  public final I_ModifierSetEditor copy() {
    return new ImageStyleEditor(context, configuration, modifierSet);
  }

}
