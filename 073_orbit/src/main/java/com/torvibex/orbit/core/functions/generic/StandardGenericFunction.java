/*
 * Adapts a FunctionDefinition into a GenericFunction whose evaluation is delegated, by the
 * definition's name, to StandardGenericFunctions.evaluate. Both the attribute and the object entry
 * points discard their model, object and attribute context and call evaluateGeneric. As a result
 * only the arguments and the definition's name affect the outcome. The function reports that it
 * needs no spatial object. The class and its constructor are package-private, so instances can
 * only be made from within this package.
 */
package com.torvibex.orbit.core.functions.generic;

import com.torvibex.orbit.core.functions.FunctionDefinition;
import com.torvibex.orbit.core.functions.GenericFunction;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;

/**
 * Standard implementation of a generic function.
 */
final class StandardGenericFunction implements GenericFunction {
    /** the function definition */
    private FunctionDefinition definition;

    /**
     * Creates an instance.
     * @param   definition  the function definition
     */
    StandardGenericFunction(
            FunctionDefinition definition) {
        // Stored as given and not checked; with a null definition, any later getName call would
        // throw NullPointerException.
        this.definition = definition;
    }

    /**
     * @see AttributeFunction.getName.
     */
    @Override
    public final String getName() {
        // Read through the definition on each call; this name is also the key passed to the
        // evaluator.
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
        // False because evaluation never reads the spatial information object.
        return false;
    }

    /**
     * @see AttributeFunction.evaluateAttribute.
     */
    @Override
    public final Object[] evaluateAttribute(ModelDefinition modelDefinition,
                                            SpatialInformationObject object,
                                            AttributeSetDefinition attributeSetDefinition,
                                            AttributeSet attributeSet,
                                            AttributeDefinition attribute,
                                            int                 valueIndex,
                                            Object[] arguments) throws Exception {
        // The model, object, attribute set and value index are all dropped; only the arguments go
        // on.
        return evaluateGeneric(arguments);
    }

    /**
     * @see AttributeFunction.evaluateObject.
     */
    @Override
    public final Object[] evaluateObject(ModelDefinition modelDefinition,
                                         SpatialInformationObject    object,
                                         Object[] arguments) throws Exception {
        // Model and object are ignored, so this returns the same as evaluateGeneric(arguments).
        return evaluateGeneric(arguments);
    }

    /**
     * @see AttributeFunction.evaluateGeneric.
     */
    @Override
    public final Object[] evaluateGeneric(Object[] arguments) throws Exception {
        // The definition's name selects the computation inside StandardGenericFunctions; the
        // arguments array is passed through unchanged.
        return StandardGenericFunctions.evaluate(getName(), arguments);
    }

    /**
     * Returns a string representation of this object.
     * @return  a string representation of this object
     */
    @Override
    public final String toString() {
        // For a definition named X this yields [StandardGenericFunction:name='X'].
        return "[StandardGenericFunction:name='" + getName() + "']";
    }
}
