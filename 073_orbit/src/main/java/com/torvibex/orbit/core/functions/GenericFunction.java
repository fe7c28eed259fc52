package com.torvibex.orbit.core.functions;

/**
 * Defines a generic function. It is an object function that does NOT
 * depend on the spatial object.
 */
public interface GenericFunction extends ObjectFunction {

    /**
     * Performs the evaluation of the values.
     */
    public Object[] evaluateGeneric(Object[] args) throws Exception;

}
