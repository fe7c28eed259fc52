/*
 * Stores a 2D point plus a measure value M as three doubles within the Coordinate contract; Z
 * always reads as 0 and setZ does nothing. X, Y and M are reachable through typed accessors,
 * case-insensitive component names, and the data-object properties that newDataObject uses to fill
 * a zero point through an initializer. M takes part only in isEqual. The 2D, 3D and nearness
 * checks look at X, Y and the other coordinate's Z alone.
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
import com.torvibex.tool.memory.MemoryUse;

/**
Coordinate in a 2D map with X,Y values stored as double numbers with a M measure value.
 */
public final class Coord2dDoubleM extends Coordinate {

	// Coordinate components
	private static final String[] componentNames=new String[] {"x","y","m"};

	// Properties
	private static final DataPropertyDefinition xDefinition=new DataPropertyDefinition("x","x","7",false);
	private static final DataPropertyDefinition yDefinition=new DataPropertyDefinition("y","y","7",false);
	private static final DataPropertyDefinition mDefinition=new DataPropertyDefinition("m","m","7",false);

	/**
	 * The order x, y, m in this array is the order getPropertyDefinitions hands out. get and
	 * setPropertyValue match definitions by identity, so only these instances are accepted.
	 */
	private static final DataPropertyDefinition[] propertyDefinitions=new DataPropertyDefinition[]
		{xDefinition,yDefinition,mDefinition};

	// Coordinate values
	private double x;
	private double y;
	private double m;

	/**
	Create a 2D floating point coordinate
	@param x X coordinate value
	@param y Y coordinate value
	@param m M measure value
	 */
	public Coord2dDoubleM(double x,double y,double m) {
		this.x=x;
		this.y=y;
		this.m=m;
	}

	/**
	Create a 2D floating point coordinate from a Coordinate instance
	@param coordinate Coordinate with x,y,m values
	@return A 2D coordinate
	 */
	public static Coord2dDoubleM fromCoordinate(Coordinate coordinate) {
		// Keeps the source's X, Y and M; its Z is dropped, since this type has none.
		return new Coord2dDoubleM(coordinate.getX(),coordinate.getY(),coordinate.getM());
	}

	public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
		return initializer.setPropertyValues(new Coord2dDoubleM(0,0,0));
	}

	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0,propertyDefinitions,null,null);
	}

	public final void getPropertyValue(DataPropertyDefinition definition,I_PropertyValueSetter setter) throws PropertyNotFoundException {
		if (definition==xDefinition)
			setter.setDouble(x);
		else if (definition==yDefinition)
			setter.setDouble(y);
		else if (definition==mDefinition)
			setter.setDouble(m);
		else
			throw new PropertyNotFoundException(definition);
	}

	public final void setPropertyValue(DataPropertyDefinition definition,I_PropertyValueGetter getter) throws PropertyNotFoundException,InvalidPropertyValueException {
		if (definition==xDefinition)
			x=getter.getDouble();
		else if (definition==yDefinition)
			y=getter.getDouble();
		else if (definition==mDefinition)
			m=getter.getDouble();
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
	 * Ignored, so Z stays 0, whereas setM below does store its value.
	 */
	public final void setZ(double z) {
	}

	public final double getM() {
		return m;
	}

	public final void setM(double m) {
		this.m=m;
	}

	public final String[] getComponentNames() {
		return componentNames;
	}

	/**
	 * Case-insensitive lookup. An unknown name returns null, whereas setComponent throws for it.
	 */
	public final Double getComponent(String name) {
		if (Strings.equalsIgnoreCase(name,"x"))
			return x;
		else if (Strings.equalsIgnoreCase(name,"y"))
			return y;
		else if (Strings.equalsIgnoreCase(name,"m"))
			return m;
		else
			return null;
	}

	/**
	 * A null value for a known name fails with NullPointerException on unboxing.
	 */
	public final void setComponent(String name,Double value) {
		if (Strings.equalsIgnoreCase(name,"x"))
			x=value;
		else if (Strings.equalsIgnoreCase(name,"y"))
			y=value;
		else if (Strings.equalsIgnoreCase(name,"m"))
			m=value;
		else
			throw new IllegalArgumentException("Coord2dDoubleM : Unknown component name '"+name+"'");
	}

	/**
	 * Needs the same class and equal x, y and m. A point at (1,2) with m 5 and one with m 6 differ
	 * here, yet they match under isEqual2D.
	 */
	public final boolean isEqual(Coordinate coordinate) {
		if (coordinate instanceof Coord2dDoubleM) {
			if (coordinate.getX()==x && coordinate.getY()==y && coordinate.getM()==m)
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
	 * M is not compared. The other's Z must be exactly 0.0 to match this type's implicit Z.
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
	 * M plays no part. For this point at (0,0), tolerance 1 and another at (0.5,-0.5,1.0), each
	 * difference is at most 1, so the result is true.
	 */
	public final boolean isNear3D(Coordinate coordinate,double tolerance) {
		if (Math.abs(coordinate.getX()-x)<=tolerance && Math.abs(coordinate.getY()-y)<=tolerance && Math.abs(coordinate.getZ())<=tolerance)
			return true;
		else
			return false;
	}

	public final Coordinate copy() {
		return new Coord2dDoubleM(x,y,m);
	}

	public final long getByteSize() {
		// Adds 24 bytes for three 8-byte doubles to the base object size.
		return MemoryUse.addSize32(MemoryUse.getObjectSize(),24);
	}

	public final String toString() {
		// Prints x, y and m in that order, each with Double's default formatting.
		return "[Coord2dDoubleM:"+x+","+y+","+m+"]";
	}
}
