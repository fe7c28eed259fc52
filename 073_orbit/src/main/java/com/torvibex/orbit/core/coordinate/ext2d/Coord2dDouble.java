/*
 * Stores a 2D point as two doubles and fits it into the Coordinate contract, where Z and M always
 * read as 0 and writes to them are dropped. The same x and y values are reachable three ways:
 * typed getters and setters, case-insensitive component names, and the data-object properties that
 * newDataObject uses to fill a zero point through an initializer. Equality and nearness checks
 * compare this point with any Coordinate and treat its own missing Z as 0.
 */
package com.torvibex.orbit.core.coordinate.ext2d;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.tool.Strings;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.memory.MemorySizes;

/**
Coordinate in a 2D map with X,Y values stored as double numbers
 */
public final class Coord2dDouble extends Coordinate {

	// Coordinate components
	private static final String[] componentNames=new String[] {"x","y"};

	// Properties
	private static final DataPropertyDefinition xDefinition=new DataPropertyDefinition("x","x","7",false);
	/**
	 * get and setPropertyValue match these definitions by identity, so callers must use the
	 * instances returned by getPropertyDefinitions.
	 */
	private static final DataPropertyDefinition yDefinition=new DataPropertyDefinition("y","y","7",false);

	private static final DataPropertyDefinition[] propertyDefinitions=new DataPropertyDefinition[]
		{xDefinition,yDefinition};

	// Coordinate values
	private double x;
	private double y;

	/**
	Create a 2D floating point coordinate
	@param x X coordinate value
	@param y Y coordinate value
	 */
	public Coord2dDouble(double x,double y) {
		this.x=x;
		this.y=y;
	}

	/**
	Create a 2D floating point coordinate from a Coordinate instance
	@param coordinate Coordinate with x,y values
	@return A 2D coordinate
	 */
	public static Coord2dDouble fromCoordinate(Coordinate coordinate) {
		// Only X and Y are taken; any Z or M of the source is dropped.
		return new Coord2dDouble(coordinate.getX(),coordinate.getY());
	}

	public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
		return initializer.setPropertyValues(new Coord2dDouble(0,0));
	}

	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0,propertyDefinitions,null,null);
	}

	public final void getPropertyValue(DataPropertyDefinition definition,I_PropertyValueSetter setter) throws PropertyNotFoundException {
		if (definition==xDefinition)
			setter.setDouble(x);
		else if (definition==yDefinition)
			setter.setDouble(y);
		else
			throw new PropertyNotFoundException(definition);
	}

	public final void setPropertyValue(DataPropertyDefinition definition,I_PropertyValueGetter getter) throws PropertyNotFoundException,InvalidPropertyValueException {
		if (definition==xDefinition)
			x=getter.getDouble();
		else if (definition==yDefinition)
			y=getter.getDouble();
		else
			throw new PropertyNotFoundException(definition);
	}

	public final double getX() {
		return x;
	}

	public final void setX(double x) {
		this.x=x;
	}

	public final double getY() {
		return y;
	}

	public final void setY(double y) {
		this.y=y;
	}

	public final double getZ() {
		return 0;
	}

	/**
	 * Ignored, so getZ stays 0 after any call; setM behaves the same way.
	 */
	public final void setZ(double z) {
	}

	public final double getM() {
		return 0;
	}

	public final void setM(double m) {
	}

	public final String[] getComponentNames() {
		return componentNames;
	}

	/**
	 * Names match case-insensitively, so "X" and "x" both give x. An unknown name gives null
	 * instead of throwing, unlike setComponent.
	 */
	public final Double getComponent(String name) {
		if (Strings.equalsIgnoreCase(name,"x"))
			return x;
		else if (Strings.equalsIgnoreCase(name,"y"))
			return y;
		else
			return null;
	}

	/**
	 * A null value for a known name fails with NullPointerException when it is unboxed into the
	 * double field.
	 */
	public final void setComponent(String name,Double value) {
		if (Strings.equalsIgnoreCase(name,"x"))
			x=value;
		else if (Strings.equalsIgnoreCase(name,"y"))
			y=value;
		else
			throw new IllegalArgumentException("Coord2dDouble : Unknown component name '"+name+"'");
	}

	/**
	 * Requires the same class as well as equal values, so a Coord2dDoubleM at the same x and y is
	 * not equal here but is equal under isEqual2D. Values compare with ==, so NaN never matches.
	 */
	public final boolean isEqual(Coordinate coordinate) {
		if (coordinate instanceof Coord2dDouble) {
			if (coordinate.getX()==x && coordinate.getY()==y)
				return true;
			else
				return false;
		} else
			return false;
	}

	public final boolean isEqual2D(Coordinate coordinate) {
		if (coordinate.getX()==x && coordinate.getY()==y)
			return true;
		else
			return false;
	}

	/**
	 * This point's Z is 0, so the other coordinate's Z must be exactly 0.0.
	 */
	public final boolean isEqual3D(Coordinate coordinate) {
		if (coordinate.getX()==x && coordinate.getY()==y && coordinate.getZ()==0.0D)
			return true;
		else
			return false;
	}

	public final boolean isNear2D(Coordinate coordinate,double tolerance) {
		if (Math.abs(coordinate.getX()-x)<=tolerance && Math.abs(coordinate.getY()-y)<=tolerance)
			return true;
		else
			return false;
	}

	/**
	 * Same box test as isNear2D, plus the other's Z must lie within tolerance of 0. With tolerance
	 * 0.5, this point (1,2) and another at (1.2,2,0.3) give differences of 0.2, 0 and 0.3, all
	 * within tolerance, so the result is true.
	 */
	public final boolean isNear3D(Coordinate coordinate,double tolerance) {
		if (Math.abs(coordinate.getX()-x)<=tolerance && Math.abs(coordinate.getY()-y)<=tolerance && Math.abs(coordinate.getZ())<=tolerance)
			return true;
		else
			return false;
	}

	public final Coordinate copy() {
		return new Coord2dDouble(x,y);
	}

	public final long getByteSize() {
		// Adds 16 bytes for the two 8-byte double fields to the base object size.
		return MemorySizes.addSize32(MemorySizes.getObjectSize(),16);
	}

	public final String toString() {
		return "[Coord2dDouble:"+x+","+y+"]";
	}
}
