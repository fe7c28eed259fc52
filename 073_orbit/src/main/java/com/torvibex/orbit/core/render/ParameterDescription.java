package com.torvibex.orbit.core.render;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Strings;

import java.awt.Color;

/**
 * This class declares one parameter of a renderer or of a renderer
 * definition. The difference between a parameter and an attribute is purely
 * conceptual: A parameter see a renderer, while an attribute is seen from the
 * geo-objects processed by the renderer.
 *
 * Orbit supports this types of parameters: integer, double, string and color.
 * Parameters also declare their content-type, which is actually the way these
 * parameters will be used by the renderer. For instance a double-parameter
 * can be used as a transparency.
 *
 * A parameter may have a single default value, or multiple default values.
 *
 * Double-parameters must be associated to a value-type and may have a unit.
 *
 * A parameter has no name constraint. However the name must be a valid
 * attribute-name, in order to be able to map a renderer parameter to
 * a GeoStore parameter.
 *
 * Example:
 *   name='Layer Name', description = 'Name of the selected layer',
 *   type=STRING, contentType=STRING, multipleValues=false,
 *   default-value = <string>,
 *   no-value-type, no-value-unit.
 *
 *   name = 'Outer-Face-Color', description = 'Color of outer-face',
 *   type=COLOR, contentType=COLOR, multipleValues=false,
 *   default-value=<color>,
 *   no-value-type, no-value-unit.
 *
 *   name = 'Mesh Transparency', description = 'Transparency of the mesh',
 *   type=DOUBLE, contentType=TRANSPARENCY, multipleValues=false,
 *   default-value=<absolute double>,
 *   value-type=ABSOLUTE, no-value-unit.
 */

public final class ParameterDescription {

    // Supported parameter types
    public static final int TYPE_INTEGER		= 1;
    /**
     * These are the codes kept in the type field. createTypedMulti rejects any other int, so every
     * instance built by the factories holds one of these four.
     */
    public static final int TYPE_DOUBLE			= 2;
    public static final int TYPE_STRING			= 3;
    public static final int TYPE_COLOR			= 4;

    // ******************************************************* BOOLEAN STUFF ***

    // Shared parameter values, also used for boolean parameters
    public static final Integer INT_ZERO        = 0;
    /**
     * Shared boxed zeros. toParameterValue returns them when an integer or double value is null or
     * cannot be converted.
     */
    public static final Double DOUBLE_ZERO      = 0.0;
    /**
     * Boolean parameters are TYPE_INTEGER parameters holding 0 or 1, not Boolean objects, because
     * isValueOfType only accepts Integer for that type.
     */
    public static final Integer BOOLEAN_FALSE	= 0;
    public static final Integer BOOLEAN_TRUE	= 1;

    // ***************************************************** MEMBER OBJECTS ***

    private String name				= null;                                 // Name of the parameter
    private String description		= null;                                 // Description of the parameter
    private int type				= 0;                                    // Type of parameter
    private ParameterContentType contentType = null;                        // Content-type of parameter
    private boolean multipleValues	= false;                                // Do we allow to set multiple values to this parameter
    /**
     * Holds an Object[] when multipleValues is true, otherwise a single Integer, Double, String or
     * Color. In both cases null means no default.
     */
    private Object defaultValue		= null;                                 // Default value(s)
    /**
     * Required for TYPE_DOUBLE and rejected for every other type by createTypedMulti.
     */
    private String valueType		= null;                                 // Type of value for parameters going through a scale. Nil if not type-scalable
    private String valueUnit		= null;                                 // Unit of value for parameters going through a scale. Nil if not type-scalable

    /**
     * Minimum, maximum and possible values are stored as given. No factory checks their class
     * against the type, or the default value against them.
     */
    private Object minimumValue		= null;                                 // Minimum authorized value for this parameter
    private Object maximumValue		= null;                                 // Maximum authorized value for this parameter
    private Object[] possibleValues	= null;                                 // List of possible values for this parameter

    // ************************************************** PRIVATE SERVICES ***

    /**
     * Create an empty parameter declaration. Private constructor by principle.
     */
    private ParameterDescription() {
    }

    // ************************************************************* CREATE ***

    /**
     * Create a new parameter declaration, with a type and a content-type.
     * Parameters are always given a type, even parameters which have their own
     * content-type. It means that some kind of parameters can input different
     * kind of data. For instance a transparency can input an integer or a double
     * parameter.
     *
     * If this parameter has multiple values, then do not forget to make the default
     * values as a typed object array.
     *
     * @param name Name of the parameter, which may not be empty.
     * @param description Description of the parameter, which may be muted to 'null'.
     * @param type Type of the parameter.
     * @param contentType Content-type of the parameter.
     * @param multipleValues Do we allow multiple values for this parameter ?
     * @param defaultValue Default value(s). This may be muted to 'null'.
     * @param valueType Type of value. This must be set for double parameters, and must be 'null' otherwise.
     * @param valueUnit Unit of value. This may only be set for double parameters.
     * @exception IllegalArgumentException Cannot accept a null name, or an empty
     * 					name, or an unknown subtype-code, or an unknown content-type,
     * 					or not type-compatible value, or a non multiple-value and multiple-parameter,
     * 					or an enforce-able value without a precise value-type,
     * 					or a non-enforce-able value with a precise value-type.
     */
    public static ParameterDescription createTypedMulti(String name, String description, int type, ParameterContentType contentType, boolean multipleValues, Object defaultValue, String valueType, String valueUnit) {
        if(name==null)
            throw new IllegalArgumentException("ParameterDescription : Cannot accept a null name");
        if(Strings.getLength(name)==0)
            throw new IllegalArgumentException("ParameterDescription : Cannot accept an empty name");
        // This check must run before the default values are checked. isValueOfType throws a plain
        // RuntimeException on an unknown code, which would replace the IllegalArgumentException
        // documented for callers.
        if( (type!=TYPE_INTEGER) && (type!=TYPE_DOUBLE) &&
                (type!=TYPE_COLOR) && (type!=TYPE_STRING))
            throw new IllegalArgumentException("ParameterDescription : Invalid parameter type "+type+" for parameter '"+name+"'");
        if(contentType==null)
            throw new IllegalArgumentException("ParameterDescription : Cannot accept a null content-type for parameter '"+name+"'");

        ParameterDescription parameter = new ParameterDescription();
        parameter.name					= name;
        parameter.description			= description;
        parameter.type					= type;
        parameter.contentType			= contentType;
        parameter.multipleValues		= multipleValues;
        parameter.defaultValue			= defaultValue;
        parameter.valueType				= valueType;
        parameter.valueUnit				= valueUnit;
        // The limits are always cleared here. createTypedMinMax and createTypedValueList set them
        // only after this validation has passed.
        parameter.minimumValue			= null;                             // Do not set the default minimum and maximum values
        parameter.maximumValue			= null;
        parameter.possibleValues		= null;

        // Check the default value(s)
        if(!multipleValues==true) {
            // A null default passes, since isTypeCompatible accepts null. Otherwise the class must
            // match the type exactly, so an Integer default for a double parameter is rejected.
            if(!parameter.isTypeCompatible(parameter.defaultValue))
                throw new IllegalArgumentException("ParameterDescription : Default value '"+defaultValue+"' (class "+Strings.getClassName(defaultValue)+") is not compatible with type "+parameter.getTypeDescription()+" of parameter '"+name+"'");
        }
        else {
            // The default must be an Object[] (or a typed array such as Color[]) or null, or this
            // cast throws ClassCastException instead of IllegalArgumentException. Each element
            // must be non-null and of the exact class; an empty array passes.
            Object[] defaultValues = (Object[])defaultValue;
            if(defaultValues!=null) {
                for(int i=0; i<defaultValues.length; i++) {
                    Object value = defaultValues[i];
                    if(!parameter.isValueOfType(value))
                        throw new IllegalArgumentException("ParameterDescription : Default value '"+value+"' (class "+Strings.getClassName(value)+") is not compatible with type "+parameter.getTypeDescription()+" of parameter '"+name+"'");
                }
            }
        }

        // Check the value-type and value-unit
        if(parameter.type==TYPE_DOUBLE) {
            // Double parameters need a value type so processDouble and isUnscaled can decide how
            // to scale. The unit may stay null, meaning no conversion.
            if(valueType==null)
                throw new IllegalArgumentException("ParameterDescription : Missing value type for double parameter '"+name+"'");
        }
        else {           // Non-double parameter
            // Non-double parameters carry neither value type nor unit, so getValueType and
            // getValueUnit return null for them.
            if(valueType!=null)
                throw new IllegalArgumentException("ParameterDescription : Cannot set a value type for non-double parameter '"+name+"'");
            if(valueUnit!=null)
                throw new IllegalArgumentException("ParameterDescription : Cannot set a value unit for non-double parameter '"+name+"'");
        }

        // Return the parameter
        return parameter;
    }

    public static ParameterDescription createMulti(String name, String description, int type, ParameterContentType contentType, boolean multipleValues, Object defaultValue) {
        // No value type is passed, so a TYPE_DOUBLE parameter always throws here; use
        // createTypedMulti for doubles.
        return createTypedMulti(name, description, type, contentType, multipleValues, defaultValue, null, null);
    }

    /**
     * Create a new parameter declaration, with a single value only.
     *
     * @param name Name of the parameter, which may not be empty.
     * @param description Description of the parameter, which may be muted to 'null'.
     * @param type Type of the parameter.
     * @param contentType Content-type of the parameter.
     * @param defaultValue Default value. This may be muted to 'null'.
     * @param valueType Type of value. This must be set for double parameters, and must be 'null' otherwise.
     * @param valueUnit Unit of value. This may only be set for double parameters.
     * @exception IllegalArgumentException Cannot accept a null name, or an empty
     * 					name, or an unknown subtype-code, or an unknown content-type,
     * 					or not type-compatible value, or a non multiple-value and multiple-parameter,
     * 					or an enforce-able value without a precise value-type,
     * 					or a non-enforce-able value with a precise value-type.
     */
    public static ParameterDescription createTyped(String name, String description, int type, ParameterContentType contentType, Object defaultValue, String valueType, String valueUnit) {
        // Single-value shortcut; the value-type rules for doubles still apply.
        return createTypedMulti(name, description, type, contentType, false, defaultValue, valueType, valueUnit);
    }

    /**
     * Create a new parameter declaration, with a single value only.
     *
     * @param name Name of the parameter, which may not be empty.
     * @param description Description of the parameter, which may be muted to 'null'.
     * @param type Type of the parameter.
     * @param contentType Content-type of the parameter.
     * @param defaultValue Default value. This may be muted to 'null'.
     * @exception IllegalArgumentException Cannot accept a null name, or an empty
     * 					name, or an unknown subtype-code, or an unknown content-type,
     * 					or not type-compatible value, or a non multipale-value and
     * 					multiple-parameter.
     */
    public static ParameterDescription create(String name, String description, int type, ParameterContentType contentType, Object defaultValue) {                          // Default value
        // Doubles get ABSOLUTE so the double value-type check passes and no view scale is applied.
        // The unit stays null, so the value is used as given.
        String valueType = null;
        if(type==TYPE_DOUBLE)
            valueType = ParameterUnits.TYPE_ABSOLUTE;
        return createTypedMulti(name, description, type, contentType, false, defaultValue, valueType, null);
    }

    /**
     * Create a new parameter declaration, with a type and a content-type.
     * Parameters are always given a type, even parameters which have their own
     * content-type. It means that some kind of parameters can input different
     * kind of data. For instance a transparency can input an integer or a double
     * parameter.
     *
     * @param name Name of the parameter, which may not be empty.
     * @param description Description of the parameter, which may be muted to 'null'.
     * @param type Type of the parameter.
     * @param contentType Content-type of the parameter.
     * @param defaultValue Default value(s). This may be muted to 'null'.
     * @param valueType Type of value. This must be set for double parameters, and must be 'null' otherwise.
     * @param valueUnit Unit of value. This may only be set for double parameters.
     * @param minimumValue Minimum authorized value for this parameter. May be
     * 					'null' for no minimum.
     * @param maximumValue Maximum authorized value for this parameter. May be
     * 					'null' for no maximum.
     * @exception IllegalArgumentException Cannot accept a null name, or an empty
     * 					name, or an unknown subtype-code, or an unknown content-type,
     * 					or not type-compatible value, or a non multiple-value and multiple-parameter,
     * 					or an enforce-able value without a precise value-type,
     * 					or a non-enforce-able value with a precise value-type.
     */
    public static ParameterDescription createTypedMinMax(String name, String description, int type, ParameterContentType contentType, Object defaultValue, String valueType, String valueUnit, Object minimumValue, Object maximumValue) {
        // Only the default value is validated; the limits are attached afterwards without checks.
        ParameterDescription parameter = createTypedMulti(name, description, type, contentType, false, defaultValue, valueType, valueUnit);
        parameter.minimumValue = minimumValue;
        parameter.maximumValue = maximumValue;
        return parameter;
    }

    /**
     * Create a new parameter declaration with minimum and maximum values. Such
     * values are generally associated to legal values for the parameter. Note that
     * you can set the minimum or maximum value to 'null' to indicate that there is
     * no such limit to the parameter value.
     *
     * @param name Name of the parameter, which may not be empty.
     * @param description Description of the parameter, which may be muted to 'null'.
     * @param type Type of the parameter.
     * @param contentType Content-type of the parameter.
     * @param defaultValue Default value. This may be muted to 'null'.
     * @param minimumValue Minimum authorized value for this parameter. May be
     * 					'null' for no minimum.
     * @param maximumValue Maximum authorized value for this parameter. May be
     * 					'null' for no maximum.
     * @exception IllegalArgumentException Cannot accept a null name, or an empty
     * 					name, or an unknown subtype-code, or an unknown content-type,
     * 					or not type-compatible value, or a non multipale-value and
     * 					multiple-parameter.
     */
    public static ParameterDescription createMinMax(String name, String description, int type, ParameterContentType contentType, Object defaultValue, Object minimumValue, Object maximumValue) {
        // No value type is passed, so a TYPE_DOUBLE parameter always throws here; use
        // createTypedMinMax or createDoubleRange for doubles.
        return createTypedMinMax(name, description, type, contentType, defaultValue, null, null, minimumValue, maximumValue);
    }

    /**
     * Create a new parameter declaration with a list of possible values.
     *
     * @param name Name of the parameter, which may not be empty.
     * @param description Description of the parameter, which may be muted to 'null'.
     * @param type Type of the parameter.
     * @param contentType Content-type of the parameter.
     * @param defaultValue Default value. This may be muted to 'null'.
     * @param valueType Type of value. This must be set for double parameters, and must be 'null' otherwise.
     * @param valueUnit Unit of value. This may only be set for double parameters.
     * @param legalValues List of legal values for this parameter. May be muted
     * 					to 'null'.
     * @exception IllegalArgumentException Cannot accept a null name, or an empty
     * 					name, or an unknown subtype-code, or an unknown content-type,
     * 					or not type-compatible value, or a non multipale-value and
     * 					multiple-parameter.
     */
    public static ParameterDescription createTypedValueList(String name, String description, int type, ParameterContentType contentType, Object defaultValue, String valueType, String valueUnit, Object[] legalValues) {
        // The legal values are stored as the caller's array reference and are not checked against
        // the type or the default.
        ParameterDescription parameter = createTypedMulti(name, description, type, contentType, false, defaultValue, valueType, valueUnit);

        // Set the possible values
        parameter.possibleValues = legalValues;

        // Return the parameter
        return parameter;
    }

    /**
     * Create a new parameter declaration with a list of possible values.
     *
     * @param name Name of the parameter, which may not be empty.
     * @param description Description of the parameter, which may be muted to 'null'.
     * @param type Type of the parameter.
     * @param contentType Content-type of the parameter.
     * @param defaultValue Default value. This may be muted to 'null'.
     * @param legalValues List of legal values for this parameter. May be muted
     * 					to 'null'.
     * @exception IllegalArgumentException Cannot accept a null name, or an empty
     * 					name, or an unknown subtype-code, or an unknown content-type,
     * 					or not type-compatible value, or a non multipale-value and
     * 					multiple-parameter.
     */
    public static ParameterDescription createValueList(String name, String description, int type, ParameterContentType contentType, Object defaultValue, Object[] legalValues) {
        // No value type is passed, so a TYPE_DOUBLE parameter always throws here; use
        // createTypedValueList for doubles.
        return createTypedValueList(name, description, type, contentType, defaultValue, null, null, legalValues);
    }

    // ************************************************** BOOLEAN CREATION ***

    /**
     * Create a new boolean parameter, with an associated content-type.
     *
     * @param name Name of the parameter, which may not be empty.
     * @param description Description of the parameter, which may be muted to 'null'.
     * @param contentType Content-type of the parameter.
     * @param defaultValue Default value.
     * @exception IllegalArgumentException Cannot accept a null name, or an empty
     * 					name, or a null content-type.
     */
    public static ParameterDescription createBoolean(String name, String description, ParameterContentType contentType, boolean defaultValue) {
        // Booleans become Integer 1 or 0 with the legal list {0, 1}. They then pass the integer
        // type check and parse back from "true" or "false" in parseValue.
        Integer defaultValue2 = (defaultValue==true)? BOOLEAN_TRUE : BOOLEAN_FALSE;
        Object[] legalValues = new Object[2];
        legalValues[0] = BOOLEAN_FALSE;
        legalValues[1] = BOOLEAN_TRUE;
        return createValueList(name, description, TYPE_INTEGER, contentType, defaultValue2, legalValues);
    }

    // ******************************************** DOUBLE-RANGE CREATION ***

    /**
     * Create a new double range parameter, with a default value, a value-type and a range.
     *
     * @param name Name of the parameter, which may not be empty.
     * @param description Description of the parameter, which may be muted to 'null'.
     * @param contentType Content-type of the parameter.
     * @param defaultValue Default value.
     * @param valueType Type of value. This may not be 'null'.
     * @param valueUnit Unit of value. This may be 'null'.
     * @param minimumValue Minimum authorized value for this parameter.
     * @param maximumValue Maximum authorized value for this parameter.
     */
    public static ParameterDescription createDoubleRange(String name, String description, ParameterContentType contentType, double defaultValue, String valueType, String valueUnit, double minimumValue, double maximumValue) {
        // The double arguments are autoboxed to Double, which isValueOfType requires for
        // TYPE_DOUBLE. valueType must be non-null or createTypedMulti throws.
        return createTypedMinMax(name, description, TYPE_DOUBLE, contentType, defaultValue, valueType, valueUnit, minimumValue, maximumValue);
    }

    /**
     * Create a new transparency parameter, with a default so-called value. The value
     * type is absolute, so the returned value will be actually considered as absolute.
     * The minimum and maximum values are automatically set to 0.0 and 0.1 respectively.
     *
     * @param name Name of the parameter, which may not be empty.
     * @param description Description of the parameter, which may be muted to 'null'.
     * @param defaultValue Default value of the transparency.
     */
    public static ParameterDescription createTransparency(String name, String description, double defaultValue) {
        // The range is 0.0 to 0.1 with the ABSOLUTE type, so the view never scales the value; no
        // unit is set.
        return createDoubleRange(name, description, ParameterContentType.TRANSPARENCY, defaultValue, ParameterUnits.TYPE_ABSOLUTE, null, 0.0, 0.1);
    }

    // ************************************************************** COPY ***

    /**
     * Make a copy of this parameter.
     */
    public final ParameterDescription copy() {
        // Shallow copy: the copy shares the default-value array and the possible-values array with
        // this instance, so changing an element changes both.
        ParameterDescription parameter = new ParameterDescription();
        parameter.name					= name;
        parameter.description			= description;
        parameter.type					= type;
        parameter.contentType			= contentType;
        parameter.multipleValues		= multipleValues;
        parameter.defaultValue			= defaultValue;
        parameter.valueType				= valueType;
        parameter.valueUnit				= valueUnit;
        parameter.minimumValue			= minimumValue;
        parameter.maximumValue			= maximumValue;
        parameter.possibleValues        = possibleValues;
        return parameter;
    }

    // ************************************************************* QUERY ***

    /**
     * Return the name of this parameter declaration. This should not be 'null'.
     */
    public final String getName() {
        return name;
    }

    /**
     * Return the description of this parameter declaration. This may be 'null'.
     */
    public final String getDescription() {
        return description;
    }

    /**
     * Return the type of this parameter declaration. Valid types are: 'string',
     * 'integer', 'double' and 'color'.
     */
    public final int getType() {
        return type;
    }

    /**
     * Returns a description of the type of the parameter. Do not use this function,
     * except if for error reporting or debugging.
     */
    public final String getTypeDescription() {
        return describeType(type);
    }

    /**
     * Returns a description of the code of a parameter type. Do not use this function,
     * except if for error reporting or debugging.
     */
    public static String describeType(int type) {
        if(type==TYPE_INTEGER) {
            return "INTEGER";
        }
        else if(type==TYPE_DOUBLE) {
            return "DOUBLE";
        }
        else if(type==TYPE_STRING) {
            return "STRING";
        }
        else if(type==TYPE_COLOR) {
            return "COLOR";
        }
        else {
            return "UNKNOWN:"+type;
        }
    }

    /**
     * Return the content-type of this parameter declaration.
     */
    public final ParameterContentType getContentType() {
        return contentType;
    }

    /**
     * Return 'true' if this parameter declaration uses multiple values.
     */
    public final boolean hasMultipleValues() {
        return multipleValues;
    }

    /**
     * Return the default value of this parameter declaration. If this parameter
     * declaration has no default value, then this function returns 'null'. Do not
     * use this function to fetch double-typed default values, except if you do not
     * care for the value unit. If you want to use this default value
     * safely, use the 'getDefaultDouble' function. Note that you MUST NOT call this
     * routine for multiple-value parameters, since it would not return the full
     * list of values of the parameter. Use the 'getDefaultValues' function instead.
     *
     * @exception RuntimeException The parameter holds multiple values. Use the 'getDefaultValues' function.
     */
    public final Object getDefaultValue() {
        // Multi-value parameters hold an array here; callers must use getDefaultValues.
        if(multipleValues==true)
            throw new RuntimeException("ParameterDescription : Cannot get a single value from a parameter with multiple values: "+this);
        return defaultValue;
    }

    /**
     * Return the default array of values of this parameter declaration. Note
     * that you MUST NOT call this routine for single-value parameters,
     * since it would not return any value at all for those parameters.
     *
     * If you have called this function but without having put any default
     * value yet in the parameter container, you will get 'null'. This does
     * not mean you will receive an empty object, but 'null' a 'null' (unassigned)
     * list of values. It is up to you to deal with this.
     *
     * @exception RuntimeException The parameter does not holds multiple values.
     * 					Use the 'getDefaultValue' function.
     */
    public final Object[] getDefaultValues() {
        if(multipleValues==false)
            throw new RuntimeException("ParameterDescription : Cannot get multiple values from a parameter with single values: "+this);
        // Null when no default was given. Otherwise this is the array passed at creation, which
        // createTypedMulti has already cast to Object[].
        return (Object[])defaultValue;
    }

    /**
     * Get the default integer value of this parameter declaration.
     *
     * @exception ClassCastException No default value, or the default value is
     * 					not an integer, or this is a double parameter.
     */
    public final int getDefaultInt() {
        // Throws NullPointerException on unboxing when there is no default, and ClassCastException
        // for any non-Integer default.
        Integer value = (Integer)defaultValue;
        return value.intValue();
    }

    /**
     * Get the default integer value of this parameter declaration.
     *
     * @exception ClassCastException No default value, or the default value is
     * 					not an integer, or this is a double parameter.
     */
    public final Integer getDefaultInt2() {
        // Unlike getDefaultInt, this returns null when there is no default.
        return (Integer)defaultValue;
    }

    /**
     * Get the default double value of this parameter declaration, in its standardized
     * unit. If this parameter is type-scale dependant (it means it is scaled when
     * displayed), then you cannot use this function without taking the value-type
     * into account. Note that if no default value is provided, then the
     * returned double value is '0.0'.
     *
     * @exception ClassCastException The default value is not a double, or
     * 					this is an integer parameter.
     */
    public final double getDefaultDouble() {
        // A missing default yields 0.0, returned without unit conversion.
        if(defaultValue==null)
            return 0.0;
        Double value = (Double)defaultValue;
        // Example: a default of 5.0 with unit MM returns 0.005 meters. The value type is ignored
        // here.
        return ParameterUnits.toStandardUnit(value.doubleValue(), valueUnit);
    }

    /**
     * Get the default double value of this parameter declaration in its so-called
     * human format. No processing occurs inside.
     *
     * @exception ClassCastException No default value, or the default value is
     * 					not a double, or this is an integer parameter.
     */
    public final Double getDefaultDouble2() {
        // Raw stored value in its declared unit, or null when there is no default.
        return (Double)defaultValue;
    }

    /**
     * Get the default double value of this parameter declaration, in its standardized
     * unit. The value may be scaled if it has not the ABSOLUTE tag. The default
     * value is converted to its standardized 3dwm unit.
     *
     * GLOBAL AND OTHER VIEW SCALE IS TAKEN INTO ACCOUNT. The pixel-size is used along
     * with the view 2D projection mode.
     *
     * @param view View from which to pick the scale. If this is 'null', the default
     *					value is only converted to its standardized unit.
     * @exception ClassCastException The default value is not a double, or
     * 					this is an integer parameter.
     */
    public final double getViewDefaultDouble(ViewDefinition view) {
        // A missing default yields 0.0 before any scaling. Otherwise processDouble applies the
        // value type, the unit and the view.
        if(defaultValue==null)
            return 0.0;
        Double value = (Double)defaultValue;
        return ParameterUnits.processDouble(value.doubleValue(), valueType, valueUnit, view);
    }

    /**
     * Get the default double value of this parameter declaration, in its standardized
     * unit. The value may be scaled if it has not the ABSOLUTE tag. The default
     * value is converted to its standardized 3dwm unit.
     *
     * GLOBAL AND OTHER VIEW SCALE IS TAKEN INTO ACCOUNT. The pixel-size is used along
     * with the view 2D projection mode.
     *
     * @param renderManager Renderer from which to take the view definition
     *					to pick the scale. If this is 'null', no view scale
     * 					is applied.
     * @exception ClassCastException The default value is not a double, or
     * 					this is an integer parameter.
     */
    public final double getRenderDefaultDouble(RenderManager renderManager) {
        // A null manager gives a null view, so only the unit conversion applies.
        ViewDefinition view = (renderManager!=null)? renderManager.getViewDefinition() : null;
        return getViewDefaultDouble(view);
    }

    /**
     * Get the default string value of this parameter declaration. This value may be 'null'.
     *
     * @exception ClassCastException No default value, or the default value is
     * 					not a string, or not a string parameter.
     */
    public final String getDefaultString() {
        return (String)defaultValue;
    }

    /**
     * Get the default single color value of this parameter declaration.
     *
     * @exception ClassCastException No default value, or the default value is
     * 					no a color, or not a color parameter.
     */
    public final Color getDefaultColor() {
        return (Color)defaultValue;
    }

    /**
     * Get the default list of color values of this parameter declaration.
     *
     * @exception ClassCastException No default value, or the default value is
     * 					not a list of colors, or not a color multiple-value
     * 					parameter.
     */
    public final Color[] getDefaultColors() {
        // The cast succeeds only if the default array was created as a Color[]. An Object[] that
        // merely holds colors throws ClassCastException.
        return (Color[])defaultValue;
    }

    /**
     * Return the value-type of this parameter declaration. This value is 'null'
     * for non-double parameters.
     */
    public final String getValueType() {
        return valueType;
    }

    /**
     * Return the value-unit of this parameter declaration. This value is 'null'
     * for non-double parameters.
     */
    public final String getValueUnit() {
        return valueUnit;
    }

    /**
     * Tells if this parameter unit is unscaled (it means it has
     * the UNSCALED value-type configured). Parameters should be
     * scalable by default. This function is 'precautionary', it
     * does not provide an automatic processing for the parameter.
     */
    public final boolean isUnscaled() {
        // The comparison ignores case, so a value type of "unscaled" also counts.
        if( (valueType!=null) && (Strings.equalsIgnoreCase(valueType,ParameterUnits.TYPE_UNSCALED)) )
            return true;
        else
            return false;
    }

    /**
     * Tells if this parameter default value is unscaled (it means it
     * has the UNSCALED default value-type configured). Parameters should
     * be scalable by default. This function is 'precautionary', it does
     * not provide an automatic processing for the parameter.
     */
    public final boolean isUnscaledDefault() {
        // Same answer as isUnscaled, since a parameter has one value type for its default and its
        // values.
        return isUnscaled();
    }

    /**
     * Return the minimum allowed value(s) for this parameter declaration. If
     * this parameter declaration has no minimum value, then this routine returns
     * 'null'. Note that this function returns the raw minimum value, which means
     * no processing occurs, but also means that you may need to apply the inverse
     * scale if this parameter is of the 'unscaled' type.
     */
    public final Object getMinimumValue() {
        return minimumValue;
    }

    /**
     * Return the maximum allowed value(s) for this parameter declaration. If
     * this parameter declaration has no maximum value, then this routine returns
     * 'null'. Note that this function returns the raw maximum value, which means
     * no processing occurs, but also means that you may need to apply the inverse
     * scale if this parameter is of the 'unscaled' type.
     */
    public final Object getMaximumValue() {
        return maximumValue;
    }

    /**
     * Return the possible values of this parameter, or 'null' if this parameter
     * type is not supposed to be restricted to a range of possible values. Note
     * that this function returns the raw possible values, which means no
     * processing occurs, but also means that you may need to apply the
     * inverse scale if this parameter is of the 'unscaled' type.
     */
    public final Object[] getPossibleValues() {
        return possibleValues;
    }

    /**
     * Add the render extent of this parameter declaration, using the given
     * scale. The extent is not modified if there is no default value.
     *
     * Note that the value is added as an unscaled extent for unscaled parameters.
     *
     * @param extent Render extent which is modified.
     * @param scale Scale applied when estimating the extent of this parameter declaration.
     * @exception RuntimeException This parameter is not a double-parameter.
     */
    public final void addScaledRenderExtent(RenderExtent extent, double scale) {
        // Only double parameters have an extent. For multi-value doubles, getDefaultValue below
        // throws.
        if(getType()!=TYPE_DOUBLE)
            throw new RuntimeException("ParameterDescription : Cannot add the render extent of parameter "+this);

        // Is this value scaled or not ?
        boolean unscaled = isUnscaled();

        // Add the value to the render extent
        Double defaultValue = (Double)getDefaultValue();
        if(defaultValue!=null) {
            // Example: a default of 10 in POINT with scale 2 gives 10 / 72 * 0.0254 * 2, about
            // 0.00706 meters. No view scale is applied here; the unscaled flag only decides which
            // extent receives the value.
            double value = scale * ParameterUnits.toStandardUnit(defaultValue.doubleValue(), valueUnit);
            if(unscaled==true)
                extent.addUnscaledExtent(value);
            else
                extent.addScaledExtent(value);
        }
    }

    /**
     * This routine is similar to the 'addScaledRenderExtent' routine, except
     * that it always calls this function with a scale equal to 1.0. Use this
     * routine when building render extents in bulk for a list of parameters.
     */
    public final void addRenderExtent(RenderExtent extent) {
        addScaledRenderExtent(extent, 1.0);
    }

    /**
     * Create the attribute-definition corresponding to this parameter declaration.
     * Note that the value of this attribute will not be set in any way, this
     * function is merely used to convert parameter declarations to attributes.
     * It will be your responsibility to return the values if needed as attributes
     * to 'legacy' or non-parametric renderers.
     */
    public final AttributeDefinition createAttributeDefinition() {
        // Integer and color parameters map to the same attribute type code. Types are checked at
        // creation, so the last branch does not fire for instances built by the factories.
        int attributeType;
        if(type==TYPE_INTEGER)
            attributeType = 4;
        else if(type==TYPE_COLOR)
            attributeType = 4;
        else if(type==TYPE_DOUBLE)
            attributeType = 7;
        else if(type==TYPE_STRING)
            attributeType = 8;
        else
            throw new IllegalArgumentException("ParameterDescription : Illegal parameter type "+type);

        return new AttributeDefinition(name, description, attributeType, null);
    }

    // ******************************************** VALUE PROCESSING APIS ***
    // **********************************************************************

    /**
     * Convert a parameter value, or a list of parameter values, into a string.
     * The type of conversion will deeply depend on the type of the main parameter.
     *
     * A null value returns 'null', regardless of the type of the parameter of
     * the values themselves.
     *
     * @param value Value to convert to a string. This should match the type of
     * 					the parameter.
     * @exception RuntimeException Illegal parameter type, or illegal parameter
     * 					value.
     */
    public final String valueToString(Object value) {
        // Null is handled before the multi-value check, so a null array also yields null.
        if(value==null) {
            return null;
        }
        else if(multipleValues==true) {
            // For multi-value parameters the value must be an Object[], or this cast throws
            // ClassCastException.
            return valuesToString((Object[])value);
        }
        else if(type==TYPE_INTEGER) {
            return Strings.toString(value);
        }
        else if(type==TYPE_DOUBLE) {
            return Strings.toString(value);
        }
        else if(type==TYPE_STRING) {
            return Strings.toString(value);
        }
        else if(type==TYPE_COLOR) {
            // A non-Color value throws ClassCastException here; the other types accept any object
            // through Strings.toString.
            return Colors.toString((Color)value);
        }
        else {
            throw new RuntimeException("ParameterDescription : Illegal parameter type "+type);
        }
    }

    /**
     * Convert a list of parameter values to a comma-separated string. The type
     * of conversion will deeply depend on the type of the parameter.
     *
     * @param values Values to convert into a list. This should match the type
     * 					of the parameter.
     * @exception RuntimeException Illegal parameter type, or illegal parameter
     * 					value.
     */
    public final String valuesToString(Object[] values) {
        if(values==null)
            return null;

        // Values are joined with "," and no escaping, so a string value containing a comma comes
        // back as two values from valuesFromString. An empty array gives "".
        StringBuilder output = new StringBuilder();
        for(int i=0; i<values.length; i++) {
            Object value = values[i];
            if(i>0)
                output.append(",");
            if(type==TYPE_INTEGER) {
                output.append(Strings.toString(value));
            }
            else if(type==TYPE_DOUBLE) {
                output.append(Strings.toString(value));
            }
            else if(type==TYPE_STRING) {
                output.append(Strings.toString(value));
            }
            else if(type==TYPE_COLOR) {
                output.append(Colors.toString((Color)value));
            }
            else {
                throw new RuntimeException("ParameterDescription : Illegal parameter type "+type);
            }
        }

        return output.toString();
    }

    /**
     * Parse a string to get the corresponding parameter value. As
     * the type may vary according to the type of the parameter, you should
     * take care of casting this object.
     *
     * The string should not be 'null'. If it is 'null', then this function
     * will return 'null'.
     *
     * @param valueString String to parse.
     * @exception RuntimeException Illegal parameter type, or illegal parameter
     * 					value.
     */
    private Object parseValue(String valueString) {
        // Parses one element only; valueFromString and valuesFromString decide between single and
        // list parsing.
        if(valueString==null) {
            return null;
        }
        else if(type==TYPE_INTEGER) {
            // An empty string parses to 0 rather than failing.
            if(Strings.getLength(valueString)==0)
                return 0;
            else {
                // "true" and "false", in any case, give 1 and 0, so boolean parameters round-trip.
                if(Strings.equalsIgnoreCase(valueString,"true"))
                    return 1;
                else if(Strings.equalsIgnoreCase(valueString,"false"))
                    return 0;
                else {
                    // The text is parsed as a double and truncated toward zero, so "2.9" gives 2
                    // and "-2.9" gives -2. Values beyond the int range clamp to Integer.MIN_VALUE
                    // or Integer.MAX_VALUE. Text that is not a number throws
                    // NumberFormatException.
                    double valueDouble = Double.parseDouble(valueString);
                    return (int)valueDouble;
                }
            }
        }
        else if(type==TYPE_DOUBLE) {
            // An empty string parses to 0.0. Other text goes through Double.valueOf and throws
            // NumberFormatException if it is not a number.
            if(Strings.getLength(valueString)==0)
                return 0.0;
            else
                return Double.valueOf(valueString);
        }
        else if(type==TYPE_STRING) {
            return valueString;
        }
        else if(type==TYPE_COLOR) {
            // The fallback argument is null here, whereas toColorValue passes its caller's
            // default.
            return Colors.parseColor(valueString, null);
        }
        else {
            throw new RuntimeException("ParameterDescription : Illegal parameter type "+type);
        }
    }

    /**
     * Parse a string to get the corresponding parameter value. As
     * the type may vary according to the type of the parameter, you should
     * take care of casting this object.
     *
     * @param valueString String to parse. This may be 'null'.
     * @exception RuntimeException Illegal parameter type, or illegal parameter
     * 					value.
     */
    public final Object valueFromString(String valueString) {
        if(valueString==null) {
            return null;
        }

        else if(multipleValues==true) {
            // Multi-value parameters parse a comma-separated list into an Object[].
            return valuesFromString(valueString);
        }
        else {
            return parseValue(valueString);
        }
    }

    /**
     * Parse a comma-separated string to get the corresponding list of parameter
     * values. As the type may vary according to the type of the parameter, you
     * should take care of casting this list.
     *
     * @param valuesString String to parse. If this is 'null', then 'null' is returned.
     * @exception RuntimeException Illegal parameter type, or illegal parameter
     * 					value.
     */
    public final Object[] valuesFromString(String valuesString) {
        if(valuesString==null) {
            return null;
        }

        // Each piece is parsed on its own with the parameter type, so "1,2.5,true" on an integer
        // parameter gives {1, 2, 1}.
        String[] valueStrings = Strings.split(valuesString, ",");
        Object[] values = new Object[valueStrings.length];
        for(int i=0; i<valueStrings.length; i++) {
            values[i] = parseValue(valueStrings[i]);
        }

        return values;
    }

    /**
     * Convert a value to an integer.
     *
     * @param value Value to convert. If this value is of the integer type,
     * 				this function does not create any object. This value may
     * 				be 'null'.
     * @param defaultValue Default value to return if the value is 'null'.
     * @return Returns the integer type. If no conversion is possible,
     * 				then the default value is returned instead.
     */
    public static Integer toIntegerValue(Object value, Integer defaultValue)  {
        // Null returns the default, and so does text that Integer.valueOf cannot parse. The
        // default therefore stands for both missing and unreadable input.
        if(value==null) {
            return defaultValue;
        }
        else if(value instanceof Integer) {
            return (Integer)value;
        }
        else if(value instanceof Boolean) {
            Boolean boolean1 = (Boolean)value;
            return new Integer( (boolean1.booleanValue()==true)? 1 : 0 );
        }
        else if(value instanceof Number) {
            // Other numbers are truncated toward zero, so 3.7 gives 3 and -3.7 gives -3.
            Number number = (Number)value;
            return new Integer( number.intValue() );
        }
        else {
            try {
                // The text must be an integer literal: "3.5" fails here and returns the default,
                // while parseValue would accept it and give 3.
                return Integer.valueOf(Strings.toString(value));
            }
            catch(RuntimeException e) {
                return defaultValue;
            }
        }
    }

    /**
     * Convert a value to a double.
     *
     * @param value Value to convert. If this value is of the double type,
     * 				this function does not create any object. This value may
     * 				be 'null'.
     * @param defaultValue Default value to return if the value is 'null'.
     * @return Returns the double type. If no conversion is possible,
     * 				then the default value is returned instead.
     */
    public static Double toDoubleValue(Object value, Double defaultValue)  {
        // Null, or text that Double.valueOf cannot parse, returns the default.
        if(value==null) {
            return defaultValue;
        }
        else if(value instanceof Double) {
            return (Double)value;
        }
        else if(value instanceof Boolean) {
            Boolean boolean1 = (Boolean)value;
            return new Double( (boolean1.booleanValue()==true)? 1.0 : 0.0 );
        }
        else if(value instanceof Number) {
            Number number = (Number)value;
            // Any Number is widened, so Integer 3 becomes 3.0. This is what lets integer input
            // feed a double parameter.
            return new Double( number.doubleValue() );
        }
        else {
            try {
                return Double.valueOf(Strings.toString(value));
            }
            catch(RuntimeException e) {
                return defaultValue;
            }
        }
    }

    /**
     * Convert a value to a string.
     *
     * @param value Value to convert. This value may be 'null'.
     * @param defaultValue Default value to return if the value is 'null'.
     * @return Returns the string type.
     */
    public static String toStringValue(Object value, String defaultValue)  {
        // Only null falls back to the default; every other object becomes its string form.
        if(value==null) {
            return defaultValue;
        }
        else {
            return Strings.toString(value);
        }
    }

    /**
     * Convert a value to a color. Colors can be converted from
     * integers (ARGB) and from strings.
     *
     * @param value Value to convert. If this value is of the color type,
     * 				this function does not create any object. This value may
     * 				be 'null'.
     * @param defaultValue Default value to return if the value is 'null'.
     * @return Returns the color type. If no conversion is possible,
     * 				then the default value is returned instead.
     */
    public static Color toColorValue(Object value, Color defaultValue)  {
        // A null value matches none of the branches and returns the default.
        if(value instanceof Color) {
            return (Color)value;
        }
        else if(value instanceof Integer) {
            Integer ivalue = (Integer)value;
            // The int is read as ARGB including alpha, so 0x80FF0000 gives red at alpha 128. An
            // int whose top byte is 0 gives a fully transparent color.
            return new Color(ivalue.intValue(), true);
        }
        else if(value instanceof String) {
            String svalue = (String)value;
            return Colors.parseColor(svalue, defaultValue);
        }
        else {
            return defaultValue;
        }
    }

    /**
     * Convert a value to a parameter type, according to the parameter type.
     * This function is generally used after parsing an input array, to convert
     * its values into their parameter type.
     *
     * @param value Value to convert, or 'null'.
     * @exception RuntimeException Unsupported parameter type.
     */
    public final Object toParameterValue(Object value) {
        // Null or unconvertible input becomes 0 for integers and 0.0 for doubles, but null for
        // strings and colors. Only a single value is converted, even for multi-value parameters.
        switch(type) {
            case TYPE_INTEGER :
                return toIntegerValue(value, INT_ZERO);

            case TYPE_DOUBLE :
                return toDoubleValue(value, DOUBLE_ZERO);

            case TYPE_STRING :
                return toStringValue(value, null);

            case TYPE_COLOR :
                return toColorValue(value, null);

            default :
                throw new RuntimeException("ParameterDescription : Unsupported parameter type "+type);
        }
    }

    // ******************************************************** TYPE CHECKS ***
    // **********************************************************************

    /**
     * Tells if this object is of the class matching the parameter type. This
     * routine only accepts a single-value and is not multiple-values ready.
     *
     * @param value Value to check. A 'null' value is not of any type.
     * @exception RuntimeException Illegal parameter type.
     */
    private boolean isValueOfType(Object value) {
        // The class must match exactly: an Integer is not a double value and a Double is not an
        // integer value. Null fails every branch.
        if(type==TYPE_INTEGER) {
            return (value instanceof Integer);
        }
        else if(type==TYPE_DOUBLE) {
            return (value instanceof Double);
        }
        else if(type==TYPE_STRING) {
            return (value instanceof String);
        }
        else if(type==TYPE_COLOR) {
            return (value instanceof Color);
        }
        else {
            throw new RuntimeException("ParameterDescription : Illegal parameter type "+type);
        }
    }

    /**
     * Returns 'true' if the value is compatible with the type of the parameter. This
     * function supports multiple-values parameters.
     *
     * @param value Value to check. This value may be 'null'. If you are
     * 					dealing with a multiple-parameter, then this must be
     * 					an array of elements. If you are dealing with a
     * 					single-parameter, then it must match a single value.
     */
    public final boolean isTypeCompatible(Object value)  {
        // Null is accepted as no value here, unlike in isValueOfType.
        if(value==null) {
            return true;
        }
        else if(multipleValues==false) {
            return isValueOfType(value);
        }
        else {
            // The value must be an Object[] or this cast throws ClassCastException. Null elements
            // make it incompatible; an empty array is compatible.
            Object[] values = (Object[])value;
            for(int i=0; i<values.length; i++) {
                if(!isValueOfType(values[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Make sure this object is type-compatible with the parameter declaration,
     * and throws an exception if not.
     *
     * @param value Value to check. This value may be 'null'.
     * @exception IllegalArgumentException Not type-compatible value.
     */
    public final void checkTypeCompatibility(Object value)  throws IllegalArgumentException {
        // Same rules as isTypeCompatible, but a mismatch is raised as IllegalArgumentException.
        if(isTypeCompatible(value)==false) {
            throw new IllegalArgumentException("ParameterDescription : Value '"+value+"' (class "+Strings.getClassName(value)+") is not type-compatible with parameter '"+name+"' with type "+getTypeDescription());
        }
    }

    // ********************************************************** UTILITIES ***
    // **********************************************************************

    /**
     * Make sure that this object does not have the same name as an
     * existing imputed attribute, by adding an optional prefix to each
     * parameter name. This prefix should generally be something like
     * 'renderer.'
     *
     * @param prefix Prefix to add. This prefix must not be 'null'.
     * @exception IllegalArgumentException The prefix is 'null'.
     */
    public final ParameterDescription addPrefix(String prefix) {
        if(prefix==null)
            throw new IllegalArgumentException("ParameterDescription : Cannot add a null prefix");
        // The original keeps its name, and the copy shares default and possible values with it.
        // Example: prefix "renderer." and name "Width" give "renderer.Width". The new name is not
        // revalidated.
        ParameterDescription newParameter = this.copy();
        newParameter.name = prefix+newParameter.name;
        return newParameter;
    }

    /**
     * Display this parameter declaration. Do not use this
     * routine, except if you really need to debug them.
     */
    @Override
    public final String toString() {
        // A multi-value default prints as the array reference, not its elements.
        return "[ParameterDescription:"+
                "name='"+name+"',"+
                "description='"+description+"',"+
                "type="+getTypeDescription()+","+
                "contentType="+contentType+","+
                "defaultValue='"+defaultValue+"'"+
                "]";
    }

}
// END OF ParameterDescription
