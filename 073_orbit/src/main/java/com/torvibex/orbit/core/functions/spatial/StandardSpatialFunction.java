/*
 * Wraps a FunctionDefinition as an ObjectFunction whose result is computed from the spatial
 * geometry of a spatial information object. evaluateAttribute drops the attribute-set context and
 * forwards the model, object and arguments to evaluateObject. evaluateObject unwraps the object's
 * spatial object and passes it, with the definition's name and the arguments, to
 * StandardSpatialFunctions.evaluate. The model definition goes unused there. The function reports
 * that it needs a spatial object.
 */
package com.torvibex.orbit.core.functions.spatial;

import com.torvibex.orbit.core.functions.FunctionDefinition;
import com.torvibex.orbit.core.functions.ObjectFunction;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;

/**
 * Standard implementation of a spatial function.
 */
final class StandardSpatialFunction implements ObjectFunction {
    /** the function definition */
    private FunctionDefinition definition;

    /**
     * Creates an instance.
     * @param   definition  the function definition
     */
    StandardSpatialFunction(
            FunctionDefinition definition) {
        // Kept as given; its name is later used as the dispatch key.
        this.definition = definition;
    }

    /**
     * @see AttributeFunction.getName.
     */
    @Override
    public final String getName() {
        // Read through the definition on each call rather than cached.
        return definition.getName();
    }

    /**
     * @see AttributeFunction.getDefinition.
     */
    @Override
    public final FunctionDefinition getDefinition() {
        // Returns the same definition instance that was passed to the constructor.
        return definition;
    }

    /**
     * @see AttributeFunction.isSpatialObjectNeeded.
     */
    @Override
    public final boolean isSpatialObjectNeeded() {
        // True because evaluation always dereferences the object to reach its geometry.
        return true;
    }

    /**
     * @see AttributeFunction.evaluateAttribute.
     */
    @Override
    public final Object[] evaluateAttribute(ModelDefinition      modelDefinition,
                                            SpatialInformationObject  object,
                                            AttributeSetDefinition attributeSetDefinition,
                                            AttributeSet        attributeSet,
                                            AttributeDefinition attribute,
                                            int                 valueIndex,
                                            Object[] arguments) throws Exception {
        // Attribute set, attribute and value index are discarded; the result equals
        // evaluateObject.
        return evaluateObject(modelDefinition, object, arguments);
    }

    /**
     * @see AttributeFunction.evaluateObject.
     */
    @Override
    public final Object[] evaluateObject(ModelDefinition      modelDefinition,
                                         SpatialInformationObject  object,
                                         Object[] arguments) throws Exception {
        // The object is dereferenced before dispatch, so a null object throws NullPointerException
        // whatever the function name; only the geometry, not the whole object, reaches the
        // evaluator.
        return StandardSpatialFunctions.evaluate(object.getSpatialObject(),
                                                 getName(),
                                                 arguments);
    }

    /**
     * Returns a string representation of this object.
     * @return  a string representation of this object
     */
    @Override
    public final String toString() {
        // For a definition named X this yields [StandardSpatialFunction:name='X'].
        return "[StandardSpatialFunction:name='" + getName() + "']";
    }
}
