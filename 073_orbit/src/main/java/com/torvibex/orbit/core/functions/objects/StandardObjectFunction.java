/*
 * Wraps a FunctionDefinition as an ObjectFunction whose result is computed from the spatial
 * information object. evaluateAttribute drops the attribute-set context and forwards the model,
 * object and arguments to evaluateObject. evaluateObject then passes the object and the
 * definition's name to StandardObjectFunctions.evaluate; the model definition is not used there.
 * In that evaluator, the name ObjectId (compared ignoring case) yields a one-element array holding
 * the object's id as a Long, and any other name yields an empty array.
 */
package com.torvibex.orbit.core.functions.objects;

import com.torvibex.orbit.core.functions.FunctionDefinition;
import com.torvibex.orbit.core.functions.ObjectFunction;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;

/**
 * Standard implementation of a object function.
 */
final class StandardObjectFunction implements ObjectFunction {
    /** the function definition */
    private FunctionDefinition definition;

    /**
     * Creates an instance.
     * @param   definition  the function definition
     */
    StandardObjectFunction(
            FunctionDefinition definition) {
        // Kept as given; the name taken from it later chooses the computation.
        this.definition = definition;
    }

    /**
     * @see AttributeFunction.getName.
     */
    @Override
    public final String getName() {
        // Read through the definition on each call and used as the dispatch key.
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
        // True because the evaluator reads the object, for example its id.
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
        // The attribute-set context and value index are discarded, so results match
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
        // For ObjectId the object must be non-null; an object whose id is 42 gives { Long 42 }.
        return StandardObjectFunctions.evaluate(object, getName(), arguments);
    }

    /**
     * Returns a string representation of this object.
     * @return  a string representation of this object
     */
    @Override
    public final String toString() {
        // For the name ObjectId this yields [StandardObjectFunction:name='ObjectId'].
        return "[StandardObjectFunction:name='" + getName() + "']";
    }
}
