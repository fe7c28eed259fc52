/*
 * Wraps a group of modifier set editors for display in a button window. Only the first editor's
 * component is used as the window content. setModifiers binds one shared modifier set to every
 * editor, and collectModifiers asks each editor to write its values back, so a caller loads, shows
 * and then collects. The class also supplies the content callbacks that the component window uses.
 */
package com.torvibex.orbitx.uif.annotation.properties;

import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.util.ButtonWindow;
import com.torvibex.orbitx.uif.util.ComponentWindow;
import com.torvibex.tool.layout.ItemHolder;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.JComponent;

final class PropertiesWindow
  implements ComponentWindow.Content
{
  //------------------------------------------------------------- Variables ---

  private ItemHolder[] itemHolders;
  private JComponent component;
  private String title;
  private Component parentComponent;
  private ComponentWindow componentWindow;


  //---------------------------------------------------------- Constructor ---

  PropertiesWindow(Component parentComponent, String title,
                  ItemHolder[] itemHolders)
  {
    this.itemHolders = itemHolders;
    this.title = title;
    this.parentComponent = parentComponent;

    // Each holder must contain an I_ModifierSetEditor, or this cast and the ones below fail; only
    // the first holder's component is displayed.
    component = ((I_ModifierSetEditor)itemHolders[0].getObject()).getEditorComponent();
  }


  //------------------------------------------------------------ Methods ---
  
  final int showDialog(ButtonWindow.ButtonListener listener)
  {
    // Offers the button codes 0 and 4, routes button presses to the listener, and returns the
    // window's result code.
    return ButtonWindow.show(component, title, this,
      new int[]{0, 4},
      listener);
  }


  final void setModifiers(ModifierSet modifierSet)
  {
    ItemHolder itemHolder;
    I_ModifierSetEditor modifierSetEditor;

    for (int i = 0; i < itemHolders.length; i++)
    {
      itemHolder = itemHolders[i];
      modifierSetEditor = (I_ModifierSetEditor)itemHolder.getObject();
      // All editors share the same modifier set instance, so they read one common state.
      modifierSetEditor.setModifierSet(modifierSet);
    }
  }


  final void collectModifiers()
  {
    ItemHolder itemHolder;
    I_ModifierSetEditor modifierSetEditor;

    for (int i = 0; i < itemHolders.length; i++)
    {
      itemHolder = itemHolders[i];
      modifierSetEditor = (I_ModifierSetEditor)itemHolder.getObject();
      // Each editor writes its current widget values into the modifier set it was given by
      // setModifiers.
      modifierSetEditor.updateModifierSet();
    }
  }


  /**
   * Remembered so getComponentWindow can return the hosting window; the field stays null until
   * this content is added to a window.
   */
  @Override
  public final void addedToWindow(ComponentWindow window)
  { componentWindow = window; }


  @Override
  public final ComponentWindow getComponentWindow()
  { return componentWindow; }


  @Override
  public final JComponent getWindowComponent()
  { return component; }


  @Override
  public final Cursor getWindowCursor()
  { return null; }


  @Override
  public final String getWindowTitle()
  { return title; }

}
