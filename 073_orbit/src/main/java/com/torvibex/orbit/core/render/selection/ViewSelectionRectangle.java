package com.torvibex.orbit.core.render.selection;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.awt.Rectangle;

/**
 * A rectangular view selection zone.
 */
public final class ViewSelectionRectangle extends ViewSelectionZone
{
	/**
	 * Create a new selection rectangle. 
	 * @param dataSetNames The data set names.
	 * @param x0 The x-coordinate of the first corner of the rectangle.
	 * @param y0 The y-coordinate of the first corner of the rectangle.
	 * @param x1 The x-coordinate of the opposite corner of the rectangle.
	 * @param y1 The y-coordinate of the opposite corner of the rectangle.
	 */
	public ViewSelectionRectangle(String[] dataSetNames, int x0, int y0, int x1, int y1)
	{
		super(dataSetNames);
		this.x0Value = x0;
		this.y0Value = y0;
		this.x1Value = x1;
		this.y1Value = y1;
	}
	
	/**
	 * Create and initialize a new data object of that type.
	 * @param initializer The data object initializer.
	 * @return The data object.
	 */
	public static I_DataObject newDataObject(I_DataObjectInitializer initializer)
	{
		// This builds a placeholder with null data set names, which accepts every data set, and an
		// empty rectangle. The initializer then overwrites these values from the stored
		// properties.
		return
			initializer.setPropertyValues(new ViewSelectionRectangle(null, 0, 0, 0, 0));
	}
	
	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		// This list holds the four corner coordinates, chained to the zone's own definitions so
		// the data set names remain reachable.
		return new DataPropertyDefinitionList(
			0, definitions2, null, super.getPropertyDefinitions());
	}
	
	@Override
	public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException
	{
		// Definitions are compared by identity, so only the static instances below match. Any
		// other definition goes to the superclass, which throws PropertyNotFoundException if it
		// does not know it.
		if (definition == x0Definition)
		{
			setter.setInt(x0Value);
			return;
		}
		if (definition == y0Definition)
		{
			setter.setInt(y0Value);
			return;
		}
		if (definition == x1Definition)
		{
			setter.setInt(x1Value);
			return;
		}
		if (definition == y1Definition)
		{
			setter.setInt(y1Value);
			return;
		}
		super.getPropertyValue(definition, setter);
	}
	
	@Override
	public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if (definition == x0Definition)
		{
			x0Value = getter.getInt();
			return;
		}
		if (definition == y0Definition)
		{
			y0Value = getter.getInt();
			return;
		}
		if (definition == x1Definition)
		{
			x1Value = getter.getInt();
			return;
		}
		if (definition == y1Definition)
		{
			y1Value = getter.getInt();
			return;
		}
		super.setPropertyValue(definition, getter);
	}
	
	/** 
	 * Get the rectangle covered by this selection zone.
	 * @return The rectangle.
	 */
	public final Rectangle getRectangle() { return new Rectangle(x0Value, y0Value, x1Value-x0Value, y1Value-y0Value); }
	
	@Override
	public final boolean hit(int x, int y)
	{
		// The hit test is half-open: x0 and y0 are inclusive, x1 and y1 exclusive. For example,
		// x0=10 and x1=20 hit x from 10 to 19. Corners are not reordered, so if x1 <= x0 or y1 <=
		// y0 nothing is hit.
		if (x < x0Value) { return false; }
		if (y < y0Value) { return false; }
		if (x >= x1Value) { return false; }
		if (y >= y1Value) { return false; }
		
		return true;
	}
	
	private static final DataPropertyDefinition x0Definition =
		new DataPropertyDefinition("x0", "x0", "4", false);
	private static final DataPropertyDefinition y0Definition =
		new DataPropertyDefinition("y0", "y0", "4", false);
	private static final DataPropertyDefinition x1Definition =
		new DataPropertyDefinition("x1", "x1", "4", false);
	private static final DataPropertyDefinition y1Definition =
		new DataPropertyDefinition("y1", "y1", "4", false);
	private static final DataPropertyDefinition[] definitions2 =
		{x0Definition, y0Definition, x1Definition, y1Definition};
	
	private int x0Value;
	private int y0Value;
	private int x1Value;
	private int y1Value;
}
