/*
 * Wraps a fixed, non-null string and hands it back as a one-element array from every evaluation
 * path. The attribute and object entry points ignore all of their model, object and attribute
 * context and delegate to evaluateGeneric. evaluateGeneric also ignores its arguments, so the
 * result depends only on the string given at construction. The function reports that it needs no
 * spatial object, and all instances share one static definition and one name.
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
 * The LiteralValueFunction returns a constant literal value.
 */
public final class LiteralValueFunction implements GenericFunction {
    /** Name */
    public static final String NAME = "LiteralValueFunction";
    /** Definition of the fonction */
    private static FunctionDefinition definition = new FunctionDefinition(NAME, 8, false, false);
    /**
     * Assigned only by the constructor, and never null because of the check there.
     */
    private String value;

    public LiteralValueFunction(String value) {
        // Rejecting null here means every evaluation returns an array whose single element is a
        // real string; new LiteralValueFunction(null) throws IllegalArgumentException.
        if( null == value) {
            throw new IllegalArgumentException("LiteralValueFunction : A null literal value is not allowed");
        }
        this.value = value;
    }

    /**
     * Same string that evaluateGeneric wraps in its result array.
     */
    public final String getValue() {
        return value;
    }

    /**
     * getName : return the name of this function
     */
    @Override
    public final String getName() {
        // The name is a class constant, so two instances holding "a" and "b" both report
        // LiteralValueFunction.
        return NAME;
    }

    /**
    * @see AttributeFunction.getDefinition.
    */
    @Override
    public final FunctionDefinition getDefinition() {
        // One static definition object is shared by all instances, whatever literal they hold.
        return definition;
    }

    /**
    * @see AttributeFunction.isSpatialObjectNeeded.
    */
    @Override
    public final boolean isSpatialObjectNeeded() {
        // Evaluation never reads the object, so callers may pass none.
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
        // All context parameters are dropped; the result equals evaluateGeneric(arguments).
        return evaluateGeneric(arguments);
    }

    /**
    * @see AttributeFunction.evaluateObject.
    */
    @Override
    public final Object[] evaluateObject(ModelDefinition modelDefinition,
                                         SpatialInformationObject    object,
                                         Object[]            arguments) throws Exception {
        // Model and object are unused; the literal comes back unchanged.
        return evaluateGeneric(arguments);
    }

    /**
    * @see AttributeFunction.evaluateGeneric.
    */
    @Override
    public final Object[] evaluateGeneric(Object[] arguments) throws Exception {
        // simply return the literal value
        return new String[] { value };
    }   
}
