package com.torvibex.orbit.core.object.attribute;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
*
* Set of statistics about an attribute
*
*/

public final class AttributeStatistics
 implements I_DataObject
{
 /**
  * Property lookups compare definitions by reference (==), so callers must pass these exact
  * instances; an equal but separate definition raises PropertyNotFoundException. The definitions
  * array sets the order that getPropertyDefinitions reports.
  */
 private static final DataPropertyDefinition
 nullValuesDefinition = new DataPropertyDefinition
 ("NumberOfNullValues",
  "nc",
  "4",
  false),
 nonNullValuesDefinition = new DataPropertyDefinition
 ("NumberOfNonNullValues",
  "c",
  "4",
  false),
 minimumDefinition = new DataPropertyDefinition
 ("Min",
  "mn",
  "10",
  false),
 maximumDefinition = new DataPropertyDefinition
 ("Max",
  "mx",
  "10",
  false),
 numericDefinition = new DataPropertyDefinition
 ("Numeric",
  "nu",
  "1",
  false),
 sumDefinition = new DataPropertyDefinition
 ("Sum",
  "s",
  "7",
  false),
 standardDeviationDefinition = new DataPropertyDefinition
 ("StandardDeviation",
  "sd",
  "7",
  false),
 definitions[] =
  {nullValuesDefinition,
   nonNullValuesDefinition,
   minimumDefinition,
   maximumDefinition,
   numericDefinition,
   sumDefinition,
   standardDeviationDefinition};

// Attributes

private int numberOfNullValues,
            numberOfNonNullValues;

/**
 * Stored as Object because they travel through setVariant/getVariant and may hold any value type.
 */
private Object minimum,
               maximum;

private boolean numeric;

/**
 * Per the constructor docs, these carry meaning only when numeric is true.
 */
private double sum,
               standardDeviation;

/** creates a new set of statistics

@param numberOfNullValues the number of attribute values that are null
@param numberOfNonNullValues the number of attribute values that are not null
@param minimum the minimum value
@param maximum the maximum value
@param numeric true if the attribute values are numerical, false otherwise
@param sum the sum of the attribute values in case they are numerical
@param standardDeviation the standard deviation of the attribute values in case
                         they are numerical */

public AttributeStatistics
 (int numberOfNullValues,
  int numberOfNonNullValues,
  Object minimum,
  Object maximum,
  boolean numeric,
  double sum,
  double standardDeviation)
{
 // Values are stored as given, with no checks: negative counts, a minimum above the maximum or
 // null bounds are all accepted.
 this.numberOfNullValues=numberOfNullValues;
 this.numberOfNonNullValues=numberOfNonNullValues;
 this.minimum=minimum;
 this.maximum=maximum;
 this.numeric=numeric;
 this.sum=sum;
 this.standardDeviation=standardDeviation;
}

/** creates new statistics from an initializer */

public AttributeStatistics
 (I_DataObjectInitializer initializer)
 throws Exception
{
 // Fields are filled through setPropertyValue, so an unrecognised definition aborts construction;
 // a property the initializer never sets keeps its Java default (0, null, false or 0.0).
 initializer.setPropertyValues(this);
}

// I_DataObject methods

/** returns the data property definitions for this type of
    data object */

public final DataPropertyDefinitionList getPropertyDefinitions()
{return new DataPropertyDefinitionList(0,definitions,null,null);}

/** gets the value of a property of this object

@param propertyDefinition the definition of the property to get the value of
@param value the setter allowing to set the property value */

public final void getPropertyValue
 (DataPropertyDefinition propertyDefinition,
  I_PropertyValueSetter value)
 throws PropertyNotFoundException
{if (propertyDefinition==nullValuesDefinition)
  value.setInt(numberOfNullValues);
 else if (propertyDefinition==nonNullValuesDefinition)
  value.setInt(numberOfNonNullValues);
 else if (propertyDefinition==minimumDefinition)
  value.setVariant(minimum);
 else if (propertyDefinition==maximumDefinition)
  value.setVariant(maximum);
 else if (propertyDefinition==numericDefinition)
  value.setBoolean(numeric);
 else if (propertyDefinition==sumDefinition)
  value.setDouble(sum);
 else if (propertyDefinition==standardDeviationDefinition)
  value.setDouble(standardDeviation);
 else
  throw new PropertyNotFoundException(propertyDefinition);
}

/** sets the value of a property of this object

@param propertyDefinition the definition of the property to set the value of
@param value the getter allowing to get the value to set */

public final void setPropertyValue
 (DataPropertyDefinition propertyDefinition,
  I_PropertyValueGetter value)
 throws PropertyNotFoundException,
        InvalidPropertyValueException
{if (propertyDefinition==nullValuesDefinition)
  numberOfNullValues=value.getInt();
 else if (propertyDefinition==nonNullValuesDefinition)
  numberOfNonNullValues=value.getInt();
 else if (propertyDefinition==minimumDefinition)
  minimum=value.getVariant();
 else if (propertyDefinition==maximumDefinition)
  maximum=value.getVariant();
 else if (propertyDefinition==numericDefinition)
  numeric=value.getBoolean();
 else if (propertyDefinition==sumDefinition)
  sum=value.getDouble();
 else if (propertyDefinition==standardDeviationDefinition)
  standardDeviation=value.getDouble();
 else
  throw new PropertyNotFoundException(propertyDefinition);
}

// Methods

/** returns the number of attribute values that are null */

public final int getNumberOfNullValues()
{return numberOfNullValues;}

/** returns the number of attribute values that are not null */

public final int getNumberOfNonNullValues()
{return numberOfNonNullValues;}

/** returns the minimum value */

public final Object getMinimum()
{return minimum;}

/** returns the maximum value */

public final Object getMaximum()
{return maximum;}

/** tests if the attribute values are numerical */

public final boolean isNumeric()
{return numeric;}

/** returns the sum of the attribute values in case they are numerical */

public final double getSum()
{return sum;}

/** returns the standard deviation of the attribute values in case
    they are numerical */

public final double getStandardDeviation()
{return standardDeviation;}

}
