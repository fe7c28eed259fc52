/*
 * Shows a text value editor in a button window so a user can edit an encoded text value string.
 * editText decodes the string and loads it into an editor that the constructor builds once for the
 * given viewport component. It re-encodes the editor's value unless the window returns 1.
 */
package com.torvibex.orbitx.uif.annotation.function;

import com.torvibex.orbit.core.render.style.TextValue;
import com.torvibex.orbit.core.render.style.TextValueCodec;
import com.torvibex.orbitx.uif.legendeditor.editors.parameter.TextValueEditor;
import com.torvibex.orbitx.uif.util.ButtonWindow;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.Components;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Window;

final class TextEditor {

  //--------------------------------------------------------------- Variables --
  /**
   * The parent function group.
   */
  private AnnotationFunctionGroup functionGroup;

  private TextValueEditor textValueEditor;

  private I_ViewportComponent viewportComponent;
  private String editorName = "TextValueEditor";

  //---------------------------------------------------- Constructor(s) --
  
  TextEditor(AnnotationFunctionGroup functionGroup, I_ViewportComponent viewportComponent) {
    this.functionGroup = functionGroup;
    this.viewportComponent = viewportComponent;
    textValueEditor = new TextValueEditor(this.viewportComponent);
  }

  //---------------------------------------------------------------- Methods --
  /**
   * Edits the given text value.
   */
  final String editText(String textValue)
  {
    // Cleared first so no value from an earlier call remains if decoding fails before a new value
    // is set.
    textValueEditor.clear();

    try
    {
      TextValue tv = TextValueCodec.decode(textValue);
      textValueEditor.setTextValue(tv);

      String title = Settings.getLanguage("uif.annotationeditor.note.dialog.title");
      Window window = Components.getParentWindow(functionGroup.getManager().getViewportComponent().getComponent());
      int result = ButtonWindow.show(window, title, textValueEditor, new int[]{0, 1}, null);

      // Result 1 keeps the input unchanged; any other result, 0 included, returns the edited value
      // encoded again.
      if (result == 1) return textValue;
      return TextValueCodec.encode(textValueEditor.getTextValue());

    }
    catch (Exception e)
    {
      // Any exception from decoding, showing or encoding is reported here, and the method then
      // returns the input string untouched.
      MessageDialog.showErrorDialog("Text value cannot be decoded!");
      Message.printError("AnnotationFunctionGroup", e, "Error while decoding text.");
    }

    return textValue;
  }
}
