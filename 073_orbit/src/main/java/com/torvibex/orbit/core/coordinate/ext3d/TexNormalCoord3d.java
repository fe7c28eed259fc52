/*
 * Holds a point as eight doubles: position x, y and z, the u and v pair, and nx, ny and nz. Plain
 * accessors, case-insensitive lookup by component name and the data-object property interface all
 * read and write the same eight fields, so a value set through one is seen through the others. M
 * is not stored: reads give 0.0 and writes are dropped. Full equality requires the same class and
 * all eight values, while the 2D and 3D equality and nearness checks look only at position. copy,
 * fromCoordinate and newDataObject build new instances.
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

public final class TexNormalCoord3d extends Coordinate {
	/**
	 * getComponentNames returns this shared array itself. Its order follows the constructor
	 * arguments and the toString output.
	 */
	private static final String[] componentNames={"x", "y", "z", "u", "v", "nx", "ny", "nz"};

	/**
	 * Property lookups compare against these objects by reference, so a caller must pass the exact
	 * definitions listed by getPropertyDefinitions; a separately built definition with the same
	 * name throws PropertyNotFoundException.
	 */
	private static final DataPropertyDefinition xProperty=new DataPropertyDefinition("x", "x", "7", false);
	private static final DataPropertyDefinition yProperty=new DataPropertyDefinition("y", "y", "7", false);
	private static final DataPropertyDefinition zProperty=new DataPropertyDefinition("z", "z", "7", false);
	private static final DataPropertyDefinition uProperty=new DataPropertyDefinition("u", "u", "7", false);
	private static final DataPropertyDefinition vProperty=new DataPropertyDefinition("v", "v", "7", false);
	private static final DataPropertyDefinition nxProperty=new DataPropertyDefinition("nx", "nx", "7", false);
	private static final DataPropertyDefinition nyProperty=new DataPropertyDefinition("ny", "ny", "7", false);
	private static final DataPropertyDefinition nzProperty=new DataPropertyDefinition("nz", "nz", "7", false);
	private static final DataPropertyDefinition[] properties=new DataPropertyDefinition[]{xProperty, yProperty, zProperty, uProperty, vProperty, nxProperty, nyProperty, nzProperty};

    /**
	 * Create a new Coordinate from its ordinates.
	 * 
	 * @param x
	 * @param y
	 * @param z
	 * @param u
	 * @param v
	 * @param nx
	 * @param ny
	 * @param nz
	 */
	public TexNormalCoord3d(double x, double y, double z, double u, double v, double nx, double ny, double nz) {
		// No value is checked or rescaled, so nx, ny and nz keep whatever length the caller
		// passes, and NaN or infinite values are stored as given.
		this.x=x;
		this.y=y;
		this.z=z;
		this.u=u;
		this.v=v;
		this.nx=nx;
		this.ny=ny;
		this.nz=nz;
	}

	/**
	 * Create a new coordinate from another coordinate (only the x, y, z, u,
	 * v, nx, ny and nz ordinates are kept).
	 * 
	 * @param coordinate
	 *            the provided coordinate, may specify more ordinates,
	 *            additional ordinates will be ignored.
	 * @return A new Coordinate of type TexNormalCoord3d.
	 */
	public static TexNormalCoord3d fromCoordinate(Coordinate coordinate) {
		// Reads eight getters from the source, so what u, v and the n values become depends on
		// that source class's getters; its M is dropped.
		return new TexNormalCoord3d(coordinate.getX(), coordinate.getY(), coordinate.getZ(), coordinate.getU(), coordinate.getV(), coordinate.getNX(), coordinate.getNY(), coordinate.getNZ());
	}

	public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
		// Every field starts at 0 before the initializer applies its values; the initializer's
		// return value is what the caller gets.
		return initializer.setPropertyValues(new TexNormalCoord3d(0, 0, 0, 0, 0, 0, 0, 0));
	}

	// -------------------------------------------------------------------------------------------------------------------
	// I_DataObject API
	// -------------------------------------------------------------------------------------------------------------------

	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		// Each call builds a new list around the shared eight-entry array.
		return new DataPropertyDefinitionList(0, properties, null, null);
	}

	@Override
	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		// Exactly one field is read per call; an unmatched definition throws instead of writing
		// nothing to the setter.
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
		else if(propertyDefinition==nxProperty)
			setter.setDouble(nx);
		else if(propertyDefinition==nyProperty)
			setter.setDouble(ny);
		else if(propertyDefinition==nzProperty)
			setter.setDouble(nz);
		else
			throw new PropertyNotFoundException(propertyDefinition);
	}

	@Override
	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
		// Only the matched field is written; an unmatched definition throws before any field
		// changes.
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
		else if(propertyDefinition==nxProperty)
			nx=getter.getDouble();
		else if(propertyDefinition==nyProperty)
			ny=getter.getDouble();
		else if(propertyDefinition==nzProperty)
			nz=getter.getDouble();
		else
			throw new PropertyNotFoundException(propertyDefinition);
	}

	// -------------------------------------------------------------------------------------------------------------------
	// GEOM COORDINATE API
	// -------------------------------------------------------------------------------------------------------------------

	private double x;
	/**
	 * Together with x, these fields are the only state; every access path reads or writes them
	 * directly.
	 */
	private double y;
	private double z;
	private double u;
	private double v;
	private double nx;
	private double ny;
	private double nz;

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
		// No M is stored, so this always returns 0.0 and setM ignores its argument.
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
	public final double getNX() {
		return nx;
	}

	@Override
	public final void setNX(double nx) {
		this.nx=nx;
	}

    @Override
    public final double getNY() {
		return ny;
	}

	@Override
	public final void setNY(double ny) {
		this.ny=ny;
	}

    @Override
    public final double getNZ() {
		return nz;
	}

	@Override
	public final void setNZ(double nz) {
		this.nz=nz;
	}

    @Override
    public final String[] getComponentNames() {
		return componentNames;
	}

    @Override
    public final Double getComponent(String componentName) {
		// Case is ignored, so "NX" reads nx; any other name returns null rather than throwing.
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
		if(Strings.equalsIgnoreCase(componentName, "nx"))
			return nx;
		if(Strings.equalsIgnoreCase(componentName, "ny"))
			return ny;
		if(Strings.equalsIgnoreCase(componentName, "nz"))
			return nz;
		return null;
	}

    @Override
    public final void setComponent(String componentName, Double ordinate) {
		// An unknown name throws IllegalArgumentException, and a null ordinate throws on unboxing
		// before any field is written.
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
		else if(Strings.equalsIgnoreCase(componentName, "nx"))
			nx=ordinate.doubleValue();
		else if(Strings.equalsIgnoreCase(componentName, "ny"))
			ny=ordinate.doubleValue();
		else if(Strings.equalsIgnoreCase(componentName, "nz"))
			nz=ordinate.doubleValue();
		else
			throw new IllegalArgumentException("TexNormalCoord3d : Unknown component name '" + componentName + "'");
	}

    @Override
    public final boolean isEqual(Coordinate coordinate) {
		if(coordinate instanceof TexNormalCoord3d) {
			// All eight fields must match with ==: two points at the same position differing only
			// in nz give false here while isEqual3D gives true. NaN in any field makes it false,
			// and another Coordinate class is never equal.
			if( (coordinate.getX()==x) && (coordinate.getY()==y) && (coordinate.getZ()==z) && (coordinate.getU()==u) && (coordinate.getV()==v) && (coordinate.getNX()==nx) && (coordinate.getNY()==ny) && (coordinate.getNZ()==nz))
				return true;
			else
				return false;
		}
		else
			return false;
	}

    @Override
    public final boolean isEqual2D(Coordinate coordinate) {
		// Works with any Coordinate type and compares only x and y.
		if( (coordinate.getX()==x) && (coordinate.getY()==y))
			return true;
		else
			return false;
	}

    @Override
    public final boolean isEqual3D(Coordinate coordinate) {
		// Ignores u, v, nx, ny and nz, so only position decides the result.
		if( (coordinate.getX()==x) && (coordinate.getY()==y) && (coordinate.getZ()==z))
			return true;
		else
			return false;
	}

    @Override
    public final boolean isNear2D(Coordinate coordinate, double epsilon) {
		if( (Math.abs(coordinate.getX()-x)<=epsilon) && (Math.abs(coordinate.getY()-y)<=epsilon))
			return true;
		else
			return false;
	}

    @Override
    public final boolean isNear3D(Coordinate coordinate, double epsilon) {
		// Per-axis inclusive box test: with epsilon 0.1 and offsets of 0.1, 0 and 0.1 this returns
		// true, while an offset of 0.11 on any one axis gives false. A negative epsilon always
		// gives false.
		if( (Math.abs(coordinate.getX()-x)<=epsilon) && (Math.abs(coordinate.getY()-y)<=epsilon) && (Math.abs(coordinate.getZ()-z)<=epsilon))
			return true;
		else
			return false;
	}

    @Override
    public final Coordinate copy() {
		// Builds an independent instance with all eight values, so changing one afterwards does
		// not affect the other.
		return new TexNormalCoord3d(x, y, z, u, v, nx, ny, nz);
	}

    @Override
    public final long getByteSize() {
		// Combines the base object size from MemoryUse with a fixed 64 through addSize32.
		return MemoryUse.addSize32(MemoryUse.getObjectSize(), 64);
	}

    /**
     * For example new TexNormalCoord3d(1, 2, 3, 0.5, 0.25, 0, 0, 1) prints as
     * [TexNormalCoord3d:1.0,2.0,3.0,0.5,0.25,0.0,0.0,1.0].
     */
    @Override
    public final String toString() {
		// [TexNormalCoord3d:x,y,z,u,v,nx,ny,nz]
		return "[TexNormalCoord3d:" + x + "," + y + "," + z + "," + u + "," + v + "," + nx + "," + ny + "," + nz + "]";
	}
}
