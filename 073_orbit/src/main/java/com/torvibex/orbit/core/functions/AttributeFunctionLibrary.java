package com.torvibex.orbit.core.functions;

/**
 * Interface that describes a set of attribute related functions. It can
 * be seen as a library of functions.
 */
public interface AttributeFunctionLibrary {
    
    /**
     * Returns the prefix of the functions.
     */
    String getPrefix();
    
    /**
     * Returns the functions that are in this library.
     */
    FunctionDefinition[] getFunctionDefinitions();
    
    /**
     * Creates a function as specified by its name.
     */
    AttributeFunction createFunction(String functionName);
}
