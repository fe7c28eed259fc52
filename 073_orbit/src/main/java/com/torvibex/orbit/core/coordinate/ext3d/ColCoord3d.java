/*
 * Holds a mutable point made of three double coordinates plus a fourth double component c. Typed
 * getters and setters, case-insensitive component names and data-object property definitions
 * matched by reference all read and write the same four fields. The inherited M, U and V accessors
 * keep nothing: reads give 0 and writes are dropped. Equality tests compare with == on doubles,
 * and nearness tests apply a tolerance on each axis. Only isEqual also checks c and the concrete
 * class.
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

public final class ColCoord3d extends Coordinate
{
    // Definition des composantes
    /** nom des composantes */
    private static final String[] componentNames = {"x","y","z","c"};

    // Creation de la definition des proprietes
    /** chaque champ de type de proprietes */
    private static final DataPropertyDefinition xProperty = new DataPropertyDefinition
        ("x","x","7", false);
    private static final DataPropertyDefinition yProperty = new DataPropertyDefinition
        ("y","y","7", false);
    private static final DataPropertyDefinition zProperty = new DataPropertyDefinition
        ("z","z","7", false);
    /**
     * The c definition differs from the x, y and z ones only in its third argument; all four are
     * shared by every instance and matched by reference in the property methods.
     */
    private static final DataPropertyDefinition cProperty = new DataPropertyDefinition
        ("c","c","4", false);
    
    /** Tableau contenant toutes les proprietes */
    private static final DataPropertyDefinition[] properties = {
        xProperty,yProperty,zProperty,cProperty };
    
    // ---------------
    // PARTIE STOCKAGE
    // ---------------

    /** valeur de la CoordX */
    private double xValue;

    /** valeur de la CoordY */
    private double yValue;

    /** valeur de la CoordZ */
    private double zValue;

    /** valeur de la CoordC */
    private double cValue;

    // -------------
    // PARTIE LOGIQUE
    // -------------

    /** constructeur par les valeurs directes */
    public ColCoord3d(double CoordX, double CoordY, double CoordZ, double Colour)
    {
        xValue = CoordX;
        yValue = CoordY;
        zValue = CoordZ;
        cValue = Colour;
    }

    /** Construit une coordonnee a partir d'une autre coordonnee */
    public static ColCoord3d fromCoordinate(Coordinate coordinate)
    {
        // The four values are read once, so later changes to the source do not reach the result,
        // and the source's M, U and V are dropped.
        return new ColCoord3d
            (coordinate.getX(),coordinate.getY(),coordinate.getZ(),coordinate.getC());
    }

    /** Construit un tableau de proprietes cree a partir des valeurs par defaut */
    public static I_DataObject newDataObject(I_DataObjectInitializer initializer)
    {
        // Every property starts at 0 before the initializer runs, so any it leaves unset reads 0;
        // the result is whatever the initializer returns.
        return initializer.setPropertyValues(new ColCoord3d(0,0,0,0));
    }
    
    // ------------------------
    // METHODES I_DATA + FILE + MEMORY_USE
    // ------------------------

    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions()
    {
        // A new list is built on each call, but it always wraps the same static array, in x, y, z,
        // c order.
        return new DataPropertyDefinitionList(0,properties,null,null);
    }
    
	/**
	 * Dispatch uses ==, not equals: only the four static definitions above match, and any other
	 * definition object, even one with the same name, throws PropertyNotFoundException.
	 */
	@Override
	public final void getPropertyValue(DataPropertyDefinition property,I_PropertyValueSetter valueSetter)
        throws PropertyNotFoundException
	{
        if(property==xProperty) valueSetter.setDouble(xValue);
        else if(property==yProperty) valueSetter.setDouble(yValue);
        else if(property==zProperty) valueSetter.setDouble(zValue);
        else if(property==cProperty) valueSetter.setDouble(cValue);
		else throw new PropertyNotFoundException(property);
	}

	/**
	 * The getter is read only after a property matched, so an unknown property throws before any
	 * value is consumed or any field changes.
	 */
	@Override
	public final void setPropertyValue(DataPropertyDefinition property,I_PropertyValueGetter valueGetter)
        throws PropertyNotFoundException, InvalidPropertyValueException
	{
        if(property==xProperty){ xValue = valueGetter.getDouble(); }
        else if(property==yProperty){ yValue = valueGetter.getDouble(); }
        else if(property==zProperty){ zValue = valueGetter.getDouble(); }
        else if(property==cProperty){ cValue = valueGetter.getDouble(); }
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
     * M is not stored: setM(5) followed by getM() still returns 0.
     */
    @Override
    public final double getM() { return 0; }

    @Override
    public final void setM(double CoordM)
    {
    }

    /**
     * U and V follow the same pattern as M: 0 on read, writes ignored.
     */
    @Override
    public final double getU() { return 0; }

    @Override
    public final void setU(double CoordU)
    {
    }

    @Override
    public final double getV() { return 0; }

    @Override
    public final void setV(double CoordV)
    {
    }

    @Override
    public final double getC() { return cValue; }

    @Override
    public final void setC(double coordC)
    {
        cValue = coordC;
    }

    // ---------------------------------------
    // METHODES DE COORDONNEES (ECRITURE)
    // ---------------------------------------

    @Override
    public final String[] getComponentNames()
    {
        // The shared static array itself is returned, so callers must not change its entries,
        // which would change the names seen by every instance.
        return componentNames;
    }

    /**
     * Names match regardless of case, so "X" reads xValue; any other name, "m" included, gives
     * null instead of throwing, unlike setComponent.
     */
    @Override
    public final Double getComponent(String componentName)
    {
        if(Strings.equalsIgnoreCase(componentName,"x")) return xValue;
        else if(Strings.equalsIgnoreCase(componentName,"y")) return yValue;
        else if(Strings.equalsIgnoreCase(componentName,"z")) return zValue;
        else if(Strings.equalsIgnoreCase(componentName,"c")) return cValue;
        return null;
    }

    @Override
    public final void setComponent(String componentName,Double value)
    {
        // A null value passes the name test and then throws NullPointerException when unboxed into
        // the field; an unknown name throws IllegalArgumentException and changes nothing.
        if(Strings.equalsIgnoreCase(componentName,"x")) xValue = value;
        else if(Strings.equalsIgnoreCase(componentName,"y")) yValue = value;
        else if(Strings.equalsIgnoreCase(componentName,"z")) zValue = value;
        else if(Strings.equalsIgnoreCase(componentName,"c")) cValue = value;
        else throw new IllegalArgumentException(
            "ColCoord3d : Unknown component name '"+componentName+"'");
    }

    // ---------------------------------------
    // METHODES DE COORDONNEES (COMPARAISON)
    // ---------------------------------------

    @Override
    public final boolean isEqual(Coordinate coordinate)
    {
        // Needs the same class and equal x, y, z and c; because == is used, NaN components never
        // match, while 0.0 and -0.0 do.
        if(coordinate instanceof ColCoord3d)
        {
            if(coordinate.getX()==xValue && coordinate.getY()==yValue
                && coordinate.getZ()==zValue && coordinate.getC()==cValue) return true;
            else return false;
        }
        else return false;
    }

    /**
     * Any Coordinate type is accepted and z and c are ignored, so ColCoord3d(1,2,3,9) and
     * Coord3dDouble(1,2,7) are equal in 2D.
     */
    @Override
    public final boolean isEqual2D(Coordinate coordinate)
    {
        if(coordinate.getX()==xValue && coordinate.getY()==yValue) return true;
        else return false;
    }
    
    /**
     * Adds z to the 2D test; colour is never compared.
     */
    @Override
    public final boolean isEqual3D(Coordinate coordinate)
    {
        if(coordinate.getX()==xValue && coordinate.getY()==yValue && coordinate.getZ()==zValue) return true;
        else return false;
    }

    /**
     * Each axis is tested separately, giving a square rather than a circle: from (0,0), a point at
     * (1,1) with delta 1 is near although its distance is about 1.41; a negative delta or any NaN
     * gives false.
     */
    @Override
    public final boolean isNear2D(Coordinate coordinate,double delta)
    {
        if(Math.abs(coordinate.getX()-xValue) <= delta && Math.abs(coordinate.getY()-yValue) <= delta) return true;
        else return false;
    }
    
    /**
     * The same per-axis test extended to z, so the tolerance region is a cube of half-width delta.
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
        // The copy holds its own four values; later changes to either object do not reach the
        // other.
        return new ColCoord3d(xValue,yValue,zValue,cValue);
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
        // Doubles use Java's default text form, so (1,2,3,0.5) prints as
        // [ColCoord3d:1.0,2.0,3.0,0.5].
        return "[ColCoord3d:"+xValue+","+yValue+","+zValue+","+cValue+"]";
    }
}
