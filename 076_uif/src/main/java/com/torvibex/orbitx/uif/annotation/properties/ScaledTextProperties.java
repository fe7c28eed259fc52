package com.torvibex.orbitx.uif.annotation.properties;

import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.TextRenderer;
import com.torvibex.orbitx.uif.annotation.Annotations;
import com.torvibex.orbitx.uif.annotation.ScaledTexts;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.renderer.TextRendererEditor;
import com.torvibex.orbitx.uif.util.ButtonWindow;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.setting.Settings;

/**
 * Properties dialog for scaled texts. Besides copying modifiers, apply moves callout positions and
 * resets the object type whenever the style changes.
 */
public final class ScaledTextProperties
  implements ButtonWindow.ButtonListener
{
  //-------------------------------------------------------------- Variables ---

  private PropertiesContext context;
  private ModifierSet modifierSet;
  private PropertiesWindow window;
  private SpatialInformationObject[] objects;
  /**
   * Style of each object before the last apply, in the same order as the objects array.
   */
  private int[] previousStyles;


  //---------------------------------------------------------- Constructor ---

  public ScaledTextProperties(PropertiesContext context)
  {
    // -- Create modifierSet and the associated window --

    this.context = context;
    modifierSet = new ModifierSet();

    EditorContext editorContext =
      new EditorContext(context.getViewportComponent());

    EditorConfiguration textEditorConfig =
      new EditorConfiguration(new TextRenderer(), "Text.",
      ScaledTexts.ATTRIBUTES.getEnableMap(), this.context.getParentComponent());

    TextRendererEditor textEditor =
      new TextRendererEditor(editorContext, textEditorConfig, modifierSet);

    ItemHolder textItem = new ItemHolder(textEditor,
      Settings.getLanguage("uif.annotation.text.properties.tab", "Text"));

    String title = Settings.getLanguage("uif.annotation.text.properties.title",
      "Text Properties");

    window = new PropertiesWindow(this.context.getParentComponent(),
      title, new ItemHolder[]{textItem});
  }


  //----------------------------------------------------------- Methods ---

  /**
   * Edit the properties of the given  objects by using the editor components of
   * the text properties window and collect the values into the modifierSet.
   *
   * <br><br>A pressed ok button will also apply the changes to all the other
   * objects.
   */
  public final void edit(SpatialInformationObject[] objects)
  {
    int result;

    ScaledTexts.ATTRIBUTES.writeModifiers(objects[0], modifierSet);
    window.setModifiers(modifierSet);

    this.objects = objects;
    result = window.showDialog(this);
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
    int type, style;

    // -- store styles in case they change --

    previousStyles = new int[objects.length];

    // Styles are recorded before the modifiers are read back, so a style change made in the dialog
    // can be detected per object.
    int index = 0;
    for (SpatialInformationObject obj : objects)
    {
      if (ScaledTexts.hasType(Annotations.getType(obj)))
        previousStyles[index] = ScaledTexts.STYLE.getInt(obj);
      index++;
    }


    // -- try to update objects --

    window.collectModifiers();

    for (int i = 0; i < objects.length; i++)
    {
      object = objects[i];

      // Objects of other kinds are skipped here and in the style and type steps below.
      if (ScaledTexts.hasType(type = Annotations.getType(object)))
        ScaledTexts.ATTRIBUTES.readModifiers(object, modifierSet);

    }


    // -- check the styles and convert callouts if needed --

    index = 0;
    // index keeps previousStyles aligned with objects.
    for (SpatialInformationObject obj : objects)
    {
      if (!ScaledTexts.hasType(Annotations.getType(obj)))
      {
        index++;
        continue;
      }

      int previousStyle = previousStyles[index];
      int newStyle = ScaledTexts.STYLE.getInt(obj);

      // -- callout style changed? --

      if (((previousStyle != 2) && (newStyle == 2)) ||
          ((previousStyle == 2) && (newStyle != 2)))
      {
        // All four values are read before any write, so when leaving the callout style, position
        // and callout point swap places.
        double x = ScaledTexts.POSITION_X.getDouble(obj);
        double y = ScaledTexts.POSITION_Y.getDouble(obj);
        double cx = ScaledTexts.CALLOUT_X.getDouble(obj);
        double cy = ScaledTexts.CALLOUT_Y.getDouble(obj);

        // -- callout -> plain or plain -> callout, relocate positions --

        ScaledTexts.CALLOUT_X.setDouble(obj, x);
        ScaledTexts.CALLOUT_Y.setDouble(obj, y);

        if (newStyle == 2)
        {
          // Entering style 2 puts the position at 30 times the scale. With scale 0.5 both
          // coordinates become 15.0, and the old position moves to the callout point.
          double scale = context.getRenderToSystemScale();

          ScaledTexts.POSITION_X.setDouble(obj, scale * 30.0);
          ScaledTexts.POSITION_Y.setDouble(obj, scale * 30.0);
        }
        else
        {
          ScaledTexts.POSITION_X.setDouble(obj, cx);
          ScaledTexts.POSITION_Y.setDouble(obj, cy);
        }

      }

      // BOX_ROUNDED must hold an Integer; any other value type throws here.
      boolean rounded = ((Integer) ScaledTexts.BOX_ROUNDED.getValue(obj)).intValue() == 1;


      // -- change type of object --

      switch(newStyle)
      {
        // The type is set on every apply, not only when the style changes; styles other than 0, 1
        // or 2 leave it unchanged.
        case 0 : Annotations.setType(obj, 401); break;
        case 1 : Annotations.setType(obj, rounded ?
                   404 : 402);
                 break;
        case 2 : Annotations.setType(obj, rounded ?
                   405 :
                   403);
                 break;
      }

      index++;
    }


    context.updateView();
  }


  public final void ok()
  {
  }


  @Override
  public final boolean buttonPressed(ButtonWindow window, int action)
  {
    // Action 4 matches the second button offered by PropertiesWindow.
    if (action == 4)
    {
      apply();
      return false;
    }

    return true;
  }
}
