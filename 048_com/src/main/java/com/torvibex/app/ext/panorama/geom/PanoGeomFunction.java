package com.torvibex.app.ext.panorama.geom;

import com.torvibex.orbit.core.functions.FunctionDefinition;
import com.torvibex.orbit.core.functions.GenericFunction;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;

/**
 * A simple wrapper around a FunctionDefinition, which interfaces the library
 *
 */
final class PanoGeomFunction implements GenericFunction {

    /**
     * The function definition
     */
    private FunctionDefinition functionDefinition;

    /**
     * Create a function for a function definition
     *
     * @param functionDefinition The function definition
     */
    PanoGeomFunction(FunctionDefinition functionDefinition) {
        // The definition is the only state held, and the name used for dispatch is always read
        // from it.
        this.functionDefinition = functionDefinition;
    }

    /**
     * Get the name of the function (e.g. a user might type this)
     *
     * @return The name
     */
    public final String getName() {
        return functionDefinition.getName();
    }

    /**
     * Get the definition of the function
     *
     * @return The definition
     */
    public final FunctionDefinition getDefinition() {
        return functionDefinition;
    }

    /**
     * Evaluation reads only the parameters, so callers never have to supply a spatial object.
     */
    public final boolean isSpatialObjectNeeded() {
        return false;
    }

    /**
     * Generic function evaluation method for attributes
     *
     * @param model      Model definition
     * @param object     Spatial information object
     * @param usersDef   User attribute set def if applicable, or null if not
     * @param userSet    User attribute set if applicable, or null if not
     * @param attribute  Attribute definition to evaluate
     * @param subIndex   Index
     * @param parameters Parameters to the function
     * @return The function output
     * @throws Exception Failure
     */
    public final Object[] evaluateAttribute(ModelDefinition model, SpatialInformationObject object,
            AttributeSetDefinition usersDef, AttributeSet userSet, AttributeDefinition attribute, int subIndex,
            Object[] parameters) throws Exception {
        // The model, object, attribute and user set are ignored. The result depends only on the
        // parameters, exactly as in evaluateGeneric.
        return evaluateGeneric(parameters);
    }

    /**
     * Generic function evaluation method for objects
     *
     * @param model      Model definition
     * @param object     Spatial information object
     * @param parameters Parameters to the function
     * @return The function output
     * @throws Exception Failure
     */
    public final Object[] evaluateObject(ModelDefinition model, SpatialInformationObject object, Object[] parameters)
            throws Exception {
        // Same as evaluateAttribute: the context arguments play no part in the result.
        return evaluateGeneric(parameters);
    }

    /**
     * Generic function evaluation method (no context given)
     *
     * @param parameters Parameters to the function
     * @return The function output
     * @throws Exception Failure
     */
    public final Object[] evaluateGeneric(Object[] parameters) throws Exception {
        // Dispatch uses the definition's name, compared case-insensitively. A name that evaluate
        // does not know yields an empty array, not an exception.
        return PanoGeomFunctions.evaluate(getName(), parameters);
    }

    /**
     * Get a string description
     *
     * @return Description
     */
    @Override
    public final String toString() {
        return "[PanoGeomFunction:name='" + getName() + "']";
    }

}
