/*
 * Paints every cell of the value-list table with this one text field. It reads the attribute
 * definition through the table's model, which must be a ValueListTableModel for the cast to
 * succeed, and returns null while no definition is set.
 */
package com.torvibex.orbitx.uif.datasetproperties.structure;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;

import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class ValueListRenderer extends JTextField implements TableCellRenderer{

	 public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	 {
		  AttributeDefinition ad=((ValueListTableModel)table.getModel()).getValueList().getAttributeDefinition();
		  if (ad==null)
			   return null;
        // Border, text and alignment are reset on every call because the same component paints
        // every cell.
        setBorder(new EmptyBorder(0, 0, 0, 0));
        setText(null);
        setHorizontalAlignment(SwingConstants.LEFT);
		  // For row -1 the text is set even when value is null, which shows "null".
		  if (row ==-1)
		  {
			   //join the object value to the renderer, because we dont want to bother about the type of value
			   setText(""+value);
		  }else{
			   // Only the value column is right-aligned, and not for type code 8.
			   if (column==0 && ad.getType()!=8)
				    setHorizontalAlignment(SwingConstants.RIGHT);
			   if (value!=null)
					setText(""+value);
		  }
		  if (isSelected)
		  {
			   setBackground(SystemColor.textHighlight);
			   setForeground(SystemColor.textHighlightText);
		  }else
		  {
                setBackground(SystemColor.text);
                setForeground(SystemColor.textText);
		  }
		  return this;
	 }
}
