package com.torvibex.orbitx.uif.legendeditor.classification;

import com.torvibex.orbitx.uif.util.textfield.NumericJTextField;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxEditor;

/**
 * Integer editor for a combo box.
 *
 */
public class IntegerComboEditor extends NumericJTextField
    implements ComboBoxEditor {

  /**
   * Constructor
   */
  public IntegerComboEditor() {
    super(0.0, 6, 0);
  }

  /**
   * Does nothing.
   */
  public void selectAll() {
  }

  /**
   * Returns this text field as the editor component.
   */
  public Component getEditorComponent() {
    return this;
  }

  /**
   * Listeners are ignored.
   *
   * @param listener the listener
   */
  public void addActionListener(ActionListener listener) {
  }

  /**
   * Listeners are ignored.
   *
   * @param listener the listener
   */
  public void removeActionListener(ActionListener listener) {
  }

  /**
   * Gets the item as an Integer object
   */
  public Object getItem() {
    // The fractional part is dropped, so 3.9 gives 3 and -3.9 gives -3. Action listeners are
    // ignored, so this is the only way an edited value reaches the combo box.
    return new Integer((int) getValue());
  }

  /**
   * Sets the item from a number; any other object resets the value to zero.
   *
   * @param o the item
   */
  public void setItem(Object o) {
    // Any other object, including null or a numeric string, resets the value to 0.
    if (o instanceof Number) {
      setValue(((Number) o).doubleValue());
    } else {
      setValue(0.0);
    }
  }
}
