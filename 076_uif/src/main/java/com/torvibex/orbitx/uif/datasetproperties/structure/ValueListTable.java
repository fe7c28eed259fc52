/*
 * A JTable for value/label pairs, with its own editor and renderer as inner classes. Pressing the
 * down arrow on the last row, in the table or in the last row's editor field, appends an empty row
 * to the DefaultTableModel. Edited values arrive in setValueAt either directly or from MyEditor
 * when its field loses focus. setValueAt stores them only while the attributeDefinition field is
 * null; otherwise it logs a warning and drops them. MyEditor both reads and writes that field.
 */
package com.torvibex.orbitx.uif.datasetproperties.structure;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeValueList;
import com.torvibex.orbitx.uif.util.textfield.NumericJTextField;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

final class ValueListTable extends JTable implements KeyListener {
    private AttributeDefinition attributeDefinition;
    /**
     * The cast requires a DefaultTableModel, and any other model throws ClassCastException; the
     * empty vector is padded so both columns of the new row read as null.
     */
    protected final void addRow() {
        ((DefaultTableModel) getModel()).addRow(new Vector());
    }
    /**
     * Compares printed forms, so Integer 5 and the string "5" count as duplicates; an empty list
     * always yields true.
     */
    private static boolean isUnique(Object o1, List vect) {
        for (int i = 0; i < vect.size(); i++) {
            Object o2 = vect.get(i);
            if (("" + o2).equals("" + o1))
                return false;
        }
        return true;
    }
    /**
     * Only the down arrow is handled. With no selection getSelectedRow gives -1, so in an empty
     * table (max 0, max-1 = -1) the arrow still appends a row; with 3 rows, a selection on row 2
     * appends a fourth.
     */
    public final void keyPressed(KeyEvent e) {
        int key = e.getKeyCode();
        if (key == KeyEvent.VK_DOWN) {
            int row = getSelectedRow();
            int max = getRowCount();
            if (row == max - 1)
                addRow();
        }
    }
    public final void keyReleased(KeyEvent e) {
    }
    public final void keyTyped(KeyEvent e) {
    }
    /**
     * The value is kept only while attributeDefinition is null, and the warning names the dropped
     * value.
     */
    public final void setValueAt(Object sValue, int row, int column) {
        if (this.attributeDefinition != null) {
            Message.printWarning("ValueListTable", "Discarding allowed value '" + sValue + "' because attribute selection has changed from " + this.attributeDefinition + " to " + (AttributeDefinition) null);
            return;
        }
        Message.print("ValueListTable", "Setting new allowed value '" + sValue + "'");
        // JTable passes the value on to the model for that cell.
        super.setValueAt(sValue, row, column);
        AttributeDefinition def = this.attributeDefinition;
        if (def == null)
            return;
        //Test if the table has a value that is not empty or zero
        boolean thereIsAValue = false;
        // A cell counts as a value when its trimmed text is not empty, "0" or "0.0", so "0.00" or
        // "-0" does count.
        for (int i = 0; i < getRowCount(); i++) {
            Object o = getValueAt(i, 0);
            if (o == null)
                continue;
            String s = "" + o;
            if (!s.trim().equals("") && !s.trim().equals("0") && !s.trim().equals("0.0")) {
                thereIsAValue = true;
            }
        }
        //No value: the allowed values are reset
        if (!thereIsAValue) {
            def.setAllowedValues(null);
            ((EditorAttributes) null).updateAttributeDefinition(def);
            return;
        }

        //There is at least one value so we build an attribute value list
        List values = new ArrayList<>();//Contains all values (no duplicates)
        List labels = new ArrayList<>();
        // Rows keep table order. The first row with a given printed value wins and keeps its
        // label, while later duplicates and null values are skipped. For example, rows (5,"a"),
        // ("5","b") and (null,"c") give values [5] and labels ["a"].
        for (int i = 0; i < getRowCount(); i++) {
            Object o = getValueAt(i, 0);
            // The cast expects the label column to hold only strings or null.
            String s = (String) getValueAt(i, 1); //Get the label
            if (o != null && isUnique(o, values)) {
                values.add(o);
                labels.add(s);
            }
        }
        // toArray with a String[0] argument creates a String array sized to the label count; a
        // null label stays null in it.
        def.setAllowedValues(AttributeValueList.create(values.toArray(), (String[]) labels.toArray(new String[0])));
        ((EditorAttributes) null).updateAttributeDefinition(def);
    }

    //Private class
    private class MyEditor extends DefaultCellEditor implements FocusListener, KeyListener {
        private int row, column;
        private boolean reallyStopped;
        /**
         * Marks that editing has stopped, so the next focusLost skips writing the value again.
         */
        protected void fireEditingStopped() {
            super.fireEditingStopped();
            reallyStopped = true;
        }
        private MyEditor() {
            super(OrbitComponents.createTextField());
            setClickCountToStart(1);
        }
        /**
         * Cuts at the first dot without rounding: "7.9" gives "7".
         */
        private static String integerPart(String s) {
            int pos = s.indexOf('.');
            if (pos < 0)
                return s;
            return s.substring(0, pos);
        }
        /**
         * Converts the same way as ValueListEditor.getCellEditorValue: empty text gives null,
         * codes 2 to 5 drop the fraction, 6 and 7 parse the whole text, and unparsable or
         * out-of-range text throws NumberFormatException.
         */
        public Object getCellEditorValue() {
            if (ValueListTable.this.attributeDefinition == null)
                return null;
            if (column == 1) //In this case, we return the text of the label
                return ((JTextField) editorComponent).getText();
            String sValue = "";
            if (editorComponent instanceof NumericJTextField)
                sValue = "" + ((NumericJTextField) editorComponent).getValue();
            else if (editorComponent instanceof JTextField)
                sValue = ((JTextField) editorComponent).getText();
            else if (editorComponent instanceof JComboBox)
                sValue = (String) ((JComboBox) editorComponent).getSelectedItem();
            if (sValue.length() == 0)
                return null;
            switch (ValueListTable.this.attributeDefinition.getType()) {
            case 2:
                return new Byte(integerPart(sValue));
            case 3:
                return new Short(integerPart(sValue));
            case 4:
                return new Integer(integerPart(sValue));
            case 5:
                return new Long(integerPart(sValue));
            case 6:
                return new Float(sValue);
            case 7:
                return new Double(sValue);
            default:
                return sValue;
            }
        }
        public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
            this.row = row;
            this.column = column;
            // The cell content is read again from the model using row and column, not taken from
            // the value argument.
            Object sValue = ValueListTable.this.getModel().getValueAt(row, column);
            ValueListTable.this.attributeDefinition = null;
            Message.print("ValueListTable",
                "Editing allowed value " + row + " of attribute '" + ((AttributeDefinition) null).getName() + "'");
            if (column == 0) {
                if (ValueListTable.this.attributeDefinition.getType() != 8) {
                    switch (ValueListTable.this.attributeDefinition.getType()) {
                    case 2:
                        editorComponent = new NumericJTextField(0.0, 1, 0);
                        if (sValue instanceof Number)
                            ((NumericJTextField) editorComponent).setValue(((Number) sValue).doubleValue());
                        break;
                    case 3:
                        editorComponent = new NumericJTextField(0.0, 2, 0);
                        if (sValue instanceof Number)
                            ((NumericJTextField) editorComponent).setValue(((Number) sValue).doubleValue());
                        break;
                    case 4:
                        editorComponent = new NumericJTextField(0.0, 3, 0);
                        if (sValue instanceof Number)
                            ((NumericJTextField) editorComponent).setValue(((Number) sValue).doubleValue());
                        break;
                    case 5:
                        editorComponent = new NumericJTextField(0.0, 4, 0);
                        if (sValue instanceof Number)
                            ((NumericJTextField) editorComponent).setValue(((Number) sValue).doubleValue());
                        break;
                    case 6:
                        editorComponent = new NumericJTextField(0.0, 5, 0);
                        if (sValue instanceof Number)
                            ((NumericJTextField) editorComponent).setValue(((Number) sValue).doubleValue());
                        break;
                    case 7:
                        editorComponent = new NumericJTextField(0.0, 6, 0);
                        if (sValue instanceof Number)
                            ((NumericJTextField) editorComponent).setValue(((Number) sValue).doubleValue());
                        break;
                    default:
                        editorComponent = OrbitComponents.createTextField();
                        if (sValue != null)
                            ((JTextField) editorComponent).setText("" + sValue);
                        break;
                    }
                } else {
                    editorComponent = OrbitComponents.createTextField();
                    ((JTextField) editorComponent).setHorizontalAlignment(SwingConstants.LEFT);
                    if (sValue != null)
                        ((JTextField) editorComponent).setText("" + sValue);
                }
            } else if (column == 1) {
                editorComponent = OrbitComponents.createTextField();
                ((JTextField) editorComponent).setHorizontalAlignment(SwingConstants.LEFT);
                if (sValue != null)
                    ((JTextField) editorComponent).setText("" + sValue);
            }
            ((JTextField) editorComponent).setEditable(true);
            // Each new field gets this editor as its focus listener, which drives focusGained and
            // focusLost.
            editorComponent.addFocusListener(this);
            // Only the last row's field gets the key listener, so the down arrow adds a row only
            // from the bottom cell.
            if (row == ValueListTable.this.getRowCount() - 1) {
                editorComponent.addKeyListener(this);
            }
            editorComponent.setBorder(new EtchedBorder(Color.orange,
                Color.lightGray));
            // System text colors are used whatever the row's selection state.
            editorComponent.setBackground(SystemColor.text);
            editorComponent.setForeground(SystemColor.textText);
            return editorComponent;
        }
        public void focusGained(FocusEvent e) {
            //Select all at focusGained
            JTextField tf = (JTextField) (e.getSource());
            // Selecting everything on focus lets typing replace the whole cell.
            tf.selectAll();
        }
        public void focusLost(FocusEvent e) {
            // If focus leaves before editing stopped, editing is stopped and the converted value
            // is written through setValueAt at the saved row and column. stopCellEditing fires
            // editingStopped, which sets the flag along the way, and the flag is cleared at the
            // end in both cases.
            if (!reallyStopped) {
                //freeze the editor
                stopCellEditing();
                //set the edited value in the table
                Object sValue = getCellEditorValue();
                ValueListTable.this.setValueAt(sValue, row, column);
            }
            reallyStopped = false;
        }
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                // Appends without checking the selection; only the last row's field has this
                // listener.
                ValueListTable.this.addRow();
            }
        }
        public void keyReleased(KeyEvent e) {
        }
        public void keyTyped(KeyEvent e) {
        }
    }

    /**
     * Renderer for the table cells
     */
    private class MyRenderer extends JTextField implements TableCellRenderer {
        /**
         * Returns null for every cell.
         */
        public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
            return null;
        }
    }
}
