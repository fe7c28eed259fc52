package com.torvibex.orbit.core.render.modifier;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterUnits;
import com.torvibex.orbit.core.render.RenderExtent;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.mutable.MDouble;

import java.awt.Color;

/**
 * This class represents a range of values that yield to color or paramater changes. For example a value range can be
 * associated to a given color, so all values within the range will cause the parameter to be colored in the specified color.
 * When a range has a minimum and a maximum parameter value, the target parameter is interpolated between the two values,
 * depending on the position of the attribute value in the range. */
public final class ValueRange implements I_DataObject {
    /** Property definition */
    private static final DataPropertyDefinition attributeIndexProperty = new DataPropertyDefinition("AttributeIndex", "i", "4", false);
    private static final DataPropertyDefinition minAttributeProperty = new DataPropertyDefinition("MinAttribute", "na", "9", false);
    private static final DataPropertyDefinition maxAttributeProperty = new DataPropertyDefinition("MaxAttribute", "xa", "9", false);
    private static final DataPropertyDefinition minValueProperty = new DataPropertyDefinition("MinValue", "np", "9", false);
    private static final DataPropertyDefinition maxValueProperty = new DataPropertyDefinition("MaxValue", "xp", "9", false);
    private static final DataPropertyDefinition labelProperty = new DataPropertyDefinition("Label", "l", "9", false);
    private static final DataPropertyDefinition[] definitions = { attributeIndexProperty, minAttributeProperty, maxAttributeProperty, minValueProperty,
            maxValueProperty, labelProperty };
    /** The optional attribute index, used to identify an other attribute in case of multi attribute ranges (numeric / complex ranges) */
    private int attributeIndex;
    /** The modifier attribute values, may be numeric or non, or a single value. Dynamic range strings may be used */
    private String minAttribute;
    private String maxAttribute;
    /** The modifier parameter value, color, value or string, depending on the parameter type */
    private String minParameter;
    private String maxParameter;
    /** A label identifying the value range */
    private String label;

    /** Create a value range with the specified parameters */
    public ValueRange(int attributeIndex, AttributeDefinition attributeDefinition, Object minAttribute, Object maxAttribute,
                      ParameterDescription parameterDescription, Object minParameter, Object maxParameter, String label) {
        // The "__dataobject__" label makes the constructor leave every field empty and skip the
        // setters. The setters would reject the null arguments: setMinAttribute throws on a null
        // value, and a null description fails in setMinParameter. A caller whose real label is
        // exactly this text gets an empty range without a label.
        if (label != null && label.equals("__dataobject__")) {
            //If the label is __dataobject__, then a data object is being created. Simply fill with nulls
            this.attributeIndex = 0;
            this.minAttribute = null;
            this.maxAttribute = null;
            this.minParameter = null;
            this.maxParameter = null;
            this.label = null;
            return;
        }
        // Both bounds are stored as text in the attribute or parameter form. The setters
        // type-check each value before converting it.
        this.attributeIndex = attributeIndex;
        setMinAttribute(attributeDefinition, minAttribute);
        setMaxAttribute(attributeDefinition, maxAttribute);
        setMinParameter(parameterDescription, minParameter);
        setMaxParameter(parameterDescription, maxParameter);
        this.label = label;
    }

    /**
     * The factory interface representing the static function for the creation of value range
     * @param projectFactory The current factory
     * @return The new object
     */
    public static I_DataObject newDataObject(I_DataObjectInitializer projectFactory) {
        // The sentinel label keeps the constructor from validating. The initializer then fills
        // each field through setPropertyValue.
        return projectFactory.setPropertyValues(new ValueRange(0, null, null, null, null, null, null, "__dataobject__"));
    }

    @Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, definitions, null, null);
    }

    @Override
	public final void getPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException {
        // Definitions are matched by reference. Any other instance throws
        // PropertyNotFoundException.
        if (dataPropertyDefinition == attributeIndexProperty) {
            propertyValueSetter.setInt(attributeIndex);
        } else if (dataPropertyDefinition == minAttributeProperty) {
            propertyValueSetter.setString(minAttribute);
        } else if (dataPropertyDefinition == maxAttributeProperty) {
            propertyValueSetter.setString(maxAttribute);
        } else if (dataPropertyDefinition == minValueProperty) {
            propertyValueSetter.setString(minParameter);
        } else if (dataPropertyDefinition == maxValueProperty) {
            propertyValueSetter.setString(maxParameter);
        } else if (dataPropertyDefinition == labelProperty) {
            propertyValueSetter.setString(label);
        } else {
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    @Override
	public final void setPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
        if (dataPropertyDefinition == attributeIndexProperty) {
            attributeIndex = propertyValueGetter.getInt();
        } else if (dataPropertyDefinition == minAttributeProperty) {
            // Attribute bounds read from storage pass through AttributeValue.stripType. Parameter
            // values and the label are kept exactly as read.
            minAttribute = AttributeValue.stripType(propertyValueGetter.getString());
        } else if (dataPropertyDefinition == maxAttributeProperty) {
            maxAttribute = AttributeValue.stripType(propertyValueGetter.getString());
        } else if (dataPropertyDefinition == minValueProperty) {
            minParameter = propertyValueGetter.getString();
        } else if (dataPropertyDefinition == maxValueProperty) {
            maxParameter = propertyValueGetter.getString();
        } else if (dataPropertyDefinition == labelProperty) {
            label = propertyValueGetter.getString();
        } else {
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    /** The optional attribute index, used to identify an other attribute in case of multi attribute ranges (numeric / complex ranges) */
    public final int getAttributeIndex() {
        return attributeIndex;
    }

    /** The optional attribute index, used to identify an other attribute in case of multi attribute ranges (numeric / complex ranges) */
    public final void setAttributeIndex(int attributeIndex) {
        this.attributeIndex = attributeIndex;
    }

    /** The range label identifying this value range */
    public final String getLabel() {
        return label;
    }

    /** The range label identifying this value range */
    public final void setLabel(String label) {
        this.label = label;
    }

    /** Return the string representing the minimum Attribute, dynamic ranges notation included ;) */
    public final String getRawMinAttribute() {
        return minAttribute;
    }

    /** Get the minimum attribute */
    public final Object getMinAttribute(AttributeDefinition attributeDefinition) {
        //Implementation for automatic handling of whole dynamic range definition
        if (DynamicRange.isWholeRange(minAttribute, maxAttribute)) {
            // For a whole dynamic range the stored strings are ignored. The bounds are reported as
            // 0 here and 1 in getMaxAttribute, parsed in the attribute's type.
            return attributeDefinition.valueFromString("0");
        } else {
            return attributeDefinition.valueFromString(minAttribute);
        }
    }

    /** Set the minimum attribute */
    public final void setMinAttribute(AttributeDefinition attributeDefinition, Object minAttribute) {
        //minAttribute should not be null. However minAttribute may be a dynamic range string
        if (minAttribute == null) {
            // A null minimum is rejected. Every non-sentinel range has at least a lower or single
            // value.
            throw new IllegalArgumentException("ValueRange : The minimum attribute value cannot be null");
        } else {
            // Dynamic-range values are stored as they are and skip the type check. The cast
            // requires such a value to be a String.
            if (!(DynamicRange.isDynamicValue(minAttribute))) {
                attributeDefinition.checkTypeCompatibility(minAttribute);
                this.minAttribute = attributeDefinition.valueToString(minAttribute);
            } else {
                this.minAttribute = (String) minAttribute;
            }
        }
    }

    /** Return the string representing the maximum Attribute, dynamic ranges notation included ;) */
    public final String getRawMaxAttribute() {
        return maxAttribute;
    }

    /** Get the maximum attribute (can be null for single point value ranges) */
    public final Object getMaxAttribute(AttributeDefinition attributeDefinition) {
        //Implementation for automatic handling of whole dynamic range definition
        if (DynamicRange.isWholeRange(minAttribute, maxAttribute)) {
            return attributeDefinition.valueFromString("1");
        } else {
            return attributeDefinition.valueFromString(maxAttribute);
        }
    }

    /** Set the maximum attribute */
    public final void setMaxAttribute(AttributeDefinition attributeDefinition, Object maxAttribute) {
        //maxAttribute may be a dynamic range string
        if (!(DynamicRange.isDynamicValue(maxAttribute))) {
            attributeDefinition.checkTypeCompatibility(maxAttribute);
            this.maxAttribute = attributeDefinition.valueToString(maxAttribute);
        } else {
            this.maxAttribute = (String) maxAttribute;
        }
    }

    /** Returns true if a maximum range is defined */
    public final boolean hasMaxAttribute() {
        // A null maxAttribute marks a single-value range.
        if (maxAttribute != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tests whether the min and max attributes describe the whole dynamic range. In this case, the attribute
     * bounds are returned as 0 and 1.
     * @return True if this range depends on a dynamic range, false if it's static (non dynamic)
     */
    public final boolean hasDynamicRange() {
        return DynamicRange.isWholeRange(minAttribute, maxAttribute);
    }

    /** Get the minimum parameter value */
    public final Object getMinParameter(ParameterDescription parameterDescription) {
        return parameterDescription.valueFromString(minParameter);
    }

    /** Set the minimum parameter */
    public final void setMinParameter(ParameterDescription parameterDescription, Object minParameter) {
        // parameterDescription must be non-null. A null maxParameter marks a fixed single value,
        // for which the interpolate helpers return min.
        parameterDescription.checkTypeCompatibility(minParameter);
        this.minParameter = parameterDescription.valueToString(minParameter);
    }

    /** Get the maximum parameter value (can be null for single value ranges) */
    public final Object getMaxParameter(ParameterDescription parameterDescription) {
        return parameterDescription.valueFromString(maxParameter);
    }

    /** Set the maximum parameter */
    public final void setMaxParameter(ParameterDescription parameterDescription, Object maxParameter) {
        parameterDescription.checkTypeCompatibility(maxParameter);
        this.maxParameter = parameterDescription.valueToString(maxParameter);
    }

    /** Returns true if a maximum parameter is provided, otherwise, considers it is a single value, fixed parameter */
    public final boolean hasMaxParameter() {
        if (maxParameter != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Add the width related to the value range to the render extent. If unscaled is true, the value is added as an unscaled extent,
     * otherwise as a scaled extent.
     * @param parameterDescription The parameter description
     * @param renderExtent The render extent
     * @param unscaled Apply the extent to an unscaled size if true
     * @param defaultParameterUnit The default unit in which the parameter must be interpreted
     * @param objectScale An additionnal scale to apply to the parameter.
     */
    public final void addRenderExtent(ParameterDescription parameterDescription, RenderExtent renderExtent, boolean unscaled, String defaultParameterUnit, double objectScale) {
        Double minValue;
        //Make some verifications about the value we search in the modifier
        minValue = (Double) getMinParameter(parameterDescription);
        if (minValue != null) {
            //We adjust the width depending on the object scale
            double width = objectScale * ParameterUnits.toStandardUnit(minValue, defaultParameterUnit);
            if (unscaled) {
                renderExtent.addUnscaledExtent(width);
            } else {
                renderExtent.addScaledExtent(width);
            }
        }
        Double maxValue;
        maxValue = (Double) getMaxParameter(parameterDescription);
        if (maxValue != null) {
            //We adjust the width depending on the object scale
            double width = objectScale * ParameterUnits.toStandardUnit(maxValue, defaultParameterUnit);
            if (unscaled) {
                renderExtent.addUnscaledExtent(width);
            } else {
                renderExtent.addScaledExtent(width);
            }
        }
    }

    /**
     * Return true if this range describes a false boolean. Evaluates the minParameter and maxParameter to verify all the values are 0.
     * @param parameterDescription to interpret the minParameter and maxParameter value
     */
    public final boolean isBooleanFalse(ParameterDescription parameterDescription) {
        Integer iValue;
        //Make some verifications about the value we search in the modifier
        iValue = (Integer) getMinParameter(parameterDescription);
        if (iValue != null) {
            if (iValue != 0) {
                return false;
            }
        }
        iValue = (Integer) getMaxParameter(parameterDescription);
        if (iValue != null) {
            if (iValue != 0) {
                return false;
            }
        }
        //All defined values are false, then we evaluate to false
        return true;
    }

    /**
     * Get the maximum double value used in the range. Replaces the max value if the maximum is higher than max
     * @param parameterDescription The parameter descritpion
     * @param max The maximum value. The updated value is returned here
     */
    public final void getMaximumDoubleValue(ParameterDescription parameterDescription, MDouble max) {
        Double dValue;
        // max is both input and output. It is only raised, never lowered, and null bounds are
        // skipped. Example: max 5 and range 2..8 leave max at 8.
        dValue = (Double) getMinParameter(parameterDescription);
        if (dValue != null) {
            if (dValue > max.get()) {
                max.set(dValue);
            }
        }
        dValue = (Double) getMaxParameter(parameterDescription);
        if (dValue != null) {
            if (dValue > max.get()) {
                max.set(dValue);
            }
        }
    }

    /**
     * Resolve the actual range (min, max). If the render manager has a dynamic range for this value range, its min and max
     * attributes are returned, otherwise the min and max attributes of this range are converted with the attribute definition.
     * @param renderManager The render manager with the range definitions (can be null)
     * @return The min range and max range for this particular value range
     */
    private Object[] resolveAttributeRange(RenderManager renderManager, AttributeDefinition attributeDefinition) {
        Object rangeMin;
        Object rangeMax;
        //Fetch the object possessing the dynamic ranges
        DynamicRangeMap dynamicRangeMap;
        if (renderManager == null) {
            dynamicRangeMap = null;
        } else {
            dynamicRangeMap = renderManager.getDynamicRangeMap();
        }
        // The dynamic entry is looked up by this range instance. With no manager, no map or no
        // entry, the stored strings are parsed with attributeDefinition.
        if (dynamicRangeMap != null) {
            //We have dynamic ranges, resolve the range
            DynamicRange dynamicRange = dynamicRangeMap.find(this);
            if (dynamicRange == null) {
                rangeMin = attributeDefinition.valueFromString(minAttribute);
                rangeMax = attributeDefinition.valueFromString(maxAttribute);
            } else {
                //The min attribute and max values are resolved
                rangeMin = dynamicRange.getMinAttribute();
                rangeMax = dynamicRange.getMaxAttribute();
            }
        } else {
            rangeMin = attributeDefinition.valueFromString(minAttribute);
            rangeMax = attributeDefinition.valueFromString(maxAttribute);
        }
        return new Object[] { rangeMin, rangeMax };
    }

    /**
     * Return true if this value range contains the specified value. Returns true if the specified value is within the range.
     * @param renderManager The render manager, used to resolve the ValueRange. Can be null in case of basic ranges
     * @param modifier The modifier this range refers to
     * @param attributeDefinition The attribute definition associated to this range
     * @param value the value to test. The value must match the attribute type
     * @return return true if this range contains this value
     */
    public final boolean contains(RenderManager renderManager, Modifier modifier, AttributeDefinition attributeDefinition, Object value) {
        Object rangeMin;
        Object rangeMax;
        // A null value is never inside any range.
        if (value == null) {
            return false;
        }
        //Retrieve the range, resolved through the dynamic ranges of the render manager if any
        Object[] attributeRange = resolveAttributeRange(renderManager, attributeDefinition);
        rangeMin = attributeRange[0];
        rangeMax = attributeRange[1];
        // A single-value range matches only when AttributeValue.compare returns 0.
        if (rangeMax == null) {
            //The range is a single value range. We simply compare the values.
            if (AttributeValue.compare(value, rangeMin) == 0) {
                return true;
            } else {
                return false;
            }
        }
        //Evaluate the range so max value is excluded it another linear modifier range is following this one
        boolean r = modifier.findTrailingValueRange(this) != null;
        if (r) {
            //A range follows this range, the max value is excluded
            if (AttributeValue.compare(value, rangeMin) < 0) {
                return false;
            }
            // For an int result, <= -1 is the same test as < 0.
            if (AttributeValue.compare(value, rangeMax) <= -1) {
                return true;
            }
        } else {
            //No range follows this range, the max value is included
            if (AttributeValue.compare(value, rangeMin) < 0) {
                return false;
            }
            if (AttributeValue.compare(value, rangeMax) <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calculates the range position of a given attribute value. The position is relative to this range. For single point
     * ranges, the comparison result of the value with the range value is returned.
     * @param renderManager The render manager, used to resolve the ValueRange. Can be null in case of basic ranges
     * @param modifier The modifier this range refers to
     * @param attributeDefinition The attribute definition associated to this range
     * @param value the value to test. The value must match the attribute type
     * @return The position in the range
     */
    public final double getPosition(RenderManager renderManager, Modifier modifier, AttributeDefinition attributeDefinition, Object value) {
        Object rangeMin;
        Object rangeMax;
        //Retrieve the range, resolved through the dynamic ranges of the render manager if any
        Object[] attributeRange = resolveAttributeRange(renderManager, attributeDefinition);
        rangeMin = attributeRange[0];
        rangeMax = attributeRange[1];
        // A single-value range returns the sign-bearing comparison result instead of a position,
        // so callers get negative, zero or positive rather than a 0..1 fraction.
        if (rangeMax == null) {
            //The range is a single value range. We simply compare the values.
            return AttributeValue.compare(value, rangeMin);
        }
        //Return the position within the range
        return AttributeValue.position(value, rangeMin, rangeMax);
    }

    /** Linear interpolate the integer values */
    public static Integer interpolateInteger(double p, Integer min, Integer max) {
        // A null max gives min for any p. p is clamped to [0,1]. Example: p 0.25 between 10 and 20
        // gives 12.5, which Math.round turns into 13.
        if (max == null) {
            return min;
        }
        if (p <= 0) {
            return min;
        }
        if (p >= 1) {
            return max;
        }
        double iMin = (double) min;
        double iMax = (double) max;
        double res = iMin + (iMax - iMin) * p;
        return (int) Math.round(res);
    }

    /** Linear interpolate the double values */
    public static Double interpolateDouble(double p, Double min, Double max) {
        // A null max gives min. p is clamped to [0,1]. Example: p 0.25 between 1.0 and 3.0 gives
        // 1.5.
        if (max == null) {
            return min;
        }
        if (p <= 0) {
            return min;
        }
        if (p >= 1) {
            return max;
        }
        double iMin = (double) min;
        double iMax = (double) max;
        return iMin + (iMax - iMin) * p;
    }

    /** Non linear interpolation of strings. Returns the first string up to 0.5 and the second string above 0.5 */
    public static String interpolateString(double p, String min, String max) {
        if (max == null) {
            return min;
        }
        // Exactly 0.5 still selects min.
        if (p <= 0.5) {
            return min; //TODO Interpolate the strings not linearly
        }
        return max;
    }

    /** Linear interpolate the color values */
    public static java.awt.Color interpolateColor(double p, java.awt.Color min, java.awt.Color max) {
        // A null max gives min. Outside the open interval (0,1) the bound is returned as is,
        // without unpacking.
        if (max == null) {
            return min;
        }
        if (p <= 0) {
            return min;
        }
        if (p >= 1) {
            return max;
        }
        //Argb color's
        int minColor = min.getRGB();
        // getRGB packs the color as ARGB. The unsigned shift leaves alpha in 0..255 without a
        // mask.
        int minA = (minColor >>> 24);
        int minR = (minColor >> 16) & 0xFF;
        int minG = (minColor >> 8) & 0xFF;
        int minB = (minColor) & 0xFF;
        int maxColor = max.getRGB();
        int maxA = (maxColor >>> 24);
        int maxR = (maxColor >> 16) & 0xFF;
        int maxG = (maxColor >> 8) & 0xFF;
        int maxB = (maxColor) & 0xFF;
        //Interpolate each component
        int resA = minA + (int) Math.round((double) (maxA - minA) * p);
        int resR = minR + (int) Math.round((double) (maxR - minR) * p);
        int resG = minG + (int) Math.round((double) (maxG - minG) * p);
        int resB = minB + (int) Math.round((double) (maxB - minB) * p);
        int resI = (resA << 24) | (resR << 16) | (resG << 8) | resB;
        // hasalpha true keeps the interpolated alpha instead of forcing an opaque color.
        return new Color(resI, true);
    }

    /**
     * Depending on the parameter type, will return a value interpolated between the minimum and maximum parameter values depending
     * on the position p (between 0 and 1).
     */
    public final Object interpolate(ParameterDescription parameterDescription, double p) {
        // Both bounds are parsed before any type check. For multiple-value parameters min is
        // returned whatever p is.
        Object min = parameterDescription.valueFromString(minParameter);
        Object max = parameterDescription.valueFromString(maxParameter);
        if (parameterDescription.hasMultipleValues()) {
            //We cannot interpolate multiple values simply (for the moment), we simply return the min value
            return min;
        }
        //Parameter types: 1 integer, 2 double, 3 string, 4 color
        int type = parameterDescription.getType();
        // Any type code outside 1 to 4 throws a RuntimeException.
        if (type == 1) {
            return interpolateInteger(p, (Integer) min, (Integer) max);
        } else if (type == 2) {
            return interpolateDouble(p, (Double) min, (Double) max);
        } else if (type == 3) {
            return interpolateString(p, (String) min, (String) max);
        } else if (type == 4) {
            return interpolateColor(p, (Color) min, (Color) max);
        } else {
            throw new RuntimeException("ValueRange : Illegal parameter type " + type);
        }
    }

    /**
     * Return true if both value range use the same attributes. The property compared are minAttribute and maxAttribute.
     */
    public final boolean sameAttributes(ValueRange other) {
        // This is null-safe string comparison: two nulls count as equal. The label and
        // attributeIndex are not compared.
        if (minAttribute == null && other.minAttribute != null) {
            return false;
        }
        if (minAttribute != null && !minAttribute.equals(other.minAttribute)) {
            return false;
        }
        if (maxAttribute == null && other.maxAttribute != null) {
            return false;
        }
        if (maxAttribute != null && !maxAttribute.equals(other.maxAttribute)) {
            return false;
        }
        return true;
    }

    /** Return true if both value range use the same parameters */
    public final boolean sameParameters(ValueRange other) {
        // This is null-safe string comparison on the stored text form, so equal values written
        // differently compare as different.
        if (minParameter == null && other.minParameter != null) {
            return false;
        }
        if (minParameter != null && !minParameter.equals(other.minParameter)) {
            return false;
        }
        if (maxParameter == null && other.maxParameter != null) {
            return false;
        }
        if (maxParameter != null && !maxParameter.equals(other.maxParameter)) {
            return false;
        }
        return true;
    }

    /** Return true if two value ranges have the same attribute index, attributes and parameters */
    public final boolean same(ValueRange other) {
        if (other == null) {
            return false;
        }
        // The label is not part of the comparison, so two ranges that differ only in label are the
        // same.
        if (other.attributeIndex != attributeIndex) {
            return false;
        }
        if (!sameAttributes(other)) {
            return false;
        }
        if (!sameParameters(other)) {
            return false;
        }
        return true;
    }

    /** Return a copy of the value range */
    public final ValueRange copy() {
        // The sentinel skips validation. The label is assigned afterwards, so the copy keeps the
        // real label and any unchecked dynamic strings.
        ValueRange copy = new ValueRange(0, null, null, null, null, null, null, "__dataobject__");
        copy.attributeIndex = attributeIndex;
        copy.minAttribute = minAttribute;
        copy.maxAttribute = maxAttribute;
        copy.minParameter = minParameter;
        copy.maxParameter = maxParameter;
        copy.label = label;
        return copy;
    }

    @Override
	public final String toString() {
        StringBuffer s = new StringBuffer();
        s.append("[ValueRange:");
        // An attributeIndex of 0 counts as the default and is left out. Example output:
        // [ValueRange:1..5->2..8,label='x'].
        if (attributeIndex != 0) {
            s.append("attributeIndex=" + attributeIndex + ",");
        }
        s.append(minAttribute);
        if (maxAttribute != null) {
            s.append("..");
            s.append(maxAttribute);
        }
        s.append("->");
        s.append(minParameter);
        if (maxParameter != null) {
            s.append("..");
            s.append(maxParameter);
        }
        s.append(",label='");
        s.append(label);
        s.append("']");
        return s.toString();
    }
}
