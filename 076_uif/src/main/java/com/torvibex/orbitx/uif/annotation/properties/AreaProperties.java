/*
 * Edits the rendering attributes of area annotations in a properties window that holds one path
 * renderer editor. edit loads the first object's attributes into a shared modifier set, binds that
 * set to the window's editors and shows the dialog. apply pulls the edited values back into the
 * set, writes them to every selected object of an area type, and then repaints through the
 * context. The objects field is set only while edit runs.
 */
package com.torvibex.orbitx.uif.annotation.properties;

import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.PathRenderer;
import com.torvibex.orbitx.uif.annotation.Annotations;
import com.torvibex.orbitx.uif.annotation.Areas;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.renderer.PathRendererEditor;
import com.torvibex.orbitx.uif.util.ButtonWindow;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.setting.Settings;

public final class AreaProperties
  implements ButtonWindow.ButtonListener
{
  //-------------------------------------------------------------- Variables ---

  private PropertiesContext context;
  /**
   * Reused across edits and reloaded from the first object each time edit is called.
   */
  private ModifierSet modifierSet;
  private PropertiesWindow window;
  private SpatialInformationObject[] objects;


  //---------------------------------------------------------- Constructor ---

  public AreaProperties(PropertiesContext context)
  {
    // -- Create modifierSet and the associated window --

    this.context = context;

    modifierSet = new ModifierSet();

    EditorContext editorContext =
      new EditorContext(context.getViewportComponent());

    EditorConfiguration areaEditorConfig =
      new EditorConfiguration(new PathRenderer(), "",
      Areas.ATTRIBUTES.getEnableMap(), this.context.getParentComponent());

    // Disables the symbol style button of the path renderer editor through the configuration's
    // enable map.
    areaEditorConfig.getEnableMap().put("PathRendererEditor.SymbolStyleButton", false);
    areaEditorConfig.getEnableMap().put("PathRendererEditor.SymbolStyleButton", false);

    PathRendererEditor areaEditor =
      new PathRendererEditor(1, editorContext,
      areaEditorConfig, modifierSet);

    ItemHolder lineItem = new ItemHolder(areaEditor,
      Settings.getLanguage("uif.annotation.line.properties.tab", "Line"));

    String title = Settings.getLanguage("uif.annotation.area.properties.title",
      "Area Properties");

    window = new PropertiesWindow(this.context.getParentComponent(),
      title, new ItemHolder[]{lineItem});
  }


  //----------------------------------------------------------- Methods ---

  /**
   * Edit the properties of the given  objects by using the editor components of
   * the area properties window and collect the values into the modifierSet.
   *
   * <br><br>A pressed ok button will also apply the changes to all the other
   * objects.
   */
  public final void edit(SpatialInformationObject[] objects)
  {
    int result;

    // Only objects[0] seeds the editors; the other selected objects receive its values when apply
    // runs.
    Areas.ATTRIBUTES.writeModifiers(objects[0], modifierSet);
    window.setModifiers(modifierSet);

    this.objects = objects;
    result = window.showDialog(this);
    // Applies unless the dialog returns 1. Afterwards objects is cleared, so apply works only
    // while this method is showing the window.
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

      // Objects of other kinds in a mixed selection are skipped and keep their attributes.
      if (Areas.hasType(type = Annotations.getType(object)))
        Areas.ATTRIBUTES.readModifiers(object, modifierSet);

    }

    context.updateView();
  }


  public final void ok()
  {
  }


  @Override
  public final boolean buttonPressed(ButtonWindow window, int action)
  {
    // Action 4 writes the current values to the objects at once and returns false; every other
    // action returns true with no change.
    if (action == 4)
    {
      apply();
      return false;
    }

    return true;
  }
}
