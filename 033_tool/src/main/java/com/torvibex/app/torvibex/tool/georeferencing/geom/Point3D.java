/*
 * Holds a named point with X, Y and Z values as a Coordinate, keeping the three values in its own
 * fields and reporting M as 0. Components can be read and written through typed getters and
 * setters or by case-insensitive name, and compared exactly or within a per-axis tolerance against
 * any Coordinate. The data-object property hooks expose no properties: the definition list is
 * empty and both property accessors throw PropertyNotFoundException.
 */
package com.torvibex.app.torvibex.tool.georeferencing.geom;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.memory.MemoryUse;

public class Point3D extends Coordinate
{
    /**
     * Zero-length array passed to the definition list built in getPropertyDefinitions, since no
     * properties are declared.
     */
    private static final DataPropertyDefinition[] EMPTY_DEFINITIONS=new DataPropertyDefinition[0];
    private double x, y, z;
    /**
     * Starts as the empty string, so a point built with the no-argument constructor has a non-null
     * name; the four-argument constructor stores whatever it is given.
     */
    private String name = "";


    public Point3D(){
		super();
	}
	
	public Point3D(double x, double y, double z, String name){
		super();
		this.x = x;
		this.y = y;
		this.z = z;
		this.name = name; 
	}
	
	public String getName(){
		return name;
	}

	public String getCoordString(){
		return x+","+y+","+z;
	}
	
	/**
	 * The initializer pushes values into the point after the parent constructor has run; any
	 * exception it raises reaches the caller.
	 */
	public Point3D(I_DataObjectInitializer initializer) throws Exception {
        super();
        initializer.setPropertyValues(this);
    }

    public DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0,EMPTY_DEFINITIONS,null,null);
    }

    public void getPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueSetter i_propertyValueSetter) throws PropertyNotFoundException {
        throw new PropertyNotFoundException(dataPropertyDefinition);
    }

    public void setPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueGetter i_propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
        throw new PropertyNotFoundException(dataPropertyDefinition);
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public void setX(double x) {
        this.x=x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public void setY(double y) {
        this.y=y;
    }

    @Override
    public double getZ() {
        return z;
    }

    public void setZ(double z) {
        this.z=z;
    }

    /**
     * M is not stored: getM always returns 0 and setM discards its argument.
     */
    public double getM() {
        return 0;
    }

    public void setM(double m) {
        // Nothing to do
    }

    public String[] getComponentNames() {
        return new String[] { "X", "Y", "Z"};
    }

    /**
     * Names match ignoring case, so "x" and "X" both read x; an unknown name gives null rather
     * than an exception.
     */
    public Double getComponent(String s) {
        if (s.equalsIgnoreCase("X"))
            return x;
        if (s.equalsIgnoreCase("Y"))
            return y;
        if (s.equalsIgnoreCase("Z"))
            return z;
        return null;
    }

    /**
     * Unlike getComponent, an unknown name throws IllegalArgumentException, and a null value fails
     * when unboxed into the double field.
     */
    public void setComponent(String s, Double value) {
        if (s.equalsIgnoreCase("X")) {
            x=value;
            return;
        }
        if (s.equalsIgnoreCase("Y")) {
            y=value;
            return;
        }
        if (s.equalsIgnoreCase("Z")) {
            z=value;
            return;
        }

        throw new IllegalArgumentException("Point3D : Unknown component name '"+s+"'");
    }

    /**
     * Only another Point3D can match; any other Coordinate type returns false even with equal
     * values. Comparison uses exact ==, so a NaN component never matches.
     */
    public boolean isEqual(Coordinate coordinate) {
        if (coordinate instanceof Point3D) {
            Point3D point3DCoord=(Point3D)coordinate;
            if ( (point3DCoord.x==this.x) &&
                 (point3DCoord.y==this.y) &&
                 (point3DCoord.z==this.z) )
                return true;
        }
        return false;
    }

    @Override
    public boolean isEqual2D(Coordinate coordinate) {
        if ( (coordinate.getX()==getX()) &&
             (coordinate.getY()==getY()) )
            return true;
        return false;
    }

    public boolean isEqual3D(Coordinate coordinate) {
        if ( (coordinate.getX()==getX()) &&
             (coordinate.getY()==getY()) &&
             (coordinate.getZ()==getZ()) )
            return true;
        return false;
    }

    /**
     * Tolerance is checked per axis and is inclusive, a square rather than a circle: with error
     * 0.5, points differing by (0.5, 0.5) count as near though their distance is about 0.71. A
     * negative error never matches.
     */
    public boolean isNear2D(Coordinate coordinate, double error) {
        if ( (Math.abs(coordinate.getX()-getX())<=error) &&
             (Math.abs(coordinate.getY()-getY())<=error) )
            return true;
        return false;
    }

    public boolean isNear3D(Coordinate coordinate, double error) {
        if ( (Math.abs(coordinate.getX()-getX())<=error) &&
             (Math.abs(coordinate.getY()-getY())<=error) &&
             (Math.abs(coordinate.getZ()-getZ())<=error) )
            return true;
        return false;
    }

    /**
     * The copy is built by the no-argument constructor with x, y and z assigned directly to its
     * fields.
     */
    @Override
    public Coordinate copy() {
        Point3D coord=new Point3D();
        coord.x=x;
        coord.y=y;
        coord.z=z;
        return coord;
    }

    /**
     * Adds the base object size from MemoryUse, fixed byte counts and the size of the name string.
     */
    public long getByteSize() {
        return MemoryUse.getObjectSize()+16+MemoryUse.getByteSize(name)+4;
    }
}
