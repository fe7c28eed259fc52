package com.torvibex.orbitx.uif.annotation.properties;

import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.PointRenderer;
import com.torvibex.orbitx.uif.annotation.Annotations;
import com.torvibex.orbitx.uif.annotation.Points;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.renderer.PointRendererEditor;
import com.torvibex.orbitx.uif.util.ButtonWindow;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.setting.Settings;

/**
 * Properties dialog for point annotations. The shared ModifierSet moves values from the first
 * selected object through the editor to all selected points.
 */
public final class PointProperties
  implements ButtonWindow.ButtonListener
{
  //-------------------------------------------------------------- Variables ---

  private PropertiesContext context;
  private ModifierSet modifierSet;
  private PropertiesWindow window;
  private SpatialInformationObject[] objects;


  //---------------------------------------------------------- Constructor ---

  public PointProperties(PropertiesContext context)
  {
    // -- Create modifierSet and the associated window --

    this.context = context;
    // Reused for every edit and refilled from the first object each time.
    modifierSet = new ModifierSet();

    EditorContext editorContext =
      new EditorContext(context.getViewportComponent());

    // Unlike the path dialogs, this one uses the "Symbol." prefix and disables no button.
    EditorConfiguration pointEditorConfig =
      new EditorConfiguration(new PointRenderer(), "Symbol.",
      Points.ATTRIBUTES.getEnableMap(), this.context.getParentComponent());

    PointRendererEditor pointEditor =
      new PointRendererEditor(editorContext, pointEditorConfig, modifierSet);

    ItemHolder pointItem = new ItemHolder(pointEditor,
      Settings.getLanguage("uif.annotation.point.properties.tab", "Point"));

    String title = Settings.getLanguage("uif.annotation.point.properties.title",
      "Point Properties");

    window = new PropertiesWindow(this.context.getParentComponent(),
      title, new ItemHolder[]{pointItem});
  }


  //----------------------------------------------------------- Methods ---

  /**
   * Edit the properties of the given objects by using the editor components of
   * the point properties window and collect the values into the modifierSet.
   *
   * <br>A pressed ok button will also apply the changes to all the other
   * objects.
   */
  public final void edit(SpatialInformationObject[] objects)
  {
    int result;

    // The first object alone decides the values shown in the dialog.
    Points.ATTRIBUTES.writeModifiers(objects[0], modifierSet);
    window.setModifiers(modifierSet);

    // The objects are held only while the dialog is open so that buttonPressed can apply to them.
    // The field is null otherwise.
    this.objects = objects;
    result = window.showDialog(this);
    // Any result other than 1 applies once more after the dialog returns.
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

    // Current editor values must reach the set before it is copied.
    window.collectModifiers();

    for (int i = 0; i < objects.length; i++)
    {
      object = objects[i];

      // Only point objects receive the values; other kinds in the selection stay as they are.
      if (Points.hasType(type = Annotations.getType(object)))
        Points.ATTRIBUTES.readModifiers(object, modifierSet);

    }

    context.updateView();
  }


  public final void ok()
  {
  }


  @Override
  public final boolean buttonPressed(ButtonWindow window, int action)
  {
    // Action 4 is the second button offered by PropertiesWindow.
    if (action == 4)
    {
      apply();
      return false;
    }

    return true;
  }
}
