/*
 * Edits the rendering attributes of line annotations with a single path renderer editor in a
 * properties window. The constructor wires the editor to a modifier set that it reuses afterwards.
 * edit fills that set from the first selected object, shows the dialog and may apply. apply
 * collects the editor values and writes them to each selected object of a line type before
 * repainting through the context.
 */
package com.torvibex.orbitx.uif.annotation.properties;

import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.PathRenderer;
import com.torvibex.orbitx.uif.annotation.Annotations;
import com.torvibex.orbitx.uif.annotation.Lines;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.renderer.PathRendererEditor;
import com.torvibex.orbitx.uif.util.ButtonWindow;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.setting.Settings;

public final class LineProperties
  implements ButtonWindow.ButtonListener
{
  //-------------------------------------------------------------- Variables ---

  private PropertiesContext context;
  /**
   * Shared by the editor and this class; its contents come from the first object on each edit and
   * go to all line objects on apply.
   */
  private ModifierSet modifierSet;
  private PropertiesWindow window;
  private SpatialInformationObject[] objects;


  //---------------------------------------------------------- Constructor ---

  public LineProperties(PropertiesContext context)
  {
    // -- Create modifierSet and the associated window --

    this.context = context;
    modifierSet = new ModifierSet();

    EditorContext editorContext =
      new EditorContext(context.getViewportComponent());

    EditorConfiguration lineEditorConfig =
      new EditorConfiguration(new PathRenderer(), "",
      Lines.ATTRIBUTES.getEnableMap(), this.context.getParentComponent());

    // Hides the symbol style button of the path renderer editor through the configuration's enable
    // map.
    lineEditorConfig.getEnableMap().put("PathRendererEditor.SymbolStyleButton", false);

    PathRendererEditor lineEditor =
      new PathRendererEditor(2, editorContext,
      lineEditorConfig, modifierSet);

    ItemHolder lineItem = new ItemHolder(lineEditor,
      Settings.getLanguage("uif.annotation.line.properties.tab", "Line"));

    String title = Settings.getLanguage("uif.annotation.line.properties.title",
      "Line Properties");

    window = new PropertiesWindow(this.context.getParentComponent(),
      title, new ItemHolder[]{lineItem});
  }


  //----------------------------------------------------------- Methods ---

  /**
   * Edit the properties of the given  objects by using the editor components of
   * the line properties window and collect the values into the modifierSet.
   *
   * <br><br>A pressed ok button will also apply the changes to all the other
   * objects.
   */
  public final void edit(SpatialInformationObject[] objects)
  {
    int result;

    // Seeds the dialog from objects[0] only, so a mixed selection shows the first object's values.
    Lines.ATTRIBUTES.writeModifiers(objects[0], modifierSet);
    window.setModifiers(modifierSet);

    this.objects = objects;
    result = window.showDialog(this);
    // apply runs for any result other than 1 while objects is still set; clearing it afterwards
    // leaves apply usable only during the dialog.
    if (result != 1) apply();
    this.objects = null;
  }


  /**
   * Collects the modifier values from the editors and reassigns them to all the
   * selected objects.
   */
  public final void apply()
  {
    SpatialInformationObject object;
    int type;

    window.collectModifiers();

    for (int i = 0; i < objects.length; i++)
    {
      object = objects[i];

      // Non-line objects in the selection are left unchanged.
      if (Lines.hasType(type = Annotations.getType(object)))
        Lines.ATTRIBUTES.readModifiers(object, modifierSet);

    }

    context.updateView();
  }


  public final void ok()
  {
  }


  @Override
  public final boolean buttonPressed(ButtonWindow window, int action)
  {
    // Action 4 applies immediately and returns false; any other action returns true.
    if (action == 4)
    {
      apply();
      return false;
    }

    return true;
  }
}
