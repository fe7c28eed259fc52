/*
 * Holds a mutable point of three double coordinates, x, y and z. Typed accessors, case-insensitive
 * component names and data-object property definitions matched by reference all work on the same
 * three fields. M is accepted but not kept: getM gives 0 and setM does nothing. Equality and
 * nearness tests compare only the axes they name, and only isEqual also requires the same concrete
 * class. Conversions from other coordinates and copies both go through the three-argument
 * constructor.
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
import com.torvibex.tool.memory.MemorySizes;

public final class Coord3dDouble extends Coordinate
{
    // Definition des composantes
    /** nom des composantes */
    private static final String[] componentNames = {"x","y","z"};
    
    // Creation de la definition des proprietes
    /** chaque champ de type de proprietes */
    private static final DataPropertyDefinition xProperty = new DataPropertyDefinition
        ("x","x","7", false);
    private static final DataPropertyDefinition yProperty = new DataPropertyDefinition
        ("y","y","7", false);
    private static final DataPropertyDefinition zProperty = new DataPropertyDefinition
        ("z","z","7", false);
    
    /** Tableau contenant toutes les proprietes */
    private static final DataPropertyDefinition[] properties = {xProperty,yProperty,zProperty};
    
    // ---------------
    // PARTIE STOCKAGE
    // ---------------

    /** valeur de la CoordX */
    private double xValue;

    /** valeur de la CoordY */
    private double yValue;

    /** valeur de la CoordZ */
    private double zValue;

    // -------------
    // PARTIE LOGIQUE
    // -------------

    /** constructeur par les valeurs directes */
    public Coord3dDouble(double CoordX, double CoordY, double CoordZ)
    {
        xValue = CoordX;
        yValue = CoordY;
        zValue = CoordZ;
    }

    /** Construit une coordonnee a partir d'une autre coordonnee */
    public static Coord3dDouble fromCoordinate(Coordinate coordinate)
    {
        // Takes only x, y and z from the source, so Coord3dDoubleM(1,2,3,4) becomes (1,2,3) and
        // its M is lost.
        return new Coord3dDouble(coordinate.getX(),coordinate.getY(),coordinate.getZ());
    }

    /** Construit un tableau de proprietes cree a partir des valeurs par defaut */
    public static I_DataObject newDataObject(I_DataObjectInitializer initializer)
    {
        // The initializer receives an instance already at (0,0,0), so properties it leaves unset
        // stay zero; its return value is passed back as is.
        return initializer.setPropertyValues(new Coord3dDouble(0,0,0));
    }
    
    // ------------------------
    // METHODES I_DATA + FILE + MEMORY_USE
    // ------------------------

    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions()
    {
        // Each call makes a new list over the same static array of three definitions, in x, y, z
        // order.
        return new DataPropertyDefinitionList(0,properties,null,null);
    }
    
	/**
	 * Matching uses == on definition objects, so only this class's own static definitions are
	 * found; any other, such as Coord3dDoubleM's x definition, throws PropertyNotFoundException.
	 */
	@Override
	public final void getPropertyValue(DataPropertyDefinition property,I_PropertyValueSetter valueSetter)
        throws PropertyNotFoundException
	{
        if(property==xProperty) valueSetter.setDouble(xValue);
        else if(property==yProperty) valueSetter.setDouble(yValue);
        else if(property==zProperty) valueSetter.setDouble(zValue);
		else throw new PropertyNotFoundException(property);
	}

	@Override
	public final void setPropertyValue(DataPropertyDefinition property,I_PropertyValueGetter valueGetter)
        throws PropertyNotFoundException, InvalidPropertyValueException
	{
        // The getter is consulted only after a match, so an unknown property throws without
        // reading a value.
        if(property==xProperty){ xValue = valueGetter.getDouble(); }
        else if(property==yProperty){ yValue = valueGetter.getDouble(); }
        else if(property==zProperty){ zValue = valueGetter.getDouble(); }
		else throw new PropertyNotFoundException(property);
	}
    
    // --------------------------------------
    // METHODES DE COORDONNEES (LECTURE)
    // --------------------------------------

    @Override
    public final double getX() { return xValue; }

    @Override
    public final void setX(double CoordX)
    {
        xValue = CoordX;
    }

    @Override
    public final double getY() { return yValue; }

    @Override
    public final void setY(double CoordY)
    {
        yValue = CoordY;
    }

    @Override
    public final double getZ() { return zValue; }

    @Override
    public final void setZ(double CoordZ)
    {
        zValue = CoordZ;
    }

    /**
     * No M field exists: getM always answers 0, and setM ignores its argument.
     */
    @Override
    public final double getM() { return 0; }
    
    @Override
    public final void setM(double CoordM)
    {
    }

    // ---------------------------------------
    // METHODES DE COORDONNEES (ECRITURE)
    // ---------------------------------------

    @Override
    public final String[] getComponentNames()
    {
        // The static array is handed out directly and shared by all instances, so callers must
        // treat it as read-only.
        return componentNames;
    }

    /**
     * Lookup ignores case; an unknown name, including "m", returns null rather than throwing.
     */
    @Override
    public final Double getComponent(String componentName)
    {
        if(Strings.equalsIgnoreCase(componentName,"x")) return xValue;
        else if(Strings.equalsIgnoreCase(componentName,"y")) return yValue;
        else if(Strings.equalsIgnoreCase(componentName,"z")) return zValue;
        return null;
    }

    @Override
    public final void setComponent(String componentName,Double value)
    {
        // Once a name matches, a null value throws NullPointerException on unboxing; an unknown
        // name throws IllegalArgumentException and leaves every field as it was.
        if(Strings.equalsIgnoreCase(componentName,"x")) xValue = value;
        else if(Strings.equalsIgnoreCase(componentName,"y")) yValue = value;
        else if(Strings.equalsIgnoreCase(componentName,"z")) zValue = value;
        else throw new IllegalArgumentException(
            "Coord3dDouble : Unknown component name '"+componentName+"'");
    }

    // ---------------------------------------
    // METHODES DE COORDONNEES (COMPARAISON)
    // ---------------------------------------

    @Override
    public final boolean isEqual(Coordinate coordinate)
    {
        // Only another Coord3dDouble can be equal; a Coord3dDoubleM with the same x, y and z is
        // not, though isEqual3D accepts it.
        if(coordinate instanceof Coord3dDouble)
        {
            if(coordinate.getX()==xValue && coordinate.getY()==yValue && coordinate.getZ()==zValue) return true;
            else return false;
        }
        else return false;
    }
    
    /**
     * Works across coordinate types and ignores z; with ==, NaN never matches and -0.0 matches
     * 0.0.
     */
    @Override
    public final boolean isEqual2D(Coordinate coordinate)
    {
        if(coordinate.getX()==xValue && coordinate.getY()==yValue) return true;
        else return false;
    }
    
    @Override
    public final boolean isEqual3D(Coordinate coordinate)
    {
        if(coordinate.getX()==xValue && coordinate.getY()==yValue && coordinate.getZ()==zValue) return true;
        else return false;
    }

    /**
     * Each axis is tested on its own, so the region is a square of half-width delta: with delta
     * 0.5, from (0,0) a point at (0.5,0.5) is near and one at (0.6,0) is not.
     */
    @Override
    public final boolean isNear2D(Coordinate coordinate,double delta)
    {
        if(Math.abs(coordinate.getX()-xValue) <= delta && Math.abs(coordinate.getY()-yValue) <= delta) return true;
        else return false;
    }
    
    /**
     * Adds the z axis to the same per-axis test, giving a cube; a negative delta makes the test
     * false for every point.
     */
    @Override
    public final boolean isNear3D(Coordinate coordinate,double delta)
    {
        if(Math.abs(coordinate.getX()-xValue) <= delta && Math.abs(coordinate.getY()-yValue) <= delta
            && Math.abs(coordinate.getZ()-zValue) <= delta) return true;
        else return false;
    }

    // --------------------------
    // METHODES DE COORDONNEES (COPIE)
    // --------------------------

    @Override
    public final Coordinate copy()
    {
        // Returns a separate object holding the same three values, unaffected by later changes to
        // this one.
        return new Coord3dDouble(xValue,yValue,zValue);
    }

    // -------------------
    // METHODES DE DIVERS
    // -------------------

    @Override
    public final long getByteSize()
    {
        // 8 bytes * 3 . Retourne les tailles de ce qui est en memoire
        return MemorySizes.addSize32(MemorySizes.getObjectSize(),24);
    }
    
    @Override
    public final String toString()
    {
        // For (1,2,3) this gives [Coord3dDouble:1.0,2.0,3.0].
        return "[Coord3dDouble:"+xValue+","+yValue+","+zValue+"]";
    }
}
