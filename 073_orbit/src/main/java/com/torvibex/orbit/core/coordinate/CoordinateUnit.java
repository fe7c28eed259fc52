package com.torvibex.orbit.core.coordinate;

import com.torvibex.tool.Strings;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Immutable-looking value object for a length unit, also usable as a data object whose fields can
 * be overwritten through setPropertyValue. Each unit stores both conversion factors independently;
 * nothing derives one from the other, so they must be kept reciprocal (for example 0.3048 *
 * 3.280839895013123 is about 1).
 */
public final class CoordinateUnit implements I_DataObject
{
    /**************************************************************************
     * The specific identifiers for coordinate units.
     *************************************************************************/

    public static final String UNIT_ID_METRE   = "metre";
    /**
     * Unit identifiers matched by checkName: "metre" is an alias of _METER, "foot" equals the name
     * of _FOOT, and "ftUS" equals the abbreviation of _FOOT_US.
     */
    public static final String UNIT_ID_FOOT    = "foot";
    public static final String UNIT_ID_YARD    = "yard";
    public static final String UNIT_ID_FOOT_US = "ftUS";

    /**************************************************************************
     * The numeric codes of the coordinate units.
     *************************************************************************/

    public static final int METER = 0;

    public static final int MILLIMETER = 1;

    public static final int KILOMETER = 2;

    public static final int INCH = 3;

    public static final int FOOT = 4;

    public static final int YARD = 5;

    public static final int MILE = 6;

    public static final int FOOT_US = 7;

    /**
     * Set apart from the length codes 0 to 7, so findByCode returns null for 8 to 99.
     */
    public static final int DOT = 100;

    /**************************************************************************
     * The coordinate unit declarations.
     *************************************************************************/

    public static final CoordinateUnit _METER = new CoordinateUnit
    (
        METER, "meter", "m", new String[] {UNIT_ID_METRE}, 
        1D, 1D, "The standard in case of unspecified units"
    );

    /**
     * Conversion factors are given in both directions: 0.001 metre per millimetre and 1000
     * millimetres per metre.
     */
    public static final CoordinateUnit _MILLIMETER = new CoordinateUnit
    (
        MILLIMETER, "millimeter", "mm", new String[] {}, 1D / 1000, 1000D, 
        "meter/1000"
    );

    public static final CoordinateUnit _KILOMETER = new CoordinateUnit
    (
        KILOMETER, "kilometer", "km", new String[] {}, 1000D, 1D / 1000, 
        "meter*1000"
    );

    public static final CoordinateUnit _INCH = new CoordinateUnit
    (
        INCH, "inch", "inch", new String[] {}, 0.0254, 39.37007874015748, 
        "25.4mm"
    );

    public static final CoordinateUnit _FOOT = new CoordinateUnit
    (
        FOOT, "foot", "ft", new String[] {}, 0.3048, 3.280839895013123, 
        "12 inches"
    );

    public static final CoordinateUnit _YARD = new CoordinateUnit
    (
        YARD, "yard", "yd", new String[] {}, 0.9144, 1.0936132983377078, 
        "3 foot"
    );

    public static final CoordinateUnit _MILE = new CoordinateUnit
    (
        MILE, "mile", "mile", new String[] {}, 1609.344, 0.0006213711922373339, 
        "1760 yards"
    );

    /**
     * Differs from _FOOT in the seventh digit (0.3048006096 against 0.3048), so the two must not
     * be merged.
     */
    public static final CoordinateUnit _FOOT_US = new CoordinateUnit
    (
        FOOT_US, "US survey foot", "ftUS", new String[] { "American foot" }, 
        0.3048006096, 3.2808333333464565, "Used in USA"
    );
    
    /**
     * 0.0254 / 72 = 0.000352777..., and 72 / 0.0254 = 2834.645... dots per metre.
     */
    public static final CoordinateUnit _DOT = new CoordinateUnit
    (
        DOT, "Dot", "dot", new String[] { "Dot" }, 
        0.00035277777777777776, 2834.645669291339, "one 72th of an inch"
    );

    /**
     * Lookup table for findByCode and findByName. Order matters for findByName, which returns the
     * first unit whose name check matches.
     */
    private static final CoordinateUnit[] units =
    {
        _METER, _MILLIMETER, _KILOMETER, _INCH, _FOOT, _YARD, _MILE, _FOOT_US, _DOT
    };

    /**************************************************************************
     * The property definitions.
     *************************************************************************/

    private static final DataPropertyDefinition codeDefinition = 
        new DataPropertyDefinition("Code", "c", "4", false);

    private static final DataPropertyDefinition nameDefinition = 
        new DataPropertyDefinition("Name", "n", "9", false);

    private static final DataPropertyDefinition abbreviationDefinition = 
        new DataPropertyDefinition("Abbreviation", "ab", "9", false);

    /**
     * The only definition flagged true, and the only one read and written as a string array.
     */
    private static final DataPropertyDefinition aliasDefinition = 
        new DataPropertyDefinition("Alias", "al", "9", true);

    private static final DataPropertyDefinition meterPerUnitDefinition = 
        new DataPropertyDefinition("MeterPerUnit", "mpu", "7", false);

    private static final DataPropertyDefinition unitsPerMeterDefinition = 
        new DataPropertyDefinition("UnitsPerMeter", "upm", "7", false);

    private static final DataPropertyDefinition remarksDefinition = 
        new DataPropertyDefinition("Remarks", "r", "9", false);

    private static final DataPropertyDefinition[] propertyDefinitions =
    {
        codeDefinition, nameDefinition, abbreviationDefinition, aliasDefinition,
        meterPerUnitDefinition, unitsPerMeterDefinition, remarksDefinition 
    };

    /**************************************************************************
     * The information of the coordinate unit.
     *************************************************************************/

    private int code;

    private String name;

    private String abbreviation;

    private String[] aliases;

    private double meterPerUnit;

    private double unitsPerMeter;

    private String remarks;
    
    /**************************************************************************
     * Constructor.
     * @param code The code of the coordinate unit.
     * @param name The name of this coordinate unit.
     * @param abbreviation The abbreviation of this coordinate unit.
     * @param aliases The aliases of this coordinate unit.
     * @param meterPerUnit The number of meters per unit.
     * @param unitsPerMeter The number of units per meter.
     * @param remarks The remarks of this coordinate unit.
     *************************************************************************/
    
    public CoordinateUnit(int code, String name, String abbreviation, 
                          String[] aliases, double meterPerUnit, 
                          double unitsPerMeter, String remarks)
    {
        // Name and abbreviation must be non-null. Aliases may be null, and getAliasCount and
        // checkName treat null as no aliases.
        if (name == null) throw new IllegalArgumentException
        (
            "CoordinateUnit : Name is null"
        );
        if (abbreviation == null) throw new IllegalArgumentException
        (
            "CoordinateUnit : Abbreviation is null"
        );

        this.code = code;
        this.name = name;
        this.abbreviation = abbreviation;
        this.aliases = aliases;
        this.meterPerUnit = meterPerUnit;
        this.unitsPerMeter = unitsPerMeter;
        this.remarks = remarks;
    }

    /**************************************************************************
     * Creates a new coordinate unit whose properties are set by the specified
     * initializer.
     *************************************************************************/

    public static I_DataObject newDataObject(I_DataObjectInitializer initializer)
    {
        // Placeholder values satisfy the constructor's null checks. Code 0 equals METER until the
        // initializer overwrites it. Both factors stay 0 if not set, which makes every conversion
        // with this unit yield 0, Infinity or NaN.
        return initializer.setPropertyValues
        (
            new CoordinateUnit(0, "", "", null, 0D, 0D, "") 
        );
    }

    /**************************************************************************
     * @see I_DataObject#getPropertyDefinitions()
     *************************************************************************/

    public final DataPropertyDefinitionList getPropertyDefinitions()
    {
        // A new list is built on each call, but it wraps the shared static array.
        return new DataPropertyDefinitionList
        (
            0, propertyDefinitions, null, null
        );
    }

    /**************************************************************************
     * @see I_DataObject#getPropertyValue(DataPropertyDefinition, I_PropertyValueSetter)
     *************************************************************************/

    public final void getPropertyValue(DataPropertyDefinition propertyDefinition,
                                       I_PropertyValueSetter valueSetter) 
    throws PropertyNotFoundException
    {
        // Definitions are matched by identity, so only the static instances above are recognised.
        // An equal but distinct definition throws PropertyNotFoundException.
        if (propertyDefinition == codeDefinition)
        {
            valueSetter.setInt(this.code);
        }
        else if (propertyDefinition == nameDefinition)
        {
            valueSetter.setString(this.name);
        }
        else if (propertyDefinition == abbreviationDefinition)
        {
            valueSetter.setString(this.abbreviation);
        }
        else if (propertyDefinition == aliasDefinition)
        {
            valueSetter.setStrings(this.aliases);
        }
        else if (propertyDefinition == meterPerUnitDefinition)
        {
            valueSetter.setDouble(this.meterPerUnit);
        }
        else if (propertyDefinition == unitsPerMeterDefinition)
        {
            valueSetter.setDouble(this.unitsPerMeter);
        }
        else if (propertyDefinition == remarksDefinition)
        {
            valueSetter.setString(this.remarks);
        }
        else throw new PropertyNotFoundException(propertyDefinition);
    }

    /**************************************************************************
     * @see I_DataObject#setPropertyValue(DataPropertyDefinition, I_PropertyValueGetter)
     *************************************************************************/

    public final void setPropertyValue(DataPropertyDefinition propertyDefinition,
                                       I_PropertyValueGetter valueGetter) 
    throws PropertyNotFoundException, InvalidPropertyValueException
    {
        // Same identity matching as getPropertyValue. Each property is assigned on its own, so
        // setting one conversion factor does not update the other.
        if (propertyDefinition == codeDefinition)
        {
            this.code = valueGetter.getInt();
        }
        else if (propertyDefinition == nameDefinition)
        {
            this.name = valueGetter.getString();
        }
        else if (propertyDefinition == abbreviationDefinition)
        {
            this.abbreviation = valueGetter.getString();
        }
        else if (propertyDefinition == aliasDefinition)
        {
            this.aliases = valueGetter.getStrings();
        }
        else if (propertyDefinition == meterPerUnitDefinition)
        {
            this.meterPerUnit = valueGetter.getDouble();
        }
        else if (propertyDefinition == unitsPerMeterDefinition)
        {
            this.unitsPerMeter = valueGetter.getDouble();
        }
        else if (propertyDefinition == remarksDefinition)
        {
            this.remarks = valueGetter.getString();
        }
        else throw new PropertyNotFoundException(propertyDefinition);
    }

    /**************************************************************************
     * Returns the code of this coordinate unit.
     *************************************************************************/

    public final int getCode() { return this.code; }

    /**************************************************************************
     * Returns the name of this coordinate unit.
     *************************************************************************/

    public final String getName() { return this.name; }

    /**************************************************************************
     * Returns the abbreviation of this coordinate unit.
     *************************************************************************/

    public final String getAbbreviation() { return this.abbreviation; }

    /**************************************************************************
     * Returns the number of aliases of this coordinate unit.
     *************************************************************************/

    public final int getAliasCount()
    { 
        if (this.aliases == null) return 0; else return this.aliases.length;  
    }

    /**************************************************************************
     * Returns the alias with the specified index.
     *************************************************************************/

    public final String getAlias(int index)
    { 
        // The index must be from 0 to getAliasCount() - 1. With null aliases, this throws
        // NullPointerException even for index 0.
        return this.aliases[index]; 
    }

    /**************************************************************************
     * Returns the number of meter per unit.
     *************************************************************************/

    public final double getMeterPerUnit() 
    { 
        // Equals the stored meterPerUnit only because _METER's own factor is 1.
        return getOtherPerUnit(_METER); 
    }

    /**************************************************************************
     * Returns the number of other coordinate units per unit.
     * @param meter The other coordinate unit.
     *************************************************************************/

    public final double getOtherPerUnit(CoordinateUnit meter) 
    { 
        // Ratio of the two metre factors. For example, _YARD.getOtherPerUnit(_FOOT) = 0.9144 /
        // 0.3048 = 3 feet per yard.
        return this.meterPerUnit / meter.meterPerUnit; 
    }

    /**************************************************************************
     * Returns the number of unit per meter.
     *************************************************************************/

    public final double getUnitsPerMeter() 
    { 
        // Equals the stored unitsPerMeter only because _METER's own factor is 1.
        return getUnitsPerOther(_METER); 
    }

    /**************************************************************************
     * Returns the number of units per other coordinate units.
     * @param meter The other coordinate unit.
     *************************************************************************/

    public final double getUnitsPerOther(CoordinateUnit meter) 
    { 
        // Uses the units-per-metre factors rather than the metre-per-unit ones. For example,
        // _FOOT.getUnitsPerOther(_YARD) = 3.2808... / 1.0936... = 3 feet per yard.
        return this.unitsPerMeter / meter.unitsPerMeter; 
    }

    /**************************************************************************
     * Returns the remarks of this coordinate unit.
     *************************************************************************/

    public final String getRemarks() { return this.remarks; }

    /**************************************************************************
     * Checks if the coordinate unit has the specified name. The test includes
     * the code, the abbreviation and the aliases. The test is case insensitive. 
     * @param name The name to check.
     *************************************************************************/

    public final boolean checkName(String name)
    {
        // Checks run in the order name, code, abbreviation, then aliases. The first match wins.
        if (name == null) return false;
 
        if (Strings.equalsIgnoreCase(name, this.name)) return true;
        // The numeric code is compared as decimal text, so "4" matches _FOOT.
        if (Strings.equalsIgnoreCase(name, this.code + "")) return true;
        if (Strings.equalsIgnoreCase(name, this.abbreviation)) return true;
 
        if (this.aliases != null)
        {
            for (int index = 0; index < this.aliases.length; index++)
            {
                if (Strings.equalsIgnoreCase(name, this.aliases[index])) 
                {
                    return true;
                }
            }
        }
 
        return false;
    }

    /**************************************************************************
     * Converts a value expressed in this unit to meters. This method does not
     * apply to algebraic coordinate units (relative to a zero origin). 
     *************************************************************************/

    public final double toMeterOneDimension(double value)
    {
        // For example, 10 feet gives 10 * 0.3048 = 3.048 metres.
        return value * this.getMeterPerUnit();
    }

    /**************************************************************************
     * Converts a value that as many dimensions as specified expressed in this 
     * unit to meters. This method does not apply to algebraic coordinate units 
     * (relative to a zero origin). 
     *************************************************************************/

    public final double toMeterMultiDimension(double value, int dimensionCount)
    {
        // The factor is applied once per dimension: 1 square foot gives 0.3048 * 0.3048 =
        // 0.09290304 square metres. A count of 0 or less returns the value unchanged.
        for (int i = 0; i < dimensionCount; i++) 
        {
            value *= this.getMeterPerUnit();
        }

        return value;
    }

    /**************************************************************************
     * Converts a value expressed in this unit to another coordinate unit. This 
     * method does not apply to algebraic coordinate units (relative to a zero 
     * origin). 
     *************************************************************************/

    public final double toOther(double value, CoordinateUnit other)
    {
        // For example, 1 mile to yards gives 1609.344 / 0.9144 = 1760.
        return value * this.getOtherPerUnit(other);
    }

    /**************************************************************************
     * Converts a value expressed in meters to this unit. This method does not
     * apply to algebraic coordinate units (relative to a zero origin). 
     *************************************************************************/

    public final double fromMeterOneDimension(double value)
    {
        // For example, 1 metre gives 1.0936... yards.
        return value * this.getUnitsPerMeter();
    }

    /**************************************************************************
     * Converts a value that as many dimensions as specified expressed in 
     * meters to this unit. This method does not apply to algebraic coordinate 
     * units (relative to a zero origin). 
     *************************************************************************/

    public final double fromMeterMultiDimension(double value, int dimensionCount)
    {
        // This is the inverse of toMeterMultiDimension for the same count. 1 square metre gives
        // about 10.7639 square feet. A count of 0 or less returns the value unchanged.
        for (int i = 0; i < dimensionCount; i++) 
        {
            value *= this.getUnitsPerMeter();
        }

        return value;
    }

    /**************************************************************************
     * Converts a value expressed in another coordinate unit to this one. This 
     * method does not apply to algebraic coordinate units (relative to a zero 
     * origin). 
     *************************************************************************/

    public final double fromOther(double value, CoordinateUnit other)
    {
        // Relies on the unitsPerMeter factors, unlike toOther, which relies on meterPerUnit. Both
        // paths agree only while each unit's two factors are reciprocal.
        return value * this.getUnitsPerOther(other);
    }

    /**************************************************************************
     * Finds the coordinate unit with the specified code.
     * @param code The coordinate unit code.
     *************************************************************************/

    public static CoordinateUnit findByCode(int code)
    {
        // Linear scan over the built-in table. Units created through the constructor or
        // newDataObject are never found here.
        for (int i = 0; i < units.length; i++)
        {
            if (units[i].getCode() == code) return units[i]; 
        }

        // Returned for any code outside the table, such as 8 to 99.
        return null;
    }

    /**************************************************************************
     * Gets the coordinate unit with the specified code. 
     * @param code The coordinate unit code.
     * @throws RuntimeException If no coordinate unit has been found with the 
     * specified code.
     *************************************************************************/

    public static CoordinateUnit getByCode(int code) throws RuntimeException
    {
        CoordinateUnit result;

        if ((result = findByCode(code)) == null)
        {
            // IllegalArgumentException is a RuntimeException, which matches the throws clause.
            throw new IllegalArgumentException
            (
                "CoordinateUnit : Coordinate unit " + code + " not found"
            );
        }

        return result;
    }

    /**************************************************************************
     * Finds the coordinate unit with the specified name. The name can be a 
     * code, an abbreviation or an alias. The test is case insensitive. 
     * @param name The coordinate unit name.
     *************************************************************************/

    public static CoordinateUnit findByName(String name)
    {
        // Null is rejected here as well as in checkName, so the loop never runs for null.
        if (name == null) return null;

        for (int i = 0; i < units.length; i++)
        {
            if (units[i].checkName(name)) return units[i]; 
        }

        return null;
    }

    /**************************************************************************
     * Gets the coordinate unit with the specified name. The name can be a code,
     * an abbreviation or an alias. The test is case insensitive. 
     * @param name The coordinate unit name.
     * @throws IllegalArgumentException If no coordinate unit has been found 
     * with the specified name.
     *************************************************************************/

    public static CoordinateUnit getByName(String name)
    {
        CoordinateUnit result;

        if ((result = findByName(name)) == null)
        {
            throw new IllegalArgumentException
            (
                "CoordinateUnit : Coordinate unit '" + name + "' not found"
            );
        }

        return result;
    }

    /**************************************************************************
     * Returns a string representation of the coordinate unit.
     *************************************************************************/

    @Override
    public final String toString()
    {

        StringBuffer buffer = new StringBuffer();

        buffer.append("[CoordinateUnit:");
        buffer.append("code=");
        buffer.append(this.code);
        buffer.append(",name='");
        buffer.append(this.name);
        buffer.append("',abbreviation='");
        buffer.append(this.abbreviation);
        buffer.append("',aliases='");

        // Null aliases print as aliases=''. Several aliases are joined as 'a';'b' within the
        // surrounding quotes.
        if (this.aliases != null)
        {
            for (int index = 0; index < this.aliases.length; index++)
            {
                if (index > 0) buffer.append("';'");
                buffer.append(this.aliases[index]);
            }
        }

        buffer.append("',meters_per_unit=");
        buffer.append(this.meterPerUnit);
        buffer.append(",units_per_meter=");
        buffer.append(this.unitsPerMeter);
        buffer.append(",remarks='");
        buffer.append(this.remarks);
        buffer.append("']");

        return buffer.toString();

    }
}
