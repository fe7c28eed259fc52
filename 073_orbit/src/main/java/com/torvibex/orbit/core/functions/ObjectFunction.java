package com.torvibex.orbit.core.functions;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;

/**
 * Defines a function that can be used to update an object model.
 */
public interface ObjectFunction extends AttributeFunction {

    /**
     * Returns true if this function must read information from the geometry
     * (or might need to read some information in the geometry).
     */
    boolean isSpatialObjectNeeded();

    /**
     * Performs the evaluation of the values.
     */
    public Object[] evaluateObject(ModelDefinition modelDef,
                                   SpatialInformationObject siObject,
                                   Object[] args) throws Exception;

}
