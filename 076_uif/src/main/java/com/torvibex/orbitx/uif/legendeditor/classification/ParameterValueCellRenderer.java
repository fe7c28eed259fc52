package com.torvibex.orbitx.uif.legendeditor.classification;

import com.torvibex.orbit.core.render.ParameterDescription;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for the values of the modifiers/parameters in the table showing the values 
 * and visual symbols for each item affected by the classification.
 */
final class ParameterValueCellRenderer extends DefaultTableCellRenderer
{
	private ParameterDescription description;
	
	ParameterValueCellRenderer(ParameterDescription pd)
	{
		super();
		description=pd;
	}
	
	/**
	 * Return this renderer, after installing the correct value to the renderer.
	 */
	public final Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) 
	{
		// Called first so that the background and text set below override the defaults it
		// installs. A null color therefore keeps the default background.
		super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
		if(description.getType()==1)
		{
			if(value==null)
				value="<NULL>";
			setText(""+value);
		}
		else if(description.getType()==2)
		{
			if(value==null)
				value="<NULL>";
			setText(""+value);
		}
		else if(description.getType()==3)
		{
			if(value==null)
				value="<NULL>";
			setText(""+value);
		}
		else if(description.getType()==4)
		{
			// color parameter: shown as the cell background
			if(value!=null)
				setBackground((Color)value);
			setText("");
		}
		// Needed for the color background to actually be painted.
		setOpaque(true);
		return this;
	}
}
