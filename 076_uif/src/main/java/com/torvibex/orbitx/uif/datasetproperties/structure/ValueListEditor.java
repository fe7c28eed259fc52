/*
 * Edits the cells of the allowed-values table that ValueList owns, where column 0 holds a value
 * and column 1 its label. For each edit, getTableCellEditorComponent records the row and column
 * and builds a new field based on the type code of ValueList's current attribute definition.
 * getCellEditorValue then reads that field back and turns its text into an object of the matching
 * type. The two calls share the column and editorComponent fields, so a value must be read only
 * after the component for the same cell was built. The definition is fetched from ValueList again
 * on every call.
 */
package com.torvibex.orbitx.uif.datasetproperties.structure;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbitx.uif.util.textfield.NumericJTextField;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

public class ValueListEditor extends DefaultCellEditor implements KeyListener{
	 //Column and row of the cell that is edited
	 private int column, row;
	 //The master which owns the editor
	 private ValueList valueList;
	 //The JTable that is edited
	 private JTable table;

	 ValueListEditor(ValueList valueList, JTable table)
	 {
		  // DefaultCellEditor needs a component when it is constructed; this text field serves
		  // until the first edit replaces editorComponent.
		  super(OrbitComponents.createTextField());
		  this.table=table;
		  this.valueList=valueList;
		  // A single click on a cell starts editing, instead of DefaultCellEditor's usual double
		  // click for text fields.
		  setClickCountToStart(1);
	 }

    /**
     * Drops everything from the first dot on, without rounding: "12.7" becomes "12", "-3.9"
     * becomes "-3", and a string with no dot comes back unchanged.
     */
    private static String integerPart(String s)
	 {
		  int pos= s.indexOf('.');
		  if (pos<0)
			   return s;
		  return s.substring(0, pos);
	 }

	/**
	 * Gives the focus back to the table and converts the edited text to a value of the attribute's type
   * @return An object representing the value edited
	 */
	 public Object getCellEditorValue()
	 {
		  //Give the focus back to the table
		  table.requestFocus();
		  Object value;
		  AttributeDefinition ad=valueList.getAttributeDefinition();
		  // Without a definition no type is known, so null is returned before any text is read.
		  if (ad==null)
			   return null;
		  // Labels come back exactly as typed, including an empty string, and are never converted.
		  if (column==1) //In this case, we return the text of the label
            return  ((JTextField) editorComponent).getText();
		  String sValue="";
		  // The numeric field is read through getValue and string concatenation, so the text comes
		  // from that value's printed form rather than from the field's raw text.
		  if (editorComponent instanceof NumericJTextField)
			  	sValue=""+((NumericJTextField) editorComponent).getValue();
		  else if (editorComponent instanceof JTextField)
			  		sValue= ((JTextField) editorComponent).getText();
		  else if (editorComponent instanceof JComboBox)
					sValue=(String)((JComboBox) editorComponent).getSelectedItem();

        // An empty value cell yields null rather than an empty string or zero.
        if (sValue.length() == 0)
			   return null;
		  // Codes 2 to 5 go through integerPart, so a printed 42.0 becomes Integer 42 for code 4.
		  // Codes 6 and 7 parse the whole string. Text that does not parse, or lies outside the
		  // type's range (for example 300 for code 2), makes the constructor throw
		  // NumberFormatException to the caller. Any other code keeps the string.
		  switch (ad.getType())
        {
			   case 2:
                    value=new Byte(integerPart(sValue));
                    break;
			   case 3:
                    value=new Short(integerPart(sValue));
                    break;
			   case 4:
                    value=new Integer(integerPart(sValue));
                    break;
			   case 5:
                    value=new Long(integerPart(sValue));
                    break;
			   case 6:
                    value=new Float(sValue);
                    break;
			   case 7:
                    value=new Double(sValue);
                    break;
			   default:
                    value=sValue;
		  }
		  return value;
	 }


	/**
	 * The component to edit the value whatever the type first column is editable by a numericJTextField with the good
   * type (one of the possible kind of numbers) or just a JTextField,
   * LABEL column is editable by a JTextField.
	 * @param table JTable
	 * @param value Object value
	 * @param isSelected boolean
	 * @param row int
	 * @param column int
	 * @return Component
	 */
	 public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	 {
		  AttributeDefinition ad=valueList.getAttributeDefinition();
		  this.row=row;
		  this.column=column;
        // The definition's name is read here, so ValueList must hold a definition before any cell
        // is edited.
        Message.print("ValueListEditor","Editing allowed value "+row+" of attribute '"+ad.getName()+"'");
		  if (column==0)
		  {
			   // Code 8 and any code outside 2 to 7 both get a plain text field, but only code 8
			   // forces left alignment.
			   if (ad.getType() !=8) {
                    switch (ad.getType()) {
                        case 2:
                            editorComponent = new NumericJTextField(0.0, 1, 0);
                            // Only a Number already in the cell is loaded, through doubleValue;
                            // other cell content is not copied into the numeric field.
                            if (value instanceof Number) {
                                ((NumericJTextField) editorComponent).setValue(((Number) value).doubleValue());
                            }
                            break;
                        case 3:
                            editorComponent = new NumericJTextField(0.0, 2, 0);
                            if (value instanceof Number) {
                                ((NumericJTextField) editorComponent).setValue(((Number) value).doubleValue());
                            }
                            break;
                        case 4:
                            editorComponent = new NumericJTextField(0.0, 3, 0);
                            if (value instanceof Number) {
                                ((NumericJTextField) editorComponent).setValue(((Number) value).doubleValue());
                            }
                            break;
                        case 5:
                            editorComponent = new NumericJTextField(0.0, 4, 0);
                            if (value instanceof Number) {
                                ((NumericJTextField) editorComponent).setValue(((Number) value).doubleValue());
                            }
                            break;
                        case 6:
                            editorComponent = new NumericJTextField(0.0, 5, 0);
                            if (value instanceof Number) {
                                ((NumericJTextField) editorComponent).setValue(((Number) value).doubleValue());
                            }
                            break;
                        case 7:
                            editorComponent = new NumericJTextField(0.0, 6, 0);
                            if (value instanceof Number) {
                                ((NumericJTextField) editorComponent).setValue(((Number) value).doubleValue());
                            }
                            break;
                        default:
                            editorComponent = OrbitComponents.createTextField();
                            if (value != null) {
                                ((JTextField) editorComponent).setText("" + value);
                            }
                            break;
                    }
			   } else {
                    editorComponent = OrbitComponents.createTextField();
				    ((JTextField) editorComponent).setHorizontalAlignment(SwingConstants.LEFT);
                    if (value != null)
                      ((JTextField) editorComponent).setText("" + value);
                }
		  }else if (column == 1)
		  {
            editorComponent = OrbitComponents.createTextField();
			   ((JTextField) editorComponent).setHorizontalAlignment(SwingConstants.LEFT);
            if (value != null)
              ((JTextField) editorComponent).setText("" + value);

		  }
		  ((JTextField) editorComponent).setEditable(true);
		  // Only the last row's field registers this editor for key events, and the three key
		  // methods below have empty bodies.
		  if (row==table.getRowCount()-1)
            editorComponent.addKeyListener(this);
		  editorComponent.setBorder(new EtchedBorder(Color.orange,Color.lightGray));
		  editorComponent.setBackground(UIManager.getColor("Table.background"));
		  editorComponent.setForeground(UIManager.getColor("Table.foreground"));
		  ((JTextField) editorComponent).selectAll();
		  // The whole text is already selected on return, so the first keystroke replaces the old
		  // content.
		  return editorComponent;
	 }
	 public void keyPressed(KeyEvent e)
	 {
	 }
	 public void keyReleased(KeyEvent e)
	 {
	 }
	 public void keyTyped(KeyEvent e)
	 {
	 }
}
