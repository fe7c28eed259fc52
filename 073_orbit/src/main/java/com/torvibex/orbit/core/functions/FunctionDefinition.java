package com.torvibex.orbit.core.functions;

import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.tool.Strings;

/**
 * Defines a function: its name, whether it needs arguments, its result
 * type and whether it returns multiple results.
 */
public final class FunctionDefinition {

    /** The result of the function is a boolean type (true/false) */
    public static final int BOOLEAN = 1;
    /** 1 byte long value, can be -128 to +127 */
    public static final int BYTE   = 2;
    /** 2 bytes long value, can be -2^15 to +(2^15 - 1) */
    public static final int SHORT  = 3;
    /** 4 bytes long value, can be -2^31 to +(2^31 - 1) */
    public static final int INT  = 4;
    /** 8 bytes long value, can be -2^63 to +(2^63 - 1) */
    public static final int LONG  = 5;

    /** 4, bytes long value, can be ~ 3.4028235E38 */
    public static final int FLOAT  = 6;
    /** 8 bytes long value, can be ~ 1.7976931348623158E308 */
    public static final int DOUBLE  = 7;

    /** This is a string */
    public static final int STRING = 8;

    /** This is a coordinate (x,y,z) */
    public static final int COORDINATE = 10;

    /** Use this type if the function adapts to the model. */
    public static final int ANY = -1;
    
    /** The function name. */
    private String name;
    /** Says if the function must have at least one argument. */
    private boolean needsArguments;
    /** The result type. */
    private int resultType;
    /** True if the result is an array of values... */
    private boolean multipleResults;
    /** The description of the function. */
    private String description;

    /**
     * Creates a new function with a definition and a result type.
     */
    public FunctionDefinition(String name,
                              int resultType,
                              boolean needsArguments,
                              boolean multipleResults) {
        // get the values
        this.name = name;
        // The description is not set here. It stays null until setDescription is called, and
        // getSortedList then shows the name instead.
        this.needsArguments = needsArguments;
        this.resultType = resultType;
        this.multipleResults = multipleResults;
    }

    /**
     * Returns the name of the function.
     */
    public final String getName() {
        return name;
    }
    
    /**
     * Returns true if this function needs at least one input.
     */
    public final boolean needsArguments() {
        return needsArguments;
    }


    /**
     * Returns the type of the result.
     */
    public final int getResultType() {
        return resultType;
    }


    /**
     * Returns true if the result type is a valid attribute type, false if not.
     */
    public final boolean hasAttributeResultType() {
        // Functions that fail this test are dropped by the requireAttributeResult filter in
        // AttributeFunctionManager.
        return AttributeTypes.isValidType(resultType);
    }


    /**
     * Returns true if this function can return multiple results.
     */
    public final boolean hasMultipleResults() {
        return multipleResults;
    }


    /**
     * Returns the description of the function.
     */
    public final String getDescription() {
        return description;
    }


    /**
     * Sets the function description.
     */
    public final void setDescription(String desc) {
        // Passing null clears the description, so listings fall back to the name.
        this.description = desc;
    }


    /**
     * Finds the function in the array of functions whose name is 'name' or
     * returns null if it was not found.
     */
    public static FunctionDefinition find(FunctionDefinition[] fns, String name) {
        // search...
        for (FunctionDefinition fn : fns) {
            // The match is case-insensitive, unlike the exact match in
            // AttributeFunctionManager.getAttributeTypeOfFunction. The first match in array order
            // wins.
            if (Strings.equalsIgnoreCase(fn.getName(), name)) {
                return fn;
            }
        }

        // no, sorry
        return null;
    }
}
