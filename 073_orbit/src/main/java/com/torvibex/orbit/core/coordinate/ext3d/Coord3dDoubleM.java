/*
 * Holds a mutable point of three double coordinates plus a measure m, stored in four fields. Typed
 * accessors, case-insensitive component names and data-object property definitions matched by
 * reference all read and write these fields. Unlike Coord3dDouble, M is a real field here, so setM
 * and getM round-trip. The 2D and 3D equality and nearness tests never look at m. Only isEqual
 * compares it, and only against another Coord3dDoubleM.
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

public final class Coord3dDoubleM extends Coordinate
{
    // Definition des composantes
    /** nom des composantes */
    private static final String[] componentNames = {"x","y","z","m"};
    
    // Creation de la definition des proprietes
    /** chaque champ de type de proprietes */
    private static final DataPropertyDefinition xProperty = new DataPropertyDefinition
        ("x","x","7", false);
    private static final DataPropertyDefinition yProperty = new DataPropertyDefinition
        ("y","y","7", false);
    private static final DataPropertyDefinition zProperty = new DataPropertyDefinition
        ("z","z","7", false);
    /**
     * The m definition has the same third argument as the x, y and z ones; the four objects are
     * static and matched by reference in the property methods.
     */
    private static final DataPropertyDefinition mProperty = new DataPropertyDefinition
        ("m","m","7", false);
    
    /** Tableau contenant toutes les proprietes */
    private static final DataPropertyDefinition[] properties = {
        xProperty,yProperty,zProperty,mProperty };

    // ---------------
    // PARTIE STOCKAGE
    // ---------------

    /** valeur de la CoordX */
    private double xValue;

    /** valeur de la CoordY */
    private double yValue;

    /** valeur de la CoordZ */
    private double zValue;

    /** valeur de la CoordM */
    private double mValue;

    // -------------
    // PARTIE LOGIQUE
    // -------------

    /** constructeur par les valeurs directes */
    public Coord3dDoubleM(double CoordX, double CoordY, double CoordZ, double CoordM)
    {
        xValue = CoordX;
        yValue = CoordY;
        zValue = CoordZ;
        mValue = CoordM;
    }

    /** Construit une coordonnee a partir d'une autre coordonnee */
    public static Coord3dDoubleM fromCoordinate(Coordinate coordinate)
    {
        // M comes from the source's getM, so ColCoord3d(1,2,3,5) becomes (1,2,3,0): ColCoord3d
        // answers 0 for M, and its colour is dropped.
        return new Coord3dDoubleM
            (coordinate.getX(),coordinate.getY(),coordinate.getZ(),coordinate.getM());
    }

    /** Construit un tableau de proprietes cree a partir des valeurs par defaut */
    public static I_DataObject newDataObject(I_DataObjectInitializer initializer)
    {
        // All four values start at 0 before the initializer sets any of them; whatever it returns
        // is the result.
        return initializer.setPropertyValues(new Coord3dDoubleM(0,0,0,0));
    }
    
    // ------------------------
    // METHODES I_DATA + FILE + MEMORY_USE
    // ------------------------

    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions()
    {
        // A fresh list on each call, always over the same four static definitions in x, y, z, m
        // order.
        return new DataPropertyDefinitionList(0,properties,null,null);
    }
    
	/**
	 * Comparison is by reference, so a definition taken from ColCoord3d or Coord3dDouble, even one
	 * named x, is not found here and PropertyNotFoundException is thrown.
	 */
	@Override
	public final void getPropertyValue(DataPropertyDefinition property,I_PropertyValueSetter valueSetter)
        throws PropertyNotFoundException
	{
        if(property==xProperty) valueSetter.setDouble(xValue);
        else if(property==yProperty) valueSetter.setDouble(yValue);
        else if(property==zProperty) valueSetter.setDouble(zValue);
        else if(property==mProperty) valueSetter.setDouble(mValue);
		else throw new PropertyNotFoundException(property);
	}

	/**
	 * The getter is read once and only for a matched property; an unmatched one throws before any
	 * field changes.
	 */
	@Override
	public final void setPropertyValue(DataPropertyDefinition property,I_PropertyValueGetter valueGetter)
        throws PropertyNotFoundException, InvalidPropertyValueException
	{
        if(property==xProperty){ xValue = valueGetter.getDouble(); }
        else if(property==yProperty){ yValue = valueGetter.getDouble(); }
        else if(property==zProperty){ zValue = valueGetter.getDouble(); }
        else if(property==mProperty){ mValue = valueGetter.getDouble(); }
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
     * Unlike ColCoord3d and Coord3dDouble, M is kept: setM(4) followed by getM() returns 4.
     */
    @Override
    public final double getM() { return mValue; }

    @Override
    public final void setM(double CoordM)
    {
        mValue = CoordM;
    }

    // ---------------------------------------
    // METHODES DE COORDONNEES (ECRITURE)
    // ---------------------------------------

    @Override
    public final String[] getComponentNames()
    {
        // The returned array is the shared static one; changing an entry would rename that
        // component for every instance.
        return componentNames;
    }

    /**
     * Names match regardless of case; an unknown name such as "c" returns null, whereas
     * setComponent would throw.
     */
    @Override
    public final Double getComponent(String componentName)
    {
        if(Strings.equalsIgnoreCase(componentName,"x")) return xValue;
        else if(Strings.equalsIgnoreCase(componentName,"y")) return yValue;
        else if(Strings.equalsIgnoreCase(componentName,"z")) return zValue;
        else if(Strings.equalsIgnoreCase(componentName,"m")) return mValue;
        return null;
    }

    @Override
    public final void setComponent(String componentName,Double value)
    {
        // A null value throws NullPointerException on unboxing into the matched field; an unknown
        // name throws IllegalArgumentException and leaves every field unchanged.
        if(Strings.equalsIgnoreCase(componentName,"x")) xValue = value;
        else if(Strings.equalsIgnoreCase(componentName,"y")) yValue = value;
        else if(Strings.equalsIgnoreCase(componentName,"z")) zValue = value;
        else if(Strings.equalsIgnoreCase(componentName,"m")) mValue = value;
        else throw new IllegalArgumentException(
            "Coord3dDoubleM : Unknown component name '"+componentName+"'");
    }

    // ---------------------------------------
    // METHODES DE COORDONNEES (COMPARAISON)
    // ---------------------------------------

    @Override
    public final boolean isEqual(Coordinate coordinate)
    {
        // Needs the same class and all four values equal by ==, so two points that differ only in
        // m are unequal here yet equal under isEqual3D.
        if(coordinate instanceof Coord3dDoubleM)
        {
            if(coordinate.getX()==xValue && coordinate.getY()==yValue
                && coordinate.getZ()==zValue && coordinate.getM()==mValue) return true;
            else return false;
        }
        else return false;
    }

    /**
     * Ignores z and m and accepts any Coordinate type; a NaN in x or y makes the result false.
     */
    @Override
    public final boolean isEqual2D(Coordinate coordinate)
    {
        if(coordinate.getX()==xValue && coordinate.getY()==yValue) return true;
        else return false;
    }
    
    /**
     * Ignores m, so Coord3dDoubleM(1,2,3,4) and Coord3dDouble(1,2,3) are equal in 3D.
     */
    @Override
    public final boolean isEqual3D(Coordinate coordinate)
    {
        if(coordinate.getX()==xValue && coordinate.getY()==yValue && coordinate.getZ()==zValue) return true;
        else return false;
    }

    /**
     * The tolerance applies to each axis, not to the distance: with delta 2, offsets of (2,-2)
     * still count as near.
     */
    @Override
    public final boolean isNear2D(Coordinate coordinate,double delta)
    {
        if(Math.abs(coordinate.getX()-xValue) <= delta && Math.abs(coordinate.getY()-yValue) <= delta) return true;
        else return false;
    }
    
    /**
     * The same per-axis test with z added; m plays no part, and a negative delta rejects every
     * point.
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
        // The copy carries m as well and is independent of this object afterwards.
        return new Coord3dDoubleM(xValue,yValue,zValue,mValue);
    }

    // -------------------
    // METHODES DE DIVERS
    // -------------------

    @Override
    public final long getByteSize()
    {
        // 8 bytes * 4 . Retourne les tailles de ce qui est en memoire
        return MemoryUse.addSize32(MemoryUse.getObjectSize(),32);
    }

    @Override
    public final String toString()
    {
        // For (1,2,3,4) this gives [Coord3dDoubleM:1.0,2.0,3.0,4.0].
        return "[Coord3dDoubleM:"+xValue+","+yValue+","+zValue+","+mValue+"]";
    }
}
