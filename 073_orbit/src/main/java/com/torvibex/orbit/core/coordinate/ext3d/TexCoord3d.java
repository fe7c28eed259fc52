/*
 * Holds a point as five doubles, x, y and z plus u and v, and exposes them three ways: plain
 * getters and setters, case-insensitive lookup by component name, and the data-object property
 * interface keyed by the static property definitions. All three paths read and write the same five
 * fields, so a value set through one is seen through the others. M is not stored: reads give 0.0
 * and writes are dropped. The equality and nearness checks compare fields directly with another
 * Coordinate, and copy, fromCoordinate and newDataObject build new instances.
 */
package com.torvibex.orbit.core.coordinate.ext3d;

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

public final class TexCoord3d extends Coordinate {
	/**
	 * getComponentNames hands out this shared array as is, not a copy; its order matches the
	 * constructor arguments and toString.
	 */
	private static final String[] componentNames={"x", "y", "z", "u", "v"};

	/**
	 * The property getter and setter below match definitions by reference, so only these exact
	 * static objects select a field; an equal but separate definition object is rejected.
	 */
	private static final DataPropertyDefinition xProperty=new DataPropertyDefinition("x", "x", "7", false);
	private static final DataPropertyDefinition yProperty=new DataPropertyDefinition("y", "y", "7", false);
	private static final DataPropertyDefinition zProperty=new DataPropertyDefinition("z", "z", "7", false);
	private static final DataPropertyDefinition uProperty=new DataPropertyDefinition("u", "u", "7", false);
	private static final DataPropertyDefinition vProperty=new DataPropertyDefinition("v", "v", "7", false);
	private static final DataPropertyDefinition[] properties=new DataPropertyDefinition[]{xProperty, yProperty, zProperty, uProperty, vProperty};

    /**
	 * Create a new Coordinate from its ordinates.
	 * 
	 * @param x
	 * @param y
	 * @param z
	 * @param u
	 * @param v
	 */
	public TexCoord3d(double x, double y, double z, double u, double v) {
		this.x=x;
		this.y=y;
		this.z=z;
		this.u=u;
		this.v=v;
	}

	/**
	 * Create a new coordinate from another coordinate (only the x, y, z, u
	 * and v ordinates are kept).
	 * 
	 * @param coordinate
	 *            the provided coordinate, may specify more ordinates,
	 *            additional ordinates will be ignored.
	 * @return A new Coordinate of type TexCoord3d.
	 */
	public static TexCoord3d fromCoordinate(Coordinate coordinate) {
		// Only these five getters are read from the source, so any M or other ordinates it carries
		// are dropped.
		return new TexCoord3d(coordinate.getX(), coordinate.getY(), coordinate.getZ(), coordinate.getU(), coordinate.getV());
	}

	public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
		// Starts from an all-zero instance and lets the initializer apply values; whatever the
		// initializer returns is the result.
		return initializer.setPropertyValues(new TexCoord3d(0, 0, 0, 0, 0));
	}

	// -------------------------------------------------------------------------------------------------------------------
	// I_DataObject API
	// -------------------------------------------------------------------------------------------------------------------

	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		// Each call builds a new list around the shared five-entry array.
		return new DataPropertyDefinitionList(0, properties, null, null);
	}

	@Override
	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		// An unknown definition throws PropertyNotFoundException, unlike getComponent, which
		// returns null for an unknown name.
		if(propertyDefinition==xProperty)
			setter.setDouble(x);
		else if(propertyDefinition==yProperty)
			setter.setDouble(y);
		else if(propertyDefinition==zProperty)
			setter.setDouble(z);
		else if(propertyDefinition==uProperty)
			setter.setDouble(u);
		else if(propertyDefinition==vProperty)
			setter.setDouble(v);
		else
			throw new PropertyNotFoundException(propertyDefinition);
	}

	@Override
	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
		if(propertyDefinition==xProperty)
			x=getter.getDouble();
		else if(propertyDefinition==yProperty)
			y=getter.getDouble();
		else if(propertyDefinition==zProperty)
			z=getter.getDouble();
		else if(propertyDefinition==uProperty)
			u=getter.getDouble();
		else if(propertyDefinition==vProperty)
			v=getter.getDouble();
		else
			throw new PropertyNotFoundException(propertyDefinition);
	}

	// -------------------------------------------------------------------------------------------------------------------
	// GEOM COORDINATE API
	// -------------------------------------------------------------------------------------------------------------------

	private double x;
	private double y;
	private double z;
	private double u;
	private double v;

    @Override
    public final double getX() {
		return x;
	}

	@Override
	public final void setX(double x) {
		this.x=x;
	}

    @Override
    public final double getY() {
		return y;
	}

	@Override
	public final void setY(double y) {
		this.y=y;
	}

    @Override
    public final double getZ() {
		return z;
	}

	@Override
	public final void setZ(double z) {
		this.z=z;
	}

    @Override
    public final double getM() {
		// No M is stored, so this always returns 0.0 and setM discards its argument.
		return 0.0;
	}

	@Override
	public final void setM(double m) {
	}

	@Override
	public final double getU() {
		return u;
	}

	@Override
	public final void setU(double u) {
		this.u=u;
	}

    @Override
    public final double getV() {
		return v;
	}

	@Override
	public final void setV(double v) {
		this.v=v;
	}

    @Override
    public final String[] getComponentNames() {
		return componentNames;
	}

    @Override
    public final Double getComponent(String componentName) {
		// Names match regardless of case, so "U" reads u; a name outside the five returns null
		// instead of throwing.
		if(Strings.equalsIgnoreCase(componentName, "x"))
			return x;
		if(Strings.equalsIgnoreCase(componentName, "y"))
			return y;
		if(Strings.equalsIgnoreCase(componentName, "z"))
			return z;
		if(Strings.equalsIgnoreCase(componentName, "u"))
			return u;
		if(Strings.equalsIgnoreCase(componentName, "v"))
			return v;
		return null;
	}

    @Override
    public final void setComponent(String componentName, Double ordinate) {
		// Unlike getComponent, an unknown name throws IllegalArgumentException; a null ordinate
		// fails on unboxing before any field changes.
		if(Strings.equalsIgnoreCase(componentName, "x"))
			x=ordinate.doubleValue();
		else if(Strings.equalsIgnoreCase(componentName, "y"))
			y=ordinate.doubleValue();
		else if(Strings.equalsIgnoreCase(componentName, "z"))
			z=ordinate.doubleValue();
		else if(Strings.equalsIgnoreCase(componentName, "u"))
			u=ordinate.doubleValue();
		else if(Strings.equalsIgnoreCase(componentName, "v"))
			v=ordinate.doubleValue();
		else
			throw new IllegalArgumentException("TexCoord3d : Unknown component name '" + componentName + "'");
	}

    @Override
    public final boolean isEqual(Coordinate coordinate) {
		if(coordinate instanceof TexCoord3d) {
			// Plain == on doubles means a NaN in any field makes this false even against a copy,
			// while 0.0 and -0.0 compare equal. A Coordinate of another class is never equal here,
			// even with the same five values.
			if( (coordinate.getX()==x) && (coordinate.getY()==y) && (coordinate.getZ()==z) && (coordinate.getU()==u) && (coordinate.getV()==v))
				return true;
			else
				return false;
		}
		else
			return false;
	}

    @Override
    public final boolean isEqual2D(Coordinate coordinate) {
		// Accepts any Coordinate type and ignores z, u and v.
		if( (coordinate.getX()==x) && (coordinate.getY()==y))
			return true;
		else
			return false;
	}

    @Override
    public final boolean isEqual3D(Coordinate coordinate) {
		if( (coordinate.getX()==x) && (coordinate.getY()==y) && (coordinate.getZ()==z))
			return true;
		else
			return false;
	}

    @Override
    public final boolean isNear2D(Coordinate coordinate, double epsilon) {
		// Each axis is tested separately with an inclusive bound, giving a box rather than a
		// circle: with epsilon 0.5 and offsets of 0.5 and 0.5 this returns true, though the
		// straight-line distance is about 0.71. A negative epsilon always gives false.
		if( (Math.abs(coordinate.getX()-x)<=epsilon) && (Math.abs(coordinate.getY()-y)<=epsilon))
			return true;
		else
			return false;
	}

    @Override
    public final boolean isNear3D(Coordinate coordinate, double epsilon) {
		if( (Math.abs(coordinate.getX()-x)<=epsilon) && (Math.abs(coordinate.getY()-y)<=epsilon) && (Math.abs(coordinate.getZ()-z)<=epsilon))
			return true;
		else
			return false;
	}

    @Override
    public final Coordinate copy() {
		// The copy is a separate TexCoord3d, so later setters on either object leave the other
		// unchanged.
		return new TexCoord3d(x, y, z, u, v);
	}

    @Override
    public final long getByteSize() {
		// Combines the base object size from MemoryUse with a fixed 40 through addSize32.
		return MemoryUse.addSize32(MemoryUse.getObjectSize(), 40);
	}

    /**
     * For example new TexCoord3d(1, 2, 3, 0.5, 0.25) prints as [TexCoord3d:1.0,2.0,3.0,0.5,0.25].
     */
    @Override
    public final String toString() {
		// [TexCoord3d:x,y,z,u,v]
		return "[TexCoord3d:" + x + "," + y + "," + z + "," + u + "," + v + "]";
	}
}
