/*
 * Edits one cell of the ValueList table and turns the typed text into a value of the attribute's
 * type. For each edit, getTableCellEditorComponent builds a new field: a NumericJTextField for
 * value cells of the numeric type codes 2 to 7, and a plain text field for labels and all other
 * types. It also records the row and column. getCellEditorValue reads that field back using the
 * recorded column and the definition's type code, returning a Byte, Short, Integer, Long, Float,
 * Double or String. The attribute definition is always fetched from ValueList, so the editor
 * follows whatever definition is loaded there.
 */
package com.torvibex.orbitx.uif.datasetproperties.create;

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

/**
 * This is the cell editor for the value list table.
 *
 */
public class ValueListEditor extends DefaultCellEditor implements KeyListener {

	/**
	 * Table that owns this editor; focus is returned to it when a value is read back.
	 */
	private JTable table;
	
	/** Reference to valuelist */
	private ValueList valueList;

	/** The row that is being edited. */
	private int row;
	
	/** The column that is being edited. */
	private int column;
	
	/**
	 * A single click starts editing instead of the usual double click.
	 */
	ValueListEditor(ValueList valueList, JTable table) {
		super(OrbitComponents.createTextField());
		this.table = table;
		this.valueList = valueList;
		setClickCountToStart(1);
	}
	
	/**
	 * Cuts the text at the first '.', which truncates without rounding: "12.7" gives "12" and
	 * "-3.9" gives "-3". Text without a '.' is returned as is.
	 */
	private static String integerPart(String value) {
		int index = value.indexOf('.');
		if (index < 0) { 
			return value;
		}
		return value.substring(0, index);
	}
	
	public Object getCellEditorValue() {
		// Column 1 is the label, so its text is returned without any type conversion.
		table.requestFocus();
		AttributeDefinition def = valueList.getAttributeDefinition();
		if (def == null) {
			return null;
		}
		if (column == 1) {
			// label : always a string
			return ((JTextField)editorComponent).getText();
		}
		// get value as a string..
		String value = "";
		// A NumericJTextField is tested first so its numeric value is used rather than its raw
		// text.
		if (editorComponent instanceof NumericJTextField) {
			value = "" + ((NumericJTextField)editorComponent).getValue();
		} else if (editorComponent instanceof JTextField) {
			value = ((JTextField)editorComponent).getText();
		} else if (editorComponent instanceof JComboBox) {
			value = (String)((JComboBox)editorComponent).getSelectedItem();
		}
		// An empty entry yields null rather than a parse error.
		if (value.length() == 0) {
			return null;
		}
		switch(def.getType()) {
		// The numeric field's value is rendered as a double, for example "12.0". Cutting it to
		// "12" lets new Integer("12") succeed where "12.0" would throw NumberFormatException. The
		// float and double cases parse the full text.
		case 2:
			value = integerPart(value);
			return new Byte(value);
		case 3:
			value = integerPart(value);
			return new Short(value);
		case 4:
			value = integerPart(value);
			return new Integer(value);
		case 5:
			value = integerPart(value);
			return new Long(value);
		case 6:
			return new Float(value);
		case 7:
			return new Double(value);
		default:
			return value;
		}
	}
	
	/**
	 * The row and column stored here are what getCellEditorValue later uses to choose between
	 * label text and typed value.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		AttributeDefinition def = valueList.getAttributeDefinition();
		this.row = row;
		this.column = column;
		Message.print(MODULE, "Editing allowed value " + row + " of attribute '" + def.getName() + "'");
		
		// repair value for nice editing..
		if (column == 0) {
			// Each numeric type code gets a fresh NumericJTextField whose second constructor
			// argument differs per type. It is filled from the cell only when the cell already
			// holds a Number.
			if (def.getType() != 8) {
				switch (def.getType()) {
				case 2:
					editorComponent = new NumericJTextField(0.0, 1, 0);
					if (value instanceof Number) {
						((NumericJTextField)editorComponent).setValue(((Number)value).doubleValue());
					}
					break;
				case 3:
					editorComponent = new NumericJTextField(0.0, 2, 0);
					if (value instanceof Number) {
						((NumericJTextField)editorComponent).setValue(((Number)value).doubleValue());
					}
					break;
				case 4:
					editorComponent = new NumericJTextField(0.0, 3, 0);
					if (value instanceof Number) {
						((NumericJTextField)editorComponent).setValue(((Number)value).doubleValue());
					}
					break;
				case 5:
					editorComponent = new NumericJTextField(0.0, 4, 0);
					if (value instanceof Number) {
						((NumericJTextField)editorComponent).setValue(((Number)value).doubleValue());
					}
					break;
				case 6:
					editorComponent = new NumericJTextField(0.0, 5, 0);
					if (value instanceof Number) {
						((NumericJTextField)editorComponent).setValue(((Number)value).doubleValue());
					}
					break;
				case 7:
					editorComponent = new NumericJTextField(0.0, 6, 0);
					if (value instanceof Number) {
						((NumericJTextField)editorComponent).setValue(((Number)value).doubleValue());
					}
					break;
				default:
					editorComponent = OrbitComponents.createTextField();
					if (value != null) {
						((JTextField)editorComponent).setText(value+"");
					}
					break;
				}
			} else {
				editorComponent = OrbitComponents.createTextField();
				((JTextField)editorComponent).setHorizontalAlignment(SwingConstants.LEFT);
				if (value != null) {
					((JTextField)editorComponent).setText(value+"");
				}
			}
			
		} else if (column == 1) {
			editorComponent = OrbitComponents.createTextField();
			((JTextField)editorComponent).setHorizontalAlignment(SwingConstants.LEFT);
			if (value != null) {
				((JTextField)editorComponent).setText(value+"");
			}
		}
		((JTextField)editorComponent).setEditable(true);
		// Only the field for the last table row gets this editor as its key listener.
		if (row == table.getRowCount() - 1) {
			editorComponent.addKeyListener(this);
		}
		// An orange etched border marks the active cell. The colors come from the look and feel's
		// table colors so the field matches the table.
		editorComponent.setBorder(new EtchedBorder(Color.orange, Color.lightGray));
		editorComponent.setBackground(UIManager.getColor("Table.background"));
		editorComponent.setForeground(UIManager.getColor("Table.foreground"));
		((JTextField)editorComponent).selectAll();
		return editorComponent;
	}
	
	public void keyPressed(KeyEvent e) { }
	
	public void keyReleased(KeyEvent e) { }
	
	public void keyTyped(KeyEvent e) {
	}

	private static final String MODULE = "ValueListEditor";
}
